package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewEvent;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Node of a tree storing a set of event sequences sharing common prefixes.
 */
class SeqNode implements Comparable<SeqNode>
{
	/**
	 * Construct a sequence root SeqNode.
	 */
	SeqNode()
	{
		_idx    = -1; // root could'nt be a sub sequence of event.
		_number = 0;
		_filter = 0;
		_erreur = 0;
	}

	protected SeqNode(String name)
	{
		this();
		_name = name;
	}

	/**
	 * return sub sequence node list.
	 */	List<SeqNode> nexts()
	{
		if (_nexts == null)
		{
			_nexts = new ArrayList<SeqNode>();
		}
		return _nexts;
	}

	/**
	 * To get the next node associate with the name
	 * @param name
	 * @return
	 */	SeqNode getNext(String name)
	{
		for(int  i = nexts().size() - 1; i >= 0; --i)
		{
			SeqNode next = _nexts.get(i);
			if (next._name.equals(name)) return next;
		}
		return null;
	}

	class Counter
	{
		int _cpt = 1;	}

	/**
	 * Once finished the record of sequence, call to finnish for:
	 * clean sequence array and set the _idx to reference the sequence.
	 * This function is recursive.
	 */
	void finnish(Counter count)
	{
		// Only nodes ending a sequence (_idx >= 0) get a number, counted from 1 in depth-first
		// order after sorting. For example, root children A and B, with A ending a sequence and A
		// also having child C, give A=1, C=2, B=3.
		if (_idx >= 0) _idx = count._cpt++;
		if (_nexts == null) return;

		// The children are sorted by name before numbering, so the indexes follow alphabetical
		// order within each level.
		Collections.sort(_nexts);
		_nexts.trimToSize();

		final int size = _nexts.size();
		for(int i = 0; i < size; ++i)
		{
			_nexts.get(i).finnish(count);
		}
	}

	void finnish()
	{
		finnish(new Counter());
	}

	/**
	 * To get sequence node reference by its sort index (_idx value).
	 */
	SeqNode getSeqAt(int idx)
	{
		// Index 0 means this node when it ends a sequence; otherwise the index is shifted past it
		// and looked up among the children by their _number counts.
		if (_idx >= 0 && --idx < 0) return this;
		assert idx >= 0 && idx < _number;
		for (int i = 0; i < _nexts.size(); ++i)
		{
			SeqNode cur = _nexts.get(i);
			if (idx < cur._number) return cur.getSeqAt(idx);
			idx -= cur._number;
		}
		assert false;
		return null;
	}

	/**
	 * Return the child of this node leading to the sequence at the given
	 * index, or this node if the index refers to it.
	 */
	SeqNode getNextAt(int idx)
	{
		SeqNode cur;
		// The lookup works like getSeqAt but stops at the direct child whose subtree holds the
		// index.
		if (_idx >= 0 && --idx < 0) return this;
		assert idx >= 0 && idx < _number;
		cur = null;
		for (int i = 0; i < _nexts.size(); ++i)
		{
			cur = _nexts.get(i);
			if (idx < cur._number) return cur;
			idx -= cur._number;
		}
		return cur;
	}

	/**
	 * Set the error state on this node and all sub nodes and sum up
	 * the error counts.
	 * @param error
	 */
	void propagateErrorToEnd(boolean error)
	{
		// Only nodes that end a sequence count as an error; _erreur then becomes the number of
		// such nodes in the subtree.
		if (_idx >= 0) _erreur = error ? 1 : 0;
		else _erreur = 0;

		if (_nexts != null)
		{
			for (int i = 0; i < _nexts.size(); ++i)
			{
	            SeqNode cur = _nexts.get(i);
	            cur.propagateErrorToEnd(error);
	            _erreur += cur._erreur;
            }
		}
	}

	void propagateError(boolean error)
	{
		int prevErreur = _erreur;
		propagateErrorToEnd(error);

		if (prevErreur != _erreur)
		{
			// Ancestors hold sums of their subtree counts, so only the difference is added to each
			// of them.
			for(SeqNode current = _parent; current != null; current = current._parent)
			{
				current._erreur += (_erreur - prevErreur);
			}
		}
	}

	/**
	 * Set error flag on unavailable events and it's dependency, return if
	 * all transitions are available.
	 * @param stepper
	 * @return
	 */
	boolean validWithStepper(ViewStepper stepper, Set<String> unknowEvts)
	{
		if (_name != null)
		{
			ViewEvent evt = stepper.getEvent(_name);
			if (evt == null)
			{
				propagateError(true);
				// The set of unknown names is capped at 5000 entries, while every node whose event
				// is unknown is still marked.
				if (unknowEvts.size() < 5000) unknowEvts.add(_name);
				return false;
			}
		}
		boolean result = true;
		if (_nexts != null)
		{
			for (int i = 0; i < _nexts.size(); ++i)
			{
				SeqNode cur = _nexts.get(i);
				// The &= operator keeps visiting the remaining siblings after a failure, so all
				// unknown events get marked.
				result &= cur.validWithStepper(stepper, unknowEvts);
			}
		}
		return result;
	}

	/**
	 * Return the Node name.
	 * @return
	 */
	String getName()
	{
		return _name;
	}

	void setFireable(ViewStepper stepper)
	{
		_nbrFireable = 0;
		ViewEvent evt = stepper.getEvent(_name);
		if (evt == null)
		{
			_nbrFireable = -1;
			return;
		}

		for (ViewTransition trans : evt.getTrans())
		{
			if (trans.isValid())
			{
				++_nbrFireable;
			}
        }
	}

	/**
	 * return the number of fireable transitions of the event or -1.
	 * @return
	 */	public int getNbrFireable()
	{
		return _nbrFireable;
	}

	/**
	 * Construction of string representation of sequence.
	 * @param sb
	 * @return true if have name else false
	 */
	boolean constructToString(StringBuffer sb, SeqNode until)
	{
		if (this == until) return false;
		if (_name == null) return false;
		// The recursion stops at the root, whose name is null, or at until, so the text holds only
		// the names below until.
		if (_parent != null && _parent.constructToString(sb, until))
		{
			sb.append(" , ");
		}
		sb.append(_name);
		return true;
	}

	public String toString(SeqNode until)
	{
		StringBuffer sb = new StringBuffer(128);
		constructToString(sb,until);
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return toString(null);
	}

	// Comparison and equality on name.
	public int compareTo(SeqNode o)
	{
		// Ordering and equality use only _name, so the root, whose name is null, must never be
		// compared.
		return _name.compareTo(o._name);
	}

	public int hashCode()
	{
		return _name.hashCode();
	}

	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (obj == this) return true;
		if (!(obj instanceof SeqNode)) return false;
		return _name.equals(((SeqNode)obj)._name);
	}

	public int getIdx() {
		return _idx;
	}

	public boolean isError() {
		return _erreur > 0;
	}

	/**
	 * Return an array containing all the sequence passing by the current node.
	 * The root node is not included; the first element is the first named node,
	 * the last the current node.
	 * @return an array of current sequence node.
	 */
	public SeqNode[] getSequence() {

		int nbr = 0;
		for (SeqNode current = this; current != null && current._name != null; current = current._parent)
		{
			++nbr;
		}

		SeqNode[] result = new SeqNode[nbr];

		for(SeqNode current = this; current != null && current._name != null; current = current._parent)
		{
			result[--nbr] = current;
		}
		return result;
	}

	/**
	 * Return true if the sequence containing the current node begin with specifics sequence node name,
	 * by example {"A","B","C"}
	 * @param node first element is "A", second "B" and last "C"
	 * @return true if tree begin by identical sequence
	 */
	public boolean beginWith(String[] node) {

		SeqNode[] seq = getSequence();
		if (node.length > seq.length) return false;

		for(int i = 0; i < node.length; ++i)
		{
			if (!seq[i].getName().equals(node[i])) return false;
		}
		return true;
	}

	String     _name;		// null for root _idx == -1
	int        _idx;		// event sequence id (in imbricated sub sequence)
	int        _number;		// number of sequences ending at or below this node
	int        _filter;		// filtred sequence
	int        _erreur;		// number of erroneous sequences ending at or below this node

	ArrayList<SeqNode>    _nexts;
	SeqNode    _parent;
	int _nbrFireable;
};
