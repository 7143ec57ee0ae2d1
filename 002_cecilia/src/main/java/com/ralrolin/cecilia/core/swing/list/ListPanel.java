package com.ralrolin.cecilia.core.swing.list;

import com.ralrolin.cecilia.core.swing.other.AbstractCollectionPanel;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Collection panel that shows its data in a JList.
 */
public abstract class ListPanel extends AbstractCollectionPanel
{
	private static final long serialVersionUID = 1L;

	/** model of the list */
	protected ListModel _model;
	/** list of the panel */
	protected JList _ctrlList;

	/**
	 * @param model model of the list
	 * @param bInit true to create the actions and the list
	 * @param bCreate true to lay out the panel (toolbar and list)
	 */
	public ListPanel(ListModel model, boolean bInit, boolean bCreate)
	{
		// false, so the base class does not build before _model is set: createCtrlCollection reads
		// _model.
		super(false);
		_model = model;
		if (bInit)
			initialise();
		if (bCreate)
			createPanel();
	}

	@Override
	protected JList createCtrlCollection()
	{
		_ctrlList = new JList(_model);
		_ctrlList.addListSelectionListener(e -> refreshCtrl());
		// The listener is added to the model each time this method runs.
		_model.addListDataListener(new ListDataListener()
		{
			@Override
			public void intervalAdded(ListDataEvent e)
			{
				// Through callRefreshCtrl, so the delete action is checked after the list has
				// adjusted its selection to the change.
				callRefreshCtrl();
			}

			@Override
			public void intervalRemoved(ListDataEvent e)
			{
				callRefreshCtrl();
			}

			@Override
			public void contentsChanged(ListDataEvent e)
			{
				callRefreshCtrl();
			}
		});
		return _ctrlList;
	}

	@Override
	protected int getSelectedRow()
	{
		return _ctrlList.getSelectedIndex();
	}

	@Override
	protected int getSelectedRowCount()
	{
		return _ctrlList.getSelectedIndices().length;
	}

	@Override
	protected int[] getSelectedRows()
	{
		return _ctrlList.getSelectedIndices();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// _ctrlList stays null until initialise has run.
		if (_ctrlList != null)
			_ctrlList.setEnabled(enabled);
	}
}
