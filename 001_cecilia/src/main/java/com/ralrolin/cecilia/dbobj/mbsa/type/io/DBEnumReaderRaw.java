package com.ralrolin.cecilia.dbobj.mbsa.type.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/*
 * Raw format reader for enumerate type import
 */
public class DBEnumReaderRaw {
	
	/** Le dossier dans lequel ajouter le type. */
    protected DBFolder _dbFolder;
    
    /**
     * Construction.
     * @param dbFolder  le noeud
     * @param logMng    le gestionnaire de logs
     */
	public DBEnumReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		// The folder is kept but not used by the reader itself.
		_dbFolder = dbFolder;
		_logManager = logMng;
	}
	
	/** Error reception manager. */
    DBLogs.DBLogsManager _logManager;
    
    /** Header infos. */
	AltaFileHeader _properties = null;
	
	/** Information read about the enum. */
	List<String> _enums = new ArrayList<String>();
	
    /**
     * @return Header infos. 
     */
	public AltaFileHeader getProperties() {
		return _properties;
	}
	
    /**
	 * @return the enum vlaues. 
	 */
	public List<String> getValues() {
		return _enums;
	}
	
	/**
	 * Duplicates are logged at INFO level and dropped, so the first occurrence fixes the order.
	 */
	private void addValue(String value){
		if(_enums.contains(value))
			_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_XML_TYPE_ENUM_VALUE_ALREADY",value));
		else
			_enums.add(value);

	}
    
    /**
     * Read the raw data.</br>
     * 
     * @param data              the data.
     * @param cecFactory        the factory
     * 
     * @throws IOException      if the stream is broken.
     */
	public boolean readRaw(String data, CECFactory cecFactory)throws IOException{
		BufferedReader inData = new BufferedReader(new StringReader(data));
		String line;
		String field, name;
		int position;	
		boolean find=false;
		
		// Line-based scan: each line is treated as one tag, and attributes must sit on the same
		// line as the tag name.
		while ((line = inData.readLine()) != null) {
			 position = line.indexOf("<");

			if(position == -1){
				continue;
			}else if (line.indexOf("<header") != -1){
				// The header loader consumes lines from the same reader, so scanning resumes after
				// the header block.
				_properties = AltaFileHeader.loadFromFile(inData);
			}
			
			line= line.substring(position+1);	
			position = line.indexOf(" ");
			// A tag with no space has no attributes; only a closing type tag ends the scan, others
			// are skipped.
			if(position ==-1){
				if (line.indexOf("/type") == 0)
					break;
				else
					continue;
			}
			field=line.substring(0, position);
			
			// Fields are ignored until a type tag with a non-empty name has been seen.
			if (!find) {
				if(field.equals("type")){
					name = "";
					line=line.substring(position);
					position = line.indexOf("name=");			
					if(position != -1){
						field=line.substring(position);
						name= CoreUtil.searchString(field);
					}
					if (!name.isEmpty()) {
						find = true;
					}
				}
			// not in type
			} else if(field.equals("field")){
				name = "";
				position = line.indexOf("name=");			
				if(position != -1){
					field=line.substring(position);
					name= CoreUtil.searchString(field);
				}
				if (!name.isEmpty()) {
					addValue(name);   
				}
			}
		}

		// Always returns true; problems surface only through the log manager or an IOException.
		return true;
	} 
}
