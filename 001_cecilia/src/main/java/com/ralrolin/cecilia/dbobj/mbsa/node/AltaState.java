package com.ralrolin.cecilia.dbobj.mbsa.node;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.io.IOException;

/**
 * Permet de stocker une variable d'etat
 *
 */

public class AltaState extends AltaVar {

    /**
     * Valeur par defaut de la variable d'etat
     */
    private String _defaultValue;

    private ViewVariable _simulVar = null;

    public AltaState(final String name, final AltaType type, final String value) {
        super(name, type);

        // An empty value takes the type default; a null value throws NullPointerException.
        if (value.isEmpty()) {
            _defaultValue = new String(type.getDefaultValue());
        } else {
            _defaultValue = new String(value);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // This builds a detailed label, yet only the name is returned.
        sb.append(getName()).append(":").append(_type.toString());
        sb.append("[=").append(_defaultValue).append("]");
        return getName();
    }

    public void setSimulVar(final ViewVariable var) {
        _simulVar = var;
    }

    public ViewVariable getSimulVar() {
        return _simulVar;
    }


    /**
     * Definie la valeur par defaut de la variable d'etat
     */
    public void setDefaultValue(final String value) {
        _defaultValue = new String(value);
    }

    /**
     * Retourne la valeur par defaut de la variable
     */
    public String getDefaultValue() {
        return _defaultValue;
    }



    /**
     * Permet de clone un etat
     */
    @Override
    public AltaState getCopy() {
        // The copy gets a copy of the type, but keeps the default ID -1 and no simulation
        // variable.
        return new AltaState(_name, _type.getCopy(), _defaultValue);
    }

    /**
     * Permet de comparer le type de l'etat avec un autre
     *
     * @param state
     * @return true si le type est identique
     */
    public boolean compareType(final AltaState state) {
        if (!state.getType().equals(_type))
            return false;
        else
            return true;
    }

    /**
     * Permet de comparer la valeur par defaut de l'etat avec un autre
     *
     * @param state
     * @return true si la valeur par defaut est identique
     */
    public boolean compareDefaultValue(final AltaState state) {
        // Throws NullPointerException if the other state has a null default value.
        if (!state.getDefaultValue().equals(_defaultValue))
            return false;
        else
            return true;
    }


    public void toXML(final Appendable out, final String indent0) throws IOException {
        // Creation d'une balise etat

        out.append(indent0).append("<").append("alta.state");
        DBObjectXmlUtility.appendXML(out.append(" ").append("name")
                .append("='"), _name).append("'");

        // Type
        DBAltaTypeHandlerXml.writeType(_type, out);

        // Valeur par defaut
        DBObjectXmlUtility.appendXML(out.append(" ").append("value").append("='"), _defaultValue);
        out.append("'");
        out.append("/>\n");
    }

    @Override
    public boolean update(final CECFactory daoFactory, final DBLogs.DBLogsManager logMng) {
        boolean result = super.update(daoFactory, logMng);
        if (result) {
            // A default value not allowed by the updated type is replaced by the type default and
            // logged as a warning.
            if (!_type.valueExist(_defaultValue)) {
                logMng.addLog(DBLogs.DBLevel.WARNING,
                    ResMsgOcas.msgFormat("MSG_ERR_STATE_VALUE", _defaultValue, getName()));
                _defaultValue = _type.getDefaultValue();
                result = false;
            }
        } else {
            // If the type could not be resolved, the default is reset to the new fallback type
            // default.
            _defaultValue = _type.getDefaultValue();
        }
        // Returns false when the type could not be resolved or the default value was not allowed.
        return result;
    }

}
