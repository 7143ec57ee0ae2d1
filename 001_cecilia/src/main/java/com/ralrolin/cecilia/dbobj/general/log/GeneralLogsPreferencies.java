/*
 * Builds and drives an options panel for two log-level preferences and an update-behaviour
 * preference, read from and written to a Plugable's string options. Each value lives in a field
 * and, once the panel exists, in a combo box whose listener copies every selection back into that
 * field. displayOption and refreshOptions call load, which fills the fields and, when the combos
 * already exist, selects the matching items. validOptions calls save, which writes the fields back
 * under keys built from the class name. The panel is built on the first getPanel call and reused
 * after that.
 */
package com.ralrolin.cecilia.dbobj.general.log;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Preferences generales des journaux : niveaux d'affichage et mise a jour.
 *
 * @see Plugable
 * @see PlugPanel
 * @see PluginWithOptions
 */
public class GeneralLogsPreferencies implements PluginWithOptions, PlugPanel {
 /**
  * Option keys append a "#" suffix to this class name, for example PREF_KEY + "#LevelDisplay".
  */
 public static String PREF_KEY = GeneralLogsPreferencies.class.getName();
    public static final String PREF_LEVEL_DISPLAY = PREF_KEY+"#LevelDisplay";
    public static final String PREF_LEVEL_DEPENDENCY = PREF_KEY+"#LevelDependency";
    /**
     * Built on the first makeContent call, so every later getPanel call returns the same panel
     * with its existing combos.
     */
    JPanel _perfsPanel;
    
    @Override
    public void trash() {}

    @Override
    public boolean withOption(Plugable plugable) {
        return true;
       }
    
    @Override
    public PlugPanel displayOption(Plugable launcher) {
        // Loads before returning itself, so the fields hold stored values before the panel is
        // built or shown.
        load(launcher);
        return this;
    }

    @Override
    public void refreshOptions(Plugable launcher) {
        load(launcher);
    }

    @Override
    public boolean validOptions(Plugable launcher) {
        // Saves whatever the fields hold and always reports success; the combo listeners keep the
        // fields in step with the selections.
        save(launcher);
        return true;
    }

    @Override
    public JPanel getPanel() {
        return makeContent();
    }

    @Override
    public String getInfo(String key) {
        // Only these fixed keys are answered; any other key, including null, falls through to
        // null.
        if("plugin.key".equals(key)) return PREF_KEY;
        if("plugin.key.path".equals(key)) return "GENERAL" ;

        if("plugin.name".equals(key)) return ResMsgVoc.getString("VOC_LOGS_UPDATE") ;
        if("plugin.title".equals(key)) return ResMsgObj.getString("PREF_GENERAL_LOG_TITLE") ;
        if("plugin.description".equals(key)) return ResMsgObj.getString("PREF_GENERAL_LOG_LEVEL_TITLE");
        return null;
    }

    @Override
    public Icon getIcon(String key) {
        return null;
    }

    protected JPanel makeContent() {
        // The panel is built only once, so the combo fields are assigned once and keep pointing at
        // the displayed controls.
        if(_perfsPanel==null) {
            _perfsPanel = new JPanel(new GridBagLayout()) ;

            _perfsPanel.add(createPrefLogsPanel(), new GridBagConstraints(0,0,1,
                    1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(20,20,10,10), 0,0));
                   _perfsPanel.add(createUpdatePrefPanel(), new GridBagConstraints(0,1,1,
                1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(20,20,10,10), 0,0));
            // An empty label in row 2 takes all extra weight, which keeps the two preference
            // groups pinned to the top-left corner.
            _perfsPanel.add(new JLabel(), new GridBagConstraints(0, 2, 1, 1,
                   1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0,0,0,0), 0,0));
        }
        return _perfsPanel;
    }
    
    /**
     * Methode pour charger les preferences depuis un plugable.
     * <br>
     * La classe stock les informations internement lu. L'initialisatio de la classe
     * aura besoin d'un plugable pour mettre a jour
     * @param launcher L'objet qui fournit les valeurs.
     */
    protected void load(Plugable launcher) {
        // Log levels load before the update preference; both steps also refresh their combos when
        // those combos already exist.
        loadPrefLogs(launcher);
        loadPrefUpdate(launcher);

        
    }
    

    /**
     * Methode pour enregistrer les preferences dans un plugable.
     * @param launcher L'objet qui recoit les valeurs.
     */
    protected void save(Plugable launcher) {
        savePrefLogs(launcher);
        savePrefUpdate(launcher); 
    }
    
    /**
     * These starting values match the defaults that loadPrefLogs passes to loadDBLogsLevel, so the
     * panel looks the same whether or not a load has run yet.
     */
    DBLogs.DBLevel _valueLevelDisplay = DBLogs.DBLevel.INFO, 
            _valueLevelDepends = DBLogs.DBLevel.WARNING;
    JComboBox _ctrlLevelDisplay,_ctrlLevelDepends;
    private Component createPrefLogsPanel() {
        _ctrlLevelDisplay = new JComboBox();
        // The display combo offers WARNING to FINEST, while the dependency combo below offers
        // ERROR to FINE.
        _ctrlLevelDisplay.addItem(DBLogs.DBLevel.WARNING);
        _ctrlLevelDisplay.addItem(DBLogs.DBLevel.INFO);
        _ctrlLevelDisplay.addItem(DBLogs.DBLevel.FINE);
        _ctrlLevelDisplay.addItem(DBLogs.DBLevel.FINER);
        _ctrlLevelDisplay.addItem(DBLogs.DBLevel.FINEST);
        // The selection is set before the listener is added, so the initial value does not pass
        // through the listener.
        _ctrlLevelDisplay.setSelectedItem(_valueLevelDisplay);
        _ctrlLevelDisplay.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each user change overwrites the field, which save later writes back.
                _valueLevelDisplay = (DBLogs.DBLevel) _ctrlLevelDisplay.getSelectedItem();
            }
        });
        _ctrlLevelDisplay.setRenderer(DBLogs.DBLevel.getListCellRenderer());
        _ctrlLevelDepends = new JComboBox();
        _ctrlLevelDepends.addItem(DBLogs.DBLevel.ERROR);
        _ctrlLevelDepends.addItem(DBLogs.DBLevel.WARNING);
        _ctrlLevelDepends.addItem(DBLogs.DBLevel.INFO);
        _ctrlLevelDepends.addItem(DBLogs.DBLevel.FINE);
        _ctrlLevelDepends.setSelectedItem(_valueLevelDepends);
        _ctrlLevelDepends.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                _valueLevelDepends = (DBLogs.DBLevel) _ctrlLevelDepends.getSelectedItem();
            }
        });
        _ctrlLevelDepends.setRenderer(DBLogs.DBLevel.getListCellRenderer());
        JPanel panel = new JPanel(new GridBagLayout()) ;
        panel.add(new JLabel(ResMsgObj.getString("PREF_GENERAL_LOG_LEVEL_DISPLAY")), new GridBagConstraints(0, 0, 1, 1,
                0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
        panel.add(_ctrlLevelDisplay, new GridBagConstraints(1, 0, 1, 1,
                0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
        panel.add(new JLabel(ResMsgObj.getString("PREF_GENERAL_LOG_LEVEL_DEPENDS")), new GridBagConstraints(0, 1, 1, 1,
                0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
        panel.add(_ctrlLevelDepends, new GridBagConstraints(1, 1, 1, 1,
                0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
        panel.setBorder(BorderFactory.createTitledBorder(ResMsgObj.getString("PREF_GENERAL_LOG_LEVEL_TITLE")));
        return panel;
    }
    
    private DBLogs.DBLevel loadDBLogsLevel(Plugable launcher, String key, DBLogs.DBLevel def) {
        // The default's toString is used when the option is absent, so a missing option resolves
        // to def.
        String value = PlugableUtility.getStrOpt(launcher, key, def.toString());
        DBLogs.DBLevel select = null;
        // Null or empty text skips the search. Text that matches no level's toString, ignoring
        // case, leaves select null, and def is returned.
        if(value!=null && !value.isEmpty()) {
            DBLogs.DBLevel[] type = DBLogs.DBLevel.values() ;
            // The select==null condition stops the loop at the first match.
            for(int i=0; select==null && i<type.length; ++i)
                if(type[i].toString().equalsIgnoreCase(value)) select = type[i];
        }
        if(select==null) select = def;
        return select;
    }
     
    protected void loadPrefLogs(Plugable launcher) {
        _valueLevelDisplay = loadDBLogsLevel(launcher, PREF_LEVEL_DISPLAY, DBLogs.DBLevel.INFO);
        // The combo can still be null here because displayOption loads before getPanel builds the
        // controls.
        if(_ctrlLevelDisplay!=null) _ctrlLevelDisplay.setSelectedItem(_valueLevelDisplay);
        _valueLevelDepends = loadDBLogsLevel(launcher, PREF_LEVEL_DEPENDENCY, DBLogs.DBLevel.WARNING);
        if(_ctrlLevelDepends!=null) _ctrlLevelDepends.setSelectedItem(_valueLevelDepends);
    }

    protected void savePrefLogs(Plugable launcher) {
        // Levels are stored in their toString form, which loadDBLogsLevel matches back without
        // regard to case.
        launcher.setOption(PREF_LEVEL_DISPLAY, _valueLevelDisplay.toString());
        launcher.setOption(PREF_LEVEL_DEPENDENCY, _valueLevelDepends.toString());
    }

    public DBLogs.DBLevel getLevelDisplay() {
        return _valueLevelDisplay;
    }

    public DBLogs.DBLevel getLevelDepends() {
        return _valueLevelDepends;
    }

    public static final String PREF_UPDATE = PREF_KEY + "#Update";
    /**
     * Stays null until loadPrefUpdate runs. It is then ASK unless a stored name matches a
     * constant.
     */
    private UpdatePref _updatePref;
    JComboBox<UpdatePref> _majPrefsCB;

    public UpdatePref getUpdatePref() {
        return _updatePref;
    }

    protected void loadPrefUpdate(Plugable launcher) {
        // When no option is stored, the default text is ASK's toString, and loadUpdate parses it.
        String value = PlugableUtility.getStrOpt(launcher, PREF_UPDATE, UpdatePref.ASK.toString());
        _updatePref = loadUpdate(value);
        if(_majPrefsCB!=null) _majPrefsCB.setSelectedItem(_updatePref);
    }

    protected void savePrefUpdate(Plugable launcher) {
        // Stored as name(), which loadUpdate reads back with valueOf, a case-sensitive lookup.
        launcher.setOption(PREF_UPDATE, _updatePref.name());
    }    
    
    private UpdatePref loadUpdate(String value) {
        // Examples: null gives ASK, "NEVER" gives NEVER, and "never" makes valueOf throw, so the
        // result falls back to ASK.
        if (value == null) return UpdatePref.ASK;
        UpdatePref pref;
        try {
            pref = UpdatePref.valueOf(value);
        } catch (IllegalArgumentException e) {
            pref = null;
        }
        return pref == null ? UpdatePref.ASK : pref;
    }
    
    private JPanel createUpdatePrefPanel() {
        JPanel panel = new JPanel(new GridBagLayout()) ;
        JLabel lbl = new JLabel(ResMsgObj.getString("PREF_GENERAL_UPDATE"));       
        panel.add(lbl, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5,5,5,5), 0,0));
        // The combo's left inset is 0, so it sits directly after the label.
        panel.add(createUpdatePrefCB(), new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5,0,5,5), 0,0));
        return panel;
    }
    
    private JComboBox<UpdatePref> createUpdatePrefCB(){
        _majPrefsCB = new JComboBox<>() ;
        _majPrefsCB.addItem(UpdatePref.ALWAYS);
        _majPrefsCB.addItem(UpdatePref.NEVER);
        _majPrefsCB.addItem(UpdatePref.ASK);
        // Keeps _updatePref equal to the current selection whenever the user picks an item.
        _majPrefsCB.addActionListener(e -> {  _updatePref =(UpdatePref) _majPrefsCB.getSelectedItem();});
        // Selecting after the listener is attached means the listener also receives this initial
        // selection.
        _majPrefsCB.setSelectedItem(_updatePref);
        _majPrefsCB.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                JLabel lbl = (JLabel)comp ;
                UpdatePref pref = (UpdatePref)value ;
                // Each item is shown with its localized text and tooltip instead of the constant's
                // name.
                lbl.setText(pref.getText());
                lbl.setToolTipText(pref.getTooltip());
                return lbl;
            }
        });
        return _majPrefsCB;
    }
    
    /**
     * Each constant holds two resource keys, and every getText or getTooltip call looks them up
     * through ResMsgVoc.
     */
    public static enum UpdatePref {
        ALWAYS("VOC_UPDATE_PREF_ALWAYS", "VOC_UPDATE_PREF_ALWAYS_TOOLTIP"),
        NEVER("VOC_UPDATE_PREF_NEVER", "VOC_UPDATE_PREF_NEVER_TOOLTIP"), 
        ASK("VOC_UPDATE_PREF_ASK", "VOC_UPDATE_PREF_ASK_TOOLTIP");
        
        String _text, _tooltip ;
        UpdatePref(String text, String tooltip) {
            _text = text;
            _tooltip = tooltip;
        }
        
        public String getText() {
            return ResMsgVoc.getString(_text);
        }
        
        public String getTooltip() {
            return ResMsgVoc.getString(_tooltip);
        }
    }     
}
