package com.ralrolin.cecilia.lib.util;

/**
 * L'ensemble des JNI utilises par la librairie
 * 
 */
public class JNIUtil
{
  private static boolean __load = false;

  /**
   * Loads the native library once per class; a failed load throws UnsatisfiedLinkError and leaves
   * the flag false, so the next call retries.
   */
  private static final void CheckDll()
  {
    if (!__load)
    {
      System.loadLibrary("CeciliaLibUtil");
      __load = true;
    }
  }

  private static native boolean PrivShellExec(
      String exec, 
      String args, 
      String path, 
      boolean show);
  /**
   * Lance un executable/fichier suivant ses options et avec la visibilité de l'appli 
   * 
   * @param exec
   *          l'executable ou le fichier a lancer
   * @param args
   *          les arguments
   * @param path
   *          le repertoire de travail
   * @param show
   *          visibilite de l'application lancee
   * @return le resultat du lancement natif
   */
  public final static boolean ShellExec(String exec,
      String args,
      String path,
      boolean show )
  {
    // The library must be loaded before the first native call or it throws UnsatisfiedLinkError.
    CheckDll();
    return PrivShellExec(exec, args, path, show);
  }

}
