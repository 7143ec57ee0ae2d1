/*
 * A debug dialog shows the stored details of one folder and the object it wraps: a header of
 * identity and ownership fields, two relation tables, a property table, a model table, and a text
 * pane that shows a model's content. The constructor builds every panel once. setSelect then
 * refills the four shared lists that the table models read, and rewrites the header labels.
 * setDAOFactory must be called before setSelect for the relation tables to be filled, and before
 * any double-click on a model row, because the click handler reads or rewrites the model stream
 * through that factory.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.db.dao.DAORelation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Fenêtre de débogage affichant les informations, propriétés, relations et modèles d'un dbObject.
 */
public class DBObjectDlgDebug
extends JDialogCecilia
{
	/**
	 * Data-access factory injected through setDAOFactory; setSelect loads relations only when it
	 * is non-null, and the model double-click handler calls it without a null check.
	 */
	DAOFactory _daoFactory;
	/**
	 * Folder and object chosen by the last setSelect call; the header refresh, the relation cell
	 * renderer and the model handlers all read these two fields.
	 */
	DBFolder  _selectFolder;
	DBObject _selectObject;

	/**
	 * Field initializers run after super(owner) and before create(), so the four lists below
	 * already exist when create() hands them to the table models.
	 */
	public DBObjectDlgDebug(Window owner)
	{
		super(owner);

		create();
	}
			
	/**
	 * Refills the shared lists in place and then rewrites the header, returning this so the call
	 * can be chained after construction; dbFolder must carry an object, because its properties and
	 * models are read straight away.
	 */
	public DBObjectDlgDebug setSelect(DBFolder dbFolder)
	{
		_selectFolder = dbFolder;
		_selectObject = dbFolder.getObject();
		
		// The lists are cleared and refilled rather than replaced, because the table models keep
		// references to these exact instances; assigning new lists would leave the tables showing
		// old rows.
		_properties.clear();
		_properties.addAll(_selectObject.getProperties());
		
		_models.clear();
		_models.addAll(_selectObject.getModels());

		_srcRelations.clear();
		_destRelations.clear();
		// Without a factory both relation lists stay empty, so the two relation tables show no
		// rows for this selection.
		if (_daoFactory != null)
		{
			DAORelation daoRelation = _daoFactory.createRelationDAO();
			_srcRelations.addAll(daoRelation.getSourceRelations(dbFolder));
			_destRelations.addAll(daoRelation.getDestinationRelations(dbFolder));
		}

		// Runs after the lists are filled and reads _selectFolder and _selectObject, so both must
		// be set before it.
		refreshHeaderInformations();

		return this;
	}

	public void setDAOFactory(DAOFactory daoFactory)
	{
		_daoFactory = daoFactory;
	}

	/**
	 * Row sources shared with the table models: the property and model tables read the first two
	 * through their outer instance, and the relation tables were given the last two in
	 * createRelationsPanel.
	 */
	ArrayList<DBObjProperty> _properties = new ArrayList<>();
	ArrayList<DBObjModel> _models = new ArrayList<>();
	ArrayList<DBRelation> _srcRelations = new ArrayList<>();
	ArrayList<DBRelation> _destRelations = new ArrayList<>();

	/**
	 * Builds the dialog once: header over relations and properties over models are nested in
	 * vertical splits on the left, and the model text pane sits on the right of a horizontal
	 * split.
	 */
	private void create()
	{
		init();
		
		JSplitPane top = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createHeaderPanel(), createRelationsPanel());
		JSplitPane but = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createPropertiesPanel(), createModelsPanel());
		Component leftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, but);
		Component rightSplit = createViewModelPanel();
		JSplitPane content = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSplit, rightSplit);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(createButPanelClose(false), BorderLayout.SOUTH);
		// pack() sizes the window from the placeholder label texts, because no selection has been
		// loaded yet at this point.
		pack();
	}

	JLabel  _lblPath;
	JLabel  _lblComment;
	JLabel  _lblOwner;
	JLabel  _lblGroup;
	JLabel  _lblCreate;
	JLabel  _lblModif;
	JLabel  _lblIDFol;
	JLabel  _lblIDObj;
	JLabel  _lblFamily;
	JLabel  _lblFlagFamily;
	JLabel  _lblFlagUser;
	JCheckBox _cbxFreeze;
	JCheckBox _cbxLocked;
	/**
	 * Lays the header out on a GridBagLayout: captions sit in column 0, values span columns 1 to
	 * 3, and the checkboxes and IDs share column 3 with the owner, group and date rows.
	 */
	private Component createHeaderPanel()
	{
		// The digit strings are placeholders that give each label a preferred width before pack();
		// refreshHeaderInformations replaces them.
		_lblPath = new JLabel("0123456789012345678901234567890123456789");
		_lblComment = new JLabel("0123456789012345678901234567890123456789");
		_lblOwner = new JLabel("012345678901234");
		_lblGroup = new JLabel("012345678901234");
		_lblCreate = new JLabel("012345678901234");
		_lblModif = new JLabel("012345678901234");
		_lblIDFol = new JLabel("Fol:0123");
		_lblIDObj = new JLabel("Obj:0123");
		_lblFamily = new JLabel("Fam:0123");
		_lblFlagFamily = new JLabel("FF:3");
		_lblFlagUser = new JLabel("FU:3");
		_cbxFreeze = new JCheckBox(ResMsgVoc.getString("VOC_FREEZE"));
		_cbxFreeze.setEnabled(false);
		_cbxLocked = new JCheckBox(ResMsgVoc.getString("VOC_LOCKED"));
		_cbxLocked.setEnabled(false);

		JPanel panel = new JPanel(new GridBagLayout());

		// Captions take rows 0 to 5 in column 0, matching the path, comment, owner, group,
		// creation and modification value rows placed below.
		int posY = 0;
		panel.add(new JLabel(ResMsgVoc.getString("VOC_PATH")), // Chemin
			new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(new JLabel(ResMsgVoc.getString("VOC_COMMENTS")), // Commentaires
			new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(new JLabel(ResMsgVoc.getString("VOC_OWNER")), // Propriétaire
			new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(new JLabel(ResMsgVoc.getString("VOC_GROUP")), // Groupe
			new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(new JLabel(ResMsgVoc.getString("VOC_DATE_CREATE")), // Date de création
			new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(new JLabel(ResMsgVoc.getString("VOC_DATE_MODIF")), // Date de modification
			new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));

		// Value rows keep their own counter, because rows 2 to 5 add a second component in column
		// 3 before moving down.
		int posY1 = 0;
		panel.add(_lblPath,
			new GridBagConstraints(1, posY1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		posY1++;
		panel.add(_lblComment,
			new GridBagConstraints(1, posY1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		posY1++;
		panel.add(_lblOwner,
			new GridBagConstraints(1, posY1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		// Checkboxes and ID labels use zero vertical insets so the paired value label sets the row
		// height.
		panel.add(_cbxLocked,
			new GridBagConstraints(3, posY1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		posY1++;
		panel.add(_lblGroup,
			new GridBagConstraints(1, posY1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_cbxFreeze,
			new GridBagConstraints(3, posY1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		posY1++;
		panel.add(_lblCreate,
			new GridBagConstraints(1, posY1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_lblIDFol,
			new GridBagConstraints(3, posY1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		posY1++;
		panel.add(_lblModif,
			new GridBagConstraints(1, posY1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_lblIDObj,
			new GridBagConstraints(3, posY1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		posY1++;
		// Row 6 has no caption; family takes column 1 and the two flags take columns 2 and 3.
		panel.add(_lblFamily,
			new GridBagConstraints(1, posY1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_lblFlagFamily,
			new GridBagConstraints(2, posY1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		panel.add(_lblFlagUser,
			new GridBagConstraints(3, posY1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));

		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
			BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResMsgVoc.getString("VOC_INFORMATIONS"))));

		return panel;
	}

	/**
	 * Copies the selected folder and object into the header labels; long texts are cut to 80
	 * characters and shown in full in a tooltip.
	 */
	private void refreshHeaderInformations()
	{
		StringBuilder sb = new StringBuilder();
		_selectFolder.getPathUntilSystem(sb);
		String path = sb.toString();
		// Example: a 100-character path shows its first 80 characters plus "..." and keeps all 100
		// in the tooltip; a path of exactly 80 also takes the cut branch, because the test is
		// strictly less than 80.
		if (path.length() < 80)
		{
			_lblPath.setText(path);
		}
		else
		{
			_lblPath.setText(path.substring(0, 80) + "...");
			_lblPath.setToolTipText(path);
		}
		
		
		String comment = _selectFolder.getDescription();
		// A null description clears the label, so no text from the previous selection is left.
		if (comment == null)
		{
			_lblComment.setText("");
		}
		else if (comment.length() < 80)
		{
			_lblComment.setText(comment);
		}
		else
		{
			_lblComment.setText(comment.substring(0, 80) + "...");
			StringBuilder buffer = new StringBuilder();
			buffer.append("<html>");
			// Splits the tooltip into 80-character HTML lines. Example: 170 characters give chunks
			// of 80 and 80 with <br/> after each, then the remaining 10, because the loop stops
			// once fewer than 80 are left.
			while (comment.length() >= 80)
			{
				buffer.append(comment.substring(0, 80));
				buffer.append("<br/>");
				comment = comment.substring(80);
			}
			buffer.append(comment);
			buffer.append("</html>");
			_lblComment.setToolTipText(buffer.toString());
		}

		_lblOwner.setText(_selectFolder.getUserOwner().getLogin());
		_lblGroup.setText(_selectFolder.getGroupOwner().getName());
		_lblCreate.setText(_selectFolder.getDateCreate().toString());
		// The modification label joins the date and the modifying user's login, as "date (login)".
		_lblModif.setText(_selectFolder.getDateModify().toString() + " (" + _selectFolder.getUserModify().getLogin() + ")");
		_cbxFreeze.setSelected(_selectObject.isFreeze());
		_cbxLocked.setSelected(_selectObject.isLocked());
		_lblIDFol.setText("Fol:" + _selectFolder.getID());
		_lblIDObj.setText("Obj:" + _selectObject.getID());
		// Family is shown lowercased after its toString form.
		_lblFamily.setText("Fam:" + _selectFolder.getFamily().toString().toLowerCase());
		_lblFlagFamily.setText("FF:" + _selectFolder.getFamilyFlag());
		_lblFlagUser.setText("UF:" + _selectFolder.getUserFlag());
	}

	/**
	 * Read-only model over a relation list whose reference is held, not copied, so refilling that
	 * list in setSelect changes the rows it reports.
	 */
	static class RelationsTableModel implements TableModel
	{
		ArrayList<DBRelation> _relations;
		
		RelationsTableModel(ArrayList<DBRelation> relations)
		{
			this._relations = relations;
		}
		
		/**
		 * A null list counts as zero rows, so the table can be built before any relation is
		 * loaded.
		 */
		@Override
		public int getRowCount() {return (_relations == null) ? 0 : _relations.size();}

		@Override
		public int getColumnCount() {return 4;}

		@Override
		public String getColumnName(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return "Src ID";
				case 1: return "Src Type";
				case 2: return "Dst ID";
				case 3: return "Dst Type";
				default: return null;
			}
		}

		/**
		 * Columns 0 and 2 report DBFolder.class so JTable picks the DBFolder renderer installed in
		 * createRelationsTable for them.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return DBFolder.class;
				case 1: return String.class;
				case 2: return DBFolder.class;
				case 3: return String.class;
				default: return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return _relations.get(rowIndex).getSource();
				case 1: return _relations.get(rowIndex).getTypeSource();
				case 2: return _relations.get(rowIndex).getDestination();
				case 3: return _relations.get(rowIndex).getTypeDestination();
				default: return null;
			}
		}

		ArrayList<TableModelListener> _listener = new ArrayList<TableModelListener>();

		@Override
		public void addTableModelListener(TableModelListener l) {if (_listener.contains(l) == false) _listener.add(l);}

		@Override
		public void removeTableModelListener(TableModelListener l) {_listener.remove(l);}
	}

	JTable _ctrlTableRelationHasUsed;
	JTable _ctrlTableRelationUse;
	
	/**
	 * Builds one relation table; src widens the source column (150 against 50) for the
	 * source-relation table and the destination column for the other.
	 */
	JTable createRelationsTable(ArrayList<DBRelation> relations, boolean src)
	{
		TableModel model = new RelationsTableModel(relations);
		JTable ctrlTable = new JTable(model);
		TableColumn column = null;
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			column = ctrlTable.getColumnModel().getColumn(i);
			switch (i)
			{
				case 0: column.setPreferredWidth(src ? 150 : 50); break;
				case 1: column.setPreferredWidth( 50); break;
				case 2: column.setPreferredWidth(src ?  50 : 150); break;
				case 3: column.setPreferredWidth( 50); break;
				default: break;
			}
		}
		ctrlTable.setPreferredScrollableViewportSize(new Dimension(200, 50));
		// Renders folder cells by reference path, with the folder ID as tooltip; the selected
		// folder itself is shown as italic "this" with its path as tooltip, so the other end of
		// each relation stands out.
		ctrlTable.setDefaultRenderer(DBFolder.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				if (value instanceof DBFolder)
				{
					DBFolder dbFolder = (DBFolder)value;
					if (dbFolder.equals(_selectFolder))
					{
						setText("<html><i>this</i></html>");
						setToolTipText(dbFolder.getRefPath());
					}
					else
					{
						setText(dbFolder.getRefPath());
						setToolTipText(Long.toString(dbFolder.getID()));
					}
				}

				return this;
			}
		});
		return ctrlTable;
	}
	
	/**
	 * The source-relation list goes under the "Est utilisé" title and the destination-relation
	 * list under "Utilise", stacked in a vertical split.
	 */
	private Component createRelationsPanel()
	{
		_ctrlTableRelationHasUsed = createRelationsTable(_srcRelations, true);
		JScrollPane scroll1 = new JScrollPane(_ctrlTableRelationHasUsed);
		scroll1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Est utilisé")));

		_ctrlTableRelationUse = createRelationsTable(_destRelations, false);
		JScrollPane scroll2 = new JScrollPane(_ctrlTableRelationUse);
		scroll2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Utilise")));

		return new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll1, scroll2);
	}

	/**
	 * Inner class, so each call reads the outer _properties field and shows the current
	 * selection's properties without holding its own copy.
	 */
	class PropertiesTableModel implements TableModel
	{
		@Override
		public int getRowCount() {return (_properties == null) ? 0 : _properties.size();}

		@Override
		public int getColumnCount() {return 4;}

		@Override
		public String getColumnName(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return "ID";
				case 1: return ResMsgVoc.getString("VOC_NAME");
				case 2: return ResMsgVoc.getString("VOC_TYPE");
				case 3: return ResMsgVoc.getString("VOC_VALUE");
				default: return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return Long   .class;
				case 1: return String .class;
				case 2: return String .class;
				case 3: return String .class;
				default: return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return _properties.get(rowIndex).getID();
				case 1: return _properties.get(rowIndex).getName();
				case 2: return _properties.get(rowIndex).getType();
				case 3: return _properties.get(rowIndex).getValue();
				default: return null;
			}
		}

		ArrayList<TableModelListener> _listener = new ArrayList<>();

		@Override
		public void addTableModelListener(TableModelListener l) {if (_listener.contains(l) == false) _listener.add(l);}

		@Override
		public void removeTableModelListener(TableModelListener l) {_listener.remove(l);}
	}
	
	JTable _ctrlTableProperties;
	/**
	 * Builds the property table with fixed preferred column widths inside a titled scroll pane.
	 */
	private Component createPropertiesPanel()
	{
		TableModel model = new PropertiesTableModel();
		_ctrlTableProperties = new JTable(model);
		TableColumn column = null;
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			column = _ctrlTableProperties.getColumnModel().getColumn(i);
			switch (i)
			{
				case 0: column.setPreferredWidth( 50); break;
				case 1: column.setPreferredWidth(300); break;
				case 2: column.setPreferredWidth(100); break;
				case 3: column.setPreferredWidth(200); break;
				default: break;
			}
		}
		_ctrlTableProperties.setPreferredScrollableViewportSize(new Dimension(400, 50));

		JScrollPane scroll = new JScrollPane(_ctrlTableProperties);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResMsgVoc.getString("VOC_PROPERTIES"))));
		return scroll;
	}

	/**
	 * Inner read-only model over the outer _models list; row order matches that list, which the
	 * double-click handler indexes directly.
	 */
	class ModelsTableModel implements TableModel
	{
		@Override
		public int getRowCount() {return (_models == null) ? 0 : _models.size();}

		@Override
		public int getColumnCount() {return 6;}

		@Override
		public String getColumnName(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return "ID";
				case 1: return "Nature";
				case 2: return "Format";
				case 3: return "Encoding";
				case 4: return "CRC";
				case 5: return "Size";
				default: return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return Long   .class;
				case 1: return String .class;
				case 2: return String .class;
				case 3: return String .class;
				case 4: return String .class;
				case 5: return Long   .class;
				default: return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return _models.get(rowIndex).getID();
				case 1: return _models.get(rowIndex).getNature();
				case 2: return _models.get(rowIndex).getFormat();
				case 3: return _models.get(rowIndex).getEncoding();
				case 4: return _models.get(rowIndex).getCRC();
				case 5: return _models.get(rowIndex).getSize();
				default: return null;
			}
		}

		ArrayList<TableModelListener> _listener = new ArrayList<>();

		@Override
		public void addTableModelListener(TableModelListener l) {if (_listener.contains(l) == false) _listener.add(l);}

		@Override
		public void removeTableModelListener(TableModelListener l) {_listener.remove(l);}
	}
	
	JTable _ctrlTableModels;
	/**
	 * Builds the model table and its double-click handler, which either shows a model's decoded
	 * text or, with Ctrl+Alt+Shift held, opens it for editing and writes it back.
	 */
	private Component createModelsPanel()
	{
		TableModel model = new ModelsTableModel();
		_ctrlTableModels = new JTable(model);
		// Contiguous ranges can be selected, but the click handler below acts only when exactly
		// one row is selected.
		_ctrlTableModels.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		TableColumn column = null;
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			column = _ctrlTableModels.getColumnModel().getColumn(i);
			switch (i)
			{
				case 0: column.setPreferredWidth( 50); break;
				case 1: column.setPreferredWidth(300); break;
				case 2: column.setPreferredWidth(100); break;
				case 3: column.setPreferredWidth(100); break;
				case 4: column.setPreferredWidth(120); break;
				case 5: column.setPreferredWidth(100); break;
				default: break;
			}
		}
		_ctrlTableModels.setPreferredScrollableViewportSize(new Dimension(500, 150));
		_ctrlTableModels.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The text pane is created after this panel in create(), so this guard covers any
				// click that arrives before it exists.
				if (_ctrlViewModel == null)
				{
					return;
				}
				
				if (e.getClickCount() != 2)
				{
					return;
				}
				
				if (SwingUtilities.isLeftMouseButton(e) == false)
				{
					return;
				}
				
				if (_ctrlTableModels.getSelectedRows().length != 1)
				{
					return;
				}

				int tableIdx = _ctrlTableModels.getSelectedRow(); // Row index in the view
				if (tableIdx >= 0)
				{
					// Converts the view row to a model row, because _models is indexed in model
					// order and the two differ once the view is sorted or filtered.
					int modelIdx = _ctrlTableModels.convertRowIndexToModel(tableIdx);
					DBObjModel dbObjModel = _models.get(modelIdx);

					// Ctrl+Alt+Shift double-click opens the model stream for editing
					if (e.isControlDown() && e.isAltDown() && e.isShiftDown())
					{
						// Edit path: reads the stored binary stream, decompresses it, decodes it
						// by its recorded encoding, and offers the text in EditModelDlg.
						DAOObjModel daoModel = _daoFactory.createObjModelDAO();
						
						String istr = null;
						{
							
							String encoding = dbObjModel.getEncoding();
							InputStream istream = daoModel.getBinaryStream(dbObjModel);
							if (istream != null)
							{
								byte[] ibyte = DAOObjModel.convertFromCompressedByte(istream);
								if (ibyte != null)
								{
									String buffer = null;
									// "ISO-8859-1" decodes with the charset from
									// DBObjModel.getOcasCharset() and "UTF-8" with UTF-8; any
									// other or missing encoding falls back to the platform default
									// charset.
									if (encoding != null && !encoding.isEmpty())
									{
										if (encoding.equals("ISO-8859-1")) {buffer = new String(ibyte, DBObjModel.getOcasCharset());}
										else if (encoding.equals("UTF-8")) {buffer = new String(ibyte, StandardCharsets.UTF_8);}
									}
									if (buffer == null) {buffer = new String(ibyte);}
									istr = buffer;
								}
							}
						}
						
						if (istr != null)
						{
							EditModelDlg dlg = new EditModelDlg(DBObjectDlgDebug.this, "Edit model : " + dbObjModel.toString(), istr);
							dlg.setVisible(true);
							// Saves only when the dialog reports a positive result.
							if (dlg.getResult())
							{
								String stream = dlg.getStream();

								// Edited text is always re-encoded as UTF-8 and compressed, and
								// the recorded encoding is switched to match, so a model first
								// stored as ISO-8859-1 is stored as UTF-8 afterwards.
								byte[] ibyte = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(stream.getBytes(StandardCharsets.UTF_8)));
								if (ibyte != null)
								{
									dbObjModel.setEncoding("UTF-8");
									// The size recorded is the compressed byte count, not the
									// length of the edited text.
									dbObjModel.setSize(ibyte.length);
									dbObjModel.setStreamToSave(new ByteArrayInputStream(ibyte));
									daoModel.update(dbObjModel);
								}
							}
						}
					}
					else
					{
						// View path: a null result from readToString shows a fixed warning text
						// instead of the model.
						String istr = DAOObjModel.readToString(_daoFactory.createObjModelDAO(), dbObjModel);
						if (istr == null)
						{
							_ctrlViewModel.setText("Si vous voyez ce message, c'est qu'il y a eu un problème !!");
						}
						else
						{
							_ctrlViewModel.setText(istr);
							// Puts the caret at the start so the view opens on the first line of
							// the model.
							_ctrlViewModel.select(0, 0);
						}
					}
				}
			}
		});

		JScrollPane scroll = new JScrollPane(_ctrlTableModels);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResMsgVoc.getString("VOC_MODELS"))));

		return scroll;
	}
			

	JTextArea _ctrlViewModel;
	/**
	 * Read-only pane with line wrapping, 30 rows by 80 columns, filled by the model double-click
	 * handler.
	 */
	private Component createViewModelPanel()
	{
		_ctrlViewModel = new JTextArea(30, 80);
		_ctrlViewModel.setLineWrap(true);
		_ctrlViewModel.setEditable(false);
		return new JScrollPane(_ctrlViewModel);
	}
	
	/**
	 * Editor for one model's text; it keeps the starting text so the save check can tell whether
	 * anything changed.
	 */
	static class EditModelDlg
	extends JDialogCecilia
	{
		JTextArea _ctrlModel = new JTextArea(30, 80);
		String _oldStream;

		EditModelDlg(Window owner, String title, String stream)
		{
			super(owner, title, true);
			
			this._ctrlModel.setLineWrap(true);
			this._ctrlModel.setEditable(true);
			this._ctrlModel.setText(stream);
			// Kept to compare against the edited text in verifyParameters.
			this._oldStream = stream;
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(this._ctrlModel), BorderLayout.CENTER);
			getContentPane().add(createButPanel(), BorderLayout.SOUTH);
			pack();
			
			// Centres the editor on the top-level container of its owner.
			setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
		}

		@Override
		protected boolean verifyParameters()
		{
			if (_oldStream.equals(_ctrlModel.getText()))
			{
				return false;
			}
			else
			{
				// The dialog uses the default Yes/No/Cancel buttons; Yes returns 0, the same value
				// as OK_OPTION, so only Yes accepts, and No, Cancel or closing the dialog rejects.
				return JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(this), "Voulez-vous écraser le flux de données courant ?") == JOptionPane.OK_OPTION;
			}
		}

		/**
		 * Returns the text as edited, read from the text area at the time of the call.
		 */
		public String getStream() {return this._ctrlModel.getText();}
	}
}
