/*
 * Shows one folder's log entries, plus optional entries from other folders, in a sortable table
 * filtered by level. The user can add a log, change the level of one log, or lower the level of
 * several at once. setDBLogs and addDependLogs store the data sources, and refreshData rebuilds
 * two aligned lists from them: _listLogs holds the entries and _listFolders holds each entry's
 * folder. refreshData then notifies the table model, restores any requested selection and updates
 * which actions are enabled. Each action writes through _dbLogs with addLog or changeLog, calls
 * refreshData with the changed logs so they stay selected, and sets _isModified.
 */
package com.ralrolin.cecilia.dbobj.general.log.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.CeciliaAction.BorderStyle;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLevel;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.Log;
import com.ralrolin.cecilia.lib.util.format.Convertable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class DBLogsDlg extends JDialogCecilia {
	/**
	 * One static formatter serves both the date column renderer and the text that DBLogsTable
	 * produces for copying, so both show dates in the same pattern.
	 */
	protected static DateFormat _formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Set to true only by the add, edit and declassify actions after they change _dbLogs;
	 * setDBLogs clears it.
	 */
	boolean _isModified;
	String _user;
	DBFolder _dbFolder; // folder que l'on edite
	DBLogs _dbLogs;
	/**
	 * Entries here are filtered by level in refreshData itself and tagged with their map key as
	 * folder; they are never passed to addLog or changeLog, only displayed or rendered as
	 * read-only.
	 */
	Map<DBFolder, List<DBLogs.Log>> _dependLogs;
	DBLevel _levelFilter;
	/**
	 * Always kept the same length as _listFolders, and both are indexed by model row, never by
	 * view row.
	 */
	List<DBLogs.Log> _listLogs; // liste des logs affiches
	List<DBFolder> _listFolders; // folder associe a la liste

	public DBLogsDlg(Window owner, DBLogs.DBLevel levelFilter) throws HeadlessException {
		super(owner, ResMsgCore.getString("TITLE_LOGS"), true);
		_user = "???";
		_dbFolder = null;
		_dbLogs = new DBLogs();
		_levelFilter = levelFilter;
		// _listFolders stays empty until refreshData runs, so the table gets folder values only
		// after setDBLogs and a refresh.
		_listLogs = _dbLogs.getLogs(_levelFilter);
		_listFolders = new ArrayList<>();
		// Within make, the table is built before the toolbar, so _ctrlTable and _tableModel
		// already exist if the filter combo's listener runs refreshData during construction.
		make();
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
	}
	/**
	 * Only the child edit dialog is disposed, and it is cleared before its dispose() is called, so
	 * a re-entrant call finds null and stops. super.dispose() then releases this dialog.
	 */
	public void dispose() {
		if ( _logDlg != null) {
			DBLogEditDlg tmp=_logDlg;
			_logDlg=null;
			tmp.dispose();
		}
		super.dispose();
	}
	/** ajouter un ensemble de log (normalement sur une folder) */
	public void setDBLogs(DBLogs dbLogs, DBFolder dbFolder, String user) {
		// Nothing is redisplayed here; the new logs appear only at the next refreshData,
		// getNbrLogs or filter change.
		_isModified = false;
		_user = user;
		_dbLogs = dbLogs;
		_dbFolder = dbFolder;
	}
	/** ajoute des logs de dependance*/
	public void addDependLogs( Map<DBFolder, List<DBLogs.Log>> dependLogs) {
		// Only the map reference is kept, and its entries are read again at every refreshData, so
		// later changes to the map show up on the next refresh.
		_dependLogs=dependLogs;
	}
	public void refreshData() {
		refreshData(null);
	}
	/** retourne le nombre de log affiche (filtre) */
	public int getNbrLogs() {
		// Rebuilds the lists first, so the count includes dependency logs that pass the filter,
		// and the table is refreshed as a side effect.
		refreshData(null);
		return _listLogs.size();
	}
	/** on met a jour les donnees */
	protected void refreshData(Collection<DBLogs.Log>selectLogs) {
		{ // on construit la liste des logs
			// Level filtering of the folder's own logs is left to getLogs, while dependency logs
			// are filtered in the loop below.
			_listLogs = _dbLogs.getLogs(_levelFilter);
			int size=_listLogs.size();
			_listFolders=new ArrayList<>(size);
			// Adds one copy of _dbFolder per own log to keep the lists aligned; for example, 3 own
			// logs give 3 entries, which are null if no folder was set.
			for(; size>0; --size ) {
				_listFolders.add(_dbFolder);
			}
		}
		if ( _dependLogs!=null && _dependLogs.size()>0) {
			// il y a d'autre logs a ajouter
			for(Entry<DBFolder, List<DBLogs.Log>> depend: _dependLogs.entrySet()) {
				List<DBLogs.Log> dbLogs= depend.getValue();
				for(int i=0; i<dbLogs.size(); ++i) {
					DBLogs.Log log=dbLogs.get(i);
					// A dependency log is kept when its level compares equal to or above
					// _levelFilter in DBLevel's natural order, and its folder is appended at the
					// same index.
					if ( log.getLevel().compareTo(_levelFilter)>=0) {
						_listLogs.add(log);
						_listFolders.add(depend.getKey());
					}
				}
			}
		}
		// Fired before restoring the selection so the row sorter knows the new rows; otherwise
		// convertRowIndexToView would map against the old view.
		_tableModel.fireTableDataChanged();
		if ( selectLogs!=null && !selectLogs.isEmpty()) {
			ListSelectionModel selectModel=_ctrlTable.getSelectionModel();
			selectModel.clearSelection();
			// Logs are matched with contains, so equality of Log objects decides which rows are
			// selected again, and each model index is converted because the selection model works
			// on view rows.
			for(int i=_listLogs.size()-1; i>=0; --i) {
				if ( selectLogs.contains(_listLogs.get(i))) {
					int idxView=_ctrlTable.convertRowIndexToView(i);
					selectModel.addSelectionInterval(idxView, idxView);
				}
			}
		}
		// Runs even with no selection to restore, so the action buttons match the rebuilt table.
		changeSelect();
	}
	private void make() {
		JScrollPane scroll = new JScrollPane(createTable());
		scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createToolbar(), BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		// The close button panel and init come from JDialogCecilia, and init runs last, once all
		// three areas are in the content pane.
		getContentPane().add(createButPanelClose(false), BorderLayout.SOUTH);
		init();
	}
	/** retourne vrai si une modification a ete apporte a la liste */
	public boolean isModified() {
		return _isModified;
	}
	/** positionne l'indicateur de modification de la liste */
	public void setModified(boolean modified) {
		_isModified=modified;
	}
	// ------------ TableModel + render ---------------------------
	class DBLogsTableModel extends AbstractTableModel {
		@Override
		public int getRowCount() {
			return _listLogs.size();
		}
		@Override
		public int getColumnCount() {
			// Five columns, matching the cases in getColumnName, getColumnClass and getValueAt;
			// column 2 is the default sort key set in createTable.
			return 5;
		}
		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
				case 0: return ResMsgVoc.getString("VOC_PATH");
				case 1: return ResMsgVoc.getString("VOC_LEVEL");
				case 2: return ResMsgVoc.getString("VOC_DATE");
				case 3: return ResMsgVoc.getString("VOC_USER");
				case 4: return ResMsgVoc.getString("VOC_MESSAGE");
			}
			return "<error>";
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0: return DBFolder.class;
				case 1: return DBLevel.class;
				case 2: return Date.class;
				case 3: return String.class;
				case 4: return String.class;
			}
			return String.class;
		}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				// Column 0 reads _listFolders and the other columns read _listLogs with the same
				// row index, which relies on the two lists being aligned.
				case 0: return _listFolders.get(rowIndex);
				case 1: return _listLogs.get(rowIndex).getLevel();
				// The modification date wins over the creation date when present, so sorting on
				// this column orders logs by their latest change.
				case 2: {
					Log log=_listLogs.get(rowIndex);
					if ( log.getModif()!=null)
						return log.getModif();
					return log.getCreate();
				}
				case 3: return _listLogs.get(rowIndex).getUser();
				case 4: return _listLogs.get(rowIndex).getMessage();
			}
			return null;
		}
	}
	// --------------- gestion de la table --------------
	DBLogsTableModel _tableModel = new DBLogsTableModel();
	JTable _ctrlTable;
	Color _backUnselect;
	Color _backUnselectReadOnly;
	Color _backSelect;
	Color _backSelectReadOnly;
	CeciliaAction _actAdd, _actEdit, _actDeclassified;
	/** gestion de l'edition/ajout de log */
	DBLogEditDlg _logDlg ;
	/** le controleur de selection du niveau de filtrage */
	JComboBox _ctrlFilter;

	// la gestion des cellules est particuliere:
	// - si log d'un autre folder (valeur different) alors on les marque
	// - si log correspond au folder, alors cela depend de selection affiche ou backgroud
	private void prepareRenderer(JComponent renderer, boolean isSelected, boolean hasFocus,int row) {
		// The renderer receives a view row, which must be converted because sorting reorders rows
		// relative to the lists.
		int rowModel=_ctrlTable.convertRowIndexToModel(row);
		DBFolder dbFolder=_listFolders.get(rowModel);
		// log different du folder en cour ?
		if ( dbFolder==null || !dbFolder.equals(_dbFolder)) {
			// log d'un autre folder
			if ( isSelected) renderer.setBackground(_backSelectReadOnly);
			else renderer.setBackground(_backUnselectReadOnly);
		} else {
			// log du folder
			if ( isSelected) renderer.setBackground(_backSelect);
			else renderer.setBackground(_backUnselect);
		}
	}
	/** la table permet de copier dans l'exportation */
	static class DBLogsTable extends JTable implements JTableTransfertHandler.HelperConvert {
		DBLogsTable(TableModel model){
			super(model);
		}
		/**
		 * Used by JTableTransfertHandler when copying cells: Convertable values give their own
		 * text, dates use _formatDate, and anything else uses toString.
		 */
		@Override
		public String convertToString(Object obj, int row, int col) {
			if ( obj instanceof Convertable)
				return ((Convertable)obj).convertToString();
			if ( obj instanceof Date)
				return _formatDate.format((Date)obj);
			return obj.toString();
		}
	}
	private JTable createTable() {
		_ctrlTable=new DBLogsTable(_tableModel);
		// construction d'un renderer "spec"
		FolderRenderer folderRenderer=new FolderRenderer() {
			@Override
			protected String convertFolderToText(DBFolder dbFolder) {
				// Rows of the edited folder show their path in italics through an HTML label;
				// other folders show the plain path.
				if ( dbFolder.equals(_dbFolder)) {
					StringBuilder sb=new StringBuilder();
					sb.append("<HTML><I>").append(dbFolder.getRefPath()).append("</I></HTML>");
					return sb.toString();
				}
				return dbFolder.getRefPath();
			}
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// ==> modifie les propriete pour le background
				prepareRenderer(this, isSelected, hasFocus, row);
				return this;
			}
		};
		// The colours are taken from the table's look-and-feel defaults, and the read-only ones
		// are derived from them: darker when unselected and brighter when selected.
		_backUnselect=_ctrlTable.getBackground();
		_backUnselectReadOnly=_backUnselect.darker();
		_backSelect=_ctrlTable.getSelectionBackground();
		_backSelectReadOnly=_backSelect.brighter();
		
		TableColumn column = null; // pour creer les largeurs de colonnes
		for (int i = 0; i < _tableModel.getColumnCount(); i++) {
			column = _ctrlTable.getColumnModel().getColumn(i);
			// Each renderer calls its superclass first and then prepareRenderer, so the background
			// chosen by folder overrides the default selection colour.
			switch (i) {
				case 0:
					column.setPreferredWidth(200);
					column.setCellRenderer(folderRenderer);
					break;
				case 1:
					column.setPreferredWidth(75);
					column.setCellRenderer(new DBLevel.TableDBLevelRenderer() {
						@Override
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int col) {
							super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
							// ==> modifie les propriete pour le background
							prepareRenderer(this, isSelected, hasFocus, row);
							return this;
						}
					});
					break;
				case 2:
					column.setPreferredWidth(120);
					column.setCellRenderer(new DefaultTableCellRenderer() {
						@Override
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int col) {
							super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
							if ( value instanceof Date)
								setText(_formatDate.format((Date)value));
							// ==> modifie les propriete pour le background
							prepareRenderer(this, isSelected, hasFocus, row);
							return this;
						}
					});
					break;
				case 3:
					column.setPreferredWidth(50);
					column.setCellRenderer(new DefaultTableCellRenderer() {
						@Override
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int col) {
							super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
							// ==> modifie les propriete pour le background
							prepareRenderer(this, isSelected, hasFocus, row);
							return this;
						}
					});
					break;
				case 4:
					column.setPreferredWidth(400);
					column.setCellRenderer(new DefaultTableCellRenderer() {
						@Override
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int col) {
							super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
							// The message becomes the cell tooltip. Multi-line text is
							// HTML-escaped by Util.appendForHtml, and only its first 4096
							// characters are used; single-line text is set as is, and blank text
							// sets no tooltip.
							String text=value.toString().trim();
							if ( !text.isEmpty()) {
								if ( text.contains("\n")) {
									StringBuilder sb=new StringBuilder(text.length()+128);
									sb.append("<html>");
									try {
										if ( text.length()<4096) {
											Util.appendForHtml(sb, text);
										} else {
											Util.appendForHtml(sb, text.substring(0, 4096)).append("BR");
										}
									} catch (IOException e) {}
									sb.append("</html>");
									setToolTipText(sb.toString());
								} else
									setToolTipText(text);
							}
							// ==> modifie les propriete pour le background
							prepareRenderer(this, isSelected, hasFocus, row);
							return this;
						}
					});
					break;
			}
		}
		// creer le sorter
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_ctrlTable.getModel());
		_ctrlTable.setRowSorter(sorter);
		// Positionne tri par defaut
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// By default the table is sorted on the date column in descending order, newest change
		// first.
		sortKeys.add(new RowSorter.SortKey(2, SortOrder.DESCENDING));
		sorter.setSortKeys(sortKeys);
		_ctrlTable.setPreferredScrollableViewportSize(new Dimension(800, 250));
		_ctrlTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_ctrlTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Events sent while the selection is still being dragged are skipped, so actions
				// are updated once per finished gesture.
				if (e.getValueIsAdjusting())
					return;
				changeSelect();
			}
		});
		// double-clic sur un element de la liste - execute la commande EDIT
		_ctrlTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click with the left button runs the edit action, which itself does
				// nothing unless exactly one row is selected.
				if (e.getClickCount() <= 1)
					return;
				if (!SwingUtilities.isLeftMouseButton(e))
					return;
				_actEdit.actionPerformed(new ActionEvent(_ctrlTable, 0, ""));
			}
		});
		// Copy
		_ctrlTable.setTransferHandler(new JTableTransfertHandler());
		return _ctrlTable;
	}

	/** traiter le changement de selection de la liste */
	private void changeSelect() {
		// _actEdit is still null if the filter combo's listener runs refreshData while the toolbar
		// is being built, so this early return avoids using the actions before they exist.
		if ( _actEdit==null) return;
		if ( _ctrlTable.getSelectedRowCount()<1) {
			_actEdit.setEnabled(false);
			_actDeclassified.setEnabled(false);
		} else {
			int nbr=0;
			boolean edit=false;
			int[] idxView = _ctrlTable.getSelectedRows();
			for (int i = 0; i < idxView.length; i++) {
				int idxModel=_ctrlTable.convertRowIndexToModel(idxView[i]);
				DBLogs.Log log=_listLogs.get(idxModel);
				// FINEST logs enable neither edit nor declassify. Declassify counts only
				// non-private logs of the edited folder; for example, a FINEST row plus a WARNING
				// row from another folder enable edit but not declassify.
				if ( log.getLevel()!=DBLevel.FINEST) {
					edit=true;
					if ( _listFolders.get(idxModel).equals(_dbFolder)
							&&!log.isPrivate())
						++nbr;
				}
			}
			_actEdit.setEnabled(edit);
			_actDeclassified.setEnabled(nbr>0);
		}
	}
	/** creer la barre de boutons */
	private Component createToolbar() {
		// Selecting a level replaces _levelFilter and rebuilds the table; the constructor's filter
		// becomes the initial selection.
		_ctrlFilter=new JComboBox();
		_ctrlFilter.addItem(DBLevel.INIT);
		_ctrlFilter.addItem(DBLevel.ERROR);
		_ctrlFilter.addItem(DBLevel.WARNING);
		_ctrlFilter.addItem(DBLevel.INFO);
		_ctrlFilter.addItem(DBLevel.FINE);
		_ctrlFilter.addItem(DBLevel.FINER);
		_ctrlFilter.addItem(DBLevel.FINEST);
		_ctrlFilter.setEditable(false);
		_ctrlFilter.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				_levelFilter=(DBLevel) _ctrlFilter.getSelectedItem();
				refreshData(null);
			}
		});
		_ctrlFilter.setSelectedItem(_levelFilter);
		_ctrlFilter.setRenderer(DBLevel.getListCellRenderer());
		// action Add
		_actAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The edit dialog is created once and reused by add and edit; dispose releases it.
				if ( _logDlg==null) _logDlg=new DBLogEditDlg(DBLogsDlg.this);
				_logDlg.prepareDlg(null,false);
				_logDlg.setVisible(true);
				if ( ! _logDlg.getResult()) return;
				// The new log is added to _dbLogs with the current time and _user, then
				// refreshData selects it through the returned Log.
				Log dbLog=_dbLogs.addLog(new Date(), _user,
					_logDlg.getLevel(), _logDlg.getMsg());
				refreshData(Collections.singleton(dbLog));
				_isModified=true;
			}
		};
		_actEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (_ctrlTable.getSelectedRowCount() != 1)
					return;
				int idxView = _ctrlTable.getSelectedRow();
				int idxModel=_ctrlTable.convertRowIndexToModel(idxView);
				Log dbLog = _listLogs.get(idxModel);
				if ( _logDlg==null) _logDlg=new DBLogEditDlg(DBLogsDlg.this);
				// The second argument is true when the row belongs to a dependency folder rather
				// than the edited one.
				_logDlg.prepareDlg(dbLog,!_listFolders.get(idxModel).equals(_dbFolder));
				_logDlg.setVisible(true);
				if (!_logDlg.getResult())
					return;
				// Only the level is written back; choosing the same level returns without changing
				// anything or setting _isModified.
				if (_logDlg.getLevel() == dbLog.getLevel())
					return; // pas de changement
				_dbLogs.changeLog(dbLog, _logDlg.getLevel());
				refreshData(Collections.singleton(dbLog));
				_isModified = true;
			}
		};
		// - pour diminuer le level de selection
		_actDeclassified = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DECLASSIFIED"), 
				ResMsgObj.getString("DLG_LOG_DECLASSIFIED")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ( _ctrlTable.getSelectedRowCount() <1) return;
				// determine le maximum des level possible
				DBLevel curLevel=DBLevel.FINEST;
				int[] idxView = _ctrlTable.getSelectedRows();
				for (int i = 0; i < idxView.length; i++) {
					int idxModel=_ctrlTable.convertRowIndexToModel(idxView[i]);
					DBLogs.Log dbLog=_listLogs.get(idxModel);
					if ( _listFolders.get(idxModel).equals(_dbFolder)
							&&(!dbLog.isPrivate())
							&& dbLog.getLevel().compareTo(curLevel)>0)
						curLevel=dbLog.getLevel();
				}
				// Nothing is eligible, or every eligible log is already FINEST, so there is no
				// lower level to offer.
				if ( curLevel==DBLevel.FINEST) return;
				class DeclassifiedDlg extends JDialogCecilia{
					JComboBox _ctrlLevel=new JComboBox();
					DeclassifiedDlg (Window win, DBLevel level) {
						super(win);
						// Deliberate fall-through: each level offers every strictly lower level
						// down to FINEST. For example, WARNING offers INFO, FINE and FINER, then
						// FINEST. INIT offers ERROR and every level below it.
						switch(level) {
						case INIT: _ctrlLevel.addItem(DBLevel.ERROR);
						case ERROR: _ctrlLevel.addItem(DBLevel.WARNING);
						case WARNING: _ctrlLevel.addItem(DBLevel.INFO);
						case INFO: _ctrlLevel.addItem(DBLevel.FINE);
						case FINE: _ctrlLevel.addItem(DBLevel.FINER);
						case FINER : _ctrlLevel.addItem(DBLevel.FINEST);
							break;
						}
						_ctrlLevel.setEditable(false);
						// The first item is the level just below the maximum; for example, an
						// ERROR maximum preselects WARNING.
						_ctrlLevel.setSelectedIndex(0);
						_ctrlLevel.setRenderer(DBLevel.getListCellRenderer());
						JPanel centerPanel=new JPanel(new FlowLayout());
						centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
						centerPanel.add(new JLabel(ResMsgObj.getString("DLG_LOG_DECLASSIFIED")));
						centerPanel.add(_ctrlLevel);
						Container content=getContentPane();
						content.setLayout(new BorderLayout());
						content.add(centerPanel, BorderLayout.CENTER);
						content.add(createButPanel(), BorderLayout.SOUTH);
						init();
						setModal(true);
						
						pack();
						setMinimumSize(getSize());
					}
					protected boolean verifyParameters() {
						return getSelectLevel()!=null;
					}
					DBLevel getSelectLevel() {
						return (DBLevel)_ctrlLevel.getSelectedItem();
					}
				}
				DeclassifiedDlg dlg=new DeclassifiedDlg(DBLogsDlg.this,curLevel);
				dlg.setTitle(DBLogsDlg.this.getTitle());
				dlg.setLocationRelativeTo(DBLogsDlg.this);
				dlg.setVisible(true);
				if ( ! dlg.getResult()) return;
				
				curLevel=dlg.getSelectLevel();
				if ( curLevel==null) return;
				// effectue le declassifie
				int nbr=0;
				ArrayList<DBLogs.Log> chgLogs=new ArrayList<>(idxView.length);
				// Reuses the view indexes captured before the modal dialog. Only eligible logs
				// above the chosen level are lowered to it, and selected logs already at or below
				// it are left unchanged.
				for (int i = 0; i < idxView.length; i++) {
					int idxModel=_ctrlTable.convertRowIndexToModel(idxView[i]);
					DBLogs.Log dbLog=_listLogs.get(idxModel);
					if ( _listFolders.get(idxModel).equals(_dbFolder)
							&&(!dbLog.isPrivate())
							&& dbLog.getLevel().compareTo(curLevel)>0) {
						_dbLogs.changeLog(dbLog, curLevel);
						chgLogs.add(dbLog);
						++nbr;
					}
				}
				// Refreshes and flags the change only when at least one log was lowered, then
				// reselects exactly those logs.
				if ( nbr>0) {
					refreshData(chgLogs);
					_isModified=true;
				}
			}
		};
		// barre d'outils
		JToolBar toolbar = new JToolBar();
		// The filter label and combo sit at the left, and the glue pushes the three action buttons
		// to the right end of the toolbar.
		toolbar.add(new JLabel(ResMsgVoc.getString("VOC_FILTER")));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlFilter);
		toolbar.add(Box.createGlue());
		toolbar.add(_actAdd.createButton(BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_actEdit.createButton(BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_actDeclassified.createButton(BorderStyle.LIGHT));
		toolbar.setBorder(CeciliaAction.STANDARD_BORDER);
		return toolbar;
	}
}
