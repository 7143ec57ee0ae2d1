/*
 * Modal dialog that edits one initial configuration: a name, a remark, and a table of state path
 * and value pairs. The left pane shows the system's equipment tree filtered to states, and the
 * right pane holds the pairs, kept sorted by path. Double-clicking a tree leaf, or the panel's add
 * action, resolves the leaf to an AltaState, asks for a value in AltaInitEditDlg and inserts the
 * pair at its sorted position. Selecting a table row selects the matching tree node, and any tree
 * selection change re-evaluates which table actions are enabled. setConfig must run before the
 * dialog is shown, since it sets _system, fills the table and builds the set of names
 * verifyParameters rejects; callers then read the result through getName, getLabel and getStates.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.core.swing.table.TablePanel;
import com.ralrolin.cecilia.core.swing.table.WithErrorTableCellRenderer;
import com.ralrolin.cecilia.core.swing.tree.JTreeUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaEquipmentTreeModel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaEquipmentTreeRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class AltaConfigEditDlg extends JDialogCecilia
{
	/**
	 * Read only by getFileChooser, for the option that gives the chooser's starting directory.
	 */
	Plugable _plugable;

	/**
	 * All controls are built here but stay empty until setConfig supplies a configuration and its
	 * system.
	 */
	public AltaConfigEditDlg(Window owner, Plugable plugable)
	{
		super(owner);
		_plugable = plugable;
		make();
	}

	JTextField _ctrlName;
	JTextArea  _ctrlRemark;
	AltaInitTableModel  _ctrlInitsModel;
	AltaInitTablePanel  _ctrlInitsPanel;
	JLabel                 _ctrlSystemPath;
	AltaEquipmentTreeModel _ctrlSystemModel;
	JTree                  _ctrlSystemTree;

	protected void make()
	{
		this.init();

		// Creation du panel d'info
		JPanel north = new JPanel(new GridBagLayout());
		{
			JLabel lblName = new JLabel(ResMsgVoc.getString("VOC_NAME"));
			_ctrlName = new JTextField();

			JLabel lblRemark = new JLabel(ResMsgVoc.getString("VOC_COMMENTS"));
			_ctrlRemark      = new JTextArea(3, 25);
			JScrollPane scrollRemark = new JScrollPane(_ctrlRemark);

			north.add(lblName,     new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			north.add(_ctrlName,   new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			north.add(lblRemark,   new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			north.add(scrollRemark,new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
			north.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		}

		// The north info panel is passed as the parent for the error boxes that setValueAt shows.
		_ctrlInitsModel  = new AltaInitTableModel(new ArrayList<AltaInit>(), north);
		_ctrlInitsPanel  = new AltaInitTablePanel(this, _ctrlInitsModel);
		// Keeps the tree in step with the table: a row < 0 means the selection was cleared, and a
		// null tree path leaves the tree untouched, for example when the row's state cannot be
		// found in the current system.
		_ctrlInitsPanel.getTableCtrl().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				int row = _ctrlInitsPanel.getTableCtrl().getSelectedRow();
				if (row < 0) return;
				AltaInit init = _ctrlInitsModel.getItemAt(row);
				TreePath path = _ctrlSystemModel.constructTreePath(init.getPath());
				if (path != null)
				{
					_ctrlSystemTree.expandPath(path);
					_ctrlSystemTree.scrollPathToVisible(path);
					_ctrlSystemTree.setSelectionPath(path);
				}
			}
		});
		_ctrlInitsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 10));

		// This text is replaced by the system's reference path in setConfig.
		_ctrlSystemPath = new JLabel("Project/System/Model;1");
		_ctrlSystemPath.setIcon(ResIcoCore.getImageIcon("FOLDER_MODEL_"));
		_ctrlSystemPath.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		_ctrlSystemModel = new AltaEquipmentTreeModel();
		// With the filter on states, the leaves are what addAltaInit and refreshCtrl accept as
		// candidates for a new row.
		_ctrlSystemModel.setFilter(AltaEquipmentTreeModel.VisibleField.STATES);
		_ctrlSystemTree  = new JTree(_ctrlSystemModel);
		_ctrlSystemTree.setRootVisible(false);
		_ctrlSystemTree.setCellRenderer(new AltaEquipmentTreeRenderer());
		_ctrlSystemTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_ctrlSystemTree.setRowHeight(ResIcoAbstract.getIconSize());
		// Double left-click adds the selected state, but only while the dialog is editable;
		// addAltaInit itself ignores non-leaf and non-state nodes.
		_ctrlSystemTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (!_bEditable) return;
				if (e.getClickCount() != 2) return;
				if (!SwingUtilities.isLeftMouseButton(e)) return;
				addAltaInit();
			}
		});
		// The add action depends on the tree selection, so each selection change must re-run the
		// panel's enable logic.
		_ctrlSystemTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				_ctrlInitsPanel.refreshCtrl();
			}
		});
		JPanel southWest = new JPanel(new BorderLayout());
		southWest.add(_ctrlSystemPath, BorderLayout.NORTH);
		southWest.add(new JScrollPane(_ctrlSystemTree), BorderLayout.CENTER);
		southWest.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 5));

		JSplitPane southSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, southWest, _ctrlInitsPanel);
		JSplitPane centerSplit= new JSplitPane(JSplitPane.VERTICAL_SPLIT, north, southSplit);

		// Construction de la fenetre
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centerSplit, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		setTitle(ResMsgOcas.getString("VOC_INITIAL_CONFIG"));
		setModal(true);
		pack();

		Dimension size = getSize();
		// The packed size is widened by 120 pixels, and the divider then gives about a third of
		// the lower area to the tree.
		size.width += 120;
		setSize(size);
		southSplit.setDividerLocation(0.33);

		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
	}

	/**
	 * Table model of AltaInit rows with three columns: state path, type label and value. A row
	 * whose type is null is shown with an empty type and its value cannot be edited.
	 */
	class AltaInitTableModel extends ArrayTableModel<AltaInit>
	{
		JComponent _owner; // Sert pour le parent du JOption

		public AltaInitTableModel(ArrayList<AltaInit> array, JComponent owner)
		{
			super(array);
			_owner = owner;
		}

		/**
		 * Clears the rows, then copies the map into a TreeMap so rows come out in natural String
		 * order of their paths, which addAltaInit relies on when it looks for an insertion point.
		 * Each path is looked up in owner; a field that is missing or not an AltaState gives a row
		 * with a null type.
		 */
		public void populateWith(Map<String, String> configs, AltaEquipment owner)
		{
			getData().clear();
			Map<String, String> states = new TreeMap<String, String>(configs);
			for (Entry<String, String> entry : states.entrySet())
			{
				String path = entry.getKey();
				AltaType type = null;
				ObjectWithName obj = owner.findFieldFromPath(entry.getKey());
				if ((obj != null) && (obj instanceof AltaState))
					type = ((AltaState)obj).getType();
				getData().add(new AltaInit(path, type, entry.getValue()));
			}
			fireTableDataChanged();
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public String getColumnName(int column)
		{
			switch (column)
			{
				case 0: return ResMsgVoc.getString("VOC_STATE");
				case 1: return ResMsgVoc.getString("VOC_TYPE");
				case 2: return ResMsgVoc.getString("VOC_VALUE");
			}
			// Reached only for a column index outside 0 to 2.
			return "Error";
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			switch (column)
			{
				case 0: return String.class;
				case 1: return String.class;
				case 2: return String.class;
			}
			return null;
		}

		/**
		 * Only the value column is editable, only while the dialog is editable and only when the
		 * row's type is known.
		 */
		@Override
		public boolean isCellEditable(int row, int column)
		{
			if (!_bEditable) return false;
			if (column != 2) return false;
			AltaInit init = getItemAt(row);
			return (init.getType() != null);
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			AltaInit init = getItemAt(row);
			switch (column)
			{
				case 0: return init.getPath();
				case 1:
				{
					AltaType type = init.getType();
					if (type == null)
						return "";
					return type.toLabel();
				}
				case 2: return init.getValue();
			}
			return null;
		}

		/**
		 * A new value is stored only when the row's type accepts it through valueExist; otherwise
		 * an error box is shown and the old value is kept. Because the path column's renderer
		 * shows the row's error state, that cell is repainted when a row that was in error
		 * receives a valid value.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
			AltaInit init = getItemAt(row);
			switch (column)
			{
				case 0:
				{
					if (!(aValue instanceof String)) break;
					break;
				}

				case 2:
				{
					if (!(aValue instanceof String)) break;
					if (init.getType() == null) break;
					String val = (String)aValue;
					if (init.getType().valueExist(val))
					{
						boolean oldError = init.withError();
						init.setValue(val);
						if (oldError) // Si une erreur existait avant cela faut raffraichir le nom
							fireTableCellUpdated(row,0);
					}
					else
						JOptionPane.showMessageDialog
						(
							JOptionCecilia.getTopContainerOf(_owner),
							ResMsgOcas.msgFormat("MSG_ERR_CONFIG_VALUE", init.getPath()),
							ResMsgOcas.getString("VOC_INITIAL_CONFIG"),
							JOptionPane.ERROR_MESSAGE
						);
					break;
				}
			}
		}
	};

	/**
	 * Table panel for the configuration rows, wiring the inherited add and delete actions into the
	 * popup menu and toolbar and deciding when each is enabled.
	 */
	class AltaInitTablePanel extends TablePanel
	{
		/**
		 * Set by createCtrlCollection and returned by getTableCtrl for the dialog's selection
		 * handling.
		 */
		private JTable _ctrlInitTable;

		public AltaInitTablePanel(Window window, AltaInitTableModel model)
		{
			super(window, model, true, true);
		}

		protected AltaInitTableModel getTableModel() { return (AltaInitTableModel)super.getTableModel(); }

		public JTable getTableCtrl()
		{
			return _ctrlInitTable;
		}

		@Override
		protected JPopupMenu createMenuActions(JPopupMenu popupList)
		{
			popupList.add(_ctrlAdd);
			popupList.add(_ctrlDel);
			return popupList;
		}

		@Override
		protected void createToolBarActions(Container toolbar)
		{
			toolbar.add(Box.createGlue());
			toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
			toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
			toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		}

		// Outils de la table
		protected JComboBox       _ctrlEditorValue;
		/**
		 * Takes the table built by the superclass, sets column widths of 200, 75 and 75, allows
		 * multiple selection, and installs the error renderer on the path column and a combo box
		 * editor on the value column.
		 */
		@Override
		protected JTable createCtrlCollection()
		{
			_ctrlInitTable = super.createCtrlCollection();

			TableColumn column = null;
			for (int i=0; i<getTableModel().getColumnCount(); i++)
			{
				column = _ctrlInitTable.getColumnModel().getColumn(i);
				switch(i)
				{
					case 0: column.setPreferredWidth(200); break;
					case 1: column.setPreferredWidth( 75); break;
					case 2: column.setPreferredWidth( 75); break;
				}
			}
			_ctrlInitTable.setRowHeight(20);
			_ctrlInitTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			_ctrlInitTable.getColumnModel().getColumn(0).setCellRenderer(new WithErrorTableCellRenderer()
			{
				@Override
				public boolean withError(JTable table, Object value, int row, int column)
				{
					AltaInit init = getTableModel().getItemAt(row);
					return init.withError();
				}
			});

			// The shared combo box is emptied and refilled each time an edit starts, with the
			// values of that row's type. Free typing is allowed when the type is null or lists no
			// values, though setValueAt still rejects anything valueExist refuses.
			_ctrlEditorValue     = new JComboBox();
			_ctrlInitTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(_ctrlEditorValue)
			{
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
				{
					_ctrlEditorValue.removeAllItems();
					AltaType type = getTableModel().getItemAt(row).getType();
					if (type == null)
						_ctrlEditorValue.setEditable(true);
					else
					{
						int len = type.getValueCount();
						_ctrlEditorValue.setEditable(len <= 0);
						for (int i=0; i<len; i++)
							_ctrlEditorValue.addItem(type.getValueAt(i));
					}
					return super.getTableCellEditorComponent(table, value, isSelected, row, column);
				}
			});
			return _ctrlInitTable;
		}

		/**
		 * Delete needs at least one selected row. Add needs a selected leaf in the tree whose path
		 * is not yet in the table, found by a linear scan of the rows.
		 */
		@Override
		protected void refreshCtrl()
		{
			if (!isEnabled() || !_bEditable)
				_ctrlDel.setEnabled(false);
			else
			{
				AltaInitTableModel model = getTableModel(); // Table content
				int nbrSelect = getSelectedRowCount(); // Nbr elt selected

				///// Les boutons //////
				_ctrlDel.setEnabled(nbrSelect > 0);
				boolean addEnable = false;
				// make assigns the tree fields only after this panel is constructed, so they can
				// still be null when this method runs.
				if ((_ctrlSystemTree != null) && (_ctrlSystemModel != null))
				{
					TreePath treepath = _ctrlSystemTree.getSelectionPath();
					if ((treepath != null) && _ctrlSystemModel.isLeaf(treepath.getLastPathComponent()))
					{
						String path = _ctrlSystemModel.constructPath(treepath);
						boolean find = false;
						for (int i=0; !find && (i<model.getRowCount()); i++)
						{
							if (model.getItemAt(i).getPath().equals(path))
								find = true;
						}
						addEnable = !find;
					}
				}
				_ctrlAdd.setEnabled(addEnable);
			}
		}

		/**
		 * The index is ignored; addAltaInit works out the insertion position from the path order.
		 */
		@Override protected void addData(int idx) { addAltaInit(); }
		/**
		 * The rows are first turned into AltaInit objects and then removed by object, so each
		 * removal cannot shift the indexes of rows still to be removed.
		 */
		@Override
		protected void delData(int[] viewRows)
		{
			ArrayTableModel<AltaInit> model = getTableModel();
			ArrayList<AltaInit> delSheets = new ArrayList<AltaInit>(viewRows.length);
			for (int i = 0; i < viewRows.length; i++)
			{
				int modelRow = viewRows[i];
				AltaInit init = model.getItemAt(modelRow);
				delSheets.add(init);
			}
			for (int i=delSheets.size() - 1; i >= 0; i--)
				model.removeData(delSheets.get(i));
		}
	};

	/****************************************/
	/* Init du dialogue                     */
	/****************************************/
	HashSet<String> _setNameTaboo = new HashSet<String>();
	/**
	 * Names of every other configuration go into the taboo set; the edited one is skipped by
	 * identity, so keeping its own name passes verifyParameters. The tree's configuration is saved
	 * before the root is replaced and loaded again afterwards. Must run before any add, since
	 * addAltaInit resolves paths through _system.
	 */
	public void setConfig(AltaConfig config, List<AltaConfig> allConfigs, AltaSystem system)
	{
		_system = system;

		_setNameTaboo.clear();
		for (AltaConfig otherConfig : allConfigs)
		{
			if (otherConfig == config) continue;
			_setNameTaboo.add(otherConfig.getName());
		}

		_configInitName = config.getName();
		_ctrlName.setText(_configInitName);
		_ctrlRemark.setText(config.getLabel());
		_ctrlInitsModel.populateWith(config.getStates(), _system);

		_ctrlSystemPath.setText(system.getRefPath());
		JTreeUtility.Configuration treeConfig = JTreeUtility.saveConfiguration(_ctrlSystemTree);
		_ctrlSystemModel.setRoot(system, true);
		JTreeUtility.loadConfiguration(_ctrlSystemTree, treeConfig);
	};

	/**
	 * Rejects an empty trimmed name with a message and moves focus back to the field. Otherwise
	 * AltaConfig.verifyName decides: a null result rejects, and any other result is checked
	 * against the taboo set. For example, with other configurations "A" and "B" while editing "A",
	 * typing "B" fails and typing "A" passes.
	 */
	@Override
	protected boolean verifyParameters()
	{
		String name = _ctrlName.getText().trim();
		if (name.isEmpty())
		{
			String title = ResMsgVoc.getString("VOC_NAME");
			JOptionPane.showMessageDialog
			(
				JOptionCecilia.getTopContainerOf(_ctrlName),
				ResMsgCore.msgFormat("MSG_ERR_FIELD_EMPTY", title),
				getTitle(),
				JOptionPane.ERROR_MESSAGE
			);
			_ctrlName.requestFocus();
			return false;
		}
		else
			name = AltaConfig.verifyName(name, _ctrlName);

		if (name == null)
			return false;

		if (_setNameTaboo.contains(name))
		{
			JOptionPane.showMessageDialog
			(
				JOptionCecilia.getTopContainerOf(_ctrlName),
				ResMsgOcas.getString("MSG_ERR_CONFIG_ALREADY"),
				getTitle(),
				JOptionPane.ERROR_MESSAGE
			);
			_ctrlName.requestFocus();
			return false;
		}

		return true;
	}

	/****************************************/
	/* Infos générales                      */
	/****************************************/
	boolean _bEditable = true;
	/**
	 * Only the two text controls are switched here; table editing, double-click adding and the
	 * panel actions read _bEditable when they run.
	 */
	public void setEditable(boolean editable)
	{
		_bEditable = editable;
		_ctrlName.setEditable(editable);
		_ctrlRemark.setEditable(editable);
	}

	/**
	 * Overrides Component.getName so that it returns the trimmed text of the name field.
	 */
	public String getName() { return _ctrlName.getText().trim(); }
	public String getLabel() { return _ctrlRemark.getText(); }

	/**
	 * A LinkedHashMap keeps table row order, which is path order for rows added through
	 * populateWith and addAltaInit.
	 */
	public Map<String, String> getStates()
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (int i=0; i<_ctrlInitsModel.getRowCount(); i++)
		{
			AltaInit init = _ctrlInitsModel.getItemAt(i);
			result.put(init.getPath(), init.getValue());
		}
		return result;
	}

	// Ajout d'un data
	AltaInitEditDlg _dlgInitEdit;
	/**
	 * Created on first use and reused for every later add.
	 */
	protected AltaInitEditDlg getDlgInitEdit()
	{
		if (_dlgInitEdit == null)
		{
			AltaInitEditDlg dlg = new AltaInitEditDlg(this);
			if (_dlgInitEdit == null)
				_dlgInitEdit = dlg;
		}
		return _dlgInitEdit;
	}

	/**
	 * Only a selected leaf that resolves in _system to an AltaState is accepted, with its type's
	 * default value as the starting value. An existing row with the same path is just selected,
	 * with no dialog. On confirmation the dialog's value is stored, the row is inserted and
	 * selected; on cancel the table is left unchanged.
	 */
	protected void addAltaInit()
	{
		TreePath treepath = _ctrlSystemTree.getSelectionPath();
		if (treepath == null) return;
		if (!_ctrlSystemModel.isLeaf(treepath.getLastPathComponent())) return; // Nous n'autorisons que les états
		String path = _ctrlSystemModel.constructPath(treepath);
		AltaInit addInit = null;
		ObjectWithName obj = _system.findFieldFromPath(path);
		AltaType type = null;
		String value = "";
		if ((obj == null) || (!(obj instanceof AltaState))) return;
		type = ((AltaState)obj).getType();
		value = type.getDefaultValue();
		addInit = new AltaInit(path, type, value);

		// The scan stops at the first row whose path sorts after the new one. With rows "a/x" and
		// "a/z", adding "a/y" compares greater than "a/x" and less than "a/z", so idxInsert
		// becomes 1; if no row sorts after it, idxInsert stays -1 and the row is appended.
		int idxInsert = -1;
		for (int i=0; (idxInsert < 0) && (i<_ctrlInitsModel.getRowCount()); i++)
		{
			AltaInit init = _ctrlInitsModel.getItemAt(i);
			int cmp = path.compareTo(init.getPath());
			if      (cmp == 0)  { _ctrlInitsPanel.getTableCtrl().getSelectionModel().setSelectionInterval(i, i); return; } // Already exists
			else if (cmp <  0) {idxInsert = i;}
		}

		AltaInitEditDlg dlg = getDlgInitEdit();
		dlg.setInit(path, addInit.getType(), addInit.getValue());
		dlg.setVisible(true);
		if (dlg.getResult())
		{
			addInit.setValue(dlg.getValue());
			if (idxInsert < 0) // ajout en queue
			{
				_ctrlInitsModel.addData(addInit);
				idxInsert = _ctrlInitsModel.getRowCount()-1;
			}
			else				 // Insert entre 2
				_ctrlInitsModel.insertData(addInit, idxInsert);
			_ctrlInitsPanel.getTableCtrl().getSelectionModel().setSelectionInterval(idxInsert, idxInsert);
		}
	}

	// JFileChooser
	JFileChooser _fileChooser;
	/**
	 * Built once with two filters, the ini/txt one as default, and a starting directory taken from
	 * the plugin option.
	 */
	protected JFileChooser getFileChooser()
	{
		if (_fileChooser == null)
		{
			_fileChooser = new JFileChooser();
			FileFilter defaultFilter = new FileFilterExtention("Initial config file (*.ini,*.txt)", ".ini;.txt").verifyRead(true);
			_fileChooser.addChoosableFileFilter(defaultFilter);
			_fileChooser.addChoosableFileFilter(new FileFilterExtention("Generate (seqgen, fmea) XML file (*.xml)", ".xml").verifyRead(true));
			_fileChooser.setFileFilter(defaultFilter);
			_fileChooser.setCurrentDirectory(new File(_plugable.getOption("plugable.option.path")));
		}
		return _fileChooser;
	}

	/**
	 * Set by setConfig; addAltaInit uses it to turn tree paths into fields.
	 */
	AltaSystem _system;
	String _configInitName;
}
