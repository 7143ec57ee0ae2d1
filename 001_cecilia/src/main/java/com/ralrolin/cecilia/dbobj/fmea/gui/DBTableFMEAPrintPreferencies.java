/*
 * Declares two boolean content preferences for FMEA printing, analysis and attributes, together
 * with their settings panel. createFields registers each field under a key constant, makeContent
 * builds check boxes for those keys through getPref, and getInfo places the category under the
 * general print preferences. DBTableFMEAOutputOptions reads the same keys, through PREF_KEY, to
 * decide what a print or export contains.
 */
package com.ralrolin.cecilia.dbobj.fmea.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** Preferences d'impression des tables d'AMDEC pour Cecilia.
 */
public class DBTableFMEAPrintPreferencies extends PrefFieldsCategory
{
    /** La CLE pour l'acces aux preferences d'impression d'AMDEC.
     */
    public static String PREF_KEY = DBTableFMEAPrintPreferencies.class.getName();

    /** Donnees sur la table d'amdec.
     */
    public static final String PREF_CONT_ANALYSIS = "Content.Analysis";

    /** Attributs des equipements et des effets/causes.
     */
    public static final String PREF_CONT_ATTRIBUTE   = "Content.Attribute";

    /** Panel pour interagir avec une PreferenceTreePanel
     */
    JPanel  _perfsPanel;

    
    /**
     * Both fields start selected, so a user who never opens this panel gets analysis and attribute
     * content in outputs that read these preferences.
     */
    @Override
    protected List<PrefFieldBoolean> createFields()
    {
        List<PrefFieldBoolean> prefs = new ArrayList<PrefFieldBoolean>();

        prefs.add(new PrefFieldBoolean(
                ResMsgArbor.getString("KEY_0377"), PREF_CONT_ANALYSIS)
                .setSelected(true));

        prefs.add(new PrefFieldBoolean(
                ResMsgVoc.getString("VOC_ATTRIBUTE"),
                PREF_CONT_ATTRIBUTE).setSelected(true));

        return prefs;
    }

    
    public String getKey()
    {
        return PREF_KEY;
    }

    /** Creation du widget associe.
     */
    JCheckBox createIHM(String keyPref)
    {
        // Looks up the field that createFields registered under keyPref; the key has to be one of
        // the two content constants.
        return getPref(keyPref).createCheckBox();
    }
    
    /** Creation du content IHM.
     */
    protected JPanel makeContent()
    {
        // The panel is built on the first call and then cached, so later calls return the same
        // components.
        if( _perfsPanel == null ) {
            _perfsPanel = new JPanel(new GridBagLayout());
            int idxPanel = 0;
            // Panel des contenus selectionnes.
            JPanel analysisPanel = new JPanel(new GridBagLayout());
            analysisPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc
                    .getString("VOC_CONTENTS")));

            {
                analysisPanel.add(createIHM(PREF_CONT_ANALYSIS), new GridBagConstraints(
                        0, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 5, 1, 5), 0,
                        0));

                analysisPanel.add(createIHM(PREF_CONT_ATTRIBUTE), new GridBagConstraints(
                        0, 1, 1, 1, 1.0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0,
                        0));

             }
            
            // The content group goes in row 0, and idxPanel then moves to 1 for the filler.
            _perfsPanel.add(analysisPanel, new GridBagConstraints(0,
                    idxPanel++, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0,
                    0));
       
            
           // The empty panel takes the leftover space (weights 0.5, fill BOTH), which keeps the
           // content group at the top.
           _perfsPanel.add(new JPanel(), new GridBagConstraints(0, idxPanel++, 1, 1, 0.5,
                    0.5, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

            
        }
        return _perfsPanel;
    }
    
    // *************************************************************************
    // *****************                                     *******************
    // ***************** Les accesseurs pour les préférences *******************
    // *****************                                     *******************
    // *************************************************************************

    
    public String getInfo(String key)
    {
        // The "plugin.key.path" value "GENERAL/PRINT" places this category under the general print
        // node; any other key returns null.
        if( "plugin.key".equals(key) ) {
            return PREF_KEY;
        } else if( "plugin.key.path".equals(key) ) {
            return "GENERAL/PRINT";
        } else if( "plugin.name".equals(key) ) {
            return ResMsgVoc.getString("VOC_FMEA");
        } else if( "plugin.title".equals(key) ) {
            return ResMsgVoc.getString("VOC_FMEA");
        } else if( "plugin.description".equals(key) ) {
            // The description joins the general print title and the FMEA label with " - ".
            return ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE") + " - "
                    + ResMsgVoc.getString("VOC_FMEA");
        } else {
            return null;
        }
    }

    public Icon getIcon(String key)
    {
        // The same icon is returned for any key.
        return ResIcoCore.getImageIcon("FOLDER_FMEA_");
    }

    public Component getPanel()
    {
        // Delegates to makeContent, so every call gets the same cached panel.
        return makeContent();
    }


}
