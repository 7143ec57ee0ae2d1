/*
 * Draws a user as its login name with an admin or user icon and a description tooltip, for combo
 * and list rows as well as table cells. It accepts both User and DBUser values and falls back to
 * toString for anything else. Both rendering entry points share setIconAndText after setting their
 * own colors, and setWithIcon can turn the icons off.
 */
package com.ralrolin.cecilia.core.cecilia.user;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.db.DBUser;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

public class UserRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

   boolean _bWithIcon = true;

   public UserRenderer() {
   }

   /**
    * Returns this so it can be chained at creation, as in new UserRenderer().setWithIcon(false).
    */
   public UserRenderer setWithIcon(boolean with) {
      _bWithIcon = with;
      return this;
   }

   /**
    * The same component is reused for every cell, so each branch must reset text, tooltip and
    * icon, or the previous cell's values would show.
    */
   private void setIconAndText(Object value) {
      if (value == null) {
         setIcon(null);
         setText(null);
         return;
      }

      if (value instanceof User) {
         setText(((User)value).getName());
      } else if (value instanceof DBUser) {
         setText(((DBUser)value).getLogin());
      } else {
         setText(value.toString());
      }
      if (value instanceof User) {
         String  tt = ((User)value).getDescription();
         // An empty description becomes null, which removes the tooltip instead of showing an
         // empty one.
         if (tt != null && tt.length() == 0)
            tt = null;
         setToolTipText(tt);
         if (_bWithIcon)
            if (((User)value).isAdmin())
               setIcon(ResIcoCore.getImageIcon("SES_ADMIN"));
            else
               setIcon(ResIcoCore.getImageIcon("SES_USER"));
      } else if (value instanceof DBUser) {
         DBUser  user = (DBUser)value;
         // A DBUser tooltip is its name, followed by " - " and the description only when the
         // description is not empty.
         StringBuffer  tt = new StringBuffer();
         tt.append(user.getName());
         String  desc = user.getDescription();
         if (desc != null && desc.length()  > 0)
            tt.append(" - ").append(desc);
         setToolTipText(tt.toString());
         if (_bWithIcon) {
            if (user.isAdmin())
               setIcon(ResIcoCore.getImageIcon("SES_ADMIN"));
            else
               setIcon(ResIcoCore.getImageIcon("SES_USER"));
         }
      } else if (_bWithIcon)
         setIcon(null);
   }

   @Override
   public Component getListCellRendererComponent(JList  list, Object  value, int  index, boolean  isSelected,
                                                 boolean  cellHasFocus) {
      // The class extends a table renderer, not a list renderer, so in lists it copies enabled
      // state, selection colors and font from the JList itself.
      setEnabled(list.isEnabled());
      if (isSelected) {
         setBackground(list.getSelectionBackground());
         setForeground(list.getSelectionForeground());
      } else {
         setBackground(list.getBackground());
         setForeground(list.getForeground());
      }
      setFont(list.getFont());
      setIconAndText(value);
      return this;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                  int row, int  column) {
      // The table renderer's own setup handles colors and the value text first; setIconAndText
      // then replaces text and icon for users.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      setEnabled(table.isEnabled());
      setIconAndText(value);
      return this;
   }
}
