package com.ralrolin.cecilia.dbobj.general.attrib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilitaires pour les attributs
 */
public class DBAttribUtility {
    
    /** *************************************************************************************** */
    /** ********************************* APPLICATION DE L'ATTRIBUT ************************** */
    /** *************************************************************************************** */

    /**
     * Expression reguliere d'un chemin d'attribut, avec version optionnelle (';N' ou '[N]').
     */
    private static final Pattern PATTERN_PATH_OLD = Pattern.compile("([^\\[;]+)(([;]([0-9]+))|\\[([0-9]+)\\])?");
    
    /**
     * Verifie la validite d'un chemin d'attribut
     * @param path le chemin donne par l'utilisateur
     * @return une chaine contenant une definition correct du chemin, ou null en cas d'erreur.
     */
    public static String checkPath(String path) {
        String dbPath = null;
        // A path with a version gives "path/N": "a.b;3" and "a.b[3]" both give "a.b/3"; a bare
        // "a.b" is returned as is.
        Matcher matcher = PATTERN_PATH_OLD.matcher(path);
        String dbVersion;
        // A path containing '[' or ';' not in a valid version suffix fails to match and gives
        // null.
        if (!matcher.matches()) { return null; }
        dbPath = matcher.group(1);
        if (matcher.group(3) != null) {
            //Utilisation de ';'
            dbVersion = matcher.group(4);
        } else {
            dbVersion = matcher.group(5);
        }        
        
        if (dbVersion == null) { return dbPath; }
        return new StringBuilder(dbPath.length()+16).append(dbPath).append("/").append(dbVersion).toString();
    }
    
    /**
     * Analyse de la definition d'un attribut de comment d'un evenement
     * Ancien format :
     * 'PATHNAME' NOMBREFIN EXPRFIN
     * Il faut donc verifier si l'attribut contient ces informations.
     */
    private static final Pattern PATTERN_FORMAT_OLD_OLD = Pattern.compile("('([^']+)')(\\s)*(.*)");
    /**
     * Analyse de la definition d'un attribut de comment d'un evenement
     * Ancien format :
     * A.B[ET;ZX] = EXPRFIN
     * Il faut donc verifier si l'attribut contient ces informations.
     */
    private static final Pattern PATTERN_FORMAT_OLD = Pattern.compile("([^=]*)(=(.*))?");
    private static class CheckAttr implements Attr, Attr.Key {
        String _dbPath;
        String _value;
        CheckAttr(String dbPath, String value) { _dbPath = dbPath; _value = value; }
        @Override
        public Key getKey() { return this; }
        @Override
        public Object getValue() { return _value; }
        @Override
        public int compareTo(Key o) { return 0; }
        @Override
        public AttrType getType() { return _value==null?AttrType.ALIAS:AttrType.STRING; }
        @Override
        public String getName() { return _dbPath; }
    }
    /**
     * Analyse un evenement et en fait une attribut si il est au format de la base de donnee
     * @param description la description de l'evenement telle qu'elle se trouve dans le commentaire de l'evenement
     * @return l'attribut si cette description peut etre interpretee comme un attribut.
     */
    public static Attr checkEventAttribute(String description) {
        String value = null;
        String dbPath = null;
        //Format 'PATHNAME' EXPR
        if (dbPath == null) {
            // The quoted form is tried first: "'A.B' x" gives path A.B and value "x"; with nothing
            // after the quote the value is null, so the result is an ALIAS.
            Matcher matcher = PATTERN_FORMAT_OLD_OLD.matcher(description);
            if (matcher.matches()) {
                dbPath = matcher.group(2);
                value = matcher.group(4);
                if (value.isEmpty()) { value = null; }
            }
        }
        //Format PATH = EXPR
        if (dbPath == null) {
            // This pattern matches any text without a second '=', so text without '=' becomes a
            // path with a null value.
            Matcher matcher = PATTERN_FORMAT_OLD.matcher(description);
            if (matcher.matches()) {
                dbPath = matcher.group(1).trim();
                value = matcher.group(3);
                if (value != null) { value = value.trim(); }
            }
        }   
        if (dbPath == null) { return null; }
        
        //Conversion au nouveau format en ajoutant la version
        dbPath = checkPath(dbPath);
        // The path is normalised to the "path/version" form; an invalid path makes the whole
        // description unusable.
        if (dbPath == null) { return null; }
        return new CheckAttr(dbPath, value);
    }
}
