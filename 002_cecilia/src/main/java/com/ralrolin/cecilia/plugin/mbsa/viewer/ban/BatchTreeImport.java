/*
 * Batch unit that imports tree files into database folders. createImport adds one Import per
 * element. endValid then checks that there is at least one import and a usable launcher, and
 * validates each Import. execute maps the conflict option to a DBConflict, opens the destination
 * and runs each import through an UtilityImportTreeDag. Its messages become log records, and a
 * count of errors and imports is logged. The destination is closed in a finally block.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer.ban;

import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.io.trees.UtilityImportTreeDag;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord.LogType;
import com.ralrolin.cecilia.lib.ban.unitdefs.DestinationUnit;
import com.ralrolin.cecilia.lib.ban.util.UtilFileSrc;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.UtilityPluginTargetsDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Ordre de batch contenant une liste de import automatique.
 * Chaque import posede un attribut 'to' qui donne le chemin de
 * destination de l'import, de la forme 
 *      /Projet/Branch/Model
 * et un attribut 'srcfile' qui contient le fichier a importer.
 *
 */
public
class
		BatchTreeImport
	extends DestinationUnit 
{

	/**
	 * One import element: the source file is set through UtilFileSrc from srcfile or srcref, and
	 * _to holds the raw destination path.
	 */
	public	 
	class
			Import
	extends UtilFileSrc 
	{
		String _to;

		public   
		Import() 
		{
			super();	
		}	

		/**
		 * Le chemin de import dans une DBFolder, de la forme
		 * /proj/branch/model
		 * @param value
		 */
		public 
		void setTo(final String value) 
		{
			_to = value;
		}

		public 
		void setSrcfile(final String value)
		{
			setFile("srcfile",value);
		}

		public 
		void setSrcref(final String value)
		{
			setRef("srcref",value);
		}

		/* (non-Javadoc)
		 * @see com.ralrolin.cecilia.lib.ban.util.UtilFileSrc#endValid()
		 */
		public
		void endValid() 
		{
			// The superclass validation runs first; then a missing or empty 'to' is rejected.
			super.endValid();
			if   (_to == null || _to.length() == 0) {
				throw new BanProcessException(
						"No attribute 'to' for 'import' element");
			}
		}

		/**
		 * Le chemin de import dans une DBFolder, de la forme
		 * /proj/branch/model
		 * @return le chemin donnant le pere de l'objet
		 */
		String getTo() 
		{
			// After expanse, the path must hold exactly three non-empty '/'-separated parts.
			// StringTokenizer skips empty tokens, so "/P/B/M" and "P/B/M/" pass, while "/P/B" and
			// "/P/B/M/X" throw. The expanded string is returned unchanged.
			String result = expanse(_to);	
			StringTokenizer st = new StringTokenizer( result, "/");
			boolean ok = st.hasMoreTokens();
			if   (ok) {
				st.nextToken();
				ok = st.hasMoreTokens();
				if   (ok) {
					st.nextToken();
					ok = st.hasMoreTokens();
					if   (ok ) {
						st.nextToken();
						ok = ! st.hasMoreTokens();
					}
				}
			}
			if   (!ok) {
				throw new BanProcessException(
						"Bad format [ "+result+" ] for attribute 'to'");
			}
			return result;
		}
	}
	

	/**
	 * Codes from TargetsPanel.DbEnum, matched case-insensitively in execute.
	 */
	public static
	String 
	CONFLICT_OPTION_REPLACE     = TargetsPanel.DbEnum.OVERWRITE.getCode();
	
	public static
	String 
	CONFLICT_OPTION_NOTIMPORT   = TargetsPanel.DbEnum.DONOTIMPORT.getCode();
	
	public static
	String 
	CONFLICT_OPTION_NEWVERSION  = TargetsPanel.DbEnum.NEWVERSION.getCode();



	// Option à prendre en compte si des objets de meme nom sont detectes
	// dans la base.
	String _conflictOption = null;
	
	public 
	void setConflictoption(final String value) 
	{
		_conflictOption = value;
	}


	/**
	 * createImport appends each new Import, so the element order is the import order.
	 */
	ArrayList<Import> _imports = new ArrayList<Import>();

	public 
	Import createImport()
	{
		if   (_imports == null)  // juste pour etre certain...
		{
			_imports = new ArrayList<Import>();
		}
		Import create = new Import();
		_imports.add(create);
		return create;
	}

	public 
	void 
	endValid() 
	{
		if   (_imports == null || _imports.size() == 0)
		{
			throw new BanProcessException("No element 'import'");
		}
		// The launcher is expected to be the Plugable that UtilityPluginTargetsDB.createBanEntry
		// stored under this key.
		Object obj = getBanEntry().getIdObject(UtilityPluginTargetsDB.BAN_ID_PLUGABLE);
		if   (obj == null || !(obj instanceof Plugable) ||
				( ( (Plugable) obj ).getAppl() == null  ) ) {
			throw new BanProcessException(
					"No conforme Object '" + UtilityPluginTargetsDB.BAN_ID_PLUGABLE+ "'");			
		} 
		for (Import ti : _imports)
		{
			ti.endValid();
		}		
	}

	public 
	void execute() 
	{
		Plugable plugable =
			(Plugable) getBanEntry().getIdObject(UtilityPluginTargetsDB.BAN_ID_PLUGABLE);
		// NOTIMPORT is the default, so an option that matches no code behaves like DONOTIMPORT;
		// the REPLACE code maps to UPDATE.
		DBConflict dbConflict = DBConflict.NOTIMPORT;
		String conflictOption = expanse(_conflictOption);
		if   (conflictOption.equalsIgnoreCase(CONFLICT_OPTION_REPLACE)) {
			dbConflict = DBConflict.UPDATE;
		}
		else if   (conflictOption.equalsIgnoreCase(CONFLICT_OPTION_NOTIMPORT)) {
			dbConflict = DBConflict.NOTIMPORT;
		}
		else if   (conflictOption.equalsIgnoreCase(CONFLICT_OPTION_NEWVERSION)) {
			dbConflict = DBConflict.NEWVERSION;
		}
		
		DAGImportChoice type = DAGImportChoice.BOOL_FORMULA;
		// Boolean.getBoolean is true only when this system property is set to "true", ignoring
		// case; fault trees are then accepted as well as boolean formulas.
		if   (Boolean.getBoolean("cecilia.mbsa.viewer.DBEditorAcceptFaultTree")) {
			type = DAGImportChoice.FT_OR_BF;
		}
		UtilityImportTreeDag utility = 
			new UtilityImportTreeDag(plugable, type) {				
				// Maps severity to log type (FATAL to EXC, ERROR to ERR, WARNING to OUT, anything
				// else to INFO) and prefixes the message with the folder name, as in "  [Model]:
				// msg".
				protected void 
				addError(final 	File 	folder, 
						 final 	MsgType msgType, 
						 final 	String 	msg) 
				{
					LogType logType = LogType.ERR;
					switch ( msgType ){
					case FATAL:
						logType = LogType.EXC;
						break;
					case ERROR:
						logType = LogType.ERR;
						break;
					case WARNING:
						logType = LogType.OUT;
						break;
					default:
						logType = LogType.INFO;
						break;
					}
					StringBuilder sb = new StringBuilder(256);
					sb.append("  ["); sb.append(folder.getName()); sb.append("]: ");
					sb.append(msg); sb.append("\n");
					BatchTreeImport.this.addRecord( new LogExecRecord(logType, sb.toString()));
				}
			};
		// Opened once for all imports; the finally block closes it even if getTo throws
		// BanProcessException partway through.
		openDestination();
		try {		
			int nbrTree = 0;
			int nbrError = 0;
			for (Iterator<Import> i = _imports.iterator();i.hasNext();) {		
				Import banImport = i.next();
				nbrTree++;
				String path = banImport.getTo();
				addRecord( new LogExecRecord( LogType.INFO, 
						new StringBuilder(256).
						append("Import [").append(banImport.getFile().getAbsolutePath()).append("]\n").
						append("  to ").append(path).append("\n").toString() ));
				// Splits at the last '/': "/Proj/Branch/Model" gives the parent path
				// "/Proj/Branch" and the object name "Model".
				int pos = path.lastIndexOf("/");
				if   (pos == -1) {
					nbrError++;
					addRecord( new LogExecRecord( LogType.ERR, 
							new StringBuilder(256).append("Path not conforme ").
							append(path).append("\n").toString() ));
					continue;
				} 
				
				DBFolder result = utility.doImportFile(
						banImport.getFile(), 
						path.substring(0,pos),
						path.substring(pos+1) ,
						dbConflict);
				// A null folder from the import counts as a failure, but the loop goes on to the
				// next import.
				if  ( result == null)
				{
					nbrError++;
				}
			}
			// nbrTree counts every import attempted, so 3 imports with one failure log "NbrError =
			// 1 / NbrImport = 3".
			addRecord( new LogExecRecord( LogType.OUT, 
					new StringBuilder(256).
					append("NbrError = ").append(nbrError).
					append(" / ").
					append("NbrImport = ").append(nbrTree).
					append("\n").toString() ));
		} finally {
			closeDestination();
		}
	}	
}
