package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

public class ARALIA2Computor extends ARALIAComputor {

	/**
	 * Message d'erreur quand il n'y a plus assez de mémoire.
	 */
	public static final String ARALIA2MEMORYERR = "Memory exhausted";
	/**
	 * Message d'erreur quand le temps de calcul est dépassé.
	 */
	public static final String ARALIA2TIMEERR = "Time elapsed";
	/**
	 * Message d'erreur quand la licence n'est pas correcte.
	 */
	public static final String ARALIA2LICENSEERR = "Incorrect or absent license key";
	/**
	 * Version voulu par le moteur.
	 */
	public static final String ARALIA2VERSION = "|Aralia version ";
	/**
	 * Message d'erreur quand le moteur veut que l'utilisateur rentre une
	 * nouvelle commande.
	 */
	public static final String ARALIA2YOURANSWER = "Your answer";
	/**
	 * Message normal quand l'utilisateur a fini d'envoyer des commandes.
	 */
	public static final String ARALIA2QUIT = "(q): Quit.";

	/**
	 * The same setup applies as for the other engines. A missing launcher or engine leaves
	 * _processLaunchArray null, which makes verifyEngine fail. A missing configuration only logs a
	 * warning.
	 */
	public ARALIA2Computor() {
		super();

		File lowstart = null;
		String propLowstart = System.getProperty("cecilia.jxta.aralia2.lowstart.exec");
		if (propLowstart != null) {
			lowstart = new File(propLowstart);
			if (!lowstart.exists()) {
				Loggeur.log(this.getClass(), Loggeur.ERROR, "cecilia.jxta.aralia2.lowstart.exec "
						+ ResJXTA.getString("ENGINE_WRONG_PATH"));
				return;
			}
			_bUseLowstart = true;
		} else {
			_bUseLowstart = false;
		}

		File engine = new File(System.getProperty("cecilia.jxta.aralia2.exec", "aralia2.exe"));
		if (!engine.exists()) {
			Loggeur.log(this.getClass(), Loggeur.ERROR, "cecilia.jxta.aralia2.exec "
					+ ResJXTA.getString("ENGINE_WRONG_PATH"));
			return;
		}

		_processLaunchArray = new ArrayList<String>();

		if (_bUseLowstart) {
			_processLaunchArray.add(lowstart.getAbsolutePath());

			String lowstartOptions = System.getProperty("cecilia.jxta.aralia2.lowstart.options");
			if (lowstartOptions != null)
				parseArguments(lowstartOptions, _processLaunchArray);
		}

		_processLaunchArray.add(engine.getAbsolutePath());

		File config = new File(System.getProperty("cecilia.jxta.aralia2.config", "aralia2.cfg"));
		if (config.exists()) {
			_configurationPath = config.getAbsolutePath();
		} else {
			Loggeur.log(this.getClass(), Loggeur.WARNING, "cecilia.jxta.aralia2.config "
					+ ResJXTA.getString("ENGINE_WRONG_PATH"));
		}

	}

	@Override
	protected void initErrorMessage() {
		versionMessage = ARALIA2VERSION;
	}

	@Override
	public int containsErrorDuringTest(String message, boolean estFluxSortie) {
		// Pas d'erreur
		return 12345;
	}

	/**
	 * Codes returned: -600 when the engine asks for more input or shows its quit menu, -100 for
	 * memory and -200 for time. The quit line must match exactly, while the other messages only
	 * need to appear somewhere in the line.
	 */
	@Override
	public int containsErrorDuringComputing(String message, boolean estFluxSortie) {
		if (message.contains(ARALIA2YOURANSWER))
			return -600;
		if (message.equals(ARALIA2QUIT))
			return -600;
		if (message.contains(ARALIA2MEMORYERR))
			return -100;
		if (message.contains(ARALIA2TIMEERR))
			return -200;
		if (message.contains(ARALIA2YOURANSWER))
			return -600;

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
			// The engine is started with no arguments, and its version is read from the banner it
			// prints at startup.
			String[] cmds = new String[_processLaunchArray.size()];

			cmds = _processLaunchArray.toArray(cmds);

			// -----------------------------
			// Execution du moteur via un CmdLauncher
			// -----------------------------
			_proc = CmdLauncher.execute(null, cmds, null, JXTAProperties.getTempDir());

			// Création d'un thread
			CopyStream entreeThread = new CopyStream("ENGINE-OUT-ARALIA2") {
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
			CopyStream sortieThread = new CopyStream("ENGINE-ERR-ARALIA2");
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

			// Check Aralia version
			if (version.equals("") || !version.substring(0, 1).equals("2")) {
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
}
