package com.ralrolin.cecilia.lib.distrib;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * Handles everything resource bundle : find the proper file and the proper key.
 *
 */
public class ResJXTA extends ResMsgAbstract {

	/** ----------------------- GLOBAL ERRORS ------------------------- */
	/** Global errors for which we have only a message*/
	public static final String GLOBAL_ERRORS="GLOBAL_ERRORS";
	
	/** message used to indicate that there's a priority change for a client request 
	 * (message both based on the new and old priority client)*/
	public static final String GLOBAL_PRIO="GLOBAL_PRIO";
	
	/** indicates that a file is being removed because there's too much files in a directory*/
	public static final String GLOBAL_REMOVING="GLOBAL_REMOVING";
	
	
	
	/** ----------------------- ENGINE ------------------------- */
	/** Path of Engine Software unknown*/
	public static final String ENGINE_WRONG_PATH="ENGINE_WRONG_PATH";
	/** Message says that file is being preprocessed, objective -> launch the same command*/
	public static final String ENGINE_PREPROC="ENGINE_PREPROC";
	/** Message says that launching a file*/
	public static final String ENGINE_LAUNGING="ENGINE_LAUNGING";
	/** When launching a file, plus code but we don't know what is the error*/
	public static final String ENGINE_BAD_EXIT="ENGINE_BAD_EXIT";
    /** Generic message when the engine ends with errors*/
	public static final String ENGINE_ERROR="ENGINE_ERROR";
    /** Generic message when the engine ends without errors*/
	public static final String ENGINE_NOERROR="ENGINE_NOERROR";
	/** Generic message for the result of Aralia when Memory is exhausted*/
	public static final String ENGINE_ARALIA_MEMORYEXHAUSTED="ENGINE_ARALIA_MEMORYEXHAUSTED";
	/** Generic message, says Aralia has answered because of timeout*/
	public static final String ENGINE_ARALIA_TIMEELAPSED="ENGINE_ARALIA_TIMEELAPSED";
	/** When Aralia asks for a correct answer*/
	public static final String ENGINE_ARALIA_YOURANSWER="ENGINE_ARALIA_YOURANSWER";
	/** When Aralia is unable to open the file*/
	public static final String ENGINE_ARALIA_UNABLETOOPENFILE="ENGINE_ARALIA_UNABLETOOPENFILE";
	/** When Aralia has a bad license*/
	public static final String ENGINE_ARALIA_ERROR_BAD_LICENSE="ENGINE_ARALIA_ERROR_BAD_LICENSE";
	/** When the Aralia DLL is missing*/
	public static final String ENGINE_ARALIA_ERROR_NO_DLL="ENGINE_ARALIA_ERROR_NO_DLL";
	/** When Aralia is badly built - an error aralia returns when executed with unexisting options*/
	public static final String ENGINE_ARALIA_ERROR_VERSION="ENGINE_ARALIA_ERROR_VERSION";
	/** When lowstart doesn't finish on time*/
	public static final String ENGINE_LOWSTART_TIME_OUT="ENGINE_LOWSTART_TIME_OUT";
	/** When lowstart is asked for an absolute memory limit*/
	public static final String ENGINE_LOWSTART_MEMORY_ABS="ENGINE_LOWSTART_MEMORY_ABS";
	/** When lowstart is asked for a relative memory limit*/
	public static final String ENGINE_LOWSTART_MEMORY_REL="ENGINE_LOWSTART_MEMORY_REL";
	/** message says there are too many errors thus the connection is interrupted*/
	public static final String ENGINE_TOO_MANY_ERROR="ENGINE_TOO_MANY_ERROR";
    /** message says that BAN is not configured for the server : it is not in the path*/
    public static final String ENGINE_BAN_NOT_IN_PATH="ENGINE_BAN_NOT_IN_PATH";
    /** message says that BAN is too old*/
    public static final String ENGINE_XBAN_ERROR_VERSION="ENGINE_XBAN_ERROR_VERSION";
    /** message says that there was an exception */
    public static final String ENGINE_XBAN_ERROR_EXCEPTION="ENGINE_XBAN_ERROR_EXCEPTION";
	
	
	/** ----------------------- REQUEST ------------------------- */
	/** Message says that a file has already been received, so that a relaunch is asked*/
	public static final String REQUEST_RELAUNCH="REQUEST_RELAUNCH";
	/** Message says that a file has already been received, so that a relaunch is asked
	 (message based in parameter on the new server computer name)*/
	public static final String REQUEST_RELAUNCH_ON="REQUEST_RELAUNCH_ON";
	/** Message says that a file has already been received but in another computer so that the relaunch
	 * of the one serverless request is impossible (message based in paramter on the client computer name)*/
	public static final String REQUEST_RELAUNCH_BAD="REQUEST_RELAUNCH_BAD";
	/** End of the request, message dispalys if errors*/
	public static final String REQUEST_FINISHED="REQUEST_FINISHED";
	/** Message says to client that the request corresponding to the given Id has 
	 * already be done thus it is no longer in the consigne*/
	public static final String REQUEST_NO_MORE_IN_STOK="REQUEST_NO_MORE_IN_STOK";
	
	/** ----------------------- FILE ------------------------- */
	/** message says that a file has been sent (message based in parameter on the client computer name)*/
	public static final String FILE_SENT="FILE_SENT";
	/** message say that we want to copy a file, took too much time*/
	public static final String FILE_COPY="FILE_COPY";
	/** message that file has been copied.*/
	public static final String FILE_COPY_OK="FILE_COPY_OK";
	/** message say that the application couldn't write the file downloaded*/
    public static final String FILE_WRITING_ERROR="FILE_WRITING_ERROR";
	
	/** ----------------------- NETWORK ------------------------- */

	/** message says hat the peer has not been found on the jxta networkcategory*/
	public static final String NETWORK_PEER_ERROR="NETWORK_PEER_ERROR";
    /** Generic message for connexion errors*/
	public static final String NETWORK_ERROR="NETWORK_ERROR";
	/** impossible to open a new pipe*/
	public static final String NETWORK_PIPE_CONNECT_ERROR="NETWORK_PIPE_CONNECT_ERROR";
	/** Generic message to indicate that the search for peers has finished*/
	public static final String NETWORK_SCAN_FINISHED="NETWORK_SCAN_FINISHED";
	/** Message to indicate that the search has finished bur no peers were found*/
	public static final String NETWORK_SCAN_FINISHED_WITHOUT_PEER="NETWORK_SCAN_FINISHED_WITHOUT_PEER";
	/** Generic message to indicate that the search for a peer begins*/
	public static final String NETWORK_SCAN_BEGIN="NETWORK_SCAN_BEGIN";
	/** Generic message to indicate that there was an error while searching for a peer*/
	public static final String NETWORK_SCAN_ERROR="NETWORK_SCAN_ERROR";
    /** message says an analyse of the results is launched*/
	public static final String NETWORK_SCAN_ANALYSE="NETWORK_SCAN_ANALYSE";
	/** Generic message to indicate that the connection has finished*/
	public static final String NETWORK_CONNECT_FINISHED="NETWORK_CONNECT_FINISHED";
	/** Generic message to indicate that the connection begins*/
	public static final String NETWORK_CONNECT_BEGIN="NETWORK_CONNECT_BEGIN";
	/** message says that the peers knows it's unlinked to jxta when it wants to demand a new request 
	 * (can occur after a reconnect to proxy...)*/
	public static final String NETWORK_CONNECT_NOT_ONLINE="NETWORK_CONNECT_NOT_ONLINE";
	/** message says that the peer is not authorized to connect*/
	public static final String NETWORK_CONNECT_NOT_AUTHORIZED="NETWORK_CONNECT_NOT_AUTHORIZED";
	/** generic message for a connexion stopping*/
	public static final String NETWORK_STOP_ERROR="NETWORK_STOP_ERROR";
	/** generic message for a stopping ok*/
	public static final String NETWORK_STOP_OK="NETWORK_STOP_OK";
	/** generic message for a connexion closing*/
	public static final String NETWORK_PIPE_CLOSING="NETWORK_PIPE_CLOSING";
	/** generic message for a closing ok*/
	public static final String NETWORK_PIPE_CLOSING_OK="NETWORK_PIPE_CLOSING_OK";
	/** generic message for an error while closing a connexion*/
	public static final String NETWORK_PIPE_CLOSING_ERROR="NETWORK_PIPE_CLOSING_ERROR";
	/** error can occur when the peer shutdown itself, it stops listenning to the broadcast pipe*/
	public static final String NETWORK_PIPE_STOP_LISTENNING="NETWORK_PIPE_STOP_LISTENNING";
	/** message says that a client has been authorized*/
	public static final String NETWORK_CLIENT_AUTHORIZED="NETWORK_CLIENT_AUTHORIZED";
	/** message says that an client has been forbiden*/
	public static final String NETWORK_CLIENT_FORBIDEN="NETWORK_CLIENT_FORBIDEN";
	/** message that is sent back to client for which the client has been forbiden explaining why*/
	public static final String NETWORK_CLIENT_FORBIDEN_MESSAGE="NETWORK_CLIENT_FORBIDEN_MESSAGE";
	/** message sent back to a client forbiden because of a wrong version*/
	public static final String NETWORK_CLIENT_FORBIDEN_WRONG_VERSION_MESSAGE="NETWORK_CLIENT_FORBIDEN_WRONG_VERSION_MESSAGE";
	/** message say that a client has disconnected*/
	public static final String NETWORK_CLIENT_DISCONNECTED="NETWORK_CLIENT_DISCONNECTED";
	/** message generated if the server can't connect the client, a consigne is created*/
	public static final String NETWORK_CLIENT_NOT_ONLINE_CONSIGNE_CREATED="NETWORK_CLIENT_NOT_ONLINE_CONSIGNE_CREATED";
	/** message say that the request has not been added because of an error jxta*/
	public static final String NETWORK_CLIENT_REQUEST_REMOVED="NETWORK_CLIENT_REQUEST_REMOVED";
	/** message when the server receive a message from an unknown peer*/
    public static final String NETWORK_MESSAGE_FROM_UNKNOWN_PEER="NETWORK_MESSAGE_FROM_UNKNOWN_PEER";
	
	/** ----------------------- REQUEST ------------------------- */
	/** Message says that request with the given ID receives doesn't match the client id*/
	public static final String REQUEST_INVALID_CLIENT_ID="REQUEST_INVALID_CLIENT_ID";
	/** Message that the server receives a request it is not the server for*/
	public static final String REQUEST_INVALID_SERVER_FOR_REQ="REQUEST_INVALID_SERVER_FOR_REQ";
	/** Message that the server receives a request but it cannot be interpreted*/
	public static final String REQUEST_ERROR="REQUEST_ERROR";
	/** general message for a stop request*/
	public static final String STOP="STOP";
	
	
	/** ---------------------- Lock ----------------------------*/
	/** main message when there's a lock problem : for instance "permission denied"*/
	public static final String LOCK_ERROR="LOCK_ERROR";
	/** message used when a file is still locked whereas the lock should not be.*/
	public static final String LOCK_CONFLICT="LOCK_CONFLICT";
    /** message said by a folder/file we try to lock it but it's impossible to lock it*/
	public static final String LOCK_UNWRITABLE="LOCK_UNWRITABLE";
	
	
	/** ----------------------- SERVER ------------------------- */
	/** message says the server has been launched*/
	public static final String SERVER_LAUNCHED="SERVER_LAUNCHED";
		
	/** ----------------------- CONFIGURATION ------------------------- */
	/** indicates that the peer name is wrong or not set up in a wrong way*/
	public static final String	CONFIG_WRONG_PEER_NAME			= "CONFIG_WRONG_PEER_NAME";
	/** Specify that the URI is wrong in seeding or rendezvous peers*/
	public static final String	CONFIG_WRONG_URI				= "CONFIG_WRONG_URI";
	/** Specify that the host name is not recognised to a context URI  */
    public static final String CONFIG_UNKNOWN_HOST_URI			= "CONFIG_UNKNOWN_HOST_URI";
	/** Specify that no port were set in the configuration file*/
	public static final String	CONFIG_WRONG_PORT				= "CONFIG_WRONG_PORT";
	/** Specify that the both HTTP and TCP ports are the same*/
	public static final String	CONFIG_SAME_PORT				= "CONFIG_SAME_PORT";
	/** The relaysitelist could not be read from file*/
	public static final String	CONFIG_WRONG_RELAYFILE			= "CONFIG_WRONG_RELAYFILE";
	/** End of configuring, begins to launch application*/
	public static final String	CONFIG_START					= "CONFIG_START";
	/** Message to indicate that we are indeed connected*/
	public static final String	CONFIG_CONNECTED				= "CONFIG_CONNECTED";
	/** When launching, we are a rendez-vous  */
	public static final String	CONFIG_CONNECTED_IS_RENDEZ_VOUS	= "CONFIG_CONNECTED_IS_RENDEZ_VOUS";
	
	/** message says a file has been created */
    public static final String CONFIG_FILE_CREATION = "CONFIG_FILE_CREATION";
	/** message says a file is in use */
	public static final String	CONFIG_FILE_USE					= "CONFIG_FILE_USE";
	/** couldn't read parameters in launch.ini*/
	public static final String CONFIG_WRONG_LAUNCH_INI			= "CONFIG_WRONG_LAUNCH_INI";
	
	
	/**-------------------- ADMIN ------------------------------*/
    /** message by admin says that a server is no longer in the stock*/
    public static final String ADMIN_STOCK_FOR_UNKNOWN_SERVER="ADMIN_STOCK_FOR_UNKNOWN_SERVER";
    /** message received is not registered by the admin protocol*/
    public static final String ADMIN_UNKNOWN_ADMIN_MESSAGE="ADMIN_UNKNOWN_ADMIN_MESSAGE";
    /** administrative message received from a non admin peer*/
    public static final String ADMIN_MESSAGE_FROM_NON_ADMIN_PEER="ADMIN_MESSAGE_FROM_NON_ADMIN_PEER";
    /** message said by client informed a peer cancel all requests*/
    public static final String ADMIN_CANCEL_ALL_REQUESTS="ADMIN_CANCEL_ALL_REQUESTS";
    /** message said by client informed a peer cancel all requests of a client*/
    public static final String ADMIN_CANCEL_ALL_REQUESTS_OF_CLIENT="ADMIN_CANCEL_ALL_REQUESTS_OF_CLIENT";
    /** message said by client informed a peer cancel all requests on a server*/
    public static final String ADMIN_CANCEL_ALL_REQUESTS_ON_SERVEUR="ADMIN_CANCEL_ALL_REQUESTS_ON_SERVEUR";
    /** message said by client informed a peer change the priority of a client"*/
    public static final String PRIORITY_CHANGE_CLIENT="PRIORITY_CHANGE_CLIENT";
    /**message generated when an admin doesn't find back a it's information in the stock*/
    public static final String ADMIN_UNKNOWN_PEER_FOR_INFO="ADMIN_UNKNOWN_PEER_FOR_INFO";
    /** message received from client informing that a server is alive*/
    public static final String AVAILABLE_APP_SERVEUR="AVAILABLE_APP_SERVEUR";
    /** message received from a server informing shutting down*/
    public static final String ADMIN_SERVEUR_SHUTING_DOWN="ADMIN_SERVEUR_SHUTING_DOWN";
    /** message received from client informing that a server is shuting down*/
    public static final String ADMIN_SERVEUR_SHUTING_DOWN_INFO="ADMIN_SERVEUR_SHUTING_DOWN_INFO";
    /** message received from client saying he wants all the servers to pack their things*/
    public static final String ADMIN_ADMIN_PLEASE_SHUT_DOWN="ADMIN_ADMIN_PLEASE_SHUT_DOWN";
    /** message say that an admin message has been received*/
    public static final String ADMIN_MESSAGE_RECEIVED="ADMIN_MESSAGE_RECEIVED";
    
	
    /**-------------------- DISTRIBUTION ----------------------*/
    /** Message says that a request is going to be sent, the parameter is for requests reminder*/
    public static final String DISTRIBUTION_SENDING_REQUEST="DISTRIBUTION_SENDING_REQUEST";
    /** Messages says that the result is sent to the client via JXTA*/
    public static final String DISTRIBUTION_SENDING_RESULT_TO_CLIENT="DISTRIBUTION_SENDING_RESULT_TO_CLIENT";
    /** Message says when a request is put in the consigne -> waiting for a jxta client*/
    public static final String DISTRIBUTION_ADD_IN_CONSIGNE="DISTRIBUTION_ADD_IN_CONSIGNE";
    /** Message says the consigne has been flushed*/
    public static final String DISTRIBUTION_FLUSH_CONSIGNE="DISTRIBUTION_FLUSH_CONSIGNE";
    
    /**-------------------- RECEPTION ----------------------*/
    /** Generic message when a new request is received*/
    public static final String RECEPTION_NEW_REQUEST="RECEPTION_NEW_REQUEST";
    
	/**-------------------- Errors at the peer levels ----------------------*/
    /** Generic message when in the peer::stop() level somethings goes wrong*/
    public static final String PEER_STOP_ERROR="PEER_STOP_ERROR";
    
	/**-------------------- Watcher ---------------------*/
    /** Watcher doesn't find the .bat, both for shutting down and re-launching*/
    public static final String WATCHER_RELAY_BAT_NOT_FOUND="WATCHER_RELAY_BAT_NOT_FOUND";
    /** launching a relay*/
    public static final String WATCHER_RELAY_LAUNCHING="WATCHER_RELAY_LAUNCHING";
    /** Watcher find an other relay alive*/
    public static final String WATCHER_OTHER_RELAY_FOUND="WATCHER_OTHER_RELAY_FOUND";
	
    /**-------------------- Relay ---------------------*/
    /** Relay is shutting down due to a file*/
    public static final String RELAY_SHUTDOWN_FILE_DETECTED="RELAY_SHUTDOWN_FILE_DETECTED";
    /** Message says that the relay peer is stopping*/
    public static final String RELAY_STOPPING="RELAY_STOPPING";

	
	/**
	 * The constructor is package-private. The single instance is made by the static field below,
	 * and other code in this package may create more.
	 */
	ResJXTA() {}
	
	/**
	 * Gets the key to the properties file.
	 */
	protected String getIDKey() { return "jD"; }

	
	/**
	 * Create the resource bundle for the local lgg.
	 * @param lgg Locale
	 * @return ResourceBundle
	 */
	protected ResourceBundle createBundle(Locale lgg) {
		// The standard lookup of ResourceBundle applies. A missing bundle for this locale falls
		// back through parent locales and the default locale, and it throws
		// MissingResourceException if no bundle is found at all.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}
	
	
	/**
	 * This is created eagerly when the class initializes, so getString can be called from any
	 * static context without any setup.
	 */
	private static ResJXTA _instance = new ResJXTA();

	/**
	 * Return the unique instance of this class to access the correct resource
	 * bundle.
	 */
	public static ResMsgAbstract getInstance() {
		return _instance;
	}

	// access the message from the resource bundle
	
	/**
	 * Give me the message corresponding to this key.
	 * @param key String
	 * @return String
	 */
	public static String getString(String key) {
		// Every public constant above is a key that is passed here. The constant's value must
		// match a key in the resource bundle exactly, because a renamed constant value no longer
		// finds its text.
		return _instance.getMsg(key);
	}

	/**
	 * Give me the message formatted with the given arguments.
	 * @param key String
	 * @param arguments Object[]
	 * @return String
	 */
	public static String msgFormat(String key, Object... arguments) {
		// The arguments fill the placeholders of the message. For example, REQUEST_RELAUNCH_ON
		// expects the new server computer name as its argument.
		return _instance.formatMsg(key, arguments);
	}
	
	
}
