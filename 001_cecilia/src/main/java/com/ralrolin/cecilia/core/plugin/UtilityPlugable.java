package com.ralrolin.cecilia.core.plugin;

/**
 * Strict boolean and long readers for plugable info and options; bad values give the default.
 */
public class UtilityPlugable
{
  /** Usable method */
  
  /** @return true if info value is true
   * @param launcher Plugable to test
   * @param infoKey key to test
   * @param defaultValue default value if info is not found or is not true or false.
   */
  public static boolean isBooleanInfo(Plugable launcher, String infoKey, boolean defaultValue)
  {
    String resultKey = launcher.getInfo(infoKey);
    if(resultKey == null)
      return defaultValue;
    // Matching is case-sensitive, unlike PlugableUtility.getBoolOpt: "TRUE" gives the default, not
    // true.
    if(resultKey.equals("true"))
      return true;
    if(resultKey.equals("false"))
      return false;
    return defaultValue;
  }

  public static boolean getBooleanOption(Plugable launcher, String optionKey, boolean defaultValue)
  {
    String resultKey = launcher.getOption(optionKey);
    if(resultKey == null)
      return defaultValue;
    // Same strict rule as isBooleanInfo: only the exact strings "true" and "false" are recognised.
    if(resultKey.equals("true"))
      return true;
    if(resultKey.equals("false"))
      return false;
    return defaultValue;
  }
  
  public static void setBooleanOption(Plugable launcher, String optionKey, boolean value)
  {
    // Writes "true" or "false", which getBooleanOption reads back exactly.
    launcher.setOption(optionKey, Boolean.toString(value));
  }

  public static long getLongOption(Plugable launcher, String optionKey, long defaultValue)
  {
    String resultKey = launcher.getOption(optionKey);
    if(resultKey == null)
      return defaultValue;
    if(resultKey.isEmpty())
      return defaultValue;
    try {
      // Unparsable values fall back to the default without logging, unlike
      // PlugableUtility.getLongOpt.
      return Long.parseLong(resultKey);
    } catch (NumberFormatException ex)
    {
      return defaultValue;
    }
  }
}
