/*
 * Gives access to the localized messages for request states through a single shared instance built
 * on ResMsgAbstract. The string constants are the message keys, and the static getString and
 * msgFormat methods pass a key to that instance, which looks the message up in a bundle loaded for
 * a locale by createBundle.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <b>Role :</b> Gere l'acces aux messages des etats de requete. <br>
 * 
 */
public  class ResJXTAReqStatus extends ResMsgAbstract {

/**
 * Each key's value is exactly its own name, so a key can also be written as a literal string with
 * the same spelling.
 */
public static final String NEW="NEW";

public static final String SENDING_REQUEST="SENDING_REQUEST";

public static final String REQUEST_SENT="REQUEST_SENT";

public static final String WAIT_COMPUTING="WAIT_COMPUTING";

public static final String COMPUTING="COMPUTING";

public static final String COMPUTE_FINISHED="COMPUTE_FINISHED";

public static final String SENDING_RESULT="SENDING_RESULT";

public static final String RESULT_SENT="RESULT_SENT";

public static final String COPYING_RESULT_TO_DEST="COPYING_RESULT_TO_DEST";

public static final String SPECIFIC_THREATMENT="SPECIFIC_THREATMENT";

public static final String FINISHED_SUCCESFULY="FINISHED_SUCCESFULY";

public static final String SERVER_DOESNT_HAVE_ENGINE="SERVER_DOESNT_HAVE_ENGINE";

public static final String MISSING_FILE_TO_COMPUTE="MISSING_FILE_TO_COMPUTE";

public static final String ENGINE_ERROR="ENGINE_ERROR";

public static final String WRONG_RESULT="WRONG_RESULT";

public static final String NO_SERVER_AVAILABLE="NO_SERVER_AVAILABLE";

public static final String PREPROCESS_ERROR="PREPROCESS_ERROR";

public static final String WRONG_DATA_FILE="WRONG_DATA_FILE";

public static final String RESULTS_TRANSFERT_ERROR="RESULTS_TRANSFERT_ERROR";

public static final String COPYING_ERROR="COPYING_ERROR";

public static final String TOO_MANY_ERRORS="TOO_MANY_ERRORS";

public static final String SPECIFIC_THREATMENT_ERROR="SPECIFIC_THREATMENT_ERROR";

public static final String NETWORK_DISCONNECT="NETWORK_DISCONNECT";

public static final String CANCEL_BY_USER="CANCEL_BY_USER";

public static final String CANCEL_BY_SOFTWARE="CANCEL_BY_SOFTWARE";

public static final String CANCEL_BY_ADMIN="CANCEL_BY_ADMIN";

     /**
      * The constructor is package-private, so outside the package the class is reached only
      * through its static members.
      */
     ResJXTAReqStatus() {
	// Voluntary empty
    }

    protected String getIDKey() {
	// The identifier this subclass returns to ResMsgAbstract.
	return "jR";
    }

    protected ResourceBundle createBundle( Locale lgg) {
	// The bundle name comes from getResourceName in the parent class; ResourceBundle.getBundle
	// falls back to more general locales and throws MissingResourceException when no bundle is
	// found.
	return ResourceBundle.getBundle( getResourceName(), lgg );
    }

    /**
     * Created eagerly when the class is loaded, so the static methods never see a null instance.
     */
    private static ResJXTAReqStatus _instance = new ResJXTAReqStatus();

    public static ResMsgAbstract getInstance() {
	return _instance;
    }

    public static String getString( String key) {
	return _instance.getMsg( key );
    }

    /**
     * The arguments are passed on to formatMsg unchanged, in the order given, to fill the message
     * for that key.
     */
    public static String msgFormat( String key, Object... arguments) {
	return _instance.formatMsg( key, arguments );
    }

}
