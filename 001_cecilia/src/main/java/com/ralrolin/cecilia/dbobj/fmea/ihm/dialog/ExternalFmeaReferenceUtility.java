package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaTable;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;
import com.ralrolin.cecilia.dbobj.project.gui.DBObjectProjectDlgChooser;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility permettant de lier un des objet par une reference externe a une table FMEA.
 */
public class ExternalFmeaReferenceUtility
{
	/**
	 * Folder passed to setFolderExclude; getDlgChooser adds it to the excluded folders.
	 */
	DBFolder _dbFolderExclude;
	CeciliaAppl	_application;
	DBFolder _dbFolderSelect;
	
	/**
	 * Setters return this so calls can be chained before selectFMEA.
	 */
	public ExternalFmeaReferenceUtility setFolderExclude(DBFolder dbFolder){
		_dbFolderExclude = dbFolder;
		return this;
	}
	
	public ExternalFmeaReferenceUtility setApplication(CeciliaAppl application)
	{
		_application = application;
		return this;
	};
	
	public ExternalFmeaReferenceUtility setFolderSelect(DBFolder dbFolder){
		_dbFolderSelect = dbFolder;
		return this;
	}
	
	private DBObjectProjectDlgChooser _dbTableFMEAChooser = null;
	private Object _LockerDlgChooser = new Object();
	
	/**
	 * Builds the chooser once per utility and reuses it afterwards, but recomputes the excluded
	 * folders on every call while a select folder is set.
	 */
	DBObjectProjectDlgChooser getDlgChooser(Window win, final CeciliaAppl appl)
	{
		// Double-checked creation: the unsynchronized test skips the lock once the dialog exists,
		// and the second test inside the lock keeps two threads from both building one.
		if (_dbTableFMEAChooser == null)
		{
			DBObjectProjectDlgChooser dlg=null;
			// Creation du dialog de choix de la table.
			synchronized(_LockerDlgChooser)
			{
				if (_dbTableFMEAChooser == null)
				{
					dlg = new DBObjectProjectDlgChooser(win, appl, ResMsgVoc.getString("VOC_FMEA")) //$NON-NLS-1$
							{
								protected short getDefaultFamilyFlag() 
								{
									// Family flag handed to the chooser as its default filter for
									// this dialog.
									return 4;
								};
							};
					// Clears the selection control cache so the new dialog does not start from
					// stale content.
					dlg.getCtrlSelect().resetCache();
				}						
				// Only the first thread to reach this point stores its dialog, so the shared field
				// is assigned once.
				if (_dbTableFMEAChooser == null)
					_dbTableFMEAChooser = dlg;
			}
		}
		

		// Without a select or exclude folder no exclusion is defined and the chooser keeps
		// whatever exclusions it already had.
		Set<DBFolder> excludeFolders = new HashSet<DBFolder>();
		if (_dbFolderExclude != null) excludeFolders.add(_dbFolderExclude);
		if (_dbFolderSelect != null) {
			// Walks dependencies upward from the select folder and only looks at project-family
			// folders.
			GenerateDepFolders depsFolder = new GenerateDepFolders(appl.getDAOFactory()){
				protected boolean dontTreatThisFamily(DBFolder.Family family) {
					return !(family == DBFolder.Family.PROJECT);
				}
			};
			depsFolder.setDirection(Generate.Direction.UP);
			depsFolder.prepare(_dbFolderSelect, _dbFolderSelect, null);
			Set<DBFolder> dependFolders = depsFolder.getDepends(false);
			
			for (DBFolder dependFolder : dependFolders) {
				// The select folder itself shows up among its own dependencies and must stay
				// selectable.
				if (dependFolder.equals(_dbFolderSelect)) continue;
				// For a version folder the whole parent is excluded, together with every child of
				// that parent, so no sibling version can be chosen.
				if (dependFolder.isVersion()) {
					excludeFolders.add(dependFolder.getParent());
					List<DBFolder> children = dependFolder.getParent().getChildren();
					// Children not loaded on the parent are fetched through the folder DAO
					// instead.
					if (children == null) children = appl.getDAOFactory().createFolderDAO().findChildren(dependFolder.getParent());
					for (DBFolder dbChild : children) {
						excludeFolders.add(dbChild);
					}
					
				} else {
					excludeFolders.add(dependFolder);					
				}
			}
		}
		if (_dbFolderSelect != null || _dbFolderExclude != null) {
			_dbTableFMEAChooser.defineExcludeFolders(excludeFolders);
		}		
		return _dbTableFMEAChooser;
	}
	
	/**
	 * Affichage de la boite de selection de la table FMEA.
	 * @param win fenetre parente du dialog
	 *
	 * @return la FMEA selectionnee ou <code>null</code>.
	 */
	public DBTableFMEA selectFMEA(Window win)
	{
		// The chooser is built against the application given to setApplication, so that must be
		// called first.
		DBObjectProjectDlgChooser dlg = getDlgChooser(win, _application);
		if (_dbFolderSelect != null)
			dlg.setSelectFolder(_dbFolderSelect);
		dlg.setVisible(true);
		if (!dlg.getResult())
			return null;

		DBFolder dbFolder = dlg.getSelectFolder();
		if (null == dbFolder)
			return null;

        // The returned wrap is cast to DBTableFMEA without a type check, so the chooser is
        // expected to offer only FMEA tables.
        DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
		if (null == dbWrap)
			return null;

		return (DBTableFMEA)dbWrap;
	}


	/**
	 * Selection de plusieurs cellules renvoyees sous la forme d'une liste.
	 * L'affichage se realise sur la fenetre de selection de la table FMEA.
	 * La fenetre est parametree par <i>forEdition</i>.
	 * @param forEdition selection d'une seule cellule (edition) ou de plusieurs
	 * @param dbFMEA table FMEA a editer
	 * @param refs tableau de references a positionner en cours d'affichage (null si aucune)
	 * @return liste des references selectionnees
	 */
	public List<ExternalFmeaReference> selectReferencies (boolean forEdition, DBTableFMEA dbFMEA, ExternalFmeaReference ... refs)
	{
		ArrayList<ExternalFmeaReference> references = new ArrayList<ExternalFmeaReference>();
		// Null entries are dropped; calling with no varargs gives an empty list and so no
		// preselected cell.
		for (int i=0; i<refs.length; i++)
			if (refs[i] != null)
				references.add(refs[i]);
		return selectReferencies(forEdition, dbFMEA, references);
	}
	/**
	 * Selection de plusieurs cellules renvoyees sous la forme d'une liste.
	 * L'affichage se realise sur la fenetre de selection de la table FMEA.
	 * La fenetre est parametree par <i>forEdition</i>.
	 * @param forEdition selection d'une seule cellule (edition) ou de plusieurs
	 * @param dbFMEA table FMEA a editer
	 * @param references liste de references a positionner en cours d'affichage (seule la premiere est utilisee)
	 * @return liste des references selectionnees
	 */
	public List<ExternalFmeaReference> selectReferencies (boolean forEdition, DBTableFMEA dbFMEA, List<ExternalFmeaReference> references)
	{
		// Only the first reference is used to preselect a cell; the rest are ignored.
		ExternalFmeaReference ref = ((references.size() == 0)?null:references.get(0));
		//Ouvrir le dialog de la table FMEA.
		FmeaTableDataSelection sel = new FmeaTableDataSelection(ref);
		sel.setForEdition(forEdition);
		// A null table means the dialog was cancelled, and the result is then an empty list.
		FmeaTable itable = sel.open(dbFMEA, _application);
		// Boucle sur les lignes selectionnees et creation des references.
		List<ExternalFmeaReference> selecteds = new ArrayList<ExternalFmeaReference>();
		if (itable != null)
		{
			FmeaTable rtable =  itable;
			// On ne prend en compte que la premiere colonne selectionnee.
			int col = rtable.getSelectedColumn();
			for (int i=0; i<rtable.getSelectedRowCount(); i++) {
				// Each selected row gives one reference, all taken from the same column.
				int row = rtable.getSelectedRows()[i];
				int modelRow = rtable.convertRowIndexToFmeaModel(row);
				int modelCol = rtable.convertColumnIndexToModel(col);
				FmeaTableModel model = rtable.getFmeaTableModel();
				FmeaColumnDefinition colDef = model.getColumnDefinition(modelCol);
				FmeaEntityDefinition entDef = colDef.getEntityDefinition();
				FmeaAttributeDefinition attDef = colDef.getAttributeDefinition();
				FmeaEntity entity = model.getEntityAt(modelRow, colDef);
				
				// The reference records the entity and attribute keys and names, the entity name
				// and the raw cell value.
				ExternalFmeaReference reference = new ExternalFmeaReference(dbFMEA.getDBFolder(), entDef.getKey(), entDef.getName(), entity.getName(), attDef.getKey(), attDef.getName(), model.getValueAt(modelRow, modelCol));
				selecteds.add(reference);
				Fmea fmea = rtable.getFmeaTableModel().getFmea();
				SortData sortData = fmea.getModel().getSortData();
				// Every sort column is added to the reference as extra context, except the ones
				// that repeat its own entity or attribute key.
				if (sortData!=null) {
					for (int colInd=0; colInd<sortData.getColumnCount(); colInd++)
					{
						FmeaColumnDefinition column = sortData.getColumnDefinition(colInd);
						String key = column.getKey();
						String name = column.getName();
						// A sort column missing from the table definition gives position -1 and is
						// stored with an empty value.
						int pos = fmea.getModel().getTableDefinition().getColumnPosition(column);
						Object value = "";
						if (pos != -1) {
							value = model.getValueAt(modelRow, pos);
							// Null cell values become empty strings so toString cannot fail.
							value = (value == null?"":value);
						}
						if (!(key.equals(entDef.getKey())) && !(key.equals(attDef.getKey()))) {
							reference.addColumn(key, name, value.toString());
						}
					}
				}
			}
			
		}
		return selecteds;
	}
}
