/*
 * Defines the message keys for the ABC tree plugin and one shared instance that resolves them
 * through a ResourceBundle for the requested locale. The static getString and msgFormat methods
 * pass keys to this instance's inherited getMsg and formatMsg. Each key's value is its own
 * constant name, so the bundle's entries must use exactly that text.
 */
package com.ralrolin.cecilia.plugin.mbsa.abc;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResABC extends ResMsgAbstract {

  public static final String PLUG_CMD_ABCTREE_NAME= "PLUG_CMD_ABCTREE_NAME";

  public static final String PLUG_CMD_ABCTREE_DESC= "PLUG_CMD_ABCTREE_DESC";

  public static final String DEF_TITLE= "DEF_TITLE";

  public static final String ERR_STEPPER_EXC= "ERR_STEPPER_EXC";

  public static final String ERR_DEPEND_PLUGIN= "ERR_DEPEND_PLUGIN";

  public static final String ERR_DEPEND_STEPPER= "ERR_DEPEND_STEPPER";

  public static final String ERR_DEPEND_TRANSLATE= "ERR_DEPEND_TRANSLATE";

  public static final String ERR_TRANSLATOR= "ERR_TRANSLATOR";

  public static final String ERR_ABC_LAUNCH= "ERR_ABC_LAUNCH";

  public static final String DLG_CMD_ABCTREE_EXEC= "DLG_CMD_ABCTREE_EXEC";

  public static final String PRV_CMD_ABCTREE_TITLE= "PRV_CMD_ABCTREE_TITLE";

  public static final String PRV_CMD_ABCTREE_OPTIONS= "PRV_CMD_ABCTREE_OPTIONS";

  public static final String PRV_CMD_ABCTREE_ALGO= "PRV_CMD_ABCTREE_ALGO";
  public static final String PRV_CMD_ABCTREE_ALGO_GROUP= "PRV_CMD_ABCTREE_ALGO_GROUP";
  public static final String PRV_CMD_ABCTREE_ALGO_REACH= "PRV_CMD_ABCTREE_ALGO_REACH";
  public static final String PRV_CMD_ABCTREE_ALGO_SOP= "PRV_CMD_ABCTREE_ALGO_SOP";
  public static final String PRV_CMD_ABCTREE_ALGO_ITE= "PRV_CMD_ABCTREE_ALGO_ITE";

  public static final String PRV_CMD_ABCTREE_SIMPLIFY= "PRV_CMD_ABCTREE_SIMPLIFY";
  public static final String PRV_CMD_ABCTREE_SIMPLIFY_LVL0= "PRV_CMD_ABCTREE_SIMPLIFY_LVL0";
  public static final String PRV_CMD_ABCTREE_SIMPLIFY_LVL1= "PRV_CMD_ABCTREE_SIMPLIFY_LVL1";
  public static final String PRV_CMD_ABCTREE_SIMPLIFY_LVL2= "PRV_CMD_ABCTREE_SIMPLIFY_LVL2";

  
  /**
   * Package-private, so code outside this package reaches messages only through the static methods
   * or getInstance.
   */
  ResABC() {}

  protected String getIDKey() {
    return "nF";
  }

  /**
   * Loads the bundle named by the inherited getResourceName for the given locale;
   * ResourceBundle.getBundle throws MissingResourceException if no bundle is found.
   */
  protected ResourceBundle createBundle(Locale locale) {
    return ResourceBundle.getBundle(getResourceName(), locale);
  }
  
  /**
   * Created when the class is initialised, so the static helpers work without any setup call.
   */
  private static ResABC _instance= new ResABC();

  public static ResMsgAbstract getInstance() {
    return _instance;
  }
  
  public static String getString(String key) {
    return _instance.getMsg(key);
  }
  
  public static String msgFormat(String key, Object ... arguments) {
    return _instance.formatMsg(key, arguments);
  }

}
