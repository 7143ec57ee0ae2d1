/*
 * Gives the WordXml plugins localized strings through one static instance: getString and msgFormat
 * delegate to the inherited getMsg and formatMsg, and createBundle loads the ResourceBundle named
 * by getResourceName for the requested locale. Each key constant's value equals its own name.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Resources for the WordXml package.<br>
 * <p>
 */
public class ResWordXml extends ResMsgAbstract
{
  ResWordXml() {}
  protected String getIDKey() { return "pW"; }
  protected ResourceBundle createBundle(Locale lgg)  { return ResourceBundle.getBundle(getResourceName(), lgg); }
  /**
   * Logger named after this package, usable from static code such as PluginWordXml.main.
   */
  static Logger  LOG = Logger.getLogger(ResWordXml.class.getPackage().getName());

  /**
   * Created at class load, so the static getters work without any setup call.
   */
  private static ResWordXml _instance = new ResWordXml();
  public static ResMsgAbstract getInstance() { return _instance; }
  public static String         getString(String key)            { return _instance.getMsg(key); }
  public static String         msgFormat(String key, Object... arguments) { return _instance.formatMsg(key,arguments); }

  public static final String PLUG_WORD_NAME = "PLUG_WORD_NAME";
  public static final String PLUG_WORD_DESC = "PLUG_WORD_DESC";

  /** docbook convertor : plugin name */
  public static final String PLUG_NAME            = "PLUG_NAME";
  /** docbook convertor : plugin description */
  public static final String PLUG_DESC            = "PLUG_DESC";
  /** docbook convertor : message for input file. */
  public static final String DLG_INFILE           = "DLG_INFILE";
  public static final String DLG_ERR_PAGE_FORMAT  = "DLG_ERR_PAGE_FORMAT";

  public static final String DLG_WARNING          = "DLG_WARNING";
}
