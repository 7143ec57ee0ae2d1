package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXProcessParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * To contain information about sub part of some event sequence set.
 */
public class SeqSet
{
	/**
	 * User to record sequence trace event and get information on it (errors).
	 */
	public SeqSet()
	{
		super();
		_root    = new SeqNode();
		_current = _root;
	}

	/**
	 * record specified sequence.
	 * @param seq
	 */
	void addSequence(List<String> seq)
	{
		SeqNode current;
		SeqNode itemNode;

		// The tree depth and the recursion in SeqNode depend on sequence length; lengths of 1000
		// or more are not expected.
		assert seq.size() < 1000;

		// Empty sequences are ignored.
		if (seq.size() == 0) return;

		current = _root;
		Iterator<String> iter = seq.iterator();
		while (iter.hasNext())
		{
			String itemName = iter.next();
			itemNode = current.getNext(itemName);
			if (itemNode == null)
			{
				itemNode = new SeqNode(itemName);
				itemNode._parent = current;
				current.nexts().add(itemNode);
			}
			current = itemNode;
		}

		// Any value of 0 or more marks the node as an end of sequence, and finnish later replaces
		// it with the real index.
		current._idx = 0; // to be set after recording.
		while (current != null)
		{
			// Every node on the path, root included, counts this sequence; adding the same
			// sequence twice increments the counts twice.
			current._number++;
			current = current._parent;
		}
	}

	/**
	 * Finish construction of sequence node tree.
	 */
	public void finnish()
	{
		_root.finnish();
	}

	// Sequence Managing functions.

	/**
	 * set sequence filter and error information with specified stepper.
	 * @param stepper
	 */
	public void plugWithStepper(ViewStepper stepper, Set<String> unknowEvts)
	{
		// reset error state, then mark sequences whose events are unknown
		// to the stepper as erroneous.

		_current       = _root; // initalise select sequence to root.
		_endOfSeq      = false;

		// Error counts are cleared from the root down before validation, so earlier error marks do
		// not accumulate.
		_root.propagateErrorToEnd(false);

		_root.validWithStepper(stepper, unknowEvts);
	}

	/**
	 * Set specified sequence selected, specified sequence can be
	 * null to clear the selection.
	 * @param seq sequence name reference array (node precedent).
	 * @param stepper used to be able to set state of predecessor sequence nodes.
	 */
	public void defineSelectSeq(String[] seq, ViewStepper stepper)
	{
		_endOfSeq      = false;

		// A null array clears the selection: _current becomes null and every query then returns
		// empty or 0.
		SeqNode current = (seq == null ? null : _root);
		for (int i = 0; (current != null) && (i < seq.length); ++i)
		{
			if (current._nexts != null)
			{
				SeqNode find = null;
				for (SeqNode child : current._nexts)
				{
					if (child._name.equals(seq[i]))
					{
						find = child;
						break;
					}
				}
				// If any name is not found, current becomes null, so a path that is only partly
				// found selects nothing.
				current = find;
			}
			else
			{
				current = null;
			}
		}

		_current = current;

		if (_current != null)
		{
			// A selected node that itself ends a sequence sets _endOfSeq, and getNextAt then
			// returns null.
			if (_current._idx >= 0) _endOfSeq = true; // finnish.

			if (_current._nexts != null)
			{
				// Only the direct children get a fireable count, since they are the possible next
				// events.
				for (SeqNode child : current._nexts)
				{
					child.setFireable(stepper);
				}
			}
		}
	}

	/**
	 * get index of sequence.
	 * @param current node whose index is searched
	 * @return index of this sequence in the selected sequence, or -1.
	 */
	public int indexOf(SeqNode current)
	{
		int idx = -1;

		SeqNode parent = current._parent;
		while (parent != null)
		{
			// The index counts this node when it ends a sequence, plus all sequences in the
			// siblings that come before it, walking up until the selected node. It returns -1 when
			// the selected node is not an ancestor.
			if (current._idx >= 0) ++idx;

			if (current == _current) return idx;

			for(int i = 0; i < parent._nexts.size(); ++i)
			{
				SeqNode child = parent._nexts.get(i);
				if (child == current) break;
				idx += child._number;
			}
			current = parent;
			parent = parent._parent;
		}
		if (current == _current) return idx;
		return -1;
	}

	/**
	 * get sequence count
	 * @return
	 */
	public int getSeqCount()
	{
		if (_current == null) return 0;
		return _current._number;
	}

	/**
	 * get sequence at index.
	 * @param idx index in selected sequence
	 * @return
	 */
	public SeqNode getSeqAt(int idx)
	{
		if (_current == null) return null;
		return _current.getSeqAt(idx);
	}

	/**
	 * Return the string representation of the selected sequence.
	 * @return
	 */
	public String getPrevious()
	{
		if (_current == null) return "";
		return _current.toString();
	}

	/**
	 * return event of next node from selected sequence I was on with cuurent parent node.
	 * @param idx
	 * @return next next of seq at idx (null if not in selected node sequence)
	 */
	public SeqNode getNextAt(int idx)
	{
		if (_current == null) return null;
		if (_endOfSeq) return null;   // end of sequence, no continuation.
		return _current.getNextAt(idx);
	}

	/**
	 * return last event of next_next node from selected sequence I was on with cuurent parent node.
	 * @param idx
	 * @return next next of seq at idx (null if not in selected node sequence)
	 */
	public String getLastAt(int idx)
	{
		if (_current == null) return "";
		// The text of sequence idx runs from just after the selected child branch down to its end.
		return _current.getSeqAt(idx).toString(_current.getNextAt(idx));
	}

	/**
	 * return number of sequence set.
	 * @return
	 */
	public int getSeqNumber()
	{
		return _root._number;
	}

	/**
	 * return number of selected sequence.
	 * @return
	 */
	public int getCurrentSeqNumber()
	{
		if (_current != null) return _current._number;
		return 0;
	}

	/**
	 * return error number in specified sequence set.
	 * @return
	 */
	public int getSeqErreur()
	{
		return _root._erreur;
	}

	/**
	 * return error number in selected sequence set.
	 * @return
	 */
	public int getCurrentSeqErreur()
	{
		if (_current != null) return _current._erreur;
		return 0;
	}

	// file management.

	public void load(File file)
		throws SAXParseException
	{
		class SeqSetSAXParser
			extends SAXProcessParser
		{
			List<String> _curSeq;
			int           _nbrSeq = 0;
			int           _state  = 0;

			public SeqSetSAXParser(File XMLFile)
			{
				super(XMLFile, null);
				_curSeq = new ArrayList<String>();
			}

			protected SAXExtendedHandler createSAXHandler()
			{
				return new SeqGenInfoHandler();
			}

			class SeqGenInfoHandler
				extends SAXExtendedHandler
			{
				public void startAction(String name, Map<String,String> attrs, boolean startAction)
					throws SAXParseException
				{
					switch (_state)
					{
						case 0: // look new sequence
							// States: 0 looks for seqgen, 1 for result, 2 for seq, 3 collects the
							// tr elements; after result closes the state is -1 and all further
							// input is ignored.
							if (name.equals("seqgen")) _state = 1;
							break;
						case 1: // find result
							if (name.equals("result")) _state = 2;
							break;
						case 2: // found a sequence.
							if (name.equals("seq"))
							{
								_curSeq.clear();
								_state = 3;
							}
							break;
						case 3:
							if (name.equals("tr"))
							{
								if (!findParent("seq")) throw new SAXParseException("Element 'tr' not in element 'seq'", getLocator());
								String evt = attrs.get("evt");
								if (evt == null) throw new SAXParseException("Attribute 'evt' of element 'tr' not define", getLocator());
								_curSeq.add(evt);
							}
					}
				}

				public boolean endAction(String name, Map<String,String> attrs, String txt)
					throws SAXParseException
				{
					switch (_state)
					{
						case 2: // end af result?
							if (name.equals("result")) _state = -1;
							break;
						case 3:
							if (name.equals("seq"))
							{
								++_nbrSeq;
								// addSequence ignores an empty list, but it still counts in
								// _nbrSeq.
								addSequence(_curSeq);
								_state = 2;
							}
							break;
					}
					return false;
				}

				public void endDocument()
					throws SAXException
				{
					super.endDocument();
					if (_nbrSeq == 0)
					{
						// A file with no seq element inside result is rejected.
						throw new SAXParseException("No sequences found", getLocator());
					}
				}
			}
		}

		SeqSetSAXParser parser = new SeqSetSAXParser(file);
		parser.action();
		// The tree is numbered and sorted only after the whole file is parsed; the index queries
		// depend on this.
		finnish();
	}

	private SeqNode  _root;         // initial sequence set.
	private SeqNode  _current;      // empty or select sub sequence set.
	private boolean  _endOfSeq;     // if on finnish sequence.
}
