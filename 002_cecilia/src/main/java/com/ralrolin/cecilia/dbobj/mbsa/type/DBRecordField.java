/*
 * A single field of a record type, holding its type, direction, optional cross-field name, display
 * flag, ID and simulation view variable; setters return the field so calls can be chained.
 * Direction constants carry localised labels, and two Swing renderers show those labels instead of
 * the enum names. Equality and hashing use name, type, direction and cross field only, ignoring
 * the ID, display flag and view variable.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DBRecordField {
    
    private String _name;
    private AltaType _type;

    public static enum Direction {
        /**
         * Each label is looked up once, when the enum is initialised.
         */
        NORMAL(ResMsgVoc.getString("VOC_NORMAL")),
        INVERSE(ResMsgVoc.getString("VOC_INVERSE"));

        String _label;
        Direction(String label) {
            _label = label;
        }
        public String getLabel() {
            return _label;
        }
        
        static public class SpecificTableCellRenderer extends DefaultTableCellRenderer {
            public SpecificTableCellRenderer() {
                super(); 
                setOpaque(true);
                setHorizontalAlignment(JLabel.CENTER);
            }
            @Override
            public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Values that are not a Direction keep the default text set by the superclass
                // call.
                if(value instanceof Direction)
                    setText(((Direction)value).getLabel());
                return this;
            }
        }

        static public class SpecificListCellRenderer extends DefaultListCellRenderer {
            public SpecificListCellRenderer() {
                super(); 
                setOpaque(true);
                setHorizontalAlignment(JLabel.CENTER);
            }
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if(value instanceof Direction)
                    setText(((Direction)value).getLabel());
                return this;
            }
        }
    }

    /**
     * -1 means unassigned; the owning record replaces negative IDs with fresh ones on load and on
     * save.
     */
    long _id = -1;
    private Direction _direction = Direction.NORMAL;
    /**
     * An empty string means the field is not crossed; record code tests isEmpty rather than null.
     */
    private String _crossField = "";
    private ViewVariable _simulVar = null;
    private boolean _fieldToDisplay; 
    
 //-----------------------------------------------------------------------------
// 
//
    public DBRecordField(String name, AltaType type) {
        _name = name;
        _type = type;
        _fieldToDisplay = false;
    }

    public DBRecordField getCopy() {
        // The type is copied through its own getCopy and the ID is kept. The simulation view
        // variable is not carried over.
        DBRecordField copy = new DBRecordField(_name, _type.getCopy());
        copy.setDirection(_direction);
        copy.setCrossField(_crossField);
        copy.setLinkToDisplay(this.isLinkToDisplay());
        copy.setID(getID());
        return copy;
    }
    
    @Override
    public String toString() {
        return _name;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares name, type, direction and cross field. Two fields that differ only in ID or
        // display flag are equal.
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof DBRecordField))
            return false;

        DBRecordField other = (DBRecordField)obj;
        if (!other.getName().equals(_name))
            return false;
        if (!other.getType().equals(_type))
            return false;
        if (other.getDirection() != _direction)
            return false;
        if (!other.getCrossField().equals(_crossField))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same members as equals. The cross-field term is added only when the name is
        // non-empty, so an uncrossed field hashes from name, type and direction.
        int hash = _name.hashCode();
        if (_crossField.length()>0)
            hash = 7*hash + _crossField.hashCode();
        hash = 5*hash + _type.hashCode();
        hash = 3*hash + _direction.hashCode();
        return hash;
    }

    
    public String getName() {
        return _name; 
    }
    public DBRecordField setName(String name) {
        _name=name;
        return this;
    }
    
    public AltaType getType() {
        return _type;
    }
    public DBRecordField setType(AltaType type) {
        _type=type;
        return this;
    }

    public long getID() {
        return _id;
    }
    public DBRecordField setID(long id) {
        _id = id;
        return this;
    }

    public Direction getDirection() {
        return _direction;
    }
    public DBRecordField setDirection(Direction direction) {
        _direction=direction;
        return this;
    }

    public String getCrossField() {
        return _crossField;
    }
    public DBRecordField setCrossField(String crossFieldName) {
        _crossField=crossFieldName;
        return this;
    }

    public ViewVariable getSimulVar() {
        return _simulVar;
    }
    public DBRecordField setSimulVar(ViewVariable var) {
        _simulVar = var;
        return this;
    }
    
    public boolean canBeCrossWith(DBRecordField crossField) {
        // Applies the same self and type-equivalence checks as the record's cross validation, but
        // not its check that the partner is already claimed by another field.
        if (crossField != this && getType().equivalents(crossField.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Get for the field to know if it must be displayed with the LinkFlow or not 
     * @return true if the field must be displayed
     */
    public boolean isLinkToDisplay() {
    	return _fieldToDisplay;
    }
    
    /**
     * Set the field to know if it must be displayed with the LinkFlow or not
     * @param toDisplay true if the field must be displayed
     */
    public void setLinkToDisplay(boolean toDisplay) {
    	_fieldToDisplay = toDisplay;
    }
    
  
//-----------------------------------------------------------------------------
// DBCompare method
//
    
    public String getAbstract() {
        // Builds comparison text from the type's abstract, the direction label and the cross-field
        // name. The field's own name and ID are not included.
        StringBuilder sb = new StringBuilder();
        sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_TYPE"), _type.getAbstract()));
        sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_SENS"), _direction.getLabel()));
        sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_CROSS"), _crossField));
        return sb.toString();
    }
   
}
