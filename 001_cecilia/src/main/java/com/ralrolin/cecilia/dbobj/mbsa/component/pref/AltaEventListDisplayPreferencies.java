/*
 * Provides a preferences page for event list display. It combines a synchronization event count,
 * chosen in an editable combo box, with the boolean fields supplied by
 * AltaAbstractEventPanel.createFields. The field _valueNbrEvents is the state shared by the combo
 * box listener, load, save and getNbrEvents. load reads the count from the launcher's options,
 * falling back to 4 when the stored value is negative, and copies it into the combo box if that
 * exists. makeContent builds the panel once and caches it, and save writes the count back as a
 * string before the superclass saves its own fields.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.pref;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaAbstractEventPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AltaEventListDisplayPreferencies extends PrefFieldsCategory {

    /**
     * The full class name serves as the page key, as the "plugin.key" info value and as the prefix
     * of the option key.
     */
    public static String PREF_KEY=AltaEventListDisplayPreferencies.class.getName();

    /**
     * The resulting option key is this class name followed by "#MaxEventsInSync".
     */
    public static final String PREF_NBR_EVENTS = PREF_KEY+"#MaxEventsInSync"; // number of events in synchronization
    
    /**
     * Used when the option is absent or the stored value is negative.
     */
    private static final int PREF_NBR_EVENTS_DEFAULT=4;

    protected JComboBox _ctrlNbrEvents;

    /**
     * Last successfully parsed count; it starts at the default, so a panel built before load shows
     * "4".
     */
    protected int _valueNbrEvents=PREF_NBR_EVENTS_DEFAULT;
    
    JPanel _perfsPanel;
    
    /**
     * The check options on this page are whatever AltaAbstractEventPanel's field list defines.
     */
    protected List<PrefFieldBoolean> createFields(){
        return AltaAbstractEventPanel.createFields();
    }

    public String getKey() {
        return PREF_KEY;
    }

    
    protected JPanel makeContent() {
        // Built lazily, so the combo box and its listener are created only once and later calls
        // return the cached panel.
        if (null == _perfsPanel) {
        	// The choices run from "2" to "9", but because the box is editable any integer text
        	// typed by the user is parsed and kept too.
        	_ctrlNbrEvents=new JComboBox(new Object[]{"2","3","4","5","6","7","8","9"});
        	_ctrlNbrEvents.setEditable(true);
        	
        	_ctrlNbrEvents.setSelectedItem(Integer.toString(_valueNbrEvents));
            _ctrlNbrEvents.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                	// On unparsable input, such as "abc" or a null selection, the display reverts
                	// to the last valid count, so _valueNbrEvents only ever holds a parsed
                	// integer. For example, typing "12" stores 12, and then typing "x" shows "12"
                	// again.
                	try {
                		String strLevel = _ctrlNbrEvents.getSelectedItem().toString();
                		_valueNbrEvents = Integer.parseInt(strLevel);
					} catch (Exception e2) {
						_ctrlNbrEvents.setSelectedItem(Integer.toString(_valueNbrEvents));
					}
                }
            });
            
            JPanel panelNEs=new JPanel(new GridBagLayout());
            JLabel lbl=new JLabel(ResMsgOcas.getString("PREF_MBSA_TAB_SYNCS_NBREVENT"));
            lbl.setToolTipText(ResMsgOcas.getString("PREF_MBSA_TAB_SYNCS_NBREVENT_TOOLTIP"));
            // The label goes in column 0 and the combo box in column 1. An empty label in column
            // 2, with weight 1.0, takes the spare width so the combo box stays next to the label.
            panelNEs.add(lbl, new GridBagConstraints(0, 0,1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
            panelNEs.add(_ctrlNbrEvents, new GridBagConstraints(1, 0,1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
            panelNEs.add(new JLabel(), new GridBagConstraints(2, 0,1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 0), 0, 0));
            panelNEs.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_SYNCS")));

            // ----------------------- Display preference option ------------
            _perfsPanel = new JPanel(new GridBagLayout());
            // The synchronization block in row 0 stretches horizontally only. The superclass
            // content in row 1 has weighty 1.0 and fills the remaining height.
            _perfsPanel.add(panelNEs, new GridBagConstraints(0, 0,1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
            _perfsPanel.add(super.makeContent(), new GridBagConstraints(0, 1,1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        }
        return _perfsPanel;
    }

    public JPanel getPanel() {
        return makeContent();
    }

    /**
     * Unknown keys return null. "plugin.key.path" places this page under "MBSA/DISPLAY".
     */
    public String getInfo(String key) {
        if ("plugin.key".equals(key))
            return PREF_KEY;
        if ("plugin.key.path".equals(key))
            return "MBSA/DISPLAY";
        else if ("plugin.name".equals(key))
            return ResMsgOcas.getString("PREF_MBSA_TAB_EVENTS");
        else if ("plugin.title".equals(key))
            return ResMsgOcas.getString("PREF_MBSA_TAB_EVENTS");
        else if ("plugin.description".equals(key))
            return ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE")+" - "+ResMsgOcas.getString("PREF_MBSA_TAB_EVENTS");
        return null;
    }

    /**
     * The same icon is returned whatever key is passed.
     */
    public Icon getIcon(String key) {
        return ResIcoCore.getImageIcon("MBSA_EVENT");
    }

    /**
     * Load preference values from preference store
     */
    protected void load(Plugable launcher) {
        super.load(launcher);
        // A stored 0 is accepted as is; only negative values are replaced by the default.
        _valueNbrEvents =  PlugableUtility.getIntOpt(launcher,PREF_NBR_EVENTS, PREF_NBR_EVENTS_DEFAULT);
        if (_valueNbrEvents < 0) {
        	_valueNbrEvents =  PREF_NBR_EVENTS_DEFAULT;
        }

        // The control may not exist yet; makeContent later reads _valueNbrEvents when it builds
        // the control.
        if (_ctrlNbrEvents!=null) {
        	_ctrlNbrEvents.setSelectedItem(Integer.toString(_valueNbrEvents));
        }
    }

    /**
     * save preference store from preference values
     */
    protected void save(Plugable launcher) {
        // The count is written before the superclass saves its boolean fields.
        launcher.setOption(PREF_NBR_EVENTS, Integer.toString(_valueNbrEvents));

        super.save(launcher);
    }


    /**
     * Get the number of events to display in synchronization
     */
    public int getNbrEvents() {
        // Returns the value from the last load or the last valid combo box edit, which may not
        // have been saved yet.
        return _valueNbrEvents;
    }

}
