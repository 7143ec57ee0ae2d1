/*
 * Groups a cutset by one attribute shared across its leaves. Each distinct value met becomes a
 * CAAEvt, and the list is sorted once in the constructor. The undefined marker always goes last,
 * and cuts on the same attribute can then be ordered and printed position by position.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * CAA Cuts based on common attributes among leaves of a cutset.
 */
public class CAACut implements Comparable<CAACut>, Cut {
	/**
	 * Marker for a missing value. It is matched by identity, sorts after every real value, and is
	 * printed without brackets.
	 */
	static final Object __undefValue = new Object() {
		@Override
		public String toString() {
			return ResCompute.getString("CAA_VALUE_UNDEF");
		}
	};
	
	/**
	 * Common attribute
	 */
	Attr.Key _attribute;
	/**
	 * Common value.
	 */
	List<CAAEvt> _values;
	
	class CAAEvt implements Comparable<CAAEvt>, Evt {
		
		Object _value;
		
		public CAAEvt(Object val) {
			_value = val;
		}
		
		/**
		 * Equal values return 0 first, so two undefined markers tie. After that the marker goes
		 * after any other value. Any remaining value that is not Comparable raises
		 * UnsupportedOperationException.
		 */
		public int compareTo(CAAEvt o) {
			
			if (o._value.equals(_value))
				return 0;
			
			if (_value == __undefValue)
				return 1;
			else if (o._value == __undefValue)
				return -1;
			
			if (!(_value instanceof Comparable<?>))
				throw new UnsupportedOperationException();
			
			return ((Comparable<Object>) _value).compareTo(o._value);
		}
		
		@Override
		public String toString() {
			return _value.toString();
		}
		
		/**
		 * Builds the label from the attribute name and the value: attribute zone with value A
		 * gives 'zone'=[A].
		 */
		public String getName() {
			
			StringBuffer sb = new StringBuffer(256);
			sb.append("'").append(_attribute.getName());
			sb.append("'=[").append(_value.toString());
			sb.append("]");
			return sb.toString();
		}
		
		public double getProbability() {
			return Double.NaN;
		}
		
		public boolean isExtern() {
			return false;
		}
		
		public int getIndex() {
			return -1;
		}
		
		public Object getInfo(KeyInfo key, ArborRenderer renderer) {
			return null;
		}
		
		public Collection<? extends Attr> getAttributs() {
			
			return Collections.emptyList();
		}
		
		public Attr getAttribute(Attr.Key key) {
			return null;
		}
	}
	
	/**
	 * The sort happens here so that compareTo and printCuts see a fixed order. For example, [B,
	 * undef, A] is stored as [A, B, undef].
	 */
	public CAACut(Attr.Key attribute, List<Object> values) {
		
		_attribute = attribute;
		_values = new ArrayList<CAAEvt>();
		for (Object val : values)
			_values.add(new CAAEvt(val));
		Collections.sort(_values);
	}
	
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		sb.append(_attribute.getName()).append(" : ");
		sb.append("{");
		for (int i = 0; i < _values.size(); i++) {
			if (i > 0)
				sb.append(";");
			sb.append(_values.get(i)._value);
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Only cuts on the same attribute can be compared. Fewer values sort first, so 2 comes before
	 * 3. Equal sizes are then decided by the first position whose sorted values differ.
	 */
	public int compareTo(CAACut o) {
		
		if (!_attribute.equals(o._attribute))
			throw new UnsupportedOperationException();
		
		int diff = _values.size() - o._values.size();
		if (diff != 0)
			return diff;
		
		for (int i = 0; i < _values.size(); i++) {
			
			CAAEvt evt = _values.get(i);
			CAAEvt oevt = o._values.get(i);
			diff = evt.compareTo(oevt);
			if (diff != 0)
				return diff;
		}
		
		return 0;
	}
	
	public int getOrder() {
		return _values.size();
	}
	
	public Evt getEvent(int idx) {
		return _values.get(idx);
	}
	
	public double getProbability() {
		return Double.NaN;
	}
	
	public Attr.Key getAttribute() {
		return _attribute;
	}
	
	/**
	 * Real values are bracketed and the marker is not. For values A and undef the output is ([A],
	 * followed by the marker's text and ).
	 */
	public String printCuts() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		for (int i = 0; i < _values.size(); i++) {
			if (i > 0)
				sb.append(", ");
			if (_values.get(i)._value == __undefValue)
				sb.append(_values.get(i)._value);
			else {
				sb.append("[");
				sb.append(_values.get(i)._value);
				sb.append("]");
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
