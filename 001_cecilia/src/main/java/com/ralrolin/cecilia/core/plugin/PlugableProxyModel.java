/*
 * Wraps another Plugable and forwards every call to it unchanged, except getModel, which remembers
 * each non-null model per key so later lookups of that key skip the delegate. The cache lives as
 * long as this wrapper and is never cleared, so a model the delegate would later return
 * differently for the same key is not seen.
 */
package com.ralrolin.cecilia.core.plugin;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;

/** 
 * Implement buffer in plugable for certains methods
 */
public class PlugableProxyModel implements Plugable
{
  Plugable _delegate;

  /**
   * Per-key cache filled only by getModel; it holds no null values.
   */
  HashMap<String, IModel> _dataProxy;

  public PlugableProxyModel(Plugable delegate)
  {
    _delegate = delegate;
    _dataProxy = new HashMap<String, IModel>();
  }

  public String getInfo(String key)
  {
    return _delegate.getInfo(key);
  }

  public IModel getModel(String key)
  {
    // The containsKey test is enough to return from the cache, because only non-null models are
    // ever stored.
    if (_dataProxy.containsKey(key))
      return _dataProxy.get(key);
    IModel result = _delegate.getModel(key);
    // A null result is not cached, so a missing model is asked of the delegate again on every
    // call.
    if (result != null)
      _dataProxy.put(key, result);
    return result;
  }

  public InfoDatum getDatum(String key)
  {
    return _delegate.getDatum(key);
  }

  public void setDatum(InfoDatum datum, Plugable srcPlugable)
  {
    _delegate.setDatum(datum, srcPlugable);
  }

  public boolean addPanel(PlugPanel panel, long uid)
  {
    return _delegate.addPanel(panel, uid);
  }

  public boolean addTask(PlugTask task, long uid)
  {
    return _delegate.addTask(task, uid);
  }

  public PluginModel getPlugin(String pluginkey)
  {
    return _delegate.getPlugin(pluginkey);
  }

  @SuppressWarnings("rawtypes")
  public List getPlugins(String filterKey)
  {
    return _delegate.getPlugins(filterKey);
  }

  public Window getWindow()
  {
    return _delegate.getWindow();
  }

  public String getOption(String key)
  {
    return _delegate.getOption(key);
  }

  public void setOption(String key, String value)
  {
    _delegate.setOption(key, value);
  }

  public PluginWithOptions getPreferencies(String key)
  {
    return _delegate.getPreferencies(key);
  }

  public void putPreferencies(PluginWithOptions preferencies)
  {
    _delegate.putPreferencies(preferencies);
  }

  public PlugableAppl getAppl()
  {
    return _delegate.getAppl();
  }
}
