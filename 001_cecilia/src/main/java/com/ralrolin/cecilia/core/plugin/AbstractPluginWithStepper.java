package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.Stepper;

import java.awt.Window;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Implementation abstraite facilitant la mise en place des actions devant etre simulees (ou pas),
 *  cette classe implemente aussi le dialogue de saisie du stepper ainsi que leur creation.
 */
public abstract class AbstractPluginWithStepper extends AbstractPluginModel
{
 /** Le stepper a choisir par defaut */
  protected static final String DEF_STEPPER = "com.ralrolin.cecilia.plugin.mbsa.translator.PluginStepperTranslator";

 /** Definition des parametres optionnels d'un stepper */
  static public class InfoStepper
  {
    /**
     * Only the key, the model and the parameters are stored here; createStepper passes the
     * parameters on.
     */
    String          _stepperKey;
    Map<String, Object> _params;
    IModel          _model;

    public InfoStepper(String stepperKey, IModel model, Map<String, Object> params)
    {
      _stepperKey = stepperKey;
      _model      = model;
      _params     = params;
    }

   /** Retourne le model reference dans le stepper */
    public IModel getModel() { return _model; }

   /** Retourne la liste des parametres specifique */
    public Map<String, Object> getParameters() { return _params; }
  }
  /**
   * Turns on the parameter path, so the asserts in the base parameter methods hold for this class.
   */
  public boolean withParameters() { return true; }

 // Qques infos
  public String getInfo(String key)
  {
   // ParameterTag
    if (key.equals("plugin.parameterTag")) return "params";
   // Plus loin voir ...
    return super.getInfo(key);
  }

  /**
   * The parameter is a stepper key; the manager setting wins, otherwise DEF_STEPPER is used.
   */
  public Object getDefaultParameters(PluginManager launcher)
  {
    String key = launcher.getInfo("pluginmanager.stepper.default");
    if (key == null) key = DEF_STEPPER;
    return key;
  }

 /** Retourne si le stepper peut etre null */
  protected boolean isStepperOptional() { return false; }

  /**
   * The parameters are expected to be a String key, because of the cast below.
   */
  public Object changeParameters(PluginManager parent, Object parameters)
  {
   // On creer le bon dialogue de choix
    Window win = SwingUtilities.getWindowAncestor(parent.getWindow());
    // Falls back to the manager window itself when it has no window ancestor.
    if (win == null) win = parent.getWindow();
    DlgChangeStepper dlg = new DlgChangeStepper(win);
    // When the stepper is required, the dialog rejects an empty key.
    dlg.setValidSelection(!isStepperOptional());
   // On le remplie...
    dlg.refreshList(parent, "PluginStepper", null, (String) parameters, null);
   // On l'appelle a l'ecran
    dlg.setVisible(true);
   // Si validation, que retourner ?
    if (dlg.getResult()) return dlg.getSelKey();
    // On cancel the old parameters are kept.
    return parameters;
  }

  /**
   * Parameters are saved in the DefaultIOParameters text format, under the "params" tag.
   */
  public IOParameters getIOParameters()
  {
   // On returne le lecteur par default initialise par defaut
    return DefaultIOParameters.getInstance();
  }

 /** Creation d'un stepper
   *
   */
  protected Stepper createStepper(Plugable launcher, InfoStepper iStepper)
  {
   // On verifie le stepper...
    PluginMStepper plugStepper = verifyStepper(launcher, iStepper._stepperKey);
   // Erreur
    if (plugStepper == null) return null;
   // On fait le stepper et c'est bon...
    return plugStepper.createStepper(launcher, iStepper);
  }

 /** Creation d'un stepper depuis le association d'IOParameters
   */
  protected Stepper createStepper(Plugable launcher, Object params)
  {
   // Le stepper a creer
    Stepper stepper = null;
   // Cle par default
    String stepperKey = DEF_STEPPER;
   // Si on a un truc
    if (params != null)
    {
     // Si PluginStepper on prend ca
      if (params instanceof PluginMStepper) stepper = ((PluginMStepper) params).createStepper(launcher, null);
     // Si un Stepper c'est encore mieux
      else if (params instanceof Stepper)   stepper = (Stepper) params;
     // Sinon il faut que ce soit une cle...
      else if (params instanceof String)    stepperKey = (String) params;
     // Sinon je ne sais pas faire
      else
      {
       // Warning
        JOptionPane.showMessageDialog(
          JOptionCecilia.getTopContainerOf(launcher.getWindow()),
          ResPlug.getString("PLG_SIMUL_PARAM_ERR"));
        // Unknown parameter types are reported and give null.
        return null;
      }
    }
   // C'est surement un simple PluginMStepper on peut faire un cast
    if (stepper == null)
    {
     // On verifie le stepper...
      PluginMStepper plugStepper = verifyStepper(launcher, stepperKey);
     // Erreur
      if (plugStepper == null) return null;
     // On fait le stepper et c'est bon...
      if (params instanceof InfoStepper) stepper = plugStepper.createStepper(launcher, ((InfoStepper)params)._params);
      else                               stepper = plugStepper.createStepper(launcher, null);
    }
   // Et on retourne le stepper
    return stepper;
  }

 /** Verification des parametres du stepper
   * 
   */
  private PluginMStepper verifyStepper(Plugable launcher, String stepperKey)
  {
   // Y a-t-il un stepper ?
    if (stepperKey.length() == 0)
    {
     // Warning
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(launcher.getWindow()),
        ResPlug.getString("PLG_SIMUL_PARAM_ERR"));
      return null;
    }
   // Existe-t-il ?
    PluginModel plug = launcher.getPlugin(stepperKey);
    if (plug == null)
    {
     // Warning
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(launcher.getWindow()),
        ResPlug.msgFormat("PLG_SIMUL_PARAM_UNKNOW", stepperKey));
      return null;
    }
   // Est-il valide
    if (!(plug instanceof PluginMStepper))
    {
     // Warning
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(launcher.getWindow()),
        ResPlug.msgFormat("PLG_SIMUL_PARAM_NOSTEP", stepperKey));
      return null;
    }
    return (PluginMStepper) plug;
  }
}
