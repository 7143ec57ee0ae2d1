package com.ralrolin.cecilia.lib.distrib;

import com.ralrolin.cecilia.lib.distrib.filetransfert.ByteFileReceiver;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * All the properties to JXTA. Some properties are set at the initialisation, all of the other are
 * parameterised in the launch.ini file. If it can't be found the program doesn't launch.
 * Keys are in the form <code>cecilia.jxta.xxx</code>.
 * <p>To retrieve the property,just use: <code>System.getProperty(PROP_XXX); </code>
 * 
 */
public class JXTAProperties {
	/**
	 * Path, either relative or absolute, of a directory dedicated to the distribution (whether it exists 
	 * or not). The directory is going to be created if necessary.
	 */
	public static final String PROP_PATH_DISTRIB = "cecilia.jxta.path.distributed";
	/**
	 * Path, either relative or absolute, for the temporary directory (files too big for jxta).
	 * Only used if the directory already exists.
	 */
	public static final String PROP_PATH_TEMP = "cecilia.jxta.path.temp";
	/**Remove all content of the temprorary directory on startup*/
	public static final String PROP_TEMP_EMPTY_ON_START = "cecilia.jxta.temp.empty.startup";
	public static final String PROP_HTTP = "cecilia.jxta.config.http";
	public static final String PROP_TCP = "cecilia.jxta.config.tcp";
	public static final String PROP_RELAYURI = "cecilia.jxta.relayuri";
	public static final String PROP_RELAYBASEFILE = "cecilia.jxta.relayfile";
	public static final String PROP_PEER_NAME = "cecilia.jxta.name";
	public static final String PROP_IHM = "cecilia.jxta.ihm";
	/**Remove all content of JXTA storage before starting*/
	public static final String PROP_REMOVE_JXTA_ON_START = "cecilia.jxta.clean.startup";
	/**In seconds*/
	public static final String PROP_SEARCH_TIME = "cecilia.jxta.search.time";
	public static final String PROP_LOG = "java.util.logging.config.file";
	public static final String PROP_LOG_RELATIV = "cecilia.jxta.log.relativ";
	/**Maximal time to receive the reply to a file transfert in Milliseconds (30 minutes by default)*/
	public static final int DEFAULT_FILE_TRANSFERT_TIMEOUT = 30 * 60 * 1000;
	public static final String PROP_FILE_TRANSFERT_TIMEOUT = "cecilia.jxta.filetransfert.timeout";
	public static final String PROP_MEM_DISPLAY_PERIOD = "cecilia.jxta.mem.period";
	/**configure the type of the peer, by the moment, only the rendez vous one*/
	public static final String PROP_TYPES = "cecilia.jxta.types";
	/**Maximal delay before which the connection is not established the client send a message and return an error*/
	public static final int DEF_BIPIPE_TIMEOUT_CONNECTION = 60 * 1000;
	public static final String PROP_BIPIPE_TIMEOUT_CONNECTION = "cecilia.jxta.bipipe.connection.timeout";
	/**Time to wait between to checks for bipipe connection*/
	public static final long DEF_TIME_WAIT_FOR_CONNECTION = 6 * 1000;
	public static final String PROP_TIME_WAIT_FOR_CONNECTION = "cecilia.jxta.wait.connection";
	/**File number above which we don't use the default method of copy of file in java for a method using channel. Used when a strategy is automatically determined*/
	public static final String PROP_COPY_METHOD = "cecilia.jxta.copy";
	/**Size of the records in the trahs management, in the Engine It manages the done requests we keep in memory.*/
	public static final int DEFAULT_TRASH_SIZE = 1000;
	public static final String PROP_TRASH_SIZE = "cecilia.jxta.trash.size";
	/**Delay, in milliseconds, before relaunching a research for an unknown server that doesn't exist*/
	public static final int DEF_SEARCH_DELAI_IF_NO_SERVER = 10 * 1000;
	public static final String PROP_SEARCH_DELAI_IF_NO_SERVER = "cecilia.jxta.search.delay.noserver";
	/**Path of the Aralia2 execut file*/
	public static final String PROP_PATH_ARALIA2 = "cecilia.jxta.aralia2.exec";
	/**Path of the Aralia2 config file*/
	public static final String PROP_PATH_ARALIA2_CFG = "cecilia.jxta.aralia2.config";
	public static final String PROP_PATH_LOWSTART_ARALIA2 = "cecilia.jxta.aralia2.lowstart.exec";
	public static final String PROP_LOWSTART_ARALIA2_OPTIONS = "cecilia.jxta.aralia2.lowstart.options";
	public static final String PROP_PATH_CECILIABDD = "cecilia.jxta.ceciliabdd.exec";
	public static final String PROP_PATH_CECILIABDD_CFG = "cecilia.jxta.ceciliabdd.config";
	public static final String PROP_PATH_LOWSTART_CECILIABDD = "cecilia.jxta.ceciliabdd.lowstart.exec";
	public static final String PROP_LOWSTART_CECILIABDD_OPTIONS = "cecilia.jxta.ceciliabdd.lowstart.options";
	public static final String PROP_PATH_ARALIA4 = "cecilia.jxta.aralia4.exec";
	public static final String PROP_PATH_ARALIA4_CFG = "cecilia.jxta.aralia4.config";
	public static final String PROP_PATH_LOWSTART_ARALIA4 = "cecilia.jxta.aralia4.lowstart.exec";
	public static final String PROP_LOWSTART_ARALIA4_OPTIONS = "cecilia.jxta.aralia4.lowstart.options";
	public static final String PROP_PATH_XBAN_JAVA= "cecilia.jxta.ban.java.exec";
	public static final String PROP_XBAN_JAVA_OPTIONS="cecilia.jxta.ban.java.options";
	public static final String PROP_PATH_LOWSTART_XBAN= "cecilia.jxta.ban.lowstart.exec";
	public static final String PROP_LOWSTART_XBAN_OPTIONS="cecilia.jxta.ban.lowstart.options";
	
	/**Delai of time to wait after a new application has been received*/
	public static final String PROP_DELAY_BEFORE_LAUNCHING = "cecilia.jxta.launch.delay";
	public static final String PROP_DESC = "cecilia.jxta.desc";
	/**Default delai for server to wait before veryfing if someone is linked to one of the requests*/
	public static final int DEF_VERIFY_CONSIGNE_PEER = 60 * 1000;
	public static final String PROP_VERIFY_CONSIGNE_PEER = "cecilia.jxta.verify.consigne.time";
	/**The server send its applications to the rendez may who puts it in relation with other rendez vous*/
	public static final int DEF_PUBLISH_PERIOD = 3600;
	public static final String PROP_PUBLISH_PERIOD = "cecilia.jxta.publish.period";
	/**period, in milliseconds, during which the engine waits before sending back the results of a launched software. 3s minimum*/
	public static final int DEF_WAIT_SEND_RESULT = -1;
	public static final String PROP_WAIT_SEND_RESULT = "cecilia.jxta.wait.before.send.result";
	public static final String PROP_RELAY = "cecilia.jxta.relay";
	public static final String PROP_ADMIN_ENABLE = "cecilia.jxta.admin.enable";
	public static final String PROP_PRIO = "cecilia.jxta.prio";
	public static final String PROP_PRIO_DELTA_MEL = "cecilia.jxta.prio_delta_mel";
	public static final String PROP_PRIO_DELTA_SEQ = "cecilia.jxta.prio_delta_seq";
	/**Keeps or not the tmp files in the peer server for analyse uses*/
	public static final String PROP_KEEP_TMPFILE = "cecilia.jxta.keeptmp";
	/**
	 * Path of the directory of relay. For each rendez vous is a present a file with its name and a command under Windows.
	 */
	@Deprecated
	public static final String PROP_WATCHER_RELAAY_PATH = "cecilia.jxta.watcher.relay.path";
	/**
	 * Maximal time spent before relaunching the relay detection.
	 */
	@Deprecated
	public static final String PROP_WATCHER_DECTECTION_TIME_UP = "cecilia.jxta.watcher.detection.time.up";
	/**
	 * Minimal time before launching the relay detection (if the NAT relaunch launch immediataly the detection or set this value to 0).
	 */
	@Deprecated
	public static final String PROP_WATCHER_DECTECTION_TIME_DOWN = "cecilia.jxta.watcher.detection.time.down";
	/**
	 * Try of connection every..
	 */
	@Deprecated
	public static final String PROP_RELAY_SCAN_PERIOD = "cecilia.jxta.relay.scan.period";
	
	/**Load the correct properties from launch.ini*/
	public static void initLaunchIni() {
		try {
			// The file name comes from the "launch" system property, and "launch.ini" is only the
			// default. A relative name is resolved against the working directory, which is the
			// path logged below.
			String launchIni = System.getProperty("launch", "launch.ini");
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(launchIni);
			props.load(fis);
			fis.close();
			// Every key in the file is copied into the system properties, not only the
			// cecilia.jxta keys. So the file can also set JVM-wide values such as
			// java.util.logging.config.file or user.language.
			Enumeration values = props.propertyNames();
			while (values.hasMoreElements()) {
				String key = (String) values.nextElement();
				String value = props.getProperty(key).trim();
				// After trimming, a blank value is skipped, so it never overrides a property
				// already given on the command line. A non-blank value always replaces it.
				if (!value.equals(""))
					System.setProperty(key, value);
			}
			// This runs after the loop so that a user.language set in launch.ini takes effect.
			// Only the language changes; the country and variant of the previous default locale
			// are kept.
			Locale defaultLocale = Locale.getDefault();
			Locale.setDefault(new Locale(System.getProperty("user.language", "en"), defaultLocale
					.getCountry(), defaultLocale.getVariant()));
			Loggeur.log(JXTAProperties.class, Loggeur.INFO, "launch.ini = "
					+ (new File(launchIni)).getAbsolutePath());
		} catch (Exception excep) {
			excep.printStackTrace();
			System.err.println(ResJXTA.getString(ResJXTA.CONFIG_WRONG_LAUNCH_INI));
			// The exit status is 0 even though this is an error path.
			System.exit(0);
		}
	}
	
	/**All the properties for debug only*/
	public static String listProperties() {
		// This is filled in the order returned by getFields, which is not guaranteed to match
		// declaration order.
		StringBuffer sb = new StringBuffer();
		try {
			// getFields also returns the public int and long constants. Their cast to String
			// throws and ends the loop, so a later field is listed only if no numeric constant
			// comes before it.
			Field[] fields = JXTAProperties.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				// The static field is read through the class object, which is ignored for static
				// fields.
				String prop = (String) fields[i].get(JXTAProperties.class);
				sb.append(prop);
				sb.append(" = ");
				sb.append(System.getProperty(prop));
				sb.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * This is cached after the first successful resolution, and later changes to PROP_PATH_TEMP
	 * are then ignored. Access is not synchronized.
	 */
	private static File _tempDir = null;
	
	/**Returns the temporary directory.
	 * @return the temporary directory
	 * */
	public static File getTempDir() {
		// The configured temp path is used only if it already exists as a directory. It is never
		// created here.
		if (_tempDir == null) {
			try {
				String tmpDir = System.getProperty(PROP_PATH_TEMP);
				if (tmpDir != null) {
					File newTmp = new File(tmpDir);
					if (newTmp.exists() && newTmp.isDirectory()) {
						_tempDir = new File(tmpDir);
						Loggeur.log(JXTAProperties.class, Loggeur.INFO, "Tmp = "
								+ _tempDir.getAbsolutePath());
					}
				}
			// ignored, the default directory is used below
			} catch (Exception e) { }
		}
		// The fallback is a "TmpJXTA" folder under the distributed directory, for example
		// "./TmpJXTA" when no distributed directory is set.
		if (_tempDir == null) {
			_tempDir = new File(getDistributedDir()+File.separator+"TmpJXTA");
			if (!_tempDir.exists()) {
				try {
					// The boolean result of mkdir is not checked. A failure to create the folder
					// leaves _tempDir pointing at a missing directory. Only an exception exits the
					// process, with status -1.
					_tempDir.mkdir();
					Loggeur.log(JXTAProperties.class, Loggeur.INFO, "Tmp = "
							+ _tempDir.getAbsolutePath());
				} catch (Exception e) {
					Loggeur.log(ByteFileReceiver.class, Loggeur.ERROR,  _tempDir.getAbsolutePath());
					System.exit(-1);
				}
			}
		}
		assert(_tempDir != null);
		return _tempDir;
	}

	/**
	 * This is cached like _tempDir. Once it is set to "." after a failure, it stays "." for the
	 * life of the class.
	 */
	private static String _distributedDir = null;
	
	/**Returns the distributed directory value : {@link #PROP_PATH_DISTRIB}
	 * @return distributed file
	 */
	public static String getDistributedDir(){
		// The resolution order is: create the configured path if it is absent, accept it if it is
		// a directory, otherwise fall back to the current directory.
		if (_distributedDir==null){
			// we try to get the value of the distributed dir
			String dir=System.getProperty(PROP_PATH_DISTRIB);
			// if the file doesn't exists, we try to create it
			if (dir!=null && (!(new File(dir)).exists())){
				try {
					// mkdirs also creates the missing parents. A false return leaves the field
					// null and falls through to the checks below.
					if ((new File(dir)).mkdirs()){
						_distributedDir=dir;
						
					}
				} catch(Exception e){
					Loggeur.log(PeerJXTA.class, Loggeur.ERROR, e.getMessage());
				}
			}
			// if the directory exists, we can use it
			if (dir!=null && (new File(dir)).exists() && (new File(dir)).isDirectory()){
				_distributedDir=dir;
			}
			// if still it's not usable, we put the current dir as path
			if (_distributedDir==null){
				// Falling back to "." logs an error but does not stop the program.
				_distributedDir=".";
				Loggeur.log(PeerJXTA.class, Loggeur.ERROR, PROP_PATH_DISTRIB+ResJXTA.getString(ResJXTA.ENGINE_WRONG_PATH));
			}
			
		}
		return _distributedDir; 
		
	}
	
	/** check if a property is activated in the parameters. Returns <tt>true</tt> if the value 
	 * is either equal to "yes" or "on" or "true" without taking into account upper case or not
	 * @param property the property to be tested
	 * @return if the property is OK
	 */
	public static boolean getBoolProperty(String property) {
		// A missing property counts as false, and so does any value other than yes, on or true,
		// such as "1".
		String prop = System.getProperty(property);
		if (prop != null
				&& (prop.equalsIgnoreCase("yes") || prop.equalsIgnoreCase("on") || prop
						.equalsIgnoreCase("true")))
			return true;
		else
			return false;
	}
	
	/** Loads the properties and then display them so that the user is watching to.
	 * @param args unused argument
	 */
	public static void main(String[] args) {
		// initLaunchIni exits the process if launch.ini cannot be loaded, so the listing is
		// printed only after a successful load.
		initLaunchIni();
		System.out.println(listProperties());
	}
    
}
