/*
 * Edits the project's average flight duration, which is kept as the extended property
 * project.flightduration.averagevalue on the project folder's object. init loads a positive value
 * into the time field and ticks the check box. isModified compares the current entry with the
 * value loaded or last saved, and save writes, updates or marks the property deleted. The check
 * box gates the time field and its label, which are editable only for administrators, and build
 * must run, as the constructor does, before init.
 */
package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.swing.DlgPanelTime;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.project.DBProject;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel de saisie de la durée moyenne de vol du projet. <br>
 */
public class AverageFlightDurationPanel extends JPanel {

    /** Log applicatif */
    private static Logger _LOG = Logger.getLogger(AverageFlightDurationPanel.class.getPackage().getName());

    /** projet */
    DBProject _dbProject;

    /** Saisie autorisée. */
    boolean _isAdmin;

    /** Flight duration. */
    private DlgPanelTime _ctrlDuration;
    /** Label flight duration. */
    private JLabel _ctrlLabelDuration;
    /** CheckBox flight duration. */
    private JCheckBox _ctrlCheckDuration;

    /** Temps initial. */
    private double _oldDuration = Double.NaN;

    /**
     * Constructeur.
     */
    public AverageFlightDurationPanel() {

        // création des zones
        build();

    }

    /**
     * Initialise.
     * @param dbProject projet
     * @param isAdmin saisie autorisée
     */
    public void init(DBProject dbProject, boolean isAdmin) {
        _dbProject = dbProject;
        _isAdmin = isAdmin;
        _ctrlCheckDuration.setEnabled(_isAdmin);
        // Uses the selection as it was before the update at the end of init; the check box
        // listener re-applies these states whenever that update changes the selection.
        _ctrlDuration.setEnabled(_isAdmin && _ctrlCheckDuration.isSelected());
        _ctrlLabelDuration.setEnabled(_isAdmin && _ctrlCheckDuration.isSelected());

        // With no project, the selection and the loaded value are left as they were.
        if (_dbProject==null) return;

        boolean checkDuration = false;

        // accéder à la valeur dans les attributs étendus
        if (_dbProject.getDBFolder()!=null) {
            DBObject dbObj = _dbProject.getDBFolder().getObject();
            if (dbObj!=null) {
                DBObjProperty dbObjProp = dbObj.getProperty("project.flightduration.averagevalue");
                if (dbObjProp!=null) {
                    String property = dbObjProp.getValue();
                    // An empty value counts as no duration and leaves the check box cleared.
                    if (!property.isEmpty()) {
                        try {
                            double duration = Double.parseDouble(property);
                            // Zero or negative values are rejected with a warning, e.g. "-2"
                            // leaves the box cleared and the field unchanged.
                            if (duration <=0){
                            	_LOG.warning("Extended property for 'project.flightduration.averagevalue'"
                                                + " must be a positif number: " + property);
                            }
                            else {
                                // mise à jour de la valeur
                                checkDuration = true;
                                _ctrlDuration.setComputeTime(duration);
                                // Becomes the baseline that isModified compares against.
                                _oldDuration = duration;
                            }

                        }
                        catch (NumberFormatException nfe)  {
                            // Unparsable text such as "abc" is logged and treated like no value.
                            _LOG.warning("Extended property for 'project.flightduration.averagevalue'"
                                            + " with not double value: " + property);
                        }
                    }
                }
            }
        }

        // Mise à jour du checkbox
        _ctrlCheckDuration.setSelected(checkDuration);
    }

    /**
     * NaN stands for no duration when the box is unchecked, the same marker _oldDuration starts
     * with.
     */
    private double getCurrentDuration() {
        if (_ctrlCheckDuration.isSelected()){
            return _ctrlDuration.getComputeTime();
        }
        else {
        	return Double.NaN;
        }
    }

    /**
     * Les données du projet ont-elles changées?
     * @return boolean
     */
    public boolean isModified() {
        double curDuration = getCurrentDuration();
        // With no baseline, any entered value counts as a change; with a baseline, the values are
        // compared exactly, so a baseline of 2.5 and an unchecked box (NaN) differ.
        if (Double.isNaN(_oldDuration)) {
            return !Double.isNaN(curDuration);
        }
        else {
            return _oldDuration!=curDuration;
        }
    }

    /**
     * Enregistrement du temps de vol moyen  dans les extended properties du projet.
     */
    public void save() {

        // The baseline is reset before the permission and project checks, so isModified turns
        // false even when nothing is written.
        _oldDuration = getCurrentDuration();
        if (!_isAdmin) return;
        if (_dbProject==null) return;
        if (_dbProject.getDBFolder()==null) return;

        // manageur d'attributs étendus
        DBObject dbObj = _dbProject.getDBFolder().getObject();
        if (dbObj==null) return;

        DBObjProperty dbObjProp = dbObj.getProperty("project.flightduration.averagevalue");
        if (_ctrlCheckDuration.isSelected()) {
        	double duration = _ctrlDuration.getComputeTime();
        	// Only a positive duration is stored, as Double.toString text, e.g. 1.5 becomes "1.5",
        	// and a new entry gets the type Time.
        	if (duration>0 && !Double.isNaN(duration)) {
	            if (dbObjProp==null) {
	                // nouvelle entrée
	                dbObjProp = new DBObjProperty();
	                dbObjProp.setName("project.flightduration.averagevalue");
	                dbObjProp.setType("Time");
	                dbObjProp.setValue(Double.toString(duration));
	                dbObj.addProperty(dbObjProp);
	            }
	            else {
	                // mise à jour de la valeur
	                dbObjProp.setValue(Double.toString(duration));
	            }
	        }
        	else{
        		// An invalid value writes nothing and keeps any existing property as it was.
        		_LOG.warning("Average flight duration must be a positif number: " + duration);
        	}
        }
        else {
            // suppression
            if (dbObjProp!=null) {
                // The property is flagged deleted instead of removed; when none exists, unchecking
                // writes nothing.
                dbObjProp.setAtDeleted(true);
            }
        }
    }

    /**
     * Construction du panel de la durée moyenne du vol.
     */
    private void build() {
        setLayout(new BorderLayout());

        // --------------
        // Temps moyen de vol
        // --------------
        _ctrlLabelDuration = new JLabel(ResMsgObj.getString("DLG_AVERAGEFLIGHT_LABEL"));

        // Temps moyen de vol
        _ctrlDuration = new DlgPanelTime();
        // Starts disabled; init and the listener enable it only for an administrator with the box
        // checked.
        _ctrlDuration.setEnabled(false);

        _ctrlCheckDuration = new JCheckBox(ResMsgObj.getString("DLG_AVERAGEFLIGHT_SELECT"));
        // Fires on every model change, including setSelected from init, keeping the field and
        // label in step with the box.
        _ctrlCheckDuration.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
            	_ctrlDuration.setEnabled(_isAdmin && _ctrlCheckDuration.isSelected());
            	_ctrlLabelDuration.setEnabled(_isAdmin && _ctrlCheckDuration.isSelected());
            }
        });

        // Flight duration
        JPanel panelDuration =  new JPanel(new GridBagLayout());
        // The label sits in column 0 with no weight, so column 1, holding the time field, takes
        // all the extra width.
        panelDuration.add(_ctrlLabelDuration, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        panelDuration.add(_ctrlDuration, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        // Enable/disable
        add(ToggleBorderLayout.simulate(_ctrlCheckDuration, panelDuration));
    }
}
