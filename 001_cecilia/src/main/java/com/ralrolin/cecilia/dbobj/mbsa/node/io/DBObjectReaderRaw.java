package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DBObjectReaderRaw {

     // Logger of the package
     private static Logger _LOG = Logger.getLogger(DBObjectReaderRaw.class.getPackage().getName());
    
    /** Le dossier courant de la ligne en lecture, (on ne garde pas la version). */
    protected DBFolder _dbFolder;
	/** Le gestionnaire des log de lecture. */
	protected DBLogs.DBLogsManager _logManager;
	
	/** Log messages with source the current file
	 * @param lvl level of Log
	 * @param msg raw message	 */
	protected void logMsg(Level lvl, String msg)
	{
		// The message is logged followed by " : " and the path of the current folder, so _dbFolder
		// must not be null.
		_LOG.log(lvl, _dbFolder.getPathUntilSystem(new StringBuilder().append(msg).append(" : ")).toString());
	}
	
	/**
	 * Construction du gestionnaire des fichiers RAW.
	 * @param dbFolder : le dossier de rattachement du fichier à lire.
	 * @param logMng : le gestionnaire de log.
	 */
	public DBObjectReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		this._dbFolder = dbFolder;
		_logManager = logMng;
	}

	/**
	 * Read of geometry data and specific data of object on a single line
	 * 	 
	 * @param nextLine	line readed in file
	 * @param cecFactory factory used to create dbModeler objects
	 * @return false if no Main object.
	 * @throws IOException
	 */
	public abstract boolean readRaw(String nextLine, CECFactory cecFactory)	throws IOException;
	
	/** Lecture d'un texte non structuré (régle uniquement). 
	 * @param inData : fichier à lire en entrée.
	 * @param nextLine : Ligne lue.
	 * @param endBalise : balise de fin de donnée, <br/>
	 *              ex : </law>.
	 * @return le texte en une chaine, en conservant les sauts de ligne. 
	 * @throws IOException Problème de lecture du fichier.
	 */
	protected String readText(BufferedReader inData, String nextLine, String endBalise) throws IOException {
		int position;
		StringBuilder text = new StringBuilder(""); 
		// Skips the start of the line by one character less than the end tag's length; for
		// "</law>" that is 5 characters, the length of "<law>", so the opening tag is dropped.
		nextLine = nextLine.substring(endBalise.length()-1);
		while((position = nextLine.indexOf(endBalise)) == -1) {
			// Each line without the end tag is kept whole with a newline added, so line breaks of
			// the text are preserved.
			text.append(nextLine).append("\n");
			nextLine = inData.readLine();
			// Fin de fichier sans balise de fin : on garde le texte lu.
			if(nextLine == null) return text.toString();
		}
		// Text after the end tag on its last line is dropped; a tag on the first line gives text
		// without a trailing newline.
		nextLine = nextLine.substring(0, position); 
		text.append(nextLine);
		return text.toString();
	}

}
