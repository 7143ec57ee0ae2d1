/*
 * Base for nodes of the stepper's tree: each has an id (-1 when not given), a short name and
 * dotted path split from the given name, a parent link, a count of valid items and per-step change
 * marks. Changes to the valid count and change marks travel up the parent chain, so ancestors are
 * marked along with the node. Tree paths are built by walking parent links from this node up to
 * the root or to a given ancestor. Nodes are leaves by default, and subclasses supply
 * refreshChanged.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

import javax.swing.tree.TreePath;

/**
 * This class represents one element is tree model.
 * 
 */
public abstract class ViewData implements ViewNode {

    private int    _id;
    private String _name;
    private String _path;
    private ViewData _parent;
    private TreePath _treePath;
    private int _nbrValid;
    /**
     * _changeStep marks a change in the current step; setPreviousChanged moves it into
     * _previousChangeStep and clears it.
     */
    private boolean _changeStep;
    private boolean _previousChangeStep;

    /* ---------------------------------------------------------------------------- */

    public ViewData(String name){
        super();
        _id = -1;
        setName(name);
        _nbrValid = 0;
    }
    
    public ViewData(int id, String name){
        super();
        _id = id;
        setName(name);
        _nbrValid = 0;
    }

    /* ---------------------------------------------------------------------------- */

    protected void setName(String name){
        // Splits at the last dot: "a.b.c" gives name "c" and path "a.b". A name with no dot, or
        // whose only dot is at index 0 like ".x", is kept whole with an empty path.
        int pos = name.lastIndexOf('.');
        if (pos > 0){
            _name = name.substring(pos+1);
            _path = name.substring(0, pos);
        } else {
            _name = name;
            _path = "";
        }
    }

    public int getId(){
        return _id;
    }

    @Override
    public String getName(){
        return _name;
    }

    public String getFinalName(){
        // Joins path and name back with a dot, so a name split by setName is rebuilt as given.
        if (_path.length()==0) return _name;
        return _path + "." + _name;
    }

    public String getPath(){
        return _path;
    }

    @Override
    public int getChildCount(){
        return 0;
    }


    @Override
    public ViewNode getChildAt(int idx){
        return null;
    }

    protected void setParent(ViewData parent){
        _parent = parent;
    }

    public ViewData getParent()
    {
        return _parent;
    }

    /* ---------------------------------------------------------------------------- */

    public int getNbrValid()
    {
        return _nbrValid;
    }

    protected void changeNbrValid(int incValid)
    {
        // Unlike change(), this does not stop at an already marked node, because every ancestor's
        // count must still receive the increment.
        _changeStep = true;
        _nbrValid += incValid;
        
        if (_parent != null)
        {
            _parent.changeNbrValid(incValid);
        }
    }

    public boolean isChanged()
    {
        return _changeStep;
    }
    public boolean isPreviousChanged()
    {
        return _previousChangeStep;
    }
    protected void change()
    {
        // An already marked node stops the upward walk, on the basis that its ancestors were
        // marked when it was.
        if (_changeStep)
            return;
        _changeStep = true;
        if (_parent != null)
        {
            _parent.change();
        }
    } 

    public void setPreviousChanged()
    {
        // Affects only this node; every other node needs its own call.
        _previousChangeStep = _changeStep;
        _changeStep = false;
    }
    
    public abstract void refreshChanged(SimStepper stepper, boolean razChange);

    public TreePath getTreePath()
    {
        // Built on the first call and cached; a later setParent does not rebuild it.
        if (_treePath == null)
            _treePath = createTreePath();
            
        return _treePath;
    }

    public TreePath getTreePathUntil(ViewData parent)
    {
        // Counts the hops up to parent, returning null if the root is passed without meeting it.
        // Example: chain C under B under A, called on C with A, gives two hops and path [A, B, C];
        // with parent equal to this the path is [this].
        int cpt = 0;
        ViewData current = this;
        while (current != parent)
        {
            if (current == null) 
                return null;
            current = current._parent;
            ++cpt;
        }
        
        Object [] currentPath = new Object[cpt+1];
        current = this;
        for (;cpt>0;--cpt)
        {
            // Filled from the end so the array runs from the given ancestor down to this node.
            currentPath[cpt] = current;
            current = current._parent;
        }
        currentPath[0] = parent;
        return new TreePath(currentPath);        
        
    }
    private TreePath createTreePath()
    {
        // A root gets a one-element path; otherwise every node up to the root is counted and
        // stored root first, e.g. [A, B, C] for C under B under A.
        if (_parent != null)
        {
            int cpt = 0;
            ViewData current = this;
            while (current != null)
            {
                current = current._parent;
                ++cpt;
            }
            
            Object [] currentPath = new Object[cpt];
            current = this;
            for (;cpt>0;--cpt)
            {
                currentPath[cpt-1] = current;
                current = current._parent;
            }
            
            return new TreePath(currentPath);
        }
        else
            return new TreePath(this);
    }
    
    public void sortChild()
    {
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public boolean findWithInstance(Class type)
    {

        return type.isInstance(this);
    }
}
