package com.ralrolin.cecilia.db;

import com.ralrolin.cecilia.db.DBFolder.Family;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interface class to access the database.
 * (Static methods only). 
 *
 */
public class DBFactory {

	//-------------------------------------------------------------------------
	// PUBLIC STATIC FIELDS & METHODS
	
	public final static String PROP_COMPONENT_WITH_EQ_ = "cecilia.mbsa.component.AcceptFamilyStartWithEq_"; 
	
	//=========================================================================
	// GESTION DES NOMS ET IDENTIFIANTS
	//=========================================================================
	
	// Taille maximum de la chaîne de caractères pour les noms.
	public final static short LIMIT_NAME = 248;
	public final static short LIMIT_LOGIN = 255;
	public final static short LIMIT_PASSWD = 64;
	public final static short LIMIT_DESCRIPTION = 1023;
	public final static short LIMIT_MODULE = 10;
	public final static short LIMIT_PROPERTY_VALUE = 255;
	public final static short LIMIT_RELATION = 10;
	
	/** Caractères interdits pour les noms. */
	private static boolean verifyChar(char car) {
		switch (car) {
		case '/':
		case '&':
		case '(':
		case ')':
		case '|':
		case '#':
		case '@':
		case '`':
		case '\n': // Control-J (MacOS et Unix).
		case '\t': // Control-I. 
		case ';':
		case ',':
		case '\'':
		case '[':
		case ']':
		case '\u00b5': // µ
			return false;
		default:
			// Any character above 128 is rejected, so accented letters are refused; 128 itself
			// passes.
			if (car > 128) {
				return false;
			}
			return true;
		}
	}
	
	/** Vérification pour un nom alphabétique simple.
	 * @param value
	 * @return code du caractère erroné (0=OK, -1=nom vide, trop long ou entouré de blancs).
	 */
	public static int verifyName(String value) {
		if (value == null) return -1;
		if (value.isEmpty()) return -1;
		if (value.length() > LIMIT_NAME) return -1;
		final char[] ptr = value.toCharArray();
		// A blank at either end is refused rather than trimmed.
		if (Character.isWhitespace(ptr[0])) return -1;
		if (Character.isWhitespace(ptr[ptr.length-1])) return -1;
		for (int i = 0; i < ptr.length; i++) {
			// Returns the offending character code, which is always positive, so callers can tell
			// it apart from 0 and -1.
			if (!verifyChar(ptr[i])) return (int)ptr[i];
		}
		return 0;
	}
	
	/** Vérification pour un nom contextuel.
	 * @param value
	 * @param family
	 * @return
	 */
	public static boolean verifyName(String value, Family family) {
		if (verifyName(value) != 0) return false;
		switch (family) {
		case TYPE:
		case OPERATOR:
		case COMPONENT:
		case EQUIPMENT:
		case ATTRIBUTE:
		case PARAMETER:
			return verifyNameAltarica(value);
		default:
			return true;
		}	
	}
	
	/** Vérification pour un nom contextuel.
	 * @param name
	 * @param dbFolder
	 * @return
	 */
	public static boolean verifyName(String name, DBFolder dbFolder) {
		if (verifyName(name) != 0) return false;
		switch (dbFolder.getFamily()) {
		case COMPONENT: // pas de eq_ en début de nom a la racine du package.
			// Component names in a package root may not start with "eq_" unless the system
			// property is set to true.
			if (!Boolean.getBoolean(PROP_COMPONENT_WITH_EQ_)) {
				if (dbFolder.getDepthUntilSystem() == 1 && name.startsWith("eq_")) return false;
			}
		// Falls through from COMPONENT on purpose, so components also get the identifier and
		// reserved word checks.
		case TYPE:
		case OPERATOR:
		case EQUIPMENT:
		case ATTRIBUTE:
		case PARAMETER:
			if (!verifyNameAltarica(name)) return false;
			// Reserved words are only refused when the folder is a model.
			if (dbFolder.isModel() && isReservedAltarica(name)) return false;
			break;
		default:
			break;
		}	
		return true;	
	}
	
	/** Conversion pour un nom alphabétique simple.
	 * @param value
	 * @return
	 */
	public static String convertName(String value) {
		return convertName(value, Family.APPLICATION);
	}
	
	/** Conversion d'un nom alphabétique.
	 * 
	 * Hors AltaRica, les blancs de début et de fin sont retirés et les
	 * caractères interdits sont convertis en _uXXXX_.
	 * 
	 * En AltaRica, seuls [a-zA-Z_] sont autorisés, ainsi que les chiffres
	 * après le premier caractère. Les autres caractères sont convertis en
	 * _uXXXX_ (uXXXX_ en première position).
	 * 
	 * @param value
	 * @return le nom converti, ou null s'il est vide ou trop long.
	 */
	public static String convertName(String value, Family family) {
		
		boolean bAltarica = false;
		switch (family) {
		case TYPE:
		case OPERATOR:
		case COMPONENT:
		case EQUIPMENT:
		case ATTRIBUTE:
		case PARAMETER:
			bAltarica = true;
			break;
		default:
			break;
		}
		
		if (! bAltarica) {
			// éviter le '\n' de fin, par exemple
			value = value.trim();
		}
		if (value.isEmpty()) return null;
		final int length = value.length();
		// Checked before encoding and again after it, because each replaced character grows the
		// name.
		if (length > LIMIT_NAME) return null;
		
		final StringBuilder buffer = new StringBuilder(length+20);
		for (int i = 0; i < length; i++) {
			boolean valid = false;
			Character car = value.charAt(i);
			if (bAltarica) {
				if (car >= 'a' && car <= 'z') valid = true;
				else if (car >= 'A' && car <= 'Z') valid = true;
				else if (car == '_') valid = true;
				else if (i > 0 && car >= '0' && car <= '9') valid = true;
			}
			else valid = verifyChar(car);
			if (!valid) {
				// An invalid first character gets no leading underscore, for example "1a" becomes
				// "u31_a", so the result still starts with a letter.
				if (bAltarica && i == 0) {
					buffer.append("u");
				}
				else {
					buffer.append("_u");
				}
				// The hex code has no padding, so a space becomes "_u20_" and not "_u0020_".
				buffer.append(Integer.toHexString(car).toUpperCase());
				buffer.append("_");
			}
			else {
				buffer.append(car);
			}
		}
		// For example, a 248-character name with one replaced character exceeds the limit and
		// yields null.
		if (buffer.length() > LIMIT_NAME) return null;

		return buffer.toString();
	}
	
	/** Regular expression is integer number. */
	public static final String _REGEX_INTEGER = "[+\\-]?[0-9]+";

	/** Pattern of an integer number. */
	private static final Pattern _PATTERN_INTEGER = Pattern.compile(_REGEX_INTEGER);
	
	/**
	 * Error condition is empty or bad representation (not a number).
	 * @param value
	 */
	public static boolean verifyInteger(String value) {
		if (value.isEmpty()) return false;
		return _PATTERN_INTEGER.matcher(value).matches();
	}
	
	/**
	 * Conversion d'un identifiant.
	 * Error condition is empty or bad representation (not a number).
	 * @param value
	 */
	public static long parseID(String value) {
		// A null value throws NullPointerException; empty or non-numeric text gives -1.
		if (value.isEmpty()) return -1L;
		if (!_PATTERN_INTEGER.matcher(value).matches()) return -1L;
		// The pattern accepts any digit count, so more than 19 digits throws
		// NumberFormatException.
		final long result = Long.parseLong(value);
		// Zero and negative numbers are not valid identifiers.
		if (result <= 0) return -1L;
		return result;
	}

	/** Regular expression is floating point number. */
	public static final String _REGEX_DOUBLE = "[\\-+]?(([0-9]+([eE][\\-+]?[0-9]+)?)|([0-9]*\\.[0-9]*([eE][\\-+]?[0-9]+)?))";
	
	/** Pattern of a floating point number. */
	private static final Pattern _PATTERN_DOUBLE = Pattern.compile(_REGEX_DOUBLE);
	    
	/**
	 * Error condition is empty or bad representation (not a number).
	 * @param value
	 */
	public static boolean verifyDouble(String value) {
		if (value.isEmpty()) return false;
		return _PATTERN_DOUBLE.matcher(value).matches();
	}
	
	/** Regular expression is identifier in Altarica and others. */
	public static final String _REGEX_ID_ALTARICA = "[a-zA-Z_][a-zA-Z0-9_]*";
	
	/** Pattern of an identifier. */
    private static final Pattern _PATTERN_NAME_ALTARICA = Pattern.compile(_REGEX_ID_ALTARICA);
    
    public static boolean verifyNameAltarica(String value) {
    	if (value.isEmpty()) return false;
        return _PATTERN_NAME_ALTARICA.matcher(value).matches();
    }
    
    /** Reserved word in Altarica. */
    private static Set<String> _SET_RESERVED_WORD_ALTARICA = new HashSet<String>(Arrays.asList(
    	"const", "domain", "bool", "integer", "symbol", // constant declaration
    	"node", "edon", "flow", "state", "local", "event", "priority", // node declaration
    	"sub", "trans", "assert", "sync", "extern", // node section
    	"or", "and", "imply", "true", "false", "not", "card", "ite", // operator
    	"if", "then", "else", "initial_state", // control instruction 
    	"func", "cnuf", "in", "out" , "typdef", "fedpyt", // function declaration
    	"unnamed", "equipment", "graphic", "init", // BTP model declaration
    	"law", "link", "knil", "min", "max", "case", "float", "int", // extern package
    	"inverse", "private", // component private description
    	"term", "attribute", "parameter", // attached to a leaf or MAIN equipment
    	"remark")); // attached to a leaf or MAIN equipment
    
    /** Returns true if the word is a reserved word in Altarica. */
    public static boolean isReservedAltarica(String word) {
    	return _SET_RESERVED_WORD_ALTARICA.contains(word);
    }
	
	public static boolean verifyVersion(String name, Family family, short code) {
		switch (family) {
		case PROJECT:
			switch (code) {
			// Project codes 2 to 5 use "major.minor" versions; the other codes use plain integers.
			case 2:
			case 3:
			case 4:
			case 5:
				return verifyVersionTree(name);
			default:
				return verifyVersion(name);
			}
		case BTP_APPLICATION:
		case BTP_AUTHOR:
		case BTP_SUBSTANTIATION:
			// For these families the version is checked as a name, and the name check accepts them
			// with no identifier rule.
			return verifyName(name, family);
		default:
			return verifyVersion(name);
		}
	}
	
	public static boolean verifyVersion(String value) {
		if (value.isEmpty()) return false;
		if (value.length() > LIMIT_NAME) return false;
		return _PATTERN_VERSION_OCAS.matcher(value).matches();
	}
	
	
    private static final Pattern _PATTERN_VERSION_OCAS = Pattern.compile("[0-9]+");
    /**
     * The groups are captured for readMajorVersionTree and readMinorVersionTree.
     */
    private static Pattern _PATTERN_VERSION_ARBOR = Pattern.compile("([0-9]+)\\.([0-9]+)");
    
	public static final boolean verifyVersionTree(String value) {
		if (value.isEmpty()) return false;
		if (value.length() > LIMIT_NAME) return false;
		return _PATTERN_VERSION_ARBOR.matcher(value).matches();
	}
	
	public static int readMajorVersionTree(String value) {
		final Matcher match = _PATTERN_VERSION_ARBOR.matcher(value);
		if (!match.matches()) return -1;
		// Returns -1 if the text does not match; a number too large for an int throws instead.
		return Integer.parseInt(match.group(1));
	}
	
	public static int readMinorVersionTree(String value) {
		final Matcher match = _PATTERN_VERSION_ARBOR.matcher(value);
		if (!match.matches()) return -1;
		return Integer.parseInt(match.group(2));
	}

	public static boolean verifyLogin(String value) {
		if (value.isEmpty()) return false;
		if (value.length() > LIMIT_LOGIN) return false;
		return true;
	}

	public static boolean verifyPassword(String value) {
		if (value.isEmpty()) return false;
		if (value.length() > LIMIT_PASSWD) return false;
		return true;
	}

	public static boolean verifyDescription(String value) {
		if (value.length() > LIMIT_DESCRIPTION) return false;
		return true;
	}

	//=========================================================================
	// DBFolder
	//=========================================================================

	public static DBFolder[] createModel(DBFolder dbFolder, DBUser dbUser, String name, String version, Family family, short familyFlag, short userFlag) {
		final DBFolder dbModel = new DBFolder(dbFolder, dbUser);
		dbModel.setName(name);
		dbModel.setFlags(DBFolder.createFlagsModel(family, familyFlag, userFlag));
		// The new model always starts with exactly one version, which becomes its only child.
		final DBFolder dbVersion = createVersion(dbModel, dbUser, version, family, familyFlag, userFlag);
		dbModel.setChildren(Collections.singletonList(dbVersion));
		return new DBFolder[] { dbModel, dbVersion };
	}
	
	public static DBFolder createVersion(DBFolder dbModel, DBUser dbUser, String name, Family family, short familyFlag, short userFlag) {
		final DBFolder dbVersion = new DBFolder(dbModel, dbUser);
		dbVersion.setName(name);
		final DBObject obj = new DBObject();
		DBObjProperty prop = new DBObjProperty().setName("object.release");
		prop.setType("Long");
		// A new version starts with release 1.
		prop.setValue(Integer.toString(1));
		obj.addProperty(prop);
		dbVersion.setObject(obj);
		dbVersion.setFlags(DBFolder.createFlagsVersion(family, familyFlag, userFlag));
		return dbVersion;
	}

	// Format de version : entier ou décimal.
	protected final static Pattern _PATTERN_VERSION = Pattern.compile("([0-9]+)(\\.([0-9]+))?");

	/** 
	 * Le nom de la version doit correspondre à un entier ou un décimal.
	 * La partie entière est incrémentée, la partie décimale est conservée.
	 * @param dbVersion
	 */
	public static String incrementNameVersion(DBFolder dbVersion) {
		if (dbVersion == null) throw new NullPointerException();
		if (!dbVersion.isVersion()) return null;
		final String name = dbVersion.getName();
		final Matcher matcher = _PATTERN_VERSION.matcher(name);
		if (matcher.matches()) {
			final String decimal = matcher.group(2);
			if (decimal != null) {
				final StringBuilder result = new StringBuilder();
				result.append(Long.parseLong(matcher.group(1))+1);
				// The decimal group includes its dot, so "3.2" becomes "4.2".
				result.append(decimal);
				return result.toString();
			}
			else {
				// Without a decimal part the whole name is the integer, so "9" becomes "10".
				long id = Long.parseLong(name) + 1;
				return Long.toString(id);
			}
		}
		else {
			DBItem._LOG.warning("La version n'est pas reconnue comme une version : "+name);
			return null;
		}
	}
	
	public static DBFolder findLastVersion(DBFolder dbModel) {
		if (dbModel == null) throw new NullPointerException();
		if (!dbModel.isModel()) return null;
		final List<DBFolder> dbChildren = dbModel.getChildren();
		if (dbChildren.isEmpty()) return null;
		// A single child is returned without checking that its name is a version.
		if (dbChildren.size() == 1) return dbChildren.get(0);
		// S'il y a plusieurs fils, chercher le fils identifié par la version la plus récente. 
		double max = 0;
		DBFolder dbSelect = null;
		for (int i = dbChildren.size() - 1; i >= 0; i--) {
			final DBFolder dbVersion = dbChildren.get(i);
			final String name = dbVersion.getName();
			final Matcher matcher = _PATTERN_VERSION.matcher(name);
			if (matcher.matches()) {
				// Versions are compared as numbers, so "1.10" ranks below "1.9". Only names
				// strictly above 0 can be selected.
				final double cur = (matcher.group(2) != null) ? Double.parseDouble(name) : Long.parseLong(name);  
				// Children are scanned from the end and the test is strict, so on equal values the
				// later child wins.
				if (cur > max) {
					max = cur;
					dbSelect = dbVersion;
				}
			}
			else {
				DBItem._LOG.warning("La version n'est pas reconnue comme une version : "+name);
			}
		}
		return dbSelect;
	}
	
}
