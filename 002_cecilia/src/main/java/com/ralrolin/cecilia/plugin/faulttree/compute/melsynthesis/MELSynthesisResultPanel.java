/*
 * Shows the MEL synthesis as a sortable table. The first column lists event names, and each other
 * column is one folder's result. A cell is green when both objectives hold and red otherwise, with
 * a tooltip naming the failed objective. The header tooltip sums up the folder's path, top event,
 * configuration, severity, computation parameters, nominal probability and any error recorded by
 * the generator. An export button writes the results and the grid to a user-chosen file through
 * MELSynthesisExport. Through PlugPanel the panel answers the host's title, default size and icon
 * queries.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class MELSynthesisResultPanel extends JPanel implements PlugPanel {

    /**
     * Reads directly from the list and map it is given. Model column c > 0 maps to results index
     * c-1 and to index c-1 of each row's cell list, so the two must stay aligned.
     */
    public static class MELSynthesisTableModel extends DefaultTableModel {
        public static final int IDX_EVENTNAME = 0;

        private final List<MELResult> _melResults;

        private final Map<String, List<MELSynthesisCell>> _eventsToProba;

        public MELSynthesisTableModel(List<MELResult> melResults, Map<String, List<MELSynthesisCell>> eventsToProba) {
            _melResults = melResults;
            _eventsToProba = eventsToProba;
        }

        @Override
        public int getRowCount() {
            // A null map gives an empty table; a null results list gives no columns.
            if (_eventsToProba == null) {
                return 0;
            }
            return _eventsToProba.size();
        }

        @Override
        public Class< ? > getColumnClass(int columnIndex) {

            if (columnIndex == 0) {
                return String.class;
            }
            return MELSynthesisCell.class;
        }

        @Override
        public int getColumnCount() {
            if (_melResults == null) {
                return 0;
            }
            return _melResults.size() + 1;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return ResCompute.getString("MSG_MEL_EVENT_NAME");
            }
            // Columns are titled by the tree, meaning the parent folder's name, with the top event
            // in parentheses only when the two differ. For example, tree A with top event T gives
            // "A (T)".
            String topEvent = _melResults.get(column - 1).getEqu().getTopEvent().getName();
            String treeName = _melResults.get(column - 1).getEqu().getDBFolder().getParent().getName();

            if (topEvent.equals(treeName)) {
                return topEvent;
            }
            else {
                StringBuilder sb = new StringBuilder();
                sb.append(treeName).append(" (").append(topEvent).append(')');
                return sb.toString();
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Rows have no stored index; the event name is found by walking the map's keys.
            final String nameEvent = getNameEvent(row);
            if (column == 0) {
                return nameEvent;
            }
            return _eventsToProba.get(nameEvent).get(column - 1);
        }

        // Rows follow the iteration order of the event map
        private String getNameEvent(int row) {
            // Steps the key iterator row+1 times, so each lookup costs O(row). A row past the end
            // yields the last key, and an empty map yields null.
            final Iterator<String> iterator = _eventsToProba.keySet().iterator();
            String nameEvent = null;
            for (int i = 0; i <= row && iterator.hasNext(); i++) {
                nameEvent = iterator.next();
            }
            return nameEvent;
        }

    }

    private static Logger _LOG = Logger.getLogger(MELSynthesisResultPanel.class.getPackage().getName());
    
    private final CeciliaAppl _cAppl;
    private final List<MELResult> _results;
    private final Map<DBFolder, GeneralError<DBFolder>> _errors;
    private final Map<String, List<MELSynthesisCell>> _eventsToProba;

    /**
     * Only references are kept; the errors map, keyed by folder, feeds the header tooltips.
     */
    public MELSynthesisResultPanel(CeciliaAppl cAppl, List<MELResult> results,
            Map<DBFolder, GeneralError<DBFolder>> errors, Map<String, List<MELSynthesisCell>> eventsToProba) {
        super(new GridBagLayout());
        _errors = errors;

        _cAppl = cAppl;
        _results = results;
        _eventsToProba = eventsToProba;

        doCreate();
    }

    private void doCreate() {
        final JButton exportButton = new JButton(ResCompute.getString("MSG_MEL_EXPORT_EXCEL"));
        exportButton.addActionListener(e -> exportExcel());
        add(exportButton,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                        new Insets(10, 0, 0, 10), 0, 0));

        final MELSynthesisTableModel tableModel = new MELSynthesisTableModel(_results, _eventsToProba);
        // The subclass adds a cell renderer for the result columns and a header that gives
        // per-column tooltips.
        final JTable table = new JTable(tableModel) {
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // The event-name column keeps the default renderer; every other column gets a new
                // renderer on each call.
                if (column == 0) {
                    return super.getCellRenderer(row, column);

                }
                else {
                    return new DefaultTableCellRenderer() {
                        @Override
                        public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected,
                                boolean hasFocus, int jrow, int jcol) {
                            final JLabel lbl = (JLabel) super.getTableCellRendererComponent(jtable, value, isSelected,
                                    hasFocus, jrow, jcol);
                            // JTable.getValueAt maps view coordinates through the row sorter, so
                            // sorted rows still show their own cells.
                            final MELSynthesisCell cell = (MELSynthesisCell) jtable.getValueAt(jrow, jcol);
                            final String probaStr = cell.getProbability();
                            // Null, empty and "NaN" texts all show as "-", which covers the
                            // generator's placeholder cells.
                            String text = probaStr == null || probaStr.isEmpty() ? "-"
                                    : probaStr.equals(String.valueOf(Double.NaN)) ? "-" : probaStr;
                            lbl.setText(text);
                            // A new renderer starts with no tooltip, so cells without a message
                            // never show a stale one.
                            if (cell.getMess() != null && !cell.getMess().isEmpty()) 
                                lbl.setToolTipText(cell.getMess());
                            
                            // Placeholder cells have isOK false, so their "-" is drawn in red.
                            lbl.setForeground( cell.isOK() ? Color.GREEN : Color.RED );
                            return lbl;
                        }
                    };
                }
            }

            @Override
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader(columnModel) {
                    @Override
                    public String getToolTipText(MouseEvent e) {
                        Point p = e.getPoint();
                        // The mouse x gives a view column, which is turned into a model index so
                        // the tooltip matches even after columns are dragged.
                        int index = columnModel.getColumnIndexAtX(p.x);
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        if (realIndex == 0) {
                            return null;
                        }
                        MELResult melResult = _results.get(realIndex - 1);
                        FTEquation ftEquation = melResult.getEqu();
                        final String topEvent = ftEquation.getTopEvent().getName();
                        final String treeName = ftEquation.getDBFolder().getParent().getName();
                        final String refPath = ftEquation.getRefPath();
                        StringBuilder sb = new StringBuilder();
                        sb.append("<html>");
                        sb.append(refPath);
                        // The top-event line is added only when it differs from the tree name, the
                        // same rule as the column title.
                        if (!topEvent.equals(treeName)) {
                            sb.append("<br>");
                            sb.append(ResCompute.getString("DLG_RESULT_INFO_ROOT"));
                            sb.append(": ").append(topEvent);
                        }
                        sb.append("<br>");
                        sb.append(ResCompute.getString("DLG_RESULT_INFO_CONFIG"));
                        sb.append(": ");
                        // A null config means the equation had no configs when the results were
                        // generated.
                        if (melResult.getConfig() != null) {
                            sb.append(melResult.getConfig());
                        }
                        else {
                            sb.append("Default");
                        }
                        String criticity = melResult.getEqu().getCriticityLevel();
                        if (criticity != null) {
                            sb.append("<br>");
                            sb.append(ResCompute.getString("MSG_MEL_EXPORT_SEVERITY"));
                            sb.append(": ").append(criticity);
                        }
                        if (melResult.getParameters() != null) {
                            // The truncation line appears only for a positive limit order.
                            if (melResult.getParameters().getLimitOrder() > 0) {
                                sb.append("<br>");
                                sb.append(ResMsgVoc.getString("VOC_TRUNCATED"));
                                sb.append(": ").append(melResult.getParameters().getLimitOrder());
                            }
                            sb.append("<br>");
                            sb.append(ResMsgVoc.getString("VOC_TYPE"));
                            sb.append(": ").append(melResult.getParameters().getTypeProbability().getLabel());
                            sb.append("<br>");
                            sb.append(ResMsgVoc.getString("VOC_TIME"));
                            sb.append(": ").append(melResult.getParameters().getMissionTimeH());
                        }
                        if (melResult.getMelResult() != null && melResult.getMelResult().getNominalItem() != null) {
                            sb.append("<br>");
                            sb.append(ResCompute.getString("MSG_MEL_EXPORT_CMPT_PROBA"));
                            final double proba = melResult.getMelResult().getNominalItem().getProbability();
                            sb.append(": ").append(proba);
                        }
                        // Errors are looked up by the equation's folder, which is the key the
                        // generator used, and are shown in dark red.
                        final GeneralError<DBFolder> error = _errors.get(_results.get(realIndex - 1).getEqu().getDBFolder());
                        if (error != null) {
                            sb.append("<br>");
                            sb.append("<font color=\"#880000\">").append(error.getMsg()).append("</font>");
                        }
                        sb.append("</html>");
                        return sb.toString();
                    }
                };
            }

        };
        // The sorter works on the model rows; the renderer reads through the table, so sorting
        // keeps cells matched.
        table.setRowSorter(new TableRowSorter<>(tableModel));
        // Row 1 with weights of 100 lets the table take all the space left below the button.
        add(new JScrollPane(table),
                new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 10, 10, 10), 0, 0));
    }

    @Override
    public Component getPanel() {
        return this;
    }

    @Override
    public void trash() {
    }

    @Override
    public String getInfo(String key) {
        if (key == "ppanel.title") 
            return ResCompute.getString("MSG_MEL_SYNTHESIS_TITLE");
        if (key == "ppanel.default.height")
            return "600";
        if (key == "ppanel.default.width")
            return "500";

        return null;
    }

    @Override
    public Icon getIcon(String key) {
        return ResIcoCompute.getImageIcon("PLUGIN_SYNTHESE");
    }

    @SuppressWarnings("resource")
    public void exportExcel() {
        if (_eventsToProba.isEmpty()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        final File file = ExpBookUtility.selectFile(JChooserFileUtility.Type.XML, _cAppl.getPlugable(), this, null,
                ".excel", "MELSynthesis.excel.xml");
        if (file == null) {
            return;
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            final MELSynthesisExport melExport = new MELSynthesisExport(_cAppl, writer, _results, _eventsToProba);
            melExport.start();
        } catch (final IOException error) {
            _LOG.severe("An error occurred during the MEL export : " + error.getMessage());
            JOptionPane.showMessageDialog(this, error.getMessage(), "Error - " + getInfo("ppanel.title"),
                    JOptionPane.ERROR_MESSAGE);
            error.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException error) {
                    _LOG.severe("An error occurred when closing the MEL export");
                }
            }
        }
    }
}
