/*
 * Shared base for the transition tables. Subclasses decide which transitions form the rows and
 * pass each one to getValue, which maps it to four columns: fireability icon, time value, final
 * name and description. Selection, the space key and double-clicks in the connected table are
 * forwarded to the SimStepper held in _stepper. Subclasses set that field through setModel when a
 * model loads.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResIcoSimul;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modèle pour les tables de transition après simulation.
 *
 */
public abstract class TableModelTransition extends AbstractTableModel {

    /** Mécanisme */
    SimStepper _stepper = null;

    /** Icon indiquant que la transition est tirable */
    private ImageIcon _fireable;

    /** Icon indiquant que la transition n'est pas tirable */
    private ImageIcon _notfireable;

    /**
     * Views that are not a SimStepper, null included, clear the stepper, so the subclasses' row
     * counts drop to zero.
     */
    protected void setModel(ViewStepper vwStep) {
        if(vwStep!=null && vwStep instanceof SimStepper)
            _stepper = (SimStepper)vwStep;
        else
            _stepper = null;
        fireTableDataChanged();
    }

    /**
     * Column indices outside 0 to 3, such as -1, return the ViewTransition itself; connectTable
     * relies on this to recover the selected transition.
     */
    protected Object getValue(ViewTransition tr, int column) {
        switch(column) {
            case 0:
                if(tr.isValid()) {
                    // Icons are loaded lazily at 10x10 and kept for the life of the model. If the
                    // image lookup returns null, the icon stays null and the load is tried again
                    // on the next call.
                    if(_fireable==null) {
                        Image img = ResIcoSimul.getInstance().getImage("FIRE_ENABLE", 10, 10);
                        if(img!=null) _fireable = new ImageIcon(img);
                    }
                    return _fireable;
                }
                else {
                    if(_notfireable==null) {
                        Image img = ResIcoSimul.getInstance().getImage("FIRE_DISABLE", 10, 10);
                        if(img!=null) _notfireable = new ImageIcon(img);
                    }
                    return _notfireable;
                }
            // This column is declared as Double in getColumnClass, which is how TabSheduler sends
            // it to TableRendererTrDelay.
            case 1: return tr.getValid();
            case 2: return tr.getFinalName();
            case 3: return tr.getDesc();
            default: return tr;
        }
    }

    /** (re)défini */
    public int getColumnCount() {
        return 4;
    }

    /** (re)défini */
    public String getColumnName(int column) {
        switch(column){
            case 0: return ResMsgSimul.getString("PAN_STEP_TR_FIRE");
            case 1: return ResMsgSimul.getString("PAN_STEP_TR_TIME");
            case 2: return ResMsgSimul.getString("PAN_STEP_NAME");
            case 3: return ResMsgSimul.getString("PAN_STEP_TR_DESC");
            default: return "<Error>";
        }
    }

    /** (re)défini */
    public Class getColumnClass(int column){
        switch(column){
            case 0: return ImageIcon.class;
            case 1: return Double.class;
            case 2: return String.class;
            case 3: return String.class;
            default: return String.class;
        }
    }

    /** retourne la largeur associée à n'importe quelle colonne */
    public int getColumnWidth(int column) {
        switch(column) {
            case 0: return 320;
            case 1: return 320;
            case 2: return 4000;
            case 3: return 5500;
            default: return 1;
        }
    }

    /**
     * Méthode à utiliser une fois le modèle connecté à sa table afin de pouvoir 
     * récupérer les élements selectionnés.
     * ATTENTION: le paramètre renvoyé par getValueAt() est un objet de type 
     * ViewTransition n'est pas l'accès à la valeur du tableau.
     * @param table sur laquelle ce modèle est connecté.
     */
    public void connectTable(final JTable table) {
        // Single selection keeps the stepper's selected transition to at most one.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while the selection is still being dragged are skipped, so the
                // stepper sees only the final choice.
                if (e.getValueIsAdjusting()) return;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                ViewTransition tr = null;
                if (!lsm.isSelectionEmpty())
                    tr = (ViewTransition)table.getValueAt(lsm.getMinSelectionIndex(), -1);
                if(_stepper!=null)
                    _stepper.setSelectTransition(tr);
            }
        });
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // The space key fires the currently selected transition, and so does a left
                // double-click in the listener below.
                if(evt.getKeyCode()==KeyEvent.VK_SPACE) 
                    _stepper.triggerSelectTransition();
            } 
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount()!=2) return;
                if(!SwingUtilities.isLeftMouseButton(e)) return;
                _stepper.triggerSelectTransition();
            }
        });
    }
}
