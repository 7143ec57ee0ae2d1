package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe spécialisée pour le lancement du moteur CeciliaBDD.
 * 
 */
public class ACeciliaBDDComputor extends ARALIAComputor {

	/**
	 * Message d'erreur quand il n'y a plus assez de mémoire.
	 */
	public static final String CECILIABDDMEMORYERR = "Memory exhausted";
	/**
	 * Message d'erreur quand le temps de calcul est dépassé.
	 */
	public static final String CECILIABDDTIMEERR = "Time elapsed";
	/**
	 * Version voulu par le moteur.
	 */
	public static final String CECILIABDDVERSION = "CeciliaBDD version ";

	/**
	 * If any required path is missing, the constructor returns before _processLaunchArray is
	 * created. verifyEngine then returns false for this instance. A missing configuration file
	 * only logs a warning and leaves _configurationPath null, which drops the "-c" option.
	 */
	public ACeciliaBDDComputor() {
		super();
		
		File lowstart = null;
		String propLowstart = System.getProperty("cecilia.jxta.ceciliabdd.lowstart.exec");
		if (propLowstart != null) {
			lowstart = new File(propLowstart);
			if (!lowstart.exists()) {
				Loggeur.log(this.getClass(), Loggeur.ERROR, "cecilia.jxta.ceciliabdd.lowstart.exec "
						+ ResJXTA.getString("ENGINE_WRONG_PATH"));
				return;
			}
			_bUseLowstart = true;
		} else {
			_bUseLowstart = false;
		}
		
		File engine = new File(System.getProperty("cecilia.jxta.ceciliabdd.exec", "ceciliabdd.exe"));
		if (!engine.exists()) {
			Loggeur.log(this.getClass(), Loggeur.ERROR, "cecilia.jxta.ceciliabdd.exec "
					+ ResJXTA.getString("ENGINE_WRONG_PATH"));
			return;
		}
		
		_processLaunchArray = new ArrayList<String>();
		
		// When a launcher is configured, it comes first on the command line, followed by its own
		// options, so that it starts the engine.
		if (_bUseLowstart) {
			_processLaunchArray.add(lowstart.getAbsolutePath());
			
			String lowstartOptions = System.getProperty("cecilia.jxta.ceciliabdd.lowstart.options");
			if (lowstartOptions != null)
				parseArguments(lowstartOptions, _processLaunchArray);
		}
		_processLaunchArray.add(engine.getAbsolutePath());
		
		File config = new File(System.getProperty("cecilia.jxta.ceciliabdd.config", "ceciliabdd.cfg"));
		if (config.exists()) {
			_configurationPath = config.getAbsolutePath();
		} else {
			Loggeur.log(this.getClass(), Loggeur.WARNING, "cecilia.jxta.ceciliabdd.config "
					+ ResJXTA.getString("ENGINE_WRONG_PATH"));
		}
	}

	@Override
	protected void initErrorMessage() {
		versionMessage = CECILIABDDVERSION;
	}
	
	/**
	 * 12345 is the "no error" value that callers compare against. This engine reports no errors
	 * during the version test.
	 */
	@Override
	public int containsErrorDuringTest(String message, boolean estFluxSortie) {
		// Pas d'erreur
		return 12345;
	}

	/**
	 * Negative codes identify the failure: -100 means memory and -200 means time. Any other
	 * message returns the "no error" value 12345.
	 */
	@Override
	public int containsErrorDuringComputing(String message, boolean estFluxSortie) {
		if (message.contains(CECILIABDDMEMORYERR))
			return -100;
		if (message.contains(CECILIABDDTIMEERR))
			return -200;

		// Pas d'erreur
		return 12345;
	}
	
	/**
	 * Indique si le moteur peut lancer les commandes.
	 * 
	 * @return <code>true</code> si le moteur peut lancer les commandes.
	 */
	@Override
	public boolean verifyEngine() {
		if (_processLaunchArray == null) {
			return false;
		}
		_computingState = 0;
		try {
			// One extra slot is reserved for the "-v" flag, which is written after the launcher
			// and engine entries.
			String[] cmd = new String[_processLaunchArray.size() + 1];
			cmd = _processLaunchArray.toArray(cmd);
			cmd[_processLaunchArray.size()] = "-v";
			_proc = CmdLauncher.execute(null, cmd, null, JXTAProperties.getTempDir());

			// Création d'un thread
			CopyStream entreeThread = new CopyStream("ENGINE-OUT-CECILIABDD") {
				@Override
				protected void println(String str) {
					super.println(str);
					
					// Look for errors in this message
					int error = containsErrorDuringTest(str, true);
					// Only a real error code overwrites _computingState, so a later normal line
					// does not clear an earlier error.
					if (error != 12345) {
						_computingState = error;
					}
					
					// Look for the version
					if (str.contains(versionMessage)) {
						version = getVersion(str);
					}
				}
			};
			entreeThread.setIn(_proc.getInputStream());
			entreeThread.setOut(System.out);
			// Démarrage
			entreeThread.start();

			// Création d'un thread
			CopyStream errorThread = new CopyStream("ENGINE-ERR-CECILIABDD");
			errorThread.setIn(_proc.getErrorStream());
			errorThread.setOut(System.err);
			// Démarrage
			errorThread.start();

			// Wait until the process is over
			_proc.waitFor();
			// Wait a little to be sure the two threads are done with the
			// messages
			Thread.sleep(100);

			// Check cecilia version
			if (version.equals("") || !version.substring(0, 1).equals("3")) {
				Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA.getString("ENGINE_ARALIA_ERROR_VERSION"));
				_computingState = -500;
				return false;
			}

			return true;
		} catch (Exception exc) {
			// Any failure to launch or wait is logged, and the engine is reported as unusable.
			Loggeur.log(this.getClass(), Loggeur.ERROR, ResJXTA.msgFormat("ENGINE_ERROR", ""));
			exc.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Exécution du moteur de calcul.
	 * 
	 * @param req
	 *            La requête du client.
	 * @throws IOException
	 *             En cas d'erreur d'execution.
	 */
	@Override
	protected void launchExecutable(Request req) throws IOException {
		String cmdFileName = req.getCmdFileName();
		@SuppressWarnings("unchecked")
		List<String> neededFiles = req.getNeededFiles();
		//
		// 1 - Tableau des fichiers utilisés par le calcul plus un pour le
		// fichier contenant la commande à exécuter
		//
		int nbrFile = 0;

		// configuration used ?
		if (_configurationPath != null)
			nbrFile++;
		
		// The command file is counted once, whether or not it is also listed as a needed file. The
		// loop below skips it and it is always added last with "-e".
		nbrFile += neededFiles.size();
		// File containing the command to execute
		if (!neededFiles.contains(cmdFileName)) {
			nbrFile++;
		}
		//
		// 2 - Préparation du tableau de paramètres de lancement du moteur
		//
		int idx = _processLaunchArray.size();
		// Each file takes two slots, an option flag plus its path, and one more slot is reserved
		// for "--verify". Example: a launcher of 1 entry, a configuration file and two needed
		// files, one of which is the command file, give nbrFile = 3 and a size of 3*2 + 1 + 1 = 8.
		// That is exactly launcher, --verify, -c cfg, -f file, -e cmd.
		String[] cmds = new String[nbrFile * 2 + idx + 1];
		
		// toArray copies the launcher entries into the start of cmds because cmds is large enough.
		// idx already points just past them.
		cmds = _processLaunchArray.toArray(cmds);
		
		cmds[idx++] = "--verify";
		
		
		// configuration used ?
		if (_configurationPath != null) {
			cmds[idx++] = "-c";
			cmds[idx++] = _configurationPath;
		}
		
		// Fichiers à charger
		for (String uniqueFileName : neededFiles) {
			// The command file is passed only through "-e", never through "-f", so it is not
			// loaded twice.
			if (uniqueFileName.equals(cmdFileName)) continue;
			File neededFile = resolveInTempDir(uniqueFileName);
			cmds[idx++] = "-f";
			cmds[idx++] = neededFile.getAbsolutePath();
		}
		File cmdFile = resolveInTempDir(cmdFileName);
		cmds[idx++] = "-e";
		cmds[idx++] = cmdFile.getAbsolutePath();

		//
		// 3 - Execution du moteur via un CmdLauncher
		//
		_proc = CmdLauncher.execute(req.getShortNumber(), cmds, null, JXTAProperties.getTempDir());
	}

	/**
	 * Keeps request file names inside the temporary directory. Both sides are compared as
	 * canonical paths, so "..", "." and symbolic links are resolved before the check, and a name
	 * such as "../x" throws IOException instead of reaching the engine.
	 */
	private static File resolveInTempDir(String fileName) throws IOException {
		// Resolving "." under the directory gives its canonical form, the same form
		// getCanonicalPath produces for the file being tested.
		String base = new File(JXTAProperties.getTempDir(), ".").getCanonicalPath();
		// The prefix must end with a separator. Otherwise a sibling directory such as "/tmp2"
		// would pass a plain startsWith test against "/tmp".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		File file = new File(JXTAProperties.getTempDir(), fileName);
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("File outside temporary directory: " + fileName);
		}
		return file;
	}

	@Override
	protected void launchInputThread(String tempFileName) throws IOException {
	}
	
	@Override
	protected String getEndOfSession() {
		// This marker signals the end of a session with this engine.
		return "@Bye@";
	}
	
}
