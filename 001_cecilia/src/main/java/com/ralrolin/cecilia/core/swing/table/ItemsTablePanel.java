/*
 * A table panel whose rows come from findAll and are reloaded by refresh, which keeps the same
 * items selected across the reload. Refresh runs from the action built in initialise, or when a
 * component this panel listens to reports a change. fireChangeState notifies the listeners
 * registered here.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Implémente le rafrachissement automatique des données de la table
 */
public abstract class ItemsTablePanel<P> extends TablePanel implements ChangeListener
{
	protected ItemsTableModel<P> _tableModel;


	public ItemsTablePanel(Window window, ItemsTableModel<P> model, boolean bInit)
	{
		super(window, model, bInit);

		_tableModel = model;
	}



	//
	// Gestion des listeners de modifications
	//

	List<ChangeListener> _listeners = new ArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener listener)
	{
		// A listener added twice is kept only once.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		_listeners.remove(listener);
	}

	ChangeEvent _chgEvent = null;

	protected void fireChangeState()
	{
		// One event, with this panel as its source, is created on first use and reused for every
		// notification.
		if (_chgEvent == null)
			_chgEvent = new ChangeEvent(this);

		for (ChangeListener listener : _listeners) {
			listener.stateChanged(_chgEvent);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		refresh();
	}




	//
	// Actions
	//

	/** Action: Rafraichir la liste des items
	 */
	protected CeciliaAction _ctrlRefresh;


	protected abstract Collection<P> findAll();


	/** Rafraichir la liste des items
	 */
	public void refresh()
	{
		// Rafraichir
		Collection<P> refreshData = findAll();

		// A null result leaves the current rows and selection untouched.
		if (refreshData == null) {
			return;
		}

		// Memoriser items sélectionnées
		List<P> selectedItems = new ArrayList<P>();
		// Selected rows are turned into items before the reload, because the row indices lose
		// their meaning once the list changes.
		int[] row = _ctrlTable.getSelectedRows();
		for (int i=0; i < row.length; i++) {
			selectedItems.add(_tableModel.getItem( row[i] ) );
		}

		ArrayList<P> currentItems = new ArrayList<P>(refreshData);

		ListSelectionModel select = _ctrlTable.getSelectionModel();

		// Fixer la nouvelle liste des items
		_tableModel.setItems(currentItems);

		// Selectionner les memes items qu'avant
		for (P item : selectedItems) {
			// indexOf matches by equals, so an equal item from the new data is selected again. An
			// item missing from the new data simply drops out of the selection.
			int idx = currentItems.indexOf(item);

			if (idx != -1) {
				select.addSelectionInterval(idx, idx);
			}
		}
	}



	@Override
	protected void initialise()
	{
		// The action is created before super.initialise() runs, so it already exists during the
		// base initialisation.
		_ctrlRefresh = new CeciliaAction(ResIcoCore.getImageIcon("BUT_REFRESH"), ResMsgVoc.getString("VOC_REFRESH"), ResMsgObj.getString("ACTION_REFRESH_TTIP"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ItemsTablePanel.this.refresh();
			}
		};

		super.initialise();
	}
}
