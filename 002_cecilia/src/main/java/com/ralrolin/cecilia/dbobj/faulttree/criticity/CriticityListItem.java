/*
 * Holds one row of a criticity list. The folder, equation, criticity result, criterion and tree
 * info are fixed at construction. A loop-tree flag and two consistency messages are set
 * afterwards. Each consistency boolean is derived from its message: a null or blank message counts
 * as consistent, so clearing the message restores consistency.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;

public final class CriticityListItem
{
    private final DBFolder _folder;
    private final FTEquation _equation;
    private final CriticityResult _criticityResult;
    private final CriticityCriterion _criticityCrit;
    private final TreeInfoCompute _infoCompute;
    private boolean _isALoopTree;
    private String _msgConsistencyTree;
    private String _msgConsistencyCompute; // Consistent if null or blank


    public CriticityListItem(DBFolder folder, FTEquation equation, CriticityResult criticityResult, CriticityCriterion criticityCrit, TreeInfoCompute infoCompute)
    {
        _folder = folder;
        _equation = equation;
        _criticityResult = criticityResult;
        _criticityCrit = criticityCrit;
        _infoCompute = infoCompute;
    }
    public boolean isALoopTree()
    {
        return _isALoopTree;
    }
    /**
     * Not set by the constructor, so it stays false until this setter is called.
     */
    public void setIsALoopTree(boolean isALoopTree)
    {
        _isALoopTree = isALoopTree;
    }
    public String getMsgConsistencyTree()
    {
        return _msgConsistencyTree;
    }
    public void setMsgConsistencyTree(String msgConsistencyTree)
    {
        _msgConsistencyTree = msgConsistencyTree;
    }
    /**
     * Whitespace-only text such as "  " also counts as consistent, because isBlank is used rather
     * than a null-or-empty check.
     */
    public boolean getConsistencyTree()
    {
        return _msgConsistencyTree == null || _msgConsistencyTree.isBlank();
    }
    public String getMsgConsistencyCompute()
    {
        return _msgConsistencyCompute;
    }
    public void setMsgConsistencyCompute(String msgConsistencyCompute)
    {
        _msgConsistencyCompute = msgConsistencyCompute;
    }
    /**
     * Same rule as the tree consistency check: true for a null or blank compute message.
     */
    public boolean getConsistencyCompute()
    {
        return _msgConsistencyCompute == null || _msgConsistencyCompute.isBlank();
    }
    public DBFolder getFolder()
    {
        return _folder;
    }
    public FTEquation getEquation()
    {
        return _equation;
    }
    public CriticityResult getResult()
    {
        return _criticityResult;
    }
    public CriticityCriterion getCriticityCrit()
    {
        return _criticityCrit;
    }
    public TreeInfoCompute getTreeInfo()
    {
        return _infoCompute;
    }
}
