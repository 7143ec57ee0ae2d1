/*
 * Defines a propagation command built on the FMEA generation command: it supplies its own name,
 * icon, task name, process option key and script resource, and builds the BanEntry whose user
 * properties carry the dialog's selections and two limits. The limits, a maximum delay and a
 * maximum rank, are stored as string options on the Plugable launcher and edited through one
 * lazily created options panel. The panel and createBanEntry read the same option keys with the
 * same defaults, so values committed in the panel reach the next BanEntry built for that launcher.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PluginCmdPropagate extends PluginCmdGenFMEA implements PluginMAction {

    @Override
    public String getInfo(String key) {
        if (key.equals("plugin.name")) {
            return ResSeqGen.getString("PLUG_CMD_PROPAGATE_NAME");
        }
        if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
            return ResSeqGen.getString("PLUG_CMD_PROPAGATE_DESC");
        }
        // plugin.shortcut is answered with an empty string here instead of falling through; every
        // other unknown key goes to the superclass.
        if (key.equals("plugin.shortcut"))
            return "";
        return super.getInfo(key);
    }

    @Override
    public Icon getIcon(String key) {
        // Only plugin.default gets the local SVG resource; other keys are resolved by the
        // superclass.
        if (key.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(getClass().getResource("A3-03.svg"));
        return super.getIcon(key);
    }

    // OPTION
    public static final String OPT_DELAY_MAX = PluginCmdPropagate.class.getName() + "#DelayMax";
    /**
     * Keys are prefixed with the fully qualified class name, e.g.
     * com.ralrolin.cecilia.plugin.mbsa.seqgen.PluginCmdPropagate#RankMax, which keeps them apart
     * from same-named options of other plugins on the same launcher.
     */
    public static final String OPT_RANK_MAX = PluginCmdPropagate.class.getName() + "#RankMax";
    /**
     * Handed to the superclass through getOptProcess; the options panel does not edit it.
     */
    public static final String OPT_POST_PROCESS_PROPAGATE = PluginCmdPropagate.class.getName() + "#PostProcess";

    @Override
    public boolean withOption(Plugable plugable) {
        return true;
    }

    /**
     * Single panel shared by every displayOption call; null until the options are first shown.
     */
    PropagateOptsPanel _opts = null;

    /**
     * Each combo commits its value to the current launcher only when it parses to a strictly
     * positive number; otherwise an error dialog is shown, focus returns to the combo and the
     * stored option is left unchanged.
     */
    class PropagateOptsPanel extends JPanel implements PlugPanel {

        public void prepareWith(Plugable launcher) {
            // The launcher must be set before setSelectedItem, because a selection change fires
            // the combo's action listener, which writes through _launcher. The default delay 1.0
            // shows as "1.0", not the list entry "1", which the editable combo accepts as text.
            _launcher = launcher;
            _ctrlDelayMax.setSelectedItem(
                    Double.toString(PlugableUtility.getDoubleOpt(_launcher, OPT_DELAY_MAX, 1.0)));
            _ctrlRankMax
                    .setSelectedItem(Integer.toString(PlugableUtility.getIntOpt(_launcher, OPT_RANK_MAX, 100)));
        }

        /**
         * Launcher the panel currently writes to; replaced on each prepareWith.
         */
        Plugable _launcher = null;
        JComboBox _ctrlRankMax;
        JComboBox _ctrlDelayMax;

        public PropagateOptsPanel() {
            super(new GridBagLayout());
            JPanel root = new JPanel(new GridBagLayout());
            root.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(ResSeqGen.getString("DLG_OPT_PROPAGATE")),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            JCRLabel lbl;
            lbl = new JCRLabel(ResSeqGen.getString("DLG_OPT_PROPAGATE_DELAY_MAX"));
            root.add(lbl, new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // Editable, so any typed text is accepted and checked in the listener; the list
            // entries are only shortcuts.
            _ctrlDelayMax = new JComboBox(new String[] { "1", "2", "5", "10", });
            _ctrlDelayMax.setEditable(true);
            _ctrlDelayMax.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String chgMax = _ctrlDelayMax.getSelectedItem().toString();
                    try {
                        // Example: "2.5" parses and is stored exactly as typed; "0", "-1" or "abc"
                        // fall through to the error dialog.
                        double val = Double.parseDouble(chgMax);
                        if (val > 0.0) {
                            _launcher.setOption(OPT_DELAY_MAX, chgMax);
                            return;
                        }
                    } catch (NumberFormatException ex) {
                    }
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(PropagateOptsPanel.this),
                            ResSeqGen.getString("DLG_OPT_PROPAGATE_DELAY_ERR"),
                            ResSeqGen.getString("DLG_OPT_PROPAGATE"), JOptionPane.ERROR_MESSAGE);
                    _ctrlDelayMax.requestFocus();
                }
            });
            root.add(_ctrlDelayMax, new GridBagConstraints(1, 0, 1, 1, 100, 100, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            lbl = new JCRLabel(ResSeqGen.getString("DLG_OPT_PROPAGATE_RANK_MAX"));
            root.add(lbl, new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            _ctrlRankMax = new JComboBox(new String[] { "10", "50", "100", "200", });
            _ctrlRankMax.setEditable(true);
            _ctrlRankMax.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String chgMax = _ctrlRankMax.getSelectedItem().toString();
                    try {
                        // Integers only: "50" is stored, while "50.5" throws NumberFormatException
                        // and "0" fails the positive check, both reaching the error dialog.
                        int val = Integer.parseInt(chgMax);
                        if (val > 0) {
                            _launcher.setOption(OPT_RANK_MAX, chgMax);
                            return;
                        }
                    } catch (NumberFormatException ex) {
                    }
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(PropagateOptsPanel.this),
                            ResSeqGen.getString("DLG_OPT_PROPAGATE_RANK_ERR"),
                            ResSeqGen.getString("DLG_OPT_PROPAGATE"), JOptionPane.ERROR_MESSAGE);
                    _ctrlRankMax.requestFocus();
                }
            });
            root.add(_ctrlRankMax, new GridBagConstraints(1, 1, 1, 1, 100, 100, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            JButton defVal = new JButton(ResSeqGen.getString("DLG_DEFVALUE"));
            defVal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Setting the combos may already fire their listeners; the explicit setOption
                    // calls still store the defaults, delay "1" and rank "100".
                    _ctrlDelayMax.setSelectedItem("1");
                    _launcher.setOption(OPT_DELAY_MAX, "1");
                    _ctrlRankMax.setSelectedItem("100");
                    _launcher.setOption(OPT_RANK_MAX, "100");
                }
            });
            root.add(defVal, new GridBagConstraints(1, 2, 1, 1, 100, 100, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

            // The titled inner panel is centred with no fill, so it keeps its preferred size
            // inside the outer panel.
            add(root, new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        public Component getPanel() {
            return this;
        }

        public void trash() {
        }

        public String getInfo(String key) {
            // Delegates to the enclosing command so the panel reports the same name and
            // description.
            return PluginCmdPropagate.this.getInfo(key);
        }

        public Icon getIcon(String key) {
            return null;
        }
    }

    @Override
    public PlugPanel displayOption(Plugable launcher) {
        // Created on first use and then reused; every call rebinds it to the given launcher and
        // reloads both values from that launcher's options.
        if (_opts == null) {
            _opts = new PropagateOptsPanel();
        }
        _opts.prepareWith(launcher);
        return _opts;
    }

    @Override
    public void refreshOptions(Plugable launcher) {
        // Does nothing until the panel has been displayed once.
        if (_opts != null)
            _opts.prepareWith(launcher);
    }

    @Override
    protected PluginDlgGenFMEA createDialog(Plugable launcher) {
        PluginDlgGenFMEA dlg = super.createDialog(launcher);
        dlg.defineTitle(getInfo("plugin.name"));
        // Same string as getTaskName returns.
        dlg.defineProcessKey("Propagate");
        return dlg;
    }

    @Override
    protected String getTaskName() {
        return "Propagate";
    }

    @Override
    protected String getOptProcess() {
        return OPT_POST_PROCESS_PROPAGATE;
    }

    @Override
    protected InputStream getBanCanevaStream() {
        // Looked up next to this class in its package; getResourceAsStream yields null if the
        // resource is absent.
        return this.getClass().getResourceAsStream("BanScriptPropagate.xml");
    }

    @Override
    protected BanEntry createBanEntry(Plugable launcher, PluginDlgGenFMEA dlg, BanEntry previous) {
        BanEntry entry = null;
        try {
            // Copies from the previous entry; a BanLicenseException is logged as a warning and the
            // method returns null, so no entry is built.
            entry = new BanEntry(previous);
        } catch (BanLicenseException e) {
            Logger.getLogger(PluginCmdPropagate.class.getPackage().getName()).log(Level.WARNING, "No licence ban",
                    e);
            return null;
        }
        // Dialog selections are stored as strings; the boolean becomes "true" or "false".
        entry.setUserProperty("propagate.onlychange", Boolean.toString(dlg.isChangeValue()));
        entry.setUserProperty("propagate.select.event", dlg.getSelectEvent());
        entry.setUserProperty("propagate.select.state", dlg.getSelectState());
        entry.setUserProperty("propagate.select.flow", dlg.getSelectFlow());
        // Limits are re-read from the launcher options, not the panel, with the same defaults 1.0
        // and 100; a non-positive value leaves the property unset. With the defaults this gives
        // propagate.limit.delay = "1.0" and propagate.limit.rank = "100".
        double delaymax = PlugableUtility.getDoubleOpt(launcher, OPT_DELAY_MAX, 1.0);
        if (delaymax > 0.0)
            entry.setUserProperty("propagate.limit.delay", Double.toString(delaymax));
        int rankmax = PlugableUtility.getIntOpt(launcher, OPT_RANK_MAX, 100);
        if (rankmax > 0)
            entry.setUserProperty("propagate.limit.rank", Integer.toString(rankmax));
        // Stored as an absolute path, so it does not depend on any relative base directory.
        entry.setUserProperty("propagate.output", dlg.getFileResult().getAbsolutePath());

        return entry;
    }
}
