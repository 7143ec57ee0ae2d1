package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/** 
 * CLASSE
 * Ensemble des icones de l'application
 */
public class ResIcoCecilia extends ResIcoAbstract
{
	// ------------------------------------------------------------------------------------------ //
	// CONSTANTES
	// ------------------------------------------------------------------------------------------ //
	public static final String	SPLASH_CECILIA		= "SPLASH_CECILIA";
	public static final String	FRAME_CECILIA		= "FRAME_CECILIA";
	public static final String	FRAME_DEMO			= "FRAME_DEMO";

	public static final String	PREFBANDEAU		= "PREFBANDEAU";

	public static final String	TARGET_VALUE	= "TARGET_VALUE";

	public static final String	BACKGROUND_BLEU			= "BACKGROUND_BLEU"; //$NON-NLS-1$
	public static final String	BACKGROUND_CREPI		= "BACKGROUND_CREPI"; //$NON-NLS-1$
	public static final String	BACKGROUND_CUIR			= "BACKGROUND_CUIR"; //$NON-NLS-1$
	public static final String	BACKGROUND_GOUTTES		= "BACKGROUND_GOUTTES"; //$NON-NLS-1$
	public static final String	BACKGROUND_GRANIT		= "BACKGROUND_GRANIT"; //$NON-NLS-1$
	public static final String	BACKGROUND_MARBRE		= "BACKGROUND_MARBRE"; //$NON-NLS-1$
	public static final String	BACKGROUND_NUAGES1		= "BACKGROUND_NUAGES1"; //$NON-NLS-1$
	public static final String	BACKGROUND_NUAGES2		= "BACKGROUND_NUAGES2"; //$NON-NLS-1$
	
	/**
	 * Constructeur
	 */
	protected ResIcoCecilia()
	{
	}
	
	/**
	 * @see ResIcoAbstract#getIDKey()
	 */
	protected String getIDKey()
	{
		// getIDKey returns the identifier this subclass passes to ResIcoAbstract.
		return "Io";
	}
	
	/**
	 * @see ResIcoAbstract#createBundle(Locale)
	 */
	protected ResourceBundle createBundle( Locale lgg )
	{
		// The bundle is loaded under getResourceName() for the given locale;
		// ResourceBundle.getBundle throws MissingResourceException if that bundle cannot be found.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	// ------------------------------------------------------------------------------------------ //
	// UNIQUE
	// ------------------------------------------------------------------------------------------ //
	/** 
	 * Instance logique permetant d'utiliser cette classe comme une classe statique.
	 */
	private static ResIcoCecilia _instance = new ResIcoCecilia();

	/** 
	 * Retourne l'instance logique pour les appels via l'interface.
	 */
	public static ResIcoAbstract getInstance()
	{
		return _instance;
	}

	/**
	 * Retourne l'icone associee a une clef, a la taille d'icone courante
	 * 
	 * @param key : clef d'acces a l'icone
	 * Ce methode est statique, elle fait un appel a l'instance logique
	 * via getIcon(key, getIconSize()).
	 */
	public static ImageIcon getImageIcon( String key )
	{
		// The icon is fetched at the current shared icon size, so the same key can give an icon of
		// another size after that size changes.
		return _instance.getIcon( key , getIconSize() );
	}
}
