package com.ralrolin.cecilia.dbobj.mbsa.equipment.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBComponentHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Classe de lecture des équipements d'un composant complexe depuis un fichier de définitions Xml.
 */
public class DBEquipmentHandlerXml extends DBComponentHandlerXml {
  /** Le traceur de la classe. */
  private static Logger _LOG = Logger.getLogger(DBEquipmentHandlerXml.class.getPackage().getName());

  /** Nom de l'élément pour la balise XML d'un équipement. */
  public static final String ELT_CEC_EQUIPMENT = "cec.equipment";
  /** Nom de l'élément pour la balise XML d'un synchronisateur. */
  public static final String ELT_ALTA_SYNC = "alta.sync";
  /** Nom de l'élément pour la balise XML de la sous-composition. */
  public static final String ELT_ALTA_SUB = "alta.sub";
  /** Nom de l'élément pour la balise XML du lien. */
  public static final String ELT_ALTA_LINK = "alta.link";

  /** Nom de l'attribut 'from' (source) d'un lien. */
  public static final String ATT_LINK_FROM = "from";
  /** Nom de l'attribut 'to' (cible) d'un lien. */
  public static final String ATT_LINK_TO = "to";
  /** Nom de l'attribut sur les erreurs d'un lien. */
  public static final String ATT_LINK_WITH_ERROR = "withError";

  /** Les synchronisateurs lus. */
  Map<String, AltaSynchro> _mapSyncs;
  /** Les sous-composants lus indéxés par leur nom. */
  Map<String, AltaSub> _mapSubs;
  /** Les sous-composants rattachés à un graphe indéxés par leur nom. */
  Map<String, AltaSub> _mapSubsWithGraph;
  /** Les liens liés aux sous-composants indéxés par leur ID. */
  Map<Long, AltaLink> _mapLinks;
  /** Les liens liés aux sous-composants rattachés à un graphe indéxés par leur ID. */
  Map<Long, AltaLink> _mapLinksWithGraph;
  /** La description graphique du composant. */
  AlgaContent _content;

  /**
   * Constructeur.
   *
   * @param logManager Le manageur de traces.
   * @param locator    Définit l'origine du traitement (soit fichier soit base).
   * @param cecFactory La méta-factory.
   */
  public DBEquipmentHandlerXml(DBLogs.DBLogsManager logManager, Locator locator, CECFactory cecFactory) {
    super(logManager, locator, cecFactory);

    // Insertion-ordered maps keep file order in getSyncs, getSubs and getLinks.
    _mapSyncs = new LinkedHashMap<>();
    _mapSubs = new LinkedHashMap<>();
    _mapSubsWithGraph = new LinkedHashMap<>();
    _mapLinks = new LinkedHashMap<>();
    _mapLinksWithGraph = new LinkedHashMap<>();
    _content = null;
  }

  /** Le nom de l'élément XML d'entrée. */
  protected String _topElement = ELT_CEC_EQUIPMENT;

  /**
   * Constructeur.
   *
   * @param logManager Le manageur de traces.
   * @param locator    Définit l'origine du traitement (soit fichier soit base).
   * @param cecFactory La méta-factory.
   * @param topElement Le nom de l'élément racine.
   */
  public DBEquipmentHandlerXml(DBLogs.DBLogsManager logManager, Locator locator, CECFactory cecFactory, String topElement) {
    this(logManager, locator, cecFactory);

    // This runs after the field initializer, so it overrides the ELT_CEC_EQUIPMENT default set
    // there.
    _topElement = topElement;

  }

  /**
   * Restitute la liste des synchronisateurs lues depuis le fichier.
   *
   * @return La liste des synchronisateurs.
   */
  public Collection<AltaSynchro> getSyncs() {
    return _mapSyncs.values();
  }

  /**
   * Restitute la liste des sous-composants lues depuis le fichier.
   * <p>Seuls sont considérés les sous-composants rattachés à un graphe de description du composant ALTARICA.</p>
   *
   * @return La liste des sous-composants.
   */
  public Collection<AltaSub> getSubs() {
    // Only subs that the graphical view asked for through getSub are returned; the others are
    // logged and dropped. Call this after the view has been read.
    if (_mapSubsWithGraph.size() < _mapSubs.size()) {
      // Tracer
      _LOG.warning("Presence de sub(s) logique(s) sans lien graphique : " + (_mapSubs.size() - _mapSubsWithGraph.size()));
      // Rechercher les sub pas rattachés
      for (Map.Entry<String, AltaSub> entry : _mapSubs.entrySet()) {
        if (_mapSubsWithGraph.containsKey(entry.getKey()))
          continue;
        // Tracer
        _LOG.fine("Sub supprime : " + entry.getValue().toString());
      }
    }
    return _mapSubsWithGraph.values();
  }

  /**
   * Restitute la liste des liens lues depuis le fichier.
   * <p>Seuls sont considérés les liens rattachés à un graphe de sous-composant.</p>
   *
   * @return La liste des liens.
   */
  public Collection<AltaLink> getLinks() {
    // Same rule as getSubs: links never requested through getLink are logged and left out.
    if (_mapLinksWithGraph.size() < _mapLinks.size()) {
      // Tracer
      _LOG.warning("Presence de lien(s) logique(s) sans lien graphique : " + (_mapLinks.size() - _mapLinksWithGraph.size()));
      // Rechercher les liens pas rattachés
      for (Map.Entry<Long, AltaLink> entry : _mapLinks.entrySet()) {
        if (_mapLinksWithGraph.containsKey(entry.getKey()))
          continue;
        // Tracer
        _LOG.fine("Lien supprime : " + entry.getValue().toString());
      }
    }
    return _mapLinksWithGraph.values();
  }

  /**
   * Restitute la description graphique du fichier.
   *
   * @return La description graphique.
   */
  public AlgaContent getContent() {
    return _content;
  }

  /**
   * Restitute un sous-composant à partir de son nom.
   *
   * @param name Le nom du sous-composant.
   * @return Le sous-composant de lecture, <code>null</code> si non trouvé.
   */
  AltaSub getSub(String name) {
    // Looking a sub up through this method is what marks it as attached to the graph, so calling
    // it for any other purpose changes what getSubs returns.
    AltaSub sub = _mapSubs.get(name);
    if (sub != null) {
      // Noter que ce sous-composant est rattaché
      _mapSubsWithGraph.put(name, sub);
    }
    return sub;
  }

  /**
   * Restitute un lien à partir de son ID.
   *
   * @param id L'ID du lien.
   * @return Le lien de lecture, <code>null</code> si non trouvé.
   */
  AltaLink getLink(long id) {
    // Looking a link up here marks it as attached to the graph and keeps it in getLinks.
    AltaLink link = _mapLinks.get(id);
    if (link != null) {
      // Noter que ce lien est rattaché
      _mapLinksWithGraph.put(id, link);
    }
    return link;
  }

  @SuppressWarnings("null")

  /**
   * Handler de traitement d'un synchronisateur quand il est la propriété du gestionnaire.
   */
  protected DBAltaSynchroHandlerXml _syncHandler = null;

  @SuppressWarnings("null")

  /**
   * Handler de traitement d'une vue graphique quand elle est la propriété du gestionnaire.
   */
  protected AlgaContentHandlerXml _contentHandler = null;

  /**
   * @param key
   *          Nom de la balise du composant.
   * @param attrs
   *          L'interface d'accès aux attributs de la balise.
   * @param startAction
   *          Booléen traduisant un début (<code>true</code>) ou une fin de balise (<code>false</code>).
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
    // While a nested handler is active, every element belongs to it, so events are forwarded with
    // startAction false, whatever the caller's flag says.
    if (_syncHandler != null) {
      // C'est le handler du synchronisateur qui prime
      _syncHandler.startAction(key, attrs, false);
    } else if (_contentHandler != null) {
      // C'est le handler de la vue graphique qui prime
      _contentHandler.startAction(key, attrs, false);
    } else if (startAction) {
      // A wrong root only reports an error; the attributes are still read, unless error() throws.
      if (!_topElement.equals(key)) {
        // Marquer une erreur
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", _topElement), getLocator()));
      }
      // Traiter tous les attributs de paramétrage du composant
      readAttributesComponent(key, attrs);
    } else
      startEquipmentAction(key, attrs, startAction);
  }

  /**
   * Gestion d'une balise de définition d'un équipement.
   *
   * @param key
   *          Nom de la balise du composant.
   * @param attrs
   *          L'interface d'accès aux attributs de la balise.
   * @param startAction
   *          Booléen traduisant un début (<code>true</code>) ou une fin de balise (<code>false</code>).
   */
  protected void startEquipmentAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
    if (ELT_ALTA_SUB.equals(key)) {
      // Lire le sous-composant
      AltaSub sub = readSub(key, attrs);
      if (sub != null) {
        // Obtenir le nom du sous-composant
        String name = sub.getName();
        // A duplicate name only warns, and the later sub replaces the earlier one in the map.
        if (_mapSubs.containsKey(name))
          // Marquer un avertissement
          warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_SUB_ALREADY", name), getLocator()));
        // Mémoriser le sous-composant
        _mapSubs.put(name, sub);
      }
    } else if (ELT_ALTA_LINK.equals(key)) {
      // Lire le lien
      AltaLink link = readLink(key, attrs);
      if (link != null) {
        // Obtenir l'ID du lien
        Long id = link.getID();
        // A duplicate ID only warns, and the later link replaces the earlier one.
        if (_mapLinks.containsKey(id))
          // Marquer un avertissement
          warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_ALREADY", id), getLocator()));
        // Mémoriser le lien
        _mapLinks.put(id, link);
      }
    } else if (ELT_ALTA_SYNC.equals(key)) {
      // Lire un synchronisateur
      _syncHandler = new DBAltaSynchroHandlerXml(getLogManager(), getLocator(), _cecFactory, this);
      // The new handler receives the opening tag itself with startAction true, so it can treat it
      // as its own root; later events reach it through startAction above.
      _syncHandler.startAction(key, attrs, true);
    } else if ("alga.view".equals(key)) {
      // Lire la description graphique
      _contentHandler = new AlgaContentHandlerXml(getLogManager(), getLocator(), this);
      _contentHandler.startAction(key, attrs, true);
    } else
      // Appliquer le traitement standard des composants
      startComponentAction(key, attrs, startAction);
  }

  /**
   * @param key
   *          Nom de la balise du composant.
   * @param attrs
   *          L'interface d'accès aux attributs de la balise.
   * @param txt
   *          Le texte de la définition du composant quand la balise possède la propriété 'valeur'. Sinon <code>null</code>.
   * @return Vrai si la balise fermée est l'élément racine.
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {
    if (_syncHandler != null) {
      // C'est le handler du synchronisateur qui prime
      boolean result = _syncHandler.endAction(key, attrs, txt);
      // A nested handler reports true only when it closes its own root; until then this handler
      // keeps delegating.
      if (result) {
        if (ELT_ALTA_SYNC.equals(key)) {
          // Obtenir le synchronisateur lu
          AltaSynchro event = _syncHandler.getEvent();
          if (event != null) {
            // Obtenir le nom du synchronisateur
            String name = event.getName();
            if (_mapSyncs.containsKey(name))
              // Marquer un avertissement
              warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_SYNC_ALREADY", name), getLocator()));
            // Mémoriser le synchronisateur
            _mapSyncs.put(name, event);
          }
        } else
          // Tracer une erreur interne
          _LOG.severe("Erreur interne à la fermeture de l'élément '" + key + "'");
        // Le gestionnaire de synchronisateur n'est pas utile
        _syncHandler = null;
      }
      // Elements closed inside a synchronizer never end this handler, even when their name matches
      // the top element.
      return false;
    }
    // Unlike the synchronizer branch there is no early return, so a closing tag seen by the view
    // handler also goes through the checks below.
    if (_contentHandler != null) {
      // C'est le handler de la vue graphique qui prime
      boolean result = _contentHandler.endAction(key, attrs, txt);
      if (result) {
        if ("alga.view".equals(key)) {
          // Créer la description graphique liée à l'équipement
          _content = new AlgaContent();
          // Rattacher les feuilles composant la vue
          _content.setSheets(_contentHandler.getSheets());
        } else
          // Tracer une erreur interne
          _LOG.severe("Erreur interne à la fermeture de l'élément '" + key + "'");
        // Le gestionnaire ne sert plus
        _contentHandler = null;
      }
    }
    if ("alta.code".equals(key))
      // Dans le cas d'une balise sur le code ALTARICA, le code à retenir est celui qui est dans l'élément
      _code = txt;
    // Terminer si la bonne balise de terminaison
    return _topElement.equals(key);
  }

  /**
   * Lecture d'un sous-composant lié à l'équipement.
   * <p>Un sous-composant est une instance d'un composant précis.</p>
   *
   * @param key
   *          Nom de la balise du composant.
   * @param attrs
   *          L'interface d'accès aux attributs de la balise.
   * @return Le sous-composant lu.
   * @throws SAXException Levé à la moindre erreur (et dans ce cas l'attribut n'est pas résolu).
   */
  protected AltaSub readSub(String key, Map<String, String> attrs) throws SAXException {
    // Lire le nom du sous-composant
    String name = readAltaName(key, attrs);
    // Lire l'ID du composant référencé
    long refID = readID(name, "refID", attrs);
    // Manager associé à l'accès à la base
    DAOFolder daoFolder = _cecFactory.createFolderDAO();
    DBFolder dbFolder = daoFolder.find(refID);
    // Vérifier si le composant existe
    if (dbFolder == null) {
      // refPath is used only when refID matches no folder.
      String refPath = attrs.get("refPath");
      if (refPath == null || refPath.isEmpty())
        // Marquer une erreur
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "refPath"), getLocator()));
      // Rechercher dans le catalogue des composants
      dbFolder = daoFolder.findFolder("COMPONENT_FAMILIES", refPath);
      if (dbFolder == null)
        // Rechercher dans le catalogue des équipements
        dbFolder = daoFolder.findFolder("EQUIPMENT_FAMILIES", refPath);
      if (dbFolder == null)
        // Marquer un avertissement
        warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_SUB_NOREF", refPath), getLocator()));
    }
    if (dbFolder != null) {
      // Convertir le dossier en wrap (qui a pu être créé si non existant)
      DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
      if (dbWrap != null) {
        // Créer le sous-composant
        return new AltaSub((AltaComponent) dbWrap, name);
      }
      // Marquer une erreur générique sur un problème de structure et de création
      warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_SUB_READ", dbFolder.getRefPath()), getLocator()));
    }
    // A null return only skips the sub; the caller stores nothing.
    return null;
  }

  /**
   * Restitution d'un lien liée à l'équipement.
   * <p>Un lien représente une liaison entre deux ports, chacun désigné par un sous-composant, un flux et un champ
   * optionnels.</p>
   *
   * @param key
   *          Nom de la balise du composant.
   * @param attrs
   *          L'interface d'accès aux attributs de la balise.
   * @return Le lien lu, <code>null</code> si un port n'est pas résolu.
   * @throws SAXException Levé à la moindre erreur (et dans ce cas l'attribut n'est pas résolu).
   */
  protected AltaLink readLink(String key, Map<String, String> attrs) throws SAXException {
    // Lire l'identifiant du lien
    long id = readID(key, "id", attrs);
    // Créer le lien à compléter
    AltaLink link = new AltaLink().setID(id);

    // Résoudre l'origine du lien
    PortReader portReader = new PortReader();
    // Any unresolved port drops the whole link; since only warnings are raised, parsing carries on
    // with the next element.
    if (!portReader.read(key, ATT_LINK_FROM, attrs, id))
      return null;
    // setFrom is called before the reader is reused for 'to', because the second read overwrites
    // _sub, _flow and _field.
    link.setFrom(portReader._sub, portReader._flow, portReader._field);

    // Résolution de la cible du lien
    if (!portReader.read(key, ATT_LINK_TO, attrs, id))
      return null;
    link.setTo(portReader._sub, portReader._flow, portReader._field);
    return link;
  }

  /** Modèle de description d'un accès à un port par son sub, flow, field optionnels */
  private static final String _REGEX_ACCESS_PORT = "(([a-zA-Z_][a-zA-Z0-9_]*)\\.)?(([a-zA-Z_][a-zA-Z0-9_]*)(\\[([0-9]+)\\])?)(\\^(([a-zA-Z_][a-zA-Z0-9_]*)(\\[([0-9]+)\\])?))?";
  /** Modèle de description d'un lien en attribut */
  private static final Pattern _PATTERN_ACCESS_PORT = Pattern.compile(_REGEX_ACCESS_PORT);

  /**
   * Classe outil permettant de résoudre des ports de lien (à partir du motif <code>"(([a-zA-Z_][a-zA-Z0-9_]*)\.)?(([a-zA-Z_][a-zA-Z0-9_]*)(\[([0-9]+)\])?)(\^(([a-zA-Z_][a-zA-Z0-9_]*)(\[([0-9]+)\])?))?"</code>).
   *
   */
  class PortReader {
    /** Le sous-composant éventuellement lu au cours de la résolution d'un port. */
    AltaSub _sub;

    /** Le flux éventuellement lu au cours de la résolution d'un port. */
    AltaFlow _flow;

    /** Le champ du flux éventuellement lu au cours de la résolution d'un port. */
    DBRecordField _field;

    /**
     * Constructeur.
     */
    PortReader() {
      _sub = null;
      _flow = null;
      _field = null;
    }

    /**
     * Opération de lecture du port.
     *
     * @param key
     *          Nom de la balise du composant.
     * @param attrName
     *          Le nom de l'attribut.
     * @param attrs
     *          L'interface d'accès aux attributs de la balise.
     * @param idLink
     *          L'identifiant du lien.
     * @return Vrai si le port est convenablement lu.
     */
    boolean read(String key, String attrName, Map<String, String> attrs, long idLink) throws SAXException {
      // Réinitialiser
      _sub = null;
      _flow = null;
      _field = null;
      // Extraction des attributs nécessaires
      String attr = attrs.get(attrName);
      if (attr == null || attr.isEmpty())
        // Marquer une erreur 'fatale'
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, attrName), getLocator()));
      // If error() returned instead of throwing, a missing attribute leaves attr null and
      // matcher() throws a NullPointerException here.
      Matcher matchFrom = _PATTERN_ACCESS_PORT.matcher(attr);
      if (!matchFrom.matches()) {
        warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, attrName, attr), getLocator()));
        return false;
      }
      // Group 2 is the optional sub-component prefix before '.'; when absent, the port is on the
      // equipment itself and _sub stays null.
      String name = matchFrom.group(2);
      if (name == null || name.isEmpty()) {
        // Cible/source sur equipment
      } else {
        // Chercher le sous-composant
        _sub = _mapSubs.get(name);
        if (_sub == null) {
          // Marquer une erreur qui ne doit pas arreter le traitement
          warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_ERR", idLink, attr), getLocator()));
          return false;
        }
      }
      // Group 4 is mandatory in the pattern, so a successful match always carries a flow name; the
      // check only guards against that invariant changing.
      String flowName = matchFrom.group(4);
      if (flowName == null || flowName.isEmpty()) {
        // Pas de flux : format invalide
        warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, attrName, attr), getLocator()));
        return false;
      }
      if (_sub != null) {
        AltaComponent node = _sub.getNode();
        int id = -1;
        // Group 6 is the bracketed index after the flow name. -2 means no index was written, so
        // the flow is looked up by name first; -1 means the digits did not parse (e.g. an
        // overflowing value such as "[99999999999]"), and then only the name lookup below is
        // tried.
        String subIdText = matchFrom.group(6);
        if (subIdText == null) {
          id = -2;
        } else if (!subIdText.isEmpty()) {
          try {
            id = Integer.parseInt(subIdText);
          } catch (NumberFormatException ne) {
            // Pas d'ID
          }
        }
        // With no index, a name miss falls back to the flow with ID 0, so "sub.in" can resolve to
        // flow 0 even when no flow is named "in".
        if (id == -2) {
          // Analyser premièrement sur le nom du flux
          _flow = node.getFlow(flowName);
          if (_flow == null)
            // Lire à pas d'ID
            _flow = node.getFlowWithID(0L);
        } else if (id >= 0)
          _flow = node.getFlowWithID(id);
        // Reached when an explicit index matched no flow or could not be parsed: the flow name is
        // tried last, so "sub.out[7]" still resolves if a flow named "out" exists.
        if (_flow == null)
          // Recherche du flux directement sur son nom (mode pour les sorties)
          _flow = node.getFlow(flowName);
      } else
        // Chercher le flux global parmi les flux des stimulis externes
        _flow = _mapFlows.get(flowName);
      if (_flow == null) {
        // Marquer une erreur 'non fatale'
        warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_ERR", idLink, attr), getLocator()));
        return false;
      }
      // Résoudre le champ
      String fieldName = matchFrom.group(9);
      // A port without '^field' links the whole flow, so the read succeeds with _field left null.
      if (fieldName == null || fieldName.isEmpty())
        // Obligé de faire le lien sur le flux si non-dénoté un champ
        return true;
      if (_flow.getType() instanceof DBRecord) {
        DBRecord type = (DBRecord) _flow.getType();
        int id = -1;
        // Group 11 is the bracketed index after the field name; when it is absent or cannot be
        // parsed, id stays -1 and the field is looked up by name only.
        String fieldIdText = matchFrom.group(11);
        if (fieldIdText != null && !fieldIdText.isEmpty()) {
          try {
            id = Integer.parseInt(fieldIdText);
          } catch (NumberFormatException ne) {
            // Pas d'ID
          }
        }
        // Chercher le champ
        if (id >= 0)
          _field = type.getFieldWithID(id);
        if (_field == null)
          _field = type.getValue(fieldName);
      } else
        // Créer un champ créé pour l'occasion
        // (ce champ n'est pas stocké au sein du flux)
        _field = new DBRecordField(fieldName, AltaTypeBool.getInstance());
      if (_field == null) {
        // Marquer une erreur 'non fatale'
        warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_ERR", idLink, attr), getLocator()));
        return false;
      }
      return true;
    }
  }

}
