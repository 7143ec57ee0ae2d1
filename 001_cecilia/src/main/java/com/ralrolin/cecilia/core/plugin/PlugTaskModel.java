package com.ralrolin.cecilia.core.plugin;

import javax.swing.Icon;

/**
 * Modeling of PlugTask that can be closed.
 * This modeling need to be able to launch method <CODE>closeModel</CODE>.
 */
public class PlugTaskModel implements PlugTask, PlugDepListener
{

  /** real task */
  PlugTask _delegate;

  /** internal model */
  Object _model;

  /** is plug task to be interrupted because model will be closed */
  boolean _closeModel;

  /**
   * Wraps a task so it can be stopped when its model is closed; the model is matched by identity.
   */
  public PlugTaskModel(PlugTask delegate, Object model)
  {
    _delegate = delegate;
    _model = model;
    _closeModel = false;
  }

  @Override
  public boolean isPriority()
  {
    return _delegate.isPriority();
  }

  @Override
  public void requestSuspend(boolean high)
  {
    _delegate.requestSuspend(high);
  }

  @Override
  public void requestResume()
  {
    _delegate.requestResume();
  }

  @Override
  public void requestStop()
  {
    _delegate.requestStop();
  }

  @Override
  public String getInfo(String key)
  {
    return _delegate.getInfo(key);
  }

  @Override
  public void run()
  {
    // Once closeModel has run, the delegate's run is skipped, yet the model reference is still
    // released so later closeModel calls no longer match.
    if (!_closeModel)
      _delegate.run();
    _model = null;
  }

  @Override
  public Icon getIcon(String key)
  {
    return _delegate.getIcon(key);
  }

  @Override
  public void closeModel(Object model)
  {
    // Matching is by identity, not equals, so only the exact model instance given at construction
    // triggers the stop.
    if (model != _model)
      return;
    // Guards against a repeated close for the same model asking the delegate to stop a second
    // time.
    if (_closeModel)
      return;
    _closeModel = true;
    requestStop();
  }

}
