/*
 * Renders users in both lists and tables with one component. Each entry point sets up colours and
 * enablement for its host, then the shared setIconAndText fills in the text, tooltip and icon from
 * a User, a DBUser or any other object. setWithIcon switches the admin and user icons off and
 * returns the renderer, so it can be chained after the constructor.
 */
package com.ralrolin.cecilia.core.cecilia.user;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.db.DBUser;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/** Retourne le composant graphique d'un utilisateur */
public class UserRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

    /**
     * When false, setIconAndText never calls setIcon for a non-null value.
     */
    boolean _bWithIcon = true;

    /** Constructeur par defaut. */
    public UserRenderer () {
        super ();
    }

    public UserRenderer setWithIcon (boolean with) {
        _bWithIcon = with;
        return this;
    }

    /**
     * Text is the User's name, the DBUser's login, or toString for any other object. Tooltip and
     * icon are set only for these two user types. A User with an empty description gets no
     * tooltip. A DBUser's tooltip is its name, followed by " - " and the description when one is
     * present.
     */
    private void setIconAndText (Object value) {

        // A null value clears both icon and text, so the reused component shows an empty cell
        // instead of the previous user.
        if (value == null) {
            setIcon (null);
            setText (null);
            return;
        }

        if (value instanceof User) {
            setText (((User) value).getName ());
        } else if (value instanceof DBUser) {
            setText (((DBUser) value).getLogin ());
        } else {
            setText (value.toString ());
        }

        if (value instanceof User) {
            String tt = ((User) value).getDescription ();
            if (tt != null && tt.length () == 0) {
                tt = null;
            }
            setToolTipText (tt);

            if (_bWithIcon) {
                if (((User) value).isAdmin ()) {
                    setIcon (ResIcoCore.getImageIcon ("SES_ADMIN"));
                } else {
                    setIcon (ResIcoCore.getImageIcon ("SES_USER"));
                }
            }
        } else if (value instanceof DBUser) {
            DBUser user = (DBUser) value;
            StringBuffer tt = new StringBuffer ();
            tt.append (user.getName ());
            String desc = user.getDescription ();
            if (desc != null && desc.length () > 0) {
                tt.append (" - ").append (desc);
            }
            setToolTipText (tt.toString ());

            if (_bWithIcon) {
                if (user.isAdmin ()) {
                    setIcon (ResIcoCore.getImageIcon ("SES_ADMIN"));
                } else {
                    setIcon (ResIcoCore.getImageIcon ("SES_USER"));
                }
            }
        } else if (_bWithIcon) {
            // For any other object, an icon left by an earlier user cell is cleared, but only
            // while icons are enabled.
            setIcon (null);
        }
    }

    /** Configure et retourne le composant du noeud de list. */
    @Override
    public Component getListCellRendererComponent (JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

        // The class extends the table renderer, so the list path sets enablement, selection
        // colours and font itself, taking them from the list.
        setEnabled (list.isEnabled ());
        if (isSelected) {
            setBackground (list.getSelectionBackground ());
            setForeground (list.getSelectionForeground ());
        } else {
            setBackground (list.getBackground ());
            setForeground (list.getForeground ());
        }
        setFont (list.getFont ());

        setIconAndText (value);
        return this;
    }

    @Override
    public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // The table super call handles colours, the focus border and a first text from the value;
        // setIconAndText then replaces that text.
        super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);

        setEnabled (table.isEnabled ());
        setIconAndText (value);
        return this;
    }
}
