package com.ralrolin.cecilia.lib.mbsa.stepuser;

/**
 * Long process that the user can suspend, resume or stop: the process calls
 * {@link #requestStop()} or {@link #requestStopOrResume()} at its checkpoints.
 */
public abstract class MsgQuitableByUser {

	private volatile boolean _stop = false;
	private volatile boolean _suspend = false;
	private final Object _lock = new Object();

	/** Asks the process to stop at its next checkpoint. */
	public void userRequestStop() {
		// The flag is set before the notify, so a checkpoint woken in requestStopOrResume sees the
		// stop and leaves its wait loop.
		_stop = true;
		synchronized (_lock) {
			_lock.notifyAll();
		}
	}

	/** Asks the process to pause at its next checkpoint. */
	public void userRequestSuspend() {
		_suspend = true;
		callbackRequestSuspend();
	}

	/** Lets a paused process go on. */
	public void userRequestResume() {
		// The flag is cleared before the notify, so the woken checkpoint finds no suspend and goes
		// on.
		_suspend = false;
		synchronized (_lock) {
			_lock.notifyAll();
		}
		callbackRequestResume();
	}

	public boolean isStopRequested() {
		return _stop;
	}

	public boolean isSuspendRequested() {
		return _suspend;
	}

	/** Called when a suspend is requested (nothing by default). */
	public void callbackRequestSuspend() {
	}

	/** Called when a resume is requested (nothing by default). */
	public void callbackRequestResume() {
	}

	/**
	 * Checkpoint: throws when a stop was requested.
	 * @throws StepperInterruptException stop requested
	 */
	protected void requestStop() throws StepperInterruptException {
		if (_stop) throw new StepperInterruptException();
	}

	/**
	 * Checkpoint: waits while the process is suspended, then throws when a stop was requested.
	 * @throws StepperInterruptException stop requested
	 */
	protected void requestStopOrResume() throws StepperInterruptException {
		synchronized (_lock) {
			while (_suspend && !_stop) {
				try {
					// The wait is bounded to 200 ms, so the flags are checked again even when a
					// notify comes before this thread starts waiting.
					_lock.wait(200);
				} catch (InterruptedException e) {
					// An interrupt of the waiting thread is handled as a stop, and the interrupt
					// status is restored for the caller.
					Thread.currentThread().interrupt();
					throw new StepperInterruptException();
				}
			}
		}
		requestStop();
	}
}
