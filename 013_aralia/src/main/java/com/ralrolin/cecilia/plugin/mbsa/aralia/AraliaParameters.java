package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * All parameters required to generate an Aralia deliverable for an input model.
 * <p>
 * This class contains all information required to calculate aralia properties : input/output and {@link AraliaOptions}. It
 * provides a modal dialog box interface {@link #change(PluginManager)} handled by the ui and can be saved and
 * loaded as XML.
 */
public class AraliaParameters {

    String        _inputKey;
    String        _outputKey;

    AraliaOptions _araliaOptions;

    public String getInput() {
        return _inputKey;
    }

    public String getOutput() {
        return _outputKey;
    }

    public AraliaOptions getAraliaOptions() {
        return _araliaOptions;
    }


    /** Convert this instance into a string */
    public String toString()
    {
        StringBuffer sb     = new StringBuffer(128);
        sb.append(ResAralia.getString("XSLT_INPUT"));
        sb.append(" : ").append(_inputKey).append("\n");
        sb.append(ResAralia.getString("XSLT_OUTPUT"));
        sb.append(" : ").append(_outputKey).append("\n");
        sb.append(_araliaOptions.toString());

        return sb.toString();
    }

    /** create an instance of AraliaParameters with default values */
    public AraliaParameters()
    {
        // Placeholders in %{...} form are kept as typed here and stored unchanged.
        _inputKey       = "%{file}";
        _outputKey      = "%{path}/%{name}.xml";

        _araliaOptions  = new AraliaOptions();
    }

    /** duplicate */
    public AraliaParameters(AraliaParameters src)
    {
        _inputKey       = src._inputKey;
        _outputKey      = src._outputKey;

        // Options are copied, so editing the duplicate never changes src.
        _araliaOptions  = new AraliaOptions(src._araliaOptions);
    }


    /**
     * Dialog box used to show and edit all aralia properties
     */
    class DlgChangeAraliaParameters extends JDialogCecilia {

        /** input */
        JTextField          _ctrlInput;

        /** output */
        JTextField          _ctrlOutput;

        /** widget for edition of aralia options */
        PanelAraliaOptions  _ctrlOptions;


        /** cstr */
        public DlgChangeAraliaParameters(Window win)
        {
            // The true flag makes the dialog modal, so setVisible in change blocks until it is
            // closed.
            super(win, true);

            // init builds the controls, so _ctrlInput, _ctrlOutput and _ctrlOptions are set once
            // the constructor returns.
            init();
        }

        /** create the panel for data (top part) */
        protected JComponent createInOutPanel()
        {
            JPanel          root    = new JPanel(new GridBagLayout());

            int             line    = 0;
            root.add(new JCRLabel(ResAralia.getString("XSLT_INPUT")),
                     new GridBagConstraints(0, line, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
            _ctrlInput      = new JTextField(20);
            root.add(_ctrlInput,
                     new GridBagConstraints(1, line++, 1, 1, 10, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                            new Insets(5, 5, 5, 5), 0, 0));

            root.add(new JCRLabel(ResAralia.getString("XSLT_OUTPUT")),
                     new GridBagConstraints(0, line, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
            _ctrlOutput     = new JTextField(20);
            root.add(_ctrlOutput,
                     new GridBagConstraints(1, line++, 1, 1, 10, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                            new Insets(5, 5, 5, 5), 0, 0));

            return root;
        }

        /** create the panel for options (aralia properties) */
        protected JPanel createOptionsPanel()
        {
            // This dialog has nothing that depends on the format, so the format-change hook does
            // nothing.
            _ctrlOptions   = new PanelAraliaOptions() {
                // we have nothing to do here
                @Override
                protected void changeFormat(EnumFormat frm) {}
            };
            _ctrlOptions.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_ARALIA_OPTIONS")));

            return _ctrlOptions;
        }

        /** Create the ui of the dialog box */
        protected void init()
        {
            super.init();

            JPanel      rPanel  = new JPanel(new GridBagLayout());
            rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));             // it is not a bad idea to add a little margin

            rPanel.add(createInOutPanel(),
                        new GridBagConstraints(0, 0, 1, 1, 10, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            rPanel.add(createOptionsPanel(),
                        new GridBagConstraints(0, 1, 1, 1, 10, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            rPanel.add(createButPanel(),
                       new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(rPanel, BorderLayout.CENTER);
            pack();

            // Runs after pack so getSize returns the real size used for centering. Example: a
            // parent at x=100, 800 wide, and a dialog 400 wide gives x = 100+400-200 = 300.
            Dimension   tSize   = getSize();
            Dimension   pSize   = getOwner().getSize();
            Point       pLoc    = getOwner().getLocation();      // upper left corner of parent window
            setLocation(pLoc.x + pSize.width/2-tSize.width/2,    // center the window on its parent
                        pLoc.y + pSize.height/2-tSize.height/2);
            setTitle(ResAralia.getString("XSLT_PARAMETERS_TITLE"));
        }

        /** ensure all parameters are valid before closing the window */
        protected boolean verifyParameters()
        {
            // The dialog only accepts its result when the options panel reports valid data.
            return _ctrlOptions.verifyData();
        }

    } ////////////////////////////////////////////////////////////////////////////////


    /**
     * edit parameters
     *
     * Edits both input/output and all Aralia options in the same modal dialog box.
     *
     * @param  launcher  The instance of the launcher which is used.
     * @return Whether ok has been pushed or escape.
     */
    public boolean change(PluginManager launcher)
    {
        // Uses the top-level window holding the launcher component, or the launcher window itself
        // when it has no ancestor.
        Window  win =  SwingUtilities.getWindowAncestor(launcher.getWindow());
        if (win == null)
            win     =  launcher.getWindow();

        DlgChangeAraliaParameters   dlg = new DlgChangeAraliaParameters(win);
        dlg._ctrlInput.setText(_inputKey);
        dlg._ctrlOutput.setText(_outputKey);
        // The dialog edits its own controls; this object is only updated when the dialog returns
        // OK.
        dlg._ctrlOptions.copyToCtrl(_araliaOptions);

        dlg.setVisible(true);

        if (dlg.getResult()) {
            // Input and output are trimmed; options are copied back into the same AraliaOptions
            // instance, not a new one.
            _inputKey            = dlg._ctrlInput.getText().trim();
            _outputKey           = dlg._ctrlOutput.getText().trim();
            dlg._ctrlOptions.copyFromCtrl(_araliaOptions);
            return true;
        }
        // Cancel or escape leaves every field unchanged.
        return false;
    }


    /////////////////////////////////////////////
    protected static IOParameters _instance = new AraliaParametersIO();
    public static IOParameters getIOParameters()
    {
        return _instance;
    }

} // class AraliaParameters
