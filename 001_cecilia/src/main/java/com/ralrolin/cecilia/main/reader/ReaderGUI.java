package com.ralrolin.cecilia.main.reader;

import com.ralrolin.cecilia.core.cecilia.LaunchIniReader;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.SplashScreenGui;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * GUI du module Reader (lecture seule)
 *
 */
public class ReaderGUI extends CeciliaGUI {

	private static Logger _LOG = Logger.getLogger(ReaderGUI.class.getName());

	// ============================ INIT =============================== //

	public ReaderGUI(CeciliaAppl appl) {
		super(appl);
	}

	/**
	 * Charger le PluginManager
	 * 
	 * @return boolean true si le chargement a echoue et que le PluginManager doit etre reinitialise
	 */
	@Override
	protected boolean loadPluginManager() {
		InputStream stream = null;
		try {
			try {
			_LOG.finer("PluginManager - Chargement du fichier de definission des plugins");
			// The descriptor is looked up next to this class, not in the working directory.
			InputStream pluginStream = ReaderGUI.class.getResourceAsStream("plugins.xml");
				stream = new BufferedInputStream(pluginStream);
				// Chargement du PlugableManager avec le document XML
				return !getPlugable().loadPluginManager(stream, ".");
			} finally {
		// Closes the buffered wrapper, which also closes the resource stream.
		if (stream != null)
			stream.close();
		}
	}
	catch (IOException ioe) {
				_LOG.log(Level.WARNING, "Impossible de lire le fichier des plugins", ioe);
		// A missing or unreadable descriptor resets the manager instead of stopping startup.
		getPlugable().resetPluginManager(null);
		// Reports that a reset already happened, so attachPluginManager skips the compatibility
		// check.
		return true;
	}// Cecilia n'est pas bloque si le fichier de description des plugins est absent.
	}

	/**
	 * Attacher le PluginManager
	 * 
	 * @param resetPluginManager
	 *            true si le PluginManager a deja ete reinitialise
	 */
	@Override
	protected void attachPluginManager(boolean resetPluginManager) {
			// Attaching is tried only when no reset took place; an incompatible set is reset after
			// the warning.
			if (!resetPluginManager && !getPlugable().attachPluginManager()) {
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
							ResMsgCecilia.getString("MSG_PLUGABLE_ERR_UNCOMPATIBLE_PLUGINS"),
										getTitle(),
										JOptionPane.WARNING_MESSAGE);
						// Suppresssion possible des plugins
						getPlugable().resetPluginManager(null);
				}
		// The plugin manager action is enabled on every path, reset or not.
		setEnabledAction("PLUGIN_MANAGER", true);
	}

	/**
	 * Programme principal du Reader
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		StringBuffer logBuffer = new StringBuffer();
		try {
			// Must run before the application and GUI are built, which rely on the launch
			// settings.
			LaunchIniReader.initLaunchIni("Reader", logBuffer);

			ReaderAppl appl = new ReaderAppl(args);
			// Ecran de demarrage
			new SplashScreenGui(null, 5000L) {
				@Override
				protected ImageIcon getImageIcon() {
					return appl.getSplashIcon();
				}

				@Override
				protected String getCopyright() {
					// The end year of the notice is read from the clock at display time.
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(new Date());
					return "Copyright \u00a9 1984-" + calendar.get(Calendar.YEAR) + " NORTHWIND SYSTEMS. All Rights Reserved.";
				}
			}.setVisible(true);

			CeciliaGUI mainGUI = new ReaderGUI(appl);
			mainGUI.init(logBuffer);
			// The window cannot be shrunk below 1366 x 768.
			mainGUI.setMinimumSize(new Dimension(1366, 768));
			mainGUI.setLocationRelativeTo(null);
			mainGUI.setVisible(true);
		} catch (Throwable th) {
			// Any failure during startup, Errors included, ends the process with status -1.
			th.printStackTrace();
			System.exit(-1);
		}
	}
}
