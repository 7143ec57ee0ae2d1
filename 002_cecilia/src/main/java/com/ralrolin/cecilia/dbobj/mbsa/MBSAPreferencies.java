package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralCatsPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaEventListDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.simul.DebugPreferencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

/**
 * Les preferences MBSA (modeles Altarica) : la categorie d'affichage "MBSA/DISPLAY" et ses pages,
 * et la page de debug de la simulation, sous la categorie "MBSA".
 */
public class MBSAPreferencies {

	/** Categorie des preferences d'affichage MBSA */
	public static final String CAT_MBSA_DISPLAY = GeneralCatsPreferencies.CAT_MBSA + "/DISPLAY";

	/**
	 * Only static members: the class is never instantiated.
	 */
	private MBSAPreferencies() {
	}

	/**
	 * Ajoute les categories et les pages MBSA (apres GeneralCatsPreferencies.createCategories).
	 */
	public static void createCategories(Preferencies prefs, CeciliaAppl appl) {
		// The category comes before its pages, as for the fault tree preferences.
		prefs.addOptions(prefs.createPLugCategorie(
			CAT_MBSA_DISPLAY, GeneralCatsPreferencies.CAT_MBSA,
			ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE"),
			ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE"),
			ResMsgOcas.getString(ResMsgOcas.PREF_MBSA_TAB_DESCRIPTION)));

		// The pages go in this order, after the category created above; the debug page is the only
		// one built with the application.
		prefs.addOptions(new AltaContentDisplayPreferencies());
		prefs.addOptions(new AltaEventListDisplayPreferencies());
		prefs.addOptions(new DebugPreferencies(appl));
	}
}
