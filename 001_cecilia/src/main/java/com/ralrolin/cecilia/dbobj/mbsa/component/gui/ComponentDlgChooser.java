/*
 * Modal dialog that lets the user pick one database folder, either a component or an equipment,
 * from two tabbed folder trees. The constructor stores the application and then builds both tabs
 * in make; in each tree a left double-click on a versioned folder validates the dialog.
 * getSelectFolder reads only the tab on display, and verifyParameters accepts validation only when
 * that read returns a folder. setSelectFolder picks the tab by the folder's family, so the tab
 * order built in make (components at index 0, equipments at index 1) must be kept.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Dialogue de sélection de composants.
 */
public class ComponentDlgChooser extends JDialogCecilia {
    /** Application. */
    CAppl _application;
    /** Onglets des composants et équipements. */
    JTabbedPane _ctrlTab;
    /** Sélection des composants. */
    DBFolderPanelSelect _ctrlSelectComponent;
    /** Sélection des Equipements. */
    DBFolderPanelSelect _ctrlSelectEquipment;
    
    /**
     * Constructeur.
     * @param owner       	Owner.
     * @param altaAppl    	Application.
     */
    public ComponentDlgChooser(Window owner, CAppl altaAppl) {
        // The title goes to the superclass first; make runs only after _application is stored
        // because both selection panels are built from it.
        super(owner, ResMsgOcas.getString("TITLE_ALTA_COMPONENT_CHOICE"));
        _application = altaAppl;
        make(owner);
    }
    /**
     * Construction.
     * @param owner       Owner.
     */
    private void make(Window owner) {
        /* Panel Composants*/
        _ctrlTab = new JTabbedPane();
        // Composant
        _ctrlSelectComponent = new DBFolderPanelSelect(_application, DBFolder.Family.COMPONENT);
        // Only an event with exactly two clicks of the left button on a selected versioned folder
        // validates; a triple click, a right double-click or a folder that is not a version does
        // nothing.
        _ctrlSelectComponent.getCtrlTree().addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent event) {
                if (event.getClickCount()!=2) return;
                if (!SwingUtilities.isLeftMouseButton(event)) return;
                DBFolder dbFolder = _ctrlSelectComponent.getSelectFolder(false);
                if (dbFolder==null) return;
                if (!dbFolder.isVersion()) return;
                validDialog();   				
            }
        });
        // A 15-row visible count fixes the preferred tree height that pack measures below.
        _ctrlSelectComponent.getCtrlTree().setVisibleRowCount(15);
        _ctrlTab.addTab(ResMsgVoc.getString("VOC_COMPONENTS"), _ctrlSelectComponent);        
        // Equipements
        _ctrlSelectEquipment = new DBFolderPanelSelect(_application, DBFolder.Family.EQUIPMENT);
        _ctrlSelectEquipment.getCtrlTree().addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent event) {
                if (event.getClickCount()!=2) return;
                if (!SwingUtilities.isLeftMouseButton(event)) return;
                DBFolder dbFolder = _ctrlSelectEquipment.getSelectFolder(false);
                if (dbFolder==null) return;
                if (!dbFolder.isVersion()) return;
                validDialog();   
            }
        });
        _ctrlSelectEquipment.getCtrlTree().setVisibleRowCount(15);
        _ctrlTab.addTab(ResMsgVoc.getString("VOC_EQUIPMENTS"), _ctrlSelectEquipment);        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_ctrlTab, BorderLayout.CENTER);
        // Actions
        getContentPane().add(createButPanel(), BorderLayout.SOUTH);
        init();
        // Parameters
        pack();
        // pack gives the preferred size, and the width is then raised to at least 250 pixels, e.g.
        // a packed width of 180 becomes 250 while 320 stays 320.
        Dimension size = getSize();
        size.width = Math.max(size.width, 250);
        setSize(size);
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
        // Because the dialog is modal, a later setVisible(true) blocks the caller until the dialog
        // closes.
        setModal(true);
    }
    
    /** Surclasse. Libère les panels de sélection. */
    @Override
    public void dispose() {
        // Both selection panels are released before the window itself is disposed.
        _ctrlSelectComponent.dispose();
        _ctrlSelectEquipment.dispose();
        super.dispose();
    }
    /** Verifie que le dialogue peut etre valide. */
    @Override
    protected boolean verifyParameters() 
        { return getSelectFolder()!=null; }
    /**
     * Positionne l'objet selectionné.
     * @param dbFolder	Objet à sélectionner.
     */
    public void setSelectFolder(DBFolder dbFolder) {
        // Any family other than COMPONENT goes to the equipment tab; dbFolder must not be null
        // because getFamily is called on it directly.
        if (dbFolder.getFamily()==DBFolder.Family.COMPONENT) {
            _ctrlTab.setSelectedIndex(0);
            _ctrlSelectComponent.setSelectFolder(dbFolder);
        } else {
            _ctrlTab.setSelectedIndex(1);
            _ctrlSelectEquipment.setSelectFolder(dbFolder);
        }
    }
    /**
     * @return L'objet selectionné pour l'ajout.
     */
    public DBFolder getSelectFolder() {
        // Only the tab on display is read, so a folder left selected on the hidden tab is ignored.
        if (_ctrlTab.getSelectedIndex()==0) {
            return _ctrlSelectComponent.getSelectFolder(true);
        } else {
            return _ctrlSelectEquipment.getSelectFolder(true);
        }
    }
}
