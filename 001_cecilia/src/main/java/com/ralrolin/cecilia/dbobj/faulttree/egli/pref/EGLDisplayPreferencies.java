package com.ralrolin.cecilia.dbobj.faulttree.egli.pref;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.egli.gui.EventGlobalListModel;
import com.ralrolin.cecilia.dbobj.faulttree.pref.PrefFieldFilterSelectEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Preferencies for event global list display
 *
 */
public class EGLDisplayPreferencies extends PrefFieldsCategory
{
    /** Clé d'identification de la préférence */
    public static String    PREF_KEY=EGLDisplayPreferencies.class.getName();

    /** Filter select, flags filter sur les évènements sélectionnés */
    public static final String        PREF_FILTER_SELECT= PREF_KEY + "#FilterSelect";
    /** Préférence des filtres sur les évènements sélectionné */
    protected PrefFieldFilterSelectEvent _prefFilterSelect= new PrefFieldFilterSelectEvent(PREF_FILTER_SELECT) ;

    /**
     * Panel preference graphique
     */
    JPanel _perfsELPanel= null;

    /**
     * Hidden for reader users
     */
    @Override
    public boolean isInvisibleIfReader() { return true; }

    /**
     * Liste des préférences à gérer
     */
    @Override
    protected List<PrefFieldBoolean> createFields()
              { return EventGlobalListModel.createFields(); }
    /**
     * Key of plugin
     */
    @Override
    public String getKey() { return PREF_KEY; }

    /**
     * Construit le panel de préférence principal à insérer dans le listing des préférences de CECILIA
     */
    @Override
    protected JPanel makeContent()
    {
        // The panel is built once and cached, so repeated getPanel calls return the same instance.
        if (_perfsELPanel==null)
        {
            // Row 0 holds the selection filter at natural size; row 1 holds the inherited fields
            // and takes all extra space.
            this._perfsELPanel= new JPanel();
            this._perfsELPanel.setLayout(new GridBagLayout());

            // Define the state filter of events
            //----------------------------------
            this._perfsELPanel.add
                (_prefFilterSelect.makeContent(),
                 new GridBagConstraints(0,0, 1,1, 0,0,
                                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                        new Insets(5,0,0,0), 0,0));
            // Graphic preferencies
            //---------------------
            this._perfsELPanel.add
                (super.makeContent(),
                 new GridBagConstraints(0,1, 1,1, 1,1,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets(0,0,5,0), 0,0));
        }

        return _perfsELPanel;
    }

    /**
     * Panel of the preference
     */
    @Override
    public JPanel getPanel() { return makeContent(); }

    /**
     * Plugin information by key
     */
    @Override
    public String getInfo(String infoKey_p)
    {
        // Unrecognised keys return null; the key path places this page under the fault tree
        // display group.
        if      ("plugin.key".equals(infoKey_p))  return PREF_KEY;
        else if ("plugin.key.path".equals(infoKey_p))  return "FAULTTREE/DISPLAY";
        else if ("plugin.name".equals(infoKey_p))         return ResMsgObj.getString("EGL_TITLE");
        else if ("plugin.title".equals(infoKey_p))        return ResMsgObj.getString("EGL_TITLE");
        else if ("plugin.description".equals(infoKey_p))  return ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE")+
                                                                 " - "+ResMsgObj.getString("EGL_TITLE");
        else return null;
    }
    /**
     * Icon of the plugin
     */
    @Override
    public Icon getIcon(String key_p) { return ResIcoArbor.getImageIcon("EVENT_GLOBAL_LIST"); }

    /**
     * Loads the preferences
     */
    @Override
    protected void load(Plugable launcher)
    {
        // The inherited fields load first, then the selection filter, which uses its own key under
        // PREF_KEY.
        super.load(launcher);

        // Chargement des préférences du filtre de sélection
        //--------------------------------------------------
        _prefFilterSelect.load(launcher);
    }

    /**
     * Saves the preferences
     */
    @Override
    protected void save(Plugable launcher)
    {
        // Sauvegarde des préférences du filtre de sélection
        //--------------------------------------------------
        _prefFilterSelect.save(launcher);

        // Save mirrors load in reverse: the filter is saved before the inherited fields.
        super.save(launcher);
    }
}
