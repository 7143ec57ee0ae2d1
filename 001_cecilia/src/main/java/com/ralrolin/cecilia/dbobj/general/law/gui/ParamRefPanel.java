/*
 * Panel wrapping a folder-tree selector limited to the PARAMETER family, further filtered by a
 * TypeParam so only matching parameters, or models holding one, are offered. Changing the filter
 * resets the selector's cache, and any tree selection change raises a modified flag that the
 * caller clears through setModified. validateParam runs three checks in turn on the selection:
 * something selected, it loads, and its type matches. On the first failure it focuses the tree,
 * shows a message and returns false.
 */
package com.ralrolin.cecilia.dbobj.general.law.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ParamRefPanel extends JPanel
{
    CeciliaAppl _application;
    /**
     * Null means no filtering: selectFolder below then accepts every folder.
     */
    TypeParam _typeFilter;
    DBFolderPanelSelect _ctrlSelect;

    public ParamRefPanel(CeciliaAppl appl)
    {
	super(new BorderLayout());

	_application = appl;
	_typeFilter = null;

	make();
    }

    public TypeParam getTypeFilter()
    {
	return _typeFilter;
    }

    public ParamRefPanel setTypeFilter( TypeParam value)
    {
	_typeFilter = value;
	// Runs after the new filter is stored, so the filter methods below read the new type.
	_ctrlSelect.resetCache();
	// Returns this so the call can be chained right after construction.
	return this;
    }

    /** the <code>DBFolderPanelSelectFilterParameter</code> is for the selection of parameters of the filtered type.
     */
    class DBFolderPanelSelectFilterParameter extends DBFolderPanelSelectFilter
    {
	public DBFolderPanelSelectFilterParameter()
	{
	    super( _application, DBFolder.Family.PARAMETER);
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter#selectThisFolder(com.ralrolin.cecilia.db.DBFolder) */
	@Override
	protected boolean selectThisFolder( DBFolder dbFolder)
	{
	    // A version folder passes only when it loads as a DBParam whose type is exactly the
	    // filter; a folder that does not load, or is not a parameter, is rejected.
	    if ( dbFolder.isVersion())
	    {
		DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap( dbFolder);
		if ( dbWrap == null)
		{
		    return false;
		}

		if ( !( dbWrap instanceof DBParam))
		{
		    return false;
		}
		if ( ( (DBParam) dbWrap).getType() == _typeFilter)
		{
		    return true;
		}
		return false;
	    }
	    // A model folder passes as soon as one child is a parameter of the filtered type. For
	    // example, with a DELAY filter, a model whose children are a RATE and a DELAY parameter is
	    // kept.
	    if ( dbFolder.isModel())
	    {
		List<DBFolder> children = dbFolder.getChildren();
		// Children not yet held by the folder are fetched from the DAO instead.
		if ( children == null)
		{
		    children = _application.getDAOFactory().createFolderDAO().findChildren( dbFolder);
		}
		for (DBFolder dbChild : children)
		{
		    DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap( dbChild);
		    if ( dbWrap == null)
		    {
			continue;
		    }
		    if ( !( dbWrap instanceof DBParam))
		    {
			continue;
		    }
		    if ( ( (DBParam) dbWrap).getType() == _typeFilter)
		    {
			return true;
		    }
		}
	    }
	    // Folders that are neither versions nor models are rejected.
	    return false;
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter#selectFolder(com.ralrolin.cecilia.db.DBFolder) */
	@Override
	public boolean selectFolder( DBFolder dbFolder)
	{
	    // Without a filter every folder is accepted, bypassing the parent class's check entirely.
	    if ( _typeFilter == null)
	    {
		return true;
	    }
	    return super.selectFolder( dbFolder);
	}
    }

    private void make()
    {
	_ctrlSelect = new DBFolderPanelSelectFilterParameter();
	DBFolderTree ctrlTree = _ctrlSelect.getCtrlTree();
	// Every selection change marks the panel modified; only an explicit setModified(false) clears
	// it again.
	ctrlTree.getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {

	    /* (non-Javadoc)
	     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent) */
	    @Override
	    public void valueChanged( TreeSelectionEvent e)
	    {
		setModified( true);
	    }
	});

	add( _ctrlSelect, BorderLayout.CENTER);

	this.setPreferredSize( new Dimension( 300, 150));
    }

    boolean _bModified = false;
    DBFolder _previousSelectFolder;

    public boolean isModified()
    {
	return _bModified;
    }

    public void setModified( boolean value)
    {
	_bModified = value;
    }

    /**
     * Checks the selection against the required type. Example: selecting a RATE parameter while
     * DELAY is required fails with a message naming the DELAY label.
     */
    public boolean validateParam( TypeParam type)
    {
	DBFolderTree ctrlTree =
	    _ctrlSelect.getCtrlTree();

	// Check folder
	DBFolder dbSelect = getSelectFolder( true);

	if ( dbSelect == null)
	{
	    ctrlTree.requestFocus();
	    JOptionPane
		.showMessageDialog( JOptionCecilia.getTopContainerOf( ctrlTree),
				    ResMsgCore.msgFormat( "MSG_ERR_SELECT_FOLDER_FRM",
							  ResMsgVoc.getString( "VOC_PARAMETER")));
	    return false;
	}
	// A selected folder that cannot be loaded is reported with its path.
	DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap( dbSelect);
	if ( dbWrap == null)
	{
	    ctrlTree.requestFocus();
	    JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( ctrlTree),
					   ResMsgCore.msgFormat( "MSG_ERR_LOAD_MODEL_FRM",
								 dbSelect.getRefPath(),
								 ResMsgVoc.getString( "VOC_PARAMETER")));
	    return false;
	}
	DBParam param = (DBParam) dbWrap;
	if ( !param.getType().equals( type))
	{
	    ctrlTree.requestFocus();
	    JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( ctrlTree),
					   ResMsgCore.msgFormat( "PAR_ERR_TYPE_FRM", type.getLabel()));
	    return false;
	}
	return true;
    }

    /** gives the selected folder.
     *
     * @param expand is passed on to the folder selector
     * @return the selected folder or null */
    public DBFolder getSelectFolder( boolean expand)
    {
	// Delegates to the selector; null when nothing is selected.
	return _ctrlSelect.getSelectFolder( expand);
    }

    public DBFolderTree getCtrlTree()
    {
	return _ctrlSelect.getCtrlTree();
    }

    /** selects a defined folder.
     *
     * @param dbFolder is the folder to select or null */
    public void setSelectFolder( DBFolder dbFolder)
    {
	_previousSelectFolder = dbFolder;
	_ctrlSelect.setSelectFolder( dbFolder);
    }

    /** dispose the panels. */
    public void dispose()
    {
	// Releases the wrapped selector.
	_ctrlSelect.dispose();
    }
}
