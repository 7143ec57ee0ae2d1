/*
 * A typed flow variable with an orientation (in, out or local), a diagram position and a selection
 * flag. Copying, equality, hashing, toString and XML output all extend the AltaVar versions with
 * the orientation and the position. The selection flag takes part in none of them. toXML writes a
 * self-closing alta.flow element and leaves out the orientation, x, y and a negative id when they
 * hold their defaults, unless allAttributes is set.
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

public class AltaFlow extends AltaVar {
   public static enum Orientation {
      IN, OUT, LOCAL;
      /**
       * Computed once per constant from its name, so IN gives "in"; the same text serves as both
       * the AltaRica keyword and the label.
       */
      String _altarica = name().toLowerCase();

      public CharSequence toAltarica() {
         return _altarica;
      }

      // XXX A remplacer par une interface commune
      public String getLabel() {
         return _altarica;
      }

      /** Renders an orientation cell as its centered label. */
      public static class SpecificTableCellRenderer extends
         DefaultTableCellRenderer {
         public SpecificTableCellRenderer() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
         }

         @Override
         public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
            // The superclass call applies the selection and focus styling; only the text is then
            // replaced, and values that are not an Orientation keep the default text.
            super.getTableCellRendererComponent(table, value, isSelected,
               hasFocus, row, column);

            if (value instanceof Orientation) {
               setText(((Orientation) value).getLabel());
            }

            return this;
         }
      }

   }

   /**
    * Orientation IN and position 0,0 are the defaults that toXML leaves out.
    */
   Orientation _orientation;
   int _x;
   int _y;

   public AltaFlow(String name, AltaType type) {
      super(name, type);
      _orientation = Orientation.IN;
      _x = 0;
      _y = 0;
   }

   protected void copy(AltaFlow src) {
      super.copy(src);
      setX(src.getX());
      setY(src.getY());
      setOrientation(src.getOrientation());
   }

   @Override
   public AltaFlow getCopy() {
      // The copy gets its own copy of the type from getCopy instead of sharing the original's
      // type.
      AltaFlow dest = new AltaFlow(_name, _type.getCopy());
      dest.copy(this);
      return dest;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this)
         return true;
      // Two flows are equal only if the inherited equality holds and the orientation, x and y all
      // match.
      if (!super.equals(obj))
         return false;

      if (!(obj instanceof AltaFlow))
         return false;
      AltaFlow other = (AltaFlow) obj;
      if (getOrientation() != other.getOrientation())
         return false;
      if (getX() != other.getX())
         return false;
      if (getY() != other.getY())
         return false;
      return true;
   }

   @Override
   public int hashCode() {
      // Mixes the same fields that equals compares. Example: with a superclass hash of 1, x=2 and
      // y=3, this gives 1*3+2=5, then 5*5+3=28, then 28*7 plus the orientation hash.
      int hash = super.hashCode();
      hash = (hash * 3) + _x;
      hash = (hash * 5) + _y;
      hash = (hash * 7) + _orientation.hashCode();
      return hash;
   }

   @Override
   public String toString() {

      StringBuilder sb = new StringBuilder();
      // Produces text such as "f:T:in[10,20]", with name, type, orientation and position.
      sb.append(getName()).append(":").append(_type.toString());

      sb.append(":").append(_orientation.toAltarica());
      sb.append("[").append(_x).append(",").append(_y).append("]");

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
      this._x = x;
      return this;
   }

   public AltaFlow setY(int y) {
      this._y = y;
      return this;
   }

   public AltaFlow setOrientation(Orientation orientation) {
      this._orientation = orientation;
      return this;
   }

   public AltaFlow setLocation(Point p) {
      _x = p.x;
      _y = p.y;
      return this;
   }

   public void toXML(Appendable out, boolean allAttributes, String indent0)
      throws IOException {
      out.append(indent0).append("<").append("alta.flow");
      DBObjectXmlUtility.appendXML(
         out.append(" ").append("name").append("='"), _name).append(
         "'");

      DBAltaTypeHandlerXml.writeType(_type, out);

      // Each optional attribute is written when allAttributes is true or when it differs from its
      // default.
      if (allAttributes || (_orientation != Orientation.IN))
         out.append(" ").append("orientation").append(
            "='").append(_orientation.toAltarica()).append("'");

      if (allAttributes || (_x != 0))
         out.append(" ").append("x").append("='").append(
            Integer.toString(_x)).append("'");

      if (allAttributes || (_y != 0))
         out.append(" ").append("y").append("='").append(
            Integer.toString(_y)).append("'");

      // The id is left out when it is negative, unless allAttributes is set.
      if (allAttributes || (getID() >= 0))
         out.append(" ").append("id").append(
            "='").append(Long.toString(getID())).append("'");

      out.append("/>\n");
   }

   /**
    * A UI selection state only; it is not copied, compared, hashed or written to XML.
    */
   boolean _bSelected = false;

   public void setSelected(boolean value) {
      _bSelected = value;
   }

   public boolean isSelected() {
      return _bSelected;
   }

   /** Indicates whether this variable is a record. */
   public boolean isRecord() {
      // False when the type is not a DBRecord, and also when it is null.
      return _type instanceof DBRecord;
   }

   @Override
public String getAbstract() {
      StringBuilder sb = new StringBuilder();
      // The superclass summary comes first, then the orientation label, then the position as
      // "[X,Y] : [x,y]" with no trailing newline.
      sb.append(super.getAbstract());
      sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString(
         "VOC_SENS"), _orientation.getLabel()));
      sb.append("[X,Y] : [").append(_x).append(',').append(_y).append(']');
      return sb.toString();
   }
}
