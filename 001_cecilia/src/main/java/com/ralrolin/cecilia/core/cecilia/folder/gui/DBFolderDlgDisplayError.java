/*
 * Adapts the generic error display dialog to folders. It names the source type and its label, and
 * renders each folder with its full path. When an error's folder is selected, it is passed to an
 * optional folder tree, which then selects it.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Window;
import java.util.Collections;

import javax.swing.table.TableCellRenderer;

public class DBFolderDlgDisplayError extends GeneralDlgDisplayError<DBFolder>
{
    DBFolderTree _selectTree ;

    public DBFolderDlgDisplayError(Window owner)
    {
        super(owner) ;
    }

    @Override
    protected Class<?> getSourceClass()
    {
        return(DBFolder.class) ;
    }

    @Override
    protected String getSourceName()
    {
        return ResMsgVoc.getString("VOC_FOLDER") ;
    }

    @Override
    protected TableCellRenderer getSourceRenderer()
    {
        return new FolderRenderer().setDisplayPath(true) ;
    }

    @Override
    protected void doSelect(DBFolder source)
    {
        // Selecting a source does nothing until a tree has been given through setSelectTree, which
        // returns this for chaining.
        if (_selectTree == null) return ;
        
        _selectTree.doSelect(Collections.singletonList(source)) ;
    }

    public DBFolderDlgDisplayError setSelectTree(DBFolderTree selectTree)
    {
        _selectTree = selectTree ;
        return(this) ;
    }
}
