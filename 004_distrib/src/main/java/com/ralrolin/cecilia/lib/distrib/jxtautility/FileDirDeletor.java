/*
 * File subclass with deletion helpers. deleteAll removes everything under this directory
 * recursively but keeps the directory itself, stopping at the first deletion that fails.
 * deleteIfNotDir deletes a single plain file, refusing directories with an error log. emptyDir
 * removes only the plain files directly inside a directory.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.net.URI;

public class FileDirDeletor extends File {
   public FileDirDeletor(File parent, String child) {
      super(parent, child);
   }

   public FileDirDeletor(String parent, String child) {
      super(parent, child);
   }

   public FileDirDeletor(String pathname) {
      super(pathname);
   }

   public FileDirDeletor(URI uri) {
      super(uri);
   }

   public boolean deleteAll() throws SecurityException {
      boolean status = true;

      try {
         String[] lstFile = this.list();
         // list() returns null when this is not a directory or cannot be read, which is reported
         // as failure.
         if (lstFile == null) {
            return false;
         } else {
            for(int idxFile = 0; idxFile < lstFile.length; ++idxFile) {
               FileDirDeletor fileCur = new FileDirDeletor(this, lstFile[idxFile]);
               if (fileCur.isDirectory()) {
                  // The subdirectory is emptied first because File.delete fails on a directory
                  // that is not empty.
                  status = fileCur.deleteAll();
                  if (!status) {
                     // On the first failure the remaining entries are left in place.
                     return status;
                  }

                  status = fileCur.delete();
                  Loggeur.log(FileDirDeletor.class, Loggeur.INFO, "Deleting :" + fileCur.getAbsolutePath());
                  if (!status) {
                     return status;
                  }
               } else {
                  status = fileCur.delete();
                  if (!status) {
                     return status;
                  }
               }
            }

            // An empty directory returns true.
            return status;
         }
      } catch (SecurityException se) {
         throw (SecurityException)se.fillInStackTrace();
      }
   }

   public static boolean deleteIfNotDir(File file) {
      return deleteIfNotDir(file, false);
   }

   public static boolean deleteIfNotDir(File file, boolean forceDeleteOnExit) {
      try {
         if (file.isDirectory()) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Try to delete dir: ");
            sb.append(file.getAbsolutePath());
            // The stack trace of a fresh Exception records which caller tried to delete the
            // directory.
            sb.append("\n").append(StackTracePrinter.getStackTrace(new Exception()));
            Loggeur.log(FileDirDeletor.class, Loggeur.ERROR, sb.toString());
            return false;
         } else {
            boolean result = file.delete();
            // Only when forced, a file that could not be deleted now is scheduled for removal at
            // JVM exit.
            if (!result && forceDeleteOnExit) {
               file.deleteOnExit();
            }

            return result;
         }
      } catch (Exception e) {
         if (forceDeleteOnExit) {
            file.deleteOnExit();
         }

         return false;
      }
   }

   public static boolean emptyDir(File dir) {
      if (!dir.isDirectory()) {
         return false;
      } else {
         try {
            File[] files = dir.listFiles();
            int length = files.length;

            for(int i = 0; i < length; ++i) {
               File file = files[i];
               // Subdirectories and their contents are kept, and failed deletions are ignored, so
               // true only means the listing was walked.
               if (!file.isDirectory()) {
                  file.delete();
               }
            }

            return true;
         } catch (Exception e) {
            Loggeur.log(FileDirDeletor.class, Loggeur.WARNING, e);
            return false;
         }
      }
   }
}
