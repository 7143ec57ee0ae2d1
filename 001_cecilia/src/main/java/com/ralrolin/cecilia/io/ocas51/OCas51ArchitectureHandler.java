/*
 * Handles the start and end events of an architecture description, recording the equipment's
 * assertion code and building AltaSynchro objects with their law and transitions. A CONTENT start
 * creates a nested OCas51ContentHandler, and each later event goes to it until its endAction
 * returns true, after which events come back here. A synchro is built across a SYNCHRO start, its
 * TRANSITION children and the SYNCHRO end, which adds it to the equipment. When events are not
 * delegated, endAction returns true only at the ARCHITECTURE end.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/* ---------------------------------------------------------------------------*/

public class OCas51ArchitectureHandler extends OCas51ContentHandler
{
  /**
   * Synchro under construction, replaced at each SYNCHRO start; TRANSITION and the SYNCHRO end
   * both assume it is set.
   */
  private AltaSynchro _currentSynchro;
  /**
   * Non-null only while a CONTENT element is open; its presence alone decides whether events are
   * delegated.
   */
  private OCas51ContentHandler _contentHandler;

  public OCas51ArchitectureHandler(OCas51Handler handler, CECFactory factory, OCas51ProjectHandler modelHandler)
  {
    super(handler, factory, modelHandler);
  }

  @Override
  public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException
  {
    if(_contentHandler != null)
    {
      _contentHandler.startAction(name, attrs, startAction);
    }
    else
    {
      // The parent class sees each event that is not delegated, before the element-specific work
      // below.
      super.startAction(name, attrs, startAction);
      switch(name)
      {
        case "CONTENT":
        {
          _contentHandler = new OCas51ContentHandler(getHandler(), getCECFactory(), getEquipmentHandler());
          _contentHandler.startAction(name, attrs, startAction);
        }
        // falls through: the ASSERTION attribute is also read for CONTENT
        case "ARCHITECTURE":
        {
          String assertionStr = getStrFromAttributes(attrs, "ASSERTION", false);
          if(assertionStr != null && !assertionStr.isEmpty())
          {
            getEquipment().setCode(assertionStr);
          }
        }
        break;
        case "SYNCHRO":
        {
          String nameSynchro = getStrFromAttributes(attrs, "NAME", true);
          String lawSynchro = getStrFromAttributes(attrs, "LAW", true);
          int idSynchro = getIntValFromAttributes(attrs, "TYPE", true);

          _currentSynchro = new AltaSynchro(nameSynchro);
          if(lawSynchro != null && !lawSynchro.isEmpty())
          {
            // LAW is tried as a law first; failing that, a value with a slash becomes a model-law
            // path, creating folders under LAW_MODELS and a default model law when missing, and
            // any other value is logged and replaced by a law with id -1.
            Law law = getlawFromStrValue(getCECFactory(), lawSynchro);
            if(law == null)
            {
              if(lawSynchro.contains("/"))
              {
                lawSynchro = OCas51Utils.revisePathFromBTP(lawSynchro);
                DBModelLaw modelLaw = OCas51Utils.getModelLawFromStrValue(getCECFactory(), lawSynchro);

                if(modelLaw == null)
                {
                  DBFolder rootBtpFolder = getCECFactory().createFolderDAO().getRootID("LAW_MODELS");
                  DBFolder folder = createFolderFromPath(DBFolder.Family.BTP_MODEL, rootBtpFolder, lawSynchro);
                  modelLaw = getDefaultModelLaw(folder);

                  displayLogs(ResMsgOcas51.msgFormat("MSG_WARNING_BTP_CREATED", lawSynchro));
                }
                _currentSynchro.setModelLaw(modelLaw);
              }
              else
              {
                String warn = ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_LAW", lawSynchro);
                getEquipmentHandler().addWarningToLogs(warn);

                displayLogs(warn);
                
                // create a law with an unknown id
                law = getCECFactory().getLawManager().createLaw(-1);
              }
            }
            _currentSynchro.setOccurrence(law);
          }
          // TYPE is required and mapped to the synchro type whether or not a law was given.
          _currentSynchro.setType(OCas51Utils.getTypeSynchFromID(idSynchro));
        }
        break;
        case "TRANSITION":
        {
          assert (_currentSynchro != null);
          String nameTransition = getStrFromAttributes(attrs, "NAME", true);
          _currentSynchro.addTransition(nameTransition);
        }
        break;
      }
    }
  }

  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException
  {
    if(_contentHandler != null)
    {
      // The end event that closes the nested handler is consumed by it, so neither this class nor
      // its parent sees it.
      if(_contentHandler.endAction(name, attrs, txt))
      {
        _contentHandler = null;
      }
    }
    else
    {
      super.endAction(name, attrs, txt);
      switch(name)
      {
        case "ARCHITECTURE":
        {
          return true;
        }
        case "SYNCHRO":
        {
          assert (_currentSynchro != null);
          // The equipment may have no list yet; a new list is stored only when the synchro is
          // added, and a synchro already listed is not added twice.
          List<AltaSynchro> listSynch = getEquipment().getSynchros();
          if(listSynch == null)
          {
            listSynch = new ArrayList<AltaSynchro>();
          }
          if(!listSynch.contains(_currentSynchro))
          {
            listSynch.add(_currentSynchro);
            getEquipment().setSynchros(listSynch);
          }
        }
        break;
      }
    }
    return false;
  }
}
