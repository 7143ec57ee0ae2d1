/*
 * Shows the FMEA model's entity definitions in a one-column table and lets the user add, edit,
 * rename and remove them. The table holds no copy of the data: it reads the owner's _entityData
 * array on every call, so each change first updates the model through _fmea, then reloads
 * _entityData, then fires a data-changed event. Add and Modify open a modal EditDialog around an
 * EditEntityPanel, which edits the entity's attributes through a second dialog holding an
 * EditAttributePanel. Each dialog's closeEnabled hook is answered by the panel's validateFields.
 * The _enabled flag controls every button and editable field, and any change to the entity table
 * tells the relation panel and the FMEA table panel to recompute their button states.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

class EntityDefinitionPanel extends JPanel
{
    /**
     * The owner panel is shared state for everything in this class: its _fmea model, its
     * _entityData snapshot and its sibling panels are read and written directly.
     */
    private final FmeaModelDefinitionPanel _definitionPanel;

    /**
     * Holds no rows of its own and reads the owner's _entityData on each call.
     */
    private EntityTableModel _tEntityModel;
    private JTable _table;
    private JScrollPane _scpane;

    private JButton _bAdd = new JButton( Messages.getString("EntityDefinitionPanel.1")); //$NON-NLS-1$
    private JButton _bModify = new JButton( Messages.getString("EntityDefinitionPanel.2")); //$NON-NLS-1$
    private JButton _bRemove = new JButton( Messages.getString("EntityDefinitionPanel.3")); //$NON-NLS-1$

    /**
     * When false, all buttons are disabled and cells are not editable. The edit panels read this
     * flag only in their constructors, so a dialog that is already open keeps the state it had
     * when it was created.
     */
    private boolean _enabled = true;

    EntityDefinitionPanel(FmeaModelDefinitionPanel panel)
    {
        super( new GridBagLayout());
        _definitionPanel = panel;

        _tEntityModel = new EntityTableModel();
        // EntityTableModel reports every cell as editable, so this override is the only place
        // where _enabled blocks inline editing. An inline edit of the name goes to
        // EntityTableModel.setValueAt.
        _table = new JTable(_tEntityModel) {
            public boolean isCellEditable(int row, int col)
            {
                return _enabled && super.isCellEditable( row, col);
            }
        };
        _scpane = new JScrollPane( _table);

        _table.setPreferredScrollableViewportSize( new Dimension(150,150));
        _table.getTableHeader().setReorderingAllowed(false);

        JPanel bPanel = new JPanel( new GridBagLayout());

        bPanel.add( _bAdd, new GridBagConstraints( 0,0,1,1, 0,0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        bPanel.add( _bModify, new GridBagConstraints( 0,1,1,1, 0,0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        // Giving the last button a vertical weight of 1 and a NORTH anchor puts the extra height
        // below it, so all three buttons stay at the top of their column.
        bPanel.add( _bRemove, new GridBagConstraints( 0,2,1,1, 0,1,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));

        // The scroll pane takes all spare width and height. The button column grows only
        // vertically.
        add( _scpane, new GridBagConstraints( 0,0,1,1, 1,1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
        add( bPanel, new GridBagConstraints( 1,0,1,1, 0,1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));

        _bAdd.addActionListener( new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The new definition is only edited in the dialog. It reaches the model only if
                // the dialog is not cancelled.
                FmeaEntityDefinition entityDef = new FmeaEntityDefinition(null);
                boolean create = editEntityDefinition( Messages.getString("EntityDefinitionPanel.4"), entityDef); //$NON-NLS-1$
                if( create)
                {
                    _definitionPanel._fmea.addEntityDefinition( entityDef);
                    _definitionPanel.getEntityPathPanel().addEntity( entityDef);
                    // _entityData must be reloaded before the event is fired, because getRowCount
                    // reads its length. Firing first would draw the table with the old row count.
                    _definitionPanel._entityData = _definitionPanel._fmea.getModel().getEntityDefinitions();
                    _tEntityModel.fireTableDataChanged();
                }
            }
        });

        _bModify.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow returns -1 when nothing is selected. updateButtonStates already
                // disables Modify unless exactly one row is selected.
                if( _table.getSelectedRow() == -1)
                    return;
                FmeaEntityDefinition entityDef = (FmeaEntityDefinition) _definitionPanel._entityData[_table.getSelectedRow()];
                // The dialog edits a copy, so Cancel leaves the listed entity unchanged. On OK,
                // copy() writes the accepted name and attributes back into the original object.
                FmeaEntityDefinition copy = entityDef.getCopy();
                boolean modified = editEntityDefinition( Messages.getString("EntityDefinitionPanel.5"), copy); //$NON-NLS-1$
                if( modified)
                {
                    entityDef.copy( copy);
                    _tEntityModel.fireTableDataChanged();
                }
            }
        });

        _bRemove.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // removeRows decides row by row which entities may go and reports the refused ones
                // itself.
                _tEntityModel.removeRows( _table.getSelectedRows());
            }
        });

        _table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent e) {
                        updateButtonStates();
                    }
                });
        // Fires on every change to the model, whether an add, modify, remove or inline rename, so
        // the relation panel and the FMEA table panel always recompute their buttons afterwards.
        _table.getModel().addTableModelListener( new TableModelListener()
        {
            public void tableChanged(TableModelEvent e) {
                _definitionPanel.getRelationPanel().updateButtonStates();
                _definitionPanel.getFmeaTablePanel().updateButtonStates();
            }
        });
    }

    /**
     * Add depends only on _enabled. Modify needs exactly one selected row and Remove needs at
     * least one. For example, with three rows selected Modify is off and Remove is on.
     */
    private void updateButtonStates()
    {
        _bAdd.setEnabled( _enabled);
        _bModify.setEnabled( _enabled && _table.getSelectedRowCount()==1);
        _bRemove.setEnabled( _enabled && _table.getSelectedRowCount()!=0);
    }

    /**
     * Rereads the current _entityData and recomputes the buttons. The table cannot detect on its
     * own that the owner replaced the array.
     */
    public void updateContent()
    {
        _tEntityModel.fireTableDataChanged();
        updateButtonStates();
    }

    /**
     * Takes effect at once for the table and buttons. Edit panels pick up the new value only when
     * they are next constructed.
     */
    public void setPanelEnabled( boolean enabled)
    {
        _enabled = enabled;
        updateButtonStates();
    }

    /**
     * Returns true when the dialog ends without cancel. The panel changes entityDef in place:
     * attribute edits apply immediately and validateFields writes the name. The caller therefore
     * decides what to keep: Add stores the new object, and Modify copies the edited copy back.
     */
    public boolean editEntityDefinition(String title, FmeaEntityDefinition entityDef)
    {
        final EditEntityPanel editPanel = new EditEntityPanel( entityDef);
        // The owner's window becomes the dialog's parent. A Frame uses the Frame constructor;
        // anything else, including a null ancestor, goes to the Dialog cast.
        Window window = SwingUtilities.getWindowAncestor(_definitionPanel);

        EditDialog dlg = null;

        if( window instanceof Frame)
            dlg = new EditDialog( (Frame)window, title, true, editPanel, 3) {
                protected boolean closeEnabled()
                {
                    return editPanel.validateFields();
                }
            };
            else dlg = new EditDialog( (Dialog)window, title, true, editPanel, 3) {
                protected boolean closeEnabled()
                {
                    return editPanel.validateFields();
                }
            };

            // The dialog is modal, so setVisible blocks until it closes. isCanceled is read from
            // the dialog object after dispose.
            dlg.setVisible(true);
            dlg.dispose();
        if (dlg.isCanceled())
            return false;
        return true;
    }

    /**
     * Single-column model whose rows are the owner's _entityData entries, each cast to
     * FmeaEntityDefinition.
     */
    private class EntityTableModel extends AbstractTableModel
    {
        private String[] columnNames = { Messages.getString("EntityDefinitionPanel.6")}; //$NON-NLS-1$

        public String getColumnName( int col) { return columnNames[col]; }

        public int getColumnCount() { return columnNames.length; }

        public int getRowCount() { return _definitionPanel._entityData.length; }

        /**
         * Only column 0 exists, so the null fallback is never reached.
         */
        public Class getColumnClass( int col)
        {
            switch (col)
            {
                case 0: return String.class;
            }
            return null;
        }

        public boolean isCellEditable( int r, int c) { return true; }

        public Object getValueAt( int row, int col)
        {
            FmeaEntityDefinition def = (FmeaEntityDefinition)_definitionPanel._entityData[ row];

            switch (col)
            {
                case 0: return def.getName();
            }
            return null;
        }
        public void setValueAt( Object value, int row, int col)
        {
            FmeaEntityDefinition def = (FmeaEntityDefinition)_definitionPanel._entityData[ row];

            switch (col)
            {
                case 0:
                    // Renames the entity directly from the cell text without passing through
                    // EditEntityPanel.validateFields. The full data-changed event also reaches the
                    // listener that updates the sibling panels.
                    def.setName( value.toString());
                    super.fireTableDataChanged();
                    break;
            }
        }

        /**
         * Row indices refer to the _entityData snapshot, which is reloaded only after the loop, so
         * every index stays valid while entities are removed from the model. For example, with
         * rows {0,2} selected where row 0 is used by a relation, row 0 shows an error and stays,
         * row 2 is removed, and the table then lists the remaining entries.
         */
        public void removeRows( int[] rows)
        {
            for( int i = 0; i < rows.length; i++)
            {
                FmeaEntityDefinition def = (FmeaEntityDefinition) _definitionPanel._entityData[rows[i]];
                // The relation check runs first, so an entity used both by a relation and by a
                // table column only shows the relation message.
                if(_definitionPanel._fmea.getModel().existRelationDefinition(def))
                {
                    String msg = Messages.msgFormat("EntityDefinitionPanel.7", def.getName()); //$NON-NLS-1$
                    JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EntityDefinitionPanel.this),
                                    msg,
                                    Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    if(_definitionPanel._fmea.getModel().getTableDefinition().existColumnDefinition( def))
                    {
                        String msg = Messages.msgFormat("EntityDefinitionPanel.10", def.getName()); //$NON-NLS-1$
                        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EntityDefinitionPanel.this),
                                msg,
                                Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        // The entity is taken out of the entity path panel before it is removed
                        // from the model.
                        _definitionPanel.getEntityPathPanel().removeEntity( def);
                        _definitionPanel._fmea.removeEntityDefinition( def);
                    }
                }
            }
            // A single reload and one event cover the whole batch.
            _definitionPanel._entityData = _definitionPanel._fmea.getModel().getEntityDefinitions();
            super.fireTableDataChanged();
        }

    }

    /**
     * Edits one entity definition. Attribute adds, modifications and removals apply immediately to
     * the object passed in, while the name is written only when validateFields succeeds.
     */
    class EditEntityPanel extends JPanel
    {
        private FmeaEntityDefinition entityDefinition = null;
        /**
         * Ordered snapshot of the entity's attributes, built by getAttributeDefinitions with
         * Reference attributes first. It is rebuilt after every attribute change, and the table
         * rows index into it.
         */
        private Object[] attributeData = new Object[0];

        private class AttributeTableModel extends AbstractTableModel
        {
            private String[] columnNames = { Messages.getString("EntityDefinitionPanel.13"), Messages.getString("EntityDefinitionPanel.14") }; //$NON-NLS-1$ //$NON-NLS-2$

            public String getColumnName( int col) { return columnNames[col]; }

            public int getColumnCount() { return columnNames.length; }

            /**
             * Returns 0 rows when no definition is set. Otherwise the row count is the length of
             * the snapshot.
             */
            public int getRowCount() { return entityDefinition == null ? 0 : attributeData.length; }

            public Class getColumnClass( int col)
            {
                switch (col)
                {
                    case 0: return String.class;
                    case 1: return FmeaAttributeDefinition.Type.class;
                }
                return null;
            }

            /**
             * No setValueAt or isCellEditable override is present, so AbstractTableModel keeps
             * every cell read-only. Changes go through the buttons and dialogs instead.
             */
            public Object getValueAt( int row, int col)
            {
                FmeaAttributeDefinition def = (FmeaAttributeDefinition) attributeData[row];

                switch (col)
                {
                    case 0: return def.getName();
                    case 1: return def.getType();
                }
                return null;
            }

            /**
             * For each selected row: an attribute used by a column of the table definition is
             * refused with a message, a Reference attribute is skipped without a message, and any
             * other attribute is removed from the entity. Indices stay valid because the snapshot
             * is rebuilt only after the loop.
             */
            public void removeRows( int[] rows)
            {
                for( int i = 0; i < rows.length; i++)
                {
                    FmeaAttributeDefinition def = (FmeaAttributeDefinition) attributeData[rows[i]];
                    if(_definitionPanel._fmea.getModel().getTableDefinition().existColumnDefinition(entityDefinition, def))
                    {
                        String msg = Messages.msgFormat("EntityDefinitionPanel.15", def.getName()); //$NON-NLS-1$
                        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EntityDefinitionPanel.this),
                                msg,
                                Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                    }
                    else{
                        // Remove is disabled only when the single selected row is a Reference. In
                        // a multi-row selection, references are skipped here instead.
                        if(!(def.getType() instanceof FmeaAttributeDefinition.Reference))
                            entityDefinition.removeAttributeDefinition( def);
                    }
                }
                attributeData = getAttributeDefinitions();
                super.fireTableDataChanged();
            }
        }

        private AttributeTableModel tAttributeModel = new AttributeTableModel();
        JTable table = new JTable( tAttributeModel);
        JScrollPane scpane = new JScrollPane( table);
        JPanel pAttributes = new JPanel( new GridBagLayout());

        JLabel label = new JLabel( Messages.getString("EntityDefinitionPanel.18")); //$NON-NLS-1$
        JTextField field = new JTextField(20);

        TitledBorder border = new TitledBorder( Messages.getString("EntityDefinitionPanel.19")); //$NON-NLS-1$
        JButton bAdd = new JButton( Messages.getString("EntityDefinitionPanel.1")); //$NON-NLS-1$
        JButton bModify = new JButton( Messages.getString("EntityDefinitionPanel.2")); //$NON-NLS-1$
        JButton bRemove = new JButton( Messages.getString("EntityDefinitionPanel.3")); //$NON-NLS-1$

        public EditEntityPanel(final FmeaEntityDefinition entityDef)
        {
            super( new GridBagLayout());
            entityDefinition = entityDef;
            // The snapshot must exist before the table is first painted, because the model indexes
            // into it.
            attributeData = getAttributeDefinitions();

            table.setPreferredScrollableViewportSize( new Dimension(200,100));

            // JTable has no default renderer registered for String, so the name column uses this
            // Object renderer too. The super call resets the font to the table's font on every
            // call, so only row 0 is drawn bold. Because of the ordering in
            // getAttributeDefinitions, row 0 is a Reference attribute whenever the entity has one.
            table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component comp = super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, column);
                    if( row != 0)
                        return this;

                    comp.setFont( new Font( comp.getFont().getFamily(),Font.BOLD, comp.getFont().getSize()));
                    return comp;
                }
            });

            // The type column is capped at 70 pixels and cannot be resized.
            table.getColumnModel().getColumn( 1).setMaxWidth( 70);
            table.getColumnModel().getColumn( 1).setResizable(false);

            pAttributes.setBorder( border);

            // The scroll pane spans the three button columns. Remove carries weightx 1 and absorbs
            // the spare width, which packs the buttons to the left.
            pAttributes.add( scpane, new GridBagConstraints( 0,0,3,1, 1,1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
            pAttributes.add( bAdd, new GridBagConstraints( 0,1,1,1, 0,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
            pAttributes.add( bModify, new GridBagConstraints( 1,1,1,1, 0,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
            pAttributes.add( bRemove, new GridBagConstraints( 2,1,1,1, 1,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));

            add( label, new GridBagConstraints( 0,0,1,1, 0,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,10), 0,0));
            add( field, new GridBagConstraints( 1,0,1,1, 1,0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
            add( pAttributes, new GridBagConstraints( 0,1,2,1, 1,1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));

            field.setText( entityDefinition.getName());
            // Read once at construction, like the button states set by the next call.
            field.setEnabled( _enabled);
            updateButtonStates();
            bAdd.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Passing null puts EditAttributePanel in create mode, where it builds a fresh
                    // definition.
                    FmeaAttributeDefinition attDef = editAttributeDefinition( Messages.getString("EntityDefinitionPanel.23"), null); //$NON-NLS-1$
                    if( attDef != null)
                    {
                        entityDefinition.addAttributeDefinition( attDef);
                        attributeData = getAttributeDefinitions();
                        tAttributeModel.fireTableDataChanged();
                    }
                }
            });
            bModify.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if( table.getSelectedRow() == -1)
                        return;
                    FmeaAttributeDefinition attDef = (FmeaAttributeDefinition) attributeData[table.getSelectedRow()];
                    // The dialog works on a copy, so Cancel leaves the listed attribute untouched.
                    // The accepted copy is passed to addAttributeDefinition and the snapshot is
                    // rebuilt.
                    attDef = editAttributeDefinition( Messages.getString("EntityDefinitionPanel.24"), attDef.getCopy()); //$NON-NLS-1$
                    if( attDef == null)
                        return;
                    entityDefinition.addAttributeDefinition( attDef);
                    attributeData = getAttributeDefinitions();
                    tAttributeModel.fireTableDataChanged();
                }
            });
            bRemove.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tAttributeModel.removeRows( table.getSelectedRows());
                }
            });

            table.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener()
                    {
                        public void valueChanged(ListSelectionEvent e) {
                            updateButtonStates();
                        }
                    });
        }

        /**
         * When enabled, bAdd is not touched here and keeps its enabled state. Modify requires
         * exactly one selected row that is not a Reference. Remove requires a non-empty selection
         * that is not a single Reference. For example, two rows where one is a reference leaves
         * Remove enabled, and removeRows then skips the reference.
         */
        public void updateButtonStates()
        {
            if( _enabled == false)
            {
                bAdd.setEnabled( false);
                bModify.setEnabled( false);
                bRemove.setEnabled( false);
                return;
            }

            if( table.getSelectedRowCount() != 1)
                bModify.setEnabled( false);
            else
            {
                FmeaAttributeDefinition attDef = (FmeaAttributeDefinition) attributeData[ table.getSelectedRow()];
                bModify.setEnabled( !(attDef.getType() instanceof FmeaAttributeDefinition.Reference));
            }

            if( table.getSelectedRowCount() == 0)
                bRemove.setEnabled( false);
            else
            {
                // getSelectedRow returns the first selected row. Its type matters only when
                // exactly one row is selected.
                FmeaAttributeDefinition attDef = (FmeaAttributeDefinition) attributeData[ table.getSelectedRow()];
                bRemove.setEnabled( table.getSelectedRowCount() != 1 ||
                                    !(attDef.getType() instanceof FmeaAttributeDefinition.Reference));
            }
        }

        public FmeaEntityDefinition getEntityDefinition()
        {
            return entityDefinition;
        }

        // Reference attributes are listed first
        private Object[] getAttributeDefinitions()
        {
            // Inserting each reference at index 0 reverses the order of the references while
            // keeping other attributes in order. For example, [a(ref), b, c(ref)] becomes [c, a,
            // b].
            Object[] attr = entityDefinition.getAttributeDefinitions();
            List l = new ArrayList();

            for( int i = 0; i < attr.length; i++)
            {
                FmeaAttributeDefinition att = (FmeaAttributeDefinition) attr[i];
                if( att.getType() instanceof FmeaAttributeDefinition.Reference)
                    l.add( 0, att);
                else
                    l.add( att);
            }

           return l.toArray();
        }

        /**
         * Refuses an empty name. When the name differs from the current one, it also refuses an
         * exact, case-sensitive match with any entry in the owner's _entityData. Only the length
         * is checked, so a name made of spaces passes.
         */
        public boolean validateFields()
        {
            String name = field.getText();
            if( name.length() == 0)
            {
                JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EditEntityPanel.this),
                                Messages.getString("EntityDefinitionPanel.25"), //$NON-NLS-1$
                                Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Keeping the same name skips the duplicate search, so the entity's own entry in
            // _entityData does not count as a clash.
            if( !entityDefinition.getName().equals( name))
            {
                // vérification qu'il y est pas déjà une entité avec le même nom
                for( int i = 0; i < _definitionPanel._entityData.length; i++)
                {
                    FmeaEntityDefinition entityDef = (FmeaEntityDefinition) _definitionPanel._entityData[i];
                    if( name.equals(entityDef.getName()))
                    {
                        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EditEntityPanel.this),
                                        Messages.getString("EntityDefinitionPanel.26"), //$NON-NLS-1$
                                        Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                        JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            // The name is written only after every check passes, so a refused attempt leaves
            // entityDefinition unchanged.
            entityDefinition.setName( name);
            return true;
        }

        /**
         * Returns null on cancel. Otherwise it returns the panel's definition: the new object in
         * create mode, or the copy that was passed in.
         */
        public FmeaAttributeDefinition editAttributeDefinition(String title, FmeaAttributeDefinition attDef)
        {
            final EditAttributePanel editPanel = new EditAttributePanel( attDef);
            Window window = SwingUtilities.getWindowAncestor(_definitionPanel);

            EditDialog dlg = null;

            if( window instanceof Frame)
                dlg = new EditDialog( (Frame)window, title, true, editPanel, 3) {
                    protected boolean closeEnabled()
                    {
                        return editPanel.validateFields();
                    }
            };
                else dlg = new EditDialog( (Dialog)window, title, true, editPanel, 3) {
                protected boolean closeEnabled()
                    {
                        return editPanel.validateFields();
                    }
            };

            dlg.setVisible(true);
            dlg.dispose();
            if( dlg.isCanceled())
                return null;

            return editPanel.getAttributeDefinition();
        }

        /**
         * Edits the name and type of a single attribute. It holds a new definition in create mode
         * or the object passed in, and writes changes into it only from validateFields.
         */
        class EditAttributePanel extends JPanel
        {
            private boolean create = false;
            private FmeaAttributeDefinition attributeDefinition = null;

            private JLabel label1 = new JLabel( Messages.getString("EntityDefinitionPanel.27")); //$NON-NLS-1$
            private JLabel label2 = new JLabel( Messages.getString("EntityDefinitionPanel.28")); //$NON-NLS-1$
            private JTextField _attrField = new JTextField(20);
            /**
             * The four types offered here are the only ones the dialog can assign, so
             * FmeaAttributeDefinition.Reference cannot be chosen. Modify is disabled for reference
             * attributes.
             */
            private Object[] items = new Object[] {
                                FmeaAttributeDefinition.String_2,
                                FmeaAttributeDefinition.Integer_2,
                                FmeaAttributeDefinition.Double_2,
                                FmeaAttributeDefinition.Enumeration };

            private  JComboBox combo  = new JComboBox( items);

            public EditAttributePanel( FmeaAttributeDefinition attributeDef)
            {
                super( new GridBagLayout());
                // A null argument means create mode, which forces the duplicate-name check in
                // validateFields even when the name is unchanged.
                create = attributeDef == null;
                attributeDefinition = create ? new FmeaAttributeDefinition( null) : attributeDef;

                add( label1, new GridBagConstraints( 0,0,1,1, 0,0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,10), 0,0));
                add( label2, new GridBagConstraints( 0,1,1,1, 0,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,10), 0,0));
                add( _attrField, new GridBagConstraints( 1,0,1,1, 0,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,10), 0,0));
                add( combo, new GridBagConstraints( 1,1,1,1, 0,0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,10), 0,0));

                _attrField.setText( attributeDefinition.getName());
                combo.setSelectedItem( attributeDefinition.getType());
                // Read once at construction, like the other uses of _enabled in the edit panels.
                _attrField.setEnabled( _enabled);
                combo.setEnabled( _enabled);
            }

            public boolean validateFields()
            {
                String name = _attrField.getText();
                if( name.length() == 0)
                {
                    JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EditAttributePanel.this),
                                    Messages.getString("EntityDefinitionPanel.25"), //$NON-NLS-1$
                                    Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Checks the name against the enclosing panel's attributeData, which includes
                // Reference attributes. When an existing attribute keeps its name, the check is
                // skipped so it does not collide with itself.
                if( create == true || !attributeDefinition.getName().equals( name))
                {
                // vérification qu'il y est pas déjà un attribut avec le même nom dans la même entité
                for( int i = 0; i < attributeData.length; i++)
                {
                    FmeaAttributeDefinition attDef = (FmeaAttributeDefinition) attributeData[i];
                    if( name.equals( attDef.getName()))
                    {
                        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EditAttributePanel.this),
                                        Messages.getString("EntityDefinitionPanel.30"), //$NON-NLS-1$
                                        Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                        JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                }
                // Casting a null selection is allowed, so the null test just below is what rejects
                // a dialog with no type chosen.
                FmeaAttributeDefinition.Type type = (FmeaAttributeDefinition.Type) combo.getSelectedItem();
                if( combo.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( EditAttributePanel.this),
                                    Messages.getString("EntityDefinitionPanel.31"), //$NON-NLS-1$
                                    Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Name and type are written together and only after all checks pass.
                attributeDefinition.setName( name);
                attributeDefinition.setType( type);

                return true;
            }
            public FmeaAttributeDefinition getAttributeDefinition()
            {
                return attributeDefinition;
            }
        }
    }
}
