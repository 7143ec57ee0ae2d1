/*
 * Lets the user list, add, remove and retype the relations between FMEA entity types, showing them
 * in a table beside an entity path panel. The table reads the relation array held by the parent
 * definition panel, and each add or remove updates the FMEA model first, then reloads that array,
 * then tells the entity path panel. New relations come from a modal-style edit dialog whose combo
 * boxes choose two entity definitions and a relation type. Those choices are checked before the
 * dialog may close. One enabled flag gates the add and remove buttons, table editing and the path
 * panel together.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelationDefinition;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Provides a panel to manage relation definitions.
 * A relation definition represents a direct association between two FMEA entity types.
 *
 * @see FmeaRelationDefinition
 */
class RelationDefinitionPanel extends JPanel {
    /**
     * Parent panel that owns the shared state used here (_entityData, _relationData and _fmea);
     * this panel reads _entityData and replaces _relationData after every change.
     */
    private final FmeaModelDefinitionPanel _definitionPanel;
    private RelationTableModel _tRelationModel;
    private JTable _table;
    private JScrollPane _scpane;
    private JButton _bAdd = new JButton(Messages.getString("RelationDefinitionPanel.0"));
    private JButton _bRemove = new JButton(Messages.getString("RelationDefinitionPanel.1"));
    /**
     * Gates cell editing and both buttons; changed only through setPanelEnabled.
     */
    private boolean _enabled = true;

    private EntityPathDefinitionPanel entityPathPanel;

    RelationDefinitionPanel(FmeaModelDefinitionPanel panel) {
        super(new GridBagLayout());
        _definitionPanel = panel;

        _tRelationModel = new RelationTableModel();
        // JTable asks the model's isCellEditable, which allows only column 2, so the relation type
        // is the only editable cell, and only while the panel is enabled.
        _table = new JTable(_tRelationModel) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return _enabled && super.isCellEditable(row, col);
            }
        };
        _scpane = new JScrollPane(_table);
        _table.setPreferredScrollableViewportSize(new Dimension(300, 150));
        _table.getTableHeader().setReorderingAllowed(false);
        JPanel bPanel = new JPanel(new GridBagLayout());
        bPanel.add(_bAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(_bRemove, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 5), 0, 0));

        entityPathPanel = new EntityPathDefinitionPanel(_definitionPanel);
        entityPathPanel.setBorder(new TitledBorder(Messages.getString("RelationDefinitionPanel.2")));

        // Table and buttons share the left column with weight 0.7, and the path panel spans both
        // rows on the right with 0.3, so 100 extra pixels of width split 70 and 30.
        add(_scpane, new GridBagConstraints(0, 0, 1, 1, 0.7, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(bPanel, new GridBagConstraints(0, 1, 1, 1, 0.7, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(entityPathPanel, new GridBagConstraints(1, 0, 1, 2, 0.3, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // The type column is edited through a combo box of the parent's relation types and opens
        // only on a double click, so a single click still just selects the row.
        DefaultCellEditor cellEditor = new DefaultCellEditor(new JComboBox(FmeaModelDefinitionPanel.relationTypes));
        cellEditor.setClickCountToStart(2);
        _table.getColumnModel().getColumn(2).setCellEditor(cellEditor);

        _bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A relation needs two different entity types (validateFields rejects the same one
                // twice), so with fewer than two entities nothing is opened; updateButtonStates
                // disables the button in that case too.
                if (_definitionPanel._entityData.length < 2) return;
                final EditRelationPanel editPanel = new EditRelationPanel();
                Window window = SwingUtilities.getWindowAncestor(_definitionPanel);
                EditDialog dlg = null;
                // The dialog constructor is chosen to match the owner window type, Frame or
                // otherwise Dialog.
                if (window instanceof Frame)
                    dlg = new EditDialog((Frame) window, Messages.getString("RelationDefinitionPanel.3"), true, editPanel, 3) {
                        @Override
                        protected boolean closeEnabled() {
                            return editPanel.validateFields();
                        }
                    };
                else
                    dlg = new EditDialog((Dialog) window, Messages.getString("RelationDefinitionPanel.3"), true, editPanel, 3) {
                        @Override
                        protected boolean closeEnabled() {
                            return editPanel.validateFields();
                        }
                    };
                // The outcome is read only after the dialog is shown and disposed; the combo
                // selections stay in editPanel and are read below.
                dlg.setVisible(true);
                dlg.dispose();
                if (dlg.isCanceled()) return;
                // The new definition stores the entity keys, not the entity objects; getValueAt
                // later maps those keys back to names through the model.
                FmeaRelationDefinition def = new FmeaRelationDefinition(null, editPanel.getSelectedEntity().getKey(), editPanel.getSelectedLinkedEntity().getKey(), editPanel.getSelectedType());
                _tRelationModel.addRow(def);
            }
        });
        _bRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The table installs no row sorter, so the selected view rows are the model rows,
                // which are indexes into _relationData.
                _tRelationModel.removeRows(_table.getSelectedRows());
            }
        });
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

    }

    /**
     * Add needs at least two entity types and Remove needs a selection; both stay off while the
     * panel is disabled.
     */
    void updateButtonStates() {
        _bAdd.setEnabled(_enabled && _definitionPanel._entityData.length >= 2);
        _bRemove.setEnabled(_enabled && _table.getSelectedRowCount() != 0);
    }

    /**
     * Redraws the table from the parent's current _relationData, then refreshes the path panel and
     * buttons; call it after the parent's data changes.
     */
    public void updateContent() {
        _tRelationModel.fireTableDataChanged();
        entityPathPanel.updateContent();
        updateButtonStates();
    }

    public void setPanelEnabled(boolean enabled) {
        _enabled = enabled;
        entityPathPanel.setPanelEnabled(enabled);
        updateButtonStates();
    }

    public EntityPathDefinitionPanel getEntityPathPanel() {
        return entityPathPanel;
    }

    /**
     * Table model providing access to relation definitions
     */
    private class RelationTableModel extends AbstractTableModel {
        /**
         * Column order is first entity, second entity, relation type; the edit panel labels reuse
         * keys 5 to 7 for the same fields.
         */
        private String[] columnNames = {Messages.getString("RelationDefinitionPanel.5"), Messages.getString("RelationDefinitionPanel.6"), Messages.getString("RelationDefinitionPanel.7")};

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Rows are read live from the parent's array, so the count follows each reload made in
         * addRow and removeRows.
         */
        public int getRowCount() {
            return _definitionPanel._relationData.length;
        }

        public boolean isCellEditable(int row, int col) {
            return (col == 2);
        }

        /**
         * Column 2 reports the relation type class so the table renders the enum value itself; any
         * other index gets null.
         */
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                case 1:
                    return String.class;
                case 2:
                    return FmeaRelationDefinition.Type.class;
            }
            return null;
        }

        public Object getValueAt(int row, int col) {
            FmeaRelationDefinition def = (FmeaRelationDefinition) _definitionPanel._relationData[row];
            switch (col) {
                case 0:
                    // Each entity column looks up the definition by its stored key and shows its
                    // name, so renaming an entity changes the table after the next refresh.
                    return _definitionPanel._fmea.getModel().getEntityDefinition(def.getEntityDef1()).getName();
                case 1:
                    return _definitionPanel._fmea.getModel().getEntityDefinition(def.getEntityDef2()).getName();
                case 2:
                    return def.getRelationType();
            }
            return null;
        }

        public void setValueAt(Object value, int row, int col) {
            FmeaRelationDefinition def = (FmeaRelationDefinition) _definitionPanel._relationData[row];
            switch (col) {
                case 0:
                    def.setEntity1(value.toString());
                    break;
                case 1:
                    def.setEntity2(value.toString());
                    break;
                // Only this branch is reached by cell editing, because only column 2 is editable;
                // the value comes from the relation type combo editor.
                case 2:
                    def.setRelationType((FmeaRelationDefinition.Type) value);
                    break;
            }
        }

        /**
         * Adds to the FMEA model first and then reloads _relationData from it, so the row order is
         * whatever the model returns rather than the end of the table.
         */
        public void addRow(FmeaRelationDefinition def) {
            _definitionPanel._fmea.addRelationDefinition(def);
            _definitionPanel._relationData = _definitionPanel._fmea.getModel().getRelationDefinitions();

            FmeaEntityDefinition entityDef1 = _definitionPanel._fmea.getModel().getEntityDefinition(def.getEntityDef1());
            FmeaEntityDefinition entityDef2 = _definitionPanel._fmea.getModel().getEntityDefinition(def.getEntityDef2());

            // The path panel receives the entity definitions, not the keys, so both are looked up
            // from the model before the call.
            _definitionPanel.getEntityPathPanel().addRelation(entityDef1, entityDef2);

            super.fireTableDataChanged();
        }

        public void removeRows(int[] rows) {
            // Every index is resolved against the array as it was before removal, because
            // _relationData is reloaded only after the loop; reloading inside it would shift later
            // indexes onto the wrong relations.
            for (int i = 0; i < rows.length; i++) {
                FmeaRelationDefinition def = (FmeaRelationDefinition) _definitionPanel._relationData[rows[i]];
                _definitionPanel._fmea.removeRelationDefinition(def);

                FmeaEntityDefinition entityDef1 = _definitionPanel._fmea.getModel().getEntityDefinition(def.getEntityDef1());
                FmeaEntityDefinition entityDef2 = _definitionPanel._fmea.getModel().getEntityDefinition(def.getEntityDef2());

                // The relation has already been removed from the model here, but its entity
                // definitions are still looked up by key for the path panel.
                _definitionPanel.getEntityPathPanel().removeRelation(entityDef1, entityDef2);
            }

            _definitionPanel._relationData = _definitionPanel._fmea.getModel().getRelationDefinitions();

            super.fireTableDataChanged();
        }
    }

    /**
     * Provides a panel to create or edit a relation definition
     */
    class EditRelationPanel extends JPanel {
        JLabel label1 = new JLabel(Messages.getString("RelationDefinitionPanel.5"));
        JLabel label2 = new JLabel(Messages.getString("RelationDefinitionPanel.6"));
        JLabel label3 = new JLabel(Messages.getString("RelationDefinitionPanel.7"));
        /**
         * Each entity combo gets its own model instance, so the two selections are independent.
         */
        JComboBox combo1 = new JComboBox(new EntityDefinitionComboBoxModel(_definitionPanel));
        JComboBox combo2 = new JComboBox(new EntityDefinitionComboBoxModel(_definitionPanel));
        JComboBox combo3 = new JComboBox(FmeaModelDefinitionPanel.relationTypes);

        /**
         * Creates a new panel to edit the relation definition
         */
        public EditRelationPanel() {
            super(new GridBagLayout());
            add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 20), 0, 0));
            add(label2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 20), 0, 0));
            add(label3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 5, 5, 20), 0, 0));
            add(combo1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            add(combo2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            add(combo3, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }

        /**
         * Retrieves the first entity definition for this relation
         *
         * @return a FMEA entity definition
         */
        public FmeaEntityDefinition getSelectedEntity() {
            return (FmeaEntityDefinition) combo1.getSelectedItem();
        }

        /**
         * Retrieves the second entity definition for this relation
         *
         * @return a FMEA entity definition
         */
        public FmeaEntityDefinition getSelectedLinkedEntity() {
            return (FmeaEntityDefinition) combo2.getSelectedItem();
        }

        /**
         * Retrieves the relation type between the two entity definitions
         *
         * @return a FMEA relation type
         */
        public FmeaRelationDefinition.Type getSelectedType() {
            return (FmeaRelationDefinition.Type) combo3.getSelectedItem();
        }

        /**
         * Set first entity definition pre-selected
         *
         * @param entity entity definition
         */
        public void setSelectedEntity(String entity) {
            combo1.setSelectedItem(entity);
        }

        /**
         * Set second entity definition pre-selected
         *
         * @param linkedEntity linked entity definition
         */
        public void setSelectedLinkedEntity(String linkedEntity) {
            combo2.setSelectedItem(linkedEntity);
        }

        /**
         * Set relation type pre-selected
         *
         * @param type relation type between the two entity definitions
         */
        public void setSelectedType(FmeaRelationDefinition.Type type) {
            combo3.setSelectedItem(type);
        }

        /**
         * Checks that selected elements are valid
         */
        public boolean validateFields() {
            // Entities are compared by identity. Then the model is asked for an existing relation
            // in each direction, since A to B and B to A count as duplicates with separate
            // messages; true only if all three checks pass.
            if (getSelectedEntity() == getSelectedLinkedEntity()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("RelationDefinitionPanel.8"), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (_definitionPanel._fmea.getModel().getRelationDefinition(getSelectedEntity(), getSelectedLinkedEntity()) != null) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("RelationDefinitionPanel.9"), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (_definitionPanel._fmea.getModel().getRelationDefinition(getSelectedLinkedEntity(), getSelectedEntity()) != null) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("RelationDefinitionPanel.10"), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
    }

}
