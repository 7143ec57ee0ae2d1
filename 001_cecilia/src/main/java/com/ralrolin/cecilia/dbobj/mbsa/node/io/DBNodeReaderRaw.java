package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parseur du code non structuré des Opérateurs, certaines classes peuvent le redéfinir
 */
public abstract class DBNodeReaderRaw extends DBObjectReaderRaw {
	
	/** Contient la liste des opérations */
	Map<String, AltaOperatorRef> _mapOperators;
	/**
	 * Construction du gestionnaire des fichiers RAW.
	 * @param dbFolder : le dossier de rattachement du fichier à lire.
	 * @param logMng : le gestionnaire de log.
	 */
	public DBNodeReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		super(dbFolder, logMng);
		// A LinkedHashMap keeps operators in the order they were first read; the key is the
		// operator name.
		_mapOperators = new LinkedHashMap<String, AltaOperatorRef>();
	}
	
	/**
	 * Retrieve of the file header properties
	 * @return Properties
	 */
	public abstract AltaFileHeader getProperties();
	
	/**
	 * Retrieve of the flow data
	 * @return Données de flots
	 */
	public abstract Collection<AltaFlow> getFlows();
	
	/**
	 * @return : la liste des opérateurs.
	 */
	public Collection<AltaOperatorRef> getOperators() {
		// Returns a live view of the map, not a copy.
		return _mapOperators.values();
	}
	
	/**
	 * Définit le code à utiliser ou celui redéfini.
	 * @return le code de la donnée.
	 */
	public String getCode() {
		return _code;
	}
	
	/** Le code lu dans le fichier RAW. */
	protected String _code;
	
	/** 
	 * Lecture du code associé à la fonction et dans le cas où c'est du code : on garde le code lu
	 * @param inData : fichier à lire en entrée.
	 * @param line : Ligne lue.
	 * @throws IOException Problème de lecture du fichier.
	 */
	protected void readLaw(BufferedReader inData, String line) throws IOException {
		// The text runs from this line to the closing law tag and is stored as the node's code.
		_code = readText(inData, line, "</law>");
	}
	
	/** Sert a memoriser le dossier relatif à l'arbre opérateur principal. */
	private DBFolder _dbRootOperators = null;
	/** Recherche de l'opérateur a partir des données OCAS.<br/>
	 * Ajout de tous les opérateurs dans le noeud. */
	protected void readOperatorId(String nextLine, CECFactory cecFactory) {
		// Fields absent from the line stay empty strings, so the path built below still has its
		// separators.
		int position;
		String opername = "";
		String operfamily = "";
		String opersubfamily = "";
		String operversion = "";
		{
			// Recherche du texte contenu dans "name=" :
			position =  nextLine.indexOf("name=");
			if(position != -1) {
				String field = nextLine.substring(position);
				opername = CoreUtil.searchString(field);
			}
			// The "family=" search also matches inside "subfamily=", so when only subfamily is
			// present it is read as the family too.
			position =  nextLine.indexOf("family=");
			if(position != -1) { 
				String field = nextLine.substring(position);
				operfamily = CoreUtil.searchString(field);
			}
			position =  nextLine.indexOf("subfamily=");
			if(position != -1) {
				String field = nextLine.substring(position);
				opersubfamily = CoreUtil.searchString(field);
			}
			position =  nextLine.indexOf("version=");
			if(position != -1) {
				String field = nextLine.substring(position);
				operversion = CoreUtil.searchString(field);
			}
		}
		// A missing subfamily repeats the family, e.g. family "A" and name "op" with version "1"
		// give "A/A/op;1".
		if(opersubfamily.isEmpty()) { opersubfamily = operfamily;}
		
		// Recherche le dossier associé à l'opérateur :
		StringBuilder pathOp = new StringBuilder(operfamily.length()+opersubfamily.length()+opername.length()+operversion.length()+16);
		pathOp.append(operfamily).append("/").append(opersubfamily).append("/");
		pathOp.append(opername).append(";").append(operversion);
		// Recherche du dossier contenant l'opérateur :
		DAOFolder daoFolder = cecFactory.createFolderDAO();
		// The operator root is looked up once per reader and reused for later lines.
		if(_dbRootOperators == null) {
			_dbRootOperators = daoFolder.getRootID("OPERATOR_FAMILIES");
		}
		DBFolder dbOperator = daoFolder.findFolder(_dbRootOperators, pathOp.toString(), false);
		if (dbOperator == null) {
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_OPERATOR_UNKNOWN", pathOp.toString()));
		} else if (_mapOperators.containsKey(opername)) {
			_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_OPERATOR_ALREADY", opername));
		} else {
			AltaOperatorRef operator = new AltaOperatorRef(opername, dbOperator);
			_mapOperators.put(opername, operator);
		}
	}
	
	
	
}
