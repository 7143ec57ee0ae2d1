/*
 * Defines the colour settings for fault tree items: three background colours for normal, selected
 * and last-selected items, and five text colours for normal, locked, external-reference, true and
 * false items. Each colour is a field with a default, and its editing, loading and saving are
 * handled by the colour category base class. The static getColor reads a saved colour back from a
 * plugin's options without needing an instance. It builds the same PREF_KEY-plus-'#' key form that
 * getColor expects.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldColor;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsColorCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * the preferencies of the fault tree display
 */
public class FTVariableColorPreferencies extends PrefFieldsColorCategory {

	// plugin
	public static	String	PREF_KEY = FTVariableColorPreferencies.class.getName();
	
	// Champs disponibles
	/**
	 * couleur de fond standard
	 */
	public static final String	FIELD_NORMAL = "EvtNormal";
	/**
	 * couleur de fond de selection
	 */
	public static final String	FIELD_SELECTED = "EvtSelected";
	/**
	 * couleur de fond de selection du derniere element
	 */
	public static final String	FIELD_SELECTED_LAST = "EvtSelectedLast";
	/**
	 * Couleur de caracteres standards
	 */
	public static final String	FIELD_FORE_NORMAL = "EvtForeNormal";
	/**
	 * Couleur de caracteres verrouilles
	 */
	public static final String	FIELD_FORE_LOCKED = "EvtLocked";
	/**
	 * Couleur de caracteres ayant des reference externes
	 */
	public static final String	FIELD_FORE_EXTERN = "EvtForeExtern";
	/**
	 * Couleur de caracteres vrai
	 */
	public static final String	FIELD_FORE_TRUE = "EvtTrue";
	/**
	 * Couleur de caracteres faux
	 */
	public static final String	FIELD_FORE_FALSE = "EvtFalse";
	
	/**
	 * Used as the default of the matching field in createFields.
	 */
	public static final Color	COLOR_BACK_NORMAL = Color.white;
	public static final Color	COLOR_BACK_SELECTED = new Color(216, 216, 216);
	public static final Color	COLOR_BACK_LAST = new Color(165, 165, 165);
	
	public static final Color	COLOR_FORE_NORMAL = Color.black;
	public static final Color	COLOR_FORE_LOCKED = Color.blue;
	public static final Color	COLOR_FORE_EXTERN = new Color(0xB7, 0x64, 0x64);
	public static final Color	COLOR_FORE_TRUE = new Color(0x00, 0x84, 0x00);
	public static final Color	COLOR_FORE_FALSE = new Color(0xFF, 0x2d, 0x54);
	
	/**
	 * Reads the option stored under PREF_KEY, '#' and the field key, for example PREF_KEY +
	 * "#EvtTrue". The int -1 is the "not set" marker, so it returns null and the caller must
	 * supply its own default. A stored -1, which new Color(int) would read as opaque white, is
	 * treated the same way.
	 */
	public static Color	getColor(Plugable plugable, String key)
	{
		final	int	rgb = PlugableUtility.getIntOpt(plugable, FTVariableColorPreferencies.PREF_KEY+'#'+key, -1);
		if(rgb == -1)
			return(null);
		// Color(int) uses the low 24 bits as RGB, and the result is always opaque.
		return(new Color(rgb));
	}
	
	@Override
	protected List<PrefFieldColor> createFields()
	{
		// The fields keep the order in which they are added here, with the external colour before
		// the locked one. This order differs from the order in which the constants are declared.
		final	ArrayList<PrefFieldColor> fields = new ArrayList<PrefFieldColor>();
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_BACK_NORMAL"), FIELD_NORMAL, 
				COLOR_BACK_NORMAL));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_BACK_SELECT"), FIELD_SELECTED, 
				COLOR_BACK_SELECTED));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_BACK_LAST"), FIELD_SELECTED_LAST, 
				COLOR_BACK_LAST));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_FORE_NORMAL"), FIELD_FORE_NORMAL, 
				COLOR_FORE_NORMAL));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_FORE_EXTERN"), FIELD_FORE_EXTERN, 
				COLOR_FORE_EXTERN));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_FORE_LOCK"), FIELD_FORE_LOCKED, 
				COLOR_FORE_LOCKED));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_FORE_TRUE"), FIELD_FORE_TRUE, 
				COLOR_FORE_TRUE));
		fields.add(new PrefFieldColor(
				ResMsgArbor.getString("PREF_COLOR_FORE_FALSE"), FIELD_FORE_FALSE, 
				COLOR_FORE_FALSE));
		
		return(fields);
	}
	
	@Override
	public String getKey()
	{
		return(PREF_KEY);
	}


	// ============================================================================================
	@Override
	public JPanel getPanel()
	{
		// Builds the panel through the base category's makeContent.
		return(makeContent());
	}
	
	@Override
	public String getInfo(String key)
	{
        // Only these five keys are answered; any other key yields null.
        if("plugin.key".equals(key))					return(PREF_KEY);
        if("plugin.key.path".equals(key))			return("FAULTTREE");
        if("plugin.name".equals(key))	       		return(ResMsgVoc.getString("VOC_COLORS"));
        if("plugin.title".equals(key))	       		return(ResMsgVoc.getString("VOC_ARBOR")+" - "+ResMsgVoc.getString("VOC_COLORS"));
        if("plugin.description".equals(key))			return(ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE")+" - "+ResMsgVoc.getString("VOC_COLORS"));
 		return(null);
	}
	
	@Override
	public Icon getIcon(String key)
	{
		// Returns the same palette icon whatever the key.
		return(ResIcoCore.getImageIcon("PALETTE"));
	}
}
