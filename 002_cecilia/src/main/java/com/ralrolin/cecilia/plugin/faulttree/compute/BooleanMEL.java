package com.ralrolin.cecilia.plugin.faulttree.compute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of a computation over a store: one nominal item (leaf null) plus one item per event,
 * kept both in insertion-ordered list and keyed by engine name.
 */
public class BooleanMEL {

	BooleanStore _store;
	// Results
	DefaultItem _nominalItem;
	List<DefaultItem> _listItems;
	Map<String, DefaultItem> _mapItems;

	/** Get store after compute */
	public BooleanStore getStore() {
		return _store;
	}

	boolean _simplified = false;

	public BooleanMEL(BooleanStore store) {
		_store = store;
		_listItems = new ArrayList<DefaultItem>();
		_mapItems = new LinkedHashMap<String, DefaultItem>();
		_nominalItem = null;
	}

	/**
	 * Information for leaf (top event or event)
	 */

	public interface Item {

		/** Get leaf */
		BooleanNode getNode();

		/** Get event probability */
		double getProbability();

		/** Check if top event is equals to true */
		boolean isAlwaysTrue();

		/** Check if top event is equals to false */
		boolean isAlwaysFalse();

		/** Get number of order of this event by his number order_id */
		long getOrderNumber(int order_id);

		/** Get probability of order of this event by his number order_id */
		double getOrderProbability(int order_id);

		/** Get potential warning message */
		String getWarning();
	}

	public interface ModifiableItem extends Item {
		
		/** Set leaf */
		void setNode(BooleanNode node);

		/** Set event probability */
		void setProbability(double value);

		/** Set if top event is equals to true */
		void setAlwaysTrue(boolean value);
		
		/** Set if top event is equals to false */
		void setAlwaysFalse(boolean value);

		/** Set number of order of this event by his number order_id */
		void setOrderNumber(int order_id, long value);

		/** Set probability of order of this event by his number order_id */
		void setOrderProbability(int order_id, double value);

		/** Set potential warning message */
		void setWarning(String value);
	}
	/**
	 * Default implementation of Item interface
	 */
	public static class DefaultItem implements ModifiableItem, Comparable<DefaultItem> {

		BooleanNode _leaf;
		double _probability;
		long[] _orders;
		double[] _probabilities;
		boolean _alwaysTrue;
		boolean _alwaysFalse;
		String _warning;

		/**
		 * Probability starts as NaN so an item never set is not mistaken for probability 0; order
		 * arrays are zero-filled.
		 */
		DefaultItem(BooleanNode leaf, int orderMax) {
			_leaf = leaf;
			_probability = Double.NaN;
			_orders = new long[orderMax];
			_probabilities = new double[orderMax];
		}

		/**
		 * Copies per-order counts and probabilities from the cut sets. No orders at all means
		 * always false; a single order whose index 0 count is positive means always true.
		 */
		DefaultItem(BooleanNode leaf, BooleanMCS mcs, double rootProba, String warning) {
			this(leaf, mcs.getOrderMax());
			_probability = rootProba;
			for (int idx = 0; idx < _orders.length; idx++) {
				_orders[idx] = mcs.getOrderNumber(idx);
				_probabilities[idx] = mcs.getOrderProbability(idx);
			}

			_alwaysFalse = false;
			_alwaysTrue = false;
			if (_orders.length == 0) {
				_alwaysFalse = true;
			} else if (_orders.length == 1 && _orders[0] > 0) {
				_alwaysTrue = true;
			}
			_warning = warning;
		}

		/**
		 * Sorts by descending probability, then by leaf name. NaN compares as greater than every
		 * number under Double.compare, so unset items come first. A null leaf on this side only
		 * works if both are null.
		 */
		public int compareTo(DefaultItem o) {
			int result = Double.compare(_probability, o._probability);
			if (result != 0) {
				return -1 * result;
			} else if (_leaf != null) {
				return _leaf.getName().compareTo(o._leaf.getName());
			} else {
				return 0;
			}
		}

		/** {@inheritDoc} */
		public BooleanNode getNode() {
			return _leaf;
		}

		/** {@inheritDoc} */
		public double getProbability() {
			return _probability;
		}

		/** {@inheritDoc} */
		public boolean isAlwaysTrue() {
			return _alwaysTrue;
		}

		/** {@inheritDoc} */
		public boolean isAlwaysFalse() {
			return _alwaysFalse;
		}

		/** {@inheritDoc} */
		public String getWarning() {
			return _warning;
		}

		/** {@inheritDoc} */
		public long getOrderNumber(int idx) {
			if (idx >= 0 && idx < _orders.length) {
				return _orders[idx];
			}
			return 0;
		}

		/** {@inheritDoc} */
		public double getOrderProbability(int idx) {
			if (_probabilities == null) {
				return Double.NaN;
			} else if (idx < 0) {
				return Double.NaN;
			} else if (idx >= _probabilities.length) {
				return 0;
			}
			return _probabilities[idx];
		}

		/** {@inheritDoc} */
		public void setNode(BooleanNode node) {
			_leaf = node;
		}

		/** {@inheritDoc} */
		public void setProbability(double value) {
			_probability = value;
		}

		/** {@inheritDoc} */
		public void setAlwaysTrue(boolean value) {
			_alwaysTrue = value;
		}
		
		/** {@inheritDoc} */
		public void setAlwaysFalse(boolean value) {
			_alwaysFalse = value;
		}

		/** {@inheritDoc} */
		public void setWarning(String value) {
			_warning = value;
		}

		/** {@inheritDoc} */
		public void setOrderNumber(int idx, long value) {
			_orders[idx] = value;
		}

		/** {@inheritDoc} */
		public void setOrderProbability(int idx, double value) {
			_probabilities[idx] = value;
		}
	}

	/**
	 * Log relative event on MCS or MEL.
	 * @param leaf null for nominal item
	 * @param orderMax number of order
	 * @return the created item
	 */
	public ModifiableItem createItem(BooleanNode leaf, int orderMax) {
		if (leaf == null) {
			_nominalItem = new DefaultItem(leaf, orderMax);
			return _nominalItem;
		}
		DefaultItem item = _mapItems.get(leaf.getEngineName());
		if (item != null) {
			// Search by identity from the end, since the list and map share the same instance.
			for (int i = _listItems.size()-1; i >= 0; i--) {
				if (item == _listItems.get(i)) {
					_listItems.remove(i);
					break;
				}
			}
			_mapItems.remove(leaf.getEngineName());
		}
		item = new DefaultItem(leaf, orderMax);
		_listItems.add(item);
		_mapItems.put(leaf.getEngineName(), item);
		return item;
	}

	/** Log relative event on MCS or MEL, null for nominal item */
	public void addItem(BooleanNode leaf, BooleanMCS mcs, double rootProba, String warning) {
		if (leaf == null) {
			_nominalItem = new DefaultItem(leaf, mcs, rootProba, warning);
			return;
		}
		DefaultItem item = _mapItems.get(leaf.getEngineName());
		if (item != null) {
			for (int i = _listItems.size()-1; i >= 0; i--) {
				if (item == _listItems.get(i)) {
					_listItems.remove(i);
					break;
				}
			}
			_mapItems.remove(leaf.getEngineName());
		}
		item = new DefaultItem(leaf, mcs, rootProba, warning);
		_listItems.add(item);
		_mapItems.put(leaf.getEngineName(), item);
	}

	/** Log result for an event on MEL, null for nominal item */
	public void addItem(BooleanNode leaf, BooleanResult result) {
		addItem(leaf, result.getMCS(), result.getRootProbability(), result.getWarning());
	}

	/** Sort items for the list */
	public void sortItems() {
		Collections.sort(_listItems);
	}

	/** Get nominal item */
	public Item getNominalItem() {
		return _nominalItem;
	}

	/** Get number of items */
	public int getNbrItems() {
		return _listItems.size();
	}

	/** Get item at idx (nominal item excluded). */
	public Item getItemAt(int idx) {
		return _listItems.get(idx);
	}

	/** Check if tree is simplified */
	public boolean isSimplified() {
		return _simplified;
	}

	/** Set simplified value */
	public void setSimplified(boolean simplified) {
		_simplified = simplified;
	}

	/**
	 * Requires the nominal item to be set first. Returns the longest order array length minus one,
	 * e.g. lengths 3 and 5 give 4.
	 */
	public int getMaxOrder() {
		int maxOrder = _nominalItem._orders.length;
		for (DefaultItem item : _listItems) {
			int curOrder = item._orders.length;
			if (curOrder > maxOrder) {
				maxOrder = curOrder;
			}
		}
		return maxOrder-1;
	}

	/** Check if there is at least one always true in mel */
	public boolean withAlwaysTrue() {
		if (_nominalItem.isAlwaysTrue()) {
			return true;
		}
		for (DefaultItem item : _listItems) {
			if (item.isAlwaysTrue()) {
				return true;
			}
		}
		return false;
	}

	/** Get string to debug */
	public String getResultsString() {
		// Debug table separated by ';': one column per order index below getMaxOrder, nominal row
		// first as " - ".
		int maxOrder = getMaxOrder();

		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("Evt;Prb");
		for (int i = 0; i < maxOrder; i++) sb.append(";").append(i);
		sb.append("\n");

		sb.append(" - "); sb.append(";").append(_nominalItem.getProbability());
		for (int i = 0; i < maxOrder; i++) sb.append(";").append(_nominalItem.getOrderNumber(i));
		sb.append("\n");

		for (DefaultItem item : _listItems) {
			sb.append(item._leaf._name);
			sb.append(";").append(item.getProbability());
			for (int i = 0; i < maxOrder; i++) sb.append(";").append(item.getOrderNumber(i));
			sb.append("\n");
		}
		return sb.toString();
	}


}
