package com.ralrolin.cecilia.dbobj.general.log.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.Recup;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.GeneralLogsPreferencies;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Holds a logs button for one wrapped object and keeps its visibility, icon and highlight in line
 * with the object's logs and those of its dependencies.
 */
public abstract class DBLogsUtility {
  
  JButton _logsButton = new JButton(ResMsgVoc.getString("VOC_LOGS"));
  DBLogsDlg _logsDlg;

  DBLogs _dbLogs;
  Map<DBFolder, List<DBLogs.Log>> _dependLogs;
  
  
  /**
   * Both levels start at ZERO; the constructor recomputes them through refreshRelations.
   */
  DBLogs.DBLevel _publicMaxLevel = DBLogs.DBLevel.ZERO;  // Niveau maximum des logs publics et des dépendances.
  DBLogs.DBLevel _privateMaxLevel = DBLogs.DBLevel.ZERO; // Niveau maximum des logs privés et des dépendances.

  
  protected abstract DBWrap getWrap();

  protected abstract CECFactory getCECFactory();
  
  protected abstract Preferencies getPreferencies();

  
  /** Visualise la liste des logs. */
  protected void displayLogs() {
    if (_logsDlg == null) {
      _logsDlg = new DBLogsDlg(SwingUtilities.getWindowAncestor(_logsButton), 
                               getLogLevel(true, DBLogs.DBLevel.INFO));
      _logsDlg.setDBLogs(_dbLogs, getWrap().getDBFolder(), getCECFactory().getUserLogin());
    }
    // Dependency logs are reloaded on each opening because refreshRelations may have rebuilt the
    // map.
    _logsDlg.addDependLogs(_dependLogs);
    _logsDlg.refreshData();
    _logsDlg.setVisible(true);
    // setVisible blocks here because the dialog is modal, so the modified flag is read after the
    // user closes it.
    if (_logsDlg.isModified()) {
      refreshRelations(getWrap().getUseRelations());
    }
  }

  /** Retourne le niveau le plus important des logs, dépendances comprises. */
  public DBLogs.DBLevel getMaxLevel() {
    return _publicMaxLevel;
  }
  
  /** Retourne vrai si la fenêtre des logs a été modifié (suppression, marquer comme lu).
   * Un refreshRelations() sera probablement nécessaire.
   */
  public boolean isModified() {
    if (_logsDlg != null) {
      return _logsDlg.isModified();
    }
    return false; 
  }
  
  /** Applique le modifié. */
  public void setModified(boolean modified) {
    if (_logsDlg != null) {
      _logsDlg.setModified(modified);
    }
  }
  
  public DBLogsUtility() {
    _logsButton.addActionListener((e) -> displayLogs());
    // Calls abstract methods during construction, before subclass fields are set; implementations
    // must not depend on their own instance state.
    refreshRelations(null);
  }

  /** Recupères tous les logs de dépendances. */
  private void findLogs(Collection<DBRelation> relations) {
    _dependLogs = new LinkedHashMap<>();
    Generate<DBWrap> deps = new Generate<DBWrap>(getCECFactory()) {
      @Override
      protected Recup<DBWrap> makeRecup(DBFolder.Family key) {
        return new Recup<DBWrap>(key, this);
      }
      @Override
      protected DBWrap findOrCreate(DBFolder dbDest, DBFolder.Family family) {
        return DBLogsUtility.this.getCECFactory().findOrCreateWrap(dbDest);
      }
    };
    deps.prepare(getWrap().getDBFolder(), getWrap(), relations);
    
    // Parcours toutes les dépendances.
    DBLogs.DBLevel levelDep = getLogLevel(false, DBLogs.DBLevel.WARNING);

    for (DBFolder.Family key : deps.getKeys()) {
      for (DBWrap dep : deps.getValues(key)) {
        // The object itself is skipped, since its own logs come from updateLevel.
        if (dep.equals(getWrap())) continue; // Ignore l'objet lui-même
        DBLogs depLogs = dep.getLogs();
        final DBLogs.DBLevel depLevel = depLogs.getMaxLevel();
        if (depLevel.compareTo(levelDep) < 0) continue;
        // Levels can only rise here, so updateLevel must run before this to reset them.
        if (depLevel.compareTo(_publicMaxLevel) > 0) {
          _publicMaxLevel = depLevel;
        }
        if (depLevel.compareTo(_privateMaxLevel) > 0) {
          _privateMaxLevel = depLevel;
        }
        final List<DBLogs.Log> logs = depLogs.getLogs(levelDep);
        // Only dependencies with at least one log at the threshold get an entry, which keeps
        // getNbrLogs counting dependencies that have logs.
        if (logs != null && logs.size() > 0) {
          _dependLogs.put(dep.getDBFolder(), logs);
        }
      }
    }
  }
  
  /** Met a jours le niveau maximum du log interne. */
  private void updateLevel() {
    _dbLogs = getWrap().getLogs();
    // The argument of getMaxLevel picks the public or the private maximum.
    _publicMaxLevel = _dbLogs.getMaxLevel(true);
    _privateMaxLevel = _dbLogs.getMaxLevel(false);
  }
  
  /** Retourne le niveau d'affichage ou calcul des logs. **/
  private DBLogs.DBLevel getLogLevel(boolean display, DBLogs.DBLevel def) {
    PluginWithOptions pref = getPreferencies().getOptions(GeneralLogsPreferencies.PREF_KEY);
    if (pref == null) {
      return def;
    }
    // Falls back to the default when the options are missing or of another type.
    if (!(pref instanceof GeneralLogsPreferencies)) {
      return def;
    }
    if (display) {
      return ((GeneralLogsPreferencies)pref).getLevelDisplay();
    }
    return ((GeneralLogsPreferencies)pref).getLevelDepends();
  }
  
  /** Rafraichi les relations entre objets, les niveaux et le bouton. */
  public void refreshRelations(Collection<DBRelation> relations) {
    // The order matters: updateLevel resets the maxima that findLogs then raises with dependency
    // levels.
    updateLevel();
    findLogs(relations);
    updateButtonVisibility();
  }
  
  /** Rafraichi l'icône du bouton seulement. */
  public void refreshButton() {
    updateLevel();
    updateButtonVisibility();
  }
  
  /** Garde la dernière date de la liste des logs (utilisé pour rafraichir le bouton). */
  private Date _oldDateLogs = new Date();
  
  /** L'icone du bouton en cas d'alerte (erreur possible). */
  static ImageIcon __LOGS_WARNING = null;
  static {
    // The icon stays null if the image is missing, and the button then shows no icon.
    Image img = ResIcoCore.getInstance().getImage("LOGS_WARNING", 8, 21);
    if (img != null) {
      __LOGS_WARNING = new ImageIcon(img);
    }
  }
  
  /** Le bouton ne s'affiche que si le niveau des logs est supérieur ou égal au niveau
   * d'affichage des préférences (INFO par défaut).
   */
  private void updateButtonVisibility() {
    boolean visible = _privateMaxLevel.compareTo(getLogLevel(true, DBLogs.DBLevel.INFO)) >= 0;
    _logsButton.setVisible(visible);
    if (visible) {
      Date lastDateLogs = _oldDateLogs;
      for (DBLogs.Log log : _dbLogs.getLogs(DBLogs.DBLevel.FINEST)) {
        if (log.getModif() != null) {
          if (lastDateLogs.before(log.getModif())) {
            lastDateLogs = log.getModif();
          }
        } else {
          if (lastDateLogs.before(log.getCreate())) {
            lastDateLogs = log.getCreate();
          }
        }
      }
      // The highlight fires only when some log is newer than the last one seen. The saved date
      // only moves forward, so the same log never highlights twice.
      if (lastDateLogs.after(_oldDateLogs)) {
        updateText();
        _oldDateLogs = lastDateLogs;
      }
    }
    // Toujours mettre à jour l'icône de warning, même si le bouton est caché.
    if (_privateMaxLevel.compareTo(DBLogs.DBLevel.WARNING) >= 0) {
      _logsButton.setIcon(__LOGS_WARNING);
    } else {
      _logsButton.setIcon(null);
    }
  }

  /** Retourne le bouton. **/
  public Component getButLogs() {
    return _logsButton;
  }
  
  /** Retourne le nombre de logs de niveau au moins INFO, plus le nombre de dépendances ayant des logs. **/
  public int getNbrLogs() {
    if (_logsDlg == null) {
      return _dbLogs.getLogs(DBLogs.DBLevel.INFO).size()+_dependLogs.size();
    }
    return _logsDlg.getNbrLogs();
  }
  
  /** Met le bouton en évidence pendant deux secondes lorsqu'un nouveau log apparaît. */
  private void updateText() {
    final Font oldFont = _logsButton.getFont();
    final Color oldColor = _logsButton.getForeground();

    // java.util.Timer runs its task on a background thread, not the Swing event thread; each
    // highlight creates a timer that cancels itself after 2000 ms.
    final Timer timer = new Timer();
    timer.schedule( new TimerTask() {
      @Override
      public void run() {
        _logsButton.setFont(oldFont);
        _logsButton.setForeground(oldColor);
        timer.cancel();
      }
    }, 2000);
    _logsButton.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
    _logsButton.setForeground(Color.RED);
  }

}
