package com.ralrolin.cecilia.dbobj.general.nparam;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.io.DBParamHandler;
import com.ralrolin.cecilia.dbobj.general.nparam.io.DBParamHandlerRaw;
import com.ralrolin.cecilia.dbobj.general.nparam.io.DBParamHandlerXml;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Classes autour des parametres (classe DBParam et se derivees).
 *
 * @see   com.ralrolin.cecilia.dbobj.general.law.Param
 */

public class DBParam extends DBWrap {

    /** Logger Java. */
    private static Logger _LOG = Logger.getLogger(DBParam.class.getPackage().getName());

    @Override
    protected Logger getJavaLog() {
        return _LOG;
    }

    // Les attributs
    /** Le type de parametre. */
    TypeParam _type = TypeParam.RATE; // Valeur par defaut

    /** La valeur du parame. */
    Param _value = new ParamValue(_type, 0.001); // Valeur par defaut

    /**
     * Constructeur. Initialisation avec type et valeur par defaut (0.1%).
     */
    public DBParam(DBFolder dbFolder) {
        super(dbFolder);
    }

    /**
     * Methode pour initialiser le parametre (pour creation d'un clone).
     *
     * @return le clone
     */
    @Override
    public DBParam getCopy() {
        DBParam dest = new DBParam(_dbFolder);
        dest.copy(this);
        dest._type = _type;
        // The value is copied so the clone and the source do not share one Param; the type is
        // assigned directly.
        dest._value = _value.getCopy();
        return dest;
    }

    /**
     * Recuperation du type de parametre.
     *
     * @return le type
     */
    public TypeParam getType() {
        return _type;
    }

    /**
     * Definition du type du parametre.
     *
     * @param type le nouveau type
     */
    public void setType(TypeParam type) {
        _type = type;
    }

    /**
     * Recuperation de la valeur du parametre.
     *
     * @return le parametre
     */
    public Param getValue() {
        return _value;
    }

    /**
     * Definition de la valeur du parameter.
     *
     * @param p la nouvelle valeur
     */
    public void setValue(Param p) {
        _value = p;
    }

    /**
     * Verifier l'egalite.
     *
     * @param obj l'autre objet avec lequel on compare
     * @return l'egalite attendue
     */
    @Override
    public boolean equals(Object obj) {
        // Methode equals de la classe mere realise une egalite forte (tel que
        // l'equals de la clef), cette egalite ne verifie pas les attributs
        // internes, tel que la valeur de parametre etc..
        if (!super.equals(obj)) {
            // The parent check runs first; type and value are compared only for objects the parent
            // already considers equal.
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DBParam)) {
            return false;
        }
        DBParam param = (DBParam)obj;

        // Tester au moins un sous-element pour verifier le type "equality"
        if (!param.getType().equals(getType())) {
            return false;
        }
        if (!param.getValue().equals(getValue())) {
            return false;
        }
        return true;
    }

    @Override
    public List<Function<DBWrap,CompareResult>> getFieldsToCompare(DAOFactory daos, boolean importationFromXML){
        List<Function<DBWrap,CompareResult>> listFieldsToCompare = super.getFieldsToCompare(daos, importationFromXML);
        // The comparison functions cast their argument to DBParam, so they must only be applied to
        // another DBParam.
        listFieldsToCompare.add(new Function<DBWrap,CompareResult>(){
        public CompareResult apply(DBWrap param2){
            String typeParam1 = getType().toString();
            String typeParam2 = ((DBParam)param2).getType().toString();
            return new CompareResultString(ResMsgVoc.getString("VOC_TYPE"),typeParam1,typeParam2);
        }
    });
        listFieldsToCompare.add(new Function<DBWrap,CompareResult>(){
        public CompareResult apply(DBWrap param2){
            Param paramValue1  = getValue();
            Param paramValue2 = ((DBParam)param2).getValue();
            return new CompareResultString(ResMsgVoc.getString("VOC_PARAMETER"),paramValue1.getFieldsCompare(),paramValue2.getFieldsCompare());
        }
    });
        return listFieldsToCompare;
    }

    // Renvoyer le type principal
    @Override
    public DBFolder.Family getFamily() {
        return DBFolder.Family.PARAMETER;
    }

    @Override
    protected String getNature() {
        // Le libelle de la nature d'objet
        return "parameter";
    }

    @Override
    protected boolean readFromDBObjModel(DBObjModel dbModel, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        InputStream istream = null; // Le flux XML resultat
        SAXExtendedHandler dbHdlr = null; // Le gestionnaire de flux associe

        // Determiner la nature sur le champ AsciiOrXml
        String io = dbModel.getFormat();
        // Format names are matched case-sensitively; any other value, null included, reaches the
        // unknown-format branch.
        if ("RAWTOHEX".equals(io)) {
            // Version grossiere strict ASCII - conversion en chaine puis en flux
            InputStream fobj = cecFactory.createObjModelDAO().getBinaryStream(dbModel);
            if (fobj == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            String istr = DAOObjModel.convertWithFromRAWTOHEX(fobj);
            if (istr == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            // getBytes() uses the platform default charset, which the RAWTOHEX path treats as
            // strict ASCII.
            istream = new ByteArrayInputStream(istr.getBytes());
            dbHdlr = new DBParamHandlerRaw(logMng, cecFactory);
        }
        else if ("RAW".equals(io)) {
            // Version transfert binaire donc au format byte[]
            InputStream fobj = cecFactory.createObjModelDAO().getBinaryStream(dbModel);
            if (fobj == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            byte[] ibyte = DAOObjModel.convertAsByte(fobj);
            if (ibyte == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            istream = new ByteArrayInputStream(ibyte);
            dbHdlr = new DBParamHandlerRaw(logMng, cecFactory);
        }
        else if ("ZML".equals(io) || "XML".equals(io)) {
            // Version par le format XML / ZML (si compresse)
            istream = getBinaryStream(dbModel, cecFactory, logMng);
            // A null stream gets no entry added here, unlike the other branches.
            if (istream == null) {
                return false;
            }
            if ("ZML".equals(io)) {
                // ZML is the compressed form of XML: the stream is inflated before the same XML
                // handler reads it.
                istream = new InflaterInputStream(istream, new Inflater());
            }
            dbHdlr = new DBParamHandlerXml(logMng, null, cecFactory);
        }
        else { // Format non connu
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), io));
            return false;
        }

        // Et la lecture de ce flux
        try {
            // Both handlers built above implement DBParamHandler, so this check only guards
            // against a handler without that interface.
            if (istream != null && dbHdlr != null && dbHdlr instanceof DBParamHandler) {
                readXml(istream, dbHdlr);
                // Recuperation des informations pour completer l'objet
                DBParamHandler hParam = (DBParamHandler)dbHdlr;
                // Type and value are replaced only after a completed read; on failure the object
                // keeps its previous values.
                _type = hParam.getParamType();
                _value = hParam.getParamValue();
                return true;
            }
            else {
                return false;
            }
        } catch (IOException ioe) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
            return false;
        }
    }

    @Override
    protected void toXML(Appendable out, String ind) throws IOException {
        // Debut
        out.append(ind).append("<").append("cec.parameter");
        // Ajout de l'attribut obligatoire
        DBObjectXmlUtility.appendXML(out.append(" ").append("type").append("='"), _type.toString().toLowerCase()).append(
                "'");
        out.append(">\n");

        // L'element obligatoire
        _value.toXML(out, ind + "  ", true);

        // Fin
        out.append(ind).append("</").append("cec.parameter").append(">\n");
    }

    // Renvoyer les connections utilisees par l'objet
    @Override
    public Collection<DBRelation> getUseRelations() {
        // Le source et son importance
        Set<DBRelation> relations = new HashSet<>();
        // The relations depend only on the value, which adds them under the "PARAMETER" label.
        _value.addRelation(getDBFolder(), "PARAMETER", relations);

        return relations;
    }

}
