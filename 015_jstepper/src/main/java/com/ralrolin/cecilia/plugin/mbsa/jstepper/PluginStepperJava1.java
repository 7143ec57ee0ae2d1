/*
 * Stepper plugin: it builds a live stepper by having the translator plugin write the model to a
 * temporary jar, then running the inherited ban script on it. When the translator carries its own
 * ban entry, that entry is chained in. It also provides an options panel, created lazily and
 * reused, which edits the determinism, conflict-exception and change-max options that
 * PluginJava1.prepareBanEntry turns into script properties. Each control writes straight to the
 * launcher through setOption, so the panel must be bound with prepareWith, as displayOption does,
 * before any of its events fire.
 */
package com.ralrolin.cecilia.plugin.mbsa.jstepper;

import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;
import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <b>PluginStepperJava1</b> 
 */

public class PluginStepperJava1  extends PluginJava1 implements PluginMStepper {

    /**
     * Constructeur 
     */
    public PluginStepperJava1() {
        super();
    }

    /**
     * @see com.ralrolin.cecilia.core.plugin.Plugin#getInfo(java.lang.String)
     */
    @Override
    public String getInfo(String sTypeInfo) {
        // Same key scheme as the compiler plugin, but reports type "PluginStepper" and its own
        // name and description; other keys go to the superclass.
        if (sTypeInfo.equals("plugin.name")) {
            return ResJStep.getString(ResJStep.PLUG_STEPPER_J1_NAME);
        }
        if (sTypeInfo.equals("plugin.description") || sTypeInfo.equals("plugin.tooltip")) {
            return ResJStep.getString(ResJStep.PLUG_STEPPER_J1_DESC);
        }
        if (sTypeInfo.equals("type")) {
            return "PluginStepper";
        }
        if (sTypeInfo.equals("plugin.default")) {
            return "false";
        }
        return super.getInfo(sTypeInfo);
    }

    /**
     * @see com.ralrolin.cecilia.core.plugin.Plugin#getIcon(java.lang.String)
     */
   @Override
   public Icon getIcon(String sId) {
       if (sId.equals("plugin.default")) {
           // Resolved relative to the runtime class's package.
           return ResIcoAbstract.getIconRes(this.getClass().getResource("A4-01.svg")); //$NON-NLS-1$
       }
       return super.getIcon(sId);
   }

    /**
     * @see com.ralrolin.cecilia.core.plugin.PluginMStepper#withOption(com.ralrolin.cecilia.core.plugin.Plugable)
     */
    public boolean withOption(Plugable plugable) {
        // Always true, so the host may always ask for the options panel.
        return true;
    }

    /**
     * Panel des options
     */
    Java1OptsPanel _opts = null;
    
    /**
     * An inner (non-static) class, so it can delegate getInfo to the enclosing plugin instance.
     */
    class Java1OptsPanel  extends JPanel  implements PlugPanel {
        
        /**
         * Null until prepareWith runs; every listener below dereferences it.
         */
        Plugable _launcher = null;
        JCheckBox _ctrlDeterminist;
        JCheckBox _ctrlConflict;
        JComboBox _ctrlChangeMax;
        
        /**
         * _launcher is assigned before the controls are set, because setSelectedItem on the combo
         * fires its ActionListener, which writes the value back to the launcher or shows the range
         * error for an invalid stored value. setSelected on the check boxes fires no ActionEvent.
         * The defaults (false, false, "5") match those in prepareBanEntry.
         */
        public void prepareWith(Plugable launcher) {
            _launcher = launcher;
            _ctrlDeterminist.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_DETERMINIST, false));
            _ctrlConflict.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_EXC_CONFLICT, false));
            _ctrlChangeMax.setSelectedItem(PlugableUtility.getStrOpt(_launcher, OPT_CHANGE_MAX, "5"));
        }
        
        public Java1OptsPanel() {
            // The outer GridBag holds a single centred root panel, so the controls keep their
            // preferred size instead of stretching.
            super(new GridBagLayout());
            JPanel root = new JPanel(new GridBagLayout());
            // A titled border with 10-pixel padding inside it.
            root.setBorder(BorderFactory.createCompoundBorder(
                                              BorderFactory.createTitledBorder(ResJStep.getString(ResJStep.DLG_OPT_JAVA1)), 
                                              BorderFactory.createEmptyBorder(10,10,10,10))); 
            _ctrlDeterminist = new JCheckBox(ResJStep.getString(ResJStep.DLG_OPT_JAVA1_DETERMINIST));
            // Places the label text to the left of the box.
            _ctrlDeterminist.setHorizontalTextPosition(JCheckBox.LEFT);
            _ctrlDeterminist.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Stored as the strings "true" or "false", which getBoolOpt reads back.
                    _launcher.setOption(OPT_DETERMINIST, _ctrlDeterminist.isSelected() ? "true" : "false");
                }
            });
            // The check boxes span both columns in rows 0 and 1; row 2 holds the label in column 0
            // and the combo in column 1; the button sits in column 1 of row 3.
            root.add(_ctrlDeterminist, new GridBagConstraints(0,0, 2,1, 100,100, 
                                                              GridBagConstraints.WEST, 
                                                              GridBagConstraints.NONE, 
                                                              new Insets(0, 0, 0, 0), 0, 0));
            _ctrlConflict = new JCheckBox(ResJStep.getString(ResJStep.DLG_OPT_JAVA1_CONFLICT));
            _ctrlConflict.setHorizontalTextPosition(JCheckBox.LEFT);
            _ctrlConflict.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _launcher.setOption(OPT_EXC_CONFLICT, _ctrlConflict.isSelected() ? "true" : "false");
                }
            });
            root.add(_ctrlConflict, new GridBagConstraints(0,1, 2,1, 100,100, 
                                                           GridBagConstraints.WEST, 
                                                           GridBagConstraints.NONE, 
                                                           new Insets(0, 0, 0, 0), 0, 0));
            JCRLabel lbl = new JCRLabel(ResJStep.getString(ResJStep.DLG_OPT_JAVA1_CHGMAX));
            root.add(lbl, new GridBagConstraints(0,2, 1,1, 100,100, 
                                                 GridBagConstraints.WEST, 
                                                 GridBagConstraints.NONE, 
                                                 new Insets(0, 0, 0, 0), 0, 0));
            // Editable, so any typed text reaches the listener, not only the four presets.
            _ctrlChangeMax = new JComboBox(new String [] {"3", "5", "10", "20"});
            _ctrlChangeMax.setEditable(true);
            _ctrlChangeMax.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The same 1 to 999 range as prepareBanEntry. A valid value is stored and the
                    // method returns; "0", "1000" or "x" leave the option unchanged, show an error
                    // dialog and return focus to the combo with the rejected text still in it.
                    String chgMax = _ctrlChangeMax.getSelectedItem().toString();
                    try {
                        int val = Integer.parseInt(chgMax);
                        if ((val > 0) && (val < 1000)) {
                            _launcher.setOption(OPT_CHANGE_MAX, chgMax);
                            return;
                        }
                    } catch (NumberFormatException exp) {
                    }
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(Java1OptsPanel.this), 
                                                  ResJStep.getString(ResJStep.DLG_OPT_JAVA1_CHGMAX_ERR), 
                                                  ResJStep.getString(ResJStep.DLG_OPT_JAVA1), 
                                                  JOptionPane.ERROR_MESSAGE); 
                    _ctrlChangeMax.requestFocus();
                }
            });
            root.add(_ctrlChangeMax, new GridBagConstraints(1,2, 1,1, 100,100, 
                                                            GridBagConstraints.EAST, 
                                                            GridBagConstraints.NONE, 
                                                            new Insets(0, 0, 0, 0), 0, 0));
            JButton defVal = new JButton(ResJStep.getString(ResJStep.DLG_DEFVALUE));
            defVal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // setSelected fires no ActionEvent, so each option is written to the launcher
                    // explicitly. Note that this button selects both check boxes, while the
                    // defaults elsewhere are false. setSelectedItem("5") also fires the combo
                    // listener, which stores "5" too.
                    _ctrlDeterminist.setSelected(true);
                    _launcher.setOption(OPT_DETERMINIST, "true");
                    _ctrlConflict.setSelected(true);
                    _launcher.setOption(OPT_EXC_CONFLICT, "true");
                    _ctrlChangeMax.setSelectedItem("5");
                    _launcher.setOption(OPT_CHANGE_MAX, "5");
                }
            });
            // A top inset of 10 separates the button from the rows above.
            root.add(defVal, new GridBagConstraints(1,3, 1,1, 100,100, 
                                                    GridBagConstraints.EAST, 
                                                    GridBagConstraints.NONE, 
                                                    new Insets(10, 5, 5, 5), 0, 0));
            
            this.add(root, new GridBagConstraints(0, 0, 1, 1, 100, 100, 
                                                  GridBagConstraints.CENTER, 
                                                  GridBagConstraints.NONE,
                                                  new Insets(0, 0, 0, 0), 0, 0));
        }
        
        /**
         * @see com.ralrolin.cecilia.core.plugin.PlugPanel#getPanel()
         */
        public Component getPanel() {
            // The panel is its own displayed component.
            return this;
        }

        /**
         * @see com.ralrolin.cecilia.core.plugin.PlugPanel#trash()
         */
        public void trash() {
        }

        /**
         * @see com.ralrolin.cecilia.core.plugin.Plugin#getInfo(java.lang.String)
         */
        public String getInfo(String sTypeInfo) {
            // Uses the enclosing plugin's name, description and type.
            return PluginStepperJava1.this.getInfo(sTypeInfo);
        }

        /**
         * @see com.ralrolin.cecilia.core.plugin.Plugin#getIcon(java.lang.String)
         */
        public Icon getIcon(String sId) {
            // The panel has no icon of its own.
            return null;
        }
    }

    /**
     * @see com.ralrolin.cecilia.core.plugin.PluginMStepper#displayOption(com.ralrolin.cecilia.core.plugin.Plugable)
     */
    public PlugPanel displayOption(Plugable launcher) {
        // One panel per plugin instance, shared across launchers; prepareWith rebinds it to the
        // current launcher on every call.
        if (_opts == null) {
            _opts = new Java1OptsPanel();
        }
        _opts.prepareWith(launcher);
        return _opts;
    }

    /**
     * @see com.ralrolin.cecilia.core.plugin.PluginMStepper#refreshOptions(com.ralrolin.cecilia.core.plugin.Plugable)
     */
    public void refreshOptions(Plugable launcher) {
        // Does nothing until the panel has been shown once.
        if (_opts != null) {
            _opts.prepareWith(launcher);
        }
    }
    
    /**
     * @see com.ralrolin.cecilia.core.plugin.PluginMStepper#createStepper(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object)
     */
    public Stepper createStepper(Plugable launcher, Object parameters) {
        ResJStep.LOG.finer("[PluginStepperJava1.createStepper] Start " + Integer.toHexString(super.hashCode())); 
        Stepper stepper = null;
        PluginModel plugTrans = launcher.getPlugin(TRANSLATOR);
        if ((plugTrans != null) && (plugTrans instanceof PluginMTranslate)) {
            // An InfoStepper is unwrapped to its inner parameters; any other object, including
            // null, goes to the translator as is.
            if (parameters instanceof AbstractPluginWithStepper.InfoStepper) {
                parameters = ((AbstractPluginWithStepper.InfoStepper) parameters).getParameters();
            }
            Translator trans = ((PluginMTranslate) plugTrans).createTranslator(launcher, parameters);
            if (trans == null) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                                              ResJStep.getString(ResJStep.ERR_TRANSLATOR), 
                                              ResJStep.getString(ResJStep.DEF_TITLE), 
                                              JOptionPane.ERROR_MESSAGE); 
                return null;
            }
            File outFile;
            try {
                outFile = File.createTempFile("J1Stepper", ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
                outFile.deleteOnExit();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                                              ResJStep.getString(ResJStep.ERR_TMP_FILE), 
                                              ResJStep.getString(ResJStep.DEF_TITLE), 
                                              JOptionPane.ERROR_MESSAGE); 
                return null;
            }
            ResJStep.LOG.finer("[PluginStepperJava1.createStepper][Translate] Start " + Integer.toHexString(super.hashCode())); 
            // A failed translation returns null without a dialog. On success, the jar is not
            // deleted here because its path is handed to the ban script as stepper.input;
            // deleteOnExit removes it when the JVM ends.
            if (!trans.translate(outFile, true)) {
                return null;
            }
            ResJStep.LOG.finer("[PluginStepperJava1.createStepper][Translate] End " + Integer.toHexString(super.hashCode())); 
            
            // instancier le stepper dans l'usine
            BanEntry ban = null;
            BanEntry previous = null;
            // A BanConnected translator passes its own ban entry as the previous entry for this
            // script run; otherwise null is passed.
            if (trans instanceof BanConnected) {
                previous = ((BanConnected) trans).getBanEntry();
            }
            ban = banExecute(launcher, previous, new Object[] {outFile});
            if (ban != null) {
                ResJStep.LOG.finer("[PluginStepperJava1.createStepper] End " + Integer.toHexString(super.hashCode())); 
                // Null if the script run failed or did not register a Stepper under "stepper-id".
                stepper = (Stepper) ban.getIdObject("stepper-id"); //$NON-NLS-1$
            }
        } else {
            // Shown when the TRANSLATOR plugin is missing or is not a PluginMTranslate; the method
            // then returns null.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                                          ResJStep.getString(ResJStep.ERR_PLUG_TRANSLATE) + "\n   [" + TRANSLATOR + "]", 
                                          ResJStep.getString(ResJStep.DEF_TITLE), 
                                          JOptionPane.ERROR_MESSAGE);
        }
                
        return stepper;
    }


}
