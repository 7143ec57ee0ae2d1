/*
 * Modal folder picker that wraps a DBFolderPanelSelect for one folder family. A left-button double
 * click on a version folder triggers validDialog. verifyParameters accepts only when
 * getSelectFolder returns a folder, and getSelectFolder reads the panel's current selection.
 * dispose releases the panel before the dialog itself.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class DBFolderDlgSelect extends JDialogCecilia
{
    CAppl                   _application ;
    DBFolder.Family         _dbType ;
    DBFolderPanelSelect     _ctrlSelect ;

    public DBFolderDlgSelect(Window owner, CAppl appl, String title, DBFolder.Family dbType)
    {
        super(owner, title) ;
        _application = appl ;
        _dbType = dbType ;

        make(owner) ;
    }
    
    private void make(Window owner)
    {
        _ctrlSelect = new DBFolderPanelSelect(_application, _dbType) ;
        _ctrlSelect.getCtrlTree().addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a left-button double click counts, and then only on a selected folder that
                // is a version. Any other folder, or no selection, is ignored.
                if (e.getClickCount() != 2) return ;
                if (!SwingUtilities.isLeftMouseButton(e)) return;
                
                DBFolder dbFolder = _ctrlSelect.getSelectFolder(false) ;
                if (dbFolder == null) return ;
                if (!dbFolder.isVersion()) return ;
                validDialog() ;
            }
        }) ;

        getContentPane().setLayout(new BorderLayout()) ;
        getContentPane().add(_ctrlSelect, BorderLayout.CENTER) ;
        getContentPane().add(createButPanel(), BorderLayout.SOUTH) ;
        init() ;

        pack() ;
        // setSize after pack replaces the packed size with a fixed 350 by 350.
        setSize(350, 350) ;
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner)) ;
        // Because the dialog is modal, setVisible(true) blocks the caller until the dialog closes,
        // so getSelectFolder can be read right after it returns.
        setModal(true) ;
    }

    @Override
    protected boolean verifyParameters()
    {
        return getSelectFolder() != null ;
    }

    public void setSelectFolder(DBFolder dbFolder)
    {
        _ctrlSelect.setSelectFolder(dbFolder) ;
    }

    public DBFolder getSelectFolder()
    {
        return _ctrlSelect.getSelectFolder(true) ;
    }

    @Override
    public void dispose()
    {
        // The panel is disposed first, then the window.
        _ctrlSelect.dispose() ;
        super.dispose() ;
    }
}
