/*
 * Modal dialog that lists external FMEA references in a table and lets the user add, edit and
 * remove them. Add and Edit both go through ExternalFmeaReferenceUtility: it first picks an FMEA,
 * excluding the folder given to setSource, then picks references from it, and either step
 * returning null aborts. The folder and application given to setSource and setApplication are read
 * on each add or edit. Button states and column widths are refreshed whenever the row count
 * changes, and OK is enabled only while at least one reference is listed.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReferenceTableModel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class ExternalFmeaReferencePanel extends JDialog {

    /**
     * Starts true, so closing the window without a button reads as a cancel; only OK sets it
     * false.
     */
    private boolean                       _canceled       = true;

    /**
     * Row indices from _table are used directly as model indices, since no row sorter is
     * installed.
     */
    private ExternalFmeaReferenceTableModel _dataModel = new ExternalFmeaReferenceTableModel();

    private JTable                        _table          = new JTable(_dataModel);

    private JScrollPane                   _scrollpane     = new JScrollPane(_table);

    private JButton                       _bAdd           = new JButton(Messages.getString("ExternalFmeaReferencePanel.3")); //$NON-NLS-1$

    private JButton                       _bEdit          = new JButton(Messages.getString("ExternalFmeaReferencePanel.4")); //$NON-NLS-1$

    private JButton                       _bRemove        = new JButton(Messages.getString("ExternalFmeaReferencePanel.5")); //$NON-NLS-1$

    private JButton                       _bOk            = new JButton(Messages.getString("ExternalFmeaReferencePanel.6")); //$NON-NLS-1$

    private JButton                       _bCancel        = new JButton(Messages.getString("ExternalFmeaReferencePanel.7")); //$NON-NLS-1$

    /**
     * Folder excluded from FMEA selection in both add and edit.
     */
    DBFolder          _dbFolder;
    CeciliaAppl                           _application;

    /**
     * Auto-resize is turned off so the widths set by resizeTableToContent are kept and wide
     * content scrolls horizontally instead of being squeezed.
     */
    public ExternalFmeaReferencePanel(Frame owner, String title) throws HeadlessException {
        super(owner, title, true);
        setModal(true);
        // Called while the table is still empty, so Edit, Remove and OK all start disabled.
        updateComponentStates();

        JPanel tPanel = new JPanel();
        tPanel.setLayout(new GridBagLayout());
        tPanel.add(_scrollpane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel bPanel = new JPanel(new GridBagLayout());
        bPanel.add(_bAdd, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(_bEdit, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(_bRemove, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(_bOk, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(_bCancel, new GridBagConstraints(0, 6, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        panel.add(tPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(bPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        _table.getTableHeader().setReorderingAllowed(false);
        _table.setPreferredScrollableViewportSize(new Dimension(500, 200));
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        getContentPane().add(panel);

        defineListeners();
        pack();

        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }

    public void setSource(DBFolder dbFolder)
    {
        _dbFolder = dbFolder;
    }

    public void setApplication(CeciliaAppl appl)
    {
        _application = appl;
    }

    /**
     * Copies the collection, then refreshes buttons because the row count decides whether OK is
     * enabled, and refits the columns to the new content.
     */
    public void setReferences(Collection<ExternalFmeaReference> references) {
        List<ExternalFmeaReference> lst = new ArrayList<ExternalFmeaReference>(references);
        _dataModel.setReferences(lst);
        updateComponentStates();
        resizeTableToContent(_table);
    }

    public Collection<ExternalFmeaReference> getReferences() {
        return new ArrayList<ExternalFmeaReference>(_dataModel.getReferences());
    }

    public boolean canceled() {
        return _canceled;
    }

    /**
     * Example: with an empty table only Add and Cancel can be pressed; with rows but no selection,
     * Add, OK and Cancel are enabled.
     */
    public void updateComponentStates() {
        int count = _table.getSelectedRowCount();
        _bAdd.setEnabled(true);
        _bEdit.setEnabled(count != 0);
        _bRemove.setEnabled(count != 0);
        _bOk.setEnabled(_table.getRowCount() != 0);
    }

    protected void defineListeners() {
        _bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doAddExternalFmeaReference();
            }
        });

        _bEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doEditExternalFmeaReference();
            }
        });

        _bRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRemoveExternalFmeaReferences();
            }
        });

        _bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _canceled = false;
                setVisible(false);
                dispose();
            }
        });

        _bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _canceled = true;
                setVisible(false);
                dispose();
            }
        });

        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateComponentStates();
            }
        });

        _table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
                    doEditExternalFmeaReference();
                }
            }
        });
    }

    /**
     * Pre-selects a folder for the chooser: the selected reference's folder when exactly one row
     * is selected, otherwise the first row's folder; with an empty table no folder is
     * pre-selected.
     */
    void doAddExternalFmeaReference() {
        ExternalFmeaReference ref = null;
        if (_table.getRowCount() != 0) {
            if (_table.getSelectedRowCount() == 1) {
                ref = _dataModel.getReference(_table.getSelectedRow());
            } else {
                ref = _dataModel.getReference(0);
            }
        }

        ExternalFmeaReferenceUtility util = new ExternalFmeaReferenceUtility();
        util.setApplication(_application).setFolderExclude(_dbFolder);
        if (ref != null) {
            util.setFolderSelect(ref.getDBFolder());
        }

        DBTableFMEA dbFMEA = util.selectFMEA(this);
        if (dbFMEA == null) {
            return;
        }

        List<ExternalFmeaReference> selecteds = util.selectReferencies(false, dbFMEA);
        if (selecteds == null) {
            return;
        }

        // The references returned by the utility are appended as they are, then buttons and column
        // widths are refreshed for the new row count.
        _dataModel.addReferences(selecteds);
        updateComponentStates();
        resizeTableToContent(_table);
    }

    /**
     * Works only with exactly one selected row; a reference whose folder ID is -1 is left
     * unchanged and no dialog opens.
     */
    void doEditExternalFmeaReference() {
        if (_table.getSelectedRowCount() != 1) {
            return;
        }

        int row = _table.getSelectedRow();
        ExternalFmeaReference ref = _dataModel.getReference(row);
        if (ref.getDBFolder().getID() == -1L) {
            return;
        }

        ExternalFmeaReferenceUtility util = new ExternalFmeaReferenceUtility();
        util.setApplication(_application).setFolderExclude(_dbFolder);
        util.setFolderSelect(ref.getDBFolder());

        DBTableFMEA dbFMEA = util.selectFMEA(this);
        if (dbFMEA == null) {
            return;
        }

        // Only the first returned reference replaces the row; a null or empty result leaves the
        // row unchanged.
        List<ExternalFmeaReference> selecteds = util.selectReferencies(true, dbFMEA, ref);
        if ((selecteds == null) || (selecteds.size() == 0)) {
            return;
        }

        _dataModel.modifyExternalFmeaReference(row, selecteds.get(0));
    }

    /**
     * Removes the selected rows, then refreshes buttons and widths, since OK is disabled once the
     * last row is gone.
     */
    private void doRemoveExternalFmeaReferences() {
        if (_table.getSelectedRowCount() == 0) {
            return;
        }

        _dataModel.removeReferences(_table.getSelectedRows());
        updateComponentStates();
        resizeTableToContent(_table);
    }

    /**
     * Each column's width is the header text width plus 20 pixels, widened to the widest cell text
     * plus 10. Example: a 60-pixel header gives 80, and a 95-pixel cell raises it to 105. With no
     * rows the widths are left as they were.
     */
    private void resizeTableToContent(JTable table) {
        FontMetrics fm = table.getFontMetrics(table.getFont());
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn tableCol = table.getColumnModel().getColumn(col);
            int w = fm.stringWidth(tableCol.getHeaderValue().toString()) + 20;

            if (table.getRowCount() > 0) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    Object cell = table.getValueAt(row, col);
                    w = Math.max(w, fm.stringWidth(cell.toString()) + 10);
                }
                tableCol.setPreferredWidth(w);
            }
        }
    }
}
