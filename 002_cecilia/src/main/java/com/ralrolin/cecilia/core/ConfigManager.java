/*
 * Tracks whether the application may run under its licence, deciding from the build's TypeVersion
 * whether a Sentinel HASP hardware key must be logged into, and records the outcome in a shared
 * StateVersion. The public key operations (login, readOnly, decrypt) first call configure, which
 * only acts while the state is NO_INIT. For STD builds it loads the native libraries, derives the
 * login string from TEMP_KEY through TEMP_BUFFER, logs into feature 50 and checks the key's
 * version from read-only memory. A static table maps HASP status codes to readable messages, used
 * in the ConfigExceptions raised after failed key calls. Callers then consult isValid or getState.
 */
package com.ralrolin.cecilia.core;

import Aladdin.Hasp;

import com.ralrolin.cecilia.db.DBLicense;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * getInstance hands out one lazily created instance, so _state, _utility, _bNet and
 * _pluginUtilities are shared by all callers that go through it.
 */
public class ConfigManager {

	/**
	 * Configuration manager {@link Logger}
	 */
	private static Logger _LOG = Logger.getLogger(ConfigManager.class.getName());

    /**
     * Uses a network connection to the license server
     */
    public static final String PROP_CONFIG_NET = "cecilia.config.std.UseNet";

    /**
     * Directory holding the native protection libraries
     */
    public static final String PROP_CONFIG_LIB_PATH = "cecilia.config.std.LibPath";
	
	/**
	 *  Software version
	 *  STD = standard version (standard license)
	 *  READER = Viewer (standard use of this version)
	 *  TIME = time limited version (time limit set but not read protection)
	 *  DA = private version not protected (private version)
	 *  DEMO = demo version (made to be a RELEASE version)
	 */
	public enum TypeVersion {
		/**
		 * configure switches on these values: only STD logs into the hardware key, READER and DA
		 * go straight to FULL, TIME goes to FULL and DEMO to DEMO, and TIME and DEMO then also
		 * require TEMP_DATE to be set and still in the future.
		 */
		STD, READER, TIME, DA, DEMO
	}
	
	/**
	 * Software valid version (Changed for each specific version)
	 */
	private static TypeVersion VERSION = TypeVersion.READER;

	/**
	 * @return license version 
	 */
	public final static TypeVersion getVersion()
	{
		return ConfigManager.VERSION;
	}
	/**
	 * @return the version String 
	 * 
	 */
	public final static String getVersionLabel()
	{
	    // The DEMO and TIME labels embed TEMP_DATE formatted with the default locale's date
	    // format; TIME also appends the company name, which getTempCompany gives as an empty
	    // string when unset.
	    switch (ConfigManager.VERSION ){
	        case DA: return ResMsgVoc.getString("CONFIG_LABEL_DA");
	        case STD: return ResMsgVoc.getString("CONFIG_LABEL_STD");
	        case READER: return ResMsgVoc.getString("CONFIG_LABEL_READER");
	        case DEMO: return ResMsgVoc.msgFormat("CONFIG_LABEL_DEMO", SimpleDateFormat.getDateInstance().format(new Date(TEMP_DATE.getTimeInMillis())));
	        case TIME: return ResMsgVoc.msgFormat("CONFIG_LABEL_TIME", SimpleDateFormat.getDateInstance().format(new Date(TEMP_DATE.getTimeInMillis())), getTempCompany());
	        default: return "";
	    }
	}
	
	
	/**
	 * Temporary key validity date
	 * Used with the demo version
	 * or in case the license key is not viewer/da
	 */
	private static final Calendar TEMP_DATE = null;
	
	
	/**
	 * Company name used to generator time limited key (not demo)
	 */
	private static final String TEMP_COMPANY = null;
	
	/**
	 * Encoded login key
	 */
	private static final String TEMP_KEY = new String("b5pbgla7jpqfh0otj3u01etbcgg74rnf8n2lnied7uaakkg73bh9sd70ah1tqkrn4gfr5sr93if9gp7metb2tin8qscpb05iqn1ia95q01jeusp3lchsdc1hjqbf8si5sbn7l9hhqdd25lbp5g690fa7ekmr1lsfh55nef7k2nlfbr61pp3h1om314et23m6pqdh5u8imrmpnm17bmmutek4piho8ol8oh776780te2lf0at8g5ju9fk56htkrt0m8qhganle3jcrpth5gda0l9gqpm4tr7g8ts5ril7tbfbel0bo60jmna2ttddank3p31itjqmuid3q6e6rlusrp1sok3r8ue9ofdm00nt1ttj8j7kkf89ols79f6ets6d2ia069kmbo11nggnc9pbtksqi101ipfulapa8ar1kar7m70tmkamb061are97l27c616pmg30lmjfnukpd01benuijerplci7quob71m9f963jo76qi2r5tr797mqgm3emcm7c5rpqeq3aeabg0k3ht8md4clal1l0thki2trlui3ac9b193fp54fcktpfgm8etgss4h9km1323g3esjt7nlf71qha8pi7cgfc2dohfdqjqrmf1ushr2oni5te4o5rlauh5r9b6dk2c5pi4tkg0slfbcjeb1cqph3ntnpoeh3ue35qosdo60b56al3i9f7mp3ic80uu90f9ffa6n1i2sknblg29931dm4hitf4b4ghfq2hkfccp9tq8n8d1nacotddj3m2fuebmr2139kdot87jms6hibr4u1a5klq7mdbp1namaid4tqsm0t75ege7e9277e4nic7fda9fomso2h1i2l9bqq2arfbrsh81mccfi7srp90cc8jnilkjlonaq0rlshim0efrmetjs243g6n18eoukij7ir60isedddukceqnsqcen99bh3fnktcog4h763oanrqmq8j83558b8b4db8ihdg2bhkkk25u0it8cig1i83pfl8iqmm7ad9fb1eikaj1c46bidje8pse72spe8neiht1lrdlkbah71o9h6rg4iu8f98ati3n3maup38dj1do45kk9nqik69n9udg4t8ojhili0tl3osoe0q7qurn29hqb6198f2i17okf39rpfsk9mrrmlsd9ferl2gd79rdqjpb4peq2muueui4p3t3dd58ithu0c7s2444i64ntrnnsrhitcida162s724nq82c9sbl12509156m2hhtldgf5hbmasg82lbecgjapg7il05c5lfdq2hbo8phi4d42i136alfcpdc6iu2qolthans63rnt9j2d95iaeogm7rd2sim1thc9b5qfngi84odti6m036b6c5ks0rrrn9un5jr3n5dfbrfds7ml68t4k92fcms960arq9fiqj1hn4ag4rj92cffnit0qcsrfte4au1lfaul6agdrs7cg1a73ophromeqffijfu9n1kqlnjj2icuh3ch9ql5g3ds");

	/**
	 * Key buffer
	 */
	private static byte[] TEMP_BUFFER;
	
	/**
	 * Sentinel License Server values supported
	 * Features is the protection key supported
	 */
	public static final int SENTINEL_FEATURE_CECILIA = 50; 
	/** release in packages **/
	public static final int SENTINEL_FEATURE_DISTRIB = 51;
	
	
	/**
	 * Set once in the static block and used as the scope for loginScope whenever _bNet is false,
	 * so only a license manager on localhost is consulted.
	 */
	private static final String scopeLocalKey;

	public static enum StateVersion
	{
	    /** Initial version  **/
		NO_INIT, 
		/** Licenced version **/
		FULL, 
		/** Demo version **/
		DEMO, 
		/** License time expired **/
		EXPIRED, 
		/** Connection to the key failed **/
		STOPPED;
	}
	
	/**
	 * Leaves NO_INIT in the first configure call; afterwards FULL can be set by the login methods,
	 * STOPPED by a failed decrypt and EXPIRED by a lost-key match. Any value other than NO_INIT
	 * makes configure return at once, so a failed configuration is not retried.
	 */
	private StateVersion _state = StateVersion.NO_INIT;

	public final StateVersion getState() {
		return _state;
	}
	
	/**
	 * Session for SENTINEL_FEATURE_CECILIA, created by the private login on first use and also
	 * registered in _pluginUtilities; while it is null, readOnly, decrypt, logout and
	 * getSessionInfo throw a "no login" ConfigException.
	 */
	private Hasp _utility = null;

	/**
	 * True only when the version is STD and the system property PROP_CONFIG_NET is "true"; login
	 * then uses the plain login call instead of the localhost scope.
	 */
	private boolean _bNet = false;

	/**
	 * Static initializers run in textual order, so this block runs after TEMP_KEY is set but
	 * before the _errors declaration further down; because _errors has no initializer, the map
	 * built here is kept. Giving _errors an initializer would reset it after this block.
	 */
	static 
	{
		// Provisional bytes only; getInstance replaces TEMP_BUFFER with the base-31 decoding of
		// TEMP_KEY before it creates the instance.
		TEMP_BUFFER = TEMP_KEY.getBytes();
		
		scopeLocalKey = new String("<haspscope>\n" + " <license_manager hostname=\"localhost\" />\n" + "</haspscope>\n");

        // Codes 0 to 80 and selected codes from 400 to 699 are stored in a TreeMap keyed by code,
        // so getMessage finds a description for exactly these entries.
        addConfigError(0, "HASP_STATUS_OK", "Request successfully completed");
        addConfigError(1, "HASP_MEM_RANGE", "Request exceeds Sentinel protection key memory range");
        addConfigError(2, "HASP_INV_PROGNUM_OPT", "Legacy HASP HL Run-time API: Unknown/Invalid Feature ID option");
        addConfigError(3, "HASP_INSUF_MEM", "System out of memory");
        addConfigError(4, "HASP_TMOF", "Too many open sessions");
        addConfigError(5, "HASP_ACCESS_DENIED", "Access to Feature denied");
        addConfigError(6, "HASP_INCOMPAT_FEATURE", "Legacy decryption function cannot work on Feature");
        addConfigError(7, "HASP_HASP_NOT_FOUND", "Sentinel protection key is no longer available");
        addConfigError(8, "HASP_TOO_SHORT", "Encrypted/decrypted data length too short to execute function call");
        addConfigError(9, "HASP_INV_HND", "Handle not found OR Invalid handle");
        addConfigError(10, "HASP_INV_FILEID", "Specified File ID not recognized by API");
        addConfigError(11, "HASP_OLD_DRIVER", "Installed driver too old to execute function");
        addConfigError(12, "HASP_NO_TIME", "Real-time clock (RTC) not available");
        addConfigError(13, "HASP_SYS_ERR", "Generic error from host system call");
        addConfigError(14, "HASP_NO_DRIVER", "Required driver not installed");
        addConfigError(15, "HASP_INV_FORMAT", "Unrecognized file format for update");
        addConfigError(16, "HASP_REQ_NOT_SUPP", "Unable to execute function in this context");
        addConfigError(17, "HASP_INV_UPDATE_OBJ", "Binary data passed to function does not contain an update");
        addConfigError(18, "HASP_KEYID_NOT_FOUND", "Sentinel protection key not found");
        addConfigError(19, "HASP_INV_UPDATE_DATA", "Required XML tags not found OR Contents in binary data are missing or invalid");
        addConfigError(20, "HASP_INV_UPDATE_NOTSUPP", "Update request not supported by Sentinel protection key");
        addConfigError(21, "HASP_INV_UPDATE_CNTR", "Update counter not set correctly");
        addConfigError(22, "HASP_INV_VCODE", "Invalid Vendor Code passed");
        addConfigError(23, "HASP_ENC_NOT_SUPP", "Sentinel protection key does not support encryption type");
        addConfigError(24, "HASP_INV_TIME", "Passed time value outside supported value range");
        addConfigError(25, "HASP_NO_BATTERY_POWER", "The real-time clock battery has run out of power");
        addConfigError(26, "HASP_NO_ACK_SPACE", "Acknowledge data requested by the update ack_data parameter NULL");
        addConfigError(27, "HASP_TS_DETECTED", "Program running on a terminal server");
        addConfigError(28, "HASP_FEATURE_TYPE_NOT_IMPL", "Requested Feature type not implemented");
        addConfigError(29, "HASP_UNKNOWN_ALG", "Unknown algorithm used in V2C file");
        addConfigError(30, "HASP_INV_SIG", "Signature verification operation failed");
        addConfigError(31, "HASP_FEATURE_NOT_FOUND", "Requested Feature not found");
        addConfigError(32, "HASP_NO_LOG", "Access log not enabled");
        addConfigError(33, "HASP_LOCAL_COMM_ERR", "Communication error between API and local Sentinel License Manager");
        addConfigError(34, "HASP_UNKNOWN_VCODE", "Vendor Code not recognized by API");
        addConfigError(35, "HASP_INV_SPEC", "Invalid XML specification");
        addConfigError(36, "HASP_INV_SCOPE", "Invalid XML scope");
        addConfigError(37, "HASP_TOO_MANY_KEYS", "Too many Sentinel protection keys currently connected");
        addConfigError(38, "HASP_TOO_MANY_USERS", "Too many users currently connected");
        addConfigError(39, "HASP_BROKEN_SESSION", "Session was interrupted. This can occur when certain updates are applied to the license while a session is active. For example: " +
                "A Feature required by the session was deleted. " +
                "The license was canceled. " +
                "The network (remote license) support setting for a required Feature was changed. " +
                "(In this case;; all sessions will be interrupted;; including local sessions.)");
        addConfigError(40, "HASP_REMOTE_COMM_ERR", "Communication error between local and remote Sentinel License Managers");
        addConfigError(41, "HASP_FEATURE_EXPIRED", "Feature expired");
        addConfigError(42, "HASP_OLD_LM", "Sentinel License Manager version too old (minimum supported version is 8)");
        addConfigError(43, "HASP_DEVICE_ERR", "For a Sentinel SL key;; an input/output error occurred in the secure storage area OR " +
                "For a Sentinel HL key;; a USB communication error occurred");
        addConfigError(44, "HASP_UPDATE_BLOCKED", "Update installation not permitted");
        addConfigError(45, "HASP_TIME_ERR", "System time has been tampered with");
        addConfigError(46, "HASP_SCHAN_ERR", "Communication error occurred in secure channel");
        addConfigError(47, "HASP_STORAGE_CORRUPT", "Corrupt data exists in secure storage area of Sentinel protection key");
        addConfigError(48, "HASP_NO_VLIB", "Unable to find Vendor library");
        addConfigError(49, "HASP_INV_VLIB", "Unable to load Vendor library");
        addConfigError(50, "HASP_SCOPE_RESULTS_EMPTY", "Unable to locate any Feature matching scope");
        addConfigError(51, "HASP_VM_DETECTED", "Protected application is running on a virtual machine;; but one or more Features are not enabled for virtual machines.");
        addConfigError(52, "HASP_HARDWARE_MODIFIED", "Sentinel SL key incompatible with machine hardware. Sentinel SL key locked to different hardware. " +
                "OR In the case of a V2C file;; conflict between Sentinel SL key data and machine hardware data. Sentinel SL key locked to different hardware." );
        addConfigError(53, "HASP_USER_DENIED", "Login denied because of user restrictions (see admin control center configuration)");
        addConfigError(54, "HASP_UPDATE_TOO_OLD", "Trying to install a V2C file with an update counter that is out of sequence with update counter in the Sentinel protection key. " +
                "Values of update counter in file are lower than those in Sentinel protection key.");
        addConfigError(55, "HASP_UPDATE_TOO_NEW", "Trying to install a V2C file with an update counter that is out of sequence with the update counter in the Sentinel protection key. " +
                "First value in file is more-than-1 greater than value in Sentinel protection key.");
        addConfigError(56, "HASP_OLD_VLIB", "Vendor library is too old");
        addConfigError(57, "HASP_UPLOAD_ERROR", "Check in of a file (such as V2C;; H2R) using Admin Control Center failed;; possibly because of illegal format");
        addConfigError(58, "HASP_INV_RECIPIENT", "Invalid XML RECIPIENT parameter");
        addConfigError(59, "HASP_INV_DETACH_ACTION", "Invalid XML action parameter");
        addConfigError(60, "HASP_TOO_MANY_PRODUCTS", "The scope specified in the Transfer function does not specify a unique Product");
        addConfigError(61, "HASP_INV_PRODUCT", "Invalid Product information");
        addConfigError(62, "HASP_UNKNOWN_RECIPIENT", "Update can only be applied to recipient machine specified in the Detach function;; not to this machine");
        addConfigError(63, "HASP_INV_DURATION", "Invalid detached license duration period specified." +
                " Duration must be less than or equal to maximum allowed for this license." +
                "  OR Duration extension is to a date earlier than the expiration date of the current detached license.");
        addConfigError(64, "HASP_CLONE_DETECTED", "Cloned Sentinel SL storage detected. Feature unavailable.");
        addConfigError(65, "HASP_UPDATE_ALREADY_ADDED", "The specified V2C update was already installed in the License Manager service");
        addConfigError(66, "HASP_HASP_INACTIVE", "Specified Key ID is in Inactive state");
        addConfigError(67, "HASP_NO_DETACHABLE_FEATURE", "No detachable Feature exists in the specified key from which the detached license is requested");
        addConfigError(68, "HASP_TOO_MANY_HOSTS", "The specified scope does not specify a unique host");
        addConfigError(69, "HASP_REHOST_NOT_ALLOWED", "Rehost action is not allowed for the specified HASP ID");
        addConfigError(70, "HASP_LICENSE_REHOSTED", "Original license has been transferred to another machine. Therefore;; the license cannot be returned to the source machine.");
        addConfigError(71, "HASP_REHOST_ALREADY_APPLIED", "Old rehost license cannot be applied. A rehost-counter mismatch occurred");
        addConfigError(72, "HASP_CANNOT_READ_FILE", "A V2C file was not found;; or access was denied");
        addConfigError(73, "HASP_EXTENSION_NOT_ALLOWED", "The license cannot be extended because the number of detached licenses is greater than the number of concurrent licenses allowed");
        addConfigError(74, "HASP_DETACH_DISABLED", "On a virtual machine: The user attempted to detach a Product that contains a Feature that is not enabled for virtual machines.");
        addConfigError(75, "HASP_REHOST_DISABLED", "The user attempted to rehost a protection key from a virtual machine"
                + ";; but the protection key contains a Feature that is not enabled for virtual machines.");
        addConfigError(76, "HASP_DETACHED_LICENSE_FOUND", "The user attempted to format an SL-AdminMode key or to migrate an SL-Legacy key to an SL-AdminMode key. However;; a Product is currently detached from the key.");
        addConfigError(77, "HASP_RECIPIENT_OLD_LM", "For a rehost operation: The fingerprint of the target machine was collected using tools (RUS utility or Licensing API) earlier than Sentinel LDK v.7.0.");
        addConfigError(78, "HASP_SECURE_STORE_ID_MISMATCH", "A secure storage ID mismatch occurred.");
        addConfigError(79, "HASP_DUPLICATE_HOSTNAME", "The license fingerprint is bound to a specific hostname; however;; two or more machines with this hostname were found in the network. As a result;; the license cannot be used.");
        addConfigError(80, "HASP_MISSING_LM", "A protected application tried to log in to a Feature that supports concurrency on a Sentinel HL (Driverless configuration) key. The Sentinel LDK License Manager service is not active on the computer where the key is located.");
        
        addConfigError(400, "HASP_NO_API_DYLIB", "Unable to locate dynamic library for API");
        addConfigError(401, "HASP_INVALID_API_DYLIB", "Dynamic library for API is invalid");
        addConfigError(500, "HASP_INVALID_OBJECT", "Object was incorrectly initialized");
        addConfigError(501, "HASP_INV_PARAM", "Scope string is too long (maximum length is 32 KB)");
        addConfigError(502, "HASP_ALREADY_LOGGED_IN", "Logging in twice to same object");
        addConfigError(503, "HASP_ALREADY_LOGGED_OUT", "Logging out twice from same object");
        addConfigError(525, "HASP_OPERATION_FAILED", "Incorrect use of system or platform");
        addConfigError(698, "HASP_NOT_IMPL", "Requested function was not implemented "
                + " OR In the case of the API Dispatcher;; API DLL is too old");
        addConfigError(699, "HASP_INT_ERR", "Internal error occurred in the API");
        addConfigError(652, "HASP_DOT_NET_DLL_BROKEN", ".NET DLL found broken");
    }	
	

	private static ConfigManager _instance = null;
	public static ConfigManager getInstance()
	{
		if (_instance == null) {
			// Parses TEMP_KEY as a radix-31 integer (digits 0-9 and letters a-u) and takes its
			// big-endian two's-complement bytes. The private login later XORs these bytes in place
			// before they are used as the login string, so this step has to run before any login.
			TEMP_BUFFER = new BigInteger(TEMP_KEY, 31).toByteArray();
			_instance = new ConfigManager();
		}
		return _instance;
	}
	
	/**
	 * Synchronized so concurrent first callers run the version switch once; a call from the same
	 * thread, such as readOnly inside getUtilityVersion, re-enters the lock and returns because
	 * the state is already FULL by then.
	 */
	private synchronized void configure() throws ConfigException
	{
		// Any earlier outcome, including STOPPED or EXPIRED, is final: the method returns without
		// rechecking the key or the date.
		if (_state != StateVersion.NO_INIT)
		{	
			return;
		}
		
		switch(getVersion())
		{
			case STD:
				// Boolean.getBoolean is true only when the system property exists and equals
				// "true" ignoring case, so an unset property means a local-scope login.
				_bNet = Boolean.getBoolean(ConfigManager.PROP_CONFIG_NET);
				_LOG.config("Config.Net:" + _bNet);

				// Libraries are loaded before login so the native code is present when Hasp is
				// first used. Any failure leaves the state STOPPED: ConfigExceptions pass through
				// unchanged, and any other Throwable, such as an error from loadLibrary or an
				// IOException from the path, is logged and wrapped.
				try {
					loadLibraries();
					login(SENTINEL_FEATURE_CECILIA);
					_state = StateVersion.FULL;
					
				} catch (ConfigException e) {
					_state = StateVersion.STOPPED;
					throw e;

				} catch (Throwable e) {
					_LOG.log(Level.SEVERE, "Config exception", e);
					_state = StateVersion.STOPPED;
					throw new ConfigException(e);
				}

				// Reaching this line means login succeeded; the key ID comes from the session's
				// key info XML, parsed by getUtilityID.
				_LOG.config("Config.ID:" + this.getUtilityID());

				if (_state == StateVersion.FULL)
				{
					// The state is already FULL here, so the readOnly call inside
					// getUtilityVersion re-enters configure and returns at once instead of logging
					// in again. A failed read yields "5.0".
					String version = this.getUtilityVersion();
					_LOG.config("Config.Version:" + version);
					
					// The key's "major.minor" string, for example "6.3", is passed to
					// DBLicense.isCompatible together with "6.3.1"; a false result stops the
					// license with a ConfigException.
					if (!DBLicense.isCompatible(version, "6.3.1"))
					{
						_state = StateVersion.STOPPED;
						throw new ConfigException("License version is not correct: " + version+". You need a 6.3 version key");
					}
				}
				
				
				break;
				
			case DEMO:
				// DEMO never touches the hardware key; _utility stays null, so readOnly and
				// decrypt will throw "no login".
				_state = StateVersion.DEMO;
				_LOG.config("Config.Company:" + TEMP_COMPANY);

				break;
			// READER and DA need no key and count as fully licensed, unless the TEMP_DATE check
			// below says otherwise.
			case READER:
			case DA:
				_state = StateVersion.FULL;
				break;
				
			case TIME:
				_state = StateVersion.FULL;
				_LOG.config("Config.Company:" + TEMP_COMPANY);
				break;

		}	
		
		
		// The date check runs after the switch for every version, so a set and past TEMP_DATE
		// expires even STD or READER. For example, a TEMP_DATE of yesterday makes before(now)
		// true, which sets EXPIRED and throws with the formatted date.
		if (TEMP_DATE != null)
		{
			// If time limited version
			if (TEMP_DATE.getTime().before(new Date()))	{
				_state = StateVersion.EXPIRED;
				
				throw new ConfigException("License is valid until "+ SimpleDateFormat.getDateInstance().format(new Date(TEMP_DATE.getTimeInMillis())));
			}
		} else {
			// Without a date, TIME and DEMO cannot be checked and are refused as EXPIRED; other
			// versions keep their state.
			if (getVersion()== TypeVersion.TIME){
				_state = StateVersion.EXPIRED;
				throw new ConfigException("Time limit not defined, software can't start");					
			}
			else if (getVersion()== TypeVersion.DEMO) {
				_state = StateVersion.EXPIRED;
				throw new ConfigException("Demo version should have a time limit, software can't start");					
			}
		}		
		
		// Logs only the first letter of the state name; the five names start with N, F, D, E and
		// S, so the letter still identifies the state.
		_LOG.config("Config.State:" + _state.name().charAt(0));
	}	
	

	@SuppressWarnings("unused")
	private void notUsedMethod() {
		GregorianCalendar cal = new GregorianCalendar(1970, 10, 10);
		cal.getTime();
		StringUtilities.convertHexaStringToByte(cal.toString());
	}
	
    /** All feature exceptions in a Map indexed by their code **/
    private static Map<Integer, ConfigError> _errors;

    /**
     * All feature exceptions in a Map indexed by their code
     *
     */
    static class ConfigError {

        /*
         * HASP_STATUS_OK (0), HASP_MEM_RANGE (1), HASP_INV_PROGNUM_OPT (2),
         * HASP_INSUF_MEM (3), HASP_TMOF (4), HASP_ACCESS_DENIED (5),
         * HASP_INCOMPAT_FEATURE (6), HASP_HASP_NOT_FOUND (7), HASP_TOO_SHORT
         * (8), HASP_INV_HND (9), HASP_INV_FILEID (10), HASP_OLD_DRIVER (11),
         * HASP_NO_TIME (12), HASP_SYS_ERR (13), HASP_NO_DRIVER (14),
         * HASP_INV_FORMAT (15), HASP_REQ_NOT_SUPP (16), HASP_INV_UPDATE_OBJ
         * (17), HASP_KEYID_NOT_FOUND (18), HASP_INV_UPDATE_DATA (19),
         * HASP_INV_UPDATE_NOTSUPP (20), HASP_INV_UPDATE_CNTR (21),
         * HASP_INV_VCODE (22), HASP_ENC_NOT_SUPP (23), HASP_INV_TIME (24),
         * HASP_NO_BATTERY_POWER (25), HASP_NO_ACK_SPACE (26), HASP_TS_DETECTED
         * (27), HASP_FEATURE_TYPE_NOT_IMPL (28), HASP_UNKNOWN_ALG (29),
         * HASP_INV_SIG (30), HASP_FEATURE_NOT_FOUND (31), HASP_NO_LOG (32),
         * HASP_LOCAL_COMM_ERR (33), HASP_UNKNOWN_VCODE (34), HASP_INV_SPEC
         * (35), HASP_INV_SCOPE (36), HASP_TOO_MANY_KEYS (37),
         * HASP_TOO_MANY_USERS (38), HASP_BROKEN_SESSION (39),
         * HASP_REMOTE_COMM_ERR (40), HASP_FEATURE_EXPIRED (41), HASP_OLD_LM
         * (42), HASP_DEVICE_ERR (43), HASP_UPDATE_BLOCKED (44), HASP_TIME_ERR
         * (45), HASP_SCHAN_ERR (46), HASP_STORAGE_CORRUPT (47), HASP_NO_VLIB
         * (48), HASP_INV_VLIB (49), HASP_SCOPE_RESULTS_EMPTY (50),
         * HASP_VM_DETECTED (51), HASP_HARDWARE_MODIFIED (52), HASP_USER_DENIED
         * (53), HASP_UPDATE_TOO_OLD (54), HASP_UPDATE_TOO_NEW (55), HASP_OLD_VLIB
         * (56), HASP_UPLOAD_ERROR (57), HASP_INV_RECIPIENT (58),
         * HASP_INV_DETACH_ACTION (59), HASP_TOO_MANY_PRODUCTS (60),
         * HASP_INV_PRODUCT (61), HASP_UNKNOWN_RECIPIENT (62), HASP_INV_DURATION
         * (63), HASP_CLONE_DETECTED (64), HASP_UPDATE_ALREADY_ADDED (65),
         * HASP_HASP_INACTIVE (66), HASP_NO_DETACHABLE_FEATURE (67),
         * HASP_TOO_MANY_HOSTS (68), HASP_REHOST_NOT_ALLOWED (69),
         * HASP_LICENSE_REHOSTED (70), HASP_REHOST_ALREADY_APPLIED (71),
         * HASP_CANNOT_READ_FILE (72), HASP_EXTENSION_NOT_ALLOWED (73),
         * HASP_DETACH_DISABLED (74), HASP_REHOST_DISABLED (75),
         * HASP_DETACHED_LICENSE_FOUND (76), HASP_RECIPIENT_OLD_LM (77),
         * HASP_SECURE_STORE_ID_MISMATCH (78), HASP_DUPLICATE_HOSTNAME (79),
         * HASP_MISSING_LM (80), HASP_NO_API_DYLIB (400), HASP_INVALID_API_DYLIB
         * (401), HASP_INVALID_OBJECT (500), HASP_INV_PARAM (501),
         * HASP_ALREADY_LOGGED_IN (502), HASP_ALREADY_LOGGED_OUT (503), HASP_OPERATION_FAILED
         * (525), HASP_NOT_IMPL (698), HASP_INT_ERR (699), HASP_DOT_NET_DLL_BROKEN (652);
         */
        /**
         * The code get by the exception.
         */
        int _code;
        /** The code name of the exception **/
        String _name;
        /** The description associated to this Exception */
        String _desc;

        /**
         * Creates a config error
         *
         * @param code
         * @param name
         * @param desc
         */
        public ConfigError(int code, String name, String desc) {

            this._code = code;
            this._name = name;
            this._desc = desc;
        }

        /**
         * @return String representation of my exception
         */
        public String toString() {

            StringBuilder buffer = new StringBuilder();
            
            buffer.append(_desc).append(" [Code=").append(_code).append("]");
           
            return buffer.toString();
        }
    }

    /**
     * Adds the exception to be handled in Map
     *
     * @param code     the code returned by Utility
     * @param codeName The label use in the enumeration
     * @param desc     the description used in the message.
     */
    private static void addConfigError(int code, String codeName, String desc) {
        
        // _errors starts out null during static initialization, so the first call creates the
        // TreeMap.
        if (_errors == null) {

            _errors = new TreeMap<Integer, ConfigError>();
        }

        // put replaces any earlier entry with the same code.
        _errors.put(code, new ConfigError(code, codeName, desc));
    }

    /**
     * Return the in a more human understandable way the feature exceptions.
     *
     * @param status
     * @return
     */
    public static String getMessage(int status) {

    	// Unknown codes fall back to a generic text, so status 999 gives "login to feature failed
    	// 999", while status 7 gives its description followed by " [Code=7]". Descriptions keep
    	// their ";;" sequences as written.
    	ConfigError error = _errors.get(status);

        if (error == null) {

            return "login to feature failed " + status;
        }

        return error.toString();
    }

    /**
     * Returns the message for the current command by retrieving the feature
     * status and information.
     *
     * @return
     */
    public final String getMessage() {

        // Reads the last error of the feature-50 session, so _utility must be non-null; the
        // private login and the read, decrypt and logout paths call this only after using
        // _utility.
        return getMessage(_utility.getLastError());
    }	
	
	/**
	 * Picks the Java binding library and the vendor library for the running OS and JVM width,
	 * looking in PROP_CONFIG_LIB_PATH (default ./core/lib, relative to the working directory). On
	 * an OS whose name contains neither "windows" nor "linux", nothing is loaded and no error is
	 * raised here.
	 */
	private void loadLibraries() throws IOException  {
	    String propLibPath = System.getProperty(PROP_CONFIG_LIB_PATH, "./core/lib");

        File libDir = new File(propLibPath).getCanonicalFile();

        // The architecture comes from ConfigProperty.getJVMArch; any value other than "x64"
        // selects the 32-bit library names.
        boolean jvm64 = "x64".equals(ConfigProperty.getJVMArch());
        
        String syst = System.getProperty("os.name").toLowerCase();
		
		if (syst.contains("windows"))
		{
			if (jvm64) 
			{
				// In each pair, the HASPJava binding library is loaded before the hasp vendor
				// library.
				loadLibrary("HASPJava_x64", libDir);
				loadLibrary("hasp_windows_x64_89115", libDir);
			} else {
				loadLibrary("HASPJava", libDir);
				loadLibrary("hasp_windows_89115", libDir);
			}
		} else if (syst.contains("linux")) {
			if (jvm64) 
			{
				loadLibrary("HASPJava_x86_64",libDir);
				loadLibrary("hasp_linux_x86_64_89115", libDir);
			} else {
				loadLibrary("HASPJava", libDir);
				loadLibrary("hasp_linux_89115", libDir);
			}
		}
	}

    /**
     * Prefers an explicit file in the given directory, named by System.mapLibraryName (HASPJava
     * becomes HASPJava.dll on Windows and libHASPJava.so on Linux); otherwise System.loadLibrary
     * searches java.library.path.
     */
    private void loadLibrary(String libName, File defaultLibDir) {
		_LOG.finer("LoadLibrary: Loading " + libName + " ...");

		File lib = new File(defaultLibDir, System.mapLibraryName(libName));

		try {
	        if (lib.exists()) {
	            System.load(lib.getAbsolutePath());

	            _LOG.fine("LoadLibrary(" + lib.getAbsolutePath() + ") -> Ok");

	        } else {
	            System.loadLibrary(libName);

	            _LOG.fine("LoadLibrary(" + libName + ") => Ok");
	        }

		} catch (Throwable e) {

		    // A failure is logged with both the name and the expected path, then rethrown
		    // unchanged; Java allows rethrowing the Throwable here because the try block throws no
		    // checked exception.
		    _LOG.info("LoadLibrary: " + libName + " [" + lib.getAbsolutePath() + "] not found");
			throw e;
		}
	}
	
	/**
	 * Hasp sessions keyed by feature ID in insertion order; the private login stores _utility
	 * under its ID, and the public login reuses any session already stored for an ID.
	 */
	private final Map<Integer, Hasp> _pluginUtilities = new LinkedHashMap<Integer, Hasp>();
	
	/**
	 * Runs configure first, so a STOPPED or EXPIRED state is not re-evaluated here. With a null
	 * utility, the session for ID is fetched or created and logged in under the same scope rules
	 * as the private login, and success sets the state to FULL. A non-null utility argument is
	 * rejected with a ConfigException naming the ID.
	 */
	public final Hasp login(Hasp utility, int ID) throws ConfigException
	{
		configure();
		
		// SENTINEL TEST
		if (utility == null) {
			utility = _pluginUtilities.computeIfAbsent(ID, k -> new Hasp(k));            
		
			if (!_bNet) {

				// new String(TEMP_BUFFER) decodes the bytes with the platform default charset,
				// using TEMP_BUFFER in whatever form the private login last left it.
				if (!utility.loginScope(scopeLocalKey, new String(TEMP_BUFFER))) {
	            throw new ConfigException(getMessage(utility.getLastError()));
	        }

			} else {

				if (!utility.login(new String(TEMP_BUFFER))) {
	            throw new ConfigException(getMessage(utility.getLastError()));
	        }
			}
			
			_state = StateVersion.FULL;
			return utility;
		}
		else // echec du login
		{
			throw new ConfigException("Login failed for Config.ID " + ID);
		}
	}

	/**
	 * Transforms TEMP_BUFFER, opens or reuses the _utility session for ID, logs in, and then
	 * rejects a key whose serial appears in __lostKeys.
	 */
	private final void login(int ID) throws ConfigException
	{
		String[] __lostKeys = new String[0];

		// A fixed seed gives the same sequence of values on every run, so the order of nextLong
		// calls matters: the first-half loop, when it runs, consumes its values before the
		// second-half loop.
		Random rnd = new Random(846585);
		
		if (_utility == null)
		{
			// The first half is processed only while _utility is null, which is the first call;
			// each byte is XORed with the low 8 bits of the next long. For a 7-byte buffer, this
			// loop covers indices 0 to 2 and the next loop covers 3 to 6, because length/2 rounds
			// down.
			for (int i = 0; i < TEMP_BUFFER.length/2; i++)
			{
				TEMP_BUFFER[i] = (byte)(TEMP_BUFFER[i] ^ rnd.nextLong());			
			}

			// The session is stored both in _utility and in _pluginUtilities, so public
			// login(null, ID) with the same ID reuses it.
			_utility = new Hasp(ID);
			_pluginUtilities.put(ID, _utility);
		}
		
		for (int i = TEMP_BUFFER.length/2; i < TEMP_BUFFER.length; i++)
		{
			TEMP_BUFFER[i] = (byte)(TEMP_BUFFER[i] ^ rnd.nextLong());
		}

		if (!_bNet) {
			
			// Without network use, the scope limits the search to the license manager on
			// localhost; the failure text comes from the status table through getMessage.
			if (!_utility.loginScope(scopeLocalKey, new String(TEMP_BUFFER)))
			{
				throw new ConfigException(this.getMessage());
			} else {
				this._state = StateVersion.FULL;
			}
		} else {
			if (!_utility.login(new String(TEMP_BUFFER)))
			{	
				throw new ConfigException(this.getMessage());
			} else {
				this._state = StateVersion.FULL;
			}
		}
		
		// We check the validity of the keys list
		String serialID = this.getUtilityID().trim();
		// Each entry is compared with the trimmed key ID; a match marks the license EXPIRED even
		// though the login succeeded.
		for (int i=0; i<__lostKeys.length; i++){
			String forbiden = __lostKeys[i];
		
			if (forbiden.equals(serialID)){
				_state = StateVersion.EXPIRED;
				throw new ConfigException("The following license key is considered as lost of canceled:"+serialID);
			}
		}
	}
	
	/**
	 * Returns the shared Calendar itself rather than a copy, so changing it changes the date that
	 * configure checks.
	 */
	public final static Calendar getTempDate()
	{
		return TEMP_DATE;
	}
	
	public final static String getTempCompany()
	{
		// A null company becomes an empty string, so the TIME label formatting always receives
		// text.
		return (TEMP_COMPANY == null) ? "" : TEMP_COMPANY;
	}
	
	/**
	 * Only triggers configure: for STD it performs the key login on the first call, and it does
	 * nothing once the state has left NO_INIT.
	 */
	public final void login() throws ConfigException
	{
		configure();
	}	

	/**
	 * Fills buffer from the key's read-only memory starting at offset; it needs an STD session,
	 * because only the private login sets _utility.
	 */
	public final void readOnly(int offset, byte[] buffer) throws ConfigException
	{
		configure();
		
		if (this._utility == null)
		{
			throw new ConfigException("Read: no login");
		}

		if (! _utility.read(Hasp.HASP_FILEID_RO, offset, buffer))
		{	
			throw new ConfigException("Read: " + this.getMessage());
		}
	}

	/**
	 * A failed decryption sets STOPPED, so isValid turns false for the rest of the run, since
	 * configure never resets the state.
	 */
	public final void decrypt(byte[] data) throws ConfigException
	{	
		configure();
		
		if (this._utility == null) {
			
			throw new ConfigException("Decrypt: no login");
		}
		
		if (!_utility.decrypt(data)) {
			
			_state = StateVersion.STOPPED;
			throw new ConfigException("Decrypt: " + this.getMessage()); 
		}
	}
	
	/**
	 * Neither calls configure nor changes _state; before configuration it returns quietly, and
	 * only STD versions contact the key.
	 */
	public final void logout() throws ConfigException
	{
		if (_state == StateVersion.NO_INIT){
			return;
		}
		
		if (ConfigManager.VERSION == TypeVersion.STD)
		{
			if (_utility == null)
			{
				throw new ConfigException("Logout: no login");

			}
			
			if (!_utility.logout())
			{	
				throw new ConfigException("Logout: " + this.getMessage());
			}
		}
		else {
			_LOG.fine("No need to log out");
		}
	}	
	
	/**
	 * getUtilityID handles a null result from this call as "-1".
	 */
	private final String getSessionInfo(String format) throws ConfigException
	{
		if (_utility == null)
		{	
			throw new ConfigException("GetInfo : no login");
		}
			
		return _utility.getSessionInfo(format);
	
		
	}
	
	// Gets the utility reference using the sentinel api
	private final String getUtilityID()
	{
		// Returns "" when the key info has no haspid line or an exception occurs, and "-1" when
		// there is no session info.
		String __id = "";
		try
		{ 
			String st = this.getSessionInfo(Hasp.HASP_KEYINFO);

            if (st == null) {
                
                _LOG.info("getUtilityID - No session.");
                
                __id = "-1";
                
            } else {
            
                BufferedReader br = new BufferedReader(new StringReader(st));
                String line = "";
                
                while ((line = br.readLine()) != null) {
                    
                    if (line.contains("haspid")) {
                        
                        // Strips tags and whitespace from the line: " <haspid>123456</haspid>"
                        // loses its spaces, then "haspid", then "<", ">" and "/", leaving
                        // "123456". Only the first matching line is used.
                        __id = line.replace(" ", "").replace("\t", "").replace("haspid", "").replace("<", "").replace(">", "").replace("/", "");
                        
                        break;
                    }
                }
            }
		}
		catch (Exception e)
		{
			// Exceptions, including a ConfigException for a missing session, are printed and leave
			// __id at its current value.
			e.printStackTrace();
		}
		
		return __id;
	}
	
	/**
	 * Builds "major.minor" from two 2-character decimal fields in read-only memory; any read or
	 * parse failure is logged and yields "5.0", which configure then checks like a real version.
	 */
	private String getUtilityVersion(){
		try
		{
		   StringBuilder buffer = new StringBuilder();
			   
		   // Major and minor version numbers are stored at offsets 32 and 34 of the read-only memory
		   buffer.append(this.convertReadOnlyToInteger(32, 2)).append(".");
		   buffer.append(this.convertReadOnlyToInteger(34, 2));

		   return buffer.toString();
		}
		catch (Exception e)
		{
			_LOG.log(Level.INFO, "Probleme de lecture de la version", e);
		}
		
		return "5.0";
	}
	/**
	 * Converts the Read Only field to an int value
	 * 
	 * @param offset The position of the read/write
	 * 
	 * @param size The size of the read
	 * 
	 * @return The int value in the readOnly section
	 * 
	 * @throws Exception
	 */
	private int convertReadOnlyToInteger(int offset, int size) throws Exception {

		// The buffer holds size bytes, which ISO-8859-1 maps one-to-one to characters before
		// parsing them as decimal. For example, the bytes '0' and '6' give 6, while a space or
		// other non-digit makes parseInt throw a NumberFormatException.
		byte[] buffer = new byte[size];

		this.readOnly(offset, buffer);

		String text = new String(buffer, "ISO-8859-1");

		return Integer.parseInt(text);
	}
	
	/**
	 * True for FULL and DEMO only, so NO_INIT, EXPIRED and STOPPED all count as invalid; this
	 * method does not call configure itself.
	 */
	public boolean isValid(){
		return (_state == StateVersion.FULL || _state == StateVersion.DEMO);
	}
}
