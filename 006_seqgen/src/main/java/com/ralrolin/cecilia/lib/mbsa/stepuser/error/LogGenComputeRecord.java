package com.ralrolin.cecilia.lib.mbsa.stepuser.error;

/**
 * Record of the progress of a computation (one distributed request, one computed target...).
 */
public class LogGenComputeRecord extends LogGenRecord {

	public LogGenComputeRecord(String key, Object... args) {
		// Always an information record: the caller can not choose the kind.
		super(LogType.INFO, key, args);
	}
}
