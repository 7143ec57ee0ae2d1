package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Utilities for the parts common to the different reader classes. */
public class SA51Utils
    implements SA51Constant {

    static Logger _LOG = Logger.getLogger(SA51Utils.class.getPackage().getName());

    /**
     * Expression reguliere reconnaissant une version ecrite entre parentheses, sous forme numerique
     * separee par le caractere '.'
     */
    public static final String REGEX_VERSION = "\\(\\d+\\.\\d+\\)";

    /** index correspondant à un type de loi de distribution. */
    public static Map<String, Integer> INDEX_LAWS = new LinkedHashMap<>();

    /** traduction des mois de l'abbreviation en chaine de caracteres contenant le numero correspondant. */
    public static Map<String, String> INDEX_DATES;

    static {
        INDEX_LAWS.put("EXPONENTIAL", 0);
        INDEX_LAWS.put("CONSTANT", 1);
        INDEX_LAWS.put("GLM", 2);
        INDEX_LAWS.put("GLM_ASYMP", 3);
        INDEX_LAWS.put("WEIBULL", 4);
        INDEX_LAWS.put("PERIODIC", 5);
        INDEX_LAWS.put("PERIODIC_C", 6);
        INDEX_LAWS.put("NRD", 7);
        INDEX_LAWS.put("CMT", 8);
        INDEX_LAWS.put("DORMANT", 9);
    }

    static {
        INDEX_DATES = new LinkedHashMap<String, String>();
        INDEX_DATES.put("Jan", "01");
        INDEX_DATES.put("Feb", "02");
        INDEX_DATES.put("Mar", "03");
        INDEX_DATES.put("Apr", "04");
        INDEX_DATES.put("May", "05");
        INDEX_DATES.put("Jun", "06");
        INDEX_DATES.put("Jul", "07");
        INDEX_DATES.put("Aug", "08");
        INDEX_DATES.put("Sep", "09");
        INDEX_DATES.put("Oct", "10");
        INDEX_DATES.put("Nov", "11");
        INDEX_DATES.put("Dec", "12");
    }

    // Format attendu : DD-Mmm-YY, eventuellement suivi de " HR:MN:SE"
    public static Date convertDate(String s)
    {

        // On recupere le jour
        String day = s.substring(0, s.indexOf('-'));

        // On recupere le mois
        String month = INDEX_DATES.get(s.substring(s.indexOf('-') + 1, s.lastIndexOf('-')));

        // The year is whatever follows the last '-' up to the first space, or to the end when no
        // time part is present, so "05-Mar-21 14:30:00" gives year "21".
        String year = null;
        if (s.contains(" ")) {
            year = s.substring(s.lastIndexOf('-') + 1, s.indexOf(' '));
        } else {
            year = s.substring(s.lastIndexOf('-') + 1, s.length());
        }
        // On l'insere dans le format de la classe
        Date d = null;
        try {
            // Two-digit year parsed with "yy", so the century is chosen by SimpleDateFormat
            // relative to the current date; an unknown month abbreviation makes month null and the
            // text "dd-null-yy" fails here, returning null.
            d = new SimpleDateFormat("dd-MM-yy").parse(day + "-" + month + "-" + year);
        } catch (ParseException e) {
            _LOG.warning(e.getMessage());
            return null;
        }
        // Without a time part the date stands at midnight in the default time zone.
        if (!s.contains(" ")) {
            return d;
        }
        long milSeconds = d.getTime();
        String stringHours = s.substring(s.indexOf(' ') + 1, s.length());
        String[] data = stringHours.split(":");
        // Time is added as raw milliseconds, e.g. "14:30:05" adds 14*3600000 + 30*60000 + 5*1000 =
        // 52205000 ms; fewer than three fields throws ArrayIndexOutOfBoundsException and
        // non-digits throw NumberFormatException.
        milSeconds += Long.parseLong(data[0]) * unitHour + Long.parseLong(data[1]) * unitMin
            + Long.parseLong(data[2]) * unitSec;
        // on construit la date avec l'heure
        d = new Date(milSeconds);

        return d;
    }

    /** une seconde en millisecondes. */
    private static final long unitSec = 1000;

    /** une minute en millisecondes. */
    private static final long unitMin = unitSec * 60;

    /** une heure en millisecondes. */
    private static final long unitHour = unitMin * 60;

    // ------------------------------------------------------------
    // Methodes statiques
    // ------------------------------------------------------------

    /**
     * Methode permettant de creer une paire composee d'exactement une chaine definissant la variable,
     * l'autre la version.
     * 
     * @param varWithVer : chaine definissant la variable avec sa version. Les formes autorisees sont donc
     *        NOM/VERSION ou NOM[VERSION]. Si aucune version n'est presente, la version sera fixe a 1.
     * @return une paire compose uniquement de chaine, null si le texte n'est pas reconnu.
     */
    public static Pair createVarWithVer(String varWithVer)
    {
        // REGEX permettant de reconnaitre le designer de variable avec sa version
        Pattern p = Pattern.compile("[^/]+/[0-9]+");
        // First form NAME/VERSION: any characters other than '/', then one '/', then digits only,
        // e.g. "Pump/3" gives name "Pump", version "3".
        final Matcher m = p.matcher(varWithVer);
        if (m.matches())
        {
            final String attr = varWithVer.substring(0, varWithVer.indexOf('/'));
            final String version =
                varWithVer.substring(varWithVer.indexOf('/') + 1, varWithVer.length());
            // Pair takes the version first and the name second.
            return new Pair(version, attr);
        }

        // Le message peut correspondre a une autre variante : c'est a dire une seule chaine
        p = Pattern.compile("[A-Za-z]+\\[[0-9]+\\]");
        // Second form NAME[VERSION]: letters only before the brackets, e.g. "Valve[2]" gives name
        // "Valve", version "2".
        if (p.matcher(varWithVer).matches())
        {
            final String attr = varWithVer.substring(0, varWithVer.lastIndexOf('['));
            final String version = varWithVer.substring(varWithVer.lastIndexOf('[') + 1,
                    varWithVer.lastIndexOf(']'));
            return new Pair(version, attr);
        }

        // Derniere variante, une chaine seule sans "/" dans le nom de la variable (donc la version est
        // fixe a 1 et ajoute)
        final Pair pair = varWithVer.isEmpty() || varWithVer.indexOf('/') >= 0 ? null
                : createVarWithVer(varWithVer + "/1");
        // Fallback appends "/1" and recurses once; the '/' check stops further recursion, since
        // any text already holding '/' that failed the first pattern is rejected rather than
        // retried. "Pump" gives name "Pump", version "1".
        if (pair == null)
        {
            _LOG.fine(
                    "Le texte permettant de reconnaitre une variable avec sa version n'a pas ete reconnu : "
                            + varWithVer);
            return null;
        }
        return pair;
    }

    /** Classe representant une paire d'objet. */
    public static class Pair {

        /* --------------------------------------------------
         * Attributs
         /* -------------------------------------------------- */

        /** Version de la variable representee par la paire. */
        private String _version;

        /** Nom de la variable representee par la paire. */
        private String _name;

        /** Release de la variable. */
        private String _release;

        /**
         * Constructeur de la classe Pair :
         * 
         * @param version - version de la variable
         * @param name - nom de la variable
         */
        public Pair(String version, String name)
        {
            this(version, name, "");
        }

        /**
         * Constructeur de la classe Pair :
         * 
         * @param version - version de la variable
         * @param name - nom de la variable
         * @param release - release de la variable
         */
        public Pair(String version, String name, String release)
        {
            _version = version;
            _name = name;
            this._release = release;
        }

        /** @return _version */
        public String getVersion()
        {
            return _version;
        }

        /** @return _name */
        public String getName()
        {
            return _name;
        }

        /** @return _release */
        public String getRelease()
        {
            return _release;
        }

        /** @param r */
        public void setRelease(String r)
        {
            _release = r;
        }

        /** {@inheritDoc} */
        @Override
        public String toString()
        {
            // The release is concatenated right after the version with no separator, e.g. name
            // "A", version "2", release "b" gives "A/2b".
            return _name + "/" + _version + _release;
        }
    }

    /**
     * Permet de retirer les valeurs 1 ou 0 numeriques de certains parametres
     * 
     * @param str
     *            : la chaine remplacee
     * @param type
     *            : type de l'attribut
     * @return chaine corrigee
     */
    public static String checkValue(String str, AttrType type)
    {
        // Only ALIAS attributes are rewritten; numeric 0.0 becomes an empty string and 1.0 becomes
        // "true", any other value or type is returned unchanged.
        if (type == AttrType.ALIAS && str.equals("0.0")) {
            str = "";
        } else if (type == AttrType.ALIAS && str.equals("1.0")) {
            str = "true";
        }
        return str;
    }

    /**
     * Permet d'attacher l'objet fils au pere en l'initalisant correctement.
     * 
     * @param father
     * @param son
     */
    public static void linkDBFolder(DBFolder father, DBFolder son)
    {
        assert father != null && son != null;
        // Linking a folder to itself is ignored to avoid a parent cycle.
        if (father.equals(son)) {
            return;
        }
        final DBFolder child = father.findChild(son.getName());
        // Already linked only when a same-named child exists and the son's parent is this father;
        // otherwise the son is appended, so a different folder with a duplicate name is still
        // added.
        if (child != null && son.getParent() == father) {
            return;
        }
        List<DBFolder> children = father.getChildren();
        // A null children list is replaced by a fresh list before adding.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(son);
        father.setChildren(children);
        son.setParent(father);
    }

    /**
     * Permet a partir d'un dossier de trouver le fils détenant le nom requis.
     * Arrete la recherche si un des fils n'est pas trouvé.
     * 
     * @param root - dossier représentant la racine
     * @param namechildren - nom des dossiers à trouver successivement
     * @return dossier voulue et null en cas d'erreur.
     */
    public static DBFolder goToChild(DBFolder root, String... namechildren)
    {
        DBFolder current = root;
        for (int i = 0; i < namechildren.length; i++) {
            // Returns null as soon as one name is not found; with no names the root itself is
            // returned.
            if (current == null) {
                return null;
            }
            current = current.findChild(namechildren[i]);
        }
        return current;
    }

    /**
     * Permet de connaitre le chemin d'un dossier.
     * @param folder : dossier cible
     * @param limitFolderID : non utilise
     * @return chemin sous forme de String.
     */
    public static String getFullPath(DBFolder folder, String limitFolderID)
    {
        int cpt = 1;
        DBFolder fold = folder;
        // First pass counts the folders from this one up to the first system ancestor; assumes a
        // system folder exists above, otherwise getParent() eventually yields null.
        while (!fold.getParent().isSystem()) {
            fold = fold.getParent();
            cpt++;
        }
        String[] folders = new String[cpt];

        cpt = 0;
        fold = folder;
        // Second pass fills names from leaf to top, so the array is read backwards below to build
        // "/top/.../leaf".
        while (!fold.isSystem()) {
            folders[cpt++] = fold.getName();
            fold = fold.getParent();
        }

        StringBuilder sb = new StringBuilder();
        for (int i = folders.length - 1; i >= 0; i--) {
            sb.append('/').append(folders[i]);
        }

        return sb.toString();
    }

    /***
     * Permet d'ajouter une propriété de type date, entier ou chaine.
     * @param data - la propriété a ajouter
     * @param obj - objet cible
     * @param key - clef utilisé pour creer la propriété
     */
    public static void createProperty(DBObject obj, String data, String key)
    {
        DBObjProperty objProperty = new DBObjProperty().setObject(obj).setValue(data);
        // The property gets the same ID as its owning object.
        objProperty.setID(obj.getID());
        if (key.equals("object.release")) {
            objProperty.setName("object.release").setType("Long");
        } else if (key.equals("object.creator")) {
            objProperty.setName("object.creator").setType("String");
        } else if (key.equals("fmea.model.id")) {
            objProperty.setName("fmea.model.id").setType("Long");
        } else if (key.equals("external.field")) {
            objProperty.setName("external.field").setType("String");
        } else if (key.equals("btp.substantiation.date")) {
            objProperty.setName("btp.substantiation.date").setType("Date");
        } else {
            // Unknown keys set no name or type but the property is still added when assertions are
            // disabled.
            assert false : "Key not recognized";
        }
        obj.addProperty(objProperty);
    }

    /**
     * Ajoute les logs a l'objet sous forme d'un modele XML.
     * @param obj
     * @param logs
     */
    public static void addLogsToObj(DBObject obj, DBLogs logs)
    {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0'?>\n");
            logs.toXML(sb, "");
            // Bytes are UTF-8 to match the encoding declared on the model.
            final byte[] bytesLogs = sb.toString().getBytes(StandardCharsets.UTF_8);
            final DBObjModel dbObjLogs = new DBObjModelBytes(bytesLogs);
            dbObjLogs.setNature("logs");
            dbObjLogs.setFormat("XML");
            dbObjLogs.setEncoding("UTF-8");
            obj.addModel(dbObjLogs);
        } catch (IOException e) {
            // On failure the logs are not attached and the object is left without a logs model.
            e.printStackTrace();
        }
    }
}
