package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Implementation abstraite facilitant la mise en place des plugins.
 * 
 */
public abstract class AbstractPluginModel implements PluginModel
{
 // Les informations de base
  public String getInfo(String key)
  {
   // Le type du plugin
    if (key.equals("type")) return "PluginAction";
   // Nom de classe du plugin
    if (key.equals("plugin.key")) return this.getClass().getName();
   // La version du plugin
    if (key.equals("plugin.version")) return "1.01";
   // Pas d'autres infos
    return null;
  }

 // L'icone de base
  public Icon getIcon(String key)
  {
   // L'icone...
    if (key.equals("plugin.default")) return ResIcoCore.getImageIcon("PLUGIN_DEFAULT");
   // Le LOGO d'une action
    if (key.equals("plugin.logo")) return ResIcoAbstract.getIconRes(AbstractPluginModel.class.getResource("PluginLogoDA.gif"));
   // Pas d'autres icones
    return null;
  }

 // Qques infos
 // Pas d'option
  public boolean withOption(Plugable launcher) { return false; }
  /**
   * Only meant to be called when withOption returns true; the base class has no option panel and
   * returns null.
   */
  public PlugPanel displayOption(Plugable launcher)
  {
    // With assertions enabled this fails on every call, since the base withOption is always false.
    assert (withOption(null) == true);
    return null;
  }
  public void refreshOptions(Plugable launcher) { /* Ne rien faire par defaut */ }
  /**
   * The base returns false, so any plugin that enables options must override this as well.
   */
  public boolean validOptions(Plugable launcher) { return withOption(null); }

 // Qques infos
 // Pas de parametres
  public boolean withParameters() { return false; }
  /**
   * Only meant to be called when withParameters returns true; the base keeps no default
   * parameters.
   */
  public Object getDefaultParameters(PluginManager launcher)
  {
    assert (withParameters() == true);
    return null;
  }
  /**
   * Returns the incoming parameters unchanged, so a plugin without parameters keeps whatever it
   * was given.
   */
  public Object changeParameters(PluginManager parent, Object parameters)
  {
    assert (withParameters() == true);
    return parameters;
  }
  /**
   * Null means no reader; the caller gets no IOParameters for a plugin without parameters.
   */
  public IOParameters getIOParameters()
  {
    assert(withParameters() == true);
   // On retourne un lecteur undefined
    return null;
  }

 /** Creation d'un fichier temporaire utilise un peu partout...
   * On affiche le msg d'erreur et returne null en cas de probleme
   * 
   */
  public File createFile(Plugable launcher, String base, String ext)
  {
   // Le fichier a retourner ou null en cas de probleme
    File logFile = null;
    // On failure the error dialog is shown and null is returned, so callers must test the result
    // for null.
    try
    {
     // Creation du fichier
      logFile = File.createTempFile(base, ext);
     // Avec une destruction a la fin...
      logFile.deleteOnExit();
    }
   // Si pb creation fichier
    catch (IOException e)
    {
     // On affiche une erreur
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(launcher.getWindow()),
        ResPlug.getString("ERR_TMP_FILE"),
        getInfo("plugin.name"),
        JOptionPane.ERROR_MESSAGE);
    }
   // On return le fichier a ouvrir
    return logFile;
  }
}
