/*
 * Asks the user, through a modal dialog, for an output file, a target format and an optional
 * renaming trace, then runs the translator bound to that format on the chosen file. createSession
 * builds DlgLaunch and seeds its last directory, selected format and rename choice from launcher
 * options. It shows the dialog with DoModal and, on OK, writes the choices back as options, builds
 * the rename options map and calls translate. The Format enum ties each format's code, file
 * extension and translator plugin together. The format combo keeps the path field and the result
 * chooser in step by swapping the extension whenever the format changes.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Action plugin that uses the translator plugins
 * to translate AltaRica to other external languages.
 */
public class PluginCmdTranslate extends AbstractPluginModel implements PluginMAction {

    /** System property enabling the OToolsFlatness format. */
    private static final String PROP_CMDTRANSLATE_OTOOLSFLATNESS
                    = "cecilia.mbsa.plugin.translator.TranslateOToolsFlatness";

    /** {@inheritDoc} */
    @Override
    public String getInfo(String key) {
        // Description and tooltip share one text, and the type string marks this as an action
        // plugin; any other key falls through to the base model.
        if (key.equals("plugin.name"))
            return ResTrans.getString("PLUG_CMD_TRANSLATE_NAME");
        else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
            return ResTrans.getString("PLUG_CMD_TRANSLATE_DESC");
        else if (key.equals("type"))
            return "PluginAction";
        return super.getInfo(key);
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon(String key) {
        // The default icon is an SVG resource stored beside this class; other icon keys are
        // answered by the base model.
        if (key.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(getClass().getResource("A1-09.svg"));
        return super.getIcon(key);
    }

    /** Format of translation */
    protected static final String PREF_FORMAT = PluginCmdTranslate.class.getName() + "#Format";
    /** Rename Option (boolean). */
    protected static final String PREF_RENAME = PluginCmdTranslate.class.getName() + "#Rename";

    /**
     * Modal dialog box to set translation file and format.
     */
    class DlgLaunch extends JDialogCecilia {
       /** Input/output file */
        JTextField _ctrlPath;
        /**
         * Holds Format constants; the combo displays each one through Format.toString, which
         * returns its code.
         */
        JComboBox _ctrlFormats;

        /**
         * Toggles the trace field and its browse button, and decides whether rename options reach
         * the translator.
         */
        JCheckBox _ctrlRename;
        /**
         * Optional trace file path, read only when the rename box is checked.
         */
        JTextField _ctrlTrace;


        /** Last used directory */
        File _defPath;

        /** FileChooser result */
        JFileChooser _fileChooserResult;

        /**
         * The result chooser is built once and reused, so the filter that the format listener
         * swaps in stays on it. Its first filter is .alt, which matches DataFlow, the first format
         * in the combo. Each call moves the chooser to _defPath, which createSession seeds and
         * both choosers update.
         */
        JFileChooser getFCResult() {
            if (_fileChooserResult == null) {
                _fileChooserResult = new JFileChooser();
                FileFilter altFilter = new FileFilterExtention("AltaRica file (*.alt)", ".alt").verifyWrite(true);
                _fileChooserResult.addChoosableFileFilter(altFilter);
                _fileChooserResult.setFileFilter(altFilter);
            }
            _fileChooserResult.setCurrentDirectory(_defPath);
            return _fileChooserResult;
        }

        /**
         * Constructs the translation dialog.
         * @param win Parent window
         */
        public DlgLaunch(Window win) {
            // Controls are built here in the constructor, so createSession can set their values
            // before the dialog is shown.
            super(win);
            init();
        }


        /** {@inheritDoc} */
        @Override
        protected void init() {
            super.init();
            getContentPane().setLayout(new BorderLayout());

            JPanel rPanel = new JPanel(new GridBagLayout());
            rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Starts as cancelled; DoModal reads this flag after the dialog closes.
            _result = false;
            int line = 0;

            // File path
            rPanel.add(new JLabel(ResTrans.getString("DLG_PLUGTRANS_FILE")),
                        new GridBagConstraints(0, line++, 2, 1, 100.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0),
                        0, 0));
            // Column 0 has weight 100, so the path field takes the extra width while the "..."
            // button keeps its size in column 1.
            rPanel.add(_ctrlPath = new JTextField(30), new GridBagConstraints(0, line, 1, 1, 100.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0),
                        0, 0));
            final JButton bPath = new JButton("...");
            rPanel.add(bPath, new GridBagConstraints(1, line++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                        0, 0));
            bPath.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  JFileChooser fc = getFCResult();
                  // On approval, the parent folder becomes _defPath for the next chooser opening,
                  // and the field shows the path returned by addDefaultExtention for the chosen
                  // filter.
                  if (fc.showSaveDialog(_ctrlPath) == JFileChooser.APPROVE_OPTION) {
                     _defPath = fc.getSelectedFile().getParentFile();
                     _ctrlPath.setText(FileFilterExtention.addDefaultExtention(fc).getPath());
                  }
               }
            });

            // Options panel
            JPanel oPanel = new JPanel(new GridBagLayout());
            oPanel.setBorder(BorderFactory.createTitledBorder(ResTrans.getString("DLG_PLUGTRANS_OPTIONS")));
            int oLine = 0;
            JLabel lbl = new JLabel(ResTrans.getString("DLG_PLUGTRANS_FORMAT"));
            oPanel.add(lbl, new GridBagConstraints(0, oLine, 1, 1, 100.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0),
                        0, 0));
            _ctrlFormats = new JComboBox();
            _ctrlFormats.addItem(Format.DATAFLOW);
            _ctrlFormats.addItem(Format.MOCARP);
            _ctrlFormats.addItem(Format.MEC5);
            _ctrlFormats.addItem(Format.OTOOLS);
            // Boolean.getBoolean reads a JVM system property, so OToolsFlatness is offered only
            // when that property is set to true at launch.
            if (Boolean.getBoolean(PROP_CMDTRANSLATE_OTOOLSFLATNESS))
                _ctrlFormats.addItem(Format.OTOOLSF);
            // This listener also fires when createSession preselects a saved format; the path is
            // still empty then, so only the chooser filter changes.
            _ctrlFormats.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  JFileChooser fc = getFCResult();
                  // Index 0 is taken to be the chooser's accept-all filter and index 1 the format
                  // filter that was added to it.
                  FileFilter[] ffs = fc.getChoosableFileFilters();
                  // Replace the file extension of the current path with the one of the new format
                  Format frm = (Format) _ctrlFormats.getSelectedItem();
                  FileFilterExtention newFilter = new FileFilterExtention(frm.getLabel(), frm.getExt()).verifyWrite(true);
                  // Example: with the .alt filter at index 1 and the path /m/model.alt, choosing
                  // MocaRP rewrites the path to /m/model.mok. If the path does not end in the old
                  // filter's extension, it is left unchanged.
                  if (ffs.length > 1 && (ffs[1] instanceof FileFilterExtention)) {
                     FileFilterExtention oldFilter = (FileFilterExtention) ffs[1];
                     String path = _ctrlPath.getText().trim();
                     if (path.length() > 0) {
                        File file = new File(path);
                        if (oldFilter.verifyExtention(file)) {
                           file = new File(oldFilter.removeDefaultExtention(file));
                           file = newFilter.addDefaultExtention(file);
                           _ctrlPath.setText(file.getAbsolutePath());
                        }
                     }
                  }
                  // Clearing the filters and then adding only the new one puts the format filter
                  // back at index 1, so the next format switch finds it there.
                  fc.resetChoosableFileFilters();
                  fc.addChoosableFileFilter(newFilter);
               }
            });
            oPanel.add(_ctrlFormats, new GridBagConstraints(1, oLine++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                        0, 0));
            // Rename options
            _ctrlTrace = new JTextField(30);
            final JButton bPath1 = new JButton("...");
            // The trace field and its button start disabled and are enabled only while the rename
            // box is checked.
            _ctrlTrace.setEnabled(false);
            _ctrlTrace.setToolTipText(ResTrans.getString("DLG_PLUGTRANS_TRACE"));
            bPath1.setEnabled(false);
            _ctrlRename = new JCheckBox(ResTrans.getString("DLG_PLUGTRANS_RENAME"));
            // A ChangeListener also fires when createSession checks the box from a saved option,
            // so the trace controls open already enabled.
            _ctrlRename.addChangeListener(new ChangeListener() {
               public void stateChanged(ChangeEvent e) {
                  boolean enable = _ctrlRename.isSelected();
                  _ctrlTrace.setEnabled(enable);
                  bPath1.setEnabled(enable);
               }
            });
            oPanel.add(_ctrlRename, new GridBagConstraints(0, oLine++, 2, 1, 100.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0),
                        0, 0));
            oPanel.add(_ctrlTrace, new GridBagConstraints(0, oLine, 1, 1, 100.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 0),
                        0, 0));
            oPanel.add(bPath1, new GridBagConstraints(1, oLine++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                        0, 0));
            bPath1.addActionListener(new ActionListener() {
               // The trace chooser is built on first use and kept by this listener. It shares
               // _defPath with the result chooser, so both open in the last folder picked in
               // either one.
               JFileChooser _fileChooserTrace;

               public void actionPerformed(ActionEvent e) {
                  if (_fileChooserTrace == null) {
                     _fileChooserTrace = new JFileChooser();
                     FileFilter txtFilter = new FileFilterExtention("Text file (*.txt)", ".txt").verifyWrite(true);
                     _fileChooserTrace.addChoosableFileFilter(txtFilter);
                     _fileChooserTrace.setFileFilter(txtFilter);
                  }
                  _fileChooserTrace.setCurrentDirectory(_defPath);
                  if (_fileChooserTrace.showSaveDialog(_ctrlTrace) == JFileChooser.APPROVE_OPTION) {
                     _defPath = _fileChooserTrace.getSelectedFile().getParentFile();
                     _ctrlTrace.setText(FileFilterExtention.addDefaultExtention(_fileChooserTrace).getPath());
                  }
               }
            });
            // Vertical weight 100 lets the options panel absorb extra height when the dialog is
            // resized.
            rPanel.add(oPanel, new GridBagConstraints(0, line++, 2, 1, 100.0, 100.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0));

            // Button panel
            rPanel.add(createButPanel(), new GridBagConstraints(0, line++, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                        0, 0));
            getContentPane().add(rPanel, BorderLayout.CENTER);

            // Size and position for this window
            pack();
            // Centres the dialog over its owner, which must be non-null. Example: an owner at
            // (100,50) of size 800x600 and a dialog of 400x200 give a location of (100+400-200,
            // 50+300-100) = (300,250).
            Dimension tSize = getSize();
            Dimension pSize = getOwner().getSize();
            Point pLoc = getOwner().getLocation();
            setLocation(pLoc.x + pSize.width / 2 - tSize.width / 2,
                        pLoc.y + pSize.height / 2 - tSize.height / 2);
            setResizable(true);
            setTitle(ResTrans.getString("PLUG_CMD_TRANSLATE_NAME"));
        }

        /**
         * Methode to call in order to initialise and use the modal window
         * @return boolean of treatment result: true (ok) or false (cancel)
         */
        public boolean DoModal() {
            // setVisible on a modal dialog blocks until the dialog is hidden, so the returned
            // value is whatever the dialog's buttons left in _result.
            _result = false;
            setModal(true);
            setVisible(true);
            return _result;
        }

        /** {@inheritDoc} */
        @Override
        protected boolean verifyParameters() {
            // The output path must pass FileUtility.verifyPath. The trace is checked only when
            // rename is on and the field is non-empty, so an empty trace is accepted.
            String title = ResTrans.getString("DEF_TITLE");

            // File path
            String path = _ctrlPath.getText();
            if (!FileUtility.verifyPath(path, true, _ctrlPath, title))
                return false;

            // Trace
            if (_ctrlRename.isSelected()) {
                String trace = _ctrlTrace.getText();
                if (trace.length() > 0
                            && !FileUtility.verifyPath(trace, true, _ctrlTrace, title))
                    return false;
            }
            return true;
        }
    }


    /** List of supported Format (with extention and plugin translator) */
    enum Format {
        /**
         * Each constant holds one translator plugin, created when the enum is initialised and
         * shared by every session. DataFlow, Mec5, OTools and OToolsFlatness all use .alt, so
         * switching among them leaves the path unchanged; only MocaRP changes it to .mok.
         */
        DATAFLOW("DataFlow", ".alt", new TranslatePluginDataFlow()),
        MOCARP("MocaRP", ".mok", new TranslatePluginMocaRP()),
        MEC5("Mec5", ".alt", new TranslatePluginMec5()),
        OTOOLS("OTools", ".alt", new TranslatePluginOTools()),
        OTOOLSF("OToolsFlatness", ".alt", new TranslatePluginOToolsF());

        /** Label of format */
        String _key;
        /** Extention of file */
        String _ext;
        /** Plugin of translation */
        PluginMTranslate _translate;

        /**
         * Constructs a format elements
         * @param key Label of format
         * @param ext File suffix
         * @param translate Plugin of translation
         */
        Format(String key, String ext, PluginMTranslate translate) {
            _key = key;
            _ext = ext;
            _translate = translate;
        }

        /** Returns Label of format */
        public String getCode() {
            return _key;
        }

        /** Returns suffix of file */
        public String getExt() {
            return _ext;
        }

        /** Returns label to display for the file filter */
        public String getLabel() {
            // Example: MOCARP gives "MocaRP file (*.mok)".
            return _key + " file (*" + _ext + ")";
        }

        /** Returns the translation plugin */
        public PluginMTranslate getTranslate() {
            return _translate;
        }

        /** String representation */
        @Override
        public String toString() {
            // Returning the code makes the combo show short names such as "Mec5".
            return _key;
        }
    }


    /** {@inheritDoc} */
    @Override
    public void createSession(Plugable launcher, Object parameters) {
        // The dialog's fields are package-visible, so this method seeds them directly before
        // showing it.
        DlgLaunch dlg = new DlgLaunch(launcher.getWindow());
        // Path
        dlg._defPath = new File(PlugableUtility.getStrOpt(launcher,
                    "plugable.option.path", "."));

        // Format
        String frm = PlugableUtility.getStrOpt(launcher, PREF_FORMAT, Format.DATAFLOW.getCode());
        // The loop scans from the end and stops at the first saved code that matches. With no
        // match, for example a saved OToolsFlatness while the property is off, the combo keeps
        // DataFlow, the first item added.
        for (int i = dlg._ctrlFormats.getItemCount() - 1; i >= 0; i--)
            if (frm.equals(((Format) dlg._ctrlFormats.getItemAt(i)).getCode())) {
                dlg._ctrlFormats.setSelectedIndex(i);
                break;
            }
        // Rename
        dlg._ctrlRename.setSelected(PlugableUtility.getBoolOpt(launcher, PREF_RENAME, false));

        // Do modal dialog
        if (!dlg.DoModal())
            return;

        // The path is trimmed here; verifyParameters checked the untrimmed text.
        File file = new File(dlg._ctrlPath.getText().trim());
        Format format = (Format) dlg._ctrlFormats.getSelectedItem();
        // Record choices
        launcher.setOption(PREF_RENAME, dlg._ctrlRename.isSelected() ? "true" : "false");
        // Options are written only after OK, so a cancelled dialog leaves the saved choices
        // untouched.
        launcher.setOption(PREF_FORMAT, format.getCode());
        // Record file directory (include file chooser directory)
        launcher.setOption("plugable.option.path", file.getParent());

        // Configure translator
        Map<String, String> opts = new LinkedHashMap<String, String>();
        if (dlg._ctrlRename.isSelected()) {
            opts.put("altr.rename.enable", "true");
            String trace = dlg._ctrlTrace.getText().trim();
            if (trace.length() > 0)
                opts.put("altr.rename.trace", trace);
        }
        // A new translator is created for each session from the shared plugin held by the selected
        // format.
        Translator trans = format.getTranslate().createTranslator(launcher, opts);
        trans.translate(file, true);

    }
}
