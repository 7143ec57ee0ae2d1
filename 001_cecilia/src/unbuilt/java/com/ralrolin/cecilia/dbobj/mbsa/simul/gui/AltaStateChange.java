/*
 * A modal dialog lists the state variables found directly under one folder of a simulator stepper
 * and lets the user type a new value for one of them. display fills the inner table model from the
 * stepper and shows the dialog only when at least one row exists. It then empties the model again
 * and reports whether a variable was chosen. Committing an edit in a value cell reaches the
 * model's setValueAt, which records the variable and the value in the outer fields and hides the
 * dialog. The close button, Enter and Escape all clear the selection instead.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewFolder;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewNode;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewState;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import javax.swing.table.AbstractTableModel;

/** Demande les donnees pour changer la valeur d'un etat.
 * 
 */
@SuppressWarnings("serial")
public class AltaStateChange extends JDialogCecilia {

    /**Tableau des etapes du simulateur.
     * 
     */
    TableModelFilterVariable _tableModel;

    /** Controle de la table.
     * 
     */
    JTable _tableCtrl;

    /** Nom noeud parent.
     * 
     */
    JLabel _lblCurrentNode;

    /** Variable selectionnee.
     * 
     */
    ViewVariable _select;

    /** Valeur a attribuer.
     * 
     */
    String _value;

    /** Constructeur.
     * @param parent la fenetre parent
     */
    public AltaStateChange(Window parent) {
        super(parent);
        make(parent);
    }

    /** Construit les elements.
     * @param parent parent
     */
    private void make(Window parent) {
        init();
        getContentPane().setLayout(new BorderLayout());
        setTitle(ResMsgSimul.getString("DLG_STATE_TITLE"));

        /* ----------------------- Table */
        final JPanel root = new JPanel(new BorderLayout());

        final JLabel lbl = new JLabel(ResMsgSimul.getString("DLG_STATE_LIST"));
        root.add(lbl, BorderLayout.NORTH);

        _tableModel = new TableModelFilterVariable();
        // The table shows the model through a SortFilterModel connected to the table, so the
        // displayed row order may differ from the model's list.
        final SortFilterModel sortModel = new SortFilterModel(_tableModel);
        _tableCtrl = new JTable(sortModel);
        sortModel.connectTable(_tableCtrl);
        _tableCtrl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only the value column gets the custom renderer and the AltaStateValueEditor; a committed
        // edit there ends in TableModelFilterVariable.setValueAt.
        _tableCtrl.getColumnModel().getColumn(1).setCellRenderer(new TableRendererVarValue());
        _tableCtrl.getColumnModel().getColumn(1).setCellEditor(new AltaStateValueEditor());

        final JScrollPane scroll = new JScrollPane(_tableCtrl);
        scroll.setPreferredSize(new Dimension(300, 200));

        root.add(scroll, BorderLayout.CENTER);

        root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(root, BorderLayout.CENTER);

        // Nom du noeud en cours.
        final Box box = Box.createHorizontalBox();
        _lblCurrentNode = new JLabel();
        _lblCurrentNode.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        box.add(_lblCurrentNode);
        getContentPane().add(box, BorderLayout.NORTH);

        /* ----------------------- BOUTONS */
        final JPanel panel = new JPanel();
        final AbstractAction actionESC = new AbstractAction(ResMsgSimul.getString("DLG_CLOSE")) {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Closing clears _select, so display returns false.
                _select = null;
                setVisible(false);
            }
        };
        panel.add(new JButton(actionESC));
        // Enter is bound to the close action too, so pressing it never chooses a variable.
        putAction("CECILIA_ENTER", actionESC);
        putAction("CECILIA_CANCEL", actionESC);
        getContentPane().add(panel, BorderLayout.SOUTH);

        // The large preferred widths only fix a 2:1 ratio between the name column and the value
        // column.
        _tableCtrl.getColumnModel().getColumn(0).setPreferredWidth(4000);
        _tableCtrl.getColumnModel().getColumn(1).setPreferredWidth(2000);

        pack();
        setModal(true);
        setLocationRelativeTo(getParent());
    }

    /** Affiche le dialog et retourne si un element a ete selectionne.
     * @param stepper le simulateur
     * @param baseFilter le chemin du noeud parent
     * @return true si une variable a ete choisie
     */
    public boolean display(SimStepper stepper, String baseFilter) {
        // The selection is cleared before showing, so a run that is closed or never shown returns
        // false.
        _select = null;
        _tableModel.defineModel(stepper, baseFilter);
        _lblCurrentNode.setText(ResMsgSimul.getString("DLG_SELECT_NAME") + " " + baseFilter);
        // When the folder has no state children, the dialog is not shown and display returns false
        // at once.
        if (_tableModel.getRowCount() > 0) {
            setVisible(true);
        }
        // After the dialog closes, the model is redefined with a null stepper, which empties the
        // list and releases the stepper.
        _tableModel.defineModel(null, baseFilter);
        return _select != null;
    }

    /** Obtient l'element selectionne ou null si rien n'a ete choisi.
     * @return la variable
     */
    public ViewVariable getSelectVariable() {
        return _select;
    }

    /** Obtient la valeur choisie.
     * @return la valeur
     */
    public String getSelectValue() {
        return _value;
    }

    // =============================================
    /** Model de la table.
     * 
     */
    class TableModelFilterVariable extends AbstractTableModel {

        /** Liste filtree.
         * 
         */
        private List<ViewVariable> _states = new ArrayList<ViewVariable>();

        /** Base du chemin etape.
         * 
         */
        private String _baseFilter = "";

        /** Simulateur en cours.
         * 
         */
        private SimStepper _stepper;

        /** Constructeur.
         * 
         */
        public TableModelFilterVariable() {
        }

        /** Definit le modele.
         * @param stepper le simulateur a manipuler
         * @param baseFilter le chemin etape des variables a partir du parent
         */
        public void defineModel(SimStepper stepper, String baseFilter) {
            _states.clear();
            _stepper = stepper;
            _baseFilter = baseFilter;
            if (_stepper != null) {
                final ViewData data = stepper.findViewData(baseFilter);
                // Only a ViewFolder is listed, and only its ViewState children are kept; a missing
                // node or any other node type leaves the table empty.
                if ((data != null) && (data instanceof ViewFolder)) {
                    final ViewFolder folder = (ViewFolder) data;
                    for (int i = 0; i < folder.getChildCount(); ++i) {
                        final ViewNode child = folder.getChildAt(i);
                        if (child instanceof ViewState) {
                            _states.add((ViewState) child);
                        }
                    }
                }
                // Rows are sorted by path, then by name when the paths are equal.
                Collections.sort(_states, new Comparator<ViewVariable>() {
                    @Override
                    public int compare(ViewVariable o1, ViewVariable o2) {
                        int result = o1.getPath().compareTo(o2.getPath());
                        if (result == 0) {
                            return o1.getName().compareTo(o2.getName());
                        }
                        return result;
                    }
                });

                // A dot is appended only when a stepper is given and the filter is not empty, so
                // column 0 strips the folder prefix. Example: filter "sys.pump" becomes
                // "sys.pump." (9 characters), and final name "sys.pump.flow" is shown as "flow".
                if (_baseFilter.length() > 0) {
                    _baseFilter += ".";
                }
            }
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return _states.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final ViewVariable var = _states.get(rowIndex);
            switch (columnIndex) {
                // Columns -2 and -1 are not displayed columns; they give the stepper and the
                // variable object instead of text.
                case -2:
                    return _stepper;
                case -1:
                    return var;
                case 0:
                    return var.getFinalName().substring(_baseFilter.length());
                case 1:
                    return var.getSValue();
            }
            // Any other column index also returns the variable itself.
            return var;
        }

        /**@see javax.swing.table.AbstractTableModel#isCellEditable(int
	 * , int) */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the value column is editable, so setValueAt is reached only for column 1.
            return columnIndex == 1;
        }

        /**@see javax.swing.table.AbstractTableModel#setValueAt(java.
	 * lang
	 * .Object, int, int) */
        @Override
        public void setValueAt(Object item, int rowIndex, int columnIndex) {
            // A committed edit records the row's variable and the typed string, then hides the
            // dialog; display then returns true.
            _select = _states.get(rowIndex);
            _value = (String) item;
            setVisible(false);
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        /** Indique la largeur de la colonne indiquee.
         * @param column la colonne concernee
         * @return la largeur idealle
         */
        public int getColumnWidth(int column) {
            switch (column) {
                case 0:
                    return 5000;
                case 1:
                    return 2500;
            }
            return 1;
        }

        @Override
		public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return ResMsgSimul.getString("PAN_STEP_NAME");
                case 1:
                    return ResMsgSimul.getString("PAN_STEP_VAR_VALUE");
            }
            // Any column other than 0 or 1 gets the placeholder title "<Error>".
            return "<Error>";
        }

        @Override
		public Class getColumnClass(int column) {
            // Every column reports String as its class, whatever the index.
            switch (column) {
                default:
                    return String.class;
            }
        }

    }
}
