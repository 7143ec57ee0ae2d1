/*
 * Folder node of the view tree that owns an ordered list of children and finds or builds nested
 * folders from dotted paths such as "a.b.c". createPath and getData walk one segment per call and
 * recurse into the matching child folder. sortChild orders each level by depth and then by name,
 * and the change-flag, refresh and type-search calls are passed down to every child.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ViewFolder extends ViewData {
  /**
   * New folders start at 1; createPath raises any folder it passes through to 2, and ViewStepper
   * gives the root 3, so higher levels sort first.
   */
  private int                   _depth;
  private ArrayList<ViewData>   _children;

  public ViewFolder(String name) {
    super(name);
    _children = new ArrayList<ViewData>();
    _depth = 1;
  }

  public int getDepth() {
    return _depth;
  }

  public void setDepth(int val) {
    _depth = val;
  }

  public int getChildCount() {
    return _children.size();
  }

  public ViewNode getChildAt(int idx) {
    return _children.get(idx);
  }

  public void addChild(ViewData child) {
    _children.add(child);
    child.setParent(this);
  }

  /**
   * With nofolder set, a folder with the wanted name is skipped and the search continues, so a
   * variable or transition of the same name can still be found.
   */
  public ViewNode getChild(String name, boolean nofolder) {
    for (int i = 0; i < _children.size(); i++) {
      ViewNode child = getChildAt(i);
      if (child.getName().equals(name)) {
        if (!nofolder || !(child instanceof ViewFolder)) {
          return child;
        }
      }
    }
    return null;
  }

  public ViewFolder getChildFolder(String name) {
    for (int i = 0; i < _children.size(); i++) {
      ViewNode child = getChildAt(i);
      if (child.getName().equals(name)) {
        if (child instanceof ViewFolder) {
          return (ViewFolder) child;
        }
      }
    }
    return null;
  }

  /**
   * One comparator shared by every folder, built on the first sort that has at least two children.
   */
  static Comparator<Object> __compareNode = null;

  public void sortChild() {
    if (_children == null)
      return;
    if (_children.size() < 2) // Only one or null => no need to sort.
      return;

    if (__compareNode == null) {
      __compareNode = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
          ViewData n1 = (ViewData) o1;
          ViewData n2 = (ViewData) o2;
          // Higher depth comes first, so a level reads folders, then transitions (-1), states (-2)
          // and flows (-3), and ties are broken by name.
          int diffDepth = n2.getDepth() - n1.getDepth(); // reverse of depth
                                                         // order
          if (diffDepth != 0)
            return diffDepth;
          return n1.getName().compareTo(n2.getName());
        }
      };
    }

    Collections.sort(_children, __compareNode);

    Iterator<ViewData> i = _children.iterator();
    while (i.hasNext()) {
      // Sorting recurses so that every level below is ordered too.
      i.next().sortChild();
    }
  }

  /**
   * Each segment reuses an existing child folder or creates one. For "a.b" on the root, "a" is set
   * to depth 2 and "b" is returned at depth 1 if newly made. An empty path returns this folder; a
   * leading dot trips the assert when assertions are on.
   */
  public ViewFolder createPath(String path) {
    if (path.length() == 0) {
      return this;
    }
    int pos = path.indexOf('.');
    if (pos >= 0) {
      assert (pos > 0) : path;
      ViewFolder nde = getChildFolder(path.substring(0, pos));
      if (nde == null) {
        nde = new ViewFolder(path.substring(0, pos));
        addChild(nde);
      }
      nde.setDepth(2);
      return nde.createPath(path.substring(pos + 1));
    } else {
      ViewFolder nde = getChildFolder(path);
      if (nde == null) {
        nde = new ViewFolder(path);
        addChild(nde);
      }
      return nde;
    }
  }

  public ViewData getData(String path, boolean nofolder) {
    if (path.length() == 0) {
      return this;
    }
    int pos = path.indexOf('.');
    if (pos >= 0) {
      assert (pos > 0) : path;
      // Middle segments take the first child with that name; if that child is not a folder the
      // whole lookup returns null.
      ViewNode nde = getChild(path.substring(0, pos), false);
      if ((nde != null) && (nde instanceof ViewFolder)) {
        return ((ViewFolder) nde).getData(path.substring(pos + 1), nofolder);
      }
      return null;
    } else {
      ViewNode nde = getChild(path, nofolder);
      if ((nde != null) && (nde instanceof ViewData)) {
        return (ViewData) nde;
      }
      return null;
    }
  }

  public boolean isFolder() {
    return true;
  }

  /**
   * The folder's own flag is set first, then each child's, recursively through sub-folders.
   */
  public void setPreviousChanged() { // set Previous flag to the specified
                                     // flags and its children
    super.setPreviousChanged();
    for (int i = 0; i < _children.size(); i++) {
      _children.get(i).setPreviousChanged();
    }
  }

  /**
   * A folder fires nothing itself; only its leaves notify listeners.
   */
  public void refreshChanged(SimStepper stepper, boolean razChange) {
    for (int i = 0; i < _children.size(); i++) {
      _children.get(i).refreshChanged(stepper, razChange);
    }
  }

  /**
   * Check whether this node or one of its descendants is an instance of the
   * given type.
   * 
   * @param type
   *            type to check
   * @return true when a matching node is found
   */
  public boolean findWithInstance(Class type) {
    // Checks this folder first, then searches children depth-first and stops at the first match.
    if (super.findWithInstance(type)) {
      return true;
    }
    for (int i = 0; i < _children.size(); i++) {
      ViewData data = _children.get(i);
      if (data.findWithInstance(type)) {
        return true;
      }
    }
    return false;
  }
}
