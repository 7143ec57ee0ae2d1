/*
 * Keeps an ordered, in-memory list of leveled log entries for one object and lets callers add,
 * filter, lower, remove, trace and export them. DBLevel orders severity by declaration, from ZERO
 * up to INIT, and each filter compares against that order, so a limit keeps entries at or above
 * it. DefaultManager stamps each message with the current time and a fixed login before appending
 * it to a shared DBLogs. Entries can be echoed to a java.util.logging Logger through each level's
 * mapped Level, or written out as cec.logs XML.
 */
package com.ralrolin.cecilia.dbobj.general.log;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.lib.util.format.Convertable;

import java.awt.Component;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** L'ensemble des logs d'un objet */
public class DBLogs {
  /**
   * Package logger, used only to report refused removals in removeLog.
   */
  static Logger _LOG = Logger.getLogger(DBLogs.class.getPackage().getName());

  /** Le gestionnaire de logs */
  public interface DBLogsManager {
    /** Ajout d'un log */
    void addLog(Log log);
    /** Ajout d'un messagr */
    void addLog(DBLevel dbLvl, String msg, boolean bPrivate);
    /** Au moins un logs */
    boolean withLogs(DBLevel limit);
    /** Ajout d'un log */
    default void addLog(DBLevel dbLvl, String msg) {
      // Messages added without the flag are public, so removeLog keeps them unless their level is
      // FINEST.
      addLog(dbLvl, msg, false);
    }
    /**
     * Appends each entry in list order through addLog(Log), so the implementation's own indexing
     * applies to each one.
     */
    default void addAll(List<Log> logs) {
      if(logs.isEmpty())
        return;
      for(Log log : logs)
        addLog(log);
    }

  }

  /**
   * Routes manager calls to one DBLogs; the login given here becomes the user of every message
   * added through addLog(level, msg, private).
   */
  public static class DefaultManager implements DBLogsManager {
    String _login;
    DBLogs _logs;

    public DefaultManager(String login, DBLogs logs) {
      _login = login;
      _logs = logs;
    }

    @Override
    public void addLog(DBLevel dbLvl, String msg, boolean bPrivate) {
      // The entry is created with the current time and appended first, then the private flag is
      // set on the returned instance, which is the one stored in the list.
      _logs.addLog(new Date(), _login, dbLvl, msg).setPrivate(bPrivate);
    }
    @Override
    public void addLog(Log log) {
      _logs.addLog(log);
    }

    @Override
    public boolean withLogs(DBLevel limit) {
      return _logs.withLogs(limit);
    }

    /**
     * Returns the first entry, in insertion order, whose message equals msg among those at or
     * above level (all entries when level is FINEST); null when none matches.
     */
    public Log getLog(DBLevel level, String msg) {
      for(Log log : _logs.getLogs(level)) {
        if(log.getMessage().equals(msg))
          return log;
      }
      return null;
    }

    /**
     * Delegates to DBLogs.removeLog, which refuses entries that are neither FINEST nor private.
     */
    public void removeLog(Log log) {
      _logs.removeLog(log);
    }
  }

  // ================================================================================
  //
  // Les niveaux de logs
  //
  // ================================================================================

  /** Les différents niveaux de logs pour les objets */
  public enum DBLevel implements Convertable {
    /**
     * Declaration order is the severity order used by every compareTo in this file: ZERO is lowest
     * and INIT highest, so a limit of WARNING also keeps ERROR and INIT.
     */
    ZERO(Level.ALL, "Zero"),
    FINEST(Level.FINEST, ResMsgVoc.getString("VOC_FINEST")),
    FINER(Level.FINER, ResMsgVoc.getString("VOC_FINER")),
    FINE(Level.FINE, ResMsgVoc.getString("VOC_FINE")),
    /**
     * INFO maps to Level.FINE and WARNING, ERROR and INIT to Level.INFO, so traceLogs writes these
     * one java level lower than their names; convertLoggerLevel does not invert this mapping.
     */
    INFO(Level.FINE, ResMsgVoc.getString("VOC_INFO")),
    WARNING(Level.INFO, ResMsgVoc.getString("VOC_WARNING")),
    ERROR(Level.INFO, ResMsgVoc.getString("VOC_ERROR")),
    INIT(Level.INFO, ResMsgVoc.getString("VOC_NOINIT")),
    ;

    Level _javaLogLevel;
    String _label;
    String _lower;

    DBLevel(Level logLevel, String label) {
      _javaLogLevel = logLevel;
      _label = label;
      // The lower-cased constant name, e.g. "warning", not the translated label; convertToString
      // returns it and it matches the level attribute written by toXML.
      _lower = toString().toLowerCase();
    }
    /** Le niveau java.util.logging correspondant */
    public Level getJavaLevel() {
      return _javaLogLevel;
    }
    public String getLabel() {
      return _label;
    }
    @Override
    public String convertToString() {
      return _lower;
    }

    /**
     * Shows the translated label instead of the constant name; values that are not DBLevel keep
     * the default text.
     */
    public static class ListDBLevelRenderer extends DefaultListCellRenderer {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof DBLevel)
          setText(((DBLevel) value).getLabel());
        return this;
      }
    }

    /**
     * One shared instance, so every list using it gets the same renderer object.
     */
    private static ListCellRenderer _listCellRenderer = new ListDBLevelRenderer();

    public static ListCellRenderer getListCellRenderer() {
      return _listCellRenderer;
    }

    public static class TableDBLevelRenderer extends DefaultTableCellRenderer {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
          int row, int col) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        if (value instanceof DBLevel)
          setText(((DBLevel) value).getLabel());
        return this;
      }
    }

    private static TableCellRenderer _tableCellRenderer = new TableDBLevelRenderer();

    public static TableCellRenderer getTableCellRenderer() {
      return _tableCellRenderer;
    }
  }

  // ================================================================================
  //
  // Fonctions de conversion de niveaux
  //
  // ================================================================================

  /** Conversion d'un niveaux de concit java vers un niveau de logs CEC */
  public static DBLevel convertLoggerLevel(Level llvl) {
    // Matches by equality with the standard constants; any other level, such as CONFIG, ALL or
    // OFF, falls through to ERROR.
    if (llvl.equals(Level.SEVERE)) {
      return DBLevel.ERROR;
    } else if (llvl.equals(Level.WARNING)) {
      return DBLevel.WARNING;
    } else if (llvl.equals(Level.INFO)) {
      return DBLevel.INFO;
    } else if (llvl.equals(Level.FINE)) {
      return DBLevel.FINE;
    } else if (llvl.equals(Level.FINER)) {
      return DBLevel.FINER;
    } else if (llvl.equals(Level.FINEST)) {
      return DBLevel.FINEST;
    } else {
      return DBLevel.ERROR; // => Défaut
    }
  }

  // ================================================================================
  //
  // La classe pour gérer un log
  //
  // ================================================================================
  static DateFormat __DATE_FORMAT = new SimpleDateFormat("ddMMyy-HHmmss");
  static {
    // Timestamps in Log.toString are formatted as ddMMyy-HHmmss in GMT, whatever the default time
    // zone.
    __DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /** Classe unitaire d'un log : à simplifier si possible*/
  public static class Log {

    /**
     * The list size when the entry was added through a DBLogs, i.e. its position at insertion.
     */
    int _idx;
    Date _create;
    String _user;
    Date _modif;
    DBLevel _level;
    String _msg;
    boolean _private; // Log privée

    Log(int idx) {
      _idx = idx;
    }
    Log setCreate(Date date) {
      _create = date;
      return this;
    }
    public Log setModif(Date date) {
      _modif = date;
      return this;
    }
    Log setUser(String str) {
      _user = str;
      return this;
    }
    Log setMessage(String str) {
      _msg = str;
      return this;
    }
    Log setLevel(DBLevel lvl) {
      _level = lvl;
      return this;
    }
    public Log setPrivate(boolean priv) {
      _private = priv;
      return this;
    }

    public int getID() {
      return _idx;
    }
    public Date getCreate() {
      return _create;
    }
    public Date getModif() {
      return _modif;
    }
    public String getUser() {
      return _user;
    }
    public String getMessage() {
      return _msg;
    }
    public DBLevel getLevel() {
      return _level;
    }
    public boolean isPrivate() {
      return _private;
    }

    /**
     * Renders level:message, then the modification date and user in braces when the entry was
     * modified, else the creation date and user in square brackets, e.g. "error:Bad value
     * [ddMMyy-HHmmss,user]".
     */
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(_level.name().toLowerCase()).append(":").append(_msg);
      if (_modif != null) {
        sb.append(" {").append(__DATE_FORMAT.format(_modif)).append(",").append(_user).append("}");
      } else {
        sb.append(" [").append(__DATE_FORMAT.format(_create)).append(",").append(_user).append("]");
      }
      return sb.toString();
    }

    /**
     * Builds a new Log with the same field values; the Date objects are the same instances as in
     * the source, not new ones.
     */
    public Log getCopy() {
      return new Log(_idx).setCreate(_create).setUser(_user).setLevel(_level).setMessage(_msg).setModif(_modif)
          .setPrivate(_private);
    }
  }

  // ================================================================================
  //
  // La classe gérant l'ensemble des logs d'un Objet
  //
  // ================================================================================

  ArrayList<Log> _logs;

  /** Constructeur */
  public DBLogs() {
    _logs = new ArrayList<>();
  }
  DBLogs(int size) {
    _logs = new ArrayList<>(size);
  }

  /** Retourne une copie */
  public DBLogs getCopy() {
    // Each entry is copied with Log.getCopy, so changing a level in the copy leaves this list
    // untouched, while the Date instances stay shared.
    DBLogs result = new DBLogs(_logs.size());
    for (int i = 0; i < _logs.size(); i++) {
      result._logs.add(_logs.get(i).getCopy());
    }
    return result;
  }

  /** Ajout d'un log<br>
   * @param create date du log
   * @param user  utilisateur
   * @param level niveau du log
   * @param msg paramètre à renseigner dans le message
   * @return le log créé
   */
  public Log addLog(Date create, String user, DBLevel level, String msg) {
    // The index is the current size, so entries added to an empty list get 0, 1, 2 and so on in
    // order.
    Log log = new Log(_logs.size());
    log.setCreate(create).setUser(user).setLevel(level).setMessage(msg);
    _logs.add(log);
    return log;
  }
  /** Ajout d'un log */
  public void addLog(Log log) {
    // The given instance's index is overwritten with its new position, and that instance itself is
    // stored, not a copy.
    log._idx = _logs.size();
    _logs.add(log);
  }
  /** Suppresion d'un log : seuls les FINEST ou les logs privés peuvent être supprimés */
  public void removeLog(Log log) {
    // Any other entry stays in the list and the attempt is only reported at SEVERE; removal relies
    // on equals, which Log does not override, so only that exact instance is removed.
    if (log.getLevel() != DBLevel.FINEST && !log.isPrivate()) {
      _LOG.severe("Tentative de suppression d'un DBLog qui n'est pas Finest : " + log.toString());
    } else {
      _logs.remove(log);
    }
  }

  /** Changement du niveau et de la date de modification
   * @return true si la valeur a été modifié
   */
  public boolean changeLog(Log log, DBLevel level) {
    // Only lowers a level: when the current level is at or below the new one nothing changes. E.g.
    // ERROR to WARNING sets WARNING and stamps the modification date; INFO to ERROR returns false.
    if (log.getLevel().compareTo(level) <= 0)
      return false;

    log.setLevel(level);
    log.setModif(new Date());
    return true;
  }

  /** le niveau de message le plus fort */
  public DBLevel getMaxLevel() {
    return getMaxLevel(false);
  }

  /** le niveau de message le plus fort */
  public DBLevel getMaxLevel(boolean withoutPrivateLog) {
    // An empty list, or one whose entries are all skipped as private, yields ZERO.
    if (_logs.isEmpty()) {
      return DBLevel.ZERO;
    }
    DBLevel dbLevel = DBLevel.ZERO;

    for (int i = 0; i < _logs.size(); i++) {
      Log log = _logs.get(i);
      if (withoutPrivateLog && log.isPrivate())
        continue;
      if (log.getLevel().compareTo(dbLevel) > 0) {
        dbLevel = log.getLevel();
      }
    }
    return dbLevel;
  }

  /** Au moins un log de niveau supérieur ou égal à limit */
  public boolean withLogs(DBLevel limit) {
    if (_logs.isEmpty()) {
      return false;
    }
    // FINEST answers true for any non-empty list, even when every entry is ZERO, which the loop
    // below would not accept.
    if (limit == DBLevel.FINEST) { // FINEST => tous les logs
      return true;
    }

    for (int i = 0; i < _logs.size(); i++) {
      Log log = _logs.get(i);
      if (log.getLevel().compareTo(limit) >= 0) {
        return true;
      }
    }
    return false;
  }

  /** Retourne la liste des logs pour un niveau quelconque */
  public List<Log> getLogs(DBLevel limit) {
    // For FINEST the result is a new list with every entry, ZERO ones included; the caller may
    // change that list without affecting this one, though the entries are shared.
    if (limit == DBLevel.FINEST) { // FINEST => tous les logs
      return new ArrayList<>(_logs);
    }
    if (_logs.size() == 0) {
      return new ArrayList<>();
    }

    // Capacity guess of half the entries plus one; the list grows if more match.
    ArrayList<Log> result = new ArrayList<>(_logs.size() / 2 + 1);
    for (int i = 0; i < _logs.size(); i++) {
      Log log = _logs.get(i);
      if (log.getLevel().compareTo(limit) >= 0) {
        result.add(log);
      }
    }
    return result;
  }

  /** Trace dans le logger les logs de niveau supérieur ou égal à limit */
  public void traceLogs(Logger logger, DBLevel limit) {

    for (int i = 0; i < _logs.size(); i++) {
      Log log = _logs.get(i);
      if (log.getLevel().compareTo(limit) >= 0) {
        // Each entry goes out at its level's mapped java Level, e.g. a WARNING entry at
        // Level.INFO, so the logger's own threshold filters again.
        logger.log(log.getLevel().getJavaLevel(), log.getMessage());
      }
    }
  }

  // ================================================================================
  //
  // Export des logs d'un objet
  //
  // ================================================================================

  /**Export des logs au format XML
   * @param out sortie
   * @param indent identation
   * @throws IOException exception
   */
  public void toXML(Appendable out, String indent) throws IOException {
    // Writes one cec.log element per entry inside cec.logs, each on its own line indented two
    // spaces deeper than indent; create and modify are epoch milliseconds and level the lower-case
    // constant name.
    out.append(indent).append("<").append("cec.logs").append(">\n");
    String logIndent = indent + "  ";
    for (int i = 0; i < _logs.size(); i++) {
      Log log = _logs.get(i);
      // Header de Log
      out.append(logIndent).append("<").append("cec.log");
      out.append(" ").append("create").append("='")
          .append(Long.toString(log.getCreate().getTime())).append("'");
      // User and message go through DBObjectXmlUtility.appendXML, while the numeric and level
      // attributes are written directly.
      DBObjectXmlUtility.appendXML(out.append(" ").append("user").append("='"), log.getUser())
          .append("'");
      out.append(" ").append("level").append("='").append(log.getLevel().toString().toLowerCase())
          .append("'");
      // modify and private are written only when set, so an unmodified public entry carries just
      // create, user and level.
      if (log.getModif() != null) {
        out.append(" ").append("modify").append("='")
            .append(Long.toString(log.getModif().getTime())).append("'");
      }
      if (log.isPrivate()) {
        out.append(" ").append("private").append("='true'");
      }
      out.append(">");
      DBObjectXmlUtility.appendXML(out, log.getMessage());
      out.append("</").append("cec.log").append(">\n");
    }
    out.append(indent).append("</").append("cec.logs").append(">\n");
  }

}
