package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

/**
 * This specialization of FTGlobEvent is specialization to represent variable into Cecilia (@ref FTVariableAbstract)
 * <p>
 * The different modification made to management the variables are :
 * <ul>
 * <li>
 * In the {@code setEvent()} method</li>
 * <li>In the {@code getDBGlobEvent()} as the variable has no equivalent to a DBGlobEvent into Orion, the method
 * serialize in XML format the data of each variable into a single DBGlobEvent <br/>
 * </ul>
 * 
 */
public class FTGlobEventVar extends FTGlobEvent {

  public FTGlobEventVar(DBFolder dbFolder, String name) {
    super(dbFolder, name);
  }

  /**
   * Fills this object from a variable.
   * 
   * @param ftVar
   * @return this object
   */
  public FTGlobEventVar setVariable(FTVariableAbstract ftVar) {
    /** FTModelObject Part **/
    _name = ftVar.getName();
    // The short comment is the label cut to its first 255 characters. For example, a 300-character
    // label keeps 255 characters, and a 10-character label is kept whole.
    _commentLong = ftVar.getLabel();
    if (_commentLong.length() > 255) {
      _commentShort = _commentLong.substring(0, 255);
    } else {
      _commentShort = _commentLong;
    }

    /** FTLinkedObject Part **/
    _link = DBGlobEvent.Link.NONE;
    FTLink ftLink = ftVar.getLink();
    if (ftLink != null) {
      // A link is expected to carry a subtree; only a non-DSF link records a generic suffix.
      _dbSubTree = ftLink.getSubTree().getDBFolder();
      if (ftLink.isDSF()) {
        _link = DBGlobEvent.Link.DSF;
      } else {
        _link = DBGlobEvent.Link.TREE;
        _genericSuffix = ftLink.getGeneric();
      }
    }

    /** FTVariable Part **/
    if (ftVar.isRoot()) {
      // Root takes priority; a leaf counts as BASIC only when it has no link, so a linked leaf
      // becomes GATE.
      _type = DBGlobEvent.Type.ROOT;
    } else if (ftVar.isLeaf() && (_link == DBGlobEvent.Link.NONE)) {
      _type = DBGlobEvent.Type.BASIC;
    } else {
      _type = DBGlobEvent.Type.GATE;
    }
    _genericFlag = ftVar.isGeneric();

    // GATE and ROOT keep the definition text, while BASIC copies the event data; a null definition
    // leaves _definition unchanged.
    switch (_type) {
    case GATE:
    case ROOT:
      FTDefinition ftDefine = ftVar.getDefinition();
      if (ftDefine != null) {
        _definition = ftDefine.toStringWithLexcalOrder();
      }
      break;
    case BASIC:
      setEvent(ftVar.getEvent());
      break;
    default:
      break;
    }
    return this;
  }

  public void setEvent(FTEvent ftEvent) {
    // Calling this forces the type to BASIC, whatever setVariable worked out before.
    _type = DBGlobEvent.Type.BASIC;
    _state = ftEvent.getState();
    _style = ftEvent.getStyle();
    _distrib = ftEvent.getLaw();
    _inflight_tested = ftEvent.getInflightTested();
    _inspected = ftEvent.getInspected();
    // The model law and CCF are stored as DB folders; a null source gives a null folder.
    _dbModelLaw = ftEvent.getModelLaw() == null ? null : ftEvent.getModelLaw().getDBFolder();
    _attributes = ftEvent.getAttributes();
    _dbCCF = ftEvent.getCCF() == null ? null : ftEvent.getCCF().getDBFolder();
  }

  /**
   * @see com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventAbstract#getDBGlobEvent()
   */
  @Override
  public DBGlobEvent getDBGlobEvent() {
    DBGlobEvent dbGEvt = new DBGlobEvent(_dbFolder.getObject());
    dbGEvt.setName(_name);
    dbGEvt.setComment(_commentShort); // Only the short comment is stored
    dbGEvt.setType(_type);
    dbGEvt.setLink(_link);
    // Everything beyond name, comment, type and link is carried in the LOb as XML from
    // getDataXML().
    dbGEvt.setLOb(getDataXML());

    return dbGEvt;
  }
}
