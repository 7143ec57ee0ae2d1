package com.ralrolin.cecilia.core.plugin;

/** 
 * Communication plugin via model and option.
 */
public interface PlugModel extends Plug
{
  /**
   * Keys passed to getModel to select a model of a given file type.
   */
  public static final String MODEL_PLUGABLE_ARALIA = "aralia.file";
  public static final String MODEL_PLUGABLE_CECILIABDD = "ceciliabdd.file";
  public static final String MODEL_PLUGABLE_ALTARICA = "altarica.file";
  public static final String MODEL_PLUGABLE_DOCBOOK = "docbook.file";
  public static final String MODEL_PLUGABLE_WORD = "word.file";
  public static final String MODEL_PLUGABLE_XML = "xml.file";
  /**
   * getModel may return null for a key the plugin does not provide; PlugableProxyModel relies on
   * that to skip caching.
   */
  public static final String MODEL_PLUGABLE_RTF = "rtf.file";

  /**
   * @return the access point of the model type;
   */
  public IModel getModel(String key);
}
