/*
 * Links a law parameter to one numeric value inside an FMEA table kept in a database folder,
 * identified by entity and attribute ids, names and the entity value. The value is filled in at
 * construction, from an ExternalFmeaReference or through the fluent setters. It can be checked
 * against the database, written as XML, compared, summarised as text and refreshed from the live
 * table. update re-reads the value through the folder's wrap and, when the link no longer
 * resolves, hands back a plain ParamValue instead of itself.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

public class ParamFMEA extends Param {
	
	protected DBFolder _dbFolder;
	protected String _strDefineEntity;
	protected String _strDefineAttribute;
	protected String _strNameEntity;
	protected String _strNameAttribute;
	protected String _strValueEntity;
	protected double _dblValueAttribute;
	
	public ParamFMEA (TypeParam type, DBFolder value) {
		super (type);
		
		_dbFolder = value;
	}
	
	/**
	 * The reference's attribute value is cast to Double and unboxed, so it must be a non-null
	 * Double or the constructor throws.
	 */
	public ParamFMEA (TypeParam type, ExternalFmeaReference ref) {
		super(type);
		_dbFolder = ref.getDBFolder ();
		_strDefineEntity = ref.getFmeaEntId ();
		_strDefineAttribute = ref.getFmeaAttId ();
		_strNameEntity = ref.getFmeaEntName ();
		_strNameAttribute = ref.getFmeaAttName ();
		_strValueEntity = ref.getFmeaEntValue ();
		_dblValueAttribute = ((Double) ref.getFmeaAttValue ()).doubleValue ();
	}

	public String getDefineEntity () {
		return _strDefineEntity;
	}

	public String getDefineAttribute () {
		return _strDefineAttribute;
	}

	public String getNameEntity () {
		return _strNameEntity;
	}

	public String getNameAttribute () {
		return _strNameAttribute;
	}
	
	public String getValueEntity () {
		return _strValueEntity;
	}

	public double getValueAttribute () {
		return _dblValueAttribute;
	}
	
	public ParamFMEA setDefineEntity (String value) {
		_strDefineEntity = value;
		return this;
	}

	public ParamFMEA setDefineAttribute (String value) {
		_strDefineAttribute = value;
		return this;
	}

	public ParamFMEA setNameEntity (String value) {
		_strNameEntity = value;
		return this;
	}

	public ParamFMEA setNameAttribute (String value) {
		_strNameAttribute = value;
		return this;
	}

	public ParamFMEA setValueEntity (String value) {
		_strValueEntity = value;
		return this;
	}

	public ParamFMEA setValueAttribute (double value) {
		_dblValueAttribute = value;
		return this;
	}

	@Override
	public ParamFMEA getCopy () {
		// The copy shares the same DBFolder reference; only the string and numeric fields are set
		// again through the setters.
		ParamFMEA result = new ParamFMEA (_type, _dbFolder);
		result.setDefineEntity (getDefineEntity ());
		result.setDefineAttribute (getDefineAttribute ());
		result.setNameEntity (getNameEntity ());
		result.setNameAttribute (getNameAttribute ());
		result.setValueEntity (getValueEntity ());
		result.setValueAttribute (getValueAttribute ());
		return result;
	}
	
	@Override
	public boolean equals (Object otherObject) {
		// The base comparison runs first; _dbFolder is then dereferenced, so this parameter must
		// have a non-null folder.
		if (!super.equals (otherObject))
			return false;
		
		if (!(otherObject instanceof ParamFMEA))
			return false;
		
		ParamFMEA other = (ParamFMEA) otherObject;
		
		if (!_dbFolder.equals (other._dbFolder))
			return false;
		if (!Objects.equals (_strDefineEntity, other._strDefineEntity))
			return false;
		if (!Objects.equals (_strDefineAttribute, other._strDefineAttribute))
			return false;
		if (!Objects.equals (_strNameEntity, other._strNameEntity))
			return false;
		if (!Objects.equals (_strNameAttribute, other._strNameAttribute))
			return false;
		if (!Objects.equals (_strValueEntity, other._strValueEntity))
			return false;
		// Plain double comparison: a NaN value never equals another, even itself.
		if (_dblValueAttribute != other._dblValueAttribute)
			return false;
		
		return true;
	}
	
	@Override
	public void verify (DAOFactory daoFactory) throws LawException {
		// check the associated folder still exists
		if (!daoFactory.createFolderDAO ().exist(_dbFolder.getID ()))
			throw new LawException (ResMsgCore.msgFormat ("MSG_ERR_ACCESS_UNKNOWN", _dbFolder.getRefPath ()));
	}
	
	static public final String FLAG_FMEA = " /*" + ResMsgVoc.getString ("VOC_FMEA") + "*/";	
	
	@Override
	public void toXML (Appendable out, String indent, boolean withID) throws IOException {
		// Writes one self-closing "parameter.fmea" element; the folder is written by writeDBFolder
		// (with its ID when withID is set), the string fields go through appendXML inside single
		// quotes, and the numeric value goes through Double.toString.
		out.append (indent).append ("<").append ("parameter.fmea");
		DBObjectXmlUtility.writeDBFolder (out, _dbFolder, null, withID);
		DBObjectXmlUtility.appendXML (out.append (" ").append ("def.elt").append ("='"),
									  getDefineEntity ()).append ("'");
		DBObjectXmlUtility.appendXML (out.append (" ").append ("def.att").append ("='"),
									  getDefineAttribute ()).append ("'");
		DBObjectXmlUtility.appendXML (out.append (" ").append ("name.elt").append ("='"),
									  getNameEntity ()).append ("'");
		DBObjectXmlUtility.appendXML (out.append (" ").append ("name.att").append ("='"),
									  getNameAttribute ()).append ("'");
		DBObjectXmlUtility.appendXML (out.append (" ").append ("val.elt").append ("='"),
									  getValueEntity ()).append ("'");
		out.append (" ").append ("val.att").append ("='").append (Double.toString (getValueAttribute ())).append ("'");
		out.append ("/>\n");
	}


	public DBFolder getDBFolder() {
		return _dbFolder;
	}


	@Override
	public Double getValue() {
		return getValueAttribute();
	}

	@Override
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		// Records that the source folder depends on this FMEA folder, with the relation type
		// "FMEA_V".
		DBRelation dbRelation = new DBRelation (dbSrcFolder, typeSrcRelation, _dbFolder, "FMEA_V");
			
		relations.add (dbRelation);		
	}
	
	/**
	 * Every element must be a ParamFMEA or the cast throws. Each gives one line
	 * "refPath@(nameAttribute,valueEntity)"; for example two params give "A@(x,v)\nB@(y,w)". An
	 * empty collection returns "" before the builder is touched.
	 */
	static public String transcodeCollections(Collection<Param> params) {
		if(params.isEmpty()) return "";
		StringBuilder sb = new StringBuilder();
		for(Param param : params) {
			ParamFMEA pFmea = (ParamFMEA)param;
			sb.append(pFmea.getDBFolder().getRefPath()).append("@(");
			sb.append(pFmea.getNameAttribute()).append(",");
			sb.append(pFmea.getValueEntity()).append(")");
			sb.append("\n");
		}
		// remove the trailing line separator
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	@Override
	public boolean withDepends() {
		return true;
	}

	@Override
	public Param update(CECFactory cecFactory, DBLogs.DBLogsManager logMng, String name) {
		// The wrap found for the folder is cast to DBTableFMEA, so the folder must hold an FMEA
		// table.
		DBWrap dbWrap = cecFactory.findOrCreateWrap (_dbFolder);
		if(dbWrap != null) {
			DBTableFMEA fmeaTable = (DBTableFMEA) dbWrap;
			Double updateValue = fmeaTable.getFMEA().getValueOf(_strDefineEntity, _strNameEntity, _strValueEntity, _strDefineAttribute, _strNameAttribute);
			if(updateValue != null) {
				// The lookup succeeded, so this same object is kept with the refreshed value.
				_dblValueAttribute = updateValue;
				return this;
			}
		}
		// link no longer valid: fall back to a plain value parameter
		logMng.addLog(DBLogs.DBLevel.WARNING, "Le lien FMEA n'est plus valide.");
		// Callers must use the returned Param, since it can be a new ParamValue that keeps the
		// last known value rather than this object.
		return new ParamValue(getType(), _dblValueAttribute);
	}

	@Override
	public String getFieldsCompare() {
		StringBuilder sb = new StringBuilder();
		// Each call appends its labelled line straight into sb and returns the empty tmp string,
		// so appending that result adds nothing. The output is four lines: folder path, entity
		// value, attribute name and numeric value, each as "label : value".
		BiFunction<String,String,String> func = (x,y) ->{
			StringBuilder tmp = new StringBuilder();
			sb.append(Messages.getString(x)).append(" : ").append(y).append('\n');
			return tmp.toString();
		};
		sb.append(func.apply("FmeaDataReferencePanel.5", getDBFolder().getRefPath()));
		sb.append(func.apply("FmeaDataReferencePanel.7", getValueEntity()));
		sb.append(func.apply("FmeaDataReferencePanel.8", getNameAttribute()));
		sb.append(func.apply("FmeaDataReferencePanel.9", String.valueOf(getValueAttribute())));
		
		return sb.toString();
	}
}
