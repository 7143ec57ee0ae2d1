package com.ralrolin.cecilia.dbobj.general.attrib;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.io.DBAttribHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Classe pour la representation d'un attribut.
 * 
 */
public class DBAttrib extends DBWrap implements Attr.Key {
        
    /**
     * Log Java
     */
    private static Logger _LOG = Logger.getLogger(DBAttrib.class.getPackage().getName());

    @Override
    protected Logger getJavaLog() { return _LOG; }

    /** *************************************************************************************** */
    /** ***************************** GESTION DES PROPERTIES D'UN ATTRIBUT ******************** */
    /** *************************************************************************************** */
    /**
     * Valeur par defaut du nom d'un attribut
     */
    public static final String PROP_ATTRIBUTE_DEFAULT_NAME = "cecilia.attribute.DefaultName";
    /**
     * Valeur par defaut de l'attribut
     */
    public static final String PROP_ATTRIBUTE_DEFAULT_VALUE = "cecilia.attribute.DefaultValue";
    /**
     * Non associable ni à une séquence ni à un état
     */
    public static final String PROP_ATTRIBUTE_UNSELECTABLE = "cecilia.attribute.Unselectable";
    
    /** *************************************************************************************** */
    /** **************************************** MEMBRES ************************************* */
    /** *************************************************************************************** */
    /**
     * Type d'attribut (ALIAS par defaut)
     */
    AttrType _type = AttrType.ALIAS;
    
    /**
     * Valeurs possibles d'un attribut (parametre) de type enumeration.
     * Si null, le type n'autorise pas l'enumeration.
     */
    ArrayList<String> _enums = null;
    
    /** *************************************************************************************** */
    /** ********************************* CONSTRUCTION / DATA ******************************** */
    /** *************************************************************************************** */    
    /**
     * Cree un attribut vide
     * @param folder le dossier associe.
     */
    public DBAttrib(DBFolder folder) {
        super(folder);
    }
    
    @Override
    public DBAttrib getCopy() {
        DBAttrib dest = new DBAttrib(_dbFolder);
        dest.copy(this);
        dest._type = _type;
        if (_enums != null) {
            // The enum list is copied so the copy and the source can be edited apart.
            dest._enums = new ArrayList<>(_enums);
        }
        return dest;
    }
    
    /**
     * @return the type
     */
    @Override
    public AttrType getType() { return this._type; }
    /**
     * @param type the type to set
     */
    public void setType(AttrType type) {
        this._type = type;
    }
    /**
     * @return the enums
     */
    public ArrayList<String> getEnums() {
        return _enums;
    }
    /**
     * Definit la liste des valeurs possible d'un attribut (parametre) de type enumeration.
     * @param enums la nouvelle liste, ou null si le type n'est pas de type enumeration
     * @return this.
     */
    public DBAttrib setEnums(Collection<String> enums) {
        if (enums == null) {
            _enums = null;
        } else if (enums instanceof ArrayList) {
            // An ArrayList argument is kept as is, not copied, so later changes by the caller show
            // through getEnums.
            _enums = (ArrayList<String>)enums;
        } else {
            _enums = new ArrayList<>(enums);
        }
        return this;
    }
    
    @Override
    public String toString() {
        return getDBFolder().getRefPath();
    }
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) { return false; }
        if (obj == this) { return true; }
        if (!(obj instanceof DBAttrib)) { return false; }
        DBAttrib param = (DBAttrib)obj;
        // Type comparison uses getType, so a null type on the other side is not guarded.
        if (!param.getType().equals(getType())) { return false; }
        if (_enums == null) { return param.getEnums() == null; }
        return _enums.equals(param.getEnums());
    }
    
    @Override
    public int compareTo(Attr.Key o) {
        // Order is first by type ordinal, then by reference path; two keys of different types
        // never compare as equal.
        int cmp = _type.ordinal() - o.getType().ordinal();
        if (cmp != 0) { return cmp; }
        return getDBFolder().getRefPath().compareTo(o.getName());
    }
    
    @Override
    public String getName() { return this.getDBFolder().getRefPath(); }
    
    /** *************************************************************************************** */
    /** ************************************* FAMILLE **************************************** */
    /** *************************************************************************************** */
    @Override
    public DBFolder.Family getFamily() { return DBFolder.Family.ATTRIBUTE; }
    
    /** *************************************************************************************** */
    /** **************************** ACCESSEURS MODIFIEURS D VALEURS ************************* */
    /** *************************************************************************************** */
    @Override
    protected String getNature() { return "attribute"; }
    
    /**
     * An enum value is one or more characters other than comma, quote, backquote or double quote,
     * so it can be stored in FRB and in quoted XML attributes.
     */
    private static final String _FORMAT_ENUM = "[^,'`\"]+";
    private static final Pattern _PATTERN_ENUM = Pattern.compile(_FORMAT_ENUM);
    /**
     * An FRB record is a type digit 0-3, a colon, then optional enum values, each followed by a
     * comma; "2:a,b," matches, "2:a,b" does not.
     */
    private static final String _FORMAT_FRB = "([0-3]):(("+_FORMAT_ENUM+",)+)?";
    
    /**
     * Vérifie que la valeur passée en paramètre est une valeur enum valide.
     * @param value la valeur enum à tester
     * @return true si la valeur est correct
     */
    public static boolean verifyEnum(String value) {
        return _PATTERN_ENUM.matcher(value).matches();
    }
    
    @Override
    protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        String format = model.getFormat();
        if ("FRB".equals(format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            // A null here means the bytes could not be turned into text, which is logged apart
            // from a missing stream.
            String istr = DAOObjModel.convertWithByteArray(istream);
            if (istr == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            return readFrb(istr, cecFactory, logMng);
        } else if ("ZML".equals(format) || "XML".equals(format)) {
            InputStream istream = getBinaryStream(model, cecFactory, logMng);
            if (istream == null) { return false; }
            if ("ZML".equals(format)) {
                // ZML is the XML content deflate-compressed; only the wrapping differs, the
                // parsing is shared.
                istream = new InflaterInputStream(istream, new Inflater());
            }
            return readXml(istream, cecFactory, logMng);
        }
        // Any format other than FRB, ZML or XML is rejected and leaves the attribute unchanged.
        logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
        return false;
    }
    
    private static final Pattern _PATTERN_FRB = Pattern.compile(_FORMAT_FRB);
    
    /**
     * Lecture de la donnée de base de donnée pour un objet model de format "FRB".
     * @param data la donnée complete.
     * @param cecFactory la factory
     * @param logMng le journal de lecture.
     * @return true si lecture OK.
     */
    private boolean readFrb(String data, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        Matcher matcher = _PATTERN_FRB.matcher(data);
        if (!matcher.matches()) {
            logMng.addLog(DBLogs.DBLevel.ERROR, 
                    ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIB_FRB_FORMAT", data, _FORMAT_FRB));
            return false;
        }
        // group(1) is a single digit 0 to 3 by the pattern, so parseInt cannot fail here; a digit
        // with no matching type still yields null.
        _type = AttrType.getType(Integer.parseInt(matcher.group(1)));
        if (_type == null) {
            logMng.addLog(DBLogs.DBLevel.ERROR, 
                    ResMsgCore.msgFormat("MSG_ERR_DBMOD_INTERNAL", 
                    "Le type de l'attribut n'a pas ete reconnu : "+data));
            return false;
        }
        // Only ENUM keeps a list, even an empty one; any other type resets _enums to null so
        // equals and toXML see no stale values.
        if (_type == AttrType.ENUM) {
            _enums = new ArrayList<>();
            String enums = matcher.group(2);
            if (enums != null) {
                // The pattern forces every value to end with a comma, so the tokenizer never
                // yields an empty token; a record of "N:" gives an empty list.
                StringTokenizer st = new StringTokenizer(enums, ",");
                while (st.hasMoreTokens()) {
                    _enums.add(st.nextToken());
                }
            }
        } else {
            _enums = null;
        }
        return true;
    }
    
    /**
     * Lecture de la donnée de base de donnée pour un objet model de format "ZML" ou "XML".
     * @param input le data stream.
     * @param cecFactory la factory
     * @param logMng le journal de lecture.
     * @return true si lecture OK.
     */
    private boolean readXml(InputStream input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        boolean result = false;
        DBAttribHandlerXml saxHanlder = new DBAttribHandlerXml(logMng, null);
        try {
            readXml(input, saxHanlder);
                      
            // The handler's type and enums replace the fields only after a parse that threw no
            // IOException; on failure the previous values stay.
            _type = saxHanlder.getType();
            List<String> enums = saxHanlder.getEnums();
            if (enums != null) {
                // The handler's list is copied so later changes on either side stay apart.
                _enums = new ArrayList<>(enums);
            } else {
                _enums = null;
            }
            result = true;
        } catch (IOException e) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
        }
        return result;
    }
    
    @Override
    protected void toXML(Appendable out, String indent) throws IOException {
        final String NOM_OBJECT = "cec.attribute";
        final String NOM_VALUE = "attribute.enum";
        
        out.append(indent).append("<").append(NOM_OBJECT);
        DBObjectXmlUtility.appendXML(out.append(" ").append("type").append("='"),
                _type.toString().toLowerCase()).append("'");
        out.append(">\n");
        
        // Enum values are written only for the ENUM type, so a stale list on another type is never
        // saved.
        if ((_type == AttrType.ENUM) && (_enums != null)) {
            for (int i = 0; i < _enums.size(); ++i) {
                out.append(indent).append("  <").append(NOM_VALUE);
                DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"),
                        _enums.get(i)).append("'");
                out.append("/>\n");
            }
        }
        
        out.append(indent).append("</").append(NOM_OBJECT).append(">\n");
    }

    /** *************************************************************************************** */
    /** ************************************* RELATIONS ************************************** */
    /** *************************************************************************************** */
    
    @Override
    public Collection<DBRelation> getUseRelations() { return Collections.EMPTY_LIST; }
    
    /** *************************************************************************************** */
    /** ************************************ COMPARAISON ************************************* */
    /** *************************************************************************************** */    
    @Override
    public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, 
            boolean forImport) {
        List<Function<DBWrap,CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
        list.add(new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                // The compared wrap is cast to DBAttrib, so this comparison holds only between
                // attributes.
                String type1 = getType().getLabel();
                String type2 = ((DBAttrib)wrap).getType().getLabel();
                return new CompareResultString(ResMsgVoc.getString("VOC_TYPE"), type1, type2);
            }
        });
        list.add(new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                List<String> enums1 = getEnums();
                List<String> enums2 = ((DBAttrib)wrap).getEnums();
                return new CompareResultString(ResMsgVoc.getString("VOC_VALUE"), 
                        enums1!=null?enums1.toString():"", enums2!=null?enums2.toString():"");
            }
        });
        return list;
    }

    /** *************************************************************************************** */
    /** ********************************** TYPE DE PARAMETRE ********************************* */
    /** *************************************************************************************** */
    /**
     * Valeur d'un parametre donnant de l'information sur son acces.
     */
    public class Value implements Attr {
        
        Object _value;
        
        Value(Object value) {
            _value = value;
        }

        @Override
        public DBAttrib getKey() { return DBAttrib.this; }
        
        @Override
        public Object getValue() { return _value; }

        /**
         * @return la representation sous forme de chaine de cette information.
         */
        @Override
        public String toString() {
            if (getType() == AttrType.ALIAS) { return getKey().toString(); }
            StringBuilder sb = new StringBuilder();
            sb.append(getKey().toString());
            sb.append("=").append(_value);
            return sb.toString();
        }
        
        /**
         * @return la representation sous forme de chaine de cette information.
         */
        public String toDisplay() {
            StringBuilder buffer = new StringBuilder(256);
            appendDisplay(buffer);
            return buffer.toString();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) { return true; }
            if (obj == null) { return false; }
            if (!(obj instanceof Value)) { return false; }
            Value other = (Value)obj;
            if (!getKey().equals(other.getKey())) { return false; }
            if (_value == null) { return other.getValue() == null; }
            return _value.equals(other.getValue());
        }

        public int compareTo(Attr o) {
            int result = getKey().compareTo(o.getKey());
            if (result != 0) { return result; }
            // ALIAS values carry no meaningful value, so two aliases with the same key are equal
            // in order.
            if (getKey().getType() == AttrType.ALIAS) { return 0; }
            if (_value == null) {
                if (o.getValue() == null) {
                    return 0;
                }
                // A null value sorts before any non-null value.
                return -1;
            } else {
                if (o.getValue() == null) {
                    return 1;
                }
            }
            // Two numbers compare numerically, so "10.0" as a Double comes after "9.0"; anything
            // else falls back to string order.
            if ((_value instanceof Number) && (o.getValue() instanceof Number)) {
                return Double.compare(((Number)_value).doubleValue(), ((Number)o.getValue()).doubleValue());
            }
            return _value.toString().compareTo(o.getValue().toString());
        }

        /**
         * Ajoute cette information dans un buffer.
         * @param buf la buffer
         */
        public void appendDisplay(StringBuilder buf) {
            buf.append("'").append(DBAttrib.this.getDBFolder().getRefPath()).append("'");
            if (getKey().getType() != AttrType.ALIAS) {
                // ALIAS shows only the quoted path, as it has no value of its own.
                buf.append("=").append(_value);
            }
        }
        
        /**
         * Definit la valeur d'un attribut
         * @param value la nouvelle valeur
         * @return true si le type du parametre permet cette valeur, false sinon.
         */
        public boolean setValue(String value) {
            String valid = validValue(value);
            if (valid == null) { return false; }
            // The normalised form is stored, for example "" for an alias or "3.0" for the number
            // "3".
            _value = valid;
            return true;
        }
        
        /**
         * @return vrai copie
         */
        public Value getCopy() { return getKey().createInstance(_value); }
    }
    
    /**
     * Test si une valeur est valide sans lever d'exceptions
     * @param value la valeur a tester
     * @return la valeur dans sa forme correct. null si la valeur n'est pas correct.
     */
    public String validValue(String value) {
        switch (_type) {
            case ALIAS:
                //Verifions si c'est les mots magiques.
                if (value == null) { return ""; }
                if (value.isEmpty()) { return ""; }
                if (value.equals("true")) { return "";}
                if ((getDBFolder() != null) && (getDBFolder().getParent() != null)) {
                    if (value.equals(getDBFolder().getParent().getName())) {
                        return "";
                    }
                }
                return null;
            case ENUM:
                if (value != null) {
                    // A value matches either as is or once wrapped in single quotes: "'red'" is
                    // accepted as "red"; a bare "''" is left quoted and refused.
                    if (_enums.contains(value)) { return value; }
                    if (value.startsWith("'") && value.endsWith("'") && (value.length() > 2)) {
                        value = value.substring(1, value.length()-1);
                        if (_enums.contains(value)) { return value; }
                    }
                }
                return null;
            case NUMBER:
                if (value == null) { return null; }
                try {
                    // Numbers are stored in Double form, so "3" becomes "3.0" and "1e3" becomes
                    // "1000.0".
                    return Double.toString(Double.parseDouble(value));
                } catch (NumberFormatException e) {
                    return null;
                }
            case STRING: 
                if (value == null) { return null; }
                return value;
            default: return null; // Ne doit jamais arriver.                     
        }   
    }
    
    /**
     * Construit une valeur acceptable par ce parametre.
     * @param value la valeur donnee en entree
     * @return la valeur acceptee, ou null en cas d'erreur
     */
    public Value createInstance(Object value) {
        // A null input is validated as the empty string, so it gives an alias value but is refused
        // for a number.
        String strValue = value==null?"":value.toString();
        String res = validValue(strValue);
        if (res == null) { return null; }
        return new Value(res);
    }
    
    /**
     * Corrige une chaine de caracteres entree par l'utilisateur pour pouvoir etre utilise
     * comme valeur de cet attribut.
     * @param value la valeur entree par l'utilisateur
     * @return la valeur a utiliser. En cas d'erreur, la valeur entree
     */
    public String correctRAWValue(Object value) {
        if (value == null) { return null; }
        String strValue = value.toString();
        if (_type != AttrType.ENUM) { return strValue; }
        if ((_enums == null) || (_enums.isEmpty())) { return strValue; }
        // Only ENUM input with a non-empty list is trimmed and mapped to the stored case: " RED "
        // gives "red" if "red" is listed; with no match the trimmed text is returned.
        strValue = strValue.trim();
        for (int i = 0; i < _enums.size(); ++i) {
            if (strValue.equalsIgnoreCase(_enums.get(i))) { return _enums.get(i); }
        }
        return strValue;
    }
    
    /**
     * Cree une collection de valeurs pour un ensemble d'attributs depuis une specification
     * @param attribValues les valeurs a convertir
     * @param cecFactory la factory
     * @param logMng le journal. Les valeurs invalides y sont signalees
     * @param name le nom de la donnee. Influence juste le message d'erreur
     * @return les valeurs valides.
     */
    public static Collection<Value> update(Collection<Value> attribValues, 
            CECFactory cecFactory, DBLogs.DBLogsManager logMng, String name) {
        ArrayList<Value> result = new ArrayList<>(attribValues.size());
        for (Value attribValue : attribValues) {
                // Each key is resolved against the database through its folder; keys that cannot
                // be found are dropped without a message.
                DBAttrib dbAttrib = (DBAttrib) DBWrap.createOrFind(cecFactory, attribValue.getKey().getDBFolder(), 
                        logMng, DBAttrib.class);
                if (dbAttrib == null) { continue; }
                // A value the resolved attribute refuses is logged as a warning and left out, so
                // the result may be shorter than the input.
                Value dbValue = dbAttrib.createInstance(attribValue.getValue());
                if (dbValue == null) { 
                    String definition = new StringBuilder(128).append("'").append(attribValue.getKey().getRefPath())
                        .append("' = ").append(attribValue.getValue()).toString();
                    logMng.addLog(DBLogs.DBLevel.WARNING, 
                            ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_VALUE", definition, name));
                    continue;
                }
                result.add(dbValue);
            }
        return result;
    }
}
