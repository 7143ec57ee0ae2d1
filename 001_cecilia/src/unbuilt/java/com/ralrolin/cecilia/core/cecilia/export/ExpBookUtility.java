/*
 * Helpers for choosing an export target file and running a Docbook export. selectFile shows one
 * shared save dialog. It proposes the name last chosen for the same key, or else the default name
 * with the type's extension, then records the choice and asks before overwriting. realiseExport
 * writes a book to the chosen file and reports failure in a dialog.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExpBookUtility {
  private static Logger _LOG = Logger.getLogger(ExpBookUtility.class.getPackage().getName());

  private ExpBookUtility() {}

  /**
   * Created on first use and then reused. Its starting directory is set from the plugable only at
   * creation, while the file filter is reset for the requested type on every call.
   */
  static JFileChooser _dlgChoose = null;

  protected static JFileChooser getDlgChooser(final JChooserFileUtility.Type type,
                                              final Plugable plugable) {
    if (_dlgChoose == null) {
      _dlgChoose = new JFileChooser();
      JChooserFileUtility.configureCurrentDirectory(_dlgChoose, plugable);
    }
    JChooserFileUtility.configureFileFilter(_dlgChoose, type);
    return _dlgChoose;
  }

  /**
   * Lookup key for remembered file names. When a folder is present, equals and hashCode use it and
   * ignore the default name; the default name only separates keys with no folder.
   */
  static class KeyChoose {
    JChooserFileUtility.Type _type;
    DBFolder _dbFolder;
    String _optional;
    String _defaultFilename;

    KeyChoose(final JChooserFileUtility.Type type, final DBFolder dbFolder, final String opt, String defaultFilename) {
      _type = type;
      _dbFolder = dbFolder;
      _optional = opt;
      _defaultFilename = defaultFilename;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      if (obj instanceof KeyChoose) {
        final KeyChoose other = (KeyChoose) obj;
        if (! _type.equals(other._type)) {
          return false;
        }
        if (_optional == null) {
          if (other._optional != null) {
            return false;
          }
        } else {
          if (! _optional.equals(other._optional)) {
            return false;
          }
        }
        if (_dbFolder == null) {
          if (other._dbFolder != null) {
            return false;
          }
          else {
            if (! _defaultFilename.equals(other._defaultFilename)) {
              return false;
            }
          }
        }
        else {
          if (! _dbFolder.equals(other._dbFolder)) {
            return false;
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each optional part folds in as hash = 4*hash + part. E.g. type hash 10 and folder hash 5
      // give 10 + 30 + 5 = 45, and optional hash 2 then gives 45 + 315 + 2 = 362.
      int hash = _type.hashCode();
      if (_dbFolder != null) {
        hash += hash*3 + _dbFolder.hashCode();
      }
      else if (_defaultFilename != null) {
        hash += hash*3 + _defaultFilename.hashCode();
      }
      if (_optional != null) {
        hash += hash*7 + _optional.hashCode();
      }
      return hash;
    }

    @Override
    public String toString() {
      final StringBuilder buffer = new StringBuilder();
      buffer.append(_type);
      if (_optional != null) {
        buffer.append("?").append(_optional);
      }
      if (_dbFolder != null) {
        buffer.append(":").append(_dbFolder.getRefPath());
      }
      if (_defaultFilename != null) {
        buffer.append(">").append(_defaultFilename);
      }
      return buffer.toString();
    }
  }

  /**
   * Stores only the file name, not the directory, per key; being static, it spans every call in
   * the process.
   */
  private static Map<KeyChoose, String> _mapFile = new HashMap<>();

  public static File selectFile(final JChooserFileUtility.Type type,
                                final Plugable plugable,
                                final Component owner,
                                final DBFolder dbFolder,
                                final String defaultFilename) {
    return selectFile(type, plugable, owner, dbFolder, null, defaultFilename);
  }

  public static File selectFile(final JChooserFileUtility.Type type,
                                final Plugable plugable,
                                final Component owner,
                                final DBFolder dbFolder,
                                final String optKey,
                                final String defaultFilename) {
    final Component parent = JOptionCecilia.getTopContainerOf(owner);
    final KeyChoose key = new KeyChoose(type, dbFolder, optKey, defaultFilename);
    final JFileChooser dlg = getDlgChooser(type, plugable);
    String filename = _mapFile.get(key);
    // With no remembered name, the default gets the type's extension unless it already ends with
    // it, compared case-insensitively. E.g. with ".xml", "book" becomes "book.xml" and "BOOK.XML"
    // stays.
    if (filename == null) {
      filename = defaultFilename;
      if (! filename.toUpperCase().endsWith(type.getExtension().toUpperCase())) {
        filename += type.getExtension();
      }
    }
    // The name is placed in the chooser's current directory, which persists between calls.
    dlg.setSelectedFile(new File(dlg.getCurrentDirectory(), filename));

    if (dlg.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    final File file = FileFilterExtention.addDefaultExtention(dlg);
    if (file == null) {
      return null;
    }
    if (plugable != null) {
      // Remembers the chosen directory as the plugin's path option.
      plugable.setOption("plugable.option.path", file.getParentFile().getAbsolutePath());
    }

    // Stored before the overwrite question, so a name is remembered even when the user then
    // declines to overwrite.
    _mapFile.put(key, file.getName());
    if (! file.exists()) {
      return file;
    }
    final int confirmResult;
    confirmResult = JOptionPane.showConfirmDialog(parent,
        ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file),
        JOptionCecilia.getTopTitleOf(owner),
        JOptionPane.YES_NO_OPTION);
    if (confirmResult == JOptionPane.YES_OPTION) {
      return file;
    }
    return null;
  }

  /**
   * Maps the two known model keys to a file type and returns null for any other key.
   */
  public static JChooserFileUtility.Type convertModelKey(final String key) {
    JChooserFileUtility.Type type = null;
    if (key.equals("docbook.file")) {
      type = JChooserFileUtility.Type.DOCBOOK;
    }
    else if (key.equals("word.file")) {
      type = JChooserFileUtility.Type.WORD;
    }
    return type;
  }

  /**
   * Returns true once writeDocbook finishes. A null output file or any exception falls through to
   * false, and the exception is logged at INFO. When an owner is given, the error dialog is queued
   * on the event thread with invokeLater.
   */
  public static boolean realiseExport(final ExpBook book, final File file, final Component owner) {
    try {
      final DBKOutput xmlWriter = new DBKOutput(file);
      if (xmlWriter.getXmlOutputFile() != null) {
        book.writeDocbook(xmlWriter);
        return true;
      }
    }
    catch (Exception e) {
      _LOG.log(Level.INFO, "Exception lors de l\'export Docbook du fichier '" + file.getAbsolutePath() + "'", e);
    }
    if (owner != null) {
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(owner),
              ResMsgCore.msgFormat("FILE_ERROR_DURING_EXPORT", file.getAbsolutePath()),
              JOptionCecilia.getTopTitleOf(owner),
              JOptionPane.ERROR_MESSAGE);
        }
      });
    }
    return false;
  }
}
