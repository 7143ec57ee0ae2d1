package com.ralrolin.cecilia.core.pluginmanager;

/**
 * Description of a plugin type that can be used by 
 * plugin (PLUG***).
 * 
 *  
 * @see com.ralrolin::cecilia::core::plugin::Plugable
 */
public class PluginType {
  
  /**
   * All fields stay null when the no-argument constructor is used.
   */
  private String _key;
  private String _name;
  private String _description;
  private String _iconName;
  
  public PluginType() { }

  public PluginType(String key, String name, String description, String iconName) {
    _key = key;
    _name = name;
    _description = description;
    _iconName = iconName;
  }

  public String getDescription() { return _description; }
  public String getKey() { return _key; }
  public String getName() { return _name; }
  public String getIconName() { return _iconName; }

}
