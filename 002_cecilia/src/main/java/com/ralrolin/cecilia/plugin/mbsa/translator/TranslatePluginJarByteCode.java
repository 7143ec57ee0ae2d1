/*
 * Provides a translator plugin that sets the output format to "Java1" and, before building a
 * translator, checks that a Java compiler can be launched. Three user options (compiler directory,
 * binary name and compiler flags) are stored on the Plugable launcher under class-qualified keys.
 * The nested option panel edits them and raises a change flag, and prepareParameters passes them
 * on as "altr.javac.*" options. verifyJavaCompiler runs "<path><bin> -version" only when that flag
 * is set and caches the outcome, and createTranslator returns null when the check fails.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TranslatePluginJarByteCode extends TranslatePluginFormat implements PluginMTranslate
{
    /**
     * The logger is named after the package rather than the class, so this plugin logs under the
     * same name as its sibling translator classes.
     */
    private static Logger _LOG =
            Logger.getLogger(TranslatePluginJarByteCode.class.getPackage().getName());

    /**
     * Returns true for every engine; displayOption below supplies the panel that goes with it.
     */
    public boolean withOption(Plugable engine)
    {
        return true;
    }

    /**
     * Lays out three labelled text fields and a defaults button. Each edit is written straight to
     * the launcher and sets _changeOptions, so the next createTranslator runs the compiler check
     * again.
     */
    class JavacOptsPanel extends JPanel implements PlugPanel
    {
        /**
         * Stays null until prepareWith runs, and every listener dereferences it, so prepareWith
         * must be called before the user can touch the panel; displayOption does this.
         */
        Plugable _launcher = null;

        JTextField _ctrlPath, _ctrlBin, _ctrlOpts;

        /**
         * Loads the current launcher values, falling back to an empty path, "javac" and the
         * default flags when an option is unset.
         */
        public void prepareWith(Plugable launcher)
        {
            _launcher = launcher;
            _ctrlPath.setText(
                              PlugableUtility.getStrOpt(_launcher, OPT_JPATH, ""));
            _ctrlBin.setText(
                             PlugableUtility.getStrOpt(_launcher, OPT_JBIN, OPT_JBIN_DEFAULT));
            _ctrlOpts.setText(
                              PlugableUtility.getStrOpt(_launcher, OPT_JOPTS, OPT_JOPTS_DEFAULT));
        }

        public JavacOptsPanel()
        {
            // The outer panel holds the titled root at its natural size, centred (see the
            // constraints at the end of the constructor).
            super(new GridBagLayout());

            JPanel root = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.EAST;
            // Default constraints

            gbc.insets.top = gbc.insets.bottom = gbc.insets.right = gbc.insets.left = 10;
            gbc.weightx = gbc.weighty = 100;
            gbc.gridheight = gbc.gridwidth = 1;
            root.setBorder(BorderFactory.createTitledBorder(ResTrans.getString("DLG_OPT_JAVAC")));

            gbc.fill = GridBagConstraints.NONE;
            gbc.gridx = 0;
            // Starting at -1 means each increment before an add gives rows 0, 1 and 2.
            gbc.gridy = -1;
            gbc.gridy++;

            root.add(new JLabel(ResTrans.getString("DLG_OPT_JAVAC_PATH")), gbc);
            gbc.gridy++;
            root.add(new JLabel(ResTrans.getString("DLG_OPT_JAVAC_BIN")), gbc);
            gbc.gridy++;
            root.add(new JLabel(ResTrans.getString("DLG_OPT_JAVAC_OPTS")), gbc);

            // Second column: the text fields share the label rows and stretch horizontally.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridx = 1;
            gbc.gridy = -1;

            gbc.gridy++;
            root.add(_ctrlPath = new JTextField(20), gbc);
            gbc.gridy++;
            root.add(_ctrlBin = new JTextField(20), gbc);
            gbc.gridy++;
            root.add(_ctrlOpts = new JTextField(20), gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.gridx = 0;
            // gridy is 2 after the third field, so the button lands on row 3 and spans both
            // columns; the EAST anchor set earlier still applies and pushes it right.
            gbc.gridy++;
            gbc.gridwidth = 2;
            JButton defVal = new JButton(ResTrans.getString("DLG_DEFVALUE"));
            defVal.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Each field is reset and the same value is written to the launcher at
                        // once, without waiting for a focus change.
                        _ctrlPath.setText("");
                        _launcher.setOption(OPT_JPATH, _ctrlPath.getText());
                        _ctrlBin.setText(OPT_JBIN_DEFAULT);
                        _launcher.setOption(OPT_JBIN, OPT_JBIN_DEFAULT);
                        _ctrlOpts.setText(OPT_JOPTS_DEFAULT);
                        _launcher.setOption(OPT_JOPTS, OPT_JOPTS_DEFAULT);
                        // Forces the compiler check to run again on the next createTranslator.
                        _changeOptions = true;
                    }
                });
            root.add(defVal, gbc);

            _ctrlPath.addFocusListener(new FocusListener()
                {
                    public void focusGained(FocusEvent e)
                    {
                    }

                    public void focusLost(FocusEvent e)
                    {
                        // A temporary focus loss, such as activating another window, does not
                        // commit; the value is saved only when focus moves away for good.
                        if (!e.isTemporary()) {
                            _launcher.setOption(OPT_JPATH, _ctrlPath.getText());
                            _changeOptions = true;
                        }
                    }
                });
            _ctrlBin.addFocusListener(new FocusListener()
                {
                    public void focusGained(FocusEvent e)
                    {
                    }

                    public void focusLost(FocusEvent e)
                    {
                        if (!e.isTemporary()) {
                            _launcher.setOption(OPT_JBIN, _ctrlBin.getText());
                            _changeOptions = true;
                        }
                    }
                });
            _ctrlOpts.addFocusListener(new FocusListener()
                {
                    public void focusGained(FocusEvent e)
                    {
                    }

                    public void focusLost(FocusEvent e)
                    {
                        if (!e.isTemporary()) {
                            _launcher.setOption(OPT_JOPTS, _ctrlOpts.getText());
                            _changeOptions = true;
                        }
                    }
                });
            add(root,
                new GridBagConstraints(0, 0, 1, 1, 100, 100,
                                       GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                       new Insets(0, 0, 0, 0), 0, 0));
        }

        public Component getPanel()
        {
            return this;
        }

        /**
         * Nothing to release; the same panel instance is kept in _javacOpts and reused.
         */
        public void trash()
        {
        }

        public String getInfo(String name)
        {
            // Delegates to the enclosing plugin, so the panel reports the plugin's own name and
            // description.
            return TranslatePluginJarByteCode.this.getInfo(name);
        }

        public Icon getIcon(String name)
        {
            return null;
        }

    }

    @Override
    public PlugPanel displayOption(Plugable launcher)
    {
        // One panel per plugin is created lazily and refreshed with the given launcher on every
        // call.
        if (_javacOpts == null)
            _javacOpts = new JavacOptsPanel();
        _javacOpts.prepareWith(launcher);
        return _javacOpts;
    }

    @Override
    public void refreshOptions(Plugable launcher)
    {
        // Reloads the fields only if the panel has been built; otherwise there is nothing to
        // refresh.
        if (_javacOpts != null)
            _javacOpts.prepareWith(launcher);
    }

    public String getInfo(String name)
    {
        if (name.equals("plugin.name"))
            return ResTrans.getString("PLUG_TRANS_JARBYTE_NAME");
        else if (name.equals("plugin.description"))
            return ResTrans.getString("PLUG_TRANS_JARBYTE_DESC");
        return super.getInfo(name);
    }

    public Icon getIcon(String name)
    {
        if (name.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(this.getClass().getResource("A1-07.svg"));
        return super.getIcon(name);
    }

    // ========================================================================================
    // ==
    // == INTERFACE Translator
    // ==
    @Override
    protected void prepareParameters(Plugable p, TranslateParameters params)
    {
        super.prepareParameters(p, params);
        // The base class fills the common parameters first, and this format value is set after it.
        params.setFormat("Java1");

        // Normalises the path the same way the compiler check does: "/opt/jdk/bin" becomes
        // "/opt/jdk/bin/" on a system whose separator is "/", and an empty path stays empty.
        String value = PlugableUtility.getStrOpt(p, OPT_JPATH, "");
        if (value.length() > 0) {
            switch (value.charAt(value.length() - 1)) {
            case '\\':
            case '/':
                break;
            default:
                value += System.getProperty("file.separator");
                break;
            }
        }
        // An empty path is still passed on, as an empty string.
        params.addOpt("altr.javac.path", value);
        value = PlugableUtility.getStrOpt(p, OPT_JBIN, OPT_JBIN_DEFAULT);
        params.addOpt("altr.javac.bin", value);
        value = PlugableUtility.getStrOpt(p, OPT_JOPTS,
                                          OPT_JOPTS_DEFAULT);
        params.addOpt("altr.javac.options", value);

        params.addOpt("altr.jstepper.version", "7.00.0");
    }

    @Override
    public Translator createTranslator(Plugable p, Object params)
    {
        // A failed or cached-failed compiler check yields null instead of a translator.
        if (!verifyJavaCompiler(p))
            return null;

        return super.createTranslator(p, params);
    }

    /**
     * Cached outcome of the last compiler check; it stays false until a run exits with code 0.
     */
    private boolean _verifyJavac = false;

    /**
     * Synchronized so that two concurrent callers do not both launch the compiler or interleave
     * updates to the flags.
     */
    private synchronized boolean verifyJavaCompiler(Plugable p)
    {
        // With unchanged options the cached result is returned, a cached failure included, so a
        // failure repeats until the user edits an option.
        if (!_changeOptions)
            return _verifyJavac;
        // The flag is cleared before the check, so a failing check is not retried until the
        // options change again.
        _changeOptions = false;
        _verifyJavac = false;

        StringBuilder sb = new StringBuilder();
        sb.append(PlugableUtility.getStrOpt(p, OPT_JPATH, ""));
        // Empty path means the binary is looked up as given; otherwise a separator is appended
        // unless the path already ends in '\' or '/'. Example: "C:\jdk\bin" with binary "javac"
        // gives "C:\jdk\bin\javac", which is run with "-version".
        if (sb.length() > 0) {
            switch (sb.charAt(sb.length() - 1)) {
            case '\\':
            case '/':
                break;
            default:
                sb.append(System.getProperty("file.separator"));
                break;
            }
        }
        sb.append(PlugableUtility.getStrOpt(p, OPT_JBIN, OPT_JBIN_DEFAULT));

        try {
            // The command goes in as an array, so a path containing spaces stays a single
            // argument.
            Process process = Runtime.getRuntime().exec(new String[] { sb.toString(), "-version" });
            // Waits at most one second and ignores the returned boolean. If the process is still
            // running, exitValue throws IllegalThreadStateException, which the catch below
            // absorbs, leaving the result false.
            process.waitFor(1, TimeUnit.SECONDS);

            int errorCode = process.exitValue();
            if (errorCode != 0) {
                _LOG.fine("Java compiler path : " + sb.toString());
                _LOG.warning("Java compiler return bad error : " + errorCode);
            } else
                _verifyJavac = true;
        } catch (Exception e) {
            // Any failure, such as a binary that cannot be found or a process that has not exited,
            // is logged at fine level only and the check reports false.
            _LOG.fine("Java compiler path : " + sb.toString());
        }
        return _verifyJavac;
    }

    //
    // Constants
    //
    private JavacOptsPanel _javacOpts = null;
    /**
     * Starts true so the very first createTranslator performs the check.
     */
    private boolean _changeOptions = true;

    /**
     * Keys are the fully qualified class name, "#", then a suffix, e.g.
     * "com.ralrolin.cecilia.plugin.mbsa.translator.TranslatePluginJarByteCode#Javac.Path".
     */
    public static final String OPT_JPATH = TranslatePluginJarByteCode.class.getName() +
            "#" + "Javac.Path";
    public static final String OPT_JBIN = TranslatePluginJarByteCode.class.getName() +
            "#" + "Javac.Bin";
    public static final String OPT_JOPTS = TranslatePluginJarByteCode.class.getName() +
            "#" + "Javac.Opts";

    public static final String OPT_JBIN_DEFAULT = "javac";
    /**
     * Used both as the fallback when the option is unset and by the panel's defaults button.
     */
    public static final String OPT_JOPTS_DEFAULT = "-nowarn -source 1.8 -target 1.8";
}
