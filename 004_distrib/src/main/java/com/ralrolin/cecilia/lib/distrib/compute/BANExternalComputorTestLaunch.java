package com.ralrolin.cecilia.lib.distrib.compute;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class BANExternalComputorTestLaunch { 
  
  /**
   * Prints one "Version=..." line for verifyEngine; any Throwable goes to STDERR, which
   * verifyEngine treats as failure.
   */
  public static void main(String[] args) {
    try {
      Class cl = Class.forName("com.ralrolin.cecilia.lib.ban.BanEntry");
      System.out.println(BANExternalComputor.VERSION_TAG + getJarVersion(cl));
    } catch(Throwable th) {
      // Toute Erreur
      System.err.println(th.getClass().getName() + " : " + th.getMessage());

    }
  }
  
  /**
   * Retourne la version d'un package.
   * 
   * @param cl
   * @return Version, ou un message si elle n'a pas pu etre lue
   */
  private static String getJarVersion(Class cl) {
     
    JarFile jar = null;
    try {
      // On recherche l'url de la classe. Si elle est dans un jar,
      // l'url sera : jar:file:<path>/xxx.jar!/<cl>.class
      String path = cl.getName().replace(".", "/") + ".class";
      // Resolved through the system class loader, so the class path of the launched JVM decides.
      URL url = ClassLoader.getSystemClassLoader().getResource(path);
      // null, si le .class n'a pas été trouvé
      if (url == null) return path;
      try {
        // Decoding turns escapes such as "%20" back into spaces so the file path is valid.
        path = URLDecoder.decode(url.toString(), "UTF-8");
      } catch (UnsupportedEncodingException e1) {
        return "!!!";
      }
      // On retire le nom de la classe
      int index = path.lastIndexOf("/");
      path = path.substring(0, index);
      // Si ce n'est pas dans un jar (debugger)
      if (!path.startsWith("jar:file:")) {
        // http:/... si on utilisait une url
        // file:... sinon
        return "6.0 ... [DEBUG=" + path + "]";
      }
      else {
        // On recherche la position de '!' pour ne retenir que le chemin d'accès 
        // pour vérifier l'existence du jar
        // On retire jar:file:
        index = path.indexOf("!");
        // 9 is the length of "jar:file:"; the path ends before the "!" separating the jar from the
        // entry.
        path = path.substring(9, index);
        try {
          File file = new File(path);
          if (!file.exists()) return "0.0.0";
          // Ouvre le fichier
          try {
            jar = new JarFile(file);
          } catch (IOException e) {
            return "!!!"; // Pas valide
          }
          Manifest manifest = jar.getManifest();
          if (manifest == null) return "No Manifest";
          // The version is read from the Signature-Version manifest attribute, not
          // Implementation-Version.
          String result = manifest.getMainAttributes().getValue("Signature-Version");
          return result != null ? result : "No version";
        } finally {
          // Ferme le fichier s'il a été ouvert
          if (jar != null) jar.close();
        }        
      }
    } catch (IOException ex) {
      return "!!!";// Erreur inconnue
    }

  }
  
  
}
