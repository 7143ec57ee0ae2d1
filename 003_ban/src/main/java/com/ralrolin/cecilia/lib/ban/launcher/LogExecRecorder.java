package com.ralrolin.cecilia.lib.ban.launcher;

/**
 * Receives the log records of a launched execution.
 */
public interface LogExecRecorder
{
	/**
	 * DestinationOutputStream calls this while holding its own lock, once per line and once for
	 * leftover text.
	 */
	public void addRecord(LogExecRecord record);
}
