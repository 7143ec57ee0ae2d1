package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog for choosing one valid transition under a name prefix; getSelectTransition returns
 * null when the user cancels or when no transition matched.
 */
public class AltaEventSelect extends JDialogCecilia
{
    /**Table de ViewTransition utiliser pour definir le model*/
    class TableModelFilterTransition extends AbstractTableModel
    {
        /**Liste de transitions affichable */
        private List<ViewTransition> _transs = new ArrayList<ViewTransition>();
        /**Prefix des noms utilise comme filtre*/
        private String _baseFilter = "";
        /**Constructor*/
        public TableModelFilterTransition()
        {
        }
        /**
         * Defini le prefix filtre et la liste des transitions utiliser
         * @param stepper le simlEngine en activité
         * @param baseFilter prefix à supprimer des noms a afficher et base pour le filtre
         */
        public void defineModel(SimStepper stepper, String baseFilter)
        {
            _transs.clear();
            _baseFilter = baseFilter;
            // The dot is appended so that a filter of "A" matches "A.x" but not "AB.x"; an empty
            // filter keeps every valid transition.
            if (_baseFilter.length() > 0) {
                _baseFilter += ".";
            }
            Iterator<ViewTransition> iter = stepper.getViewTranss().iterator();
            while (iter.hasNext())
            {
                ViewTransition tr = iter.next();
                if (!tr.isValid()) {
                    continue;
                }
                // The startsWith check guarantees that the substring in getValueAt column 1 never
                // goes out of range.
                if ( (_baseFilter.length() > 0) && !tr.getFinalName().startsWith(_baseFilter)) {
                    continue;
                }
                _transs.add(tr);
            }
            // Sort key is the path and then the name, giving a stable default order before any
            // sorting by column.
            Collections.sort( _transs, new Comparator<ViewTransition>(){
                public int compare( ViewTransition o1, ViewTransition o2) {
                    int result = o1.getPath().compareTo(o2.getPath());
                    if (result == 0) {
                        return o1.getName().compareTo(o2.getName());
                    } else {
                        return result;
                    }
                }
            });
            // Fired once after the rebuild so the table view resizes to the new row count.
            fireTableDataChanged();
        }
        /**
         * Supprime les transition affichable
         */
        public void clear() {
            _transs.clear();
            _baseFilter = "";
            fireTableDataChanged();
        }
        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ViewTransition tr = _transs.get(rowIndex);
            switch (columnIndex)
            {
            case 0: return tr.getValid();
            // This removes the prefix and its dot, for example "Sys.Pump.fail" with the filter
            // "Sys" shows "Pump.fail".
            case 1: return tr.getFinalName().substring(_baseFilter.length());
            case 2: return tr.getDesc();
            // Column -1 is a private accessor for the ViewTransition itself, used by the selection
            // listener; any other unknown column also returns the transition.
            case -1:  return tr;
            }
            return tr;
        }
        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            return 3;
        }
        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
            case 0: return ResMsgSimul.getString("PAN_STEP_TR_TIME");
            case 1: return ResMsgSimul.getString("PAN_STEP_NAME");
            case 2: return ResMsgSimul.getString("PAN_STEP_TR_DESC");
            default: return "<Error>";
            }
        }
        /**
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        @Override
        public Class getColumnClass(int column)
        {
            switch (column)
            {
            // Declared as Double so the renderer and sorter treat column 0 as numeric; it must
            // match the type getValid returns.
            case 0: return Double.class;
            case 1: return String.class;
            case 2: return String.class;
            default: return String.class;
            }
        }
        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            return _transs.size();
        }
    }
    /**Modele de la table de selection de la transition */
    TableModelFilterTransition _tableModel;
    /**Table de selection de la transition */
    JTable _tableCtrl;
    /**Nom de l'etat courant */
    JLabel _lblCurrentNode;
    /**Selection de la transition par l'utilisateur */
    ViewTransition _selectTr;
    /**Action bouton OK*/
    AbstractAction _actionOK;
    /**Constructor
     * @param owner fenetre parent
     */
    public AltaEventSelect(Window owner) {
        super(owner);
        make(owner);
    }
    /**
     * Construction de l'interface graphique
     * @param owner fenetre parent
     */
    private void make(Window owner)
    {
        init();
        getContentPane().setLayout(new BorderLayout());
        setTitle(ResMsgSimul.getString("DLG_EVT_TITLE"));
        // Corp centrale, un tableau de la liste des transite
        JPanel root = new JPanel(new BorderLayout());
        root.add( new JLabel(ResMsgSimul.getString("DLG_EVT_LIST")), BorderLayout.NORTH);
        _tableModel = new TableModelFilterTransition();
        SortFilterModel sortModel = new SortFilterModel(_tableModel);
        _tableCtrl = new JTable(sortModel);
        // The sort model must be connected to the table before use; the selection listener reads
        // its row through the table model, so the indices it sees are the view's own.
        sortModel.connectTable(_tableCtrl);
        _tableCtrl.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
        _tableCtrl.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e) {
                int idx = _tableCtrl.getSelectedRow();
                if (idx >= 0) {
                    _selectTr = (ViewTransition) _tableCtrl.getModel().getValueAt(idx, -1);
                } else {
                    _selectTr = null;
                }
                // OK is only enabled while a row is selected, so confirming always yields a
                // non-null transition.
                _actionOK.setEnabled(_selectTr != null);
            }
        });
        _tableCtrl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() != 2) {
                    return;
                }
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // A left double-click acts like OK, and that action ignores it if nothing is
                // selected.
                _actionOK.actionPerformed(null);
            }
        });
        JScrollPane scroll = new JScrollPane(_tableCtrl);
        scroll.setPreferredSize(new Dimension(300, 200));
        root.add(scroll, BorderLayout.CENTER);
        root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(root, BorderLayout.CENTER);
        // Ajout du nom de l'etat courrant en haut
        Box box = Box.createHorizontalBox();
        _lblCurrentNode = new JLabel();
        _lblCurrentNode.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        box.add(_lblCurrentNode);
        getContentPane().add( box, BorderLayout.NORTH);
        // OK et CANCEL en bas
        JPanel panel = new JPanel();
        _actionOK = new AbstractAction( ResMsgVoc.getString("VOC_OK")) {
            public void actionPerformed(ActionEvent evt) {
                if (_selectTr == null) {
                    return;
                }
                setVisible(false);
            }
            };
        panel.add( new JButton(_actionOK));
        this.putAction("CECILIA_ENTER", _actionOK);
        final AbstractAction actionESC = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
            public void actionPerformed(ActionEvent evt) {
                // Setting the selection to null here is how callers tell a cancel apart from a
                // confirmed choice.
                _selectTr = null; // Clear le backup (teste si annuler =selecttr == null)
                setVisible(false);
            }
        };
        panel.add( new JButton(actionESC));
        this.putAction("CECILIA_CANCEL", actionESC);
        getContentPane().add( panel, BorderLayout.SOUTH);
        // Positionner la largeur des colonnes de la table
        _tableCtrl.getColumnModel().getColumn(0).setPreferredWidth(320);
        // The large preferred widths act as ratios, so extra width is shared roughly 320:4000:5500
        // across time, name and description.
        _tableCtrl.getColumnModel().getColumn(1).setPreferredWidth(4000);
        _tableCtrl.getColumnModel().getColumn(2).setPreferredWidth(5500);
        // Packe et positionner la fenetre
        pack();
        // Because the dialog is modal, setVisible(true) in display blocks until OK or Cancel hides
        // it.
        setModal(true);
        setLocationRelativeTo(this.getParent());
    }
    /**
     * Selectionner une transition
     * @param stepper le simlEngine en activité
     * @param baseFilter prefix à supprimer des noms a afficher et base pour le filtre
     */
    public void display( SimStepper stepper, String baseFilter)
    {
        // Mise en place par defaut
        _selectTr = null;
        // The state is reset before the model is rebuilt, so a previous choice never leaks into
        // this call.
        _actionOK.setEnabled(false);
        // Construction de la table affichable
        _tableModel.defineModel(stepper, baseFilter);
        _lblCurrentNode.setText( ResMsgSimul.getString("DLG_SELECT_NAME")+" "+baseFilter);
        // reload la fenetre
        if (_tableModel.getRowCount() > 0) {
            setVisible(true);
        }
    }
    /**Read pour le choix de selection
     * @return la transition selectionnee par l'utilisateur, null si annule*/
    public ViewTransition getSelectTransition() {
        return _selectTr;
    }
}
