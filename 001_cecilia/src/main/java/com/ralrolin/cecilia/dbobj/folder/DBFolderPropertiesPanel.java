/*
 * A Swing panel that shows and edits one folder's name and description. Depending on its flags, it
 * can also show the parent path, an access-rights button, read-only creation and modification
 * facts, a "where used" table and, when creating a version, a reference-version picker with a
 * proposed next number. The caller chains the setters (folder, DAO factory, version lists, flags),
 * then calls doCreate once, which builds the controls and loads the values. At the end,
 * verifyParameters checks the input with error dialogs and, only if everything passes, writes the
 * name and description back into the same DBFolder that getDBFolder returns.
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.access.AccessRightEditDlg;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class DBFolderPropertiesPanel extends JPanel {
	/**
	 * One logger per package, named after the package rather than the class.
	 */
	private static Logger _LOG = Logger.getLogger(DBFolderPropertiesPanel.class.getPackage().getName());

	/**
	 * Only read while doCreate loads the properties, so a format set after doCreate has no effect
	 * on the labels.
	 */
	private DateFormat _dateFormat = SimpleDateFormat.getDateTimeInstance();
	public void setDateFormat(DateFormat value) { _dateFormat = value;}
	
	/**
	 * The panel starts empty; make adds the built content in the CENTER region.
	 */
	public DBFolderPropertiesPanel() {
		super(new BorderLayout());
	}

	// --- Les controleurs
	protected JLabel _ctrlLblQuestion;
	/**
	 * The path field is display only: createControls makes it read-only, disabled and borderless.
	 */
	protected JTextField _ctrlPath = new JTextField(30);
	protected JTextField _ctrlName = new JTextField(30);
	protected JTextArea  _ctrlComment = new JTextArea(5, 30);
	/**
	 * Built only in createCtrlName for version creation (version target and not editing
	 * properties); in every other case it stays null.
	 */
	protected JComboBox _ctrlVersions;
	protected JButton		 _ctrlAccessRight;

	protected DBFolder		_dbFolder;
	// Sert à detecter un changement de nom.
	protected String 		_strPreviousName; 
	/**
	 * Used as the title of every error dialog shown by the verify methods.
	 */
	protected String _title;
	public void setTitle(String title) { _title = title;}

	/**
	 * The label is created lazily, so calling this before doCreate sets the question, and calling
	 * it after doCreate relabels the control already placed; createControls falls back to "Model"
	 * only if it was never called.
	 */
	public DBFolderPropertiesPanel setQuestion(String question) {
		if(_ctrlLblQuestion == null)
			_ctrlLblQuestion = new JLabel(question);
		else
			_ctrlLblQuestion.setText(question); 
		return this;
	}
	
	/**
	 * Must be called before doCreate and verifyParameters. The folder needs a parent, because the
	 * path field shows the parent's path, not the folder's own path, and existAnotherChild
	 * searches that parent. The name kept here lets an edit that keeps its name pass the sibling
	 * check.
	 */
	public DBFolderPropertiesPanel setFolder(DBFolder dbFolder) {
		_dbFolder = dbFolder;

		_ctrlPath.setText(_dbFolder.getParent().getPathUntilSystem(new StringBuilder()).toString());
		_ctrlName.setText(_dbFolder.getName());
		_ctrlComment.setText(_dbFolder.getDescription());

		_strPreviousName = _dbFolder.getName();
		return this;
	}
	boolean _bAdmin;
	public DBFolderPropertiesPanel setUserIsAdmin(boolean admin) { _bAdmin = admin; return this;}
	/**
	 * Needed by updateDepends and editAccessRight; editAccessRight silently does nothing without
	 * it.
	 */
	DAOFactory _daoFactory;
	public DBFolderPropertiesPanel setDAOFactory(DAOFactory daoFactory)	{ _daoFactory = daoFactory; return this;}
	/**
	 * Recupère le modèle, à la fin de la saisie.
	 */
	public DBFolder getDBFolder() {
		// Returns the same instance that was passed in, which verifyParameters and the access
		// dialog have written into.
		return _dbFolder;
	}
	
	// --- Les paramètres d'affichage
	boolean _bVisiblePath = true;
	/**
	 * Read only while createCenterPane builds the layout, so it must be set before doCreate, like
	 * all the layout flags below.
	 */
	public DBFolderPropertiesPanel setVisiblePath(boolean value) { _bVisiblePath = value; return this;}

	boolean _bReadOnly = false;
	public boolean isReadOnly() { return _bReadOnly;}
	/**
	 * Applied at the end of createCenterPane to the name and comment controls only; the access
	 * button follows the separate access read-only flag.
	 */
	public DBFolderPropertiesPanel setReadOnly(boolean value) { _bReadOnly = value; return this;}
	/**
	 * Option editer les commentaires
	 */
	boolean _bWithComment = true;
	/**
	 * When false the comment area and its label are hidden, but verifyParameters still validates
	 * and stores whatever text the area holds.
	 */
	public boolean isWithComment() { return _bWithComment;	}
	public DBFolderPropertiesPanel setWithComment(boolean value) { _bWithComment = value; return this;}
	/**
	 * Option editer les droits d'acces 
	 *   (Bouton <code>Droits d'acces</code>
	 *        --> Dlg AccessRightEditDlg)
	 */
	boolean _bWithAccess = true;
	/**
	 * Controls only the visibility of the access-rights button, which is always placed in the
	 * layout.
	 */
	public boolean isWithAccess() { return _bWithAccess; }
	public DBFolderPropertiesPanel setWithAccess(boolean value) { _bWithAccess = value; return this;}
	boolean _bAccessReadOnly = false;
	/**
	 * Passed to the access-rights dialog so it opens in read-only mode.
	 */
	public boolean isAccessReadOnly() { return _bAccessReadOnly; }
	public DBFolderPropertiesPanel setAccessReadOnly(boolean value) { _bAccessReadOnly = value; return this;}
	/**
	 * Option voir les dependances de ce dossier
	 */
	boolean _bWithDepends = false;
	/**
	 * When true, a "where used" table is added and filled from the relation DAO during doCreate.
	 */
	public boolean isWithDepends() { return _bWithDepends; }
	public DBFolderPropertiesPanel setWithDepends(boolean value) { _bWithDepends = value; return this;}
	boolean _bFamilyTarget = true;
	public DBFolderPropertiesPanel setFamilyTarget(boolean value) { _bFamilyTarget = value; return this;}
	public boolean isFamilyTarget() { return _bFamilyTarget; }
	/**
	 * Candidate reference versions offered in the combo box; a non-empty list switches the panel
	 * to version mode.
	 */
	protected List<DBFolder> _refVersions = null;
	/**
	 * Existing versions; only the last entry is read, to propose the next version number.
	 */
	protected List<DBFolder> _curVersions = null;
	/**
	 * The reference list must not be null, since isEmpty is called on it. An empty list only logs
	 * a warning, and isVersionTarget then reports false, so the panel acts as a plain folder
	 * dialog.
	 */
	public DBFolderPropertiesPanel setVersionsReferencies(List<DBFolder> refVersions, List<DBFolder> curVersions) { 
		_refVersions = refVersions; 
		_curVersions = curVersions;
		if (_refVersions.isEmpty())
			_LOG.warning("Dlg de creation/proprietes pour une version sans version de reference...");
		return this;
	}
	public boolean isVersionTarget() { 
		return _refVersions != null && !_refVersions.isEmpty();
	}
	/**
	 * Returns the combo's current selection, so it may only be called when the combo exists, that
	 * is, during version creation.
	 */
	public DBFolder getRefVersion() { 
		return (DBFolder) _ctrlVersions.getSelectedItem(); 
	}
	/**
	 * Edit mode shows and loads the properties box, skips the version-creation row and allows the
	 * unchanged name through the sibling check.
	 */
	boolean _bEditProperties = false;
	public DBFolderPropertiesPanel setEditProperties(boolean value)	 { _bEditProperties = value; return this; }
	public boolean isEditProperties() { return _bEditProperties; }
	/**
	 * When false the name field is read-only and verifyParameters skips the format and sibling
	 * checks, yet still writes the field's text back.
	 */
	boolean _bNameEditable = true;
	public DBFolderPropertiesPanel setNameEditable(boolean value)	 { _bNameEditable = value; return this; }
	public boolean isNameEditable() { return _bNameEditable; }
	
	// --- Les controleurs -> réutilisé dans doCreate (Edition des  propriétés)
	boolean _bMake = false;
	JLabel _lblCreate, _lblModif;
	JLabel _ctrlLblCreate, _ctrlLblModif;
	JCheckBox _cbxFreeze;
	JCheckBox _cbxLocked;
	ArrayList<DBFolder> _ctrlDependsList;
	ArrayTableModel<DBFolder> _ctrlDependsModel; 
	JTable _ctrlDependsTable;
	
	/**
	 *  Construit les controles une seule fois.
	 */
	public void doCreate() {
		// The flag makes this idempotent: a second call does nothing, so flags changed after the
		// first call are ignored. make must run before the updates because it creates the labels,
		// check boxes and list they fill.
		if(!_bMake) {
			_bMake = true;
			make();
			if (_bEditProperties)
				updateProperties(); // On charge les valeurs
			if (_bWithDepends)
				updateDepends();
		}
	}

	/**
	 * Builds "date (owner)" for creation and "date (login)" for modification; the owner part uses
	 * the owner's string form while the modifier part uses getLogin.
	 */
	private void updateProperties() {
		StringBuilder sb = new StringBuilder(_dateFormat.format(_dbFolder.getDateCreate()));
		sb.append(" (").append(_dbFolder.getUserOwner()).append(")");
		_ctrlLblCreate.setText(sb.toString());

		StringBuilder sb1 = new StringBuilder(_dateFormat.format(_dbFolder.getDateModify()));
		sb1.append(" (").append(_dbFolder.getUserModify().getLogin()).append(")");
		_ctrlLblModif.setText(sb1.toString());

		_cbxFreeze.setSelected(_dbFolder.isFreeze());
		
		if(_dbFolder.isLocked()) {
			_cbxLocked.setSelected(true);
			// Lock details are added only when a lock session is known. The login and a "~" for an
			// inactive session are appended to the box's current text, for example "[login~]".
			// Repeating this would append twice, which the doCreate guard prevents.
			if (_dbFolder.getObject() != null && _dbFolder.getObject().getLockedSession() != null) {
				DBSession dbSes = _dbFolder.getObject().getLockedSession();
				StringBuilder sb2 = new StringBuilder(_cbxLocked.getText());
				sb2.append(" [").append(dbSes.getUser().getLogin());
				if (!dbSes.isActive()) sb2.append("~");
				sb2.append("]");
				_cbxLocked.setText(sb2.toString());
			}
		} else
			_cbxLocked.setSelected(false);
	}
	/**
	 * Does nothing when the table was never built. It rebuilds the list from the relation DAO and
	 * skips the model refresh only when the list was empty both before and after.
	 */
	private void updateDepends() {
		if (_ctrlDependsList == null)
			return;
		boolean oldEmpty = _ctrlDependsList.isEmpty();
		_ctrlDependsList.clear();
		Collection<DBRelation> relations = _daoFactory.createRelationDAO().getSourceRelations(_dbFolder);
		if(relations != null && !relations.isEmpty())
			for (DBRelation dbRelation : relations) {
				// Only relations whose destination is this folder are kept, and their source
				// folder is listed, so the table shows the folders that use this one.
				if (dbRelation.getDestination().equals(_dbFolder))
				_ctrlDependsList.add(dbRelation.getSource());
			}
		if (oldEmpty && _ctrlDependsList.isEmpty()) 
			return;
		_ctrlDependsModel.fireTableDataChanged();
	}
	/**
	 * Must run before createCenterPane, which places the question label and access button created
	 * here.
	 */
	protected void createControls() {
		_ctrlPath.setEditable(false);
		_ctrlPath.setEnabled(false);
		_ctrlPath.setBorder(null);

		// Default question text, used only when setQuestion was never called.
		if (_ctrlLblQuestion == null)
			_ctrlLblQuestion = new JLabel("Model");
		
		_ctrlComment.setLineWrap(true);
		_ctrlComment.setTabSize(2);
		_ctrlComment.setVisible(isWithComment());

		_ctrlAccessRight = new JButton(ResMsgVoc.getString("VOC_RIGHTS_ACCESS"));
		// The button opens the access-rights dialog, which edits the folder model directly.
		_ctrlAccessRight.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editAccessRight();
			}
		});
		_ctrlAccessRight.setVisible(isWithAccess());
	}
	
	/**
	 * In version creation this returns a row holding the 4-column name field, a stretching filler,
	 * a label and the reference combo; otherwise it returns the name field itself, editable per
	 * isNameEditable.
	 */
	protected Component createCtrlName() {
		if (isVersionTarget()) {
			_ctrlName.setColumns(4);
			if (!isEditProperties()) {
				// --- Dlg création de version
				int idxCol = 0;
				JPanel content = new JPanel(new GridBagLayout());
				content.add(_ctrlName, new GridBagConstraints(idxCol++, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
				content.add(new JPanel(), new GridBagConstraints(idxCol++, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				content.add(new JLabel(ResMsgVoc.getString("VOC_VERSION_REFERENCE")) , 
						new GridBagConstraints(idxCol++, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
				_ctrlVersions = new JComboBox(_refVersions.toArray());
				_ctrlVersions.setEditable(false); 
				// isVersionTarget guarantees a non-empty reference list, so size()-1 selects a
				// valid index.
				_ctrlVersions.setSelectedIndex(_refVersions.size()-1); // Par défaut, la dernière version de la liste
				_ctrlVersions.setRenderer(new FolderRenderer().setDisplayIcon(false));
				content.add(_ctrlVersions, 
						new GridBagConstraints(idxCol++, 0, 1, 1, 0.1, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

				// Calcul du prochain numero de version
				int version = 1;
				// The current version list must be non-empty here. A last version named "3"
				// proposes "4"; a non-numeric name keeps version at 1 and proposes "2".
				DBFolder lastVersion = _curVersions.get(_curVersions.size()-1);
				try { version = Integer.parseInt(lastVersion.getName()); }
				catch(NumberFormatException e) { _LOG.info("Cette version n'est pas un entier : "+lastVersion); }

				// The comment is prefilled once from the default reference; no listener is added
				// to the combo, so choosing another reference later leaves it unchanged.
				String description = getRefVersion().getDescription();

				_ctrlName.setText(Integer.toString(version+1));
				_ctrlComment.setText(description);
				return content;
			}
		}
		// --- Dlg creation
		_ctrlName.setEditable(isNameEditable());
		// Plain creation or edit: the bare field is returned and placed directly in the grid.
		return _ctrlName;
	}

	/**
	 * Rows go top to bottom, and y advances only after the second cell of a row. The comments
	 * label and the access button share one row, which always advances because the button is
	 * always added, even when hidden.
	 */
	protected Container createCenterPane() {
		JPanel content = new JPanel(new GridBagLayout());
		int y = 0;
		if(_bVisiblePath) {
			content.add(new JLabel(ResMsgVoc.getString("VOC_PATH")), 
					new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			content.add(_ctrlPath, 
					new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		content.add(_ctrlLblQuestion, 
				new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Placed in the second column, next to the question label, whether it is the bare field or
		// the version row.
		content.add(createCtrlName(), 
				new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		if (isWithComment())
			content.add(new JLabel(ResMsgVoc.getString("VOC_COMMENTS"))	, 
					new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		content.add(_ctrlAccessRight, 
				new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0,
						GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		if (isWithComment())
			content.add(new JScrollPane(_ctrlComment), 
					new GridBagConstraints(0, y++, 2, 1, 1.0, 1.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// A subclass hook; a null result adds no row.
		Component otherCtrl = createCtrlOther();
		if (otherCtrl != null)
			content.add(otherCtrl, 
					new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		if(_bEditProperties)
			content.add(createCtrlProperties(), 
					new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		if(_bWithDepends)
			content.add(createCtrlDepends(), 
					new GridBagConstraints(0, y++, 2, 1, 1.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// This must follow createCtrlName, whose setEditable(isNameEditable()) would otherwise
		// re-enable the name field.
		if(isReadOnly()) {
			_ctrlName.setEditable(false);
			_ctrlName.setEnabled(false);
			_ctrlComment.setEditable(false);
			_ctrlComment.setEnabled(false);
		}
		return content;
	}
	/**
	 * Positionné après le commentaire
	 */
	protected Component createCtrlOther() {
		// The default adds nothing; subclasses return a component placed after the comment area.
		return null;
	}
	private Component createCtrlProperties() {
		// The placeholder text gives the labels an initial width; updateProperties replaces it.
		// Both check boxes are disabled, so they only display state.
		_ctrlLblCreate = new JLabel("012345678901234");
		_ctrlLblModif = new JLabel("012345678901234");
		_cbxFreeze = new JCheckBox(ResMsgVoc.getString("VOC_FREEZE"));
		_cbxFreeze.setEnabled(false);
		_cbxLocked = new JCheckBox(ResMsgVoc.getString("VOC_LOCKED"));
		_cbxLocked.setEnabled(false);
		
		JPanel panel = new JPanel(new GridBagLayout());
		int posY = 0;
		panel.add(_lblCreate = new JLabel(ResMsgVoc.getString("VOC_DATE_CREATE")),
				new GridBagConstraints(0, posY, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_ctrlLblCreate,
				new GridBagConstraints(1, posY++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_lblModif = new JLabel(ResMsgVoc.getString("VOC_DATE_MODIF")),
				new GridBagConstraints(0, posY, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_ctrlLblModif,
				new GridBagConstraints(1, posY++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_cbxFreeze,
				new GridBagConstraints(0, posY, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(_cbxLocked,
				new GridBagConstraints(1, posY++, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));

		panel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
								ResMsgVoc.getString("VOC_INFORMATIONS")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		return panel;
	}
	/**
	 * The transfer handler uses this to copy cells: folders become their full path, null becomes
	 * an empty string and anything else uses toString.
	 */
	private static class JDependsTable extends JTable implements JTableTransfertHandler.HelperConvert {
		public JDependsTable(TableModel model) { super(model); }
		@Override
		public String convertToString(Object obj, int row, int col) {
			if (obj instanceof DBFolder) {
				StringBuilder sb = new StringBuilder();
				((DBFolder)obj).getPathUntilSystem(sb);
				return sb.toString();
			}
			if(obj == null)
				return "";
			return obj.toString();
		}
	}
	private Component createCtrlDepends() {
		_ctrlDependsList = new ArrayList<>();
		// The model is backed by the same list that updateDepends rewrites. It has one read-only
		// column declared as DBFolder so that the folder renderer below applies.
		_ctrlDependsModel = new ArrayTableModel<DBFolder>(_ctrlDependsList) {
			@Override
			public int getColumnCount() { return 1; }
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return _ctrlDependsList.get(rowIndex);
			}
			@Override
			public boolean isCellEditable(int r, int c) { return false; }
			@Override
			public Class<?> getColumnClass(int columnIndex) { return DBFolder.class; }
		};
		_ctrlDependsTable = new JDependsTable(_ctrlDependsModel);
		_ctrlDependsTable.setPreferredScrollableViewportSize(new Dimension(200, 60 ));
		// With the header removed, the table shows only the list, inside the titled border.
		_ctrlDependsTable.setTableHeader(null);

		// Tooltips are prefixed with the folder's type model in brackets, "[type] tip"; a null
		// tooltip stays null, so no tooltip is shown.
		FolderRenderer renderer = new FolderRenderer() {
			@Override
			protected String convertFolderToTooltip(DBFolder folder) {
				String tip = super.convertFolderToTooltip(folder);
				if (tip == null)
					return null;
				return new StringBuilder(tip.length()+100).append("[")
						.append(DBFolderResources.getTypeModel(folder.getFamily(), folder.getFamilyFlag())).append("] ")
						.append(tip)
						.toString();
			}
		};

		_ctrlDependsTable.setDefaultRenderer(DBFolder.class, renderer.setDisplayPath(true));
		_ctrlDependsTable.setTransferHandler(new JTableTransfertHandler());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(_ctrlDependsTable), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
								ResMsgObj.getString("MSG_FOL_WHERE_USED")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		return panel;
	}
	
	/**
	 * The controls are created before the centre pane that lays them out.
	 */
	private synchronized void make() {
		createControls();
		Container content = createCenterPane();

		add(content, BorderLayout.CENTER);
	}	
	
	/**
	 * Edition des droits d'acces.
	 **/
	private void editAccessRight() {
		// Without a DAO factory the owner cannot be resolved, so the button has no effect.
		if (_daoFactory == null)
			return;
		AccessRightEditDlg dlg = new AccessRightEditDlg(SwingUtilities.getWindowAncestor(this));

		// Le nom saisi est copié dans le modèle.
		String name = _ctrlName.getText().trim();
		// The typed name, or "..." when empty, is copied into the model before the dialog opens,
		// so it shows the current name; this copy remains even if the dialog is cancelled.
		if (name.isEmpty()) 
			name = "...";
		_dbFolder.setName(name);

		DBUser user = null;
		// A non-real owner is resolved to a DBUser by its ID; if none is found, the dialog is not
		// opened.
		if (_dbFolder.getUserOwner().isReal())
			user = (DBUser) _dbFolder.getUserOwner();
		else {
			user = _daoFactory.createUserDAO().find(_dbFolder.getUserOwner().getID());
			if (user == null) {
				_LOG.warning("Pas de réel DBUser pour le IUser : "+_dbFolder.getUserOwner());
				return;
			}
		}
		// The dialog shows only the owner among users, plus every group.
		dlg.setUsersAndGroups(Collections.singletonList(user), _daoFactory.createGroupDAO().findAll());
		dlg.setFolders(Collections.singletonList(_dbFolder));
		dlg.setDisplayOnlyOwner(true);
		dlg.setReadOnly(isAccessReadOnly());
		dlg.makeAndDisplay();
		// Results are applied only on confirmation; the group owner is replaced only when a group
		// was selected, while the rights and accesses are always overwritten.
		if(dlg.getResult()) {
			DBGroup selectGroup = dlg.getSelectedOwnerGroup();
			if (selectGroup != null)
				_dbFolder.setGroupOwner(selectGroup);
			_dbFolder.setRightGroup(dlg.getRightForOwnerGroup());
			_dbFolder.setRightOther(dlg.getRightForOtherUser());
			_dbFolder.setAccesses(dlg.getAccessesRight());
		}
		
	}
	
	/**
	 * Verifie si le nom est déjà utilisé par un autre enfant du dossier pere
	 */
	protected boolean existAnotherChild(String name) {
		// In edit mode, a name equal to the original, ignoring case, counts as unchanged, so
		// "Docs" to "docs" passes; otherwise any child of the parent found with that name is a
		// conflict.
		if(isEditProperties() && _strPreviousName.equalsIgnoreCase(name))
			return false; // pas de changement de nom 
		return _dbFolder.getParent().findChild(name) != null;
	}
	/**
	 * Affiche une erreur si le nom existe déjà pour un autre enfant du dossier pere
	 */
	protected boolean verifyAnotherChild(String name) {
		// On conflict, focus moves to the name field and the error names the duplicate.
		if(existAnotherChild(name)) {
			_ctrlName.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
					ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", name), 
					_title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	/**
	 * The format rule for version names belongs to DBFactory; this method only reports and
	 * focuses.
	 */
	protected boolean verifyVersion(String name) {
		boolean result = DBFactory.verifyVersion(name);
		if(!result) {
			_ctrlName.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName), 
					ResMsgObj.getString("MSG_ERR_VERIFY_VERSION"), 
					_title, JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}
	/**
	 * Surrounding spaces are trimmed before every check and before storage.
	 */
	protected String getFolderName()	{
		return _ctrlName.getText().trim();
	}
	/**
	 * Unlike its siblings, this does not move focus; verifyParameters does that after it fails.
	 */
	protected boolean verifyName(String name) {
		if(!DBFactory.verifyName(name, _dbFolder)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName), 
					ResMsgObj.getString("MSG_ERR_VERIFY_NAME"), 
					_title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Applies only when creating a version. A frozen reference always passes; an unfrozen one is
	 * rejected if it is locked or being edited.
	 */
	protected boolean verifyTargetVersion() {
		if(!isEditProperties() && isVersionTarget()) {
			DBFolder dbRefVersion = getRefVersion();
			if (!dbRefVersion.isFreeze()
					&& (dbRefVersion.isLocked() || dbRefVersion.isEdited())) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlVersions), 
						ResMsgObj.getString("MSG_ERR_VERIFY_NAME"), 
						_title, JOptionPane.ERROR_MESSAGE);
				_ctrlVersions.requestFocus();
				return false;
			}
		}
		return true;
	}
	/**
	 * Vérifie si les paramètres saisies sont Ok. <br>
	 * Si Ok les param saisis sont transférés dans le modèle.
	 */
	public boolean verifyParameters() {
		// Checks run in order (name or version format, sibling uniqueness, reference version,
		// description), and the first failure stops with a dialog. The model is written only after
		// all checks pass, so a failed call leaves the name and description untouched.
		String name = getFolderName();
		if (isNameEditable()) {
			if(isVersionTarget()) {
				if(!verifyVersion(name)) {
					if (_ctrlVersions != null)
						_ctrlVersions.requestFocus();
					return false;
				}
			} else if(!verifyName(name)) {
				_ctrlName.requestFocus();
				return false;
			}
			if(!verifyAnotherChild(name)) {
				_ctrlName.requestFocus();
				return false;
			}
		}
		if(!verifyTargetVersion())
			return false;
		
		String description = _ctrlComment.getText();
		// The error message receives 1023, passed as a Short, as its format argument.
		if(!DBFactory.verifyDescription(description)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlComment), 
					ResMsgObj.msgFormat("MSG_ERR_DESCRIPTION_FRM", Short.valueOf((short) 1023)),
					_title, JOptionPane.ERROR_MESSAGE);
			_ctrlComment.requestFocus();
			return false;
		}

		// Transfert vers le modèle
		_dbFolder.setName(name);
		// Description is stored as typed, without trimming, unlike the name.
		_dbFolder.setDescription(description);
		return true;
	}
	/**
	 * Returns the title used by the error dialogs, or null if setTitle was never called.
	 */
	public String getTitle() {
		return _title;
	}
}
