package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;

/**
 * Categories de preferences dans Cecilia.
 * 
 */
public class GeneralCatsPreferencies
{
	/** Categories preference "GENERAL" */
	public static final String	CAT_GENERAL	= "GENERAL";

	/** Categories preference "GENERAL/PRINT" */
	public static final String	CAT_GENERAL_PRINT	= "GENERAL/PRINT";

	/** Categories preference "FAULTTREE" */
	public static final String	CAT_FAULTTREE	= "FAULTTREE";

	/** Categories preference "MBSA" */
	public static final String	CAT_MBSA	= "MBSA";


	/**
	 * Creation des categories dans la fenetre des preferences.
	 * 
	 * @param prefs : Fenetre des preferences
	 */
	public static void createCategories(Preferencies prefs)
	{
		// Categories de preferences "GENERAL"
		prefs.addOptions(prefs.createPLugCategorie(CAT_GENERAL, null, ResMsgVoc.getString("VOC_GENERAL"), ResMsgCore
				.getString("PREF_GENERAL_GENERAL_TITLE"), ResMsgCore.getString("PREF_GENERAL_GENERAL_PANEL")));

		// Categories de preferences "FAULTTREE"
		prefs.addOptions(prefs.createPLugCategorie(CAT_FAULTTREE, null, ResMsgCore.getString("PREF_GENERAL_FAULTTREE"),
				ResMsgCore.getString("PREF_GENERAL_FAULTTREE_TITLE"), ResMsgCore.getString("PREF_GENERAL_FAULTTREE_PANEL")));

		// Categories de preferences "MBSA"
		prefs.addOptions(prefs.createPLugCategorie(CAT_MBSA, null, ResMsgVoc.getString("VOC_MBSA"), ResMsgCore.getString("PREF_GENERAL_MBSA_TITLE"), ResMsgCore
				.getString("PREF_GENERAL_MBSA_PANEL")));
	}

}
