/*
 * Translates a model into a stepper and provides the panel for stepping options. createStepper
 * looks up the stepper datum for the model, keyed by the stepper key and an optional
 * configuration. It reuses the compiled zip stored in that datum when the zip was built with the
 * same generate options and at least the current verify options. Otherwise it runs the ban script
 * into a fresh temporary zip, stores a copy of the datum holding that zip and the options used,
 * and returns the stepper the script registered under "stepper-id". The options panel is built
 * once, rebound to each launcher, and writes every edit straight into that launcher's options.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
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
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PluginStepperTranslator extends PluginSimulTranslator implements PluginMStepper
  {
  public final static String PROP_STEPPER_TRANSLATE_FORCELOAD =
    "cecilia.mbsa.plugin.translator.StepperForceLoad";
  
  /**
   * Answers the name, description/tooltip and type keys itself; any other key falls through to the
   * parent translator.
   */
  @Override
  public String getInfo(String key)
    {
    if (key.equals("plugin.name"))
      {
      return ResTrans.getString("PLUG_STEPPER_TRANS_NAME");
      }
    if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
      {
      return ResTrans.getString("PLUG_STEPPER_TRANS_DESC");
      }
    if (key.equals("type"))
      {
      return "PluginStepper";
      }
    return super.getInfo(key);
    }

  @Override
  public Icon getIcon(String key)
    {
    if (key.equals("plugin.default"))
      {
          // The default icon is an SVG resource looked up next to this class; other keys go to the
          // parent.
          return ResIcoAbstract.getIconRes(getClass().getResource("A1-02.svg"));
      }
    return super.getIcon(key);
    }
  
  /**
   * Always true, so the host offers the panel from displayOption for any launcher.
   */
  @Override
  public boolean withOption(Plugable plugable)
    {
    return true;
    }
  
  //--------------------------------------------------------
  // Options panel
  //--------------------------------------------------------
  
  StepperOptsPanel _opts = null;
  
  /**
   * Form for the determinist flag, the conflict flag and the fixpoint loop limit. Each control
   * edit is written to the current launcher's options at once, so there is no separate apply step.
   */
  class StepperOptsPanel extends JPanel implements PlugPanel
    {
    Plugable _launcher = null;
    
    public void prepareWith(final Plugable launcher)
      {
      // _launcher must be set before the combo is updated, because JComboBox.setSelectedItem fires
      // the combo's action listener, which writes the option back to _launcher. Options that are
      // not set read as false, false and "5".
      _launcher = launcher;
      _ctrlDeterminist.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_DETERMINIST, false));
      _ctrlConflict.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_EXC_CONFLICT, false));
      _ctrlChangeMax.setSelectedItem(PlugableUtility.getStrOpt(_launcher, OPT_FIXPOINT_LOOP_MAX, "5"));
      }
    
    public StepperOptsPanel()
      {
      super(new GridBagLayout());
      final JPanel root = new JPanel(new GridBagLayout());
      root.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(ResTrans.getString("DLG_OPT_STEPPER")), 
        BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
      
      _ctrlDeterminist = new JCheckBox(ResTrans.getString("DLG_OPT_STEPPER_DETERMINIST"));
      _ctrlDeterminist.setHorizontalTextPosition(SwingConstants.LEFT);
      _ctrlDeterminist.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          // The flag is stored as the string "true" or "false", the form getBoolOpt reads back.
          _launcher.setOption(OPT_DETERMINIST, _ctrlDeterminist.isSelected() ? "true" : "false");
          }
        });
      root.add(_ctrlDeterminist, new GridBagConstraints(0,0, 2,1, 100,100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
      
      _ctrlConflict = new JCheckBox(ResTrans.getString("DLG_OPT_STEPPER_CONFLICT"));
      _ctrlConflict.setHorizontalTextPosition(SwingConstants.LEFT);
      _ctrlConflict.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          _launcher.setOption(OPT_EXC_CONFLICT, _ctrlConflict.isSelected() ? "true" : "false");
          }
        });
      root.add(_ctrlConflict, new GridBagConstraints(0,1, 2,1, 100,100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
      
      final JCRLabel lbl = new JCRLabel(ResTrans.getString("DLG_OPT_STEPPER_LOOPMAX"));
      root.add(lbl, new GridBagConstraints(0,2, 1,1, 100,100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
      // The combo is editable, so any limit can be typed; the listed values are only suggestions.
      _ctrlChangeMax = new JComboBox<String>(new String[]{"3","5","10","20"});
      _ctrlChangeMax.setEditable(true);
      _ctrlChangeMax.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          // Only integers from 1 to 999 are stored. For example "20" is saved, while "0", "1000"
          // or "abc" leave the stored option unchanged, show an error and return focus to the
          // combo.
          final String chgMax = _ctrlChangeMax.getSelectedItem().toString();
          try
            {
            int val = Integer.parseInt(chgMax);
            if (val > 0 && val < 1000)
              {
              _launcher.setOption(OPT_FIXPOINT_LOOP_MAX, chgMax);
              return; // Value OK
              }
            }
          catch (NumberFormatException er) {}
          JOptionPane.showMessageDialog(
            JOptionCecilia.getTopContainerOf(StepperOptsPanel.this),
            ResTrans.getString("DLG_OPT_STEPPER_LOOPMAX_ERR"),
            ResTrans.getString("DLG_OPT_STEPPER"),
            JOptionPane.ERROR_MESSAGE
            );
          _ctrlChangeMax.requestFocus();
          }
        });
      root.add(_ctrlChangeMax, new GridBagConstraints(1,2, 1,1, 100,100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
    
      final JButton defVal = new JButton(ResTrans.getString("DLG_DEFVALUE"));
      defVal.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          // Sets both check boxes to true and the loop limit to "5", updating each control and its
          // launcher option together so they stay in step.
          _ctrlDeterminist.setSelected(true);
          _launcher.setOption(OPT_DETERMINIST, "true");
          
          _ctrlConflict.setSelected(true);
          _launcher.setOption(OPT_EXC_CONFLICT, "true");
          
          _ctrlChangeMax.setSelectedItem("5");
          _launcher.setOption(OPT_FIXPOINT_LOOP_MAX, "5");
          }
        });
      root.add(defVal, new GridBagConstraints(1,3, 1,1, 100,100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10,5,5,5), 0,0));
      
      
      add(root, new GridBagConstraints(0,0, 1,1, 100,100, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
      }
    
    // Contrôle des différentes valeurs
    JCheckBox _ctrlDeterminist;
    JCheckBox _ctrlConflict;
    JComboBox _ctrlChangeMax;
    
    public Component getPanel()
      {
      return this;
      }
    public void trash()
      {
      }
    /**
     * The panel reports the enclosing plugin's info and has no icon of its own.
     */
    public String getInfo(String key)
      {
      return PluginStepperTranslator.this.getInfo(key);
      }
    public Icon getIcon(String key)
      {
      return null;
      }
    }
  
  /**
   * Builds the panel only on the first call and reuses it afterwards, rebinding it to whichever
   * launcher asks so the controls show that launcher's options.
   */
  public PlugPanel displayOption(Plugable launcher)
    {
    if (_opts == null)
      {
      _opts = new StepperOptsPanel();
      }
    _opts.prepareWith(launcher);
    return _opts;
    }

  /**
   * Does nothing until displayOption has built the panel.
   */
  public void refreshOptions(Plugable launcher)
    {
    if (_opts != null)
      {
      _opts.prepareWith(launcher);
      }
    }

  @Override
  protected String getNameOfBanScript()
    {
    // Boolean.getBoolean is true only when the system property is set to "true", ignoring case;
    // that selects the test script.
    if (Boolean.getBoolean(PROP_STEPPER_TRANSLATE_FORCELOAD))
      {
      return "BanScriptStepperTest.xml";
      }
    return "BanScriptStepper.xml";
    }
  
  /**
   * Stepper datum keys are "Stepper." followed by this value, optionally with "@" and a
   * configuration; subclasses can supply another key through getKeyStepper.
   */
  private static String _KEY_STEPPER = "T.Flatness";
  
  protected String getKeyStepper()
    {
    return _KEY_STEPPER;
    }  
  
  
  
  /**
   * Fills two comma-separated lists, the generate options and the control options. For example,
   * with CCF translation and data-flow checking on and a verify-before list "A", generate becomes
   * "TranslateWithCCF" and control becomes "DataFlowWithSimul,A". The returned flag decides
   * whether a freshly compiled zip is saved into the datum; here it is always true.
   */
  protected boolean generateControlOptions(Plugable launcher, StringBuffer optionsGenerate, StringBuffer optionsControl)
    {
    if (TranslateOptions.withTranslateCCF(launcher))
      {
      optionsGenerate.append("TranslateWithCCF");
      }
    if (TranslateOptions.withDataFlowVerify(launcher))
      {
      optionsControl.append("DataFlowWithSimul");
      }
    String verify = TranslateOptions.listVerifyBefore(launcher, 2);
    if (verify.length() > 0)
      {
      // A comma is added only when something is already there, so the list has no leading or
      // doubled separators.
      if (optionsControl.length() > 0)
        {
        optionsControl.append(",");
        }
      optionsControl.append(verify);
      }
    String verify2 = TranslateOptions.listVerifyAfter(launcher, 2);
    if (verify2.length() > 0)
      {
      if (optionsControl.length() > 0)
        {
        optionsControl.append(",");
        }
      optionsControl.append(verify2);
      }
    return true;
    }
  
  /**
   * Splits on commas and spaces alike and adds each non-empty token to results, which is then
   * returned. For example "A, B" adds A and B. A null string adds nothing.
   */
  protected static Collection<String> convertCollection(final String options, Collection<String> results)
    {
    if (options == null)
      {
      return results;
      }
    StringTokenizer st = new StringTokenizer(options, ", ");
    while (st.hasMoreTokens())
      {
      results.add(st.nextToken());
      }
    return results;
    }
  
  /**
   * Generate options must match exactly as sets, ignoring order and repeats. So "A,B" equals "B
   * A", and a null stored value matches an empty current list.
   */
  protected boolean checkGenerateOptions(final String compilOptions, final String currentOptions)
    {
    Collection<String> compilStrings = convertCollection(compilOptions, new TreeSet<String>());
    Collection<String> currentStrings = convertCollection(currentOptions, new TreeSet<String>());
    boolean result = compilStrings.equals(currentStrings);
    if (!result)
      {
      ResTrans.LOG.finer("Compil stepper don't compatible with current generate preference: " + compilOptions); 
      }
    return result;
    }
  
  /**
   * Verify options only need to be covered: each current option must appear among the compiled
   * ones, which may hold extras. Stored "X,Y" with current "X" passes; current "Z" fails.
   */
  protected boolean checkVerifyOptions(final String compilOptions, final String currentOptions)
    {
    Collection<String> compilStrings = convertCollection(compilOptions, new HashSet<String>());
    Collection<String> currentStrings = convertCollection(currentOptions, new HashSet<String>());
    for (String curOpt : currentStrings)
      {
      if (compilStrings.contains(curOpt) == false)
        {
        ResTrans.LOG.finer("Compil stepper don't compatible with current verify preference: " + curOpt); 
        return false;
        }
      }
    return true;
    }





  /**
   * Finds the datum and passes it to the two-step builder, returning null when no datum exists.
   * The finally block logs the end even when null is returned or an exception escapes.
   */
  public Stepper createStepper(Plugable launcher, final Object parameters)
    {
    try
      {
      ResTrans.LOG.finer("[PluginTranslatorStepper.createStepper] Start " + Integer.toHexString(super.hashCode()));
      // Find information for stepper
      if (parameters instanceof AbstractPluginWithStepper.InfoStepper)
        {
        // Multi-Stepper
        final AbstractPluginWithStepper.InfoStepper iStepper = (AbstractPluginWithStepper.InfoStepper) parameters;
        // With an InfoStepper the key carries the model configuration, so configuration "C1" gives
        // "Stepper.T.Flatness@C1". The stepper then receives the InfoStepper's own parameters
        // rather than the wrapper.
        String keyDatum = "Stepper." + getKeyStepper(); 
        final String strConfig = iStepper.getModel().getConfig();
        if (strConfig != null && !strConfig.isEmpty())
          {
          keyDatum += "@" + strConfig;
          }
        InfoDatum idatum = launcher.getDatum(keyDatum);
        if (idatum != null)
          {
          return createStepper(launcher, idatum, iStepper.getParameters());
          }
        return null;
        }
      else
        {
        // Any other parameters object uses the plain key and is passed on unchanged.
        InfoDatum idatum = launcher.getDatum("Stepper." + getKeyStepper());
        if (idatum == null)
          {
          return null;
          }
        return createStepper(launcher, idatum, parameters);
        }
      }
    finally
      {
      ResTrans.LOG.finer("[PluginTranslatorStepper.createStepper] End " + Integer.toHexString(super.hashCode()));
      }
    }
  
  // Création du stepper à partir du model
  private Stepper createStepper(Plugable launcher, IModel model, Object parameters)
    {
    // Builds straight from the model into a new temporary zip, without reading or updating any
    // stored datum.
    final File compilFile = createCompilFile(launcher);
    if (compilFile == null)
      {
      return null;
      }
    BanEntry ban = executeBanCreateStepper(launcher, model, compilFile, parameters);
    if (ban == null)
      {
      return null;
      }
    // The ban script registers the stepper under "stepper-id"; the cast assumes a Stepper is
    // stored there.
    return (Stepper) ban.getIdObject("stepper-id");
    }
  
  // Deux étapes: créer le stepper à partir du model ou du compil file
  private Stepper createStepper(Plugable launcher, InfoDatum idatum, Object parameters)
    {
    // A datum without a model yields null.
    Stepper result = null;
    if (idatum.getModel() == null)
      {
      return null;
      }
    // Construit pour les deux étapes
    StringBuffer optionsGenerate = new StringBuffer();
    StringBuffer optionsControl = new StringBuffer();
    // The options are computed before the stored zip is checked. The same strings are then
    // compared with the stored ones and saved with a newly compiled zip.
    final boolean saveCompiledSimul = generateControlOptions(launcher, optionsGenerate, optionsControl);
    // Construction à partir du compil file, plus rapide
    File compilFile = idatum.getInputFiles().get("compil.zip");
    if (compilFile != null && compilFile.exists())
      {
      // The stored zip is reused only if its generate options match exactly and its verify options
      // cover the current ones.
      if (checkGenerateOptions(idatum.getParameters().get("simul.options.generate"), optionsGenerate.toString()) &&
          checkVerifyOptions(idatum.getParameters().get("simul.options.verify"), optionsControl.toString()))
        {
        // Generate has the same option
        result = createCompiledStepper(launcher, compilFile, parameters, idatum.getModel());
        }
      // A zip that failed the option check or could not be loaded is deleted and dropped, so the
      // regeneration below always starts from a new file.
      if (result == null)
        {
        // Erreur de création à partir du fichier simul
        compilFile.delete();
        idatum.getParameters().put("IsLoadedConfig", "false"); // On inactive l'information AVANT de lancer la génération
        compilFile = null;
        }
      }
    else
      {
      ResTrans.LOG.finer("No compil file into idatum"); 
      }
    // Reached when no stored zip exists or the stored one could not be used.
    if (result == null)
      {
      // Il faut générer la tache de simulation et les données associées
      // Go Generate Simul
      if (launcher.getAppl().isReader())
        {
        // A reader application may not generate data, so it only reports an error and gets no
        // stepper.
        JOptionCecilia.showMessageDialog(launcher.getWindow(), ResTrans.getString("READER_ERR_DATA"), getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
        return null;
        }
      // pré requis à la translation
      if (findPrerequisites(launcher) == false)
        {
        return null;
        }
      // Create File
      compilFile = createCompilFile(launcher);
      if (compilFile == null)
        {
        return null;
        }
      BanEntry ban = executeBanCreateStepper(launcher, idatum.getModel(), compilFile, parameters);
      if (ban == null)
        {
        return null;
        }  
      
      // Only a zip the script actually wrote is kept. The datum is copied rather than edited, then
      // published through setDatum with the zip and both option strings that the next call will
      // compare against.
      if (compilFile.exists() && saveCompiledSimul)
        {
        // Mise à jour de la donnée
        final InfoDatum iCompute = idatum.createCopy();
        iCompute.getInputFiles().put("compil.zip", compilFile);
        iCompute.getParameters().put("simul.options.generate", optionsGenerate.toString());
        iCompute.getParameters().put("simul.options.verify", optionsControl.toString());
        launcher.setDatum(iCompute, launcher); 
        }
      result = (Stepper) ban.getIdObject("stepper-id");
      }
    return result;
    }
  
  protected boolean findPrerequisites(Plugable launcher) // Ici vérification des pré-requis à la simulation
    {
    return true;
    }
  
  /**
   * Creates an empty temporary "SimulTrans…zip" that the JVM deletes on exit. If the file cannot
   * be created, the user sees an error and null is returned.
   */
  private File createCompilFile(Plugable launcher)
    {
    File compilFile = null;
    try
      {
      compilFile = File.createTempFile("SimulTrans", ".zip");
      compilFile.deleteOnExit();
      return compilFile;
      }
    catch (IOException ex)
      {
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(launcher.getWindow()),
        ResTrans.getString("ERR_TMP_FILE"),
        ResTrans.getString("DEF_TITLE"),
        JOptionPane.ERROR_MESSAGE
        );
      return null;
      }
    }
  
  private BanEntry executeBanCreateStepper(Plugable launcher, IModel model, File compilFile, Object parameters)
    {
    // Generation needs the model's file on disk; a null or missing file yields null without
    // running the script.
    final File inputFile = model.getFile();
    if (inputFile == null || !inputFile.exists())
      {
      return null;
      }
    // Exécution de la ban de création
    return banExecute(launcher, null, model, compilFile, parameters);
    }
  
  /**
   * Unpacks the objects in the order passed to banExecute above: model, compil file, then
   * parameters.
   */
  protected void prepareBanEntry(Plugable launcher, Object ... objects)
    {
    prepareCompilBanEntry(launcher, (IModel) objects[0], (File) objects[1], objects[2]);
    }

  /**
   * Only the model, the first object, is needed to report a failed script.
   */
  protected void catchBanException(Plugable launcher, BanProcessException e, Object... objects)
    {
    catchProcessBanException(launcher,e, (IModel) objects[0]);
    }
  }
