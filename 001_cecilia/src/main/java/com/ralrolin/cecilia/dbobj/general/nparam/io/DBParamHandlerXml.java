package com.ralrolin.cecilia.dbobj.general.nparam.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads a parameter whose type attribute is an enum constant name and whose value is made of
 * nested child elements handled by ParamHandlerXml.
 */
public class DBParamHandlerXml extends ParamHandlerXml implements DBParamHandler {


    /** Le type du parametre. */
    TypeParam _type;

    /** Le parametre. */
    Param _value;

    /**
     * Constructeur avec le gestionnaire de logs.
     * 
     * @param logMng
     *            le gestionnaire de logs.
     * @param locator
     *            le localisateur.
     * @param cecFactory
     *            la fabrique de la base.
     */
    public DBParamHandlerXml(DBLogs.DBLogsManager logMng, Locator locator,
            CECFactory cecFactory) {
        super(logMng, locator, cecFactory, cecFactory.getLawManager());
        // References to other parameters are turned off for a stand-alone parameter.
        setWithParamRef(false);
    }

    /**
     * @return the type of the parameter.
     */
    @Override
    public TypeParam getParamType() {
        return _type;
    }

    /**
     * @return the value of the parameter.
     */
    @Override
    public Param getParamValue() {
        return _value;
    }

    /**
     * Manage the start element.
     * 
     * @param name
     *            the element qualified name.
     * @param attrs
     *            the element attributes.
     */
    @Override
    public void startAction(String name, Map<String, String> attrs,
            boolean startAction) throws SAXException {
        if (startAction) {
            // Controle si le parametre commence.
            if (!ELT_CEC_PARAM.equals(name)) {
                error(new SAXParseException(ResMsgCore.msgFormat(
                        "MSG_ERR_DBMOD_XML_START", ELT_CEC_PARAM), getLocator()));
            }

            // Lecture du type.
            String type = attrs.get("type");
            if (type == null || type.isEmpty()) {
                error(new SAXParseException(ResMsgCore.msgFormat(
                        "MSG_ERR_DBMOD_XML_ATTR_NO", ELT_CEC_PARAM, "type"), getLocator()));
            }
            // The name is matched in upper case, so "abc" and "ABC" give the same constant; a
            // missing attribute throws here unless error() has already stopped the parse.
            _type = valueOfEnum(TypeParam.class, type.toUpperCase());
            if (_type == null) {
                error(new SAXParseException(ResMsgCore.msgFormat(
                        "MSG_ERR_DBMOD_XML_ATTR_FORMAT", ELT_CEC_PARAM, "type", type),
                        getLocator()));
            }
        } else {
            // Child elements are handed to the ParamHandlerXml logic, which uses getCurrentType.
            super.startAction(name, attrs, startAction);
        }
    }

    /**
     * Manage the end element.
     * 
     * @param name
     *            the element qualified name.
     * @param txt
     *            the characters read if it's the end of root element.
     * @return true if it's the end of root element.
     */
    @Override
    public boolean endAction(String name, Map<String, String> attrs, String txt)
            throws SAXException {
        // While a child handler is active, end tags go to it; it is dropped once it reports its
        // own end.
        if (_childHandler != null) {
            boolean result = _childHandler.endAction(name, attrs, txt);
            if (result) {
                manageChildEndAction(name);
                _childHandler = null;
            }
            return false;
        } else {
            // True only at the root's end tag, which tells the caller that this handler is
            // finished.
            return ELT_CEC_PARAM.equals(name);
        }
    }

    /**
     * Retourne le type courant.
     * 
     * @return le type courant.
     */
    @Override
    protected TypeParam getCurrentType() {
        return _type;
    }

    /**
     * Manage la fin du traitement d'un objet parametre.
     * 
     * @param param
     *            le parametre a traiter.
     */
    @Override
    protected void manageCreateParam(Param param) {
        // Mets a jour le parametre en cours.
        _value = param;
    }

    /**
     * Cree le parametre par defaut du type en cours.
     * 
     * @return le parametre par defaut du type en cours.
     */
    @Override
    protected Param createDefaultParam() {
        // Relies on _type having been set by the root start tag.
        return _lawManager.createParam(_type);
    }

    /**
     * @return le libelle de l'objet proprietaire.
     */
    @Override
    protected String getOwnerObject() {
        return ResMsgVoc.getString("VOC_PARAMETER");
    }

}
