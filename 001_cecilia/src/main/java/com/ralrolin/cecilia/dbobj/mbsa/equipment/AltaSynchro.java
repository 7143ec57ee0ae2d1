/*
 * Models a synchronisation event that holds a Type and a list of event names, on top of the
 * AltaEvent it extends. addTransition keeps the list in sorted order as names are added. toXML
 * writes the type's code and one child element per event, followed by the inherited content.
 * update checks each name against an equipment's fields and logs the ones that do not resolve.
 * getAbstract builds a case-insensitively sorted text summary for comparison views. The nested
 * Type enum gives each kind a lower-case code for XML and a resource label for display, and its
 * two Swing renderers show that label.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AltaSynchro extends AltaEvent{

	// Types 
	
	public static enum Type{
		CCF  (ResMsgOcas.getString("SYNC_EDIT_CCF")),
		DIFF (ResMsgOcas.getString("SYNC_EDIT_DIFF")),
		MEC  (ResMsgOcas.getString("SYNC_EDIT_SYNC"));
		
		String _code;
		String _label;
		private Type(String label){
			// The code is the constant name in lower case, e.g. MEC gives "mec"; toXML writes it
			// as the type attribute.
			_code = toString().toLowerCase();
			_label = label;
		}
		public String getCode(){return _code;}
		public String getLabel(){return _label;}
		
		
		/**
		 * Shows the Type label instead of the enum name in table cells; any other value keeps the
		 * default text.
		 */
		public static class SpecificTableCellRenderer extends DefaultTableCellRenderer {

			public SpecificTableCellRenderer() {
				setOpaque(true);
				setHorizontalAlignment(LEFT);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The super call sets colours, border and default text for the cell; only the text
				// is then replaced.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if(value instanceof Type) {
					setText(((Type)value).getLabel());
				}
				return this;
			}
		}
		
		
		/**
		 * Same label display as the table renderer, for JList and combo-box cells.
		 */
		public static class SpecificListCellRenderer extends DefaultListCellRenderer {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if(value instanceof Type) {
					setText(((Type)value).getLabel());
				}
				return this;
			}
		}
		
	}
	
	// Attributs .........................

	Type _type=Type.CCF;
	
	/**
	 * addTransition inserts in String.compareTo order, but setEvents stores the given order
	 * unchanged.
	 */
	ArrayList<String> _events = new ArrayList<String>();

	
	// Constructeurs .........................
	
	public AltaSynchro(String name) {
		super(name);
	}

	
	// Accesseurs .........................
	
	@Override
	public AltaSynchro getCopy() {
		// The new instance gets its name here; copy then fills the inherited fields, the type and
		// the events.
		AltaSynchro other = new AltaSynchro(_name);
		other.copy(this);
		return other;
	}

	
	protected void copy(AltaSynchro src) {
		super.copy(src);
		setType(src.getType());
		// setEvents builds a new ArrayList, so the copy does not share the list object with the
		// source.
		setEvents(src.getEvents());
	}
	
	
	public Type getType() {
		return _type;
	}

	
	public AltaSynchro setType(Type type) {
		_type = type;
		return this;
	}

	
	/**
	 * Returns the internal list itself, so changes made through it alter this object.
	 */
	public List<String> getEvents() {
		return _events;
	}

	
	public AltaSynchro setEvents(List<String> events) {
		_events = new ArrayList<String>(events);
		return this;
	}
	
	
	/**
	 * Inserts before the first element that compares greater, so equal names go after existing
	 * duplicates and uppercase sorts before lowercase; for ["a","c"] and "b", index 0 compares
	 * greater, index 1 is smaller, giving ["a","b","c"].
	 */
	public void addTransition(String eventName) {
		if(_events.isEmpty()) _events.add(eventName);
		else {
			for(int i=0;i<_events.size(); i++)
				if(eventName.compareTo(_events.get(i))<0) {
					_events.add(i,eventName);
					return;
				}
			// No element compared greater, so the name is appended at the end.
			_events.add(eventName);
		}
	}
	
	
	public void removeTransition(String eventName) {
		// Removes only the first equal occurrence; an absent name leaves the list unchanged.
		_events.remove(eventName);
	}
	
	
	public void removeTransition(int index) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		_events.remove(index);
	}
	
	
	public boolean transitionExist(String eventName) {
		return _events.contains(eventName);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(3+_name.length());
		// A name "s1" gives "<s1>".
		sb.append("<").append(_name).append(">");
		return sb.toString();
	}
	
	
	/**
	 * CCF gives " ? ", DIFF " | " and MEC " , ".
	 */
	public String getSeparator() {
		String separator=" ? ";
		switch(getType()) {
			case CCF:
				separator=" ? ";
				break;
			case DIFF:
				separator=" | ";
				break;
			case MEC:
				separator=" , ";
				break;
		}
		return separator;
	}
	

	// Methodes .........................

	@Override
	public void toXML(Appendable out, String indent0) throws IOException {
		// Writes <alta.sync name='…' type='code'>, then one self-closing alta.event per event in
		// list order, then the inherited content, then the closing tag.
		out.append(indent0).append("<").append("alta.sync");
		DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), _name).append("'");
		DBObjectXmlUtility.appendXML(out.append(" ").append("type").append("='"), _type.getCode()).append("'");
		out.append(">\n");
		
		for(int i=0;i<_events.size();i++) {
			out.append(indent0).append("  <").append("alta.event");
			DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), _events.get(i)).append("'");
			out.append("/>\n");
		}
		
		toXML_Content(out, indent0, getLabel(), true);
		
		out.append(indent0).append("</").append("alta.sync").append(">\n");
	}
	
	
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng, AltaEquipment equip) {
		// Runs the inherited update for this object's own name before checking the event paths.
		super.update(daoFactory, logMng,getName()); // for events
		boolean result=true;
		ArrayList<String> chgEvts = new ArrayList<String>(_events.size());
		ObjectWithName owny;
		for(String evt : _events) {
			owny = equip.findFieldFromPath(evt);
			// Fails for a path that resolves to nothing and for one that resolves to a field that
			// is not an AltaEvent; the loop goes on so every bad path gets its own INFO log.
			if(owny==null || !(owny instanceof AltaEvent)) {
				logMng.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat( "ERR_OWNY_UNKNOW_FRM", evt, ResMsgVoc.getString("VOC_EVENT") ));
				result = false;
			}
			else
				chgEvts.add(evt);
		}
		// _events is left unchanged, even when some paths fail to resolve.
		return result;
	}


	@Override
	public String getAbstract() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.getAbstract());
		sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_TYPE"), getType().getLabel()));
		if(getEvents()!=null){
			sb.append(ResMsgVoc.getString("VOC_EVENTS")).append(" : \n");
			// clone content (don't modify DB list).
			List<String> events = new ArrayList<>(getEvents());
			// sort events
			events.sort(new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return o1.compareToIgnoreCase(o2);
				}});
			for(String event : events)
				sb.append("-").append(event).append('\n');
			// delete last separator
			if(sb.length()>0) sb.setLength(sb.length()-1);
		}
		
		return sb.toString();
	}
	
}
