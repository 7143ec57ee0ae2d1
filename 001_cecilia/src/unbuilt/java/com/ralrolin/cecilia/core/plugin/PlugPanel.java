package com.ralrolin.cecilia.core.plugin;

import java.awt.Component;

import javax.swing.Icon;

/** 
 * Interface for communication between frame and panel (simple or composite).
 * This interface can be used to enrich the frame action.
 */
public interface PlugPanel extends Plug
{
  /** Info keys for PlugPanel */
  public final static String INFO_PPANEL_TITLE = "ppanel.title";  // Title of the panel
  /**
   * Text of the button that opens this panel, unlike the panel title.
   */
  public final static String INFO_PPANEL_BUTTON = "ppanel.button"; // Title of the button to launch this panel

  // specific to PanelFrame
  public final static String INFO_PPANEL_WIDTH = "ppanel.default.width";
  /**
   * Default height, used with INFO_PPANEL_WIDTH when the panel is shown in its own frame.
   */
  public final static String INFO_PPANEL_HEIGHT = "ppanel.default.height";

  // Icon keys for PlugPanel
  public static final String ICON_PPANEL = "ppanel.icon";

  /** @return true if left and top positions of the frame can be memorized. */
  public default boolean withMemorizedLocation()
  {
    // By default the frame position is remembered; override to return false to disable it.
    return true;
  }

  /** @return true if the frame component can be reorganised in order to display
       the maximal panel area. */
  public default boolean withReorganizedFrame()
  {
    // By default the frame may be rearranged to give the panel the most room.
    return true;
  }

  /** Panel of the plug.
   * @return Panel of the plug.
   */
  public Component getPanel();

  /** Inform the panel that it is not used anymore. */
  public void trash();

  /**
   * Redeclared here so panel-specific keys can be documented against it.
   */
  @Override
  public String getInfo(String key);

  /** @return IconButton associated to given key. */
  public Icon getIcon(String key);
}
