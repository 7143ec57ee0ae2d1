/*
 * Renders a table cell holding a SeqNode as the node's name, with font and colour picked from its
 * fireable count; any other value renders as empty text in the plain font. The plain, bold and
 * italic fonts are derived once from the font the parent renderer has set on the first call.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

public class TableRendererSeqNode extends TableRendererSeqString
   {
   public TableRendererSeqNode()
      {
      }
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // Fonts are cached on the first call only, so a later change to the table font is not picked
      // up.
      if (this.plainFont == null)
         {
         this.plainFont = getFont();
         if (this.plainFont != null)
            {
            this.boldFont = this.plainFont.deriveFont(Font.BOLD);
            this.italicFont = this.plainFont.deriveFont(Font.ITALIC);
            }
         }

      if ((value != null) && (value instanceof SeqNode))
         {
         SeqNode obj = (SeqNode) value;
         setText(obj.getName());

         // -1 and 1 keep the plain font and leave the foreground unchanged here; 0 is italic red;
         // 2 or more is bold red.
         switch (obj.getNbrFireable())
            {
         case -1:
            setFont(this.plainFont);
            break;

         case 0:
            setFont(this.italicFont);
            setForeground(Color.red);
            break;

         case 1:
            setFont(this.plainFont);
            break;

         default:
            setFont(this.boldFont);
            setForeground(Color.red);
            break;
            }
         }
      else
         {
         setText("");
         setFont(this.plainFont);
         }

      return this;
      }

   private Font plainFont = null;
   private Font boldFont = null;
   private Font italicFont = null;
   }
