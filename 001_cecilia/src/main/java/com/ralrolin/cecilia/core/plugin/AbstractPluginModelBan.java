package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.io.File;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.xml.sax.Locator;

/** Implementation abstraite facilitant la mise en place des plugins.
 *  On implemente la partie gestion du resultat du script mais pas la preparation
 *  du script.
 */
public abstract class AbstractPluginModelBan extends AbstractPluginModel
{
  /**
   * The logger is named after the package, so all plugin classes here log to the same logger.
   */
  private static Logger _LOG = Logger.getLogger(AbstractPluginModelBan.class.getPackage().getName());

 // Entree courante du plugin
  protected BanEntry _ban = null;

 /** Lancement du script Ban.
   * Le but de cette méthode est d'effectuer le lancement puis de gerer les exceptions
   */
  public BanEntry banExecute(Plugable launcher, BanEntry previous, Object... objects)
  {
   // Creation du BanEntry
    try
    {
      // A new entry is built from the previous one when given, otherwise from scratch.
      if (previous != null)  _ban = new BanEntry(previous);
      else                  _ban = new BanEntry();
    }
   // En cas de pb d'exe (Erreur d'installation), on affiche une fenetre d'erreur
    catch (BanLicenseException e)
    {
      // On a license error, _ban keeps its value from before this call, so that value is what gets
      // returned.
      showErrorMessage(launcher, "ERR_BAN_LICENSE", e);
      return _ban;
    }
    // The finally block clears _ban, so getBanEntry is only meaningful while prepareBanEntry and
    // the script run.
    try
    {
     // Preparation du BanEntry
      prepareBanEntry(launcher, objects);
     // Execution du script
      File file = getBanScript();
      // A script file takes priority; the stream and its name are only asked for when getBanScript
      // returns null.
      if (file != null) _ban.execute(file);
      else
      {
        BanInputStream stream = new BanInputStream(getStreamOfBanScript(), getNameOfBanScript());
        _ban.execute(stream);
      }
     // Resultat pour l'appelant
      return _ban;
    }
  /* Uniquement les BanException */
    catch (BanProcessException e)
    {
      // Subclasses may override this hook; whatever it does, the caller gets null.
      catchBanException(launcher, e, objects);
     // Exe impossible le resultat et null
      return null;
    }
   // Si une autre exception !!! (Connue ou Inconnue)
    catch (Throwable e)
    {
     // En cas de pb d'exe (Erreur d'installation), on affiche une fenetre d'erreur
      showErrorMessage(launcher, "ERR_BAN_LAUNCH", e);
     // Plus detaille dans les logs
      _LOG.log(Level.INFO, "Soucis dans l'execution de la tache Ban", e);
     // Exe impossible le resultat et null
      return null;
    }
    finally
    {
     // On vide le BanEntry pour ne pas trainer des listener
      _ban = null;
    }
  }

  /**
   * Non-null only during a banExecute call, from entry creation until the finally block.
   */
  protected BanEntry getBanEntry() { return _ban; }

 // Definition de qques infos specifiques
 /** Preparation du script (Variable defaut, listener, ...) */
  protected abstract void prepareBanEntry(Plugable launcher, Object... objects);

 /** Inputstream du script a  executer (unique methode...) */
  protected abstract InputStream getStreamOfBanScript();
 /** Returne le nom du fichier raccourci (Interieur ressource, ...) */
  protected abstract String getNameOfBanScript();
 /** Fichier a  executer (prioritaire sur InputStream) */
  protected abstract File getBanScript();

 /** Gestion de l'exception BanProcessException */
  protected void catchBanException(Plugable launcher, BanProcessException e, Object... objects)
  {
   // On recupere aussi la vraie exception si existe
    Throwable exc = e;
    // Reports the wrapped cause when there is one, so the dialog shows the real error.
    if (e.getException() != null) exc = e.getException();
   // On recupere un peu d'info
    Locator loc = e.getLocator();
    // Without a locator nothing is logged; only the dialog is shown.
    if (loc != null)
    {
      StringBuffer sb = new StringBuffer(128);
     // Plus detaille dans les logs
      sb.append("BanScript exception : localise=\"");
      String sys = loc.getSystemId();
      if (sys != null)
      {
        // Keeps only the file name, e.g. "a/b/x.ban" gives "x.ban" for "x.ban:12".
        int pos = sys.lastIndexOf("/");
        // A path with no slash falls back to a backslash; if neither is found pos stays -1 and the
        // whole id is kept.
        if (pos == -1) pos = sys.lastIndexOf("\\");
        // lastIndexOf never returns the length, so this test never changes pos.
        if (pos == sys.length()) pos = -1;
        sb.append(sys.substring(pos+1)).append(":");
      }
      sb.append(loc.getLineNumber()).append("\"");
      _LOG.log(Level.INFO, sb.toString(), exc);
    }
   // En cas de pb d'exe (Erreur d'installation), on affiche une fenetre d'erreur
    showErrorMessage(launcher, "ERR_BAN_LAUNCH", exc);
  }

 /** Pour afficher un msg d'erreur parlant.
   * 
   */
  protected void showErrorMessage(Plugable launcher, String key, Throwable e, Object... objects)
  {
   // Calcul d'un string html
    StringBuffer sb = new StringBuffer(128);
    // The html prefix makes Swing render the message as HTML in the dialog.
    sb.append("<html>");
    sb.append("<b>").append(ResPlug.getString(key)).append("</b><br>");
   // Le pb
    if (e != null)
    {
      sb.append("<i>");
      sb.append(e.getClass().getName());
      sb.append("</i><ul style=\"list-style-type: none;\">");
     // Le message de l'exception, a defaut le nom de sa classe
      String emsg = e.getMessage();
      // A null message falls back to the class name, so the tokenizer never gets null.
      if (emsg == null) emsg = e.getClass().getName();
     // Decoupage du message ligne par ligne
      StringTokenizer st = new StringTokenizer(emsg, "\n");
      while (st.hasMoreTokens())
      {
        sb.append("<li>");
        String msg = st.nextToken();
        boolean first = true;
       // Si un message est trop long on coupe
        while (msg.length() > 160)
        {
          if (!first) sb.append("<li>");
          sb.append(msg.substring(0, 160));
          msg = msg.substring(160);
          if (first)
          {
            first = false;
            // The first chunk opens a nested list, and later chunks become items in it.
            sb.append(" ...<ul style=\"list-style-type: none;\">");
          }
          else               sb.append("    ...");
        }
        // The nested list opened for a long line is closed after its last short chunk.
        if (!first) sb.append("    ...<li>");
        sb.append(msg);
        if (!first) sb.append("</ul>");
      }
      sb.append("</ul>");
    }
   // Et des Objects
    for (int i=0; i<objects.length; i++)   sb.append("<br>").append(objects[i].toString());
    sb.append("</html>");
   // Affichage du msg
    JOptionPane.showMessageDialog(
      JOptionCecilia.getTopContainerOf(launcher.getWindow()),
      sb.toString(),
      ResPlug.getString("DEF_TITLE"),
      JOptionPane.ERROR_MESSAGE);
  }
}
