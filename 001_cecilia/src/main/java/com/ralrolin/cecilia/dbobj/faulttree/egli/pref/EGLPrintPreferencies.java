/*
 * Defines the preference category for printing the event global list, whose boolean fields come
 * from EventGlobalListModel.createFields(), so it offers the same field set as the display
 * preferences. The category is keyed by its class name and is hidden for reader users. The panel
 * is built by the inherited makeContent(), and getInfo and getIcon give the identity the plugin
 * framework shows.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.pref;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.egli.gui.EventGlobalListModel;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;

/**
 * Preferencies for event global list print
 *
 */
public class EGLPrintPreferencies extends PrefFieldsCategory
{
    /** Clé d'identification de la préférence */
    public static String PREF_KEY=  EGLPrintPreferencies.class.getName();

    /**
     * Liste des préférences à gérer
     */
    @Override
    protected List<PrefFieldBoolean> createFields()
    	          { return EventGlobalListModel.createFields(); }
    /**
     * Hidden for reader users
     */
    @Override
    public boolean isInvisibleIfReader() { return true; }

    /** 
     * Key of plugin
     */
    @Override
    public String getKey() { return PREF_KEY; }

    /** 
     * Plugin information by key
     */
    @Override
    public String getInfo(String key_p)
    {
    	// Each plugin key has its own text: "plugin.key.path" gives "FAULTTREE/PRINT", and name
    	// and title share the EGL_TITLE text. Any other key, null included, returns null, because
    	// the literal's equals call is false for null.
    	if      ("plugin.key".equals(key_p)) return PREF_KEY;
    	else if ("plugin.key.path".equals(key_p))         return "FAULTTREE/PRINT";
    	else if ("plugin.name".equals(key_p))         return ResMsgObj.getString("EGL_TITLE");
    	else if ("plugin.title".equals(key_p))        return ResMsgObj.getString("EGL_TITLE");
    	else if ("plugin.description".equals(key_p))  return ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE")+
       	                                                   " - "+ResMsgObj.getString("EGL_TITLE");
    	else return null;
    }

    /**
     * Icon of the plugin
     */
    @Override
    public Icon getIcon(String key_p) {  return ResIcoArbor.getImageIcon("EVENT_GLOBAL_LIST") ; }

    /**
     * Panel of the preference
     */
    @Override
    public Component getPanel() { return makeContent(); }
}
