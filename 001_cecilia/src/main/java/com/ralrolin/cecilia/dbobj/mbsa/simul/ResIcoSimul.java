/*
 * Gives the simulation code static access to its icons through one ResIcoSimul instance created
 * when the class loads. Callers pass one of the key constants to getImageIcon, which asks the
 * inherited getIcon for that key at the size given by getIconSize. The bundle behind it is built
 * by createBundle from getResourceName and a locale.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 ** gestion des  icons
 **/

public class ResIcoSimul
        extends ResIcoAbstract     // une abstract clasee ressource
{
    /**
     * Each key's value is its own name. DebugPreferencies passes SIMULATION to get its plugin
     * icon.
     */
    public static final String  SIMULATION                          = "SIMULATION"          ;
    public static final String  GO_BACK                             = "GO_BACK"             ;
    public static final String  GO_DEBUG                            = "GO_DEBUG"            ;
    public static final String  GO_EVENT                            = "GO_EVENT"            ;
    public static final String  GO_FORW                             = "GO_FORW"             ;
    public static final String  GO_INIT                             = "GO_INIT"             ;
    public static final String  GO_NEXT                             = "GO_NEXT"             ;
    public static final String  GO_SAVE                             = "GO_SAVE"             ;
    public static final String  GO_START                            = "GO_START"            ;
    public static final String  GO_STATE                            = "GO_STATE"            ;
    public static final String  GO_STOP                             = "GO_STOP"             ;
 
    public static final String  FIRE_ENABLE                         = "FIRE_ENABLE"        ;

     public static final String  FIRE_DISABLE                        = "FIRE_DISABLE"          ;
     public static final String  FIRE_SELECT                                 = "FIRE_SELECT"     ;
 
    public static final String SORT_ASCENDANT = "SORT_ASCENDANT";
    public static final String SORT_DESCENDANT = "SORT_DESCENDANT";
       public static final String SELECT_CHOICE = "SELECT_CHOICE";
 
   /**
    * classe de ressource static non instanciable
    */
    protected ResIcoSimul()
        {}

    /**
    * retourne le nom de la clef de la bundle  (ResourceBundle) 
    */
    protected String getIDKey()
        {
        // Value returned to the base class as this resource's key.
        return "Is";
        }

    /**
    * construit le bundle pour cette application
    *
    @param lgg  : langue du bundle 
    */
    protected ResourceBundle createBundle(Locale lgg)
        {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle is found for the
        // name and locale.
        return ResourceBundle.getBundle(getResourceName(), lgg);
        }


    /*
    * Methodes static simplifiant l'accés aux données 
    */
    private static ResIcoSimul _instance               = new ResIcoSimul();

    /**
     * retourne l'unique instance dépositaire de la bundle de ressource
     */
    public static ResIcoAbstract getInstance()
        {
        // Returns the shared instance typed as the base class.
        return _instance;
        }
    
    public static ImageIcon getImageIcon(String key)
        {
        // The size comes from the inherited getIconSize, so every icon fetched here is requested
        // at that same size.
        return _instance.getIcon(key, getIconSize() );
        }
 
}
