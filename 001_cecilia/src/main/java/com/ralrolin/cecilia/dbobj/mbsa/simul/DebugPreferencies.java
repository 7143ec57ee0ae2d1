/*
 * Builds a Swing preferences panel for stepper simulation options and acts as the options plugin
 * that shows that panel. The host calls displayOption or refreshOptions with a Plugable launcher.
 * prepareWith stores that launcher in _launcher and loads the check boxes and cycle count from its
 * options. Later, the listeners and refreshPlugable write the widget state back to it through
 * setOption, and most of these writes also set OPT_CHANGE to "true". A second group shows the
 * default stepper plugin, chosen from the application's "PluginStepper" plugins or through a
 * change dialog, and it is laid out only when a system property is set.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.DlgChangeStepper;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.other.JIntegerTextField;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

 /**
* Panel permettant d'afficher les options d'un  Stepper
*
**/

public class DebugPreferencies 
extends JPanel
implements PluginWithOptions, PlugPanel
{
    /**
     * Fully qualified class name, used both as the "plugin.key" answer in getInfo and as the
     * prefix of OPT_CHANGE. It must stay declared above OPT_CHANGE, whose initializer reads it.
     */
    private static String CLASSNAME = DebugPreferencies.class.getName();

    /**
     * The option keys come from AltaConfig and Stepper, so the values this panel writes land under
     * the keys those classes define.
     */
    public static final String   OPT_ALWAYS_INIT   = AltaConfig.OPTION_CONFIG_ALWAYS_SELECT;
    public static final String   OPT_INSTANT_AUTO  = Stepper.OPTION_INSTANTANEOUS_AUTO;
    public static final String   OPT_INSTANT_LOOP  = Stepper.OPTION_INSTANTANEOUS_LOOP;
    /**
     * Built from the class name, so the key reads like
     * "com.ralrolin.cecilia.dbobj.mbsa.simul.DebugPreferencies#Change.tmp".
     */
    public static final String   OPT_CHANGE        = CLASSNAME+"#Change.tmp";   

     /**
      * Initial text of the cycle count field. The default-values button and prepareWith use the
      * literal 100 rather than this field.
      */
     public int               _defaultCycleMax           = 100;

    /**
     * System property name, read once in makePanel. The stepper selection group is added only when
     * Boolean.getBoolean finds this property equal to "true", ignoring case.
     */
    private static final String PROP_STEPPER_PREF_DEFAULT  = "cecilia.mbsa.stepper.PreferenciesDefault"  ;

     /**
      * Read-only, wrapped, transparent text area used as a label. makePanel fills it with the
      * options description.
      */
     private JTextArea        _legend                    = new JTextArea("");
     /**
      * Starts unchecked; prepareWith overwrites it from OPT_ALWAYS_INIT.
      */
     private JCheckBox        _alwayInitialConfigOption  = new JCheckBox (ResMsgSimul.getString(ResMsgSimul.OPT_SIMUL_ALWAY_CHOOSE_CONFIG), false);
     /**
      * Drives OPT_INSTANT_AUTO and, when checked, enables the cycle count field.
      */
     private JCheckBox        _stepByStepOption          = new JCheckBox (ResMsgSimul.getString(ResMsgSimul.OPT_SIMUL_FIRE_AUTO_INSTANTANEOUS));
     private JLabel           _cycleMaxLabel             = new JLabel    (ResMsgSimul.getString(ResMsgSimul.OPT_SIMUL_AUTONBR));
     /**
      * Six-column field for the loop count stored under OPT_INSTANT_LOOP. refreshPlugable sends
      * its text exactly as typed.
      */
     private JIntegerTextField _cycleMaxValue             = new JIntegerTextField("" + _defaultCycleMax, 6);

    private JLabel           _defaultStepperLblName     = new JLabel(ResMsgVoc.getString("VOC_NAME"));
    private JLabel           _defaultStepperLblClass    = new JLabel( ResMsgSimul.getString(ResMsgSimul.OPT_SYSTEM_STEPPER_CLASSNAME));
    /**
     * This field and the next are display-only: one holds the stepper's plugin name, the other its
     * plugin key. getCurrentStepperKey returns the key field's text.
     */
    private JTextField       _defaultStepperCtrlName    = new JTextField();
    private JTextField       _defaultStepperCtrlClass   = new JTextField();
    private JButton          _defaultStepperBut         = new JButton(ResMsgVoc.getString("VOC_CHANGE"));


    /**
     * Assigned at the end of the constructor. Only InitDefaultPlugins, setCurrentStepperKey and
     * the change-button listener dereference it, all after construction.
     */
    CeciliaAppl            _appl;
    /**
     * Launcher whose options the widgets mirror. It is set by prepareWith and stays null until
     * displayOption or refreshOptions has run.
     */
    Plugable                _launcher ;

    /**
     * Constructeur
     */
    public DebugPreferencies(CeciliaAppl appl)
    {
        // GridBagLayout is required because makePanel adds both groups with GridBagConstraints.
        super(new GridBagLayout());
        makePanel();
       defineActions();
       _appl = appl;
    }
    
    /**
     * Fills the two stepper fields by scanning the "PluginStepper" plugins registered with the
     * application.
     */
    public void InitDefaultPlugins()
    {
        List<String> plugins = _appl.getPlugable().getPlugins("PluginStepper");
        PluginModel defPlugin = null;

        for( String pluginKey : plugins)
        {
            PluginModel plugin = _appl.getPlugable().getPlugin(pluginKey);
            // Only PluginMStepper entries count; null lookups and other plugin types are skipped.
            if( plugin != null && (plugin instanceof PluginMStepper) )
            {
                String def = plugin.getInfo("plugin.default");
                // defPlugin stays null, so this test holds for every PluginMStepper, and each one
                // overwrites the fields in turn. For plugins [A, B marked "true", C], A is
                // written, then B is written and the loop stops, so B is shown. If none is marked,
                // the last PluginMStepper stays shown.
                if( "true".equals(def) || defPlugin == null)
                {
                    String name = plugin.getInfo("plugin.name");
                    _defaultStepperCtrlName.setText(name);
                    _defaultStepperCtrlClass.setText(pluginKey);    
                    // A plugin marked as default ends the scan, so later plugins cannot replace
                    // it.
                    if( "true".equals(def) )
                        break;
                }
            }
        }
    }
    
    private void makePanel()
    {
         // ajoute le panneau de sélection du Stepper par défaut du système
         JPanel panelStepper = new JPanel(new GridBagLayout());
         // The titled border frames the stepper group; this whole group is added to the panel only
         // when the property check below passes.
         panelStepper.setBorder(new TitledBorder( ResMsgSimul.getString(ResMsgSimul.OPT_SYSTEM_STEPPER_INFO)));
         panelStepper.add(_defaultStepperLblName,  new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
         panelStepper.add(_defaultStepperCtrlName, new GridBagConstraints(1,0, 1,1, 100,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
         panelStepper.add(_defaultStepperLblClass, new GridBagConstraints(0,1, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
         panelStepper.add(_defaultStepperCtrlClass,new GridBagConstraints(1,1, 1,1, 100,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
         // The button spans both columns and takes all spare weight, so with the EAST anchor it
         // sits at the right of the group.
         panelStepper.add(_defaultStepperBut,      new GridBagConstraints(0,2, 2,1, 100,100,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

         // These fields change only through InitDefaultPlugins, setCurrentStepperKey or the change
         // dialog, never by typing.
         _defaultStepperCtrlName.setEditable(false);
         _defaultStepperCtrlClass.setEditable(false);
        
        // !!! uniquement si nécessaire
       if( Boolean.getBoolean(PROP_STEPPER_PREF_DEFAULT))
            this.add(panelStepper,      new GridBagConstraints(0,0, 1,1, 100,100, GridBagConstraints.CENTER,GridBagConstraints.BOTH,   new Insets(5,5,5,5),0,0));
 
        // Catégorie des options par défaut de simulation
        JPanel panelOptions = new JPanel(new GridBagLayout());
         // An empty title gives the options group a frame without a caption.
         panelOptions.setBorder(new TitledBorder(""));

        _legend.setText(ResMsgSimul.getString(ResMsgSimul.OPT_PANEL_SIMUL_OPTION));
        _legend.setLineWrap(true);
        _legend.setWrapStyleWord(true);
        _legend.setEditable(false);
        _legend.setOpaque(false);
         // The legend's bottom inset of 30 separates the description from the check boxes, which
         // start at row 2.
         panelOptions.add(_legend,                      new GridBagConstraints(0,0,2,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,10,30,10),             0,0));
         panelOptions.add(_alwayInitialConfigOption,    new GridBagConstraints(0,2,2,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,10,2,10),             0,0));
         // Checked before the enable call below, so the cycle field starts enabled. prepareWith
         // later replaces both states from the launcher.
         _stepByStepOption.setSelected(true);
         panelOptions.add(_stepByStepOption,            new GridBagConstraints(0,3,2,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,10,2,10),             0,0));
         // A left inset of 30 indents the cycle label under the check box that enables it.
         panelOptions.add(_cycleMaxLabel,               new GridBagConstraints(0,4,1,1,  0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,    new Insets(2,30,2,2),              0,0));
         panelOptions.add(_cycleMaxValue,               new GridBagConstraints(1,4,1,1,  0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,    new Insets(2,0,2,10),              0,0));
         _cycleMaxValue.setEnabled( _stepByStepOption.isSelected());
        // Button that restores the built-in values false, true and 100, matching prepareWith's
        // fallbacks.
        JButton defVal = new JButton(ResMsgSimul.getString(ResMsgSimul.DLG_DEFVALUE));
         defVal.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                    {
                    _alwayInitialConfigOption.setSelected(false);
                    _stepByStepOption        .setSelected(true );
                    _cycleMaxValue           .setText    ("100");
                    _cycleMaxValue           .setEnabled (true);
                    // Pushes all restored values at once through _launcher, which must already be
                    // set, as it is after displayOption.
                    refreshPlugable(_launcher);
                    }
                } );
         panelOptions.add(defVal,                       new GridBagConstraints(1,5,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(10,0,2,10),                       0,0));
         // The options group sits at row 1, below the optional stepper group at row 0. When the
         // stepper group is absent, GridBagLayout gives the empty row no height.
         this.add( panelOptions,                        new GridBagConstraints(0,1,1,1,100,100,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
    }
 
    /**
     * Définition des différentes actions
     *
     */
    public void defineActions()
    {
        // Toggling the check box enables or disables the cycle field, then records the new state
        // and the change flag.
        _stepByStepOption.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _cycleMaxValue.setEnabled( _stepByStepOption.isSelected() );
                _launcher.setOption(OPT_INSTANT_AUTO, Boolean.toString(_stepByStepOption.isSelected()));
                _launcher.setOption(OPT_CHANGE, "true");
               
            }
        });

        // Fires on every caret move or edit in the count field. It rewrites only OPT_INSTANT_AUTO
        // and OPT_CHANGE; the count itself reaches OPT_INSTANT_LOOP only through refreshPlugable.
        _cycleMaxValue.addCaretListener( new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                _launcher.setOption(OPT_INSTANT_AUTO, Boolean.toString(_stepByStepOption.isSelected()));
                _launcher.setOption(OPT_CHANGE, "true");
            }
        });

        _alwayInitialConfigOption.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               // Unlike the other listeners, this one writes only its own option and leaves
               // OPT_CHANGE unset.
               _launcher.setOption(OPT_ALWAYS_INIT, Boolean.toString(_alwayInitialConfigOption.isSelected()));
            }
        });
 
        // défini le stepper par défaut du système
        _defaultStepperBut.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The dialog is parented to the window holding this panel; getWindowAncestor
                // returns null if there is none yet.
                Window win = SwingUtilities.getWindowAncestor(_defaultStepperBut);
                DlgChangeStepper dlg = new DlgChangeStepper(win);
                   // Offers the "PluginStepper" plugins and passes the key currently shown in the
                   // class field.
                   dlg.refreshList(_appl.getPlugable(), "PluginStepper", null, getCurrentStepperKey(), null);
                dlg.setVisible(true);
                // The result is read once setVisible returns; a false result leaves both fields
                // unchanged.
                if( dlg.getResult() )
                {    // change le stepper actuel par défaut
                    String stepperKey = dlg.getSelKey();
                    PluginModel plugin = _appl.getPlugable().getPlugin(stepperKey);
                    // A selected key with no registered plugin is ignored, keeping the previous
                    // display.
                    if( plugin != null )
                    {
                        _defaultStepperCtrlName.setText(plugin.getInfo("plugin.name"));
                        _defaultStepperCtrlClass.setText(stepperKey);    
                    }    
                }
            }
        });
    }
 
    /**
     * Shows the given key and its plugin's name together. An unknown key leaves both fields as
     * they were.
     */
    public void setCurrentStepperKey(String key)
    {
        PluginModel plugin = _appl.getPlugable().getPlugin(key);
        if( plugin != null )
        {
            _defaultStepperCtrlClass.setText(key);
            _defaultStepperCtrlName.setText(plugin.getInfo("plugin.name"));
        }
    }
 
    /**
     * Returns the raw key field text, which is empty until a stepper has been shown.
     */
    public String getCurrentStepperKey()
    {
        return _defaultStepperCtrlClass.getText();
    }

    // ==== Surcharge interface PluginWithOption ====   

    /**
     * retourne les informations liés à ce plugin de stepper
     *
     * @key  : nom de l'information recherchée
     */ 
    public String getInfo( String key)
    {
        // Answers the fixed plugin descriptors. Any other key, including null, falls through to
        // null.
        if( "plugin.key".equals(key))
            return CLASSNAME;
        
        if( "plugin.key.path".equals(key))
            return "MBSA";

        if( "plugin.name".equals(key))
            return ResMsgVoc.getString("VOC_STEPPER");

        if( "plugin.title".equals(key))
            return ResMsgSimul.getString(ResMsgSimul.OPT_SIMUL_TITLE);

        if( "plugin.description".equals(key))
            return ResMsgSimul.getString(ResMsgSimul.OPT_PANEL_SIMUL_OPTION);

        return null;
    }

    /**
     *  retourne l'icone associée à ce plugin
     */
    public Icon getIcon(String key)
    {
        // The key argument is not used; every call returns the simulation icon.
        return ResIcoSimul.getImageIcon(ResIcoSimul.SIMULATION);
    }

    /**
     * ce plugin possède toujours des options
     */
    public boolean  withOption(Plugable plugable)
    {
        return true;
    }
        
    /**
    * Panel affiché et modifier par l'utilisateur
     */
    public Component getPanel()
    {
        // The panel itself is the component the host shows; no separate view is built.
        return this;
    }

    /** 
    * L'utilisateur a finit de modifier le panel fraichement créé
    * Rien à nettoyer
    */
    public void  trash()
    {
    }

    /**
    * Prépare le panel renvoyé par getPanel
    * Retourne ce panel
    */
    public PlugPanel displayOption(Plugable launcher)
    {
        // prepareWith must run first because refreshPlugable writes through the _launcher it
        // assigns. The refresh then writes the loaded values back: a stored loop count of 0 shows
        // as 100, and "100" is written back with OPT_CHANGE "true".
        prepareWith(launcher);
        refreshPlugable(launcher);
        return this;
    }
    
    public void refreshOptions(Plugable launcher)
    {
        // Reloads the widgets from the launcher without writing anything back, so OPT_CHANGE is
        // left as it was.
        prepareWith(launcher);
    }

    /**
    * L'utilisateur est satisfait des options fraichement mis en place
    */
    public boolean  validOptions(Plugable launcher)
    {   // mise à jour
         // Writes through _launcher, the launcher given to the last prepareWith. Validation never
         // rejects.
         refreshPlugable(launcher);

        return true;
    }

    private void prepareWith(Plugable launcher)
    {
        _launcher                           = launcher;
        // The fallbacks false, true and 100 apply when the launcher has no usable value for a key.
        boolean bAlwayInit                  = PlugableUtility.getBoolOpt(launcher, OPT_ALWAYS_INIT, false);
        _alwayInitialConfigOption.setSelected( bAlwayInit );
        boolean bInstantAuto                = PlugableUtility.getBoolOpt(launcher, OPT_INSTANT_AUTO, true);
        _stepByStepOption.setSelected(bInstantAuto);
        int iInstantLoop                    = PlugableUtility.getIntOpt (launcher, OPT_INSTANT_LOOP, 100);
        // Zero or negative counts fall back to 100; for example, a stored -5 shows as 100.
        if (iInstantLoop <= 0)                        iInstantLoop = 100;
        _cycleMaxValue.setText      (Integer.toString(iInstantLoop));
        // The enable state follows the check box just loaded, as the check box listener does.
        _cycleMaxValue.setEnabled   ( _stepByStepOption.isSelected() );
    }
    
    /**
     * Pushes the three option values plus the change flag. The loop count is copied as the field's
     * raw text.
     */
    private void refreshPlugable(Plugable launcher)
    {
        _launcher.setOption( OPT_INSTANT_AUTO,      Boolean.toString(_stepByStepOption.isSelected()) );
        _launcher.setOption( OPT_INSTANT_LOOP,      _cycleMaxValue.getText() );
        _launcher.setOption( OPT_ALWAYS_INIT,       Boolean.toString(_alwayInitialConfigOption.isSelected()) );
        _launcher.setOption( OPT_CHANGE,            "true");
    }   
}
