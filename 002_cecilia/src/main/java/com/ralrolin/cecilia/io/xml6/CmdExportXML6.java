/*
 * Builds a PerformExportXML6 over the chosen folders, copies the general IO options onto it when
 * they are registered, then writes the whole export to the target file. Preferences are first
 * serialized to a string and embedded; if that fails it is only logged and the export goes on
 * without them.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.io.AbstractCmdExport;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Commande d'export au format XML6.
 */
public class CmdExportXML6 extends AbstractCmdExport {

	// -------------------------------------------------------
	// static
	// -------------------------------------------------------
	/** Logger */
	private static Logger _LOG = null;

	/** @return le logger de la classe */
	private static synchronized Logger getLogger() {
		// Creates the logger on first use; synchronized so that only one instance is ever stored.
		return _LOG != null ? _LOG : (_LOG = Logger.getLogger(CmdExportXML6.class.getName()));
	}
	
	/**
	 * Constructeur
	 * @param appl particularisation de l'application contenant les preferencies
	 * @param owner composant graphique origin de la commande (null possible)
	 * @param selFolders les folders selectionnes
	 * @param user l'utilisateur
	 */
	public CmdExportXML6(CeciliaAppl appl, Component owner, 
			Collection<DBFolder> selFolders, DBUser user) {
		super(appl, owner, selFolders, user);
	}
	
	@Override
	protected void doExport(final Set<DBFolder> foldersToExport, File file) {
		
		final PerformExportXML6 doExport = new PerformExportXML6(getAppl().getDAOFactory(), foldersToExport);
		
		// preferencies
		PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
		// Without these options the exporter keeps its defaults: no logs, no access, no
		// preferences, and limit -1, so every ZIP model is written in base64.
		if (opts != null && opts instanceof GeneralIOPreferencies) {
			
			GeneralIOPreferencies gpref = (GeneralIOPreferencies)opts;
			doExport.setExportLogs(gpref.getExportLogs());
			doExport.setExportAccess(gpref.getExportAccess());
			if (gpref.getExportPreferences()) {
				final StringBuilder save = new StringBuilder();
				try {
					// The two-space indent matches the children of the cec.export root, where the
					// string is appended before the closing tag.
					getAppl().getPlugable().savePreferencies(save, "  ");
					doExport.setExportPreferences(save.toString());
				} catch (IOException e) {
					getLogger().log(Level.INFO, "Probleme lors de l'export des preferences", e);
				}
			}
			// A negative limit means no size limit for ZIP models.
			doExport.setZipLimit(gpref.getExportZipLimit());
			
		}
		// export vers le fichier
		try {
			doExport.exportTo(file);
		} catch(IOException ioe) {
			// A write failure is not rethrown; it is recorded as an error on _srcFolder, with the
			// file path and the exception message.
			addError(_srcFolder, ResMsgCore.msgFormat("MSG_EXC_IOE", file.getAbsolutePath(), ioe.getMessage()));
		}
		
	}

}
