package com.ralrolin.cecilia.dbobj.general.event.io;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Reads an inspection or in-flight parameter; it is always typed DELAY and keeps the created Param
 * instead of attaching it elsewhere.
 */
public abstract class ParamInspecFlightHandlerXml extends ParamHandlerXml {

  public ParamInspecFlightHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory,
      LawManager lawManager) {
    super(logMng, locator, cecFactory, lawManager);
  }

  /**
   * Parametre represente
   */
  Param _param;

  public Param getParam() {
    return _param;
  }

  /**
   * Clef de depart
   */
  String _startEltKey = null;

  /**
   * Lecture du parametre (sauf valeur)
   * 
   * @param key name element
   * @param attrs table des attributs
   * @param startAction vrai pour l'element de depart
   * @exception SAXException erreur SAX
   * @see com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml#startAction(String, Map, boolean)
   */
  @Override
  public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
    // The opening element only sets the start key; the parent handler's start processing is
    // skipped for it.
    if (startAction == true) {
      _startEltKey = key;
    } else {
      super.startAction(key, attrs, startAction);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.general.law.io.ParamHandlerXml#endAction(String, Map, String)
   */
  @Override
  public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {
    // Nested close tags are handed to the active child; this handler finishes only on the tag that
    // opened it.
    if (_childHandler != null) {
      boolean result = _childHandler.endAction(key, attrs, txt);
      if (result) {
        manageChildEndAction(key);
        _childHandler = null;
      }
      return false;
    }

    return _startEltKey.equals(key);

  }

  @Override
  protected TypeParam getCurrentType() {
    return TypeParam.DELAY;
  }

  /**
   * Memorise le parametre cree
   * 
   * @param param le parametre
   */
  @Override
  protected void manageCreateParam(Param param) {
    _param = param;
  }

  @Override
  protected Param createDefaultParam() {
    // Default used when no value is read; the large delay is fixed here and not derived from
    // input.
    return new ParamValue(TypeParam.DELAY, 987654321.);
  }
}
