package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.Plugable;

/**
 * Task to load a tree (currently performs no work).
 */
public class TaskTreeLoad extends TaskItem {
  /** Tree path.*/
  String _treePath;
  /** Configuration.*/
  String _treeConfig;

  /** Tree root.*/
  String _treeRoot;

  /** Parent.*/
  Plugable _plugable;



  /** Constructor.
   * @param container Parent container
   * @param plugable Parent plugin
   * @param treePath Tree database path
   * @param treeConfig Tree configuration (may be null)
   * @param treeRoot Tree root path (relative within parent)
   */
  public TaskTreeLoad(TaskContainer container, Plugable plugable, String treePath, String treeConfig, String treeRoot) {
    // The arguments are only kept; run does nothing with them.
    super(container);
    _plugable = plugable;
    _treePath = treePath;
    _treeConfig = treeConfig;
    _treeRoot = treeRoot;
  }

  /** {@inheritDoc} */
  @Override
  public void run() {
  }

  /** {@inheritDoc} */
  @Override
  public String getInfo() {
    // With no information text, callers must accept null.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void requestStop() {

  }

  /** {@inheritDoc} */
  @Override
  public boolean continueWhenFinnished() {
    // Returning false stops the chain after this task, even though run does no work.
    return false;
  }


}
