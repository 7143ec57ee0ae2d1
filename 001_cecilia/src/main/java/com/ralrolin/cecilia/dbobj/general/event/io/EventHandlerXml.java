package com.ralrolin.cecilia.dbobj.general.event.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.io.DBAttributesHandlerXml;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.io.LawHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX handler for one event element; subclasses supply the concrete Event, and this class fills it
 * from the nested frb, law, inspected, inflight, attributes and label elements.
 */
public abstract class EventHandlerXml extends SAXWrapHandler implements EventConstantXml{

  private static Logger _LOG = Logger.getLogger(EventHandlerXml.class.getPackage().getName());

  /**
   * Gestionnaire de persistance
   */
  protected CECFactory _daoFactory;

  /**
   * Constructeur initialisant le gestionnaire de persistance
   * 
   * @param manager gestionnaire
   * @param locator localisation
   * @param daoFactory gestionnaire de persistance
   */
  protected EventHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory daoFactory) {
    super(manager, locator);
    _daoFactory = daoFactory;
  }

  /**
   * Nom de l'evenement
   */
  protected String _name = null;

  /**
   * Libelle de l'evenement
   */
  protected String _label = null;

  /**
   * Description de la loi
   */
  Law _law = null;

  /**
   * Parametre a l'inspection
   */
  Param _inspected = null;

  /**
   * Parametre a l'essai en vol
   */
  Param _inflight = null;

  /**
   * Modele de loi reference
   */
  DBModelLaw _dbModelLaw = null;

  /**
   * Attributs
   */
  Collection<DBAttrib.Value> _attributes = null;

  /**
   * Lecture du nom
   * 
   * @param key clef en cours
   * @param attrs table des attributs
   * @return le nom
   * @exception SAXException erreur SAX
   */
  protected String readName(String key, Map<String, String> attrs) throws SAXException {
    return readName(key, "name", attrs);
  }

  protected String getName() {
    return _name;
  }

  private String getMsgName() {
    StringBuilder sb = new StringBuilder(256);
    sb.append(ResMsgVoc.getString("VOC_EVENT"));
    sb.append(" ");
    sb.append(this.getName());
    return sb.toString();
  }

  /**
   * Clef de depart
   */
  protected String _startEltKey = null;

  /**
   * Handler en cours de validite
   */
  protected SAXExtendedHandler _childHandler = null;

  /**
   * Action ouvrante
   * 
   * @param key name element
   * @param attrs table des attributs
   * @param startAction vrai pour l'element de depart
   * @exception SAXException erreur SAX
   */
  @Override
  public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {

    // While a child handler is active, every nested start tag goes to it, so elements inside a law
    // or param are never matched against this handler's own keys.
    if (_childHandler != null) {
      _childHandler.startAction(key, attrs, startAction);
    }
    // Ce n'etait pas le niveau
    else if (startAction == true) {
      // Remembers the opening key so endAction can tell the closing tag of this event apart from
      // nested ones of other names.
      _startEltKey = key;
      _name = readName(key, attrs);
    } else if (!startInternalAction(key, attrs)) {
      errorElementUnknown(key);
    }
  }

  /**
   * Action ouvrante specialise
   * 
   * @param key name element
   * @param attrs table des attributs
   * @return vrai si la clef a ete reconnue
   * @exception SAXException erreur SAX
   * @see #startAction(String, Map, boolean)
   */
  protected boolean startInternalAction(String key, Map<String, String> attrs) throws SAXException {
    // Returns true for a recognised key; false makes startAction report the element as unknown.
    if (ELT_FRB.equals(key)) {
      DBFolder dbFolder = readDBFolder(key, attrs, _daoFactory.createFolderDAO(), DBFolder.Family.BTP_MODEL.getRootName(), false);
      // A folder outside the BTP_MODEL family is warned about and dropped, so the event then falls
      // back to any inline law.
      if (dbFolder != null && dbFolder.getFamily() != DBFolder.Family.BTP_MODEL) {
        warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbFolder.getRefPath(), DBFolder.Family.BTP_MODEL), getLocator()));
        dbFolder = null;
      }
      if (dbFolder != null) {
        DBWrap dbWrap = _daoFactory.findOrCreateWrap(dbFolder);
        if (dbWrap == null) {
          warning(new SAXParseException(ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ", dbFolder.getRefPath()), getLocator()));
        } else {
          // The cast assumes findOrCreateWrap returns a DBModelLaw for a BTP_MODEL folder.
          _dbModelLaw = (DBModelLaw) dbWrap;
        }
      }
    }

    else if (ELT_LAW.equals(key)) {
      // Each child handler names this event through getMsgName so its messages say which event
      // they belong to.
      _childHandler = new LawHandlerXml(getLogManager(), getLocator(), _daoFactory, _daoFactory.getLawManager()) {
        @Override
        protected String getOwnerObject() {
          return EventHandlerXml.this.getMsgName();
        }
      };
      // The child receives the opening tag itself with startAction true so that it records its own
      // start key.
      _childHandler.startAction(key, attrs, true);
    } else if (ELT_INSPECTED.equals(key)) {
      _childHandler = new ParamInspecFlightHandlerXml(getLogManager(), getLocator(), _daoFactory, _daoFactory.getLawManager()) {
        @Override
        protected String getOwnerObject() {
          return EventHandlerXml.this.getMsgName();
        }
      };
      _childHandler.startAction(key, attrs, true);
    } else if (ELT_INFLIGHT.equals(key)) {
      // Same handler class as inspected; the key seen at close decides whether the result goes to
      // _inspected or _inflight.
      _childHandler = new ParamInspecFlightHandlerXml(getLogManager(), getLocator(), _daoFactory, _daoFactory.getLawManager()) {
        @Override
        protected String getOwnerObject() {
          return EventHandlerXml.this.getMsgName();
        }
      };
      _childHandler.startAction(key, attrs, true);
    } else if ("attributes".equals(key)) {
      _childHandler = new DBAttributesHandlerXml(getLogManager(), getLocator(), _daoFactory, getName());
      _childHandler.startAction(key, attrs, true);
    } else if ("label".equals(key)) {
      // ok
    } else {
      return false;
    }

    return true;
  }

  /**
   * Action fermante
   * 
   * @param key name element
   * @return vrai si on a fini de recevoir l'element
   * @exception SAXException erreur SAX
   * @see org.xml.sax.DocumentHandler#endElement(String)
   */
  @Override
  public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {

    // Returns false for every nested close; only the event's own closing tag returns true.
    if (_childHandler != null) {
      boolean result = _childHandler.endAction(key, attrs, txt);
      if (result) {
        // The key that finishes the child must match the kind of handler created in
        // startInternalAction, otherwise the cast fails.
        if (ELT_LAW.equals(key)) {
          _law = ((LawHandlerXml) _childHandler).getLaw();
        } else if (ELT_INSPECTED.equals(key)) {
          _inspected = ((ParamInspecFlightHandlerXml) _childHandler).getParam();
        } else if (ELT_INFLIGHT.equals(key)) {
          _inflight = ((ParamInspecFlightHandlerXml) _childHandler).getParam();
        } else if ("attributes".equals(key)) {
          _attributes = ((DBAttributesHandlerXml) _childHandler).getAttributes();
        } else {
          _LOG.severe("Erreur interne à la fermeture de l'élément '" + key + "'");
        }
        // Clearing the child sends later sibling elements back to this handler.
        _childHandler = null;
      }
      return false;
    }

    if ("label".equals(key)) {
      _label = txt;
      return false;
    }

    // Assumes startAction ran with startAction true first; otherwise _startEltKey is null and this
    // throws.
    boolean result = _startEltKey.equals(key);

    if (result) {
      // The event is built and configured only once, when its own closing tag arrives, after all
      // children have been read.
      Event evt = createEvent();
      configureEvent(evt);
    }

    return result;

  }

  /**
   * Creation du l'evenement
   * 
   * @return l'objet evenement
   */
  protected abstract Event createEvent();

  /**
   * Configuration de l'evenement
   * 
   * @param evt l'objet evenement
   */
  protected void configureEvent(Event evt) {
    // A referenced model law takes precedence; an inline law is used only when there is no frb
    // folder.
    if (this._dbModelLaw != null) {
      evt.setModelLaw(this._dbModelLaw);
    } else if (this._law != null) {
      evt.setOccurrence(_law);
    }
    if (this._inspected != null) {
      evt.setInspected(this._inspected);
    }

    if (this._inflight != null) {
      evt.setInflightTested(this._inflight);
    }

    if (this._attributes != null) {
      evt.setAttributes(this._attributes);
    }
  }
}
