package com.ralrolin.cecilia.core.plugin;

import java.io.File;

/**
 * Translates a source model; getSourceModel exposes the model that it updates.
 */
public interface Translator
{
  /** @return model to translate associated to this translator for updating.
   * 
   * IModel must contents:
   * <ul>
   * <li>AraliaFile model and its object referenced: the model to translate;
   * <li>For reference root node:
   *   <ul>
   *   <li>Since we use IElement{Character} we can add DContentStyled format on it:
   *   It's useful if we want to highlight special texts in the tree.
   *   <li>Information can be added in the DatumNfo of each given node:
   *   <ul>
   *   <li>For line position identification if not oder text:
   *   <ul>
   *   <li>Datum.KEY_PLUGIN_LINE && Datum.KEY_PLUGIN_LINE_END
   *   <li>Datum.KEY_PLUGIN_POSITION
   *   <li>Datum.KEY_PLUGIN_NODE // if model is not target: override Datum.KEY_PLUGIN_MODEL, Datum.KEY_PLUGIN_TITLE and Datum.KEY_PLUGIN_DESC
   *   <li>Datum.KEY_PLUGIN_ERROR (INFO_TYPE_TRANSLATE)
   *   <li>Datum.KEY_PLUGIN_WARNING (INFO_TYPE_TRANSLATE)
   *   </ul>
   *   Then Translator.gotoNodeLine (see below) may display certain information:
   *   <ul>
   *   <li>DContentStyled of Edittext
   *   <li>Datum.KEY_PLUGIN_PEN
   *   <li>Datum.KEY_PLUGIN_ICON
   *   <li>Datum.KEY_PLUGIN_OFFSETS
   *   <li>Datum.KEY_PLUGIN_ERRORS
   *   <li>Datum.KEY_PLUGIN_TOOLTIP
   *   <li>...
   *   </ul>
   *   </ul>
   * </ul>
   */
  public IModel getSourceModel();

  /** Translate the model file.
   * @param toComplete file to complete the translation.
   * @param toFinish true if you want to finish the translation process. 
   * @return true if translation successfull.
   */
  public boolean translate(File toComplete, boolean toFinish);

  /**
   * @param mode GoToOriginal mode for display.
   * @param model mode for Highlighting or EditText on string;
   * @param nodeKey node key to find.
   * @return true if node key updates and is successfull.
   */
  public boolean displayOriginalLine(int mode, String model, String nodeKey);
}
