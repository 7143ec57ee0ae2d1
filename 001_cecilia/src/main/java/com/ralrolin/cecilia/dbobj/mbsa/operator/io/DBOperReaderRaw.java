/*
 * Parses a text description of an operator line by line and fills in its header, name, own type,
 * laws and input/output flows. readRaw drives the parse: it skips lines without '<' and hands
 * header and law blocks to their loaders, which read on from the same reader. Only after an
 * operator tag with a non-empty name is seen are operatorId and operande lines handled. An
 * operande carrying the operator's own name sets the operator type instead of adding a flow.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DBOperReaderRaw extends DBNodeReaderRaw {
	
	/**
	 * Header read from the header block; replaced by an empty header when the text has none, so it
	 * is not null after readRaw.
	 */
	AltaFileHeader _properties ;
	String _name;
	/** Type de l'operateur pour la simulation */
	AltaType _type;
	
	/** Map des flux d'entree/sortie; ici pas d'operateurs */
	Map<String, AltaFlow> _mapOperandes;	
	
	public DBOperReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		super(dbFolder, logMng);
		_mapOperandes = new LinkedHashMap<>();
	}

	public String getName() {
		return _name;
	}

	public AltaType getType() {
		return _type;
	}
	
	@Override
	public AltaFileHeader getProperties() {
		return _properties;
	}
	
	/** {@inheritDoc} */
	@Override
	public Collection<AltaFlow> getFlows() {
		return _mapOperandes.values();
	}
	
	@Override
	public boolean readRaw(String ch ,  CECFactory cecFactory ) throws IOException {
		
		BufferedReader inData = new BufferedReader(new StringReader(ch));
		// Becomes true once an operator tag with a non-empty name has set _name; operatorId and
		// operande lines are ignored until then, so readOperande can rely on _name.
		boolean bReadOperatorBalise = false;
		String line = null;
		while((line = inData.readLine()) != null) {
			int position = line.indexOf("<");
			if( position == -1) continue;
			
			// A header tag is matched anywhere on the line, but a law tag only at the start of the
			// line.
			if( line.indexOf("<header") != -1) {
				_properties = AltaFileHeader.loadFromFile(inData);
			}
			
			else if( line.indexOf("<law>") == 0) {
				readLaw(inData , line);
			}
			
			else {
				// The text after '<' up to the first space is the tag name, so the line operande
				// name="x" type="t" gives the field operande.
				line = line.substring(position + 1);
				position = line.indexOf(" ");
				if(position != -1) {
					String field = line.substring(0, position);
					if(!bReadOperatorBalise) {
						if( field.equals("operator")) {
							bReadOperatorBalise = readOperator(line, position);
						}
					}
					else {
						if( field.equals("operatorId")) {
							readOperatorId(line , cecFactory);
						}
						else if( field.equals("operande")) {
							readOperande(line , cecFactory);
						}
					}
				}
				else {
					// A tag with no space, such as the closing operator tag, ends the loop; other
					// such tags are ignored.
					if(line.indexOf("/operator") == 0 ) {
						break;
					}
				}
			}
		}
		if( _properties == null) {
			_properties = new AltaFileHeader();
		}
		
		// The read fails unless a name, a type and a code were all set.
		if( _name == null) return false;
		if( _type == null) return false;
		if( _code == null) return false;
		
		return true;
	}

	/**
	 * Looks for name= in the text after the tag name and takes its value through
	 * CoreUtil.searchString; returns false and keeps the previous name when none is found.
	 */
	private boolean readOperator(String line, int position) {
		String name = "";
		line = line.substring(position);

		position = line.indexOf("name=");
		if (position != -1) {
			String field = line.substring(position);
			name = CoreUtil.searchString(field);
		}

		if (!name.isEmpty()) {
			_name = name;
			return true;
		}
		return false;
	}

	private void readOperande(String line , CECFactory cecFactory ) {
		String name = "";
		String type = "";
		int position = line.indexOf("name=");
		if (position != -1) {
			String field = line.substring(position);
			name = CoreUtil.searchString(field);
		}

		position = line.indexOf("type=");
		if (position != -1) {
			String field = line.substring(position);
			type = CoreUtil.searchString(field);
		}
		// An operande missing either its name or its type is skipped without a message.
		if( name.isEmpty() || type.isEmpty() ) return;

		AltaType defaultType = AltaTypeParser.getType( type , cecFactory );
		
		// An operande with the operator's own name gives the operator's type and is not added as a
		// flow.
		if(_name.equals(name)) {
			_type = defaultType;
			if( _type == null) {
				// An unrecognised type is logged as a warning and replaced by the boolean type, so
				// the read can go on.
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_TYPE_VARIABLE" , name , type));
				_type = AltaTypeBool.getInstance();
			}
		}
		else {
			if ( defaultType == null) {
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_TYPE_VARIABLE" , name , type));
				defaultType = AltaTypeBool.getInstance();
			}
			_mapOperandes.put(name, new AltaFlow( name, defaultType ));
		}
	}	
}
