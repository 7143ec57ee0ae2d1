package com.ralrolin.cecilia.core.plugin;

import javax.swing.Icon;

/** 
 * Queued local task.
 */
public interface PlugTask extends Plug, Runnable
{
  /** Info keys for PlugTask */
  public final static String INFO_PTASK_DESC = "ptask.desc"; // Description
  /**
   * The step keys share the "process." prefix with process plugins, not the "ptask." prefix.
   */
  public final static String INFO_PTASK_STEP_MSG = "process.msg"; // Localized progression message
  /**
   * Progress key for process steps; the name suggests per-thousand units.
   */
  public final static String INFO_PTASK_STEP_P1000 = "process.p1000"; // Add for process
  public final static String INFO_PTASK_STEP_MSG_HIGH = // localized progression message for priority
      "process.msg.high";

  // Icon keys for PlugTask
  public static final String ICON_PTASK = "ptask.icon";

  /** @return true if this task has priority */
  public boolean isPriority();

  /** Notify that its execution will be suspended for foreground tasks.<br>
   * The task is still priority and will be next called with requestResume() or
   * requestStop().<br>
   * The task will be called for <CODE>run</CODE> method also.
   */
  public void requestSuspend(boolean high);

  /** Notify that its execution will be resumed; it's no more a priority task.
   * The task will be called for <CODE>run</CODE> method also.
   */
  public void requestResume();

  /** Notify that its execution will be stop.<br>
   * The task is still priority and will not be next called with requestResume()
   * or requestStop().<br>
   * The task will be called for <CODE>run</CODE> method at last.
   */
  public void requestStop();

  /**
   * Redeclared to document the PlugTask-specific keys.
   */
  @Override
  public String getInfo(String key);

  /** @return IconButton associated to given key. */
  public Icon getIcon(String key);
}
