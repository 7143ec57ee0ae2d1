/*
 * Provides a preferences page for import and export settings, shown through the plugin framework
 * and kept as string options on the launching Plugable. Each setting lives twice: in a plain field
 * read by the public getters, and in a Swing control built once by makeContent. The control
 * listeners copy user edits into the fields, load copies stored options into the fields (and into
 * the controls if they exist), and save writes the fields back to the launcher. The expected order
 * is displayOption (load), getPanel (build, with controls seeded from the fields), then
 * validOptions (save) when the user confirms.
 */
package com.ralrolin.cecilia.io;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Préférences générales de l'utilisateur sur l'IO
 */
public class GeneralIOPreferencies implements PluginWithOptions, PlugPanel {
    /**
     * Logs at the package level; INFO is used for rejected zip-limit input and FINEST for load and
     * save traces.
     */
    private static Logger _LOG = Logger.getLogger(GeneralIOPreferencies.class.getPackage().getName());

    /** Le préfixe des clés de préférences */
    public static String PREF_KEY = GeneralIOPreferencies.class.getName();

    /** Clé misée dans le plugable pour les préférences d'export des accès */
    public final static String PREF_EXPORT_ACCESS = PREF_KEY +"#ExportAccess";
    /** Clé misée dans le plugable pour les préférences d'export des préférences */
    public final static String PREF_EXPORT_PREFERENCES = PREF_KEY +"#ExportPreferences";
    /** Clé misée dans le plugable pour les préférences d'export des logs */
    public final static String PREF_EXPORT_DBLOGS = PREF_KEY +"#ExportLogs";
    /** Clé misée dans le plugable pour les préférences d'export de la limite des zips */
    public final static String PREF_EXPORT_LIMITZIP = PREF_KEY +"#ExportZipLimit";

    /**
     * Returning true asks the framework to hide this page from users it treats as readers.
     */
    @Override
    public boolean isInvisibleIfReader()
    { return true; }

    @Override
    public void trash() {}


    /**
     * Options are offered whatever Plugable is passed.
     */
    @Override
    public boolean withOption(Plugable plugable)
    { return true; }

    @Override
    public PlugPanel displayOption(Plugable launcher)
    {
        // The fields are filled before the panel is returned, so a panel built afterwards starts
        // from the stored options.
        load(launcher);
        return this;
    }

    @Override
    public void refreshOptions(Plugable launcher)
    { load(launcher); }

    @Override
    public boolean validOptions(Plugable launcher)
    {
        // Saving always succeeds from this page's point of view; no value is rejected here.
        save(launcher);
        return true;
    }


    /**
     * makeContent caches its panel, so repeated calls return the same controls and never add
     * listeners twice.
     */
    @Override
    public JPanel getPanel()
    { return makeContent(); }

    /**
     * Any key other than the five handled returns null.
     */
    @Override
    public String getInfo(String info)
    {
        if ("plugin.key".equals(info)) { return PREF_KEY; }
        if ("plugin.key.path".equals(info)) { return "GENERAL"; }
        if ("plugin.name".equals(info)) { return ResMsgObj.getString("PREF_GENERAL_IO"); }
        if ("plugin.title".equals(info)) { return ResMsgObj.getString("PREF_GENERAL_IO_TITLE"); }
        if ("plugin.description".equals(info)) { return ResMsgObj.getString("PREF_GENERAL_IO_DESC"); }
        return null;
    }

    @Override
    public Icon getIcon(String info) { return ResIcoCore.getImageIcon("IE_BOTH"); }

    // ------------------------------------------------------------------------
    // IHM
    // ------------------------------------------------------------------------
    /** Le panel général */
    JPanel _perfsPanel;

    /**
     * Rows 0 and 1 hold the export and import panels with zero weight; row 2 is an empty label
     * with weight 1.0 filling BOTH directions, which takes up all spare space and keeps the two
     * panels packed at the top left.
     */
    protected JPanel makeContent() {
        if (_perfsPanel == null) {
            _perfsPanel = new JPanel(new GridBagLayout());
            int posY = 0;
            _perfsPanel.add(this.createExportPanel(),
                            new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                   new Insets(20, 20, 10, 10), 0, 0));
            _perfsPanel.add(this.createImportPanel(),
                            new GridBagConstraints(0, posY++, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                   new Insets(20, 20, 10, 10), 0, 0));
            // Ne fait que prendre la place...
            _perfsPanel.add(new JLabel(),
                            new GridBagConstraints(0, posY++, 1, 1, 1.0, 1.0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 0, 0), 0, 0));
        }
        return _perfsPanel;
    }

    protected void load(Plugable launcher)
    {
        loadExportOptions(launcher);
        loadImportOptions(launcher);
    }

    protected void save(Plugable launcher)
    {
        saveExportOptions(launcher);
        saveImportOptions(launcher);
    }

    // --- Export ---------------------------------------------------------------
    boolean _bExportLogs = false;
    /**
     * The three flags and the limit are the current values, updated by the listeners, by load, and
     * read by save and the getters.
     */
    boolean _bExportAccess = false;
    boolean _bExportPreferences = false;
    /**
     * Any negative limit is stored as -1.
     */
    long _lExportLimitZip = -1;

    /**
     * These controls stay null until createExportPanel runs; every load step checks for null
     * before touching them.
     */
    JCheckBox _ctrlExportLogs;
    JCheckBox _ctrlExportAccess;
    JCheckBox _ctrlExportPreferences;
    JTextField _ctrlExportLimitZip;

    private Component createExportPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // Logs
        _ctrlExportLogs = new JCheckBox(ResMsgObj.getString("PREF_GENERAL_IO_DBLOGS"));
        // Each control starts from its field, which load may already have filled.
        _ctrlExportLogs.setSelected(_bExportLogs);
        _ctrlExportLogs.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { _bExportLogs = _ctrlExportLogs.isSelected(); }});
        // Accès
        _ctrlExportAccess = new JCheckBox(ResMsgObj.getString("PREF_GENERAL_IO_ACCESS"));
        _ctrlExportAccess.setSelected(_bExportAccess);
        _ctrlExportAccess.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { _bExportAccess = _ctrlExportAccess.isSelected(); }});
        // Préférences
        _ctrlExportPreferences = new JCheckBox(ResMsgObj.getString("PREF_GENERAL_IO_PREFERENCES"));
        _ctrlExportPreferences.setSelected(_bExportPreferences);
        _ctrlExportPreferences.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { _bExportPreferences = _ctrlExportPreferences.isSelected(); }});
        // Limite zip
        _ctrlExportLimitZip = new JTextField(10);
        // The text is seeded from the field, so before any load it shows -1.
        _ctrlExportLimitZip.setText(Long.toString(_lExportLimitZip));
        // Pressing Enter in the field validates and commits the text.
        _ctrlExportLimitZip.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { validExportLimitZip(); } });
        _ctrlExportLimitZip.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt)
            { // Refuser une valeur différente des chiffres ou du signe -
                char c = evt.getKeyChar();
                // Only digits and '-' reach the field, but '-' is allowed at any position, so text
                // such as "1-2" can still be typed and must be rejected by parsing.
                if (!(((c == '-')) || ((c >= '0') && (c <= '9')))) { evt.consume(); }
            }
        });
        _ctrlExportLimitZip.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt)
            { // Ne vérifier que si on perd le focus pour de vrai, pas un focus temporaire
                // A temporary loss (for example, focus moving briefly to another window) skips
                // validation; only a permanent loss commits the value.
                if (evt.isTemporary()) { return; }
                validExportLimitZip();
            }
        });

        // Créer l'ihm
        int idxY = 0;
        panel.add(_ctrlExportLogs,
                  new GridBagConstraints(0, idxY++, 2, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlExportAccess,
                  new GridBagConstraints(0, idxY++, 2, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlExportPreferences,
                  new GridBagConstraints(0, idxY++, 2, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        // The label and the text field share one row: idxY is not advanced here, so the label
        // takes column 0 and the field takes column 1 before the row moves on.
        panel.add(new JLabel(ResMsgObj.getString("PREF_GENERAL_IO_LIMITZIP")),
                  new GridBagConstraints(0, idxY, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlExportLimitZip,
                  new GridBagConstraints(1, idxY++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        // The explanation spans both columns on its own row under the limit field.
        panel.add(new JLabel(ResMsgObj.getString("PREF_GENERAL_IO_LIMITZIP_EXPLAIN")),
                  new GridBagConstraints(0, idxY++, 2, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        panel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_EXPORT")));
        return panel;
    }

    /** Si la valeur de la limite des Zips est incorrecte, corrige la valeur */
    private void validExportLimitZip()
    {
        // Worked cases: "250" stores 250; "-7" parses, is below zero and becomes -1; "1-2" throws,
        // so the previous value is kept.
        try {
            long size = Long.parseLong(_ctrlExportLimitZip.getText());
            if (size < 0) { size = -1; }
            _lExportLimitZip = size;
        } catch (NumberFormatException nfe) {
            // On garde la valeur antérieure
            _LOG.log(Level.INFO, "Erreur lors du controle de la valeur de la limite d'export des Zip", nfe);
        }
        // Dans tous les cas, toujours bien controller ce qui est dans le textfield
        _ctrlExportLimitZip.setText(Long.toString(_lExportLimitZip));
    }

    protected void loadExportOptions(Plugable launcher)
    {
        // Each option is read with the same fallback as the field's initial value: false for the
        // flags and -1 for the limit.
        _bExportLogs = PlugableUtility.getBoolOpt(launcher, PREF_EXPORT_DBLOGS, false);
        if (_ctrlExportLogs != null) { _ctrlExportLogs.setSelected(_bExportLogs); }
        _bExportAccess = PlugableUtility.getBoolOpt(launcher, PREF_EXPORT_ACCESS, false);
        if (_ctrlExportAccess != null) { _ctrlExportAccess.setSelected(_bExportAccess); }
        _bExportPreferences = PlugableUtility.getBoolOpt(launcher, PREF_EXPORT_PREFERENCES, false);
        if (_ctrlExportPreferences != null) { _ctrlExportPreferences.setSelected(_bExportPreferences); }
        _lExportLimitZip = PlugableUtility.getLongOpt(launcher, PREF_EXPORT_LIMITZIP, -1);
        // The text is replaced directly from the stored value; it is not passed through
        // validExportLimitZip, so a stored negative other than -1 would be shown as it stands.
        if (_ctrlExportLimitZip != null) { _ctrlExportLimitZip.setText(Long.toString(_lExportLimitZip)); }
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest("Load ExportOptions[Logs=" +_bExportLogs +", Access=" +_bExportAccess +", Prefs=" +_bExportPreferences +", ZipLimit=" +_lExportLimitZip +"]");
        }
    }

    /**
     * The limit written here is the last committed value; text typed in the field counts only
     * after Enter or a permanent focus loss has run validExportLimitZip.
     */
    protected void saveExportOptions(Plugable launcher)
    {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest("Save ExportOptions[Logs=" +_bExportLogs +", Access=" +_bExportAccess +", Prefs=" +_bExportPreferences +", ZipLimit=" +_lExportLimitZip +"]");
        }
        // Booleans and the limit are stored as their Boolean.toString and Long.toString text, the
        // forms expected by the load side.
        launcher.setOption(PREF_EXPORT_DBLOGS, Boolean.toString(_bExportLogs));
        launcher.setOption(PREF_EXPORT_ACCESS, Boolean.toString(_bExportAccess));
        launcher.setOption(PREF_EXPORT_PREFERENCES, Boolean.toString(_bExportPreferences));
        launcher.setOption(PREF_EXPORT_LIMITZIP, Long.toString(_lExportLimitZip));
    }

    public boolean getExportLogs() { return _bExportLogs; }

    public boolean getExportAccess() { return _bExportAccess; }

    public boolean getExportPreferences() { return _bExportPreferences; }

    /** Retoure la limite des ZIPs exports. La valeur -1 indique pas de limite */
    public long getExportZipLimit() { return _lExportLimitZip; }

    // --- Import -----------------------------------------------------------------
    public final static String PREF_IMPORT_DAG_CONFLICT = PREF_KEY +"#ImportDagConflict";
    public final static String PREF_IMPORT_DAG_CHOICE = PREF_KEY +"#ImportDagChoice";

    /**
     * These defaults match the fallbacks passed to readFrom in loadImportOptions, so a fresh
     * instance and a load with no usable option agree.
     */
    DBConflict _valueIDagConflict = DBConflict.NOTIMPORT;
    DAGImportChoice _valueIDagChoice = DAGImportChoice.FT_OR_BF;

    /**
     * Raw combo boxes, filled from the enum values and cast back to the enum type in their
     * listeners.
     */
    JComboBox _ctrlIDagConflict;
    JComboBox _ctrlIDagChoice;

    private Component createImportPanel()
    {

        // Conflit
        _ctrlIDagConflict = new JComboBox(DBConflict.values());
        // The preferred size is computed from the native content, then widened by 20 percent.
        Dimension conflictSize = _ctrlIDagConflict.getPreferredSize();
            // Etendre ce qui est natif
        conflictSize.width = conflictSize.width *12/10;
        // The width is multiplied before it is divided, so 150 becomes 150*12/10 = 180; dividing
        // first would compute 12/10 = 1 in integer arithmetic and leave the width unchanged.
        _ctrlIDagConflict.setPreferredSize(conflictSize);
            // Association des infos
        _ctrlIDagConflict.setSelectedItem(_valueIDagConflict);
        _ctrlIDagConflict.addActionListener(new ActionListener() {
            // The cast holds because the combo was built only from DBConflict.values().
            public void actionPerformed(ActionEvent evt) { _valueIDagConflict = (DBConflict)_ctrlIDagConflict.getSelectedItem(); }});
        // The enum's own renderer decides how each constant is displayed in the list.
        _ctrlIDagConflict.setRenderer(DBConflict.getListCellRenderer());

        // Choix
        _ctrlIDagChoice = new JComboBox(DAGImportChoice.values());
        Dimension choiceSize = _ctrlIDagChoice.getPreferredSize();
            // Etendre ce qui est natif
        choiceSize.width = choiceSize.width *12/10;
        _ctrlIDagChoice.setPreferredSize(choiceSize);
            // Association des infos
        _ctrlIDagChoice.setSelectedItem(_valueIDagChoice);
        _ctrlIDagChoice.addActionListener(new ActionListener() {
            // The cast holds because the combo was built only from DAGImportChoice.values().
            public void actionPerformed(ActionEvent evt) { _valueIDagChoice = (DAGImportChoice)_ctrlIDagChoice.getSelectedItem(); }});
        _ctrlIDagChoice.setRenderer(DAGImportChoice.getListCellRenderer());

        // Panel
        JPanel panel = new JPanel(new GridBagLayout());
        // .. Conflit
        JLabel lbl = new JLabel(ResMsgObj.getString("PREF_IMPORT_DAG_CONFLICT"));
        lbl.setToolTipText(ResMsgObj.getString("PREF_IMPORT_DAG_CONFLICT_TOOLTIP"));
        // Labels go in column 0 and combos in column 1, on row 0 for the conflict setting and row
        // 1 for the choice setting.
        panel.add(lbl,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlIDagConflict,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        // .. Choix
        JLabel choiceLbl = new JLabel(ResMsgObj.getString("PREF_IMPORT_DAG_CHOICE"));
        choiceLbl.setToolTipText(ResMsgObj.getString("PREF_IMPORT_DAG_CHOICE_TOOLTIP"));
        panel.add(choiceLbl,
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlIDagChoice,
                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                         new Insets(5, 5, 5, 5), 0, 0));
        // Finir
        panel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_IMPORT")));
        return panel;
    }

    protected void loadImportOptions(Plugable launcher)
    {
        // Import options are stored as text and converted back through readFrom, with the same
        // fallback constants as the field defaults.
        String conflictValue = PlugableUtility.getStrOpt(launcher, PREF_IMPORT_DAG_CONFLICT, "");
        _valueIDagConflict = DBConflict.readFrom(conflictValue, DBConflict.NOTIMPORT);
        if (_ctrlIDagConflict != null) {
            // The selection set here fires the combo's action listener, which writes the same
            // value back into the field.
            _ctrlIDagConflict.setSelectedItem(_valueIDagConflict);
        }

        String choiceValue = PlugableUtility.getStrOpt(launcher, PREF_IMPORT_DAG_CHOICE, "");
        _valueIDagChoice = DAGImportChoice.readFrom(choiceValue, DAGImportChoice.FT_OR_BF);
        if (_ctrlIDagChoice != null) {
            _ctrlIDagChoice.setSelectedItem(_valueIDagChoice);
        }
        if (_LOG.isLoggable(Level.FINEST)) { _LOG.finest("Load Import[DAGConflict=" +_valueIDagConflict +", DAGChoice=" +_valueIDagChoice +"]"); }
    }

    protected void saveImportOptions(Plugable launcher)
    {
        if (_LOG.isLoggable(Level.FINEST)) { _LOG.finest("Save Import[DAGConflict=" +_valueIDagConflict +", DAGChoice=" +_valueIDagChoice +"]"); }
        // Each enum is stored through toString, the text that loadImportOptions passes to
        // readFrom.
        launcher.setOption(PREF_IMPORT_DAG_CONFLICT, _valueIDagConflict.toString());
        launcher.setOption(PREF_IMPORT_DAG_CHOICE, _valueIDagChoice.toString());
    }

    /** Renvoie le conflit d'import des ArbreDef */
    public DBConflict getImportDagConflict() { return _valueIDagConflict; }

    /** Renvoie le choix d'import des ArbreDef */
    public DAGImportChoice getImportDagChoice() { return _valueIDagChoice; }

}
