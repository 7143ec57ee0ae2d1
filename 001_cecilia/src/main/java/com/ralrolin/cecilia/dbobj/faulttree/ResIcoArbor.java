package com.ralrolin.cecilia.dbobj.faulttree;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Resource object used for Arbor icons.
 */
public class ResIcoArbor extends ResIcoAbstract {

	/**
	 * Protected builder. To force use of singleton.
	 */
	protected ResIcoArbor() {
	}

	 
	/**
	 * Identifier of this icon resource set, used by the base class.
	 */
	protected String getIDKey() {
		return "Ia";
	}
	 
	protected ResourceBundle createBundle(Locale lgg) {
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	//
	// Icons keys.
	//	

	/** Gate PAND -> ET  */
	public static final String PAND = "PAND";
	
	/** Gate POR -> OU */
	public static final String POR = "POR";

	/** Gate PNAND */
	public static final String PNAND = "PNAND";
	
	/** Gate PNOR */
	public static final String PNOR = "PNOR";
	
	/** Gate PN -> N parmi M */
	public static final String PN = "PN";
	
	/** Gate PNXOR */
	public static final String PNXOR = "PNXOR";
	
	/** Gate PXOR */
	public static final String PXOR = "PXOR";
	
	/** Gate PNOT -> NOT */
	public static final String PNOT = "PNOT";

	/** Gate PITE -> ITE */
	public static final String PITE = "PITE";

	/** Root gate icon */
	public static final String ROOT = "ROOT";
		
	/** Graph variable importance */
	public static final String GRAPHE_PI = "GRAPHE_PI";
	
	/** List item */
	public static final String LIST_ITEM_PI = "LIST_ITEM_PI";
	
	/** List item critical */
	public static final String LIST_ITEM_PI_CRIT = "LIST_ITEM_PI_CRIT";

	public static final String EVENT_GLOBAL_LIST = "EVENT_GLOBAL_LIST";
	
	/**
	 * Created eagerly when the class loads; the protected constructor leaves this as the only
	 * instance.
	 */
	private static ResIcoArbor _instance = new ResIcoArbor();
	public static ResIcoAbstract getInstance() {
		return _instance;
	}

	/**
	 * Getter Image icon, with the default icon size.
	 * @param key Name
	 * @return ImageIcon = Image icon
	 */
	
	public static ImageIcon getImageIcon(String key) {
		// Uses the base class default icon size.
		return _instance.getIcon(key, getIconSize());
	}
	
	/**
	 * Getter Image icon.
	 * @param key Name
	 * @param size Size of the icon
	 * @return ImageIcon = Image icon
	 */
	
	public static ImageIcon getImageIcon(String key, int size) {
		return _instance.getIcon(key, size);
	}
}
