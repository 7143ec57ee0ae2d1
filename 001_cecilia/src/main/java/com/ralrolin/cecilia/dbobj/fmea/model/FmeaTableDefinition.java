/*
 * Holds the ordered column definitions that make up a table layout, plus a two-level index from
 * entity-definition key to attribute-definition key to column, so a column can be found by
 * position, key, name or entity/attribute pair. Adding or removing a column updates both
 * structures and hooks or unhooks the column's change notifier onto this object's own notifier, so
 * edits inside a column surface as changes of the table definition. Removing or moving a column
 * shifts the column-index references in every remaining formula. The head and then the columns are
 * written as nested TABLE_DEFINITION XML, through either a tab-counting writer or an Appendable
 * with explicit indentation.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * The special entity type : TABLE_DEFINITION
 */

public class FmeaTableDefinition extends FmeaObject
implements FmeaSerializable {
	/**
	 * Both XML writers dereference this without a null check, so setHead must be called before
	 * either one runs.
	 */
	private FmeaHead _head = null;
    /**
     * List order is display order, and formula operands refer to columns by their index in this
     * list, which is why removals and moves rewrite formulas.
     */
    private List<FmeaColumnDefinition> _columnDefinitions = new ArrayList<FmeaColumnDefinition>();
    /**
     * Only columns that have an entity definition are entered; a later column with the same
     * entity/attribute pair replaces the earlier one here while both stay in the list.
     */
    private Map<String, Map<String, FmeaColumnDefinition>> _columnDefByEntityAttributeDef = new HashMap<String, Map<String, FmeaColumnDefinition>>();

    
    ///////////////////////
	// -- SETTERS
	///////////////////////
	
    public void setHead(FmeaHead head) {
    	_head = head;
    	_changeNotifier.changed(this);
    }


	///////////////////////
	// -- ADD, REMOVE OBJECTS
	///////////////////////
	
    
    public void addColumnDefinition(FmeaColumnDefinition columnDef) {
        _columnDefinitions.add(columnDef);
        if (columnDef.getEntityDefinition() != null){

            Map<String, FmeaColumnDefinition> attributes =
                _columnDefByEntityAttributeDef.get(columnDef.getEntityDefinition().getKey());
            if (attributes == null) {
                // The inner map is created on first use of an entity key and assigned inline, so
                // the put below reaches it.
                _columnDefByEntityAttributeDef.put(
                    columnDef.getEntityDefinition().getKey(),
                    attributes = new HashMap<String, FmeaColumnDefinition>());

            }
            attributes.put(columnDef.getAttributeDefinition().getKey(), columnDef);
        }
        // Chaining the notifiers makes any change inside the column report as a change of this
        // table definition; removeColumnDefinition detaches it again.
        columnDef.getChangeNotifier().addChangeListener(_changeNotifier);
    	_changeNotifier.changed(this);
    }

    /**
    * Removes the column; formulas that no longer fit the remaining columns are dropped.
    */
    public void removeColumnDefinition(FmeaColumnDefinition columnDef) {
    	// The position is found by identity and must be taken before the removal, because the
    	// formulas below are shifted relative to it.
    	int pos = getColumnPosition(columnDef);
        _columnDefinitions.remove(pos);
        if (columnDef.getEntityDefinition() != null){

            Map attributes =
                _columnDefByEntityAttributeDef.get(columnDef.getEntityDefinition().getKey());
            if (attributes != null) {
                // An inner map left empty stays in the index; lookups through it then just return
                // null.
                attributes.remove(columnDef.getAttributeDefinition().getKey());
            }
        }
        
        // update formula of all columns
        for (int i = 0; i < _columnDefinitions.size(); i++) {
            FmeaColumnDefinition colDef = _columnDefinitions.get(i);
        	if (colDef.getFormula() != null) {
	            // positionRemoved reports whether the formula could be adjusted; when it cannot,
	            // the column drops the formula and shows its attribute value directly instead.
	            boolean ok = colDef.getFormula().positionRemoved(pos);
	
	            if (!ok) {
	                colDef.setFormula(null);
	                colDef.setLinkToAttribute(true);
	            } else {
	                // The shifted formula is passed back through the setter so the column receives
	                // the adjusted operands, as changeColumnPosition also does.
	                colDef.setFormula(colDef.getFormula());
	            }
        	}
        }
        	
        	
        columnDef.getChangeNotifier().removeChangeListener(_changeNotifier);
    	_changeNotifier.changed(this);
        
    }

    /**
     * Moves a column by removing it and inserting it at newPosition, which is an index into the
     * list after removal; with columns A B C D, moving 0 to 2 gives B C A D.
     */
    public void changeColumnPosition(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return;
        }
        FmeaColumnDefinition columnDef = _columnDefinitions.remove(oldPosition);
        _columnDefinitions.add(newPosition, columnDef);

        // update all formulas
        for (int i = 0; i < _columnDefinitions.size(); i++) {
            FmeaColumnDefinition colDef = _columnDefinitions.get(i);
            if (colDef.getFormula() != null) {
                // Every formula receives the same old/new pair, so its column-index operands
                // follow the moved column.
                colDef.getFormula().changePosition(oldPosition, newPosition);
                colDef.setFormula(colDef.getFormula());
            }
        }

    	_changeNotifier.changed(this);

    }
    
    ///////////////////////
	// -- GETTERS
	///////////////////////
    
    public FmeaColumnDefinition getColumnDefinition(int column) {
        return _columnDefinitions.get(column);
    }

	/**
	 * Linear search returning the first column whose key equals the argument, or null when none
	 * does.
	 */
	public FmeaColumnDefinition getColumnDefinition(String key) {
        Iterator<FmeaColumnDefinition> columns = _columnDefinitions.iterator();
        while (columns.hasNext()) {
    		FmeaColumnDefinition columnDef = columns.next();
            if (columnDef.getKey().equals(key)) {
                return columnDef;
            }
        }
        return null;
	}

	public FmeaColumnDefinition getColumnDefinitionWithName(String name) {
        Iterator<FmeaColumnDefinition> columns = _columnDefinitions.iterator();
        while (columns.hasNext()) {
    		FmeaColumnDefinition columnDef = columns.next();
            if (columnDef.getName().equals(name)) {
                return columnDef;
            }
        }
        return null;
	}

    public int getColumnCount() {
        return _columnDefinitions.size();
    }

    /**
     * Uses the index rather than scanning the list, so it finds only columns that had an entity
     * definition when added; an unknown entity or attribute key gives null.
     */
    public FmeaColumnDefinition getColumnDefinition(String entity, String attribute) {
        Map map = (Map) _columnDefByEntityAttributeDef.get(entity);

        
        return (map == null ? null : (FmeaColumnDefinition) map.get(attribute));
    }
    
	/**
	 * Compares by reference, not equals, and returns -1 when the column is not in the list.
	 */
	public int getColumnPosition(FmeaColumnDefinition columnDef) {
        for (int i = 0; i < _columnDefinitions.size(); i++) {
            if (_columnDefinitions.get(i) == columnDef) {
                return i;
            }
        }
        return -1;
	}

	 public Object[] getColumnDefinitions() {
        // toArray returns a new array, so changing it does not change the column list.
        return _columnDefinitions.toArray();
    }
	 
	
	/**
	 * True if any column belongs to this entity definition, compared by reference.
	 */
	public boolean existColumnDefinition (FmeaEntityDefinition entityDef) {
        Iterator<FmeaColumnDefinition> columns = _columnDefinitions.iterator();
        while (columns.hasNext()) {
    		FmeaColumnDefinition columnDef = columns.next();
            if (columnDef.getEntityDefinition() == entityDef) {
                return true;
            }
        }
        return false;
	}

	public boolean existColumnDefinition (FmeaEntityDefinition entityDef, FmeaAttributeDefinition attributeDef) {
        Iterator<FmeaColumnDefinition> columns = _columnDefinitions.iterator();
        while (columns.hasNext()) {
    		FmeaColumnDefinition columnDef = columns.next();
            // Unlike the one-argument form, this compares keys with Objects.equals, so distinct
            // definition objects with equal keys match; columns without an entity definition are
            // skipped.
            if ((columnDef.getEntityDefinition() != null) && Objects.equals(columnDef.getEntityDefinition().getKey(), entityDef.getKey()) &&
            		Objects.equals(columnDef.getAttributeDefinition().getKey(), attributeDef.getKey())) {
                return true;
            }
        }
        return false;
	}
    
	
   // =========================================
    //  Write XML

   @Override
   public void writeXML(FmeaBufferedWriter w) throws IOException {
        // The tab count is raised for this element and its children and lowered at the end, so
        // nested writers indent one level deeper.
        w.incTabCount();

   
        w.write("<TABLE_DEFINITION");
        w.write(" NAME=\"");
        // Name and comment are written with XML special characters escaped.
        w.write(escapeXmlAttribute(getName() == null ? "" : getName()));
        w.write("\" COMMENT=\"");
        w.write(escapeXmlAttribute(getComment() == null ? "" : getComment()));
        w.writeln("\">");

        // Children follow in a fixed order: the head first, then every column in display order.
        _head.writeXML(w);
        
  		Iterator<FmeaColumnDefinition> it = _columnDefinitions.iterator();
  		while (it.hasNext()) {
  			it.next().writeXML(w);
  		}
   		

        w.writeln("</TABLE_DEFINITION>");

       w.decTabCount();

    } 

   @Override
   public void toXML(Appendable out, String indent) throws IOException {

       out.append(indent).append("<TABLE_DEFINITION");
       out.append(" NAME=\"").append(escapeXmlAttribute(getName() == null ? "" : getName())).append("\"");
       out.append(" COMMENT=\"").append(escapeXmlAttribute(getComment() == null ? "" : getComment())).append("\"");
       out.append(">\n");

       // Children are indented two spaces deeper than this element.
       String indent1 = indent + "  ";
       _head.toXML(out, indent1);
       
 		Iterator<FmeaColumnDefinition> it = _columnDefinitions.iterator();
 		while (it.hasNext()) {
 			it.next().toXML(out, indent1);
 		}

       out.append(indent).append("</TABLE_DEFINITION>\n");
   } 

   /**
    * Replaces the five XML special characters with entity references, e.g. a<b "x" becomes a&lt;b
    * &quot;x&quot;; a null argument would throw, which is why callers substitute an empty string.
    */
   private static String escapeXmlAttribute(String s) {
       StringBuilder sb = new StringBuilder(s.length());
       for (int i = 0; i < s.length(); i++) {
           char c = s.charAt(i);
           switch (c) {
               case '&': sb.append("&amp;"); break;
               case '<': sb.append("&lt;"); break;
               case '>': sb.append("&gt;"); break;
               case '"': sb.append("&quot;"); break;
               case '\'': sb.append("&apos;"); break;
               default: sb.append(c);
           }
       }
       return sb.toString();
   }

   @Override
   public Object readXML(Element node) {

       return null;
   }

}
