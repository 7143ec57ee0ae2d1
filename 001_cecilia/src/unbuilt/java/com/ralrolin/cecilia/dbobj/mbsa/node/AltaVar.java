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
 * Classe permettant de stocker les variables manipulees dans le code
 */

public class AltaVar extends AltaObjWithName {
    /**
     * id de la variable
     */
    long _id = -1;

    /**
     * Type de la variable
     */
    AltaType _type;


    /**
     * The ID starts at -1 until setID is called.
     */
    public AltaVar(final String name, final AltaType type) {
        super(name);
        _type = type;
    }

    protected void copy(final AltaVar src) {
        // Only the ID is copied; the name and type are set through the constructor.
        setID(src.getID());

    }

    @Override
    public AltaVar getCopy() {
        AltaVar dest = new AltaVar(_name, _type.getCopy());
        dest.copy(this);
        return dest;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        // Name equality comes from the parent class, then the types must match; hashCode combines
        // the same two parts so equal variables hash alike.
        if (!super.equals(obj)) return false;
        if (!(obj instanceof AltaVar)) return false;

        AltaVar other = (AltaVar) obj;
        return getType().equals(other.getType());

    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();

        hash *= 3;
        hash += _type.hashCode();

        return hash;
    }

    /**
     * Retourne le type de la variable
     */
    public AltaType getType() {
        return _type;
    }

    /**
     * Retourn l'identifiant de la variable
     */
    public long getID() {
        return _id;
    }

    /**
     * Definie le type de la variable
     */
    public AltaVar setType(final AltaType type) {
        _type = type;
        return this;
    }

    /**
     * Definie l'id de la variable
     */
    public AltaVar setID(final long id) {
        _id = id;
        return this;
    }

    public boolean isCompatibleValue(final String value) {
        // A record type never accepts a single value.
        if (_type instanceof DBRecord) {
            return false;
        } else {
            return _type.valueExist(value);
        }
    }

    /**
     * mis a jour de la variable par rapport a la base de donnee.
     */
    public boolean update(final CECFactory daoFactory, final DBLogs.DBLogsManager logMng) {
        // A DBType reference is replaced by the wrap found or created in the database; if none is
        // found, the type falls back to Boolean and false is returned.
        if (_type instanceof DBType) {
            DBType dbType = (DBType) _type;
            DBWrap dbWrap = DBWrap.createOrFind(daoFactory, dbType.getDBFolder(), logMng, DBType.class);
            if (dbWrap == null) {
                _type = AltaTypeBool.getInstance();
                return false;
            } else
                _type = ((DBType) dbWrap);
        }
        return true;
    }

    /**
     * Retourne le resume de la variable
     *
     * @return resume
     */
    @Override
    public String getAbstract() {
        StringBuilder sb = new StringBuilder();
        sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_TYPE"), _type.toLabel()));
        return sb.toString();
    }
}
