package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.util.logging.Level;

/** 
 * PluginManagerOption method specification
 */
public class PlugableUtility
{

  /** PluginManagerOption method specification.
   * 
   * @param launcher plugable data.
   * @param key key of the option to find in given plugable.
   * @param def default value.
   * @return given option of type string.
   */
  public static String getStrOpt(Plugable launcher, String key, String def)
  {
    String value = launcher.getOption(key);
    // An empty option is treated like a missing one and gives the default.
    if (value == null || value.length() == 0)
      return def;
    return value;
  }

  /** PluginManagerOption method specification.
   * 
   * @param launcher plugable data.
   * @param key key of the option to find in given plugable.
   * @param def default value.
   * @return given option of type boolean.
   */
  public static boolean getBoolOpt(Plugable launcher, String key, boolean def)
  {
    String value = launcher.getOption(key);
    if (value == null || value.length() == 0)
      return def;
    // Any value other than "true", ignoring case, gives false, not the default; for example "yes"
    // gives false.
    return value.equalsIgnoreCase("true");
  }

  /** PluginManagerOption method specification.
   * 
   * @param launcher plugable data.
   * @param key key of the option to find in given plugable.
   * @param def default value.
   * @return given option of type char.
   */
  public static char getCharOpt(Plugable launcher, String key, char def)
  {
    String value = launcher.getOption(key);
    // Only a value of exactly one character is used; "ab" and "" both give the default.
    if (value == null || value.length() != 1)
      return def;
    return value.charAt(0);
  }

  /** PluginManagerOption method specification.
   * 
   * @param launcher plugable data.
   * @param key key of the option to find in given plugable.
   * @param def default value.
   * @return given option of type integer.
   */
  public static int getIntOpt(Plugable launcher, String key, int def)
  {
    String value = launcher.getOption(key);
    if (value == null || value.length() <= 0)
      return def;
    try
    {
      // A value such as "12abc" or one outside the int range throws and falls back to the default,
      // with the stack trace logged at INFO.
      return Integer.parseInt(value);
    } catch (NumberFormatException ex)
    {
      LogUtility.logStackTrace(LogUtility.getLog(PlugableUtility.class), Level.INFO,
                               "Option '" + key + "' is not an integer: " + def);
      return def;
    }
  }

  /** PluginManagerOption method specification.
   * 
   * @param launcher plugable data.
   * @param key key of the option to find in given plugable.
   * @param def default value.
   * @return given option of type long.
   */
  public static long getLongOpt(Plugable launcher, String key, long def)
  {
    String value = launcher.getOption(key);
    if (value == null || value.length() <= 0)
      return def;
    try
    {
      // Out-of-range or non-numeric text falls back to the default; for example
      // "9223372036854775808" gives def.
      return Long.parseLong(value);
    } catch (NumberFormatException ex)
    {
      LogUtility.logStackTrace(LogUtility.getLog(PlugableUtility.class), Level.INFO,
                               "Option '" + key + "' is not a long: " + def);
      return def;
    }
  }

  /** PluginManagerOption method specification.
   * 
   * @param launcher plugable data.
   * @param key key of the option to find in given plugable.
   * @param def default value.
   * @return given option of type double.
   */
  public static double getDoubleOpt(Plugable launcher, String key, double def)
  {
    String value = launcher.getOption(key);
    if (value == null || value.length() <= 0)
      return def;
    try
    {
      // Double.parseDouble also accepts forms like "NaN" or "1e3", which are returned as parsed
      // values.
      return Double.parseDouble(value);
    } catch (NumberFormatException ex)
    {
      LogUtility.logStackTrace(LogUtility.getLog(PlugableUtility.class), Level.INFO,
                               "Option '" + key + "' is not a double: " + def);
      return def;
    }
  }
}
