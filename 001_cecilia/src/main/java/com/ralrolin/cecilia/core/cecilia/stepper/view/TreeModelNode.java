/*
 * Presents a stepper's node hierarchy as a Swing TreeModel. Children are filtered to nodes of
 * `_type`, or to folders that contain such nodes, and a variable's children come from its domain
 * when the root enables domains. Stepper notifications arrive through the ViewListener methods and
 * become TreeModelEvents. A stepper must be set, directly or through altaModelChanged, before the
 * tree has a root. connectTree wires a JTree so that Space, or a left double-click on a selected
 * valid transition, steps a SimStepper forward.
 */
package com.ralrolin.cecilia.core.cecilia.stepper.view;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewDomain;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewFolder;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewNode;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewRoot;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public
class TreeModelNode implements TreeModel, ViewListener {

	/**
	 * Filter class for shown children; ViewData.class skips filtering and shows every child.
	 */
	private Class _type;
	/**
	 * When true, selection notifications re-root the tree, and change paths are measured from
	 * `_selectRoot` instead of the full root.
	 */
	private boolean _select;
	private ViewStepper _stepper = null;
	/**
	 * Root shown by the tree; null until a stepper is set, which leaves the tree empty.
	 */
	private ViewFolder _selectRoot = null;

	public TreeModelNode () { this (ViewData.class, false); }

	public TreeModelNode (Class type, boolean select) {
		_type = type;
		_select = select;
	}

	public ViewRoot getViewRoot () {
		return _stepper == null ? null : _stepper.getRoot ();
	}

	@Override
	public Object getRoot () { return _selectRoot; }

	@Override
	public Object getChild (Object node, int idx) {
		assert (node instanceof ViewNode);
		ViewNode parent = (ViewNode) node;
		ViewRoot root = getViewRoot ();
		// Without a stepper `root` is null here, so these lookups expect setStepper to have run
		// first.
		if (parent instanceof ViewVariable  &&  root.withDomain ()) {
			ViewDomain dom = ((ViewVariable) parent).getDomain (root);
			if (dom != null)
				return dom.getChildAt (idx);
		}
		if (_type == ViewData.class)
			return parent.getChildAt (idx);
		// Walks the children and decrements idx for each match, returning the child once idx falls
		// below zero. Example with filter ViewVariable, children [transition, varA, folder holding
		// a variable], idx 1: the transition is skipped, varA takes idx to 0, and the folder takes
		// it to -1 and is returned.
		for (int i=0;  i<parent.getChildCount ();  i++) {
			ViewNode child = parent.getChildAt (i);
			if (child.isFolder ()) {
				if (child.findWithInstance (_type))
					idx--;
			}
			else if (_type.isInstance (child)) {
				idx--;
			}
			if (idx < 0)
				return child;
		}
		// Reached when idx exceeds the number of matching children.
		return null;
	}

	public int getChildCount (Object node) { 
		ViewNode parent = (ViewNode) node;
		ViewRoot root = getViewRoot ();
		if (parent instanceof ViewVariable  &&  root.withDomain ()) {
			ViewDomain dom = ((ViewVariable) parent).getDomain (root);
			if (dom != null)
				return dom.getChildCount ();
		}
		if (_type == ViewData.class) 
			return parent.getChildCount ();
		// Uses the same matching rule as getChild, so counts and indices agree.
		int cpt = 0;
		for (int i=0;  i<parent.getChildCount ();  i++) {
			ViewNode child = parent.getChildAt (i);
			if (child.isFolder ()) {
				if (child.findWithInstance (_type))
					cpt++;
			}
			else if (_type.isInstance (child)) { 
				cpt++;
			}
		}
		return cpt;
	}

	public boolean isLeaf (Object node) {
		ViewNode parent = (ViewNode) node;
		ViewRoot root = getViewRoot ();
		// With no stepper, nodes are never reported as leaves.
		if (root == null)
			return false;
		if (parent instanceof ViewVariable  &&  root.withDomain ()) {
			ViewDomain dom = ((ViewVariable) parent).getDomain (root);
			if (dom != null)
				return dom.getChildCount () == 0;
		}
		// Tests the unfiltered child count, not the filtered count that getChildCount returns.
		return ((ViewNode)node).getChildCount () == 0;
	}

	 public void valueForPathChanged (TreePath path, Object newValue) {}  // not utilized

	/**
	 * Does not apply domain substitution, and expects the parent to be a ViewData. Returns -1 when
	 * either argument is null or the child does not match the filter.
	 */
	public int getIndexOfChild (Object parentObj, Object childObj) {
		if (parentObj == null  ||  childObj == null) 
			return -1;
		ViewData parent = (ViewData) parentObj;
		int cpt = 0;
		for (int i=0;  i<parent.getChildCount ();  i++) {
			ViewNode child = parent.getChildAt (i);
			if (child.isFolder () ? child.findWithInstance (_type) : _type.isInstance (child)) {
				if (child == childObj)
					return cpt;
				cpt++;
			}
		}
		return -1;
	}

	// ----- Notify -----
    
	private EventListenerList listeners = new EventListenerList ();

	public void addTreeModelListener (TreeModelListener l) { listeners.add (TreeModelListener.class, l); }
	public void removeTreeModelListener (TreeModelListener l) { listeners.remove (TreeModelListener.class, l); }

	/**
	 * Announces a change to the whole tree from its root, using a null path when no root is shown.
	 */
	protected void fireStructureChanged () {
		Object root = getRoot ();
		TreeModelEvent e;
		if (root == null)
			e = new TreeModelEvent (this, (TreePath) null);
		else
			e = new TreeModelEvent (this, new TreePath (root));
		Object[] lists = listeners.getListenerList ();
		// EventListenerList stores entries as (class, listener) pairs, so the loop steps back by
		// two and reads the listener at i+1.
		for (int i=lists.length-2;  i>=0;  i-=2) {
			if (lists[i] == TreeModelListener.class)
				((TreeModelListener)lists [i+1]).treeStructureChanged (e);
		}
	}

	/**
	 * Builds the parent's path, up to `_selectRoot` in select mode or to the full root otherwise.
	 * When no path results, no event is sent.
	 */
	protected void fireNodesChanged (ViewData node) {
		TreePath path = null;
		if (_select) 
			path = node.getParent ().getTreePathUntil (_selectRoot);
		else
			path = node.getParent ().getTreePath ();
		if (path == null)
			return;
		TreeModelEvent e = new TreeModelEvent (this, path, new int[] { getIndexOfChild (node.getParent(), node) }, new Object[] {node});
		Object[] lists = listeners.getListenerList ();
		for (int i=lists.length-2;  i>=0;  i-=2) {
			if (lists[i] == TreeModelListener.class)
				((TreeModelListener)lists [i+1]).treeNodesChanged (e);
		}
	}

	// ----- Tree -----

	private JTree _connectTree;
	/**
	 * Transition under the current selection, or null; set by the selection listener and used by
	 * the Space and double-click triggers.
	 */
	private ViewTransition _trSelect = null;

	public void connectTree (JTree tree) {
		_connectTree = tree;
		_connectTree.setCellRenderer (new TreeRenderedNode ());
		// Single selection keeps `_trSelect` tied to one row.
		_connectTree.getSelectionModel ().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		_connectTree.getSelectionModel ().addTreeSelectionListener (
			new TreeSelectionListener () {
				public void valueChanged (TreeSelectionEvent e) {
					TreePath path = _connectTree.getSelectionPath ();
					if (path == null) return;
					ViewNode sel = (ViewNode) path.getLastPathComponent ();
					// Cleared first so that selecting a non-transition row drops any previously
					// selected transition.
					_trSelect = null;
					if (sel instanceof ViewTransition) 
						_trSelect = (ViewTransition) sel;
				} }
		);
		_connectTree.addKeyListener (new KeyAdapter () {
			public void keyPressed (KeyEvent evt) {
				if (evt.getKeyCode () != KeyEvent.VK_SPACE) return;
				triggerSelectTransition ();
			}
		});
		_connectTree.addMouseListener (new MouseAdapter () {
			public void mouseClicked (MouseEvent evt) {
				if (evt.getClickCount () < 2) return;
				if (! SwingUtilities.isLeftMouseButton (evt)) return;
				triggerSelectTransition ();
			}
		});
		// Rows are sized to the icon size used by the renderer.
		_connectTree.setRowHeight (ResIcoAbstract.getIconSize ());
	}

	/**
	 * Steps only when a transition is selected, the stepper is a SimStepper, and the transition is
	 * valid.
	 */
	private void triggerSelectTransition () {
		if (_trSelect == null)
			return;
		if (_stepper == null)
			return;
		if (! (_stepper instanceof SimStepper))
			return;
		if (_trSelect.isValid ())
			((SimStepper) _stepper).goForward (_trSelect);
	}
	
	// ----- Methods -----

	public void setType (Class type) {
		_type = type;
		// A new filter changes every child list, so the whole tree is rebuilt.
		fireStructureChanged ();
	}

	public void setStepper (ViewStepper vwStep) {
		_stepper = vwStep;
		if (_stepper != null) {
			if (_select) {
			}
			// The shown root is reset to the stepper's full root whatever `_select` is.
			_selectRoot = _stepper.getRoot ();
		}
		else
			_selectRoot = null;
		fireStructureChanged ();
	}

	// ----- Listener -----

	 @Override
	 public void altaModelChanged (ViewStepper vwStep) { setStepper (vwStep); }

	 public void altaTransitionUpdate (ViewTransition tr) {
		 // Nodes that fail the type filter are not shown, so no event is sent for them.
		 if (_type.isInstance (tr))
			 fireNodesChanged (tr);
	 }

 	 public void altaStateUpdate (ViewVariable state) {
		if (_type.isInstance (state))
			 fireNodesChanged (state);
	 }

	 public void altaFlowUpdate (ViewVariable flow) {
		 if (_type.isInstance (flow))
			fireNodesChanged (flow);
	 }

 	 public void altaOtherUpdate (int type, Object data) {
		// only selection notifications are handled here
		if (type != 5) return;
		if (_stepper == null) return;
		// Null data selects the root; otherwise the data's string form is looked up as a path
		// under the root.
		ViewData selectData = _stepper.getRoot ();
		if (data != null) {
			String path = data.toString ();
			selectData = _stepper.getRoot ().getData (path, false);
		}
		// An unknown path leaves the view unchanged.
		if (selectData == null) return;
		if (_select) {
			// A new folder becomes the shown root and the tree is rebuilt; a non-folder or the
			// same folder resets to the full root, rebuilding the tree if the root changes.
			if (selectData != null  &&  selectData instanceof ViewFolder  &&  selectData != _selectRoot) {
				_selectRoot = (ViewFolder) selectData;
				fireStructureChanged ();
			}
			else if (_selectRoot != _stepper.getRoot ()) {
				_selectRoot = _stepper.getRoot ();
				fireStructureChanged ();
			}
		}
		else if (_connectTree != null) {
			TreePath selectPath = selectData.getTreePath ();
			// Expands the selected node, then scrolls first to its last child and then back to the
			// node itself, so the node and its children are brought into view together before the
			// node is selected.
			_connectTree.expandPath (selectPath);
			int childCount = selectData.getChildCount ();
			if (childCount > 0) {
				ViewNode child = selectData.getChildAt (childCount-1);
				if (child != null  &&  child instanceof ViewData) {
					TreePath childPath = ((ViewData) child).getTreePath ();
					_connectTree.scrollPathToVisible (childPath);
				}
			}
			_connectTree.scrollPathToVisible (selectPath);
			_connectTree.setSelectionPath (selectPath);
		}
	 }

}
