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

/**
 * La classe ParamFMEA est disponible décrit un paramètre.
 */
public class ParamFMEA extends Param {
	/*
	 * Attributs
	 */
	/**
	 * Référence de la data FMEA.
	 */
	protected DBFolder _dbFolder;
	
	/**
	 * Définition de l'objet FMEA.
	 */
	protected String _strDefineEntity;
	/**
	 * Définition de l'attribut FMEA.
	 */
	protected String _strDefineAttribute;
	/**
	 * Nom de l'objet FMEA.
	 */
	protected String _strNameEntity;
	/**
	 * Nom de l'attribut FMEA.
	 */
	protected String _strNameAttribute;
	/**
	 * Valeur lié à l'objet FMEA.
	 */
	protected String _strValueEntity;
	/**
	 * Valeur de l'attribut FMEA.
	 */
	protected double _dblValueAttribute;
	

	/*
	 * Constructeur
	 */
	/**
	 * Construit un paramètre.
	 * @param type type du paramètre
	 * @param value référence de la data FMEA
	 */
	public ParamFMEA(TypeParam type, DBFolder value) {
		// Only the folder is set here. The entity and attribute strings stay null and the value
		// stays 0.0 until the setters are called, as getCopy does.
		super(type);
		_dbFolder = value;
	}

	/**
	 * Builds the parameter from an external FMEA reference, copying the folder, the entity and
	 * attribute identifiers and names, and both values. The attribute value is cast to Double and
	 * then unboxed, so the reference must hold a non-null Double.
	 */
	public ParamFMEA(TypeParam type, ExternalFmeaReference ref) {
		super(type);
		_dbFolder = ref.getDBFolder();
		_strDefineEntity = ref.getFmeaEntId();
		_strDefineAttribute = ref.getFmeaAttId();
		_strNameEntity = ref.getFmeaEntName();
		_strNameAttribute = ref.getFmeaAttName();
		_strValueEntity = ref.getFmeaEntValue();
		_dblValueAttribute = (Double)ref.getFmeaAttValue();
	}

	/**
	 * Fonction d'accès.
	 * @return la définition de l'objet FMEA
	 */
	public String getDefineEntity() {
		return _strDefineEntity;
	}
	
	/**
	 * Fonction d'accès.
	 * @return la définition d'attribut FMEA
	 */
	public String getDefineAttribute() {
		return _strDefineAttribute;
	}
	
	/**
	 * Fonction d'accès.
	 * @return le nom de l'objet FMEA
	 */
	public String getNameEntity() {
		return _strNameEntity;
	}
	
	/**
	 * Fonction d'accès.
	 * @return le nom de l'attribut FMEA
	 */
	public String getNameAttribute() {
		return _strNameAttribute;
	}
	
	/**
	 * Fonction d'accès.
	 * @return la valeur de l'objet FMEA
	 */
	public String getValueEntity() {
		return _strValueEntity;
	}
	
	/**
	 * Fonction d'accès.
	 * @return la valeur de l'attribut FMEA
	 */
	public double getValueAttribute() {
		return _dblValueAttribute;
	}
	
	/**
	 * Fonction de changement de valeur.
	 * @param value nouvelle valeur
	 */
	public ParamFMEA setDefineEntity(String value) {
		_strDefineEntity = value;
		return (this);
	}
	
	/**
	 * Fonction de changement de valeur.
	 * @param value nouvelle valeur
	 */
	public ParamFMEA setDefineAttribute(String value) {
		_strDefineAttribute = value;
		return (this);
	}
	
	/**
	 * Fonction de changement de valeur.
	 * @param value nouvelle valeur
	 */
	public ParamFMEA setNameEntity(String value) {
		_strNameEntity = value;
		return (this);
	}
	
	/**
	 * Fonction de changement de valeur.
	 * @param value nouvelle valeur
	 */
	public ParamFMEA setNameAttribute(String value) {
		_strNameAttribute = value;
		return (this);
	}
	
	/**
	 * Fonction de changement de valeur.
	 * @param value nouvelle valeur
	 */
	public ParamFMEA setValueEntity(String value) {
		_strValueEntity = value;
		return (this);
	}
	
	/**
	 * Fonction de changement de valeur.
	 * @param value nouvelle valeur
	 */
	public ParamFMEA setValueAttribute(double value) {
		_dblValueAttribute = value;
		return (this);
	}
	
	/*
	 * Méthodes surchargées
	 */
	@Override
	public ParamFMEA getCopy() {
		// The copy shares the same DBFolder reference. The strings and the double are set again
		// through the chained setters.
		ParamFMEA result = new ParamFMEA(_type, _dbFolder);
		result.setDefineEntity(getDefineEntity());
		result.setDefineAttribute(getDefineAttribute());
		result.setNameEntity(getNameEntity());
		result.setNameAttribute(getNameAttribute());
		result.setValueEntity(getValueEntity());
		result.setValueAttribute(getValueAttribute());
		return (result);
	}
	
	/**
	 * Two FMEA parameters are equal only when the parent check passes and the folder, all five
	 * strings and the attribute value match. The value is compared with !=, so a NaN value never
	 * equals itself.
	 */
	public boolean equals(Object otherObject) {
		if (!super.equals(otherObject)) {
			return (false);
		}
		
		if (!(otherObject instanceof ParamFMEA)) {
			return (false);
		}
		
		ParamFMEA other = (ParamFMEA)otherObject;
		if (!_dbFolder.equals(other._dbFolder)) {
			return (false);
		}
		if (!Objects.equals(_strDefineEntity, other._strDefineEntity)) {
			return (false);
		}
		if (!Objects.equals(_strDefineAttribute, other._strDefineAttribute)) {
			return (false);
		}
		if (!Objects.equals(_strNameEntity, other._strNameEntity)) {
			return (false);
		}
		if (!Objects.equals(_strNameAttribute, other._strNameAttribute)) {
			return (false);
		}
		if (!Objects.equals(_strValueEntity, other._strValueEntity)) {
			return (false);
		}
		if (_dblValueAttribute != other._dblValueAttribute) {
			return (false);
		}
		
		return (true);
	}
	
	@Override
	public void verify(DAOFactory daoFactory) throws LawException {
		// Only the existence of the referenced folder is checked, by its ID. The entity and
		// attribute fields are not looked up here.
		if (!daoFactory.createFolderDAO().exist(_dbFolder.getID())) {
			throw(new LawException(ResMsgCore.msgFormat("MSG_ERR_ACCESS_UNKNOWN", _dbFolder.getRefPath())));
		}
	}
	
	public static final String FLAG_FMEA = " /*" + ResMsgVoc.getString("VOC_FMEA") + "*/";
	
	@Override
	public void toXML(Appendable out, String indent, boolean withID) throws IOException {
		// Writes one self-closing parameter.fmea element. String attributes go through appendXML,
		// while the double is written with Double.toString, so 0.5 gives val.att='0.5'.
		out.append(indent).append("<").append("parameter.fmea");
			DBObjectXmlUtility.writeDBFolder(out, _dbFolder, null, withID);
			DBObjectXmlUtility.appendXML(out.append(" ").append("def.elt").append("='"), getDefineEntity()).append("'");
			DBObjectXmlUtility.appendXML(out.append(" ").append("def.att").append("='"), getDefineAttribute()).append("'");
			DBObjectXmlUtility.appendXML(out.append(" ").append("name.elt").append("='"), getNameEntity()).append("'");
			DBObjectXmlUtility.appendXML(out.append(" ").append("name.att").append("='"), getNameAttribute()).append("'");
			DBObjectXmlUtility.appendXML(out.append(" ").append("val.elt").append("='"), getValueEntity()).append("'");
			out.append(" ").append("val.att").append("='").append(Double.toString(getValueAttribute())).append("'");
		out.append("/>\n");
	}
	
	public DBFolder getDBFolder() {
		return (_dbFolder);
	}
	
	@Override
	public Double getValue() {
		// Inside a law this parameter stands for its numeric attribute value, boxed.
		return (getValueAttribute());
	}
	
	@Override
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		// Records the dependency from the source folder to the FMEA folder under relation type
		// FMEA_V.
		DBRelation dbRelation = new DBRelation(dbSrcFolder, typeSrcRelation, _dbFolder, "FMEA_V");
		relations.add(dbRelation);
	}
	
	/**
	 * Lists each parameter as "refPath@(attributeName,entityValue)", one per line, with no
	 * trailing newline. An empty collection gives "". Every element must be a ParamFMEA, or the
	 * cast throws ClassCastException.
	 */
	public static String transcodeCollections(Collection<Param> params) {
		if (params.isEmpty()) {
			return ("");
		}
		StringBuilder sb = new StringBuilder();
		for(Param param : params) {
			ParamFMEA pFmea = (ParamFMEA)param;
			sb.append(pFmea.getDBFolder().getRefPath()).append("@(");
			sb.append(pFmea.getNameAttribute()).append(",");
			sb.append(pFmea.getValueEntity()).append(")");
			sb.append("\n");
		}
		// The empty case returned above, so at least one newline is present to remove.
		sb.deleteCharAt(sb.length() - 1);
		return (sb.toString());
	}

	@Override
	public boolean withDepends() {
		// This parameter always depends on the referenced FMEA folder.
		return (true);
	}
	
	@Override
	public Param update(CECFactory cecFactory, DBLogs.DBLogsManager logMng, String name) {
		// Refreshes the attribute value from the current FMEA table. The lookup uses the entity
		// and attribute identifiers and names and the entity value.
		DBWrap dbWrap = cecFactory.findOrCreateWrap(_dbFolder);
		if (dbWrap != null) {
			DBTableFMEA fmeaTable = (DBTableFMEA)dbWrap;
			Double updateValue = fmeaTable.getFMEA().getValueOf(_strDefineEntity, _strNameEntity, _strValueEntity, _strDefineAttribute, _strNameAttribute);  
			if (updateValue != null) {
				_dblValueAttribute = updateValue;
				return (this);
			}
		}
		
		// When no wrap exists or the lookup yields null, the FMEA link is dropped. A warning is
		// logged, and a plain ParamValue of the same type keeps the last known value.
		logMng.addLog(DBLogs.DBLevel.WARNING, "Le lien FMEA n'est plus valide.");
		return (new ParamValue(getType(), _dblValueAttribute));
	}

	@Override
	public String getFieldsCompare() {	
		StringBuilder sb = new StringBuilder();
		
		BiFunction<String, String, String> func = (x, y) -> {
			StringBuilder tmp = new StringBuilder();

			sb.append(Messages.getString(x)).append(" : ").append(y).append('\n');
			
			return (tmp.toString());
		};
		
		// Shows the folder path, entity value, attribute name and attribute value, one "label :
		// value" line each.
		sb.append(func.apply("FmeaDataReferencePanel.5", getDBFolder().getRefPath()));
		sb.append(func.apply("FmeaDataReferencePanel.7", getValueEntity()));
		sb.append(func.apply("FmeaDataReferencePanel.8", getNameAttribute()));
		sb.append(func.apply("FmeaDataReferencePanel.9", String.valueOf(getValueAttribute())));		
		
		return (sb.toString());
	}
}
