/*
 * Connects an equation to a sub-tree equation, optionally with a generic string. Copies share the
 * sub-tree rather than duplicating it. Equality and equivalence compare the generic string and the
 * sub-tree's DBFolder. Links are exported as ft.link XML and recorded as folder relations, and
 * update rebinds the sub-tree to the wrapper that DBWrap creates or finds for the same folder.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.util.Set;

/**
 * Modélisation d'un lien dans une équation avec éventuellement une généricité
 *
 */
public class FTLink
{
    /**
     * An empty string means no generic; toXML then omits the addIfGeneric attribute.
     */
    String _strGeneric;
    FTEquationAbstract _ftSubTree;


    public FTLink()
    {
        _strGeneric = "";
        _ftSubTree = null;
    }


    public String getGeneric()
    {
        return _strGeneric;
    }


    public FTLink setGeneric(String value)
    {
        _strGeneric = value;
        return this;
    }


    /**
     * True only when a sub-tree is set and it is a DSFEquation. addRelation uses this to choose
     * the relation type.
     */
    public boolean isDSF()
    {
        FTEquationAbstract subTree = getSubTree();
        if (subTree != null && subTree instanceof DSFEquation)
            return true;
        return false;
    }


    public FTEquationAbstract getSubTree()
    {
        return _ftSubTree;
    }


    public FTLink setSubTree(FTEquationAbstract value)
    {
        _ftSubTree = value;
        return this;
    }


    /**
     * Shallow copy: the result refers to the same sub-tree object.
     */
    public FTLink getCopy()
    {
        FTLink result = new FTLink();
        result._strGeneric = _strGeneric;
        result._ftSubTree = _ftSubTree;
        return result;
    }


    /**
     * Compares only the generic string and the sub-tree folders. Both links must have a sub-tree
     * set, or getSubTree().getDBFolder() throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj)

    {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (obj instanceof FTLink)

        {
            FTLink ftLink = (FTLink) obj;
            if (!_strGeneric.equals(ftLink._strGeneric))
                return false;

            if (!getSubTree().getDBFolder().equals(ftLink.getSubTree().getDBFolder()))
                return false;
            return true;
        }
        return false;
    }


    /**
     * The two extra spaces nest the element under the parent's indent. A sub-tree must be set,
     * since its folder is written unconditionally.
     */
    public void toXML(Appendable out, String indent) throws IOException

    {
        out.append(indent).append("  <").append("ft.link");
        DBObjectXmlUtility.writeDBFolder(out, _ftSubTree.getDBFolder(), null);

        if (!_strGeneric.isEmpty())
            DBObjectXmlUtility.appendXML(out.append(" ").append("addIfGeneric").append("='"), _strGeneric).append("'");
        out.append("/>\n");
    }


    /**
     * Adds a relation only when both the sub-tree and its folder exist. The target type is "DSF_V"
     * for a DSF sub-tree and "TREE_V" otherwise.
     */
    public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations)
    {
        if (_ftSubTree != null && _ftSubTree.getDBFolder() != null)
            relations.add(new DBRelation(dbSrcFolder, typeSrcRelation, _ftSubTree.getDBFolder(), isDSF() ? "DSF_V" : "TREE_V"));
    }


    /**
     * The folder is checked before the generic string, so only the first mismatch is reported in
     * out. Both links need a sub-tree.
     */
    public boolean isEquivalentTo(FTLink other, StringBuilder out)

    {
        if (!other.getSubTree().getDBFolder().equals(getSubTree().getDBFolder()))

        {
            out.append(ResMsgArbor.msgFormat("_MSG_EQUI_LINK", getSubTree().getRefPath(), other.getSubTree().getRefPath()));
            return false;
        }
        if (!getGeneric().equals(other.getGeneric()))

        {
            out.append(ResMsgArbor.msgFormat("_MSG_EQUI_GENERIC", getGeneric(), other.getGeneric()));
            return false;
        }
        return true;
    }


    /**
     * Looks up or creates the wrapper for the current sub-tree's folder. When none is returned, it
     * reports false and leaves the old sub-tree in place.
     */
    public boolean update(CECFactory cecFactory, DBLogs.DBLogsManager logMng)
    {
        DBWrap dbWrap = DBWrap.createOrFind(cecFactory, getSubTree().getDBFolder(), logMng, FTEquationAbstract.class);

        if (dbWrap == null)
            return false;

        setSubTree((FTEquationAbstract) dbWrap);

        return true;
    }

}
