package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Panel de gestion des identificateurs d'op√©rateur.
 *
 */
public class AltaOperatorIdPanel extends JPanel
{
	private static Logger _LOG = Logger.getLogger(AltaOperatorIdPanel.class.getPackage().getName());

	/**
	 * Modele de table des identificateurs d'operateur.
	 */
	public class OperatorIdTableModel extends AbstractTableModel
	{
		/**
		 * Constructeur.
		 */
		OperatorIdTableModel()
		{
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount()
		{
			return 2;
		}

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount()
		{
			return _operatorIdData.size();
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int,int)
		 */
		@Override
		public Object getValueAt(int row, int col)
		{
			// Column 0 shows the operator name, column 1 the reference path of its folder, or
			// "???" when no folder is bound.
			AltaOperatorRef operatorId = _operatorIdData.get(row);
			switch (col) {
				case 0 : return operatorId.getName();
				case 1 :
					{
						DBFolder dbFolder = operatorId.getDBFolder();
						if (dbFolder == null) {
							return "???";
						}
						return dbFolder.getRefPath();
					}
				default: return "Error";
			}
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column)
		{
			switch (column) {
				case 0 : return ResMsgVoc.getString("VOC_NAME");
				case 1 : return ResMsgVoc.getString("VOC_OPERATOR");
				default: return "Error";
			}
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		@Override
		public Class getColumnClass(int c)
		{
			return String.class;
		}

		/**
		 * @see javax.swing.table.TableModel#isCellEditable(int,int)
		 */
		@Override
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		/**
		 * @see javax.swing.table.TableModel#setValueAt(Object,int,int)
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
		}
	}

	private static OperatorDlgChooser _dlgOperator = null;
	private static Object _LockerDlgOperator = new Object();

	/**
	 * One chooser dialog is shared by every panel and built lazily under _LockerDlgOperator, so
	 * later calls reuse it even if they pass another window or application.
	 */
	static OperatorDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
		if (_dlgOperator == null) {
			OperatorDlgChooser dlg = null;
			synchronized(_LockerDlgOperator) {
				if (_dlgOperator == null) {
					dlg = new OperatorDlgChooser(win, appl);
				}
				if (_dlgOperator == null) {
					_dlgOperator = dlg;
				}
			}
		}
		return _dlgOperator;
	}

	// Le tableau de presentation.
	private JTable _operatorIdTable;

	// Les donnees reellement utilisees.
	private List<AltaOperatorRef> _operatorIdData = new ArrayList<AltaOperatorRef>();

	// Indicateur de modification des donnees pendant l'edition.
	private boolean _modified = false;

	// Application
	CeciliaAppl _appl;

	public AltaOperatorIdPanel(CeciliaAppl appl)
	{
		setLayout(new BorderLayout());

		_appl = appl;
		_operatorIdTable = new JTable(new OperatorIdTableModel());
		_operatorIdTable.doLayout();
		_operatorIdTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_operatorIdTable.setRowHeight(20);

		_operatorIdTable.addMouseListener(
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {

						// Only a left double-click acts; single clicks just move the selection.
						if (e.getClickCount() <= 1) return;

						if (!SwingUtilities.isLeftMouseButton(e)) return;

						int row = _operatorIdTable.getSelectedRow();
						if (row == -1) return;

						// The row comes from the table selection and is used directly as an index
						// into _operatorIdData, so the model must not be sorted or filtered.
						AltaOperatorRef operatorId = _operatorIdData.get(row);
						if (operatorId == null) return;

						int col = _operatorIdTable.columnAtPoint(e.getPoint());
						// A double-click on the name opens the bound operator folder in the
						// operator tree; on the other column it lets the user pick another
						// version.
						if (col == 0) {
							if (operatorId.getDBFolder() == null) return;
							DBFolderTreeEditable tree = _appl.getTopWindow().
								getFolders().getTree(DBFolder.Family.OPERATOR);
							if (tree != null) {
								tree.edit(operatorId.getDBFolder(), false);
							}
						} else if (col == 1) {
							// Edition de la cellule
							// On ne gere pas le cas d'un lecteur.
							if (_appl.isReader()) return;

							Window win = SwingUtilities.getWindowAncestor(_operatorIdTable);
							OperatorDlgChooser dlg = getDlgChooser(win, _appl);
							// The filter name is set before the selection so that the tree cache
							// is reset for this operator first.
							dlg.setFilterName(operatorId.getName());
							dlg.setSelectFolder(operatorId.getDBFolder());
							dlg.setVisible(true);
							if (dlg.getResult()) {
								DBFolder dbFolder = dlg.getSelectFolder();

								// S'assurer que l'on a selectionne quelque chose.
								if (dbFolder == null) {
									_LOG.info("Le dossier selectionne est null.");
									return;
								}
								if (dbFolder.equals(operatorId.getDBFolder())) {
									// Rien n'a change...
									return;
								}

								// The new folder is kept only if it is a version of the operator
								// family whose parent model has the same name as the row;
								// otherwise the row is left unchanged and the rejection is logged.
								if (!dbFolder.isVersion()) {
									_LOG.info("Le dossier selectionne n'est pas une version.");
									return;
								}
								if (dbFolder.getFamily() != DBFolder.Family.OPERATOR) {
									_LOG.info("Le dossier selectionne n'est pas un operateur.");
									return;
								}
								// getParent() is assumed non-null for a version folder.
								if (!dbFolder.getParent().getName().equals(operatorId.getName())) {
									_LOG.info("Le dossier selectionne n'a pas le bon nom : " + operatorId.getName());
									return;
								}

								// On a selectionne un autre objet valide, on le remplace.
								operatorId.setDBFolder(dbFolder);

								// On notifie a la table que les donnees ont ete modifiees.
								((OperatorIdTableModel)_operatorIdTable.getModel()).fireTableRowsUpdated(row, row);
							}
						}
					}
				});

		JScrollPane scroll = new JScrollPane(_operatorIdTable);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Mise a jour du tableau de donnees avec les donnees fournies en parametre.
	 * Le parametre nameOperator correspond au nom de l'operateur en cours d'edition et doit etre ignore dans le tableau pour limitation des incoherence
	 */
	public void update(String code, String nameOperator)
	{
		OperatorDictionary opDic = _appl.getDAOFactory().getOperatorDictionary();
		// The set returned by findOperators is changed below, so it must be a copy the dictionary
		// does not rely on.
		Set<String> names = opDic.findOperators(code);

        //Retrait du tableau de l'operateur en cours d'edition pour eviter que l'operateur ne soit utilise seul 
		if(nameOperator != null){
			// The operator being edited is never listed as a reference to itself.
			names.remove(nameOperator);
		}
		
		// On retire des donnees ce qui n'est plus recherche.
		if (_operatorIdData.size() != 0) {
			// Walking backwards lets rows be removed without skipping the next index. Each name
			// still shown is removed from names, so only new names are left for the loop that adds
			// rows.
			for (int i = _operatorIdData.size() - 1; i >= 0; i--) {
				AltaOperatorRef operatorId = _operatorIdData.get(i);
				if (names.remove(operatorId.getName()) == false) {
					// Cette donnee n'a pas ete trouvee, donc ne devrait plus etre affichee.
					_operatorIdData.remove(operatorId);
				}
			}
		}

		// On ajoute ce qui est restant dans cette liste.
		if (names.size() != 0) {
			for (String name : names) {
				Set<DBFolder> folders = opDic.getOperatorsWithName(name);
				DBFolder select = null;
				// Only the first folder of that name is looked at; if it is a model, its last
				// child is taken as the default version, e.g. children [v1, v2, v3] gives v3.
				if (folders.size() >= 1) {
					DBFolder model = folders.iterator().next();
					if (model.isModel()) {
						List<DBFolder> children = model.getChildren();
						if (children == null) {
							// The children are loaded from the DAO when the model has not cached
							// them.
							children = _appl.getDAOFactory().createFolderDAO().findChildren(model);
						}
						if (!children.isEmpty()) {
							select = children.get(children.size() - 1);
						}
					}
				}
				// A name with no model folder gets a null folder, shown as "???".
				AltaOperatorRef operatorId = new AltaOperatorRef(name, select);
				_operatorIdData.add(operatorId);
			}
		}

		// On notifie la table que les donnees ont change.
		refresh(false);
		_operatorIdTable.repaint();
	}

	/**
	 * Fixer la liste des objets a utiliser pour la presentation.
	 * @param list
	 */
	public void setUsedOperator(List<AltaOperatorRef> list) {
		// The panel keeps the given list itself rather than a copy, so update() and the dialog
		// change the caller's list.
		_operatorIdData = list;
	}

	public void setModified(boolean modified) { _modified = modified; }
	public boolean isModified() { return _modified; }

	public void updateLangage() { refresh(false); }
	/**
	 * Methode permettant de re-affecter les donnees en fonction des langages, et
	 * avec le reaffichage de la table finalement.
	 */
	public void refresh(boolean columnChanged)
	{
		int nbColumn = 0;
		Vector tabColumnWidth = new Vector();
		// The selection and the column widths are saved first because fireTableChanged(null)
		// rebuilds the columns and clears the selection.
		int selectedRow = _operatorIdTable.getSelectedRow();
		OperatorIdTableModel model = (OperatorIdTableModel)_operatorIdTable.getModel();
		if (!columnChanged) {
			nbColumn = model.getColumnCount();
			for (int c = 0; c < nbColumn; c++)
			{
				tabColumnWidth.addElement(new String(""+_operatorIdTable.getTableHeader().getColumnModel().getColumn(c).getWidth()));
			}
		}
		// A null event stands for a full structure change.
		model.fireTableChanged(null);
		if (columnChanged) {
			// Ajustement du table sur 2 colonnes.
			// La 0 a une largeur fixe, les autres sources reparties...
			int tableWidth = _operatorIdTable.getSize().width;
			// With 2 columns nbColumn is 1, so the loop below does nothing and column 1 gets the
			// whole table width minus 2 pixels, e.g. 400 wide gives 398.
			nbColumn = model.getColumnCount() - 1; // Les colonnes non ajustees.
			int columnWidth = tableWidth / nbColumn;
			for (int c = 1; c < nbColumn; c++) {
				_operatorIdTable.getTableHeader().getColumnModel().getColumn(c).setWidth(columnWidth);
			}
			// The last column takes the remainder so that rounding from the division is not lost.
			columnWidth = tableWidth - columnWidth * (nbColumn - 1) - (nbColumn + 1);
			_operatorIdTable.getTableHeader().getColumnModel().getColumn(nbColumn).setWidth(columnWidth);
		}
		else
		{
			for (int c = 0; c < nbColumn; c++)
			{
				_operatorIdTable.getTableHeader().getColumnModel().getColumn(c).
					setWidth(Integer.parseInt((String)(tabColumnWidth.elementAt(c))));
			}
		}

		_operatorIdTable.setRowHeight(20);
		if (selectedRow != -1)
		{
			// The old selection is restored only if that row still exists after the update.
			if (selectedRow < _operatorIdTable.getRowCount())
				_operatorIdTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
	}
}
