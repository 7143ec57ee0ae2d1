package com.ralrolin.cecilia.lib.distrib.ihm;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The waiting box started from the event thread closes even when its action has ended before the
 * modal dialog shows.
 */
public class BoxWaitingTest
{
	@Test
	public void testActionEndingBeforeTheDialogShowsStillHidesIt() throws Exception
	{
		final CountDownLatch actionEnded = new CountDownLatch(1);
		final Thread[] worker = new Thread[1];
		final BoxWaiting[] box = new BoxWaiting[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				box[0] = new BoxWaiting((JFrame) null) {
					protected String getBoxTitle() {
						return "BoxWaitingTest";
					}

					protected void waintingAction() {
						worker[0] = Thread.currentThread();
						actionEnded.countDown();
					}

					// the dialog is made modal and shown only once the action thread is over
					public void setModal(boolean modal) {
						try {
							if (actionEnded.await(5, TimeUnit.SECONDS))
								worker[0].join(5000);
						} catch (InterruptedException e) {
						}
						super.setModal(modal);
					}
				};
			}
		});

		final CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				box[0].start();
				closed.countDown();
			}
		});
		boolean hidden = closed.await(10, TimeUnit.SECONDS);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				box[0].dispose();
			}
		});
		assertTrue(hidden);
	}
}
