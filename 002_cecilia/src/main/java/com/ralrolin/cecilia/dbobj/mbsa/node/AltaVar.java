package com.ralrolin.cecilia.dbobj.mbsa.node;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

/**
 * Objet ALTARICA field, on a :
 *  - name
 *  - type
 */
public class AltaVar extends AltaObjWithName {

	// id of field
	long _id=-1;
	
	/**
	 * Type du field
	 */
	AltaType _type;

	public AltaVar(String name,AltaType type) {
		super(name);
		_type = type;
	}
	
	protected void copy(AltaVar src) {
		setID(src.getID());
	}
	
	@Override
	public AltaVar getCopy() {
		// The type is copied rather than shared, so changing the copy's type leaves the source
		// unchanged.
		AltaVar dest = new AltaVar(_name, _type.getCopy());
		
		dest.copy(this);

		return dest;
	}
	
	// Object
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (super.equals(obj) == false) {
			return false;
		}
		
		if ((obj instanceof AltaVar) == false) {
			return false;
		}
		
		AltaVar other = (AltaVar)obj;
		
		// Equality also requires an equal type; the hash below mixes in the type to keep it
		// consistent with this.
		return getType().equals(other.getType());
	}
	
	@Override
	public int hashCode() {
		int hash = super.hashCode();
		
		hash = hash * 3 + _type.hashCode();

		return hash;
	}
	

	/**
	 * Getter type
	 * @return type
	 */
	public AltaType getType() { return _type; } 
	
	/**
	 * Getter id
	 * @return id
	 */
	public long getID() { return _id; } 
	
	/**
	 * Setter type
	 * @param type
	 */
	public AltaVar setType(AltaType type) { 
		_type = type; 
		return this;
	}
	
	/**
	 * Setter id
	 * @param id
	 */
	public AltaVar setID(long id) { 
		_id = id; 
		return this;
	}

	/**
	 * Verifie si la valeur est compatible avec le type de la flow
	 * @param value
	 * @return 
	 */
	public boolean isCompatibleValue(String value) {
		// A record holds no single value, so no value is ever compatible with it.
		if(_type instanceof DBRecord) {// pas de valeur pour un record;
			return false;
		}
		return _type.valueExist(value);
	}




	/**
	 * Mets à jour (Type) de la donnée chargée depuis un fichier
	 */
	public boolean update(CECFactory daoFactory,DBLogs.DBLogsManager logMng){ 
		if (_type instanceof DBType) {
			DBType dbType = (DBType)_type;
			DBWrap dbWrap = DBWrap.createOrFind(daoFactory,dbType.getDBFolder(), logMng,DBType.class);
			if (dbWrap == null) {
				// create a default typeBool
				_type = AltaTypeBool.getInstance();
				return false;
			} else {
				// The loaded type is replaced by the database object found, so the variable refers
				// to the current type.
				_type = (DBType)dbWrap;
			}
		}
		
		return true;
	}

	@Override
	public String getAbstract() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_TYPE"), _type.toLabel()));
		
		return sb.toString();
	}
}
