package com.ralrolin.cecilia.db;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

/** l'objet metier du model
*/
public class DBObjModel
extends DBItem
implements Comparable<DBObjModel>
{
	// les constantes
	/** constante pour la nature system.local
	*/
	public static final String NAT_SYSTEM_LOCAL = "system.local";

	/** constante pour la nature system.compiled
	*/
	public static final String NAT_SYSTEM_COMPILED = "system.compiled";

	/** constante pour la nature system.colors
	*/
	public static final String NAT_SYSTEM_COLORS = "system.colors";

	/** constante pour la nature system.states
	*/
	public static final String NAT_SYSTEM_STATES = "system.states";

	/** constante pour la nature system.stepper
	*/
	public static final String NAT_SYSTEM_STEPPER = "system.stepper";

	/** constante pour la nature system.law
	*/
	public static final String NAT_SYSTEM_LAW     = "system.law";

	/** constante pour la nature image
	*/
	public static final String NAT_IMAGE = "image";

	/** constante pour la nature component
	*/
	public static final String NAT_COMPONENT = "component";

	/** constante pour la nature equipment
	*/
	public static final String NAT_EQUIPMENT = "equipment";

	/** constante pour la nature structured
	*/
	public static final String NAT_TYPE_STRUCTURED = "type.structured";

	/** constante pour la nature enumerated
	*/
	public static final String NAT_TYPE_ENUMERATED = "type.enumerated";

	/** constante pour la nature operator
	*/
	public static final String NAT_OPERATOR = "operator";

	/** constante pour la nature fmea
	*/
	public static final String NAT_FMEA = "fmea";
	public static final String NAT_FMEA_HEAD = "fmea.head";
	public static final String NAT_FMEA_MODEL = "fmea.model";

	/** constante pour la nature dsf
	*/
	public static final String NAT_DSF_CONFIG = "dsf.config";
	public static final String NAT_DSF_DEF = "dsf.def";

	/** constante pour la nature associated
	*/
	public static final String NAT_ASSOCIATED_FILE = "associated.file";

	/** constante pour la nature tree.dag
	*/
	public static final String NAT_TREE_DAG = "tree.dag";

	/** constante pour la nature tree.def
	*/
	public static final String NAT_TREE_DEF = "tree.def";

	/** constante pour la nature tree.compute
	*/
	public static final String NAT_TREE_COMPUTE = "tree.compute";

	/** constante pour la nature attribute
	*/
	public static final String NAT_ATTRIBUTE = "attribute";
	
	/** constante pour la nature parameter
	*/
	public static final String NAT_PARAMETER = "parameter";

	/** constante pour la nature frb
	*/
	public static final String NAT_FRB = "frb.def";

	/** constante pour la nature CCF
	*/
	public static final String NAT_CCF = "ccf.def";

	/** constante pour la nature logs
	*/
	public static final String NAT_LOGS = "logs";

	/** constante pour la nature préférences
	*/
	public static final String NAT_PREFERENCE = "pref";

	/** constante pour la nature project
	*/
	public static final String NAT_PROJECT = "project.def";

	/** constante pour la nature project.attribute.drive.average.approach
	*/
	public static final String NAT_PROJECT_ADAA = "project.attribute.drive.average.approach";
	
	/** constante pour la nature criticity
	*/
	public static final String NAT_PROJECT_CRITICITY = "criticity.def";

	/** constante pour le format OCAS
	*/
	public static final String FORMAT_OCAS = "OCAS";

	/** constante pour le format ARBOR
	*/
	public static final String FORMAT_ARBOR = "ARBOR";

	/** constante pour le format FRB
	*/
	public static final String FORMAT_FRB = "FRB";

	/** constante pour le format RAW (binaire)
	*/
	public static final String FORMAT_RAW = "RAW";

	/** constante pour le format HEX
	*/
	public static final String FORMAT_RAWTOHEX = "RAWTOHEX";

	/** constante pour le format ZML
	*/
	public static final String FORMAT_ZML = "ZML";

	/** constante pour le format GIF
	*/
	public static final Object FORMAT_IMAGE_GIF = "GIF";

	/** constante pour le format JPG
	*/
	public static final Object FORMAT_IMAGE_JPG = "JPG";

	/** constante pour le format PNG
	*/
	public static final Object FORMAT_IMAGE_PNG = "PNG";

	/** constante pour le format SVG
	*/
	public static final Object FORMAT_IMAGE_SVG = "SVG";

	/** constante pour le format ZIP
	*/
	public static final String FORMAT_ZIP = "ZIP";

	/** constante pour le format XML
	*/
	public static final String FORMAT_XML = "XML";

	/** constante pour le format JOS
	*/
	public static final String FORMAT_JOS = "JOS";

	/** constante pour l'encoding ISO-8859-1
	*/
	public static final String ENCODING_OCAS = "ISO-8859-1";

	/** constante pour l'encoding UTF-8
	*/
	public static final String ENCODING_UTF8 = "UTF-8";

	// variables d'instance
	DBObject _obj;
	String _nature;
	String _format;
	String _encoding;
	String _crc;
	long _size;
	InputStream _streamToBeSaved;

	// constructeur
	/** constructeur
	*/
	public DBObjModel()
	{
		super();
	}

	/** constructeur
	* @param src l'autre objet
	*/
	public DBObjModel(DBObjModel src)
	{
		this();
		// The stream to save and the owning object are not copied; the copy starts with neither.
		copyFrom(src);
	}

	/** copier depuis l'autre objet
	* @param src l'autre objet
	*/
	public void copyFrom(DBObjModel src)
	{
		super.copyFrom(src);
		_nature = src.getNature();
		_format = src.getFormat();
		_encoding = src.getEncoding();
		_crc = src.getCRC();
		_size = src.getSize();
	}

	/** operator =
	* @param obj l'autre objet
	*/
	@Override	
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;

		return (obj instanceof DBObjModel);
	}

	/** string du model
	*/
	@Override	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ObjModel:").append(_id);
		sb.append(",").append(_nature).append(",").append(_format);
		sb.append(",").append(_encoding).append(",").append(_crc);
		sb.append(",").append(_size);
		return sb.toString();
	}

	/** comparer avec l'autre
	* @param o l'autre objet
	* @return equal (0), moins (negatif), plus (positif)
	*/
	@Override	
	public int compareTo(DBObjModel o)
	{
		// Sorts by nature only, so two models with the same nature compare as 0. Throws
		// NullPointerException if either nature is still unset.
		return getNature().compareTo(o.getNature());
	}

	/** getter pour _obj
	* @return _obj
	*/
	public DBObject getObject()
	{
		return _obj;
	}

	/** setter pour _obj
	* @param obj _obj
	*/
	public DBObjModel setObject(DBObject obj)
	{
		// Moving a model from one object to another is allowed but logged. Setting or clearing to
		// null logs nothing.
		if ((_obj != null) && (obj != null) && !_obj.equals(obj))
			_LOG.warning("ObjModel : affectation à un nouvel objet.");
		_obj = obj;
		return this;
	}

	/** getter pour _nature
	* @return _nature
	*/
	public String getNature()
	{
		return _nature;
	}

	/** setter pour _nature
	* @param nature _nature
	*/
	public DBObjModel setNature(String nature)
	{
		_nature = nature;
		return this;
	}

	/** getter pour _format
	* @return _format
	*/
	public String getFormat()
	{
		// Null reads back as "", so copyFrom turns an unset format into "".
		if (_format == null)
			return "";
		return _format;
	}

	/** setter pour _format
	* @param format _format
	*/
	public DBObjModel setFormat(String format)
	{
		_format = format;
		return this;
	}

	/** getter pour _encoding
	* @return _encoding
	*/
	public String getEncoding()
	{
		if (_encoding == null)
			return "";
		return _encoding;
	}

	/** setter pour _encoding
	* @param encoding _encoding
	*/
	public DBObjModel setEncoding(String encoding)
	{
		_encoding = encoding;
		return this;
	}

	/** getter pour _crc
	* @return _crc
	*/
	public String getCRC()
	{
		if (_crc == null)
			return "";
		return _crc;
	}

	/** setter pour _crc
	* @param crc _crc
	*/
	public DBObjModel setCRC(String crc)
	{
		_crc = crc;
		return this;
	}

	/** getter pour _size
	* @return _size
	*/
	public long getSize()
	{
		return _size;
	}

	/** setter pour _size
	* @param size _size
	*/
	public DBObjModel setSize(long size)
	{
		_size = size;
		return this;
	}
	
	/** setter pour _streamToBeSaved
	* @param stream _streamToBeSaved
	*/
	public void setStreamToSave(InputStream stream)
	{
		// A non-null stream replacing an unsent one is logged as severe but still replaces it;
		// passing null clears it silently.
		if ((_streamToBeSaved != null) && (stream != null))
			_LOG.severe("Un stream ecrase un precedent stream");
		_streamToBeSaved = stream;
	}

	/** getter pour _streamToBeSaved
	* @return _streamToBeSaved
	*/
	public InputStream getStreamToSave()
	{
		return _streamToBeSaved;
	}

	/** limite de la taille pour _nature
	*/
	public static final short LIMIT_NATURE = 255;

	/** limite de la taille pour _format
	*/
	public static final short LIMIT_FORMAT = 10;

	/** limite de la taille pour _encoding
	*/
	public static final short LIMIT_ENCODING = 20;

	/** limite de la taille pour _crc
	*/
	public static final short LIMIT_CRC = 128;

	/** ensemble de valeurs possibles pour _nature
	*/
	private static Set<String> NATURES =
	new HashSet<String>(Arrays.asList(new String[] {
		NAT_LOGS,
		NAT_IMAGE,
		NAT_PROJECT,
		NAT_PROJECT_ADAA,
		NAT_PROJECT_CRITICITY,
		NAT_ATTRIBUTE,
		NAT_CCF,
		NAT_FRB,
		NAT_PARAMETER,
		NAT_SYSTEM_LOCAL,
		NAT_SYSTEM_LAW,
		NAT_SYSTEM_COLORS,
		NAT_SYSTEM_STATES,
		NAT_COMPONENT,
		NAT_EQUIPMENT,
		NAT_OPERATOR,
		NAT_TYPE_ENUMERATED,
		NAT_TYPE_STRUCTURED,		
		NAT_TREE_DAG,
		NAT_TREE_DEF, 
		NAT_DSF_DEF,
		NAT_DSF_CONFIG,
		NAT_FMEA,
		NAT_FMEA_HEAD,
		NAT_FMEA_MODEL
	}));

	/** regular expresion for _crc
	*/
	public static final String _REGEX_CRC = "[0-9A-Fa-f]+";
	private static final Pattern _PATTERN_CRC = Pattern.compile(_REGEX_CRC);

	/** regular expresion for _format
	*/
	public static final String _REGEX_FORMAT = "[A-Z0-9]+";
	private static final Pattern _PATTERN_FORMAT = Pattern.compile(_REGEX_FORMAT);

	/** regular expresion for _encoding
	*/
	public static final String _REGEX_ENCODING = "[0-9A-Za-z\\-]+";
	private static final Pattern _PATTERN_ENCODING = Pattern.compile(_REGEX_ENCODING);

	/** verifier la validite
	* @param value la valeur
	* @param onlyCecilia flag pour _nature
	* @return true si valide
	*/
	static public boolean verifyNature(String value, boolean onlyCecilia)
	{
		// Throws NullPointerException on null. The length check runs before the prefix checks, so
		// every accepted nature is at most 255 characters.
		if (value.isEmpty())
			return false;
		if (value.length() > LIMIT_NATURE)
			return false;

		// The stepper and tree.compute prefixes accept any suffix without further checks.
		if (value.startsWith(NAT_SYSTEM_STEPPER))
			// nature dynamique
			return true;

		if (value.startsWith(NAT_TREE_COMPUTE))
			return true;

		// associated.file natures bypass the known set and the onlyCecilia flag, and pass only if
		// DBFactory.verifyName returns 0.
		if (value.startsWith(NAT_ASSOCIATED_FILE))
		{
			// verify format
			return (DBFactory.verifyName(value) == 0);
		}

		// Cas fréquents
		if (NATURES.contains(value))
			return true;

		// With onlyCecilia, only the prefixes above and the known set pass. NAT_SYSTEM_COMPILED,
		// NAT_PREFERENCE and NAT_TREE_COMPUTE are not in NATURES.
		if (onlyCecilia)
			return false;

		return (DBFactory.verifyName(value) == 0);
	}

	/** verifier la validite crc
	* @param value la valeur
	* @return true si valide
	*/
	static public boolean verifyCRC(String value)
	{
		// Same scheme for the three checks: non-empty, bounded length, then a full-string regex
		// match.
		if (value.isEmpty())
			return false;
		if (value.length() > LIMIT_CRC)
			return false;

		return _PATTERN_CRC.matcher(value).matches();
	}

	/** verifier la validite format
	* @param value la valeur
	* @return true si valide
	*/
	static public boolean verifyFormat(String value)
	{
		if (value.isEmpty())
			return false;
		if (value.length() > LIMIT_FORMAT)
			return false;

		// Only uppercase letters and digits: "ocas" fails and "OCAS" passes.
		return _PATTERN_FORMAT.matcher(value).matches();
	}

	/** verifier la validite encoding
	* @param value la valeur
	* @return true si valide
	*/
	static public boolean verifyEncoding(String value)
	{
		if (value.isEmpty())
			return false;
		if (value.length() > LIMIT_ENCODING)
			return false;

		return _PATTERN_ENCODING.matcher(value).matches();
	}

	/** construire le nature à base des valeurs
	* @param codes tableau de valeurs
	* @return la nature
	*/
	public static final String constructNature(String... codes)
	{
		// Capacity is the total code length plus one per code, which leaves room for the dots;
		// ("a","bc") needs 3+2=5, above the 4 used. With no codes the result is "".
		int length = codes.length;
		for (int i=codes.length-1; i>=0; i--)
			 length += codes[i].length();

		StringBuilder sb = new StringBuilder(length);

		for (int i=0; i<codes.length; i++)
		{
			if (i > 0)
				sb.append(".");
			sb.append(codes[i]);
		}
		return sb.toString();
	}

	public static final int PROP_DEF_DB_XTRA_SAVEIFSIZEARELESSER = -1;
	public static final String PROP_DB_XTRA_SAVEIFSIZEARELESSER = "cecilia.db.LimitSizeXTra";

	public static boolean validXTraSize(int size)
	{
		// A size of 0 is always refused. A negative limit accepts any non-zero size, including
		// negative ones; otherwise the size must be strictly below the limit.
		if (size == 0) return false;
		// The limit comes from a system property, with -1 as default, and is read on every call.
		final int limitSizeSaved = Integer.getInteger(PROP_DB_XTRA_SAVEIFSIZEARELESSER, PROP_DEF_DB_XTRA_SAVEIFSIZEARELESSER);
		if (limitSizeSaved < 0) return true;
		return (size < limitSizeSaved);
	}

	public static final String PROP_DB_OCAS_ENCODING = "cecilia.db.OCASEncoding";

	static Charset __OcasCharset = null;
	static Object __OcasCharsetLocker = new Object();
	public static Charset getOcasCharset()
	{
		// Checked again inside the lock, so two threads can each resolve and assign the charset;
		// the static field is not volatile.
		if (__OcasCharset == null)
			synchronized (__OcasCharsetLocker)
			{
				// Lookup order: the cecilia.db.OCASEncoding property, then file.encoding, then
				// ISO-8859-1. Each step runs only if the previous one left the charset null.
				Charset currentCharSet = null;

				// Charset de la properties
				if (currentCharSet == null)
				{
					final String encodingName = System.getProperty(PROP_DB_OCAS_ENCODING);
					if ((encodingName != null) && !encodingName.isEmpty()) {
						// isSupported can itself throw IllegalCharsetNameException for a malformed
						// name, and that exception is not caught here.
						if (Charset.isSupported(encodingName)) {
							try {
								currentCharSet = Charset.forName(encodingName);
							}
							catch (UnsupportedCharsetException x) {
								_LOG.log(
									Level.FINE,
									"Bad value '" + encodingName + "' for property : " + PROP_DB_OCAS_ENCODING,
									x);
							}
						}
						else
						{
							_LOG.log(
								Level.WARNING,
								"Unsupported Charset '" + encodingName + "' for property : " + PROP_DB_OCAS_ENCODING);
						}
					}
				}
				// Charset en fonction du Locale System
				if (currentCharSet == null)
				{
					final String encodingName = System.getProperty("file.encoding");
					if ((encodingName != null) && !encodingName.isEmpty())
					{
						if (Charset.isSupported(encodingName))
						{
							try {
								currentCharSet = Charset.forName(encodingName);
							}
							catch (UnsupportedCharsetException x)
							{
								_LOG.log(
									Level.WARNING,
									"Bad value '" + encodingName + "' for property : file.encoding",
									x);
							}
						}
						else
						{
							_LOG.log(
								Level.SEVERE,
								"Unsupported Charset '" + encodingName + "' for property : file.encoding");
						}
					}
				}

				// Default Charset
				if (currentCharSet == null) {
					currentCharSet=StandardCharsets.ISO_8859_1;
				}

				// The result is cached for the life of the JVM; property changes made later are
				// ignored.
				__OcasCharset = currentCharSet;
			}
		return __OcasCharset;
	}
}
