/*
 * Models a flow variable of an AltaRica node: a named, typed variable plus a direction (in, out or
 * local), a diagram position and a selection flag. The constructor starts every flow as IN at
 * (0,0), and setters that return this allow chained changes. copy and getCopy duplicate direction
 * and position, equals and hashCode add the same fields to the parent's, and toXML writes a
 * self-closing alta.flow element that leaves out attributes holding their defaults. The selection
 * flag takes no part in copying, equality or XML.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

import java.awt.Component;
import java.awt.Point;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class AltaFlow extends AltaVar
{	
	public static enum Orientation {
		IN, OUT, LOCAL;
		
		/**
		 * Each constant's keyword is its name in lower case, e.g. IN gives "in"; the same text is
		 * the XML value, the display label and the toString part.
		 */
		String _altarica= name().toLowerCase();
		
		public CharSequence toAltarica() {
			return _altarica;
		}

		public String getLabel()
		{
			return _altarica;
		}

		/**
		 * Centers the cell and shows an Orientation by its lower-case label; any other value keeps
		 * the text set by the superclass.
		 */
		public static class SpecificTableCellRenderer extends DefaultTableCellRenderer {
			public SpecificTableCellRenderer() {
				setOpaque(true);
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The super call applies selection colors and default text first, so the label set
				// afterwards is not overwritten.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Orientation) {
					setText(((Orientation)value).getLabel());
				}
				return this;
			}
		}
	}
	
	Orientation _orientation;
	int _x, _y;
	
	/**
     * Constructeur.
     */
	public AltaFlow(String name, AltaType type) {
		super(name, type);
		_orientation= Orientation.IN;
		_y= _x= 0;
	}

	protected void copy(AltaFlow src) {
        // The parent's fields are copied first, then position and direction.
        super.copy(src);
        setX(src.getX());
        setY(src.getY());
        setOrientation(src.getOrientation());
    }
	
	@Override
	public AltaFlow getCopy() {
		// A new flow needs a name and type to exist; copy then brings over the parent's remaining
		// fields, x, y and orientation.
		AltaFlow dest= new AltaFlow(_name, _type.getCopy());
		dest.copy(this);
		return dest;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj==this) return true;
		// Parent fields are checked first; _bSelected is not compared, so flows that differ only
		// in selection are equal.
		if (!super.equals(obj)) return false;
		if (!(obj instanceof AltaFlow)) return false;
		final AltaFlow other= (AltaFlow)obj;
		if (getOrientation() != other.getOrientation()) return false;
		if (getX() != other.getX()) return false;
		if (getY() != other.getY()) return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int hash= super.hashCode();
		// With parent hash 1, x=2 and y=3, the value before orientation is added is
		// ((1*3+2)*5+3)*7 = 196.
		hash= hash*3 + _x;
		hash= hash*5 + _y;
		hash= hash*7 + _orientation.hashCode();
		return hash;
	}
	
	@Override
	public String toString() {
		StringBuilder sb= new StringBuilder();    
		sb.append(getName()).append(":").append(_type.toString()); //$NON-NLS-1$
		sb.append(":").append(_orientation.toAltarica()); //$NON-NLS-1$

		// A flow f with direction OUT at (2,3) prints as f:<type>:out[2,3].
		sb.append("[").append(_x).append(",").append(_y).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return sb.toString();
	}
	
	public int getX() {
		return _x;
	}
	
	public int getY() {
		return _y;
	}
	
	public Orientation getOrientation() {
		return _orientation;
	}

	public AltaFlow setX(int x) {
		_x= x;
		return this;
	}

	public AltaFlow setY(int y) {
		_y= y;
		return this;
	}
	
	public AltaFlow setOrientation(Orientation orientation) {
		_orientation= orientation;
		return this;
	}
	
	public AltaFlow setLocation(java.awt.Point p) {
		_x= p.x;
		_y= p.y;
		return this;
	}

	public void toXML(Appendable out, boolean allAttributes, String indent0) throws IOException {
		out.append(indent0).append("<").append("alta.flow"); //$NON-NLS-1$ //$NON-NLS-2$
		DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), _name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		             .append("'");  //$NON-NLS-1$
		DBAltaTypeHandlerXml.writeType(_type, out);
		// Orientation, x and y are skipped when they equal the constructor defaults (IN, 0, 0)
		// unless allAttributes is set, so an absent attribute stands for its default.
		if (allAttributes || _orientation!= Orientation.IN) {
			out.append(" ").append("orientation").append("='").append(_orientation.toAltarica()).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (allAttributes || _x!= 0) {
			out.append(" ").append("x").append("='").append(Integer.toString(_x)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (allAttributes || _y!= 0) {
			out.append(" ").append("y").append("='").append(Integer.toString(_y)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// The id is written only when it is zero or more, unless allAttributes forces it.
		if (allAttributes || getID()>= 0) {
			out.append(" ").append("id").append("='").append(Long.toString(getID())).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		out.append("/>\n");     //$NON-NLS-1$
	}

	/**
	 * Selection is view state: it is not copied, compared, hashed or written to XML.
	 */
	boolean _bSelected= false;

	public void setSelected(boolean value) {
		_bSelected= value;
	}

	public boolean isSelected() {
		return _bSelected;
	}

	public boolean isRecord() {
		// True only when the flow's type is a DBRecord instance.
		return _type instanceof DBRecord;
	}
    
    @Override
    public String getAbstract()
	{
		StringBuilder sb= new StringBuilder();
		sb.append(super.getAbstract());
	    // Adds the direction label and the position to the parent's comparison text, e.g. ending
	    // in "[X,Y] : [2,3]".
	    sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_SENS"), _orientation.getLabel())); //$NON-NLS-1$
	    sb.append("[X,Y] : [").append(_x).append(',').append(_y).append(']'); //$NON-NLS-1$
	    return sb.toString();
	}
}
