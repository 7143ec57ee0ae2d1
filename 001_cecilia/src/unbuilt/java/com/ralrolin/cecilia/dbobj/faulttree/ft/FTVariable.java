/*
 * Models one variable inside a fault tree, with a name, label, optional export name, internal ID
 * and a content that is a definition (gate), an event (leaf) or a link. The setters keep the leaf
 * and linked flags in step with that content. Copies go through a CopyUtility that remembers each
 * source's copy, so a variable reached through several definitions is copied once;
 * extractVariables uses this to collect every variable reachable from this one. toXMLDictionary
 * writes the variable itself and toXMLEquation writes its definition, as two separate parts of the
 * XML.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class 
FTVariable
extends FTVariableAbstract
{
    private static Logger _LOG = Logger.getLogger( FTVariable.class.getPackage().getName() );

    
    /**
     * -1 means no ID has been assigned, and toXMLDictionary refuses to write such a variable.
     */
    long _idInternal = -1;

    
    String _strName         = null;
    
    /**
     * Empty rather than null, because toXMLDictionary calls length() on it.
     */
    String _strLabel        = "";
    
    boolean _bGeneric       = false;

    /**
     * When null, getExportName falls back to the inherited result.
     */
    String _strExportName  = null;

    
    FTDefinition _ftDefinition  = null;
    
    FTEvent _ftEvent        = null;
    
    boolean _bIsLinked      = false;
    
    FTLink _ftLink          = null;
    
    boolean _bIsLocked      = false;

    public
    FTVariable()
    { }

    @Override public boolean isIntern()
    { return true; }

    public FTVariable setLocked(boolean value)
    { _bIsLocked = value; return this; }

    
    @Override
    public boolean isLocked()
    {
        return _bIsLocked;
    }

    
    @Override public long getInternalID()
    {
        return _idInternal;
    }

    
    FTVariable setInternalID(long value)
    {
        _idInternal = value;
        return this;
    }

    @Override public String getName()
    { return _strName; }
    public FTVariable setName(String value)
    { _strName = value; return this; }

    
    @Override public String getExportName()
    {
        return _strExportName != null ? _strExportName : super.getExportName();
    }

    
    public FTVariable setExportName(String value)
    {
        _strExportName = value;
        return this;
    }
    

    
    @Override public String getLabel()
    { return _strLabel; }
    public FTVariable setLabel(String value)
    { _strLabel = value; return this; }
    
    
    @Override public boolean isGeneric()
    { return _bGeneric; }
    public FTVariable setGeneric(boolean value)
    { _bGeneric = value; return this; }

    
    @Override
    public FTDefinition  getDefinition()
    { return _ftDefinition; }
    
    
    /**
     * Clearing the definition turns the variable into a leaf; setting one makes it a gate.
     */
    @Override public FTVariable setDefinition(FTDefinition value)
    { _ftDefinition = value; _bLeaf = _ftDefinition == null; return this; }
    
    
    @Override public FTEvent getEvent()
    { return _ftEvent; }
    
    
    /**
     * Marks the variable as a leaf even for a null event and clears the linked flag but keeps the
     * link object; a non-null event gets a back-reference to this variable.
     */
    public FTVariable setEvent(FTEvent value)
    { 
        _bLeaf = true;
        _ftEvent = value; 
        if (_ftEvent != null)
            _ftEvent.setVariable(this);
        _bIsLinked = false;
        return this; 
    }
    
    
    @Override public FTLink getLink()
    { return _ftLink; }
    public FTVariable setLink(FTLink value)
    { _ftLink = value; _bIsLinked = _ftLink != null; return this; }
    
    
    /**
     * Requires both the flag and the link, since setEvent can clear the flag while the link stays
     * set.
     */
    public boolean isLinked()
    { return _bIsLinked && _ftLink != null; }
    
    
    @Override
    public FTDefinition.Type 
    getType()
    { 
        // A variable without a definition is typed VAR.
        if (_ftDefinition != null)
            return _ftDefinition.getType(); 
        return FTDefinition.Type.VAR;
    }

    
    @Override public FTVariable 
    getCopy (CopyUtility util)
    {
        // A source already copied through this utility returns its earlier copy; otherwise the
        // copy is registered only after it is complete, so nested variables are registered before
        // this one.
        Object ref = util.getRef(this);
        if (ref == null)
        {
            FTVariable ftVar = new FTVariable();
            ftVar.copy(this, util);
            util.setRef( this, ftVar);
            return ftVar;
        }
        return (FTVariable) ref;
    }

    @Override
    public void 
    copy( FTVariableAbstract src, CopyUtility util)
    {
        // Events and links are copied, and the event is pointed back at this copy; the definition
        // is copied only when there is no link, passing util along so nested variables share the
        // same memo.
        super.copy(src, util);
        _bGeneric   = src.isGeneric();
        _strName    = src.getName();
        _strLabel   = src.getLabel();
        _bIsLocked  = src.isLocked();
        if (src.getEvent() == null)
            _ftEvent = null;
        else
        {
            _ftEvent = src.getEvent().getCopy();
            _ftEvent.setVariable(this);
        }
        _ftLink     = src.getLink() == null ? null : src.getLink().getCopy();
        if (isIntern() &&   _ftLink == null)
            _ftDefinition = src.getDefinition() == null ? null : src.getDefinition().getCopy(util);
        // The export name, linked flag and internal ID exist only on FTVariable, so they are
        // copied only from an FTVariable source; the ID is kept only when the utility allows it,
        // otherwise reset to -1.
        if((src instanceof FTVariable) == false)
            return;
        FTVariable ftVarSrc = (FTVariable) src;
        if(util.copyInternalID(ftVarSrc))
            _idInternal = ftVarSrc._idInternal;
        else
            _idInternal = -1;
        _bIsLinked = ftVarSrc._bIsLinked;
        _strExportName = ftVarSrc._strExportName;
    }

    
    public void
    toXMLDictionary( Appendable out, String indent)
    throws IOException
    {
        if (getInternalID() == -1)
        {
            String msg = "Variable avec un ID négatif : " + _strName;
            throw new IOException(msg);
        }
        // Writes attributes such as `<ft.var id='3' name='X' isLeaf='true'`; a linked variable is
        // tagged isLink and never also isLeaf.
        out .append(indent)                             .append("<")                .append("ft.var");
            out .append(" ")                    .append("id")       .append("='").append(Long.toString(getInternalID()))  .append("'");
            DBObjectXmlUtility.appendXML(out .append(" ")   .append("name")     .append("='"),   _strName)              .append("'");
            if( _strExportName != null)
                DBObjectXmlUtility.appendXML(out .append(" ").append("export") .append("='"), _strExportName).append("'");
            if (isRoot() == true)
                out.append(" ").append("isRoot")           .append("='true'");
            if (isLinked() == true)
                out.append(" ").append("isLink")          .append("='true'");
            else if (isLeaf() == true)
                out.append(" ").append("isLeaf")          .append("='true'");
            if (isGeneric())
                out .append(" ").append("isGeneric")      .append("='true'");
            // The probability attribute is written only when it is set, i.e. not NaN.
            if(Double.isNaN( _probability) == false)
                out.append(" ") .append("pr")           .append("='").append(Double.toString(_probability)).append("'");
            // The element gets a body when there is a label, a link or an event to write, and is
            // self-closing otherwise.
            if (_strLabel.length() > 0 || isLinked() == true || isLeaf() == true)
            {
                out .append(                         ">\n");
                if (_strLabel.length() > 0)
                {
                    out .append(indent).append(  "  <")      .append("label").append(">");
                    DBObjectXmlUtility.appendXML(out,    _strLabel);
                    out .append(                 "</")   .append("label")                .append(">\n");
                }
                if (isLinked())
                    _ftLink.toXML(out, indent);
                else if (isLeaf())
                    _ftEvent.toXML(out, indent);
                out.append(indent)                          .append("</")               .append("ft.var");
                                                                                        out.append(">\n");
            }
            else
                                                                                        out.append("/>\n");
    }

    
    public void
    toXMLEquation(Appendable out, String indent)
    throws IOException
    {
        // Linked and leaf variables have no equation; only gates with a definition write one,
        // keyed by this variable's ID.
        if (isLinked() == true)
            return;
        if (isLeaf() == true)
            return;
        if (_ftDefinition != null)
            _ftDefinition.toXML(out, indent, getInternalID());
    }

    
    /**
     * Adds into the given set the relations of this variable's event and link, whichever are
     * present.
     */
    public void
    addRelation   ( DBFolder dbSrcFolder, String typeSrcRelation, Set <DBRelation> relations)
    {
        if (getEvent() != null)
            getEvent().addRelation(dbSrcFolder, typeSrcRelation, relations);
        if (getLink() != null)
            getLink().addRelation(dbSrcFolder, typeSrcRelation, relations);
    }

    
    public List <FTVariable>
    extractVariables()
    {
        // Memo that copies everything, keeps internal IDs and records each FTVariable copy in the
        // order its copy finishes.
        class
        ExtractUtility extends LinkedHashMap<Object, Object> implements CopyUtility
        {
            ArrayList <FTVariable> _vars = new ArrayList <> ();

            @Override
            public Object getRef(Object src)
            {
                return get(src);
            }

            @Override
            public void setRef(Object src, Object ref)
            {
                put(src, ref);
                if (ref instanceof FTVariable)
                    _vars.add((FTVariable)ref);
            }

            @Override
            public boolean selectForCopy(Object src)
            {
                return true;
            }

            @Override
            public boolean copyInternalID(Object src)
            {
                return true;
            }
        }
        ExtractUtility utility = new ExtractUtility();
        FTVariable ftCopy = getCopy (utility);
        // The extracted copy is never a root, whatever the source was.
        ftCopy.setRoot(false);
        // Since this variable's copy is registered last, reversing puts it first: for A whose
        // definition uses B then C, registration order B, C, A becomes A, C, B.
        Collections.reverse(utility._vars);
        // après inversion, la copie de cette variable doit être en tête de liste
        if (utility._vars.isEmpty())
        {
            _LOG.fine ( "Extraction par defaut renvoie une liste vide : " + getName());
            utility._vars.add(ftCopy);
        }
        else if (utility._vars.get(0) != ftCopy)
        {
            _LOG.fine ( "Extraction par defaut ne commence pas par ce qui était attendu : " + getName());
            utility._vars.remove(ftCopy);
            utility._vars.add(0, ftCopy);
        }
        return utility._vars;
    }

    @Override public String
    getAbstract()
    {
        // Summary is the event's abstract, else the definition's text, else an empty string.
        StringBuilder sb = new StringBuilder();
        if (getEvent() != null)
            sb.append(getEvent().getAbstract());
        else if (getDefinition() != null)
            sb.append (getDefinition().toString());
        return sb.toString();
    }

}
