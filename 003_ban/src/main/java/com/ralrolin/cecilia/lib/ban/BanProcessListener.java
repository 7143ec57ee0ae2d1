package com.ralrolin.cecilia.lib.ban;

import java.util.EventListener;

/**
 * Follows a BAN process. processFinished is fired before execute returns, whether it ends
 * normally or with an exception.
 */
public interface BanProcessListener extends EventListener
{
	public void processStarted(BanProcessEvent event);

	/**
	 * Also fired when the licence is refused or parsing fails; the event's exception is then set.
	 */
	public void processFinished(BanProcessEvent event);

	public void unitStarted(BanProcessEvent event);

	public void unitFinished(BanProcessEvent event);

	public void unitProgressed(BanProcessEvent event);

	public void messageLogged(BanProcessEvent event);
}
