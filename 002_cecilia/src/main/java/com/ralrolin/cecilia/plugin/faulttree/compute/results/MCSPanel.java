/*
 * Shows the outcome of a minimal cut set computation as a Swing panel: a bottom-tabbed pane with
 * an information tab (tree data, parameter summary, root probability, per-order counts, optional
 * criticity) and a cuts tab, above a status bar. One ArborForOneHourRenderer formats all
 * probabilities, and the one-hour checkbox refreshes every view that uses it. The cuts table
 * reports filter changes through changeTable, which stores the MCS and filter that export and
 * printing read later. The cuts tab opens CAA and post-treatment results as new panels in the
 * plugable. Relaunch closes this panel and starts a new computation or display.
 */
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
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.DlgTime;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAAItem;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdEngine;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultCriticity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;

/**
 * Panneau d'affichage des resultats d'un calcul de coupes minimales (MCS) :
 * informations, parametres, probabilite racine, ordres et tableau des coupes.
 */

public class MCSPanel extends JPanel implements MCSTablePanel.MCSFilterListener, PlugPanelExtend, PlugModel {
    /**
     * Logger named after the package, so its level is set together with the other classes of the
     * package; it receives the relaunch trace at FINER, the missing-engine error and print
     * failures.
     */
    private static Logger _LOG = Logger.getLogger(MCSPanel.class.getPackage().getName());
    /**
     * System property read with Boolean.getBoolean in create(): only when it is set to "true" (any
     * case) does the panel open on the cuts tab instead of the information tab.
     */
    private static final String PROP_COMPUTE_MCS_SELECT_TAB_MCS = "cecilia.ft.compute.mcs.SelectTabCuts";

    /**
     * reference pour configurer la fermeture du panel
     */
    HelperClose _helperClose;
    /**
     * reference lors de l'engendrement du panel
     */
    ComputeMCS _compute;
    /**
     * reference lors de l'engendrement du panel
     */
    BooleanResult _result;
    /**
     * reference lors de l'engendrement du panel
     */
    BooleanStore _store;
    /**
     * reference lors de l'engendrement du panel
     */
    ParamComputeMCS _parameters;
    /**
     * Last filter reported by the cuts table through changeTable; null until the first
     * notification, and passed as is to every export and to the printable document.
     */
    MCSFilter _currentFilter;
    /**
     * MCS reported together with that filter; export() requires it to be non-null with at least
     * one row before it writes anything.
     */
    MCS _currentMCS;
    /**
     * reference lors de l'engendrement du panel
     */
    Plugable _plugable;
    /**
     * reference lors de l'engendrement du panel
     */
    InfoDatum _idatum;
    // infos

    /**
     * Champ de la probabilite racine
     */
    javax.swing.JTextField _probaRoot;
    /**
     * Champ des coupes ordres
     */
    MCSTablePanel _mcsPanel;
    /**
     * Per-order model shared by the order table and refreshStatusBar, which reads the last entry
     * of its full and filtered arrays to build the cut count and probability totals.
     */
    MCSOrdersWithFilterTableModel _orderTableModel;
    /**
     * Table over _orderTableModel drawn with the shared renderer, so the one-hour checkbox fires a
     * table change on the model to repaint it.
     */
    JTable _orderJTable;
    /**
     * label d'infos des coupes ordres
     */
    JLabel _infoCutsOrder = new JLabel();
    /**
     * Created only when the probability type is not NONE; create() and refreshStatusBar test it
     * for null to decide whether the probability totals appear in the status bar.
     */
    JLabel _infoCutsProba = null;
    /**
     * label d'infos sur les probabilites
     */
    JLabel _infoProba = new JLabel();

    /**
     * pour Premiere heure de vol => pour arbre renderer de chiffre latent
     */
    JCheckBox _forOneHour;
    /**
     * Single renderer shared by the root field, both tables, the criticity panel, the status bar
     * and the exports; its one-hour flag follows _forOneHour.
     */
    ArborForOneHourRenderer _renderer;
    /**
     * Built only when withRelaunchCompute() returns true, so it stays null in reader mode and in
     * the post-treatment panels.
     */
    JButton _computeRelaunch;

    /**
     * Construction du panel associe aux resultats des coupes minimales dans un plugable
     */
    public MCSPanel(ComputeMCS compute,
                    Plugable plugable,
                    InfoDatum idatum,
                    ArborRenderer renderer) {
        // Takes the result, store and parameters held by the compute itself; the post-treatment
        // panels use the other constructor to pass a derived result and parameters while keeping
        // the same compute.
        this(compute,
                compute.getResults(),
                compute.getStore(),
                compute.getParameters(),
                plugable,
                idatum,
                renderer);
    }

    /**
     * Construction du panel associe aux resultats des coupes minimales dans un plugable
     */
    public MCSPanel(ComputeMCS compute,
                    BooleanResult result,
                    BooleanStore store,
                    ParamComputeMCS parameters,
                    Plugable plugable,
                    InfoDatum idatum,
                    ArborRenderer renderer) {
        // The whole panel uses a GridBagLayout that holds the tabbed pane and the status bar.
        super(new GridBagLayout());
        // Every field must be assigned before create() runs, since create() reads all of them
        // while building the tabs.
        _compute = compute;
        _result = result;
        _store = store;
        _parameters = parameters;
        _plugable = plugable;
        _idatum = idatum;
        // mission Time : on privilegie HDVs's average
        double missionTimeH = _parameters.getMissionTimeH();
        // A NaN duration leaves the parameter value in place; any other value wins over the
        // parameters, even if they differ.
        double averageFlight = _store.getAverageFlightDuration();
        if (!Double.isNaN(averageFlight))
            missionTimeH = averageFlight / 3600; // en heure

        // renderer + mission Time
        _renderer = new ArborForOneHourRenderer(renderer, missionTimeH);

        // Called last because it reads the renderer built just above and the references set at the
        // top of the constructor.
        create();
    }

    /**
     * Hook overridden to return false by the post-treatment panels; here it hides the relaunch
     * button when the application is in reader mode.
     */
    protected boolean withRelaunchCompute() {
        return !_plugable.getAppl().isReader();
    }

    /**
     * Builds, in order, the information tab, the cuts tab, the warning tooltip and the status bar,
     * then calls refreshStatusBar; that order matters because the status bar reads
     * _orderTableModel and _forOneHour, which only exist once the information tab is built.
     */
    private void create() {
        MCS mcs = _result.getMCS();
        BooleanNode rootNode = _store.getRoot();
        String warning = _result.getWarning();

        // tabbed :
        JTabbedPane rootPanel = new JTabbedPane(SwingConstants.BOTTOM);
        // Two-pixel insets reused by most cells of the nested grids so spacing stays uniform.
        Insets stdInsets = new Insets(2, 2, 2, 2);
        //------------------------------------------------------------
    {
            // Onglet : informations
            JPanel generalPanel = new JPanel(new GridBagLayout());
        {
            // Info Arbre
            final JPanel infoPanel = new JPanel(new GridBagLayout());
            infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCompute.getString("DLG_RESULT_INFOS")));
            // One constraint object is reused for every label: gridy grows by one per caption in
            // column 0, then gridx moves to column 1 and gridy is reset so each value lines up
            // with its caption. Both columns add the configuration and criticity rows under the
            // same tests, otherwise captions and values would be shifted by one row.
            GridBagConstraints labelConstraints = new GridBagConstraints
            (
                    0, 0, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    stdInsets, 0, 0
            );

            // Null comments are turned into empty strings so the length checks further down can
            // decide whether a tooltip is attached.
            String commentTree = _store.getInfo(BooleanStore.INFO_TREE_COMMENT);
            if (commentTree == null) {
                commentTree = "";
            }
            String commentVersion = _store.getInfo(BooleanStore.INFO_VERSION_COMMENT);
            if (commentVersion == null) {
                commentVersion = "";
            }
            // The root comment is fetched through the renderer and turned into text with toString
            // before its length is tested.
            String commentRoot = rootNode.getInfo(Evt.KeyInfo.COMMENT, _renderer).toString();
            if (commentRoot == null) {
                commentRoot = "";
            }
            String config = _store.getInfo(BooleanStore.INFO_CONFIGURATION);
            if (config == null) {
                config = "";
            }

            infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_PROJECT")), labelConstraints);
            labelConstraints.gridy++;
            infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_SYSTEM")), labelConstraints);
            labelConstraints.gridy++;
            infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_TREE")), labelConstraints);
            labelConstraints.gridy++;
            infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_VERSION")), labelConstraints);
            labelConstraints.gridy++;
            infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_ROOT")), labelConstraints);
            // The configuration row appears only for a non-empty configuration text; the value
            // column below uses the same condition to keep rows aligned.
            if ((config != null) && (config.length() > 0)) {
                labelConstraints.gridy++;
                infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_CONFIG")), labelConstraints);
            }
            // Criticity caption is added only when the store has criticity info; the value row
            // below repeats the same null test.
            if (_store.getInfo(BooleanStore.INFO_CRITICITY) != null) {
                labelConstraints.gridy++;
                infoPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_CRITICITY")), labelConstraints);
            }

            labelConstraints.gridx++;
            labelConstraints.gridy = 0;

            // Value column starts here at row 0, in the same order as the captions: project,
            // system, tree, version, root name.
            infoPanel.add(new JLabel(_store.getInfo(BooleanStore.INFO_PROJECT)), labelConstraints);
            labelConstraints.gridy++;
            infoPanel.add(new JLabel(_store.getInfo(BooleanStore.INFO_SYSTEM)), labelConstraints);
            labelConstraints.gridy++;
            JLabel labelTree = new JLabel(_store.getInfo(BooleanStore.INFO_TREE));
            if (commentTree.length() > 0) {
                // The tree comment becomes an HTML tooltip with newlines turned into line breaks,
                // so "a\nb" becomes "<html>a<br/>b</html>" and keeps its two lines.
                labelTree.setToolTipText(new StringBuffer().append("<html>").append(commentTree.replaceAll("\\n", "<br/>")).append("</html>").toString());
            }
            infoPanel.add(labelTree, labelConstraints);
            labelConstraints.gridy++;
            JLabel labelVersion = new JLabel(_store.getInfo(BooleanStore.INFO_VERSION));
            if (commentVersion.length() > 0) {
                // Same HTML conversion as for the tree comment, applied to the version comment.
                labelVersion.setToolTipText(new StringBuffer().append("<html>").append(commentVersion.replaceAll("\\n", "<br/>")).append("</html>").toString());
            }
            infoPanel.add(labelVersion, labelConstraints);
            labelConstraints.gridy++;
            JLabel labelRoot = new JLabel(rootNode.getName());
            if (commentRoot.length() > 0) {
                // Same HTML conversion, applied to the comment of the root node; the label itself
                // shows the root node name.
                labelRoot.setToolTipText(new StringBuffer().append("<html>").append(commentRoot.replaceAll("\\n", "<br/>")).append("</html>").toString());
            }
            infoPanel.add(labelRoot, labelConstraints);
            if (config.length() > 0) {
                labelConstraints.gridy++;
                infoPanel.add(new JLabel(config), labelConstraints);
            }
            if (_store.getInfo(BooleanStore.INFO_CRITICITY) != null) {
                labelConstraints.gridy++;
                infoPanel.add(new JLabel(_store.getInfo(BooleanStore.INFO_CRITICITY)), labelConstraints);
            }

            // Empty filler in the column after the values, spanning every row and taking all
            // horizontal weight, so captions and values stay packed at the left edge.
            infoPanel.add(new JLabel(),
                    new GridBagConstraints(labelConstraints.gridx + 1, 0,
                            1, labelConstraints.gridy,
                            1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            stdInsets, 0, 0)
            );

            // Information box goes in column 0, row 0 of the general tab; the parameter box sits
            // below it and the result box to their right over both rows.
            generalPanel.add(infoPanel,
                    new GridBagConstraints(
                            0, 0,
                            1, 1,
                            0, 0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                            stdInsets, 0, 0));

        }

        {
            // Info Parametres : abstract
            JPanel paramPanel = new JPanel(new GridBagLayout());
            paramPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCompute.getString("DLG_RESULT_PARAMETERS")));
            // Read-only text pane holding the parameter abstract; it is a local variable, not kept
            // as a field, and fills the two columns of the first row.
            JTextPane _resumeParameters = new javax.swing.JTextPane();
            _resumeParameters.setText(_parameters.getAbstract());
            _resumeParameters.setEditable(false);
            paramPanel.add(_resumeParameters,
                    new GridBagConstraints(0, 0, 2, 1,
                            1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            stdInsets, 0, 0));

            // Switching the checkbox sets the renderer's one-hour mode and then refreshes each
            // view that formats with it: the root field, the status bar, the order table through a
            // full-table change event, and the cuts table. Any new view that uses _renderer needs
            // its refresh added here.
            _forOneHour = new JCheckBox(ResCompute.getString("KEY_0050"));
            _forOneHour.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _renderer.setForOneHour(_forOneHour.isSelected());
                    _probaRoot.setText(_renderer.formatProbability(_result.getRootProbability()));
                    refreshStatusBar();
                    _orderTableModel.fireTableChanged(new TableModelEvent(_orderTableModel));
                    _mcsPanel.refreshRenderer();
                }
            });
            // The tooltip showing the average flight duration is set only when the store has such
            // an average and it differs from the mission time of the parameters.
            double averageFlight = _store.getAverageFlightDuration();
            if (!Double.isNaN(averageFlight) && (averageFlight != _parameters.getMissionTimeH())) {
                // tooltip HDVs's average
                StringBuilder sb = new StringBuilder();
                sb.append(ResMsgObj.getString("DLG_AVERAGEFLIGHT_EXPORT"));
                sb.append(" ").append(_renderer.formatMissionTime(averageFlight));
                _forOneHour.setToolTipText(sb.toString());
            }
            paramPanel.add(_forOneHour,
                    new GridBagConstraints(0, 1,
                            1, 1,
                            0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            stdInsets, 0, 0));
            // With no probability type the checkbox is hidden; when the renderer's mission time is
            // exactly 1 it stays visible but disabled.
            if (_parameters.getTypeProbability() == TypeProbability.NONE) {
                _forOneHour.setVisible(false);
            } else if (_renderer.getMissionTime() == 1) {
                _forOneHour.setEnabled(false);
            }

            // Relaunch button sits to the right of the checkbox in the second row and is absent
            // whenever withRelaunchCompute() returns false.
            if (withRelaunchCompute()) {
                // relancer le calcul
                _computeRelaunch = new JButton(ResCompute.getString("DLG_RESULT_RELAUNCH"));
                _computeRelaunch.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        relaunchCompute();
                    }
                });
                paramPanel.add(_computeRelaunch,
                        new GridBagConstraints(1, 1,
                                1, 1,
                                0, 0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                stdInsets, 0, 0));
            }

            generalPanel.add(paramPanel,
                    new GridBagConstraints(0, 1,
                            1, 1,
                            1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            stdInsets, 0, 0)
            );
        }

        {
            // Resultat : probabilite + coupes ordres
            JPanel resultPanel = new JPanel(new GridBagLayout());
            JPanel probaPanel = new JPanel(new GridBagLayout());
            probaPanel.add(
                    new JLabel(ResCompute.getString("DLG_RESULT_PROBA")),
                    new GridBagConstraints(
                            0, 0,
                            1, 1,
                            0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            stdInsets, 0, 0)
            );
            // Root probability field, twelve columns wide, left editable but disabled so it shows
            // the formatted value without accepting input.
            _probaRoot = new JTextField(12);
            _probaRoot.setEditable(true);
            _probaRoot.setEnabled(false);
            _probaRoot.setText(_renderer.formatProbability(_result.getRootProbability()));
            probaPanel.add(
                    _probaRoot,
                    new GridBagConstraints(
                            1, 0,
                            1, 1,
                            1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            stdInsets, 0, 0)
            );

            resultPanel.add(probaPanel,
                    new GridBagConstraints(0, 0,
                            1, 1,
                            1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            stdInsets, 0, 0));

            JPanel orderPanel = new JPanel(new GridBagLayout());
            orderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCompute.getString("DLG_RESULT_ORDER")));
            // The order model starts from the full MCS; changeTable narrows it to the current
            // filter later.
            _orderTableModel = new MCSOrdersWithFilterTableModel(mcs);
            // Uses the shared renderer, which is why the checkbox listener fires a change on
            // _orderTableModel.
            _orderJTable = new MCSOrdersTable(_orderTableModel, _renderer);

            orderPanel.add(new JScrollPane(_orderJTable),
                    new GridBagConstraints(0, 1,
                            1, 1,
                            1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            stdInsets, 0, 0));

            // A criticity panel is added only when the result carries a criticity result that
            // reports itself as a computed criticity.
            if ((_result.getCriticityResult() != null) && (_result.getCriticityResult().isAComputeCriticity())) {
                final CriticityResultPanel criticityPanel = new CriticityResultPanel(_store, _result, _renderer);
                // The criticity panel listens for state changes of the checkbox, alongside the
                // action listener above that refreshes the other views.
                _forOneHour.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        criticityPanel.refresh();
                    }
                });

                JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, orderPanel, criticityPanel);
                pane.setBorder(BorderFactory.createEmptyBorder());
                // With a resize weight of 0.74 the order table receives 74% of any extra height
                // and the criticity panel 26%.
                pane.setResizeWeight(0.74);

                resultPanel.add(pane,
                        new GridBagConstraints(0, 1,
                                1, 1,
                                1, 1,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(2, 2, 2, 2), 0, 0));
            } else {
                // Without criticity the order box takes the split pane's place, in the same cell
                // with the same weights.
                resultPanel.add(orderPanel,
                        new GridBagConstraints(0, 1,
                                1, 1,
                                1, 1,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(2, 2, 2, 2), 0, 0));
            }

            // Result box placed in column 1, spanning the two rows used by the information and
            // parameter boxes.
            generalPanel.add(resultPanel,
                    new GridBagConstraints(1, 0,
                            1, 2,
                            1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            stdInsets, 0, 0));
        }

            // tabbed :  [0]
            rootPanel.addTab(ResCompute.getString("DLG_RESULT_TAB_INFO"), generalPanel);
        }

        {
            // Onglet : coupe minimales (MCS)
            // Tableau reactif aux changements de filtre
            //------------------------------------------
            _mcsPanel = new MCSTableExtendedPanel(mcs,
                    _renderer,
                    _parameters.getTypeProbability() != TypeProbability.NONE,
                    _store.getAttributes());
            // Registers this panel so each filter change in the cuts table calls changeTable,
            // which keeps the order table, the status bar and the export filter in step.
            _mcsPanel.addFilterListener(this);
            _mcsPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));

            // Tabbed : [1]
            rootPanel.addTab(ResCompute.getString("DLG_RESULT_TAB_CUTS"), _mcsPanel);
            // Boolean.getBoolean reads a system property, so this switch is set from the command
            // line with -D and is false when the property is absent.
            if (Boolean.getBoolean(PROP_COMPUTE_MCS_SELECT_TAB_MCS))
                rootPanel.setSelectedIndex(1); // mode test uniquement : coupes minimales
        }

        // tabbedPane :
        //---------------
        if (warning != null) {
            // A non-null warning becomes an HTML tooltip on the whole tabbed pane; further down it
            // also turns the status bar labels blue.
            rootPanel.setToolTipText(new StringBuffer().append("<html>").append(warning.replaceAll("\\n", "<br/>")).append("</html>").toString());
        }
        add(rootPanel,
                new GridBagConstraints(0, 0,
                        1, 1,
                        1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(2, 2, 2, 2), 0, 0));

        // barre d'etat :
        //---------------
        {
            JPanel infoCutsPanel = new JPanel(new GridBagLayout());

            // Initial status text shows the full cut count as "x on y" with both numbers equal;
            // refreshStatusBar at the end of create() replaces it straight away.
            int fullCutCount = mcs.getCutCount();
            _infoCutsOrder.setText(new StringBuffer()
                    .append(ResCompute.getString("DLG_RESULT_CUTS"))
                    .append(" : ")
                    .append(ResMsgCore.msgFormat("MSG_X_ON_Y",
                            fullCutCount, fullCutCount))
                    .toString());
            // Mission time label and probability totals are built only for a probability
            // computation; otherwise the status bar shows just the type label.
            if (_parameters.getTypeProbability() != TypeProbability.NONE) {
                String missionTime = _renderer.formatNumber(_parameters.getMissionTimeH());
                _infoCutsProba = new JLabel(new StringBuffer()
                        .append("(")
                        .append(ResMsgCore.msgFormat("MSG_X_ON_Y", missionTime, missionTime))
                        .append(")")
                        .toString());

                _infoProba.setText(new StringBuffer()
                        .append(_parameters.getTypeProbability().getLabel())
                        .append(" ; ")
                        .append(missionTime)
                        .toString());
            } else {
                _infoProba.setText(_parameters.getTypeProbability().getLabel());
            }
            // Blue status text flags that the result carries a warning, whose detail is in the
            // tooltip of the tabbed pane.
            if (warning != null) {
                _infoCutsOrder.setForeground(Color.blue);
                _infoProba.setForeground(Color.blue);
                if (_infoCutsProba != null) {
                    _infoCutsProba.setForeground(Color.blue);
                }
            }

            // Empty label with vertical weight pushes the status row to the bottom of its grid.
            infoCutsPanel.add(new JLabel(),
                    new GridBagConstraints(0, 0,
                            1, 1,
                            0, 1,
                            GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
                            stdInsets, 0, 0));
            // Label of blank spaces used as a fixed indent before the probability info.
            infoCutsPanel.add(
                    new JLabel("                                "),
                    new GridBagConstraints(0, 1,
                            1, 1,
                            0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            stdInsets, 0, 0)
            );
            infoCutsPanel.add(_infoProba,
                    new GridBagConstraints(1, 1,
                            1, 1,
                            0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            stdInsets, 0, 0)
            );
            // Horizontal filler between the probability info and the cut counts, pushing the
            // counts to the right edge.
            infoCutsPanel.add(new JLabel(),
                    new GridBagConstraints(2, 1,
                            1, 1,
                            1, 0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            stdInsets, 0, 0));
            infoCutsPanel.add(_infoCutsOrder,
                    new GridBagConstraints(3, 1,
                            1, 1,
                            0, 0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE,
                            stdInsets, 0, 0));
            if (_infoCutsProba != null) {
                infoCutsPanel.add(_infoCutsProba,
                        new GridBagConstraints(4, 1,
                                1, 1,
                                0, 0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                stdInsets, 0, 0));
            }

            // Status bar anchored south-east in the panel's grid.
            add(infoCutsPanel,
                    new GridBagConstraints(0, 0,
                            1, 1,
                            1, 1,
                            GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH,
                            stdInsets, 0, 0));
        }

        // Replaces the initial texts with ones built from the current order model and checkbox
        // state.
        refreshStatusBar();
    }

    /**
     * ligne d'information
     */
    private void refreshStatusBar() {
        // For a probability computation, rebuilds the text from the type label, the checkbox label
        // when one-hour mode is on, the mission time, and markers for the dormant and
        // end-of-flight post-treatments, joined with " ; ".
        if (_parameters.getTypeProbability() != TypeProbability.NONE) {
            StringBuffer sb = new StringBuffer().append(_parameters.getTypeProbability().getLabel());
            if (_forOneHour.isSelected()) {
                sb.append(" ; ").append(_forOneHour.getText());
                double averageFlight = _store.getAverageFlightDuration();
                if (!Double.isNaN(averageFlight) && (averageFlight != _parameters.getMissionTimeH())) {
                    // Average flight duration in seconds shown in hours, so 5400 appears as
                    // "(/1.5h)" before number formatting.
                    sb.append(" (/").append(_renderer.formatNumber(averageFlight / 3600)).append("h)");
                }
            }
            sb.append(" ; ").append(_renderer.formatNumber(_parameters.getMissionTimeH()));

            if (_parameters.getPostTreatmentDormant()) {
                sb.append(" ; ");
                sb.append(ResCompute.getString("VOC_DORMANT"));
            }
            if (_parameters.getPostTreatmentAtRisk()) {
                sb.append(" ; ");
                sb.append(ResCompute.getString("VOC_ENDOFFLY"));
                // Specific time is kept in seconds and shown in hours, so 360 seconds appears as
                // 0.1 before number formatting.
                sb.append("(").append(_renderer.formatNumber(_parameters.getSpecificTime() / 3600)).append(")");
            }
            _infoProba.setText(sb.toString());
        }

        // The last entry of each per-order array is taken as the count to display; the arrays must
        // hold at least one entry, or the index -1 throws.
        boolean allCuts = false;
        int orderFilter = _orderTableModel._filterOrdersNumber[_orderTableModel._filterOrdersNumber.length - 1];
        int orderFull = _orderTableModel._fullOrdersNumber[_orderTableModel._fullOrdersNumber.length - 1];
        // Equal counts are treated as showing all cuts, so a filter that keeps every cut still
        // yields the plain count; otherwise the text reads "filtered on full".
        allCuts = (orderFilter == orderFull);
        if (allCuts) {
            _infoCutsOrder.setText(new StringBuffer()
                    .append(ResCompute.getString("DLG_RESULT_CUTS"))
                    .append(" : ")
                    .append(orderFilter)
                    .toString());
        } else {
            _infoCutsOrder.setText(new StringBuffer()
                    .append(ResCompute.getString("DLG_RESULT_CUTS"))
                    .append(" : ")
                    .append(ResMsgCore.msgFormat("MSG_X_ON_Y", orderFilter, orderFull))
                    .toString());
        }

        // Probability totals are shown only when the label exists, that is, for a probability
        // computation.
        if (_infoCutsProba != null) {
            // proba
            String probaFull = _renderer.formatProbability(_orderTableModel._fullOrdersProbability[_orderTableModel._fullOrdersProbability.length - 1]);
            if (allCuts) {
                _infoCutsProba.setText(new StringBuffer().append("(").append(probaFull).append(")").toString());
            } else {
                // The filtered probability is read the same way as the full one, from the last
                // entry of its array.
                String probaFilter = _renderer.formatProbability(_orderTableModel._filterOrdersProbability[_orderTableModel._filterOrdersProbability.length - 1]);
                _infoCutsProba.setText(new StringBuffer().append("(").append(ResMsgCore.msgFormat("MSG_X_ON_Y", probaFilter, probaFull)).append(")").toString());
            }
        }
    }

    /**
     * Only an engine plugin that is an EngineBDDConfig allows a relaunch; otherwise a SEVERE
     * message is logged and nothing changes. It rebuilds default parameters, shows the parameter
     * dialog, and returns on cancel or unchanged parameters. It then chooses between a full
     * compute and a display of existing results, hands the result files to the new compute, closes
     * this panel and launches.
     */
    private void relaunchCompute() {
        PluginModel pluginEngine = _plugable.getPlugin(PluginCmdEngine.class.getName());
        if ((pluginEngine != null) && (pluginEngine instanceof EngineBDDConfig)) {
            EngineBDDConfig engineBDDCfg = (EngineBDDConfig) pluginEngine;

            BooleanStore store = _compute.getStore();
            ParamComputeMCS parameters = _compute.getParameters();

            // on redefinit le type de calcul en BDD
            EngineBDDMCS engineBDD = new EngineBDDMCS(engineBDDCfg);
            // A fresh BDD engine is built on the configuration and its compute type is defined
            // from the store before any parameter is touched.
            engineBDD.defineComputeType(store);

            // le path de l'arbre :
            StringBuffer pathTree = new StringBuffer();
            pathTree.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
            pathTree.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
            pathTree.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
            pathTree.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
            if (!store.getInfo(BooleanStore.INFO_TREE).equals(store.getRoot().getName())) {
                pathTree.append(" : ").append(store.getRoot().getName());
            }

            // on remet en defaut les parametres avec la probabilité de la configuration
            ParamComputeMCS newParameters = new ParamComputeMCS();
            // New parameters start as a copy of the current ones with the engine configuration
            // attached, so the dialog opens on the current values.
            newParameters.copy(parameters);
            newParameters.setEngineBDDConfig(engineBDDCfg);
            // Leaves without probability force the type NONE; otherwise the store's latent
            // probability, when present, names the default type through valueOf, and an unknown
            // name throws IllegalArgumentException, which is caught.
            if (store.oneOrMoreLeavesWithoutProbability()) {
                newParameters.setDefaultTypeProbability(TypeProbability.NONE);
            } else {
                String latentProbability = store.getInfo(BooleanStore.INFO_LATENT_PROBABILITY);
                if ((latentProbability != null) && (latentProbability.length() > 0)) {
                    try {
                        newParameters.setDefaultTypeProbability(TypeProbability.valueOf(latentProbability));
                    } catch (IllegalArgumentException iae) {
                        // valeur inconnue : on garde le type par defaut
                    }
                }
            }
            // Reference compute and reference ignore flags are cleared on the new parameters
            // before the dialog.
            newParameters.setReferenceCompute(false, false);
            newParameters.setReferenceIgnore(false, false);

            // A false return from the dialog ends the relaunch with this panel left open.
            if (!newParameters.displayDialog(store, _plugable)) {
                return;
            }

            // parametres inchanges : rien a faire
            if (newParameters.equals(parameters)) {
                return;
            }

            boolean bLaunchCompute = true;
            boolean bSameCRCXml = false;
            // The datum parameter counts as same CRC only when it equals "true" exactly; an absent
            // key or any other text gives false.
            String keyCRCXmlEquals = _idatum.getParameters().get("CRC.Xml.equals");
            if (keyCRCXmlEquals != null) {
                bSameCRCXml = keyCRCXmlEquals.equals("true");
            }
            // Compatible parameters mean the existing results can be displayed again, so no
            // computation is launched.
            if (newParameters.isCompatible(parameters, bSameCRCXml))
                bLaunchCompute = false; // DISPLAY

            // Trace comparing stored and requested parameters, where C means compute and D means
            // display.
            if (_LOG.isLoggable(Level.FINER)) {
                _LOG.finer(
                        "MCSPanel.Action: Db[" + parameters.getShortAbstract() + "]"
                                + " User[" + newParameters.getShortAbstract() + "]"
                                + " Crc[" + (bSameCRCXml ? "1" : "0") + "]"
                                + " => " + (bLaunchCompute ? "C" : "D"));
            }

            // The memory request is made only for a real computation; a failure shows its message
            // and returns before any file is moved or this panel is closed.
            if (bLaunchCompute) {
                try {
                    engineBDD.setRequestMemorySpace(newParameters.getMemory());
                } catch (Exception e) {
                    JOptionCecilia.showMessageDialog(this, e.getMessage(), ResCompute.getString("PLUG_CMD_NOMINAL_NAME"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // dernier moment changement referentiel des parametres
            ComputeMCS compute = new ComputeMCS(newParameters, new BooleanResult(_store, newParameters));
            // les fichiers resultats passent au nouveau calcul : ce panel ne les supprimera pas a la fermeture
            compute.defineFiles(_compute.getDagFile(), _compute.getXmlFile());
            // _helperClose, used just below, is only assigned by configCloseable, so the host must
            // have called it before a relaunch.
            _compute.defineFiles(null, null);
            // termine pour le houseKeeping
            _helperClose.close(this);
            // 2 possibilités : display si compatible ou compute sinon

            if (bLaunchCompute) {
                // Launch either computes with the BDD engine or redisplays, both under the tree
                // path built above.
                compute.launchCompute(_idatum, _plugable, engineBDD, pathTree.toString());
            } else {
                compute.launchDisplay(_idatum, _plugable, true, pathTree.toString());
            }
        } else {
            // Reached when the engine plugin is missing or is not an EngineBDDConfig.
            _LOG.log(Level.SEVERE, "No EngineBDDConfig");
        }
    }


    /**
     * a la notification d'un changement de filtre
     */
    public void changeTable(MCS mcs, MCSFilter filter) {
        // Stores the reported MCS and filter for later export and printing, narrows the order
        // model to that filter and rebuilds the status bar so its counts show "filtered on full".
        _currentMCS = mcs;
        _currentFilter = filter;
        _orderTableModel.changeTable(mcs, filter);
        refreshStatusBar();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // CAA
    ///////////////////////////////////////////////////////////////////////////////////////////////

    static class CAASelectorDlg extends JDialogCecilia {
        /**
         * Selector panel shown in the dialog; it also supplies the check done before the dialog
         * accepts.
         */
        CAASelectorPanel _panel;

        /**
         * Modal dialog owned by the window that contains the given component, with the selector
         * panel in the centre and the standard button bar below.
         */
        public CAASelectorDlg(Component owner, CAASelectorPanel panel) {
            super(SwingUtilities.getWindowAncestor(owner), ResCompute.getString("CAA_DLG_EDIT_TITLE"), true);
            _panel = panel;
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(_panel, BorderLayout.CENTER);
            getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
            init();
        }

        /**
         * Delegates the check to the selector panel.
         */
        protected boolean verifyParameters() {
            return _panel.verifyParameters();
        }
    }

    // methodes par defaut
    protected boolean withCAA() {
        // Default hook; both post-treatment panels override it to return false so CAA is offered
        // only on a nominal result.
        return true;
    }

    /**
     * Default hook; both post-treatment panels override it to return false so the dormant
     * treatment is not applied twice.
     */
    protected boolean withPostTreatmentDormant() {
        return true;
    }

    /**
     * Default hook; the dormant panel keeps it true, allowing end-of-flight on dormant results,
     * while the end-of-flight panel returns false.
     */
    protected boolean withPostTreatmentEndOfFly() {
        return true;
    }

    /**
     * Cuts table that wires its CAA, dormant and end-of-flight actions to this outer panel's
     * result, parameters, plugable and datum.
     */
    class MCSTableExtendedPanel extends MCSTablePanel {
        /**
         * Copy of the store attributes kept sorted by key, used to fill the CAA selector.
         */
        Map<Attr.Key, Set<String>> _attributesCAA;

        public MCSTableExtendedPanel(MCS mcs, ArborRenderer renderer,
                                     boolean withProbability,
                                     Map<Attr.Key, Set<String>> attributes) {
            super(mcs, renderer, withProbability, attributes);
        }

        /**
         * Fills the sorted copy before handing over to the base create().
         */
        protected void create() {
            // copie les attributs, tries par cle
            _attributesCAA = new TreeMap<>();

            // A TreeMap orders entries by the natural ordering of their keys, so Attr.Key must be
            // Comparable or put throws.
            for (Map.Entry<Attr.Key, Set<String>> entry : _attributes.entrySet()) {
                Attr.Key attr = entry.getKey();
                _attributesCAA.put(attr, entry.getValue());
            }

            super.create();
        }

        protected boolean withCAA() {
            // CAA needs a BooleanMCS and the outer panel's permission.
            return (_mcs instanceof BooleanMCS) && MCSPanel.this.withCAA();
        }

        /**
         * Previous selection, kept between launches so the dialog reopens with the last choice.
         */
        Collection<Attr.Key> _currentAttributesCAA = null; // init default si null
        boolean _currentMergeCAA = false;

        /**
         * Refuses with an error when no attribute exists; otherwise opens the selector dialog on
         * the last choices. On acceptance it stores the new choices, plays the selector over the
         * MCS to build a tree of CAA items, and opens it as a new panel in the plugable.
         */
        protected void launchCAA() {
            if (_attributesCAA.size() == 0) {
                JOptionPane.showMessageDialog(this, ResCompute.getString("CAA_ERROR_NO_ATTRIBUTES"), MCSPanel.this.getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            CAASelectorPanel panel = new CAASelectorPanel();
            panel.setAttributes(_attributesCAA);
            panel.setSelectors(_currentAttributesCAA);
            panel.setMergeValue(_currentMergeCAA);
            panel.refreshCtrl();
            CAASelectorDlg dlg = new CAASelectorDlg(_table, panel);
            dlg.pack();
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_table));
            dlg.setVisible(true);
            if (dlg.getResult()) {
                _currentAttributesCAA = panel.getSelectors();
                _currentMergeCAA = panel.isMergeValue();
                // The cast relies on withCAA having required a BooleanMCS before this action is
                // offered.
                BooleanMCS mcs = (BooleanMCS) _mcs;
                CAASelector selector = new CAASelector(_currentAttributesCAA, _currentMergeCAA);
                CAAItem rootItem = selector.playMCS(mcs);
                CAAItemPanel plugPanel = new CAAItemPanel(rootItem, selector, MCSPanel.this._result, _renderer, _withProbability);
                plugPanel.setExportUtilities(MCSPanel.this._plugable, MCSPanel.this._idatum, MCSPanel.this._parameters);
                // Sharing the checkbox lets the CAA panel follow the one-hour mode of this panel.
                plugPanel.setCtrlForOneHour(MCSPanel.this._forOneHour);

                // The new panel is registered under the same model UID as this one.
                MCSPanel.this._plugable.addPanel(plugPanel, MCSPanel.this._idatum.getModel().getUID());
            }
        }

        /**
         * Dormant treatment needs a BooleanMCS and the outer panel's permission.
         */
        protected boolean withPostTreatmentDormant() {
            if (!(_mcs instanceof BooleanMCS)) return false;
            if (!MCSPanel.this.withPostTreatmentDormant()) return false;
            return true;
        }

        /**
         * Only the ARP1, ARP3 and MCS probability types accept the dormant treatment; any other
         * type shows an error and stops.
         */
        protected void launchPostTreatmentDormant() {
            switch (MCSPanel.this._parameters.getTypeProbability()) {
                case ARP1:
                case ARP3:
                case MCS:
                    break;

                default:
                    JOptionPane.showMessageDialog(this, ResCompute.getString("PTD_ERROR_COMPUTE_TYPE"), MCSPanel.this.getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
            }

            // The hide treatment uses the mission time in hours; getting back the same instance
            // means no dormant event was found.
            BooleanMCS evidentMCS = ((BooleanMCS) _mcs).postTreatmentHide(MCSPanel.this._parameters.getMissionTimeH());

            if (evidentMCS == _mcs) {
                JOptionPane.showMessageDialog(this,
                        ResCompute.getString("PTD_ERROR_NO_DORMANT"),
                        MCSPanel.this.getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A copy of the parameters gets the dormant flag so this panel's own parameters and
            // status bar stay unchanged.
            ParamComputeMCS parameters = new ParamComputeMCS();
            parameters.copy(MCSPanel.this._parameters);
            parameters.setPostTreatmentDormant(true);

            // Result built on the treated MCS, so its probabilities must be computed below before
            // display.
            BooleanResult evidentResult = new BooleanResult(evidentMCS, parameters);

            // compute les probabilités
            ActionControl ctrl = new ActionControl() {
                public boolean isCanceled() {
                    return false;
                }
            };
            evidentResult.computeProbabilities(
                    parameters.getTypeProbability(),
                    parameters.getMissionTimeH(),
                    ctrl);
            // compute le critere des resultats
            CriticityResult critResult = TaskIResultCriticity.getCriticityInfo(evidentResult, parameters.getCriteriumLSR());
            if (critResult != null) {
                evidentResult.setCriticityResult(critResult);
            }

            // presente le panel MCS
            MCSPanel plugPanel = new MCSPanel(MCSPanel.this._compute,
                    evidentResult,
                    MCSPanel.this._store,
                    parameters,
                    MCSPanel.this._plugable,
                    MCSPanel.this._idatum,
                    new ArborPreferenciesRenderer(MCSPanel.this._plugable)) {
                protected boolean withRelaunchCompute() {
                    return (false);
                }

                protected boolean withCAA() {
                    return (false);
                }

                protected boolean withPostTreatmentDormant() {
                    return (false);
                }

                protected boolean withPostTreatmentEndOfFly() {
                    return (true);
                }

                protected String getBaseTitle() {
                    return (ResCompute.getString("PTD_TITLE"));
                }
            };
            // Shown next to this panel under the same model UID.
            MCSPanel.this._plugable.addPanel(plugPanel, MCSPanel.this._idatum.getModel().getUID());
        }

        /**
         * End-of-flight treatment needs a BooleanMCS and the outer panel's permission.
         */
        protected boolean withPostTreatmentEndOfFly() {
            if (!(_mcs instanceof BooleanMCS)) return false;
            if (!MCSPanel.this.withPostTreatmentEndOfFly()) return false;
            return true;
        }


        ///////////////////////////////////
        // risk 
        ///////////////////////////////////
        protected void launchPostTreatmentEndOfFly() {
            // saisie du specific time
            DlgTime dlgTime = new DlgTime(JOptionCecilia.getWindowOf(this),
                    ResCompute.getString("PTF_TITLE"), ResCompute.getString("PTF_INPUT_RISK_SPECIFIC"),
                    MCSPanel.this._parameters.getMissionTime() / 10); // default = 10%
            // The entered time is in seconds; cancelling the dialog ends the treatment with
            // nothing changed.
            dlgTime.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
            dlgTime.setVisible(true);
            if (!dlgTime.getResult()) {
                return;
            }

            double specificRiskTime = dlgTime.getTime(); // en secondes

            // The treatment takes hours, so 1800 seconds gives 0.5; a null return shows the
            // dormant error and stops.
            BooleanMCS endOfFlyMCS = ((BooleanMCS) _mcs).postTreatmentRisk(specificRiskTime / 3600);
            if (endOfFlyMCS == null) {
                JOptionPane.showMessageDialog(this,
                        ResCompute.getString("PTF_DORMANT_ERROR"),
                        ResCompute.getString("PTF_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Copy of the parameters flagged at risk and holding the specific time in seconds,
            // which the status bar later shows in hours.
            ParamComputeMCS parameters = new ParamComputeMCS();
            parameters.copy(MCSPanel.this._parameters);
            parameters.setPostTreatmentAtRisk(true);
            parameters.setSpecificTimeSec(specificRiskTime);

            // Result built on the treated MCS, with probabilities and criticity computed as for
            // the dormant treatment.
            BooleanResult atRiskResult = new BooleanResult(endOfFlyMCS, parameters);

            // compute les probabilités
            ActionControl ctrl = new ActionControl() {
                public boolean isCanceled() {
                    return false;
                }
            };
            atRiskResult.computeProbabilities(
                    parameters.getTypeProbability(),
                    parameters.getMissionTimeH(),
                    ctrl);
            // compute le critere des resultats
            CriticityResult critResult = TaskIResultCriticity.getCriticityInfo(atRiskResult, parameters.getCriteriumLSR());
            // Criticity is attached only when one is returned.
            if (critResult != null) {
                atRiskResult.setCriticityResult(critResult);
            }

            // presente le panel MCS
            MCSPanel plugPanel = new MCSPanel(MCSPanel.this._compute,
                    atRiskResult,
                    MCSPanel.this._store,
                    parameters,
                    MCSPanel.this._plugable,
                    MCSPanel.this._idatum,
                    new ArborPreferenciesRenderer(MCSPanel.this._plugable)) {
                protected boolean withRelaunchCompute() {
                    return (false);
                }

                protected boolean withCAA() {
                    return (false);
                }

                protected boolean withPostTreatmentDormant() {
                    return (false);
                }

                protected boolean withPostTreatmentEndOfFly() {
                    return (false);
                }

                protected String getBaseTitle() {
                    // The time is a double, so 1800 seconds appears as "[1800.0]" in the title.
                    return (ResCompute.getString("PTF_TITLE") + "[" + specificRiskTime + "]");
                }
            };
            // Shown next to this panel under the same model UID.
            MCSPanel.this._plugable.addPanel(plugPanel, MCSPanel.this._idatum.getModel().getUID());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //	PlugPanelExtend
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public java.io.File export(JChooserFileUtility.Type type) {
        // When no filter has been reported yet, the cuts table is asked to refresh its sorter and
        // filter before the check is repeated on _currentMCS.
        if (_currentMCS == null) {
            _mcsPanel.refreshSorterFilter();
        }
        // A null or empty MCS shows a warning and returns null, so nothing is written.
        if ((_currentMCS == null) || (_currentMCS.getRowCount() == 0)) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                    ResCompute.getString("KEY_1308"),
                    ResMsgVoc.getString("VOC_WARNING"),
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // protection des caracteres speciaux du nom de fichier
        StringBuilder defaultName = new StringBuilder();
        // Default name "tree(version).mcs" with special characters of the tree name protected;
        // tree T and version 3 give "T(3).mcs".
        final String treeName = FileUtility.protectFilename(_store.getInfo(BooleanStore.INFO_TREE));
        final String treeVersion = _store.getInfo(BooleanStore.INFO_VERSION);
        defaultName.append(treeName).append("(").append(treeVersion).append(").mcs");

        java.io.File result = ExpBookUtility.selectFile(type, _plugable, this,
                null, ".mcs", defaultName.toString()); // repertoire par defaut : null
        // No chosen file ends the export with null.
        if (result == null) {
            return null;
        }

        // Exporter gets the full result and MCS, then the current filter and the renderer below,
        // so the file matches what the tables show.
        ExportMCS export = new ExportMCS(_compute.getStore(),
                _parameters,
                _result,
                _result.getMCS(),
                (PrintExportMCS) _plugable.getPreferencies(PrintExportMCS.PREF_KEY));

        export.setMCSFilter(_currentMCS, _currentFilter);

        // The one-hour flag is passed explicitly along with the renderer.
        export.setRenderer(_renderer, _renderer.isForOneHour()); // HDV's average

        try {
            switch (type) {
                // DOCBOOK and WORD share one path: the report check runs first and writing happens
                // only when it passes.
                case DOCBOOK:
                case WORD: {
                    // controle avant l'export
                    if (export.verifyAnonymousReport(result, this)) {
                        DBKOutput writer = new DBKOutput(result.getAbsolutePath());
                        export.exportFormatDocBook(writer);
                        export.generateAnonymousReport(result, this);
                    }
                }
                break;

                case XML: {
                    Writer writer = null;
                    try {
                        // The writer is closed in the finally block even when the XML export
                        // throws.
                        writer = new BufferedWriter(new FileWriter(result));
                        export.exportFormatXML(writer);
                    } finally {
                        if (writer != null)
                            writer.close();
                    }
                }
                break;

                default:
                    // Any other type raises an IOException, which the handler below reports.
                    throw new IOException("Unsupported format : " + type);
            }
        } catch (IOException ex) {
            // On failure the returned file is null and an error dialog shows the localized
            // message.
            result = null;
            StringBuffer buffer = new StringBuffer(256);
            buffer.append(ResCompute.getString("FILE_ERROR_EXPORT")).append("\n");
            buffer.append(ex.getLocalizedMessage());
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), buffer.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //	PlugPanel
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public Component getPanel() {
        return this;
    }

    /**
     * Deletes the dag and xml result files when they exist, falling back to deletion at JVM exit
     * when delete fails; after a relaunch both are null here, so the files survive for the new
     * computation.
     */
    public void trash() {
        /* effacement des fichiers resultats (dag et xml) */
        java.io.File dagFile = _compute.getDagFile();
        if ((dagFile != null) && dagFile.exists()) {
            if (!dagFile.delete()) {
                dagFile.deleteOnExit();
            }
        }
        java.io.File xmlFile = _compute.getXmlFile();
        if ((xmlFile != null) && xmlFile.exists()) {
            if (!xmlFile.delete()) {
                xmlFile.deleteOnExit();
            }
        }
    }

    /**
     * Overridden by the post-treatment panels to give their own title prefix.
     */
    protected String getBaseTitle() {
        return (ResCompute.getString("PLUG_CMD_NOMINAL_NAME"));
    }


    /**
     * Title cache filled on the first call to getTitle and never rebuilt.
     */
    String _title = null;

    /**
     * Synchronized so concurrent first calls build the cached title once; e.g. "base : P/S/T(2) -
     * R [C1]", where the root part appears only when it differs from the tree name and the
     * configuration only when it is not "default" in any case.
     */
    synchronized String getTitle() {
        if (_title == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(getBaseTitle());
            sb.append(" : ");
            BooleanStore store = _compute.getStore(); // predefine par le constructeur
            sb.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
            sb.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
            sb.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
            sb.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
            if (!store.getRoot().getName().equals(store.getInfo(BooleanStore.INFO_TREE))) {
                sb.append(" - ").append(store.getRoot().getName());
            }
            String config = store.getInfo(BooleanStore.INFO_CONFIGURATION); // avec ou sans
            if ((config != null) && (!config.equalsIgnoreCase("default"))) {
                sb.append(" [").append(config).append("]");
            }
            _title = sb.toString();
        }
        return _title;
    }

    /**
     * Answers the host's keys: the cached title, a button text such as "T;2 ! [-]" where "!" marks
     * a root other than the tree and "[-]" a non-default configuration, and a default size of 750
     * by 480; any other key is returned unchanged.
     */
    public String getInfo(String key) {
        if (key.equals("ppanel.title")) {
            return (getTitle());
        }
        if (key.equals("ppanel.button")) {
            StringBuffer sb = new StringBuffer();
            BooleanStore store = _compute.getStore(); // predefini par le constructeur
            String treeName = store.getInfo(BooleanStore.INFO_TREE);
            sb.append(treeName).append(";");
            sb.append(store.getInfo(BooleanStore.INFO_VERSION));
            String treeRoot = store.getRoot().getName();
            if (!treeRoot.equals(treeName))
            {
                sb.append(" !");
            }
            String config = store.getInfo(BooleanStore.INFO_CONFIGURATION); // avec ou sans
            if ((config != null) && (!config.equalsIgnoreCase("default")))
            {
                sb.append(" [-]");
            }
            return (sb.toString());
        }
        if (key.equals("ppanel.default.width")) {
            return ("750");
        }
        if (key.equals("ppanel.default.height")) {
            return ("480");
        }
        return (key);
    }

    /**
     * Only the "ppanel.icon" key yields an icon; every other key gives null.
     */
    public Icon getIcon(String key) {
        if (key.equals("ppanel.icon")) {
            return (com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute.getImageIcon("PLUGIN_MCS"));
        }
        return (null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //	PlugPanelPrinting
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isPrinting() {
        return true;
    }


    /**
     * Uses the plugable's docbook page format when available, else the job's default page, then
     * builds the printable document with a null format so it picks its own in the same way. A null
     * document stops printing; printer errors are logged at FINE and any other throwable at
     * WARNING.
     */
    public void print() {
        PageFormat format = null;
        if (_plugable instanceof ExtendedPlugable) {
            format = ((ExtendedPlugable) _plugable).getPageFormat("docbook.file");
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        if (format == null) {
            format = job.defaultPage();
        }
        CAppl cAppl = (CAppl) _plugable.getAppl();
        Pageable fgPageable = createPageable(null, cAppl.getPreferencies()); // default Format (NULL)
        if (fgPageable == null) {
            return;
        }

        try {
            job.setPageable(fgPageable);
            if (job.printDialog()) {
                try {
                    job.print();
                } catch (PrinterException ex) {
                    _LOG.log(Level.FINE, "Probleme d'impression d'un resultat de MCS : " + _store.getInfo(BooleanStore.INFO_TREE), ex);
                }
            }
        } catch (Throwable th) {
            _LOG.log(Level.WARNING, "Exception lors de l'impression d'un resultat de MCS : " + _store.getInfo(BooleanStore.INFO_TREE), th);
        }
    }


    public boolean isPreviewing() {
        return true;
    }


    /**
     * Needs the application to be a CAppl; the preview dialog rebuilds the document with
     * createPageable each time its print preferences change.
     */
    public void preview() {
        if (!(_plugable.getAppl() instanceof CAppl)) {
            return;
        }
        CAppl cAppl = (CAppl) _plugable.getAppl();
        Pageable fgPageable = createPageable(cAppl.getPageFormat(), cAppl.getPreferencies());
        if (fgPageable == null) {
            return;
        }

        PrintPreviewPrefsDlg dlg =
                new PrintPreviewPrefsDlg(JOptionCecilia.getWindowOf(this), fgPageable, cAppl,
                        (PrefFieldsCategory) cAppl.getPreferencies().getOptions(PrintExportMCS.PREF_KEY)) {
                    public void updatePreferencies() {
                        setBook(MCSPanel.this.createPageable(getFormat(), getPreferencies()));
                    }
                };
        dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this));
        dlg.setVisible(true);
    }

    /**
     * Builds the document inside a PageableThread and waits for it; it exports the filtered result
     * as scribe text with the given preferences, processes it and counts pages for the format. Any
     * failure is logged and yields null, which print and preview test for.
     */
    public Pageable createPageable(final PageFormat callFormat,
                                   final Preferencies preferencies) {

        PageableThread thread =
                new PageableThread(this) {
                    @Override
                    protected Pageable doCreatePageable() {  // real computing
                        ListProcessorJavaInteractive pageable = null;

                        // populate file :
                        PageFormat format = callFormat;
                        // A null format falls back to the plugable's docbook page format, then to
                        // the default page of a printer job.
                        if (format == null) {
                            if (_plugable instanceof ExtendedPlugable) {
                                format = ((ExtendedPlugable) _plugable).getPageFormat("docbook.file");
                            }
                            PrinterJob job = PrinterJob.getPrinterJob();
                            if (format == null) {
                                format = job.defaultPage();
                            }
                        }

                        try {
                            // The scribe stream is closed in finally, before the list processor
                            // reads it.
                            SrbInputStream scribe = new SrbInputStream("");
                            try {
                                ExportMCS export =
                                        new ExportMCS(_compute.getStore(),
                                                _parameters,
                                                _result,
                                                _result.getMCS(),
                                                (PrintExportMCS) preferencies.getOptions(PrintExportMCS.PREF_KEY));

                                export.setMCSFilter(_currentMCS, _currentFilter);
                                export.setRenderer(_renderer, _renderer.isForOneHour()); // HDV's average

                                export.exportFormatScribe(scribe);
                            } finally {
                                scribe.close();
                            }

                            // use kernel
                            pageable = new ListProcessorJavaInteractive(scribe);
                            pageable.processScribeFile();
                            pageable.computePageCount(format);
                        } catch (Throwable th) {
                            _LOG.log(Level.WARNING, "Exception lors de l'impression d'un resultat de MCS : " + _store.getInfo(BooleanStore.INFO_TREE), th);
                        }
                        return pageable;
                    }                   // end of doCreatePageable
                };

        // Per the existing note, the call blocks until the thread's work finishes, so getPageable
        // reads its result.
        thread.realiseDo(); // launch threaded "model" and wait...

        return thread.getPageable();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //	PlugPanelExporting
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isExporting(String format) {
        // Only XML and DOCBOOK, in any case, are offered to the host; WORD is reached through
        // getModel.
        if (format.equalsIgnoreCase("XML")) {
            return (true);
        }
        if (format.equalsIgnoreCase("DOCBOOK")) {
            return (true);
        }
        return (false);
    }

    /**
     * Maps the format name to the export type; an unknown format returns null without a dialog.
     */
    public java.io.File export(String format) {
        if (format.equalsIgnoreCase("XML")) {
            return (export(JChooserFileUtility.Type.XML));
        }
        if (format.equalsIgnoreCase("DOCBOOK")) {
            return (export(JChooserFileUtility.Type.DOCBOOK));
        }
        return (null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //	PlugModel
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean copy() {
        // Copying this panel is not supported.
        return (false);
    }

    /**
     * configure HelperClose : "To call when close the plugpanel view"
     */
    public boolean configCloseable(HelperClose helper) {
        // Stores the helper that relaunchCompute uses to close this panel.
        _helperClose = helper;
        return (true);
    }

    /**
     * Runs the export matching the requested file kind and wraps the written file, with the datum
     * model's name and UID, in a default model; unknown kinds, cancellation or export failure give
     * null.
     */
    public IModel getModel(String info) {
        java.io.File fileExisting = null;
        if (info.equals("docbook.file")) {
            fileExisting = export(JChooserFileUtility.Type.DOCBOOK);
        } else if (info.equals("word.file")) {
            fileExisting = export(JChooserFileUtility.Type.WORD);
        } else if (info.equals("xml.file")) {
            fileExisting = export(JChooserFileUtility.Type.XML);
        }
        if (fileExisting != null) {
            return (new IModel.DefaultModel(info, fileExisting, _idatum.getModel().getName(), _idatum.getModel().getUID()));
        }
        return (null);
    }

}
