/*
 * Swing panel that lets a user pick one of four probability types and stores it as a project
 * default. The default lives as the extended property "project.latentprobability.defaultvalue" on
 * the object of the project folder, holding the type name in lower case. The constructor builds
 * the combo box, init loads the stored value and applies admin rights, and save writes the
 * selection back for administrators only. Any combo box action marks the project as modified.
 */
package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.project.DBProject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for managing the latent probability.
 *
 * @see DBProject
 * @see TypeProbability
 */
public class LatentProbabilityPanel extends JPanel {

    /** Logger. */
    private static Logger _LOG = Logger.getLogger(LatentProbabilityPanel.class.getPackage().getName());

    /**
     * Project.
     */
    DBProject _dbProject;
    /**
     * {@code true} if administrator.
     */
    boolean _isAdmin;
    /**
     * CtrlPrType.
     */
    JComboBox _ctrlPrType;

    /**
     * Instantiates a new LatentProbabilityPanel.
     */
    public LatentProbabilityPanel() {
        // The combo box is built here so that it exists before init enables it and selects a
        // value.
        build();
    }

    /**
     * Initialization.
     *
     * @param dbProject the project
     * @param isAdmin is administrator
     */
    public void init(DBProject dbProject, boolean isAdmin) {
        // store link
        _dbProject = dbProject;
        // The admin flag is kept so that save can skip writing for non-admin users.
        _isAdmin = isAdmin;
        // Security access
        _ctrlPrType.setEnabled(_isAdmin);
        // No content
        if (_dbProject == null) {
            // With no project, the combo box keeps whatever it last showed, and save does nothing.
            return;
        }
        // GET VALUE FROM DEFAULT VALUE:
        // Default value by project is stored with extended property
        // name: "project.latentprobability.defaultvalue" in the DBObject of the project folder
        // value: TypeProbability name in lower case
        TypeProbability type = null;
        // A missing folder, object, property or empty value leaves type null, so the current
        // selection is kept.
        if (_dbProject.getDBFolder() != null) {
            DBObject dbObj = _dbProject.getDBFolder().getObject();
            if (dbObj != null) {
                DBObjProperty dbObjProp = dbObj.getProperty("project.latentprobability.defaultvalue");
                if (dbObjProp != null) {
                    String property = dbObjProp.getValue();
                    if (!property.isEmpty()) {
                        try {
                            // Upper-casing matches the lower-case form written by save, so "mcs"
                            // becomes MCS. An unknown name makes valueOf throw, which leaves type
                            // null and leads to the warning below.
                            type = TypeProbability.valueOf(property.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            type = null;
                        }
                        if (type == null) {
                            _LOG.warning("Extended property for 'project.latentprobability.defaultvalue' with unknow value : " + property);
                        }
                    }
                }
            }
        }
        if (type != null) {
            // setSelectedItem fires an action event, so the listener below marks the project
            // modified. The edit frame calls setModified(false) after refreshControl to clear
            // this.
            _ctrlPrType.setSelectedItem(type);
        }
    }

    /**
     * Save data.
     */
    public void save() {
        // Administrator access only
        if (!_isAdmin) {
            // Non-admins cannot change the combo box, so there is nothing of theirs to store.
            return;
        }
        // No content
        if (_dbProject == null) {
            return;
        }
        if (_dbProject.getDBFolder() == null) {
            return;
        }
        DBObject dbObj = _dbProject.getDBFolder().getObject();
        if (dbObj == null) {
            return;
        }
        // The first addItem in build selects BDD, so a selection is normally present.
        TypeProbability probability = (TypeProbability) _ctrlPrType.getSelectedItem();
        if (probability == null) {
            return;
        }
        DBObjProperty dbObjProp = dbObj.getProperty("project.latentprobability.defaultvalue");
        // If the property is absent, it is created with type "String". Otherwise only its value is
        // replaced. This changes only the folder's object in memory, and the edit frame's save
        // calls this method before doSave.
        if (dbObjProp == null) {
            dbObjProp = new DBObjProperty();
            dbObjProp.setName("project.latentprobability.defaultvalue");
            dbObjProp.setType("String");
            dbObjProp.setValue(probability.name().toLowerCase());
            dbObj.addProperty(dbObjProp);
        } else {
            dbObjProp.setValue(probability.name().toLowerCase());
        }
    }

    /**
     * Built panel.
     */
    private void build() {
        this.setLayout(new java.awt.GridBagLayout());
        // Create border
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8),
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResMsgObj.getString("DLG_LATENTPROBABILITY_LABEL"))));
        // Type label
        JLabel lbl = new JLabel(ResMsgObj.getString("DLG_LATENTPROBABILITY_TYPE"));
        this.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // - Probability type
        _ctrlPrType = new JComboBox();
        this.add(_ctrlPrType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Add values
        _ctrlPrType.addItem(TypeProbability.BDD);
        _ctrlPrType.addItem(TypeProbability.MCS);
        _ctrlPrType.addItem(TypeProbability.ARP1);
        _ctrlPrType.addItem(TypeProbability.ARP2);
        // Assignation du renderer
        _ctrlPrType.setRenderer(TypeProbability.createListCellRenderer());
        // The listener is added after the items, so the events fired by addItem during build never
        // reach it while _dbProject is still null.
        _ctrlPrType.addActionListener(new ActionListener() {

            /**
             * Marks the project as modified on any combo box action.
             *
             * @param e the action event
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                _dbProject.setModified(true);
            }
        });
    }
}
