package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PlugPanelExtend;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.core.swing.tree.TreeTable;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAAItem;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportCAA;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Panel de visualisation des CAA d'un item de l'arbre CAA.
 * <p/>
 * Dans la partie de gauche, les CAA de l'item sont affiches dans un arbre. Sur la
 * droite, des onglets permettent de visualiser l'ordre des CAA. La table de distribution
 * des MCS est aussi presente sur la moitie d'inferieure du composant.
 */
public class CAAItemPanel extends JPanel implements PlugPanelExtend, MCSTablePanel.MCSFilterListener, PlugModel, ChangeListener {

    private static Logger _LOG = Logger.getLogger(CAAItemPanel.class.getPackage().getName());

    /**
     * <p/>
     * Desactive le calcul des probabilites des CAA.
     * </p>
     */
    private static final String PROP_COMPUTE_CAA_WITHOUT_PROBABILITY = "cecilia.ft.compute.CAAWithoutProbability";

    /**
     * <p/>
     * Active l'affichage en limite dans la table des MCS.
     * </p>
     */
    private static final String PROP_COMPUTE_CAA_WITH_LIMITED = "cecilia.ft.compute.CAAWithLimited";


    //
    // MODELE
    //

    /**
     * Root CAA item containing all the CAA.
     */
    CAAItem _rootItem;

    /**
     * Selector used for the export.
     */
    CAASelector _caaSelector;

    /**
     * Original boolean result.
     */
    BooleanResult _originResult;


    /**
     * Renderer to use for probability of the CAA.
     */
    ArborRenderer _renderer;

    boolean _withProbability;

    /**
     * Probability of CAA should be done.
     */
    boolean _withCAAProbability;

    Plugable _plugable;

    InfoDatum _idatum;

    /**
     * Parameters of MCS result to export.
     */
    ParamComputeMCS _parameters;


    /**
     * Niveau 0 : i. Niveau n : tous les n+2.... (ex niveau 2, signifie commun a X1 X2 X3, X4 X5..)
     */
    class CAATreeModel implements TreeTable.TreeTableModel<CAAItem>, JTableTransfertHandler.HelperConvert {

        public CAAItem getRoot() {
            return _rootItem;
        }

        public Object getChild(Object parent, int index) {
            return ((CAAItem) parent).getChildAt(index);
        }

        public int getChildCount(Object parent) {
            return ((CAAItem) parent).getChildCount();
        }

        public boolean isLeaf(Object node) {
            return ((CAAItem) node).getChildCount() == 0;
        }

        public void valueForPathChanged(TreePath path, Object newValue) {

        }

        public int getIndexOfChild(Object parent, Object child) {
            CAAItem caaItem = (CAAItem) parent;
            // Matches by identity, not equals, so two equal items under the same parent still
            // resolve to their own index. Returns -1 when the child is not found.
            for (int i = caaItem.getChildCount() - 1; i >= 0; i--) {
                if (caaItem.getChildAt(i) == child) {
                    return i;
                }
            }
            return -1;
        }

        List<TreeModelListener> _listener = new ArrayList<TreeModelListener>();

        public void addTreeModelListener(TreeModelListener l) {
            _listener.add(l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            _listener.remove(l);
        }

        public int getColumnCount() {
            // The probability column exists only when CAA probabilities are computed. Column
            // indexes 0 to 2 in the switches below depend on it staying last.
            return _withCAAProbability ? 3 : 2;
        }

        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return ResCompute.getString("CAA_ATTRIBUTE_CUTS");
                case 1:
                    return ResCompute.getString("VOC_NBR");
                case 2:
                    return ResMsgVoc.getString("VOC_PROBABILITY");
                default:
                    return null;
            }
        }

        public Class getColumnClass(int column) {
            switch (column) {
                case 0:
                    return TreeTable.TreeTableModel.class;
                case 1:
                    return Integer.class;
                case 2:
                    return Double.class;
                default:
                    return null;
            }
        }

        public Object getValueAt(CAAItem node, int row, int column) {
            switch (column) {
                case 0:
                    return node.toString();
                case 1:
                    return Integer.valueOf(node.getNumber());
                case 2:
                    return node.getProbability();
                default:
                    return null;
            }
        }

        public boolean isCellEditable(CAAItem node, int row, int column) {
            return false;
        }

        public void setValueAt(Object aValue, CAAItem node, int row, int column) {

        }

        /**
         * Methode d'aide a la conversion des donnees de la table.
         *
         * @see JTableTransfertHandler.HelperConvert#convertToString(Object, int, int)
         */
        public String convertToString(Object obj, int row, int col) {
            // Empty cells are copied as an empty string, so a missing value never shows up as the
            // text "null".
            if (obj == null) {
                return "";
            }
            if (obj instanceof Double) {
                double dvalue = ((Double) obj).doubleValue();
                if (Double.isNaN(dvalue)) {
                    return "-";
                }
                // Probabilities are copied in the same scale the renderer shows on screen. NaN is
                // turned into "-" first, so no number is sent through the conversion.
                return Double.toString(_renderer.convertProbability(dvalue));
            }
            return obj.toString();
        }
    }

    CAATreeModel _caaModel;

    /**
     * Tree table presenting the CA of the Item.
     */

    class CAATreeTable extends TreeTable<CAAItem> {

        public CAATreeTable(TreeTable.TreeTableModel model) {
            super(model);
            setPreferredScrollableViewportSize(new Dimension(300, 400));
            setFillsViewportHeight(true);

            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            getTree().setCellRenderer(new DefaultTreeCellRenderer() {
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
                    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);

                    if (value instanceof CAAItem) {
                        CAAItem item = (CAAItem) value;
                        int level = item.getLevel();
                        if (level > 4) {
                            level = 5;
                        }
                        // Levels above 4 share the last icon: the array has six slots (0 to 5), so
                        // level 7 uses index 5. Level 0 maps to a null slot and shows no icon, and
                        // a negative level would throw.
                        setIcon(__levelIcons[level]);
                    }

                    return this;
                }
            });

            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // With multiple interval selection, only the first selected row drives the
                    // detail views. An empty selection (-1) leaves them as they are.
                    int row = getSelectedRow();
                    if (row < 0) {
                        return;
                    }
                    CAAItem caaItem = getObjectAtRow(row);
                    // The MCS panel shows the selected node's own cut sets. The order tab below is
                    // fed the parent, so it ranks the node against its siblings.
                    _mcsPanel.setMCS(caaItem.getMCS());

                    caaItem = caaItem.getParent();
                    // A top-level node has no parent, so it falls back to the root item. The order
                    // table therefore always gets a non-null item.
                    if (caaItem == null) {
                        caaItem = _rootItem;
                    }

                    _attrOrderModel.changeTable(caaItem);
                }
            });

            // table colones
            setDefaultRenderer(Number.class, new MCSTableCellRendererOrder());
            // The same renderer instance is passed to the probability cells, the MCS panel and the
            // exports, so all of them scale values the same way.
            setDefaultRenderer(Double.class, new MCSTableCellRendererProbability(_renderer));

            TableColumnModel myModel = getColumnModel();
            for (int i = 0; i < myModel.getColumnCount(); i++) {
                TableColumn tcol = myModel.getColumn(i);
                // y compris colonne pour rangement
                tcol.setPreferredWidth(i == 1 ? 40 : i == 2 ? 70 : 300);
            }

        }

        /**
         * force une mise a jour des valeurs.
         */
        protected void refreshValues() {
            // Marks every visible row as updated so the probability column repaints after the
            // one-hour setting changes. With no rows this passes an end index of -1.
            getModel().fireTableRowsUpdated(0, getModel().getRowCount() - 1);
        }
    }

    CAATreeTable _caaTree;


    private static ImageIcon[] __levelIcons = new ImageIcon[]{null,
            ResIcoCompute.getImageIcon("CAA_LEVEL_1"),
            ResIcoCompute.getImageIcon("CAA_LEVEL_2"),
            ResIcoCompute.getImageIcon("CAA_LEVEL_3"),
            ResIcoCompute.getImageIcon("CAA_LEVEL_4"),
            ResIcoCompute.getImageIcon("CAA_LEVEL_X")
    };


    /**
     * Filtre visionner et ordre d'affichage des MCS.
     */

    MCSTablePanel _mcsPanel;


    /**
     * Modele pour classement par rapport a l'ensemble des MCS.
     */
    MCSOrdersWithFilterTableModel _mcsOrderModel;


    /**
     * Modele pour classement par rapport a un item.
     */
    MCSOrdersTableModel _attrOrderModel;

    /**
     * Filtre actif.
     */
    MCSFilter _currentFilter;


    /**
     * Creates a new view of the CAA.
     *
     * @param rootItem        the start tree item to show.
     * @param caaSelector     current selector used for computation.
     * @param originResult    current non minimal result of the selector.
     * @param renderer        renderer used for the probabilities.
     * @param withProbability true if probabilities are shown.
     */
    public CAAItemPanel(CAAItem rootItem, CAASelector caaSelector, BooleanResult originResult, ArborRenderer renderer, boolean withProbability) {
        super(new BorderLayout());

        _rootItem = rootItem;
        _caaSelector = caaSelector;
        _originResult = originResult;
        _renderer = renderer;
        _withProbability = withProbability;

        // do not compute probability in some circonstancies
        _withCAAProbability = withProbability && !Boolean.getBoolean(PROP_COMPUTE_CAA_WITHOUT_PROBABILITY);

        create();
    }


    /**
     * Permet la configuration de l'export.
     *
     * @param parameters les parametres de classement.
     */
    public void setExportUtilities(Plugable plugable, InfoDatum idatum, ParamComputeMCS parameters) {
        _plugable = plugable;
        _idatum = idatum;
        _parameters = parameters;
    }


    /**
     * Creation interne du composite.
     */
    private void create() {
        // creation du modele
        _caaModel = new CAATreeModel();
        _caaTree = new CAATreeTable(_caaModel);
        _caaTree.getTree().setRowHeight(ResIcoAbstract.getIconSize());

        // creation UI
        _mcsPanel = new MCSTablePanel(_rootItem.getMCS(), _renderer, _withProbability, new TreeMap<>()) {
            protected boolean withFilter() {
                return false;
            }

            protected boolean withLimited() {
                // Read on every call, so the system property can toggle the limited display at run
                // time without rebuilding the panel.
                return Boolean.getBoolean(PROP_COMPUTE_CAA_WITH_LIMITED);
            }
        };
        _mcsPanel.addFilterListener(this);
        _mcsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JTabbedPane infoPanel = new JTabbedPane();

        // onglets pour les ordres
        JPanel attributePanel = new JPanel(new GridBagLayout());
        _attrOrderModel = new MCSOrdersTableModel(_rootItem);
        _attrOrderModel.setWithProbability(_withCAAProbability);
        JTable attrOrderTable = new MCSOrdersTable(_attrOrderModel, _renderer);
        attributePanel.add(new JScrollPane(attrOrderTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        infoPanel.addTab(ResCompute.getString("CAA_ORDER_ATTRIBUTE"), attributePanel);

        JPanel orderPanel = new JPanel(new GridBagLayout());
        _mcsOrderModel = new MCSOrdersWithFilterTableModel(_rootItem.getMCS());
        _mcsOrderModel.setWithProbability(_withCAAProbability);
        JTable mcsOrderTable = new MCSOrdersTable(_mcsOrderModel, _renderer);
        orderPanel.add(new JScrollPane(mcsOrderTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        infoPanel.addTab(ResCompute.getString("CAA_ORDER_EVENT"), orderPanel);

        // north
        JSplitPane northSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_caaTree), infoPanel);
        northSplit.setDividerLocation(400);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, northSplit, _mcsPanel);
        splitPane.setDividerLocation(150);


        add(splitPane, BorderLayout.CENTER);

        // selection de la tree table par defaut
        _caaTree.setRowSelectionInterval(0, 0);

    }

    //
    // MCSFilterListener
    //

    /**
     * Implementation de l'ecouteur MCS, permet de transmettre le filtre aux tables. En cas de
     * modification pour un MCS, l'ensemble du composant est modifie.
     *
     * @see MCSTablePanel.MCSFilterListener
     */
    public void changeTable(MCS mcs, MCSFilter filter) {
        // The filter is kept so that later prints and exports apply the same filter the user sees.
        // It stays null until the first notification.
        _currentFilter = filter;
        // Only the global order table is filtered. The per-item order table is refreshed from the
        // tree selection instead.
        _mcsOrderModel.changeTable(mcs, filter);
    }


    //
    // PlugPanelExtend
    //


    JCheckBox _ctrlForOneHourReadOnly = null;

    /**
     * Link to an existing checkbox. The report panel listen to its value to know how to transcript probability value.
     *
     * @param ctrl some contrl with value to listen. The report panel will be updated while value changed.
     */
    public void setCtrlForOneHour(JCheckBox ctrl) {
        // Detaches from the previous checkbox before attaching to the new one, so one panel never
        // listens to two boxes. A null argument detaches but keeps the old reference.
        if (_ctrlForOneHourReadOnly != null) {
            _ctrlForOneHourReadOnly.removeChangeListener(this);
        }
        if (ctrl != null) {
            _ctrlForOneHourReadOnly = ctrl;
            _ctrlForOneHourReadOnly.addChangeListener(this);
        }
    }


    /**
     * Change value of probability while checkbox for one hour changed.
     */
    public void stateChanged(ChangeEvent e) {
        if (_ctrlForOneHourReadOnly == null) {
            return;
        }
        // Events from any other source are ignored. All four views repaint because each of them
        // formats probabilities through the renderer.
        if (e.getSource() == _ctrlForOneHourReadOnly) {
            _caaTree.refreshValues();
            _mcsOrderModel.fireTableChanged(new TableModelEvent(_mcsOrderModel));
            _attrOrderModel.fireTableChanged(new TableModelEvent(_attrOrderModel));
            _mcsPanel.refreshRenderer();
        }
    }


    /**
     * Destruction de la visionneuse.
     *
     * @see PlugPanelExtend#trash()
     */
    public void trash() {
        // Removes the listener before the references are dropped. Without this the checkbox would
        // keep the disposed panel alive and keep calling it.
        if (_ctrlForOneHourReadOnly != null) {
            _ctrlForOneHourReadOnly.removeChangeListener(this);
        }
        // After trash, title, info and export calls would fail on the null root. The panel must
        // not be used again.
        _rootItem = null;
        _caaModel = null;
        _caaTree = null;
    }

    /**
     * Methode obligatoire pour tous panneaux.
     *
     * @see com.ralrolin.cecilia.core.plugin.PlugPanelExtend#getPanel()
     */
    public Component getPanel() {
        return this;
    }


    /**
     * Titre local de la fenetre.
     */
    String _title = null;

    synchronized String getTitle() {
        // The title is built once and cached. Store changes made after the first call do not show
        // up in it.
        if (_title == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(ResCompute.getString("VOC_C_A_A_"));
            sb.append(" : ");
            BooleanStore store = _rootItem.getStore();
            sb.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
            sb.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
            sb.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
            sb.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");

            // differents
            if (!store.getRoot().getName().equals(store.getInfo(BooleanStore.INFO_TREE))) {
                sb.append(" - ").append(store.getRoot().getName());
            }

            String config = store.getInfo(BooleanStore.INFO_CONFIGURATION);
            // A configuration named "default" (in any letter case) is left out of the title, and
            // so is a null one.
            if (config != null && !config.equalsIgnoreCase("default")) {
                sb.append(" [").append(config).append("]");
            }

            _title = sb.toString();
        }
        return _title;
    }

    /**
     * Obtient les banieres d'information.
     *
     * @see com.ralrolin.cecilia.core.plugin.PlugPanelExtend#getInfo(java.lang.String)
     */
    public String getInfo(String key) {
        if (key.equals("ppanel.title")) {
            return getTitle();
        }

        if (key.equals("ppanel.button")) {
            StringBuffer sb = new StringBuffer();
            BooleanStore store = _rootItem.getStore();
            String treeName = store.getInfo(BooleanStore.INFO_TREE);
            sb.append(treeName).append(";");
            sb.append(store.getInfo(BooleanStore.INFO_VERSION));

            String treeRoot = store.getRoot().getName();
            // A trailing " !" on the button marks a root that differs from the tree name, and "
            // [-]" marks a non-default configuration. This mirrors the title rules in a shorter
            // form.
            if (!treeRoot.equals(treeName)) {
                sb.append(" !");
            }

            String config = store.getInfo(BooleanStore.INFO_CONFIGURATION);
            if (config != null && !config.equalsIgnoreCase("default")) {
                sb.append(" [-]");
            }

            return sb.toString();
        }

        if (key.equals("ppanel.default.width")) {
            return "800";
        }

        if (key.equals("ppanel.default.height")) {
            return "600";
        }

        // Unknown keys are returned as they are, never null.
        return key;
    }


    /**
     * Obtient l'icone du composant.
     *
     * @return l'icone representative de la fenetre.
     * @see com.ralrolin.cecilia.core.plugin.PlugPanelExtend#getIcon(java.lang.String)
     */
    public Icon getIcon(String key) {
        if (key.equals("ppanel.icon")) {
            return ResIcoCompute.getImageIcon("CAA_LEVEL_X");
        }

        return null;
    }


    /**
     * Retour vrai s'il existe un format d'export pouvant etre lance directement de cette vue.
     *
     * @see PlugPanelExtend#isExporting(String)
     */
    public boolean isExporting(String format) {
        if (format.equalsIgnoreCase("DOCBOOK")) {
            return true;
        }
        return false;
    }


    /**
     * Operation d'exportation des resultats.
     *
     * @see PlugPanelExtend#export(String)
     */
    public File export(String format) {
        if (format.equalsIgnoreCase("DOCBOOK")) {
            return export(JChooserFileUtility.Type.DOCBOOK);
        } else {
            return null;
        }
    }


    /**
     * Copie des resultats dans le ClipBoard non supportee.
     *
     * @see PlugPanelExtend#copy()
     */
    public boolean copy() {
        return false;
    }


    /**
     * Retour vrai s'il existe un format d'impression pouvant etre lance directement de cette vue.
     *
     * @see PlugPanelExtend#isPrinting()
     */
    public boolean isPrinting() {
        return true;
    }


    /**
     * Operation d'impression des resultats.
     *
     * @see PlugPanelExtend#print()
     */
    public void print() {
        Pageable fgPageable = null;
        PageFormat format = null;

        // si niveau d'extension suffisante, recupere le format de papier de l'appelant (plugable)
        if (_plugable instanceof ExtendedPlugable) {
            // Uses the caller's docbook paper format when the plugable supports it, and otherwise
            // the printer's default page.
            format = ((ExtendedPlugable) _plugable).getPageFormat("docbook.file");
        }

        PrinterJob job = PrinterJob.getPrinterJob();
        if (format == null) {
            format = job.defaultPage();
        }

        // recupere le CAppl usuel de la visionneuse
        CAppl cAppl = (CAppl) _plugable.getAppl();

        // A null format makes createPageable look up the paper format again by itself. The format
        // computed above is not passed on.
        fgPageable = createPageable(null, cAppl.getPreferencies());

        // Building the document can fail, and the failure is only logged, so a null result stops
        // printing quietly.
        if (fgPageable == null) {
            return;
        }

        // commande de l'impression
        try {
            job.setPageable(fgPageable);
            // Printing runs only if the user confirms the dialog. A printer failure is logged at
            // FINE level only.
            if (job.printDialog()) {
                try {
                    job.print();
                } catch (PrinterException e) {
                    _LOG.log(Level.FINE, "Probleme d'impression d'un resultat de MCS : " + _rootItem.getStore().getInfo(BooleanStore.INFO_TREE), e);
                }
            }
        } catch (Throwable th) {
            _LOG.log(Level.WARNING, "Exception lors de l'impression d'un resultat de MCS : " + _rootItem.getStore().getInfo(BooleanStore.INFO_TREE), th);
        }
    }


    /**
     * Retourne vrai s'il existe un format d'impression avant impression pouvant etre lance directement de cette vue.
     *
     * @see PlugPanelExtend#isPreviewing()
     */
    public boolean isPreviewing() {
        return true;
    }


    /**
     * Operation d'impression avant impression des resultats.
     *
     * @see PlugPanelExtend#preview()
     */
    public void preview() {
        // Preview needs the standard application for its page format and preferences. Any other
        // application quietly skips the preview.
        if (!(_plugable.getAppl() instanceof CAppl)) {
            return;
        }

        // recupere le CAppl usuel de la visionneuse
        CAppl cAppl = (CAppl) _plugable.getAppl();

        Pageable fgPageable = createPageable(cAppl.getPageFormat(), cAppl.getPreferencies());

        if (fgPageable == null) {
            return;
        }

        // appel direct de la dialogue d'Appercu Avant Impression
        PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(
                JOptionCecilia.getWindowOf(this), fgPageable, cAppl,
                new PrefFieldsCategory[]{
                        (PrefFieldsCategory) cAppl.getPreferencies().getOptions(PrintExportMCS.PREF_KEY)
                }) {
            // Called when the user changes options in the dialog, so the preview is rebuilt with
            // the new format and preferences.
            public void updatePreferencies() {
                setBook(CAAItemPanel.this.createPageable(getFormat(), getPreferencies()));
            }
        };

        dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this));
        dlg.setVisible(true);
    }


    /**
     * Cree le document d'impression a partir du format scribe.
     *
     * @param callFormat   format papier de la visionneuse
     * @param preferencies prefence avec l'option sur la cellule exporter
     * @return document Pageable correspondant a l'impression
     */
    public Pageable createPageable(final PageFormat callFormat, final Preferencies preferencies) {
        // The document is built through a PageableThread. The result is read after realiseDo
        // returns.
        PageableThread thread = new PageableThread(this) {
            protected Pageable doCreatePageable() {
                ListProcessorJavaInteractive pageable = null;
                PageFormat format = callFormat;

                if (format == null) {
                    // si niveau d'extension suffisante, recupere le format de papier de l'appelant (plugable)
                    if (_plugable instanceof ExtendedPlugable) {
                        format = ((ExtendedPlugable) _plugable).getPageFormat("docbook.file");
                    }
                    PrinterJob job = PrinterJob.getPrinterJob();
                    if (format == null) {
                        format = job.defaultPage();
                    }
                }

                try {
                    // creation du flux scribe
                    SrbInputStream scribe = new SrbInputStream("");
                    try {

                        // lance l'exportation sur ce flux
                        ExportCAA export = new ExportCAA(_rootItem.getStore(),
                                _parameters,
                                _originResult,
                                _rootItem,
                                _caaSelector,
                                (PrintExportMCS) preferencies.getOptions(PrintExportMCS.PREF_KEY),
                                _currentFilter);

                        // forcage du renderer
                        export.setRenderer(_renderer, false);

                        export.exportFormatScribe(scribe);

                    } finally {
                        // Closed in finally so the stream ends even when the export throws. The
                        // error is then logged by the outer catch.
                        scribe.close();
                    }

                    // lance l'impression
                    pageable = new ListProcessorJavaInteractive(scribe);
                    pageable.processScribeFile();
                    pageable.computePageCount(format);

                } catch (Throwable th) {
                    _LOG.log(Level.WARNING, "Exception lors de l'impression d'un resultat de CAA : " + _rootItem.getStore().getInfo(BooleanStore.INFO_TREE), th);
                }


                return pageable;
            }
        };

        thread.realiseDo();

        return thread.getPageable();
    }

    /**
     * Pas de configuration de fermeture pour cette vue.
     */
    public boolean configCloseable(PlugPanelExtend.HelperClose helper) {
        return false;
    }


    /**
     * Execute une exportation vers un fichier DocBook, Word ou XML choisi par l'utilisateur.
     */
    public File export(JChooserFileUtility.Type type) {
        // Nothing is written when the root has no children: the user gets a warning and null is
        // returned.
        if (_rootItem.getChildCount() == 0) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                    ResCompute.getString("KEY_1308"),
                    ResMsgVoc.getString("VOC_WARNING"),
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // Choose file (with filename saved)
        StringBuilder defaultName = new StringBuilder();
        // The tree name is cleaned for file-system use. A tree "T1" at version "2" gives the
        // default name "T1(2).caa".
        String treeName = FileUtility.protectFilename(
                _rootItem.getStore().getInfo(BooleanStore.INFO_TREE));
        String treeVersion = _rootItem.getStore().getInfo(BooleanStore.INFO_VERSION);
        defaultName.append(treeName).append("(").append(treeVersion).append(").caa");

        File result = ExpBookUtility.selectFile(type, _plugable, this, null, ".caa", defaultName.toString());

        // Null means the user cancelled the file chooser, and the caller gets null with no
        // message.
        if (result == null) {
            return null;
        }

        // write!
        ExportCAA export = new ExportCAA(_rootItem.getStore(),
                _parameters,
                _originResult,
                _rootItem,
                _caaSelector,
                (PrintExportMCS) _plugable.getPreferencies(PrintExportMCS.PREF_KEY),
                _currentFilter);

        // forcage du renderer
        export.setRenderer(_renderer, false);

        try {
            switch (type) {
                case DOCBOOK:
                // Word output goes through the same DocBook writer as DocBook output.
                case WORD: {
                    DBKOutput writer = new DBKOutput(result.getAbsolutePath());
                    export.exportFormatDocBook(writer);
                    break;
                }

                case XML: {
                    // Ouverture du fichier de sortie
                    Writer writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter(result));
                        export.exportFormatXML(writer);
                    } finally {
                        // The XML writer is closed even if the export throws, and the IOException
                        // still reaches the error dialog.
                        if (writer != null) {
                            writer.close();
                        }
                    }
                    break;
                }

                default:
                    // Any other type is reported through the same save-error dialog.
                    throw new IOException("Unsupported format : " + type);
            }
        } catch (IOException e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(ResMsgCore.getString("FILE_ERROR_SAVE"));
            buffer.append("\n").append(result);
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                    buffer.toString(),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            // After a failed write null is returned, so callers never get a path to a partial
            // file.
            result = null;
        }

        return result;
    }


    /**
     * Enregistre le rapport sous forme de fichier et renvoi un modele heritant du plugin selectionne et du fichier enregistre.
     */
    public IModel getModel(String key) {
        File file = null;

        // Each key exports to the matching format. An unknown key exports nothing and returns
        // null.
        if (key.equals("docbook.file")) {
            file = export(JChooserFileUtility.Type.DOCBOOK);
        } else if (key.equals("word.file")) {
            file = export(JChooserFileUtility.Type.WORD);
        } else if (key.equals("xml.file")) {
            file = export(JChooserFileUtility.Type.XML);
        }

        if (file != null) {
            // The model keeps the file together with the source datum's name and UID. This needs
            // setExportUtilities to have been called first.
            return new IModel.DefaultModel(key, file, _idatum.getModel().getName(), _idatum.getModel().getUID());
        } else {
            return null;
        }
    }

}
