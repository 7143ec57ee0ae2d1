package com.ralrolin.cecilia.lib.util;

/**
 * Enumération référençant les 5 fonts logiques Java
 * <ul>
 * <li>Serif (Default: SansSerif) Repose sur l'interne serif : dialog.serif</li>
 * <li>SansSerif (Default: Monospaced) Repose sur l'interne sanserif :
 * dialog.sansserif</li>
 * <li>Monospaced (Default: Dialog) Repose sur l'interne monospaced:
 * dialog.monospaced</li>
 * <li>Dialog (sans défaut) Repose sur l'interne dialog : dialog</li>
 * <li>DialogInput (sans défaut) Repose sur l'interne dialoginput:
 * dialoginput</li>
 * </ul>
 * Au niveau de java ce sont des fontes de taille 12 SetFont(value) pour SERIF,
 * MONOSPACED, DIALOG Java 12
 */
public enum FontType
{
  /**
   * Fonte à contre-forme
   */
  Serif,
  /**
   * Fonte sans contre-forme
   */
  SansSerif,
  /**
   * Fonte de largeurs fixes, pour artistes en lettrage
   * <p>
   * Beurk, dans un logiciel ca fait pas pro
   */
  Monospaced,
  /**
   * Java Dialog
   */
  Dialog,
  /**
   * Java Dialog Input
   */
  DialogInput
}
