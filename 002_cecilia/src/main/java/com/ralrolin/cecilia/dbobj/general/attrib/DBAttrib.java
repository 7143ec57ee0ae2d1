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
 * Objet base de donnee pour un attribut.
 *
 */
public class DBAttrib extends DBWrap implements Attr.Key {
	/** Le logger. */
	private static Logger _LOG = Logger.getLogger(DBAttrib.class.getPackage().getName());
	
	/** {@inheritDoc} */
	@Override
	protected Logger getJavaLog() {
		return _LOG;
	}
	
	/**
	 * Nom de la propriete du nom dans le modele par defaut.
	 */
	public static final String PROP_ATTRIBUTE_DEFAULT_NAME = "cecilia.attribute.DefaultName";

	
	/**
	 * Nom de la propriete de la valeur dans le modele par defaut.
	 */
	public static final String PROP_ATTRIBUTE_DEFAULT_VALUE = "cecilia.attribute.DefaultValue";

	
	/**
	 * Nom de la propriete du caractere A-ne-pas-selectionner de l'attribut dans le modele par defaut.
	 */
	public static final String PROP_ATTRIBUTE_UNSELECTABLE = "cecilia.attribute.Unselectable";

	
	
	/**
	 * Le type d'attribut DB.
	 */
	AttrType _type;

	/**
	 * Les valeurs possibles de l'attribut si son type est enumere.
	 * Si {@code null} alors le type n'est pas enumere.
	 */
	ArrayList<String> _enums = null;

	/**
	 * Format d'une valeur enumeree d'un attribut. 
	 */
	private static final String _FORMAT_ENUM = "[^,'`\"]+";
	
	
	
	
	/**
	 * Construction d'un objet incomplet.
	 *
	 * @param folder le DBFolder correspondant
	 *
	 * @see #setEnums(Collection)
	 * @see #setType(AttrType)
	 */
	public DBAttrib(DBFolder folder) {
		super(folder);
		// A new object defaults to ALIAS with no enum list until setType and setEnums are called,
		// or until it is read.
		_type = AttrType.ALIAS;
		_enums = null;
	}
	
	/**
	 * Copie profonde de l'objet.
	 *
	 * @return the copie
	 */
	@Override
	public DBAttrib getCopy() {
		DBAttrib dest = new DBAttrib(_dbFolder);
		dest.copy(this);
		dest._type = _type;
		if (_enums != null) {
			// The enum list is copied so that the copy and the original do not share changes. The
			// values themselves are immutable strings.
			dest._enums = new ArrayList<>(_enums);
		}
		return dest;
	}
	
	/** {@inheritDoc} */
	@Override
	public AttrType getType() {
		return _type;
	}
	
	/**
	 * Modifie le type de l'attribut.
	 *
	 * @param type le nouveau type
	 *
	 * @see #getType()
	 */
	public void setType(AttrType type) {
		_type = type;
	}

	/**
	 * @return the enums
	 */
	public ArrayList<String> getEnums() {
		return _enums;
	}

	/**
	 * Modifie les valeurs possibles.
	 * <p>
	 * Cette liste doit etre vide ou {@code null} si le type n'est pas enumere.
	 *
	 * @param enums les possibles
	 *
	 * @see #_enums
	 */
	public DBAttrib setEnums(Collection<String> enums) {
		if (enums == null) {
			_enums = null;
		} else if ( enums instanceof ArrayList ) {
			_enums = (ArrayList<String>) enums;
		} else {
			_enums = new ArrayList<>(enums);
		}
		return this;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getDBFolder().getRefPath();
	}
	
	
	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		// super.equals runs before the identity check, so the base fields are compared even for
		// the same instance. Type and enum list must then both match, with null enums equal only
		// to null.
		if ( ! super.equals(obj) ) return false;
		if (obj == this) return true;
		if (!(obj instanceof DBAttrib)) return false;
		DBAttrib other = (DBAttrib) obj;
		if (!other.getType().equals(getType())) return false;
		if ( _enums == null ) {
			return other.getEnums() == null;
		} else {
			return _enums.equals(other.getEnums());
		}
	}    
	
	
	/** {@inheritDoc} */
	@Override
	public int compareTo(Attr.Key o) {
		// Keys are sorted first by type ordinal, then by name. The ordinal difference is small, so
		// the subtraction cannot overflow.
		int cmp = _type.ordinal() - o.getType().ordinal();
		if ( cmp != 0 ) return cmp;
		// The name of a DBAttrib is its folder's ref path, so this compares ref path to ref path
		// on both sides.
		return getDBFolder().getRefPath().compareTo(o.getName());
	}
	

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return getDBFolder().getRefPath();
	}
	
	/** {@inheritDoc} */
	@Override
	public DBFolder.Family getFamily() {
		return DBFolder.Family.ATTRIBUTE;
	}
	
	/** {@inheritDoc} */
	@Override
	protected String getNature() {
		return "attribute";
	}


	
	/**
	 * Verification d'une valeur enumeree.
	 *
	 * @param value la valeur
	 * @return vrai si bonne valeur
	 */
	public static boolean verifyEnum(String value) {
		return _PATTERN_ENUM.matcher(value).matches();
	}
	
	/** Pattern d'une valeur enumeree : chaine ne contenant pas le separateur des valeurs et quotes. */
	private static final Pattern _PATTERN_ENUM = Pattern.compile(_FORMAT_ENUM);

	/**
	 * Lire un objet de la definition d'un attribut depuis la DB.
	 * <p>
	 * Si la lecture echoue alors la methode doit rajouter un
	 * message d'erreur dans le {@code logMng}.
	 *
	 * @param model le modele DB de l'objet a generer
	 * @param cecFactory l'usine a objets
	 * @param logMng le gestionnaire de messages
	 * @return vrai si pas de probleme
	 */
	@Override
	protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		String format = model.getFormat();
		// FRB content is read entirely into a string and parsed with _PATTERN_FRB. A null stream
		// or a failed conversion each log a distinct error.
		if ( "FRB".equals(format) ) {
			InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
			if ( istream == null ) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
				return false;
			}
			String istr = DAOObjModel.convertWithByteArray(istream);
			if (istr == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
				return false;
			}
			return readFrb(istr, cecFactory, logMng);
		}
		if ( "ZML".equals(format) || "XML".equals(format) ) {
			// This helper is expected to log its own error on failure, since no message is added
			// when it returns null.
			InputStream istream = getBinaryStream(model, cecFactory, logMng);
			if (istream == null) 
				return false;
			// ZML is the XML form compressed with zlib. The inflater wraps the raw stream before
			// the same XML reader is used.
			if ( "ZML".equals(format) )
				istream = new InflaterInputStream(istream, new Inflater());
			return readXml(istream, cecFactory, logMng);
		}
		logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
		return false;
	}
	
	/** Format de la valeur d'un attribut en FRB. */
	private static final String _FORMAT_FRB =  "([0-3]):(("+_FORMAT_ENUM+",)+)?";
	
	/** Pattern de la valeur d'un attribut en FRB. */
	private static final Pattern _PATTERN_FRB = Pattern.compile(_FORMAT_FRB);
	
	/**
	 * Lecture d'un attribut au format FRB.
	 *
	 * @param data le contenu du fichier
	 * @param cecFactory l'usine a objet
	 * @param logMng les messages
	 * @return vrai si pas de probleme
	 */
	private boolean readFrb(String data, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		Matcher matcher = _PATTERN_FRB.matcher(data);
		if ( ! matcher.matches() ) {
			// erreur de format
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIB_FRB_FORMAT",
				data, _FORMAT_FRB));
			return false;
		}
		// The regex guarantees a single digit, so parseInt cannot throw here. getType may still
		// return null for a digit it does not map, and that case is handled below.
		_type = AttrType.getType(Integer.parseInt(matcher.group(1)));
		if ( _type == null ) {
			// erreur interne
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_INTERNAL",
					"Le type de l'attribut n'a pas ete reconnu : "+data));
			return false;
		}
		if ( _type == AttrType.ENUM ) {
			_enums = new ArrayList<>();
			// analyse des valeurs XX,YY,
			String enums = matcher.group(2);
			if ( enums != null ) {
				// Because of the trailing comma, the tokenizer yields exactly the values, with no
				// empty last token. The enum pattern already excludes commas inside a value.
				StringTokenizer st = new StringTokenizer(enums, ",");
				while(st.hasMoreTokens()) {
					_enums.add(st.nextToken());
				}
			}
		} else {
			_enums = null;
		}
		return true;
	}

	/**
	 * Lecture d'un attribut au format XML.
	 *
	 * @param input le flux
	 * @param cecFactory l'usine a objet
	 * @param logMng les messages
	 * @return le resultat
	 */
	private boolean readXml(InputStream input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		boolean result = false;
		
		DBAttribHandlerXml saxHanlder = new DBAttribHandlerXml(logMng, null);
		try {
			readXml(input, saxHanlder);
			// The type and enum list are replaced only after a successful parse. On IOException
			// the previous values are left unchanged and false is returned.
			_type = saxHanlder.getType();
			List<String> enums = saxHanlder.getEnums();
			if (enums != null) {
				// The handler's list is copied, so this object never shares it with the handler.
				_enums = new ArrayList<>(enums);
			} else {
				_enums = null;
			}
			result = true;
		} catch ( IOException e ) {
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
		}
		
		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected void toXML(Appendable out, String indent) throws IOException {
		out.append(indent).append("<").append("cec.attribute")
			;
		// le type
		DBObjectXmlUtility.appendXML(out.append(" ").append("type").append("='"),
				_type.toString().toLowerCase()).append("'");
		out.append(">\n");
		// les valeurs enumerees
		if ((_type == AttrType.ENUM) && (_enums != null)) {
			for(int i = 0; i < _enums.size(); i++) {
				out.append(indent).append("  <").append("attribute.enum");
				DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"),
						_enums.get(i)
						).append("'");
				out.append("/>\n");
			}
		}
		out.append(indent).append("</").append("cec.attribute").append(">\n");
	}

	
	/** {@inheritDoc} */
	@Override
	public Collection<DBRelation> getUseRelations() {
		return Collections.emptyList();
	}
	
	/** {@inheritDoc} */
	@Override
	public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport) {
		List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);

		// type
		list.add(new Function<DBWrap, CompareResult>(){
			
			@Override
			public CompareResult apply(DBWrap wrap) {
				String type1 = getType().getLabel();
				// The cast assumes the compared wrap is also a DBAttrib.
				String type2 = ((DBAttrib) wrap).getType().getLabel();
				return new CompareResultString(ResMsgVoc.getString("VOC_TYPE"), type1, type2);
			}
		});
		

		// valeurs enumerees
		list.add(new Function<DBWrap, CompareResult>(){
			
			@Override
			public CompareResult apply(DBWrap wrap) {
				// A null enum list is shown as "", so a list that is null and one that is not
				// still compare as different strings.
				List<String> enums1 = getEnums();
				List<String> enums2 = ((DBAttrib) wrap).getEnums();
				return new CompareResultString(ResMsgVoc.getString("VOC_VALUE"),
						(enums1 != null ? enums1.toString() : ""),
						(enums2 != null ? enums2.toString() : "")
						);
			}
		});
	    
		return list;
	}
	
	/** Gestion d'une valeur d'un attribut DB. */
	public class Value implements Attr {

		/** La valeur de l'attribut. */
		Object _value;
		
		/**
		 * Construction d'une valeur d'attribut pour l'objet.
		 *
		 * @param value la valeur
		 */
		Value(Object value) {
			_value = value;
		}

		/** {@inheritDoc} */
		@Override
		public DBAttrib getKey() {
			// A Value is bound to the enclosing attribute instance, so its type and enum rules are
			// always those of that instance.
			return DBAttrib.this;
		}
		
		/** {@inheritDoc} */
		@Override
		public Object getValue() {
			return _value;
		}
		
		/**
		 * Traduction du nom en chaine de caractere.
		 *
		 * @return le resultat.
		 */
		@Override
		public String toString() {
			// Alias values carry no meaningful value, so only the key is printed. Other types
			// print in the form "key=value".
			if ( DBAttrib.this.getType() == AttrType.ALIAS) {
				return getKey().toString();
			}
			StringBuilder sb = new StringBuilder();
			sb.append(getKey().toString());
			sb.append("=").append(_value);
			return sb.toString();
		}
		
	    /**
	     * Traduction pour un affichage.
	     *
	     * @return le resultat
	     */
	    public String toDisplay() {
	    	StringBuilder buffer = new StringBuilder(256);
	    	appendDisplay(buffer);
	    	return buffer.toString();
	    }
		
		/**
		 * Test d'un attribut DB.
		 *
		 * @param obj l'autre objet
		 * @return {@code true} les objets sont equivalents
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == this) return true;
			if (obj == null) return false;
			if (!(obj instanceof Value)) return false;
			final Value other = (Value) obj;
			if ( ! getKey().equals(other.getKey()) ) return false;
			if ( _value == null ) {
				return other.getValue() == null;
			}
			return _value.equals(other.getValue());
		}    
		
		/**
		 * Comparaison des deux objets.
		 * <p>
		 * Si les references des objets sont differentes alors compare sur le nom de l'objet.
		 *
		 * @param o l'autre objet.
		 * @return le resultat de la comparaison
		 */
		public int compareTo(Attr o) {
			int result = getKey().compareTo(o.getKey());
			if ( result != 0 ) return result;
			// For ALIAS keys, values are ignored, so two values of the same alias compare as
			// equal.
			if ( getKey().getType() == AttrType.ALIAS )
				return 0;
			// A null value sorts before any non-null value.
			if ( _value == null ) {
				if ( o.getValue() == null ) return 0;
				return -1;
			} 
			if ( o.getValue() == null ) return 1;
			// Numbers are compared numerically, so 9 sorts before 10. All other values are
			// compared by their string form, where "10" sorts before "9".
			if ( _value instanceof Number
					&& o.getValue() instanceof Number ) {
				return Double.compare(((Number) _value).doubleValue(), ((Number) o.getValue()).doubleValue());
			}
			return _value.toString().compareTo(o.getValue().toString());
		}
		
		/**
		 * Ajout de la description de l'attribut a un buffer.
		 *
		 * @param buf le buffer
		 * 
		 * @see #toDisplay()
		 */
		public void appendDisplay(StringBuilder buf) {
			buf.append("'").append(DBAttrib.this.getDBFolder().getRefPath()).append("'");
			if ( getKey().getType() != AttrType.ALIAS ) {
				buf.append("=").append(_value);
			}
		}
		
		
		/**
		 * Modifie la valeur de l'attribut.
		 *
		 * @param value le nouveau
		 * @return vrai si la valeur est valide
		 */
		public boolean setValue(String value) {
			String valid = validValue(value);
			// An invalid value leaves _value unchanged. An accepted value is stored in its
			// normalized form, not as it was given.
			if ( valid == null )return false;
			_value = valid;
			return true;
		}
		
		/**
		 * Copie profonde de la valeur.
		 *
		 * @return the copie
		 */
		public DBAttrib.Value getCopy() {
			// This goes back through validation, so a value that is no longer valid for the key's
			// current type yields null.
			return getKey().createInstance(_value);
		}
	}

	
	
	
	/**
	 * Validation d'une valeur en entree pour la modifier.
	 * <p>
	 * S'assure que la valeur est valide pour l'attribut.
	 *
	 * @param value le nouveau
	 * @return la valeur valide ou {@code null} si invalide
	 */
	public String validValue(String value) {
		switch  (_type) {
			case ALIAS :
				if ( value == null ) return "";
				if ( value.isEmpty() ) return "";
				if ( value.equals("true") ) return "";
				if ( getDBFolder() != null
						&& getDBFolder().getParent() != null
						&& value.equals(getDBFolder().getParent().getName())
					) return "";
				return null;
			case NUMBER :
				if ( value == null ) return null;
				try {
					// NUMBER values are stored in canonical Double form, so "3" becomes "3.0" and
					// "1e2" becomes "100.0". Two inputs that spell the same number therefore
					// produce equal Value objects.
					return Double.toString(Double.parseDouble(value));
				} catch ( NumberFormatException e ) {}
				return null;
			case STRING :
				if ( value == null ) return null;
				return value;
			case ENUM :
				// The ENUM branch dereferences _enums, so an ENUM attribute must have a non-null
				// list before values are validated. readFrb always creates one, even when no value
				// follows the colon.
				if ( value != null ) {
					if ( _enums.contains(value) )
						return value;
					
					// A value wrapped in single quotes is accepted once the quotes are stripped.
					// For example, "'red'" matches the entry "red". The length check rejects "''",
					// which would otherwise strip to an empty string.
					if ( value.startsWith("'")
							&& value.endsWith("'")
							&& value.length() > 2
							) {
						value = value.substring(1, value.length()-1);
						if ( _enums.contains(value) )
							return value;
					}
				}
				return null;
			default :
				return null;
		}
	}
	

	/**
	 * Creation d'une instance de l'attribut pour cette valeur.
	 *
	 * @param value la valeur
	 * @return le resultat ou {@code null} si pas de resultat
	 */
	public DBAttrib.Value createInstance(Object value) {
		// A null value is validated as "". For ALIAS that is accepted, while for NUMBER and ENUM
		// (when "" is not in the list) it is rejected.
		String strValue = validValue(value == null ? "":value.toString());
		if ( strValue == null ) return null;
		return new DBAttrib.Value(strValue);
	}

	
	/**
	 * Correction d'une valeur dans une cellule pour le bon format.
	 *
	 * @param value la valeur du CSV
	 * @return la valeur avec le bon format
	 */
	public String correctRAWValue(Object value) {
		// Non-ENUM values are returned as their unchanged toString, untrimmed. A null value stays
		// null.
		if ( value == null ) return null;
		String strValue = value.toString();
		if ( _type != AttrType.ENUM ) return strValue; // aucune correction
		
		if ( _enums == null || _enums.isEmpty() ) return strValue; // aucune possible
		// The value is trimmed before the case-insensitive lookup. For example, " Red " becomes
		// "RED" when the list contains "RED". If no entry matches, the trimmed string is returned.
		strValue = strValue.trim();
		for(int i = 0; i < _enums.size(); i++) {
			if ( strValue.equalsIgnoreCase(_enums.get(i)) ) return _enums.get(i); // on a trouve la bonne
		}
		
		// pas trouve ...
		return strValue;
	}
	
	/**
	 * Mise a jour de la collection des valeurs pour utiliser les attributs de la DB.
	 *
	 * @param attribValues les valeurs a corriger
	 * @param cecFactory l'usine a objets
	 * @param logMng les messages
	 * @param name le nom de l'objet
	 * @return la liste corrigee
	 */
	public static Collection<Value> update(	Collection<Value> attribValues,
			CECFactory cecFactory,
			DBLogs.DBLogsManager logMng,
			String name) {
		ArrayList<Value> result = new ArrayList<>(attribValues.size());
		for(Value attribValue : attribValues) {
			// Each value is rebound to the attribute as found or created from the DB for the same
			// folder. Folders that cannot be resolved are dropped silently, here and without a log
			// of their own.
			DBAttrib dbAttrib = (DBAttrib) DBWrap.createOrFind(cecFactory, attribValue.getKey().getDBFolder(), logMng, DBAttrib.class);
			if ( dbAttrib == null ) continue;
			// Values that the DB definition rejects are dropped and reported as warnings naming
			// the object. The result may therefore be shorter than the input.
			Value dbValue = dbAttrib.createInstance(attribValue.getValue());
			if ( dbValue == null ) {
				String definition = new StringBuilder(128)
                .append("'").append(attribValue.getKey().getRefPath()).append("' = ").append(attribValue.getValue()).toString();
				logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_VALUE",
		    			definition, name));
			} else {
				result.add(dbValue);
			}
		}
		return result;
	}
}
