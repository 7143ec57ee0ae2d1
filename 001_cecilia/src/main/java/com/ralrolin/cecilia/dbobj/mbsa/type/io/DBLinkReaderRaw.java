/*
 * Reads a link type from line-oriented, XML-like text by string search rather than with a parser.
 * Each line containing '<' is cut to the word after it. The first type tag with a non-empty name
 * sets the link type from its numeric link attribute, and later field tags become DBRecordField
 * entries, until a line starting with </type. A header line hands the same reader to
 * AltaFileHeader, whose consumed lines are not scanned here.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw format reader for link type import
 */
public class DBLinkReaderRaw {

	/** Le dossier dans lequel ajouter le type. */
    protected DBFolder _dbFolder;
    
    /**
     * Construction.
     * @param dbFolder  le dossier
     * @param logMng    le gestionnaire de logs
     */
	public DBLinkReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		_dbFolder = dbFolder;
		_logManager = logMng;
		// Created here so getFields never returns null, even when no field is read.
		_fields = new ArrayList<DBRecordField>();
	}
	
	/** Error reception manager. */
    DBLogs.DBLogsManager _logManager;
    
    /** Header infos. */
	AltaFileHeader _properties = null;
	
	/** Information read about the link. */
	DBRecord.LinkType _type;
	
	/** Fields. */
	List<DBRecordField> _fields;

	
    /**
     * @return Header infos. 
     */
	public AltaFileHeader getProperties() {
		return _properties;
	}
	
    /**
	 * @return the link type. 
	 */
	public DBRecord.LinkType getType() {
		return _type;
	}

	/**
	 * @return the fields of the link.
	 */
	public List<DBRecordField> getFields() {
		return _fields;
	}

	/**
	 * Add a field.
	 * @param field	field to add.
	 */
	private void addValue(DBRecordField field){
		// Linear scan by name; on a duplicate the first field is kept and an INFO log is written.
		for (int i = 0; i < _fields.size(); i++) {
			if(_fields.get(i).getName().equals(field.getName())){
				_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_XML_TYPE_LINK_FIELD_ALREADY",field.getName()));
				return;
			}
		}
		_fields.add(field);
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
		String field, name, type, typeLink;
		int position;		
		int id;
		boolean find=false;
		
		while ((line = inData.readLine()) != null) {
			 position = line.indexOf("<");

			if(position == -1){
				continue;
			}else if (line.indexOf("<header") != -1){
				_properties = AltaFileHeader.loadFromFile(inData);
			}
			
			// For example "<field name=..." becomes "field name=...", the first space is at 5 and
			// the tag is "field"; "</type>" has no space and starts with /type, ending the loop,
			// while "<type>" without attributes is skipped.
			line= line.substring(position+1);	
			position = line.indexOf(" ");
			if(position ==-1){
				if (line.indexOf("/type") == 0)
					break;
				else
					continue;
			}
			field=line.substring(0, position);
			
			if (!find) {
				if(field.equals("type")){
					name = "";
					typeLink ="";
					// Cutting at the first space means the attribute names are searched only in
					// the text after the tag name.
					line=line.substring(position);
					position = line.indexOf("name=");			
					if(position != -1){
						field=line.substring(position);
						name= CoreUtil.searchString(field);
					}
					position = line.indexOf("link=");			
					if(position != -1){
						field=line.substring(position);
						typeLink= CoreUtil.searchString(field);
					}
					// The type is accepted once it has a name even without a link attribute, which
					// leaves _type null; a non-numeric link value makes parseInt throw
					// NumberFormatException out of readRaw.
					if (!name.equals("")) {
						if(!typeLink.equals(""))
						{
							id = Integer.parseInt(typeLink);	
							_type = DBRecord.LinkType.get(id);
						}
						find = true;
					}
				}
			// not in type
			} else if(field.equals("field")){
				name = "";
				type ="";
				DBRecordField.Direction direction = null;
				String crossField = "";
				position = line.indexOf("name=");			
				if(position != -1){
					field=line.substring(position);
					name= CoreUtil.searchString(field);
				}
				position = line.indexOf("type=");
				if(position != -1){
					field=line.substring(position);
					type= CoreUtil.searchString(field);
				}
				position = line.indexOf("direction=");
				if(position != -1){
					field=line.substring(position);
					// Enum.valueOf throws IllegalArgumentException for a direction matching no
					// constant, which ends readRaw.
					direction = DBRecordField.Direction.valueOf(CoreUtil.searchString(field).toUpperCase());
				}
				position = line.indexOf("cross=");
				if(position != -1){
					field=line.substring(position);
					crossField= CoreUtil.searchString(field);
				}
				position = line.indexOf("idExternLaetitia=");
				if(position != -1){
					field=line.substring(position);
					CoreUtil.searchString(field);
				}
				
				// Both name and type are required; an unknown type is logged as a warning and
				// replaced by the boolean type.
				if (!name.equals("") && !type.equals("")) {
					AltaType typeField = AltaTypeParser.getType(type, cecFactory);
					if(typeField == null){
						_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_TYPE_FIELD", name, type));
						typeField = AltaTypeBool.getInstance(); 
					}
	                DBRecordField altaField = new DBRecordField(name,typeField);
	 
					// The field is added before its direction and cross field are set; the list
					// holds the same object, so those values still appear in it, but a duplicate
					// is not stored.
					addValue(altaField);   
	                if (direction != null) {
						altaField.setDirection(direction);
					}
	                if(!crossField.equals(""))
	                	altaField.setCrossField(crossField);
				}
			}
		}

		// Returns true on every completed read; failures surface only as exceptions.
		return true;
	} 
}
