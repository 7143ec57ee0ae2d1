package com.ralrolin.cecilia.dbobj.wrap.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.io.SAXLogHandler;

import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**Class de base des Handlers d'import d'un fichier XML WRAP*/
public abstract class SAXWrapHandler extends SAXLogHandler {

  /**
   * Package-level logger, shared with the other handlers in this package, so the -1 trace in
   * readID can be switched on for the whole package.
   */
  private static Logger _LOG = Logger.getLogger(SAXWrapHandler.class.getPackage().getName());

  /**Constructeur.
   * @param manager le gestionnaire des logs de la base
   * @param loc le locator */
  public SAXWrapHandler(DBLogs.DBLogsManager manager, Locator loc) {
    super(manager);
    // A null locator leaves the one inherited from SAXLogHandler untouched; the error reports
    // below still call getLocator() for their position.
    if (loc != null) setLocator(loc);
  }

  /**Lecture d'un attribut specifiant un ID parent.
   * <br>Si l'attribut est NULL ou vide, c'est considere comme une erreur.
   * <br>Si l'attribut est -1, c'est accepte, le parent correspond au model.
   * <br>Si l'attribut n'est pas un nombre ou un nombre inferieur a -1, c'est interprete comme une erreur.
   * <br>Dans le cas contraire, retourne l'ID
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @return l'id lu (-1 = parent correspond au model, 0, 1, ... = autres IDs, -2 : erreur)
   * @exception SAXException d'attribut inconnu */
  public long readID(String eltName, String attrName, Map<String, String> attrs) throws SAXException {
    // -2 is the error sentinel. It stays when the text is not a valid long, including a null
    // value, which Long.parseLong rejects with NumberFormatException.
    long paramID = -2L;
    String refID = attrs.get(attrName);
    // Missing and empty values are reported here but not returned early. If error() returns,
    // parsing then fails, paramID stays at -2, and a second, format-style report follows.
    if ((refID == null) || (refID.isEmpty()))
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
    try {
      paramID = Long.parseLong(refID);
    } catch (NumberFormatException nfe) {
      // paramID reste a -2
    }
    // -1 is a legal value meaning the parent is the model. It is only traced at fine level, never
    // reported as an error.
    if (paramID == -1L) {
      _LOG.fine(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_ID", eltName, attrName, paramID));
      // retour j'ai la reference au model
    } else if (paramID < 0L) error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_ID", eltName, attrName, paramID), getLocator())); // retour erreur
    // Callers must test for values below -1 themselves, because an error report does not change
    // the returned value.
    return paramID;
  }

  /**Lecture d'un attribut specifiant le nom d'un element.
   * <br>Si l'attribut est NULL ou vide, c'est considere comme une erreur.
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @return le nom trouve
   * @exception SAXException d'attribut inconnu */
  public String readName(String eltName, String attrName, Map<String, String> attrs) throws SAXException {
    String name = attrs.get(attrName);
    if ((name == null) || (name.isEmpty()))
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
    // The value is returned even after an error report, so it may be null or empty.
    return name;
  }

  /**Lecture d'un attribut et recherche du folder, ou warning si le folder optionnel n'existe pas (laisse poursuivre)
   * @param eltName le nom de l'element decrivant le folder, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @param daoFolder le DAO a utiliser
   * @param rootName le nom de la racine utilise pour la recherche
   * @param optional true si l'absence du folder n'est qu'un warning
   * @return le folder trouve, ou null */
  public DBFolder readDBFolder(String eltName, Map<String, String> attrs, DAOFolder daoFolder, String rootName, boolean optional) throws SAXException {
    // refID is read before refPath, so a bad refID is reported first. findFolder still receives
    // whatever readID returned, -2 included.
    long refID = readID(eltName, "refID", attrs);
    // refPath est necessairement renseigne
    String refPath = attrs.get("refPath");
    // As in readID, this report does not stop the lookup. findFolder is still called with the null
    // or empty path.
    if ((refPath == null) || (refPath.isEmpty())) error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, "refPath"), getLocator()));
    // recherche du folder
    DBFolder dbFolder = daoFolder.findFolder(refID, refPath, rootName);
    if (dbFolder == null) {
      // A missing optional folder is only a warning, and the caller gets null and decides what to
      // do. A missing required folder goes through error(), and null is still returned if error()
      // returns.
      if (optional) warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER", refPath), getLocator())); // warning, on laisse poursuivre
      else error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER", refPath), getLocator())); // erreur, le folder devrait exister
    }
    return dbFolder;
  }

  /**Lecture d'un attribut. Si non trouve, retourne le defaut
   * <br>SI l'attribut est defini, quel que soit sa taille, retourne son contenu.
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @param defaultVal la valeur par defaut si l'attribut n'est pas trouve
   * @return la valeur, ou le defaut
   * @exception SAXException d'attribut inconnu */
  public String readAttrNullable(String eltName, String attrName, Map<String, String> attrs, String defaultVal) throws SAXException {
    String attrValue = attrs.get(attrName);
    // Only an absent attribute falls back to the default. An empty string is returned as it is,
    // unlike readAttr.
    if (attrValue == null) return defaultVal;
    return attrValue;
  }

  /**Lecture d'un attribut.
   * <br>SI l'attribut n'est pas defini ou vide, c'est considere comme une erreur.
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @return la valeur
   * @exception SAXException d'attribut inconnu */
  public String readAttr(String eltName, String attrName, Map<String, String> attrs) throws SAXException {
    String attrValue = attrs.get(attrName);
    if ((attrValue == null) || (attrValue.isEmpty()))
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
    return attrValue;
  }

  /**Lecture d'un attribut dont le contenu est un boolean.
   * <br>SI l'attribut n'est pas defini ou vide :
   * <br>- non optionnel : c'est considere comme une erreur.
   * <br>- optionnel : retourne le defaut
   * <br>S'il n'est pas true ou false, c'est considere comme une erreur
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @param isOptional true si l'attribut est optionnel
   * @param defValue valeur par defaut
   * @return la valeur, ou le defaut
   * @exception SAXException d'attribut inconnu ou de mauvais format */
  public boolean readBoolean(String eltName, String attrName, Map<String, String> attrs, boolean isOptional, boolean defValue) throws SAXException {
    String attrValue = attrs.get(attrName);
    if ((attrValue == null) || (attrValue.isEmpty())) {
      // The default is used only for optional attributes. For required ones the missing value is
      // reported and then reaches the comparisons below.
      if (isOptional) return defValue; // retour, l'optionnel est absent
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
    }
    // The match is exact and case-sensitive, so "True" or " true" is a format error.
    if (attrValue.equals("true")) return true; // retour, ca correspond
    if (attrValue.equals("false")) return false; // retour, ca correspond
    // erreur, aucune autre valeur n'est possible
    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltName, attrName, attrValue), getLocator()));
    // False is what remains when error() returns after a bad format.
    return false; // retour defaut
  }

  /**Lecture d'un attribut dont le contenu est un double.
   * <br>SI l'attribut n'est pas defini ou vide :
   * <br>- non optionnel : c'est considere comme une erreur.
   * <br>- optionnel : retourne le defaut
   * <br>S'il n'est pas un nombre, c'est considere comme une erreur
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @param isOptional true si l'attribut est optionnel
   * @param defValue valeur par defaut
   * @return la valeur, ou le defaut
   * @exception SAXException d'attribut inconnu ou de mauvais format */
  public double readDouble(String eltName, String attrName, Map<String, String> attrs, boolean isOptional, double defValue) throws SAXException {
    String attrValue = attrs.get(attrName);
    if ((attrValue == null) || (attrValue.isEmpty())) {
      if (isOptional) return defValue; // retour, l'optionnel est absent
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
    }
    // The special spellings are tested before verifyDouble, so they are accepted whatever that
    // check allows. They match the text produced by Double.toString.
    if (attrValue.equals("NaN")) return Double.NaN; // retour, ca correspond
    if (attrValue.equals("Infinity")) return Double.POSITIVE_INFINITY; // retour, ca correspond
    if (attrValue.equals("-Infinity")) return Double.NEGATIVE_INFINITY; // retour, ca correspond
    if (DBFactory.verifyDouble(attrValue)) return Double.parseDouble(attrValue); // retour, ca correspond
    // erreur, aucune autre valeur n'est possible
    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltName, attrName, attrValue), getLocator()));
    // NaN is returned after a format error, so callers cannot tell it from an explicit "NaN" by
    // the value alone.
    return Double.NaN; // retour defaut
  }

  /**Lecture d'un attribut dont le contenu doit etre un entier positif ou NULL.
   * <br>SI l'attribut n'est pas defini ou vide :
   * <br>- non optionnel : c'est considere comme une erreur.
   * <br>- optionnel : retourne le defaut
   * <br>S'il n'est pas un entier positif, c'est considere comme une erreur
   * @param eltName le nom de l'element, pour les messages d'erreurs
   * @param attrName le nom de l'attribut, pour les messages d'erreurs
   * @param attrs les attributs a lire
   * @param isOptional true si l'attribut est optionnel
   * @param defValue valeur par defaut
   * @return la valeur ou defaut, 0, 1, 2, ...
   * @exception SAXException d'attribut inconnu ou de mauvais format */
  public int readPositiveInteger(String eltName, String attrName, Map<String, String> attrs, boolean isOptional, int defValue) throws SAXException {
    String attrValue = attrs.get(attrName);
    if ((attrValue == null) || (attrValue.isEmpty())) {
      if (isOptional) return defValue; // retour, l'optionnel est absent
      error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
    }
    // -1 marks a failed parse. Null, non-numeric text and values outside the int range all leave
    // it at -1.
    int number = -1;
    try {
      number = Integer.parseInt(attrValue);
    } catch (NumberFormatException nfe) {
      // number reste a -1
    }
    // Zero is accepted; only negative values and parse failures are reported. Because number is
    // returned anyway, a failure yields -1 rather than defValue.
    if (number < 0) error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltName, attrName, attrValue), getLocator()));
    return number; // retour, ca correspond
  }
}
