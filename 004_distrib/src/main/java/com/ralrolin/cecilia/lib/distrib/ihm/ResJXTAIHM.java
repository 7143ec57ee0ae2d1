/*
 * Catalogue of message keys for the JXTA user interface, with static shortcuts that look up or
 * format localized text through one shared instance. getMsg, formatMsg and getResourceName come
 * from ResMsgAbstract. This subclass supplies an ID key and builds the bundle for a locale with
 * ResourceBundle.getBundle. Each constant's value equals its name, so the Java name is also the
 * key that must exist in the bundle. Icons are loaded from a res folder relative to this class's
 * package.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Cette classe donne la correspondance  entre une clé et son message associé dans la locale en cours.
 * Cette classe est specialisee pour les messages de l'IHM JXTA.
 *
 */
public class ResJXTAIHM extends ResMsgAbstract
{
    // Globals utilisés par les interfaces des clients/serveurs et autres
    //-------------------------------------------------------------------
    public final static String GLOBAL_REQ = "GLOBAL_REQ";
    /**
     * Generic labels used for column headers by the table models in this package; each value must
     * exist as a key in the bundle.
     */
    public final static String GLOBAL_REQS = "GLOBAL_REQS";
    public final static String GLOBAL_CLIENT = "GLOBAL_CLIENT";
    public final static String GLOBAL_CLIENTS = "GLOBAL_CLIENTS";
    public final static String GLOBAL_CLIENT_ID = "GLOBAL_CLIENT_ID";
    public final static String GLOBAL_SERVEUR = "GLOBAL_SERVEUR";
    public final static String GLOBAL_SERVEURS = "GLOBAL_SERVEURS";
    public final static String GLOBAL_STOCK_SIZE = "GLOBAL_STOCK_SIZE";
    public final static String GLOBAL_STOP = "GLOBAL_STOP";
    public final static String GLOBAL_STATE = "GLOBAL_STATE";
    public final static String GLOBAL_HISTO = "GLOBAL_HISTO";
    public final static String GLOBAL_AUTHORIZED = "GLOBAL_AUTHORIZED";
    public final static String GLOBAL_ONLINE = "GLOBAL_ONLINE";
    public final static String GLOBAL_TRASH = "GLOBAL_TRASH";
    public final static String GLOBAL_PRIO = "GLOBAL_PRIO";
    public final static String GLOBAL_ENGINES = "GLOBAL_ENGINES";
    public final static String GLOBAL_USE = "GLOBAL_USE";
    public final static String GLOBAL_NAME = "GLOBAL_NAME";
    public final static String GLOBAL_VERSION = "GLOBAL_VERSION";
    public final static String GLOBAL_HOSTNAME = "GLOBAL_HOSTNAME";
    public final static String GLOBAL_DESCRIPTION = "GLOBAL_DESCRIPTION";
    public final static String GLOBAL_CURRENT_REQ = "GLOBAL_CURRENT_REQ";
    public final static String GLOBAL_YES = "GLOBAL_YES";
    public final static String GLOBAL_NO = "GLOBAL_NO";
    public final static String GLOBAL_CPU = "GLOBAL_CPU";
    public final static String GLOBAL_MEM = "GLOBAL_MEM";
    public final static String GLOBAL_OK = "GLOBAL_OK";
    public final static String GLOBAL_CANCEL = "GLOBAL_CANCEL";
    public final static String GLOBAL_TYPES = "GLOBAL_TYPES";

    // Menu Annuler une requete
    //-------------------------------
    public final static String MENU_CANCEL = "MENU_CANCEL";
    /**
     * Keys for the items of the cancel-request menu.
     */
    public final static String MENU_CANCEL_CANCEL_ALL = "MENU_CANCEL_CANCEL_ALL";
    public final static String MENU_CANCEL_TRASH = "MENU_CANCEL_TRASH";
    public final static String MENU_CANCEL_CLIENT = "MENU_CANCEL_CLIENT";
    public final static String MENU_CANCEL_SERVER = "MENU_CANCEL_SERVER";

    // Menu priority pour le changer client
    //-------------------------------------
    public final static String MENU_PRIO_CHANGE_CLIENT = "MENU_PRIO_CHANGE_CLIENT";

    // Menu reseau pout tous les clients
    //----------------------------------
    public final static String MENU_NETWORK = "MENU_NETWORK";
    /**
     * Keys for the network menu items: refresh, server card, refused connections, info request and
     * server shutdown.
     */
    public final static String MENU_NETWORK_REFRESH = "MENU_NETWORK_REFRESH";
    public final static String MENU_NETWORK_SERVER_CARD = "MENU_NETWORK_SERVER_CARD";
    public final static String MENU_NETWORK_REFUSED_CONNECTIONS = "MENU_NETWORK_REFUSED_CONNECTIONS";
    public final static String MENU_NETWORK_ASK_INFO = "MENU_NETWORK_ASK_INFO";
    public final static String MENU_NETWORK_SERVER_SHUTDOWN = "MENU_NETWORK_SERVER_SHUTDOWN";

    // Menu distribution pour la plupart des clients
    //----------------------------------------------
    public final static String MENU_DISTRIBUTION = "MENU_DISTRIBUTION";
    /**
     * Keys for the distribution menu: pause, resume and relaunching all requests or one.
     */
    public final static String MENU_DISTRIBUTION_PAUSE = "MENU_DISTRIBUTION_PAUSE";
    public final static String MENU_DISTRIBUTION_RESUME = "MENU_DISTRIBUTION_RESUME";
    public final static String MENU_DISTRIBUTION_RELAUNCH_ALL = "MENU_DISTRIBUTION_RELAUNCH_ALL";
    public final static String MENU_DISTRIBUTION_RELAUNCH_ONE = "MENU_DISTRIBUTION_RELAUNCH_ONE";

    // Divers
    //--------------------------
    public final static String DLG_CANCEL_ON_SERVER = "DLG_CANCEL_ON_SERVER";
    /**
     * Dialog texts; the texts that take arguments are expected to go through msgFormat rather than
     * getString.
     */
    public final static String DLG_SHUTDOWN_SERVER = "DLG_SHUTDOWN_SERVER";
    public final static String DLG_CANCEL_ALL_REQ = "DLG_CANCEL_ALL_REQ";
    public final static String DLG_CANCEL_FROM_CLIENT = "DLG_CANCEL_FROM_CLIENT";
    public final static String DLG_REQUEST_NUMBER_RELAUNCH = "DLG_REQUEST_NUMBER_RELAUNCH";
    public final static String DLG_NEW_PRIORITY_CLIENT = "DLG_NEW_PRIORITY_CLIENT";
    public final static String DLG_NEW_PRIORITY_CLIENT_ERROR = "DLG_NEW_PRIORITY_CLIENT_ERROR";
    public final static String DLG_REFRESH_STOCK_NOT_EMPTY = "DLG_REFRESH_STOCK_NOT_EMPTY";
    public final static String DLG_TOBEUSED = "DLG_TOBEUSED";
    public final static String DLG_CARD_TITLE = "DLG_CARD_TITLE";
    public final static String DLG_LAST_INFO_RECEIVED = "DLG_LAST_INFO_RECEIVED";

    /**
     * Prompts asking the user to pick a server or a client.
     */
    public final static String DLG_SELECT_SERVER = "DLG_SELECT_SERVER";
    public final static String DLG_SELECT_CLIENT = "DLG_SELECT_CLIENT";


    /**
     * Package-private, so outside code uses the shared instance through the static methods instead
     * of creating its own.
     */
    ResJXTAIHM()
    {
    }
    @Override
    protected String getIDKey()
    {
        // Gives the base class a fixed identifier for this catalogue.
        return "jI";
    }
    @Override
    protected ResourceBundle createBundle(Locale lgg)
    {
        // ResourceBundle.getBundle falls back from the requested locale to the default locale and
        // then to the base bundle, and throws MissingResourceException if none is found.
        return ResourceBundle.getBundle(getResourceName() , lgg);
    }

    /**
     * Partie publique et statique de cette classe. Elle permet d'utiliser directement les methodes statiques
     */
    private static ResJXTAIHM _instance = new ResJXTAIHM();
    /**
     * Returned as the base type, so callers see only the ResMsgAbstract API.
     */
    public static ResMsgAbstract getInstance() { return _instance; }

    /**
     * Raccourci pour getter un msg
     */
    public static String getString(String key)
    {
        // Static shortcut: ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_OK) looks up the text for the
        // current locale through the shared instance.
        return _instance.getMsg(key);
    }

    /**
     * Raccourci pour un msg avec argument
     */
    public static String msgFormat(String key, Object... arguments)
    {
        // The arguments are passed unchanged to formatMsg on the shared instance.
        return _instance.formatMsg(key, arguments);
    }

    /**
     * Recupere une icone
     */
    public static ImageIcon getIcon(String icone)
    {
        // Class.getResource resolves the path against this class's package, so getIcon("a.png")
        // looks for res/a.png beside ResJXTAIHM on the classpath.
        return new ImageIcon(ResJXTAIHM.class.getResource("res/" + icone));
    }

}
