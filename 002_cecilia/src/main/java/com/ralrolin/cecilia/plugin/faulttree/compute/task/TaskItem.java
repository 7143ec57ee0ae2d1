package com.ralrolin.cecilia.plugin.faulttree.compute.task;

/**
 * Interface for tasks to be done by the dialog box obs
 * A task is connected to just one container.
 */
public abstract class TaskItem implements Runnable {

  /** container. */
  TaskContainer _container;

  /** Constructor.
   * @param container the parent container
   */
  public TaskItem(TaskContainer container) {
    _container = container;
  }

  /** Print a message error.
   * @param msg the error message
   */
  protected void addError(String msg) {
    // Messages are sent to the one container given at construction, which must not be null.
    _container.addError(msg);
  }

  /** Print a message warning.
   * @param msg the warning message
   */
  protected void addWarning(String msg) {
    _container.addWarning(msg);
  }

  /** To get a message information for the user.
   * @return the message
   */
  public abstract String getInfo();


  /** Request the end of the thread.
    */
  public abstract void requestStop();

  /** When the task finish, the root cut set construction is done only.
   * @return <code>true</code> if the exec continue anyway
   */
  public abstract boolean continueWhenFinnished();

  /** To get the current step in the progress bar creation.
   * @return the current step
   */
  protected int getCurStep() {
    // The default progress is one step, 0 of 1; tasks that report finer progress override both
    // methods.
    return 0;
  }

  /** To get maximal step number.
   * @return max step number
   */
  protected int getMaxStep() {
    return 1;
  }

}
