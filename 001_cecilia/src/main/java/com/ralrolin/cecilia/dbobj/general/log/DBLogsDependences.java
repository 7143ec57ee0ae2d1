package com.ralrolin.cecilia.dbobj.general.log;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Niveaux de logs d'un DBWrap et de ses dépendances */
public class DBLogsDependences {

  // ================================================================================
  //
  // Niveau de logs d'un DBWrap
  //
  // ================================================================================

  static class Internal {
    DBWrap _dbWrap;
    DBLogs.DBLevel _maxLevel;

    Internal(DBWrap dbWrap) {
      _dbWrap = dbWrap;
      DBLogs dbLogs = dbWrap.getLogs();
      if (dbLogs != null) {
        // Left null when the wrap has no logs.
        _maxLevel = DBLogs.DBLevel.ZERO;
        for (DBLogs.Log log : dbLogs.getLogs(DBLogs.DBLevel.FINEST)) {
          // This keeps the highest level, as getMaxLevel does.
          if (_maxLevel.compareTo(log.getLevel()) < 0) {
            _maxLevel = log.getLevel();
          }
        }
      }
    }

  }

  /** le DBWrap de la cible */
  Internal _src;
  /** La liste des dépendances associées */
  Map<DBFolder, Internal> _map;
  /** le niveau des logs */
  DBLogs.DBLevel _level;

  /** Constructeur
   * @param src le DBWrap cible
   */
  public DBLogsDependences(DBWrap src) {
    // Keyed by folder with family comparison, so a second wrap for an equal folder replaces the
    // first.
    _map = new TreeMap<>(DBFolder.getComparatorWithFamily());
    _src = new Internal(src);
    _level = _src._maxLevel;
  }

  /** Ajout d'une dépendance */
  public void add(DBWrap dbWrap) {
    DBFolder dbFolder = dbWrap.getDBFolder();
    Internal interne = new Internal(dbWrap);
    // _level keeps the lowest level across the source and its dependencies.
    if (interne._maxLevel != null && (_level == null || _level.compareTo(interne._maxLevel) > 0)) {
      _level = interne._maxLevel;
    }
    _map.put(dbFolder, interne);
  }

  /** Vrai si le niveau des logs est inférieur ou égal à limit */
  public boolean withLogs(DBLogs.DBLevel limit) {
    // True when the lowest level found is at or below limit.
    if (_level != null && _level.compareTo(limit) <= 0) {
      return true;
    }
    return false;
  }

  /** Retourne les DBWrap dont le niveau des logs est inférieur ou égal à limit */
  public List<DBWrap> getWrap(DBLogs.DBLevel limit) {
    if (!withLogs(limit))
      return Collections.emptyList();

    ArrayList<DBWrap> result = new ArrayList<>(_map.size());
    // The source wrap is listed first, then the dependencies in folder order.
    if (_src._maxLevel != null && _src._maxLevel.compareTo(limit) <= 0) {
      result.add(_src._dbWrap);
    }
    for (Internal src : _map.values()) {
      if (src._maxLevel != null && src._maxLevel.compareTo(limit) <= 0) {
        result.add(src._dbWrap);
      }
    }
    return result;
  }
}
