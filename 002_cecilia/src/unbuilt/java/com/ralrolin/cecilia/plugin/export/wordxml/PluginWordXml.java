package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Plugin permet de lancer le parseur avec un document Word
 */
public class PluginWordXml extends PluginAbstractWordXml {

	// ======================================================================
	// Methodes
	// ======================================================================

	// ----------------------------------------------------------------------
	// Convertit un objet word en xml
	// et l'ajoute comme une fenetre
	// param : startThread detatch la tache du thread UI (par
	// defaut sinon wait)
	// ----------------------------------------------------------------------
	@Override
	public void createSession(Plugable launcher, Object parameters) {
		if (!(launcher instanceof ExtendedPlugable)) {
			Logger.getLogger(getClass().getPackage().getName()).warning(
					"Launcher plugable is not extended Launcher");
			return;
		}
		ExtendedPlugable elauncher = (ExtendedPlugable) launcher;

		boolean startThread = true;
		// Only a Boolean parameter changes the mode; null or any other type keeps the default of
		// true.
		if (parameters != null && parameters instanceof Boolean)
			startThread = ((Boolean) parameters).booleanValue();

		// Get model
		IModel model = launcher.getModel("word.file");
		if (null != model) {
			// -- Recupere le fichier xml resultant
			File file = model.getFile();

			// On failure the output xml and its sibling "<name>_images" folder are deleted, so no
			// partial result is left.
			if (!launchConvert(elauncher, file, startThread)) {
				// -- Supprime le dossier
				String fileName = model.getFile().getPath();
				// Files with no dot in their name have no image folder to remove, so only the xml
				// file is deleted.
				int position = fileName.lastIndexOf(".");
				if (position != -1) {
					String imageDirName = fileName.substring(0, position) + "_images";
					File imageDir = new File(imageDirName);
					if (imageDir.exists()) {
						File[] listFile = imageDir.listFiles();
						if (null != listFile && listFile.length != 0) {
							// Only the folder's direct files are deleted; File.delete fails on a
							// non-empty folder, so a subfolder would keep the image folder in
							// place.
							for (int i = 0; i < listFile.length; i++) {
								listFile[i].delete();
							}
						}
						imageDir.delete();
					}
				}
				file.delete();
				return;
			}
			return;
		}

	}

	// ======================================================================
	// PlugableInfo
	// ======================================================================

	// ----------------------------------------------------------------------
	// Retourne une chaine d'information
	// ----------------------------------------------------------------------
	@Override
	public String getInfo(String key) {
		if (key.equals("plugin.name"))
			return ResWordXml.getString("PLUG_WORD_NAME");
		if (key.equals("plugin.description"))
			return ResWordXml.getString("PLUG_WORD_DESC");
		if (key.equals("plugin.tooltip"))
			return ResWordXml.getString("PLUG_WORD_DESC");

		if (key.equals("type"))
			return "PluginAction";

		// Keys not listed return "Info" and are not passed to the parent class.
		if (key.equals("plugin.shortcut"))
			return "alt W";
		// Autres
		return "Info";
	}

	// ----------------------------------------------------------------------
	// Retourne une icone detaillee
	// ----------------------------------------------------------------------
	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(getClass().getResource("FolderFiles-07.svg"));

		return super.getIcon(key);
	}

	/**
	 * Appel du programme avec le docbook en entree. Pour cela il faut definir trois proprietes :
	 * - DataPath=dossier des donnees
	 * - OutputPath=dossier ou sera le fichier xml en sortie
	 * - FileName=nom du fichier
	 */
	public static void main(String[] argv) {
		// Recherche les donnees xml
		String dataPath = System.getProperty("DataPath");
		if (dataPath == null) {
			System.err.println("Not 'DataPath' property");
			System.exit(1);
		}
		File dataDir = new File(dataPath);
		if (!dataDir.exists() || !dataDir.isDirectory()) {
			System.err.println("Bad 'DataPath' property : not valide directory");
			System.exit(1);
		}

		// -- Recherche le dossier d'ecriture
		String outputPath = System.getProperty("OutputPath");
		if (outputPath == null) {
			System.err.println("Not 'OutputPath' property");
			System.exit(1);
		}

		// --Recherche le nom du fichier
		String fileName = System.getProperty("FileName");
		if (fileName == null) {
			System.err.println("Not 'FileName' property");
			System.exit(1);
		}
			
		// For example OutputPath=/out and FileName=doc.xml give /out/doc.xml, and /out/doc.xml.tmp
		// as parser input.
		File outputFile = new File(outputPath + File.separator + fileName);
		File inputFile = new File(outputFile.getPath() + ".tmp");
		
		// Copie du docbook en fichier temporaire d'entree
		try {
			// The docbook at the output path is copied to the .tmp file before parsing writes over
			// the output path; a copy failure is only logged and parsing still runs.
			FileUtility.copyFile(outputFile, inputFile);
		} catch (IOException e) {
			ResWordXml.LOG.log(Level.WARNING, "WordWML - copyFile(" + outputFile + ", " + inputFile + ")", e);
		}
		
		// - Dossier des images
		String imagePath = outputFile.getPath();
		// "/out/doc.xml" gives the image folder "/out/doc_images/"; a name without ".xml" keeps
		// its whole path before "_images".
		int pos = imagePath.lastIndexOf(".xml");
		if (pos != -1) {
			imagePath = imagePath.substring(0, pos);
		}
		imagePath = imagePath + "_images" + File.separator;
		
		// -- Lance le parser
		Parseur parseur = new Parseur();
		parseur._parseurDocbook.buildXml(dataDir, inputFile, outputFile, new File(imagePath));
	}// Fin de l'appel du programme

}
