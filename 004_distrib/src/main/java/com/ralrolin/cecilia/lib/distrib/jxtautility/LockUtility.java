/*
 * Uses a jxta.lock file in the distributed directory to mark a running instance. createLock treats
 * an existing lock as left over: with a UI it asks the user first, then deletes the lock and the
 * contents of the .jxta directory, and exits if the lock cannot be removed. It then writes the
 * current time into a new lock and keeps the writer open. removeLock closes that writer and
 * deletes the file, and isLocked reports whether this process's lock file still exists. State is
 * static, so both depend on an earlier createLock.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

public class LockUtility {
   private static File _lockFile;
   private static FileWriter _lockWriter;

   public static void createLock(boolean withIHM) {
      File distribDir = new File(JXTAProperties.getDistributedDir());
      _lockFile = new File(distribDir, "jxta.lock");
      if (_lockFile.exists()) {
         Loggeur.log(LockUtility.class, Loggeur.ERROR, ResJXTA.getString("LOCK_ERROR"));
         if (withIHM) {
            int res = JOptionPane.showConfirmDialog(null, ResJXTA.getString("LOCK_CONFLICT"), ResJXTA.getString("GLOBAL_ERRORS"), JOptionPane.YES_NO_OPTION);
            // A No answer exits the program.
            if (res == JOptionPane.NO_OPTION) {
               System.exit(0);
            }
         }

         // Once the old lock is gone, the .jxta directory's contents are removed; deleteAll keeps
         // the directory itself.
         if (_lockFile.delete()) {
            FileDirDeletor jxta = new FileDirDeletor(distribDir + File.separator + ".jxta");
            jxta.deleteAll();
         } else {
            // This dialog and exit happen whether or not withIHM is set.
            JOptionPane.showMessageDialog(null, ResJXTA.getString("LOCK_UNWRITABLE"), ResJXTA.getString("GLOBAL_ERRORS"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
         }
      }

      try {
         // The writer stays open until removeLock.
         _lockWriter = new FileWriter(_lockFile);
         _lockWriter.write((new Date(System.currentTimeMillis())).toString());
         _lockWriter.flush();
      } catch (IOException e) {
         // If writing fails, the partly opened writer is closed before the program exits.
         if (_lockWriter != null) {
            try {
               _lockWriter.close();
            } catch (IOException ioe) {
               ioe.printStackTrace();
            }
         }

         if (withIHM) {
            JOptionPane.showMessageDialog(null, ResJXTA.getString("LOCK_UNWRITABLE"), ResJXTA.getString("GLOBAL_ERRORS"), JOptionPane.ERROR_MESSAGE);
         }

         System.exit(0);
      }

   }

   public static void removeLock() {
      if (_lockWriter != null) {
         try {
            _lockWriter.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // If the file cannot be deleted now, it is scheduled for removal at JVM exit; without an
      // earlier createLock nothing happens.
      if (_lockFile != null && !_lockFile.delete()) {
         _lockFile.deleteOnExit();
      }

   }

   public static boolean isLocked() {
      return _lockFile != null && _lockFile.exists();
   }
}
