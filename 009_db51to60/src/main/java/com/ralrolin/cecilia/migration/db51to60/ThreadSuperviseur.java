/*
 * Runs as a daemon thread that wakes every period while a given thread is alive and logs that
 * thread's name, id, progress text from an Informateur, and current stack.
 */
package com.ralrolin.cecilia.migration.db51to60;

import java.util.logging.Logger;

/**
 * Daemon thread that periodically logs the state and stack of a supervised thread.
 */
public class ThreadSuperviseur extends Thread {
	/**
	 * Gives information on the current work of the supervised thread.
	 */
	public static interface Informateur {
		String getInfo();
	}

	Thread _superviser;
	Informateur _informateur;
	long _wait;
	Logger _log;

	/**
	 * wait is the sleep period in milliseconds. The thread is made a daemon here, before start, so
	 * it never keeps the JVM running.
	 */
	public ThreadSuperviseur(final Thread superviser, final Informateur info, final long wait, final Logger log) {
		_superviser = superviser;
		_informateur = info;
		_wait = wait;
		_log = log;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Sleeps first, so the first report comes one full period after start. The loop
				// ends once the supervised thread is no longer alive, and an interrupt ends it
				// through the catch.
				Thread.sleep(_wait);
				if (!_superviser.isAlive()) {
					break;
				}
				StringBuilder sb = new StringBuilder(1024);
				sb.append("Supervisor of '").append(_superviser.getName()).append("'");
				sb.append(" [id=").append(_superviser.getId()).append("]\n");
				// getInfo is called from this thread, not from the supervised one.
				sb.append("\t\t").append(_informateur.getInfo()).append("\n");
				StackTraceElement[] stack = _superviser.getStackTrace();
				for (StackTraceElement traceElement : stack) {
					sb.append("\tat ").append(traceElement).append("\n");
				}
				_log.info(sb.toString());
			}
			StringBuilder sb = new StringBuilder(1024);
			sb.append("Supervisor of '").append(_superviser.getName()).append("'");
			sb.append(" [id=").append(_superviser.getId()).append("] : is finnished.\n");
		} catch (InterruptedException e) {
		}
	}
}
