package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Lecture des icones principales.
*/
public class ResIcoCecilia
    extends ResIcoAbstract {

    /** Icones utilisees pour la fenetre. */
    public static final String SPLASH_CECILIA = "SPLASH_CECILIA";
    
    public static final String FRAME_CECILIA = "FRAME_CECILIA";

    public static final String PREFBANDEAU = "PREFBANDEAU";

    /** Curseurs souris utilises pour un mode de liaison. */
    public static final String TARGET_VALUE   = "TARGET_VALUE";

    public static final String BACKGROUND_BLEU    = "BACKGROUND_BLEU";
 
    public static final String BACKGROUND_CREPI    = "BACKGROUND_CREPI";

    public static final String BACKGROUND_CUIR    = "BACKGROUND_CUIR";

    public static final String BACKGROUND_GOUTTES    = "BACKGROUND_GOUTTES";

    public static final String BACKGROUND_GRANIT    = "BACKGROUND_GRANIT";

    public static final String BACKGROUND_MARBRE    = "BACKGROUND_MARBRE";

    public static final String BACKGROUND_NUAGES1    = "BACKGROUND_NUAGES1";
    
    public static final String BACKGROUND_NUAGES2    = "BACKGROUND_NUAGES2";

    /** Empty constructor. */
    protected ResIcoCecilia() {
    }

    /** {@inheritDoc} */
    protected String getIDKey() { return "Io"; }

    /**
     * {@inheritDoc}
     */
    protected ResourceBundle createBundle(Locale lgg) {
        // The bundle is resolved by the resource name for the requested locale; a missing bundle
        // throws MissingResourceException.
        return ResourceBundle.getBundle(getResourceName(), lgg);
    }

    /**
     * Single shared instance created at class load; the constructor is protected so other code
     * goes through getInstance.
     */
    private static ResIcoCecilia _instance = new ResIcoCecilia();

    /** @return the instance of ResIcon object for the context */
    public static ResIcoAbstract getInstance() {
        return _instance;
    }

    /** @return a icon from icon name and its localisation. */
    public static ImageIcon getImageIcon(String key) {
        // Icons are fetched at the size from getIconSize.
        return _instance.getIcon(key, getIconSize());
    }
}
