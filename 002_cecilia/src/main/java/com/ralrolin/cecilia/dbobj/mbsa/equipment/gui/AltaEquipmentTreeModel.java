/*
 * Builds a Swing tree of DefaultMutableTreeNode objects that mirrors an AltaEquipment: the
 * equipment and its subs become branches, and their synchros, events, flows, states and operators
 * become children. instanciateNode builds the node tree once and recursively, through
 * getChildCountEqp and getChildEqp. Those two read the shared flags _filter, _onlySub and
 * _withoutEmptySub, so flag setters take effect only when the root is set again, for example with
 * setRoot(eqp, true). constructTreePath and constructPath convert between dotted name paths and
 * TreePath objects over the built nodes.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AltaEquipmentTreeModel extends DefaultTreeModel {

	public AltaEquipmentTreeModel() {
		// Delegates to the main constructor with a fresh AltaEquipment built from null, so the
		// model starts with a root node it can rebuild later.
		this(new AltaEquipment(null));
	}
	
	public AltaEquipmentTreeModel(AltaEquipment eqpRoot) {
		super(new DefaultMutableTreeNode(eqpRoot));
		// Field initializers have already run once super returns, so the first build uses filter
		// ALL with no pruning.
		instanciateNode((DefaultMutableTreeNode)root);
	}
	
	public void setRoot(TreeNode newRoot) {
		// The children of the current root are dropped first, so an argument that is not a
		// DefaultMutableTreeNode leaves the old root in place with no children.
		getRoot().removeAllChildren();
		if(! (newRoot instanceof DefaultMutableTreeNode))
			return;
		
		super.setRoot((DefaultMutableTreeNode)newRoot);
		
		// The new root is filled from its user object before listeners are notified, so
		// nodeStructureChanged reports the complete subtree.
		instanciateNode((DefaultMutableTreeNode)newRoot);
		
		nodeStructureChanged(newRoot);
	}
	
	private void instanciateNode(DefaultMutableTreeNode parent) {
		Object obj = parent.getUserObject();
		// Objects that are neither an AltaEquipment nor an AltaSub get no child nodes.
		if(isLeafEqp(obj)) return ;
		
		for(int i = 0 ; i < getChildCountEqp(obj) ; i++) {
			Object child = getChildEqp(obj, i);
			// With _withoutEmptySub set, children that isNodeEmpty reports as empty are skipped.
			// Objects that are neither an AltaComponent nor an AltaSub are always kept.
			if(!_withoutEmptySub || !isNodeEmpty(child)) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
				parent.add(node);
				instanciateNode(node);
			}
		}
	}
	
	public void setRoot(AltaEquipment eqpRoot) {
		setRoot(eqpRoot, false);
	}
	
	public void setRoot(AltaEquipment eqpRoot, boolean force) {
		// This is a reference comparison: passing the equipment already at the root does nothing
		// unless force is true, and force is how changed filter flags get applied.
		if(getRoot().getUserObject() == eqpRoot && !force) {
			return;
		}
			
		setRoot(new DefaultMutableTreeNode(eqpRoot));
	}

	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) super.getRoot();
	}
	
	
	public enum VisibleField {
		ALL,
		EVENTS,
		VARS,
		FLOWS,
		STATES,
		OPERATORS,
	};
	
	VisibleField _filter = VisibleField.ALL;
	
	public void setFilter(VisibleField filter) {
		_filter = filter;
	}
	
	boolean _onlySub = false;
	public void setOnlySub(boolean onlySub) {
		_onlySub = onlySub;
	}
	
	boolean _withoutEmptySub = false;
	public void setWithoutEmptySub(boolean value) {
		_withoutEmptySub = value;
	}
	
	/**
	 * A sub is unwrapped to the component it refers to; any other object yields null, which
	 * isLeafEqp and the counting methods treat as a leaf.
	 */
	private AltaComponent getNodeEqp(Object parent) {
		if(parent instanceof AltaEquipment) {
			return (AltaEquipment)parent;
		}
		if(parent instanceof AltaSub) {
			return ((AltaSub)parent).getNode();
		}
		return null;
	}

	// Flows and states are also shown when the filter is VARS
	private boolean withField(VisibleField field, AltaComponent node) {
		// _onlySub hides every field of the root equipment itself but leaves its subs; deeper
		// nodes are unaffected. Example: with filter VARS, FLOWS and STATES give true while EVENTS
		// and OPERATORS give false.
		if(_onlySub && node == getRoot().getUserObject()) return false;
		
		if(field == _filter) {
			return true;
		}
		
		switch (field) {
		
		case EVENTS:
		case OPERATORS:
		case VARS:
			return _filter == VisibleField.ALL;
		
		case FLOWS:
		case STATES:
			return 
					(_filter == VisibleField.ALL)
				||  (_filter == VisibleField.VARS)
			;
			
		default:
			return false;
		}
	}
	private boolean isNodeEmpty(Object current) {
		AltaComponent node = null;
		
		if(current instanceof AltaComponent) {
			node = (AltaComponent)current;
		} else if(current instanceof AltaSub) {
			node = ((AltaSub)current).getNode();
		} else {
			return false;
		}

		
		// A component counts as non-empty as soon as one visible category has an entry; hidden
		// categories are ignored.
		if(withField(VisibleField.EVENTS, node)) if(! node.getEvents().isEmpty()) return false;
		if(withField(VisibleField.FLOWS, node)) if(! node.getFlows().isEmpty()) return false;
		if(withField(VisibleField.STATES, node)) if(! node.getStates().isEmpty()) return false;
		if(withField(VisibleField.OPERATORS, node)) if(! node.getUsedOperator().isEmpty()) return false;
			
		if( node instanceof AltaEquipment) {
			AltaEquipment equip = (AltaEquipment) node;
			
			if(withField(VisibleField.EVENTS, node)) if(! equip.getSynchros().isEmpty()) return false;
			
			// Subs are checked recursively, so an equipment with nothing visible of its own and
			// only empty subs counts as empty.
			for(AltaSub sub : equip.getSubs()) {
				if(! isNodeEmpty(sub)) return false;
			}
		}
		
		return true;
	}
	
	public int getChildCountEqp(Object parent) {
		int nbr = 0;

		AltaComponent node = getNodeEqp(parent);
		
		if(node != null) {
			
			if(node instanceof AltaEquipment) {
				AltaEquipment equip = (AltaEquipment) node;
				
				// Subs are counted whatever the filter. This sum must follow the same order and
				// conditions as getChildEqp, because instanciateNode pairs the two by index.
				nbr += equip.getSubs().size();
				if(withField(VisibleField.EVENTS, node)) nbr += equip.getSynchros().size();
			}
			
			if(withField(VisibleField.EVENTS, node)) nbr += node.getEvents().size();
			if(withField(VisibleField.FLOWS, node)) nbr += node.getFlows().size();
			if(withField(VisibleField.STATES, node)) nbr += node.getStates().size();
			if(withField(VisibleField.OPERATORS, node)) nbr += node.getUsedOperator().size();
		}
		
		return nbr;
	}
	
	public boolean isLeafEqp(Object child) {
		AltaComponent node = getNodeEqp(child);
		return (node == null);
	}

	
	// Children are ordered: subs, synchros, events, flows, states, operators
	public Object getChildEqp(Object parent, int index) {
		// Each section subtracts its size from index until index falls inside one. Example: with
		// filter ALL, 2 subs and 3 synchros, index 4 gives 4 - 2 = 2, the third synchro. An index
		// past every section returns null.
		int size = 0;
		
		AltaComponent node = getNodeEqp(parent);
		
		if(node != null) {
			
			if(node instanceof AltaEquipment) {
				AltaEquipment equip = (AltaEquipment) node;
				
				size = equip.getSubs().size();
				if(index < size) return equip.getListSubs().get(index);
				index -= size;
				
				if(withField(VisibleField.EVENTS, node)) {
					size = equip.getSynchros().size();
					
					if(index < size) return equip.getSynchros().get(index);
					index -= size;
				}
			}
			
			if(withField(VisibleField.EVENTS, node)) {
				size = node.getEvents().size();
				if(index < size) return node.getEvents().get(index);
				index -= size;
			}
			
			if(withField(VisibleField.FLOWS, node)) {
				size = node.getFlows().size();
				if(index < size) return node.getFlows().get(index);
				index -= size;
			}
			
			
			if(withField(VisibleField.STATES, node)) {
				size = node.getStates().size();
				if(index < size) return node.getStates().get(index);
				index -= size;
			}
			
			if(withField(VisibleField.OPERATORS, node)) {
				size = node.getUsedOperator().size();
				if(index < size) return node.getUsedOperator().get(index);
				index -= size;
			}
			
		}
		
		return null;
	}

	
	/**
	 * Walks a dotted name path from the root down the built nodes. Each token is looked up first
	 * as a sub of the current equipment, otherwise as a named field, and a field ends the walk.
	 * Children are matched by identity, so an unknown name, or a step whose node was filtered out
	 * or pruned, makes the method return null.
	 */
	public TreePath constructTreePath(String path) {
		DefaultMutableTreeNode last = getRoot();
		TreePath treepath = new TreePath(last);
		BasicLexer lexer =  new BasicLexer(path);
		
		String tok = lexer.readNextIdentify(true);
		
		boolean stop = false;
		while(! stop && tok != null && tok.length() > 0) {
			
			Object obj = getNodeEqp(last.getUserObject());
			if(obj instanceof AltaEquipment) {
				Object value = ((AltaEquipment)obj).getSub(tok);
				
				if(value == null) {
					obj = ((AltaComponent)obj).getFieldWithName(tok);
					stop = true;
				} else {
					obj = value;
				}

					
			} else {
				obj = ((AltaComponent)obj).getFieldWithName(tok);
				stop = true;
			}
			
			if(obj == null) return null;
			
			DefaultMutableTreeNode child = null;
			for(int i = 0 ; i < last.getChildCount() ; i++) {
				DefaultMutableTreeNode tmpChild = (DefaultMutableTreeNode) last.getChildAt(i);
				if(tmpChild.getUserObject() == obj) {
					child = tmpChild;
					break;
				}
			}
			
			if(child == null) return null;

			last = child;
			
			treepath = treepath.pathByAddingChild(last);
			
			// The walk continues only when the token is followed by a dot, as in "A.b", where A is
			// matched first and then b.
			if(lexer.readChar() == '.') {
				tok = lexer.readNextIdentify(true);
			} else {
				stop = true;
			}
		}
		
		return treepath;
	}
	
	/**
	 * Recurses to the top of the path first, so names are appended from root to leaf. The dot is
	 * added before the type check, so an element without a name still adds its separator.
	 */
	private void constructPath(TreePath current, StringBuilder builder) {
			
		TreePath parent = current.getParentPath();
		
		if(parent != null) {
			constructPath(parent, builder);
		}
		
		if(builder.length() > 0) {
			builder.append(".");
		}
		
		Object obj = current.getLastPathComponent();
		
		if(obj instanceof DefaultMutableTreeNode) obj = ((DefaultMutableTreeNode)obj).getUserObject();
		
		if(obj instanceof AltaSub) {
			builder.append(((AltaSub)obj).getName());
		}else if(obj instanceof ObjectWithName){
			builder.append(((ObjectWithName)obj).getName());
		}
		
	}

	public String constructPath(TreePath treepath) {
		StringBuilder sb = new StringBuilder();
		constructPath(treepath, sb);
		return sb.toString();
	}

}
