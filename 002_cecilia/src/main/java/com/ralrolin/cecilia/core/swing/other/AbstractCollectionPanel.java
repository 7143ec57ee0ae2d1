package com.ralrolin.cecilia.core.swing.other;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel showing a collection (list, table) with a toolbar and a popup menu of actions on it.
 * It gives the add and delete actions ({@link #_ctrlAdd}, {@link #_ctrlDel}); the subclasses build the
 * control of the collection, give its selection and do the adding and deleting.
 */
public abstract class AbstractCollectionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** key of the add action for {@link #getAction(String)} */
	public static final String ACTION_ADD = "ACTION_ADD";
	/** key of the delete action for {@link #getAction(String)} */
	public static final String ACTION_DEL = "ACTION_DEL";

	/** Action: add an element after the selected one */
	protected CeciliaAction _ctrlAdd;
	/** Action: delete the selected elements */
	protected CeciliaAction _ctrlDel;

	/** actions of the panel by key */
	private final Map<String, CeciliaAction> _actions = new HashMap<String, CeciliaAction>();

	/** control showing the collection, in its scroll pane */
	private JScrollPane _scrollCollection;

	/**
	 * @param bInit true to create the actions, the control and the panel at once
	 */
	public AbstractCollectionPanel(boolean bInit)
	{
		// With bInit true, initialise runs inside this constructor, before any subclass field is
		// set. Subclasses that need their own fields pass false and call initialise and
		// createPanel themselves.
		super(new BorderLayout());
		if (bInit)
		{
			initialise();
			createPanel();
		}
	}

	/**
	 * @return the control of the collection
	 */
	protected abstract JComponent createCtrlCollection();

	/** @return index of the selected element, -1 when none */
	protected abstract int getSelectedRow();

	/** @return number of selected elements */
	protected abstract int getSelectedRowCount();

	/** @return indexes of the selected elements, in ascending order */
	protected abstract int[] getSelectedRows();

	/**
	 * Add an element.
	 * @param idx index of the selected element, -1 when none
	 */
	protected abstract void addData(int idx);

	/**
	 * Delete elements.
	 * @param idx indexes of the elements to delete, in ascending order
	 */
	protected abstract void delData(int[] idx);

	/**
	 * Create the actions, then the control of the collection.
	 */
	protected void initialise()
	{
		// The actions come first: refreshCtrl at the end and the toolbar and the popup menu use
		// _ctrlAdd and _ctrlDel.
		createActions();

		JComponent ctrl = createCtrlCollection();
		// A focus request on the scroll pane goes to the control it shows.
		_scrollCollection = new JScrollPane(ctrl)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void requestFocus()
			{
				if (getViewport().getView() != null)
					getViewport().getView().requestFocus();
				else
					super.requestFocus();
			}
		};
		// Both press and release are checked because, depending on the platform, the popup trigger
		// comes with one or the other.
		ctrl.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}
		});
		// Sets the first enabled state of the actions.
		refreshCtrl();
	}

	private void showPopup(MouseEvent e)
	{
		// No popup on a disabled panel. A null menu or one with no item is not shown.
		if (!e.isPopupTrigger() || !isEnabled())
			return;
		JPopupMenu popup = createMenuActions(new JPopupMenu());
		if (popup != null && popup.getComponentCount() > 0)
			popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Create the add and delete actions. Subclasses adding actions call it first.
	 */
	protected void createActions()
	{
		_ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"),
			ResMsgCore.getString("ACTION_ADD_TTIP"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// -1 when nothing is selected.
				addData(getSelectedRow());
			}
		};
		_ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE"),
			ResMsgCore.getString("ACTION_DEL_TTIP"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Nothing selected means no delete; delData gets the indexes in ascending order.
				if (getSelectedRowCount() > 0)
					delData(getSelectedRows());
			}
		};
		// Registered so getAction finds them. A subclass overriding createActions without calling
		// this first loses both keys.
		putAction(ACTION_ADD, _ctrlAdd);
		putAction(ACTION_DEL, _ctrlDel);
	}

	/**
	 * @param key key of the action
	 * @param action action given by {@link #getAction(String)}
	 */
	protected void putAction(String key, CeciliaAction action)
	{
		_actions.put(key, action);
	}

	/**
	 * @param key key of the action (ACTION_ADD, ACTION_DEL...)
	 * @return the action, null when unknown
	 */
	public CeciliaAction getAction(String key)
	{
		return _actions.get(key);
	}

	/**
	 * @return the control of the collection (in its scroll pane)
	 */
	public Component getCtrlCollection()
	{
		return _scrollCollection;
	}

	/**
	 * Lay out the toolbar over the collection.
	 * @return this panel
	 */
	protected Component createPanel()
	{
		// removeAll lets createPanel run again without doubling the toolbar or the collection.
		removeAll();
		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.setBorder(CeciliaAction.STANDARD_BORDER);
		createToolBarActions(toolbar);
		// An empty toolbar is left out.
		if (toolbar.getComponentCount() > 0)
			add(toolbar, BorderLayout.NORTH);
		// Null when initialise has not run; the panel then holds only the toolbar.
		if (_scrollCollection != null)
			add(_scrollCollection, BorderLayout.CENTER);
		revalidate();
		return this;
	}

	/**
	 * Fill the toolbar: the add and delete buttons on the right.
	 * @param toolbar the toolbar
	 */
	protected void createToolBarActions(Container toolbar)
	{
		// The glue pushes the buttons to the right end.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
	}

	/**
	 * Fill the popup menu of the collection.
	 * @param popupList the menu
	 * @return the menu to show
	 */
	protected JPopupMenu createMenuActions(JPopupMenu popupList)
	{
		popupList.add(_ctrlAdd);
		popupList.add(_ctrlDel);
		return popupList;
	}

	/**
	 * Enable the actions according to the state of the panel and the selection.
	 */
	protected void refreshCtrl()
	{
		// The null checks cover calls (setEnabled) made before createActions has run.
		boolean enabled = isEnabled();
		if (_ctrlAdd != null)
			_ctrlAdd.setEnabled(enabled);
		if (_ctrlDel != null)
			_ctrlDel.setEnabled(enabled && getSelectedRowCount() > 0);
	}

	/**
	 * Refresh the actions once the current event (a change of the data) is done.
	 */
	protected void callRefreshCtrl()
	{
		// Deferred to after the current event, when the selection reflects the changed data.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				refreshCtrl();
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The actions follow the enabled state of the panel.
		super.setEnabled(enabled);
		refreshCtrl();
	}
}
