package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/** 
  * Resource for icon 
  */
public class ResIcoCompute extends ResIcoAbstract {

	/** Batch */
	public static final String PLUGIN_BATCH = "PLUGIN_BATCH";

	/** Compute, MCS Compute*/
	public static final String PLUGIN_MCS = "PLUGIN_MCS";

	/** MEL Compute */
	public static final String PLUGIN_MEL = "PLUGIN_MEL";

	/** DEBUG */
	public static final String PLUGIN_DEBUG = "PLUGIN_DEBUG";

	public static final String PLUGIN_SYNTHESE = "PLUGIN_SYNTHESE";

	public static final String CAA_LEVEL_1 = "CAA_LEVEL_1";

	public static final String CAA_LEVEL_2 = "CAA_LEVEL_2";

	public static final String CAA_LEVEL_3 = "CAA_LEVEL_3";

	public static final String CAA_LEVEL_4 = "CAA_LEVEL_4";

	public static final String CAA_LEVEL_X = "CAA_LEVEL_X";

	public static final String BUT_EDIT_COMPUTE = "BUT_EDIT_COMPUTE";

	/** Default constructor not redefine */
	protected ResIcoCompute(){
		//Nothing
	}

	/** {@inheritDoc} */
	@Override protected String getIDKey(){
		return "If"; //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override protected ResourceBundle createBundle(Locale lgg){
		// The bundle is looked up for the requested locale, so a missing translation falls back
		// through the usual ResourceBundle chain.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	/** Only one instance of {@link ResIcoCompute}. */
	private static ResIcoCompute _instance = new ResIcoCompute();

	/** Return {@link #_instance} of {@link ResIcoCompute} */
	public static ResIcoAbstract getInstance(){
		return _instance;
	}

	/** short hand method */
	public static ImageIcon getImageIcon(String key){
		// Icons are always fetched at the size returned by getIconSize(), so every caller gets the
		// same dimension.
		return _instance.getIcon(key, getIconSize());
	}

	/** Return the URL of the resource path registered for key, or null */
	@Override public URL getResource(String key){
		String path = getPrivateString(key);
		if (path != null){
			// The path is resolved against this class, so a relative path is looked up next to
			// this package on the class path.
			return getClass().getResource(path);
		}
		// A key with no registered path gives null here instead of an exception.
		return null;
	}
}
