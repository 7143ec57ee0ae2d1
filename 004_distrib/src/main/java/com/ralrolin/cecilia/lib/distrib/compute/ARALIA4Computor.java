package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ARALIA4Computor extends ARALIAComputor {

	/**
	 * Message d'erreur quand il n'y a plus assez de mémoire.
	 */
	public static final String ARALIA4MEMORYERR = "Memory exhausted";
	/**
	 * Message d'erreur quand le temps de calcul est dépassé.
	 */
	public static final String ARALIA4TIMEERR = "Time elapsed";
	/**
	 * Message d'erreur quand la licence n'est pas correcte.
	 */
	public static final String ARALIA4LICENSEERR = "Incorrect or absent license key";
	/**
	 * Version voulu par le moteur.
	 */
	public static final String ARALIA4VERSION = "aralia version ";
	/**
	 * Message d'erreur quand un DLL n'est pas présent pour la bibliothèque de
	 * calcul.
	 */
	public static final String ARALIA4NODLL = "No DLL";
	/**
	 * Message d'erreur quand le moteur veut que l'utilisateur rentre une
	 * nouvelle commande.
	 */
	public static final String ARALIA4YOURANSWER = "Your answer";
	/**
	 * Message d'erreur quand un fichier n'est pas présent.
	 */
	public static final String ARALIA4UNABLETOOPENFILE = "Unable to open file";
	/**
	 * Message normal quand l'utilisateur a fini d'envoyer des commandes.
	 */
	public static final String ARALIA4QUIT = "(q): Quit.";

	public ARALIA4Computor() {
		super();

		File lowstart = null;
		String propLowstart = System.getProperty("cecilia.jxta.aralia4.lowstart.exec");
		if (propLowstart != null) {
			lowstart = new File(propLowstart);
			if (!lowstart.exists()) {
				Loggeur.log(this.getClass(), Loggeur.ERROR, "cecilia.jxta.aralia4.lowstart.exec "
						+ ResJXTA.getString("ENGINE_WRONG_PATH"));
				return;
			}
			_bUseLowstart = true;
		} else {
			_bUseLowstart = false;
		}

		File engine = new File(System.getProperty("cecilia.jxta.aralia4.exec", "aralia4.exe"));
		if (!engine.exists()) {
			Loggeur.log(this.getClass(), Loggeur.ERROR, "cecilia.jxta.aralia4.exec "
					+ ResJXTA.getString("ENGINE_WRONG_PATH"));
			return;
		}

		_processLaunchArray = new ArrayList<String>();

		if (_bUseLowstart) {
			_processLaunchArray.add(lowstart.getAbsolutePath());

			String lowstartOptions = System.getProperty("cecilia.jxta.aralia4.lowstart.options");
			if (lowstartOptions != null)
				parseArguments(lowstartOptions, _processLaunchArray);
		}

		_processLaunchArray.add(engine.getAbsolutePath());

		File config = new File(System.getProperty("cecilia.jxta.aralia4.config", "aralia4.cfg"));
		if (config.exists()) {
			_configurationPath = config.getAbsolutePath();
		} else {
			Loggeur.log(this.getClass(), Loggeur.WARNING, "cecilia.jxta.aralia4.config "
					+ ResJXTA.getString("ENGINE_WRONG_PATH"));
		}
	}

	@Override
	protected void initErrorMessage() {
		versionMessage = ARALIA4VERSION;
	}

	/**
	 * During the version test, -300 marks a license problem and -400 a missing DLL. These are the
	 * only codes verifyEngine checks before the version check.
	 */
	@Override
	public int containsErrorDuringTest(String message, boolean estFluxSortie) {
		if (message.contains(ARALIA4LICENSEERR))
			return -300;
		if (message.contains(ARALIA4NODLL))
			return -400;

		// Pas d'erreur
		return 12345;
	}

	/**
	 * Output and error streams are checked in different orders. Only the error stream maps "Unable
	 * to open file" to -700. Any unmatched line returns 12345.
	 */
	@Override
	public int containsErrorDuringComputing(String message, boolean estFluxSortie) {
		if (estFluxSortie) {
			if (message.contains(ARALIA4YOURANSWER))
				return -600;
			if (message.equals(ARALIA4QUIT))
				return -600;
			if (message.contains(ARALIA4MEMORYERR))
				return -100;
			if (message.contains(ARALIA4TIMEERR))
				return -200;
			if (message.contains(ARALIA4LICENSEERR))
				return -300;
			if (message.contains(ARALIA4NODLL))
				return -400;
		} else {
			if (message.contains(ARALIA4MEMORYERR))
				return -100;
			if (message.contains(ARALIA4TIMEERR))
				return -200;
			if (message.contains(ARALIA4YOURANSWER))
				return -600;
			if (message.equals(ARALIA4QUIT))
				return -600;
			if (message.contains(ARALIA4LICENSEERR))
				return -300;
			if (message.contains(ARALIA4NODLL))
				return -400;
			if (message.contains(ARALIA4UNABLETOOPENFILE))
				return -700;
		}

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

			String[] cmd = new String[_processLaunchArray.size()];

			cmd = _processLaunchArray.toArray(cmd);

			_proc = CmdLauncher.execute(null, cmd, null, JXTAProperties.getTempDir());

			// Création d'un thread
			CopyStream entreeThread = new CopyStream("ENGINE-OUT-ARALIA4") {
				@Override
				protected void println(String str) {
					super.println(str);

					// Look for errors in this message
					int error = containsErrorDuringTest(str, true);
					if (error != 12345)
						_computingState = error;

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
			CopyStream sortieThread = new CopyStream("ENGINE-ERR-ARALIA4") {
				@Override
				protected void println(String str) {
					super.println(str);

					// Look for errors in this message
					int error = containsErrorDuringTest(str, false);
					if (error != 12345)
						_computingState = error;
				}
			};
			sortieThread.setIn(_proc.getErrorStream());
			sortieThread.setOut(System.err);
			// Démarrage
			sortieThread.start();

			// Command to exit
			OutputStream entreeStd = _proc.getOutputStream();
			byte[] loadexit = "exit;\n".getBytes();
			entreeStd.write(loadexit);
			entreeStd.flush();
			entreeStd.close();

			// Wait until the process is over
			_proc.waitFor();
			// Wait a little to be sure the two threads are done with the
			// messages
			Thread.sleep(100);

			// Check license validity
			if (_computingState == -300) {
				Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA.getString("ENGINE_ARALIA_ERROR_BAD_LICENSE"));
				_proc.destroy();
				return false;
			}

			// Check DLL availability
			if (_computingState == -400) {
				Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA.getString("ENGINE_ARALIA_ERROR_NO_DLL"));
				_proc.destroy();
				return false;
			}

			// Check Aralia version
			if (version.equals("") || !version.substring(0, 1).equals("4")) {
				Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA.getString("ENGINE_ARALIA_ERROR_VERSION"));
				_computingState = -500;
				return false;
			}

			return true;
		} catch (Exception exc) {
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
		nbrFile += neededFiles.size();
		// File containing the command to execute
		if (!neededFiles.contains(cmdFileName))
			nbrFile++;
		// This engine takes positional arguments with no option flags, so there is one slot per
		// file. Example: a launcher and engine (2 entries), a configuration file and two needed
		// files including the command file give 3 + 2 = 5 slots.
		String[] cmds = new String[nbrFile + _processLaunchArray.size()];

		//
		// 2 - Préparation du tableau de paramètres de lancement du moteur
		//
		cmds = _processLaunchArray.toArray(cmds);

		int idx = _processLaunchArray.size();

		// configuration used ?
		if (_configurationPath != null) {
			// The configuration path, when present, is always the first argument after the engine.
			cmds[idx++] = _configurationPath;
		}

		// Fichiers à charger
		for (String uniqueFileName : neededFiles) {
			// The command file is skipped here so that it is always the last argument.
			if (uniqueFileName.equals(cmdFileName)) continue;
			File neededFile = resolveInTempDir(uniqueFileName);
			cmds[idx++] = neededFile.getAbsolutePath();
		}
		File cmdFile = resolveInTempDir(cmdFileName);
		cmds[idx++] = cmdFile.getAbsolutePath();

		//
		// 3 - Execution du moteur via un CmdLauncher
		//
		_proc = CmdLauncher.execute(req.getShortNumber(), cmds, null, JXTAProperties.getTempDir());
	}

	/**
	 * This rejects names that resolve outside the temporary directory. The separator on the prefix
	 * prevents a sibling directory with the same leading name from matching.
	 */
	private static File resolveInTempDir(String fileName) throws IOException {
		String base = new File(JXTAProperties.getTempDir(), ".").getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		File file = new File(JXTAProperties.getTempDir(), fileName);
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("File outside temporary directory: " + fileName);
		}
		return file;
	}

}
