/*
 * Registers the fault-tree preference options on a shared Preferencies object in a fixed order.
 * The variable color options go first. Then a display category is created, followed by four
 * display option groups. Then a print category is created, followed by the matching print option
 * groups.
 */
package com.ralrolin.cecilia.dbobj.faulttree;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGLDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGLPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableColorPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListPrintPreferencies;

public class FTPreferencies {
	//
	// General preferencies
	//
	public static final String CAT_FT_GENERAL_DISPLAY = "FAULTTREE/DISPLAY";
	/**
	 * Both category keys start with "FAULTTREE/", and each is passed together with "FAULTTREE"
	 * when its category is created below.
	 */
	public static final String CAT_FT_GENERAL_PRINT = "FAULTTREE/PRINT";

	/**
	 * Create categories
	 * @param prefs Preferencies object used to create categories
	 */
	public static void createCategories(Preferencies prefs) {

		// Added before either category exists, so the color options come first in the order
		// options are added.
		prefs.addOptions(new FTVariableColorPreferencies());
		
		// The same localized title is passed for both text arguments. The print category below
		// does the same.
		prefs.addOptions(prefs.createPLugCategorie(
			CAT_FT_GENERAL_DISPLAY, "FAULTTREE",
			ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE"),
			ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE"),
			ResMsgArbor.getString("OPT_ARBOR_VIEW_PANEL")));
		
		prefs.addOptions(new FTVariableListDisplayPreferencies());
		prefs.addOptions(new FTEquationViewDisplayPreferencies());
		prefs.addOptions(new EGLDisplayPreferencies());
		prefs.addOptions(new ListCriticityPreferencies());
		
		prefs.addOptions(prefs.createPLugCategorie(
			CAT_FT_GENERAL_PRINT, "FAULTTREE",
			ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE"),
			ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE"),
			ResMsgArbor.getString("OPT_ARBOR_VIEW_PANEL")));
		
		// The print groups mirror the display ones: variable list, equation view, EGL and
		// criticity list.
		prefs.addOptions(new FTVariableListPrintPreferencies());
		prefs.addOptions(new FTEquationViewPrintPreferencies());
		prefs.addOptions(new EGLPrintPreferencies());
		prefs.addOptions(new ListCriticityPrintPreferencies());

	}

}
