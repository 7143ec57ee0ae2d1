/*
 * Builds a Law from one XML element. The opening element's "type" attribute selects a law
 * definition from the manager, and an empty law of that kind is created. Parameter elements go to
 * the parent handler; the overridden hooks give the type and default for each slot and store each
 * parameter in order. A law.modifier element is handed to a nested handler that resolves against
 * the modifier manager, and its law is attached when it closes. When the opening element closes,
 * the parameter count and the law are checked; if either fails, a warning is raised and a freshly
 * created law replaces the parsed one.
 */
package com.ralrolin.cecilia.dbobj.general.law.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawException;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ResLaw;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Law parsing.
 * The parsing with xml.
 */
public abstract class LawHandlerXml extends ParamHandlerXml {

   /**
    * Create with file locator.
    */
   public LawHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory, LawManager lawManager) {
      super(logMng, locator, cecFactory, lawManager);
   }

   /**
    * Fallback type, used by getCurrentType when the definition gives no type for the current slot.
    */
   TypeParam _defaultType = null;

   public void setDefaultType(TypeParam type) {
      _defaultType = type;
   }

   // Resultant law.
   Law _law = null;

   public Law getLaw() {
      return _law;
   }

   /**
    * Definition matched from the "type" attribute; its size is the number of parameters expected.
    */
   LawManager.LawData _lawInfo = null;

   /**
    * Next parameter slot; it counts every parameter read, including extras beyond the definition.
    */
   int _idxParam = 0;

   /**
    * Only the closing tag with this same name ends the law, so nested elements with other names
    * pass through endAction.
    */
   String _startName;

   @Override
   public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {
      // A true flag marks the element that opens this law; every later event arrives with false.
      if (startAction) {
         _startName = name;
         String type = attrs.get("type"); //$NON-NLS-1$
         if ((type == null) || type.isEmpty()) {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", _startName, "type"), //$NON-NLS-1$ //$NON-NLS-2$
                  getLocator()));
         }
         _lawInfo = _lawManager.findIdLawFromXMLExport(type);
         if (_lawInfo == null) {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", _startName, "type", type), //$NON-NLS-1$ //$NON-NLS-2$
                  getLocator()));
         }
         _law = _lawManager.createLaw(_lawInfo.getID());
      } else if (_childHandler != null) {
         // While a modifier child is open, each nested event goes to it, including the modifier's
         // own parameters.
         _childHandler.startAction(name, attrs, false);
      } else if (LawXmlConstant.ELT_LAW_MODIFIER.equals(name)) {
         if (_lawManager.getModifierManager() == null) {
            error(new SAXParseException(ResMsgObj.getString("MSG_ERR_DBMOD_LAW_NO_MANAGER"), getLocator())); //$NON-NLS-1$
         }
         // The child reads against the modifier manager, so its "type" resolves among modifier
         // laws; getOwnerObject forwards to this handler so its warnings name the same owner.
         _childHandler = new LawHandlerXml(getLogManager(), getLocator(), _cecFactory, _lawManager.getModifierManager()) {

            @Override
            protected String getOwnerObject() {
               return LawHandlerXml.this.getOwnerObject();
            }
         };
         _childHandler.startAction(name, attrs, true);
      } else {
         super.startAction(name, attrs, startAction);
      }
   }

   @Override
   public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {

      if (_childHandler != null) {
         // The child returns true only when its own opening element closes; only then is its law
         // collected and routing stopped. False is returned because the outer law is still open.
         boolean result = _childHandler.endAction(name, attrs, txt);
         if (result) {
            manageChildEndAction(name);
            _childHandler = null;
         }
         return false;
      } else {
         boolean result = _startName.equals(name);
         if (result) {
            // Example: a definition of 3 parameters with only 2 in the XML leaves _idxParam at 2,
            // so the mismatch warning is raised.
            if (_idxParam != _lawInfo.size()) {
               warning(new SAXParseException(getOwnerObject() + ": " + ResLaw.getString("MSG_ERR_WRONG_NUMBER_OF_PARAMS"), //$NON-NLS-1$ //$NON-NLS-2$
                  getLocator()));
               _law = _lawManager.createLaw(_lawInfo.getID());
            } else {
               try {
                  _law.verify(_cecFactory);
               } catch (LawException e) {
                  warning(new SAXParseException(getOwnerObject() + ": " + ResLaw.getString("MSG_ERR_WRONG_LAW"), getLocator(), e)); //$NON-NLS-1$ //$NON-NLS-2$
                  _law = _lawManager.createLaw(_lawInfo.getID());
               }
            }
         }
         return result;
      }
   }

   @Override
   protected TypeParam getCurrentType() {
      // Example: with a 2-slot definition, a third parameter has _idxParam 2, so it takes
      // _defaultType, or RATE if that is null.
      TypeParam type = (_idxParam < _lawInfo.size()) ? _lawInfo.get(_idxParam).getType() : null;
      if (type == null) {
         type = _defaultType; // type par défaut
      }
      // A parameter beyond the definition is still read before being dropped, so it needs a type.
      if (type == null && _idxParam >= _lawInfo.size()) {
         type = TypeParam.RATE;
      }
      return type;
   }

   @Override
   protected Param createDefaultParam() {
      // Extra slots get no default.
      return (_idxParam < _lawInfo.size()) ? _lawManager.createParam(_lawInfo.get(_idxParam)) : null;
   }

   @Override
   protected void manageCreateParam(Param param) {
      // Each created parameter takes the next slot, so parameters must appear in XML in definition
      // order.
      // Parameters beyond the definition are only counted, so the closing tag reports the mismatch.
      if (_idxParam < _lawInfo.size()) {
         _law.setParamAt(_idxParam, param);
      }
      _idxParam++;
   }

   @Override
   protected void manageChildEndAction(String name) {
      // The modifier law comes from the child handler, which is still set here and is cleared by
      // endAction right after.
      if (LawXmlConstant.ELT_LAW_MODIFIER.equals(name)) {
         _law.setModifierLaw(_childHandler.getLaw());
      } else {
         super.manageChildEndAction(name);
      }
   }
}
