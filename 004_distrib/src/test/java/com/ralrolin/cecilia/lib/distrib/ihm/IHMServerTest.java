/*
 * Checks that the periodic refresh of the requests table in IHMServer fires its model events on
 * the Swing event thread. The server is made by reflection without starting JXTA, and only the
 * requests tab is built.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;

/**
 * The periodic refresh of the server's requests table reaches the table on the Swing event thread.
 */
public class IHMServerTest
{
	@Test
	public void testRequestsTableIsRefreshedOnTheEventThread() throws Exception
	{
		// the server parts, without starting JXTA
		System.setProperty("cecilia.jxta.launch.delay", "0");
		Constructor<CECILIAServer> constructor = CECILIAServer.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		// The window gets a null owner frame and is never shown. Only its requests tab is used.
		IHMServer ihm = new IHMServer((Frame) null);
		Field server = IHMServer.class.getDeclaredField("_server");
		server.setAccessible(true);
		// Puts a server made through its private constructor into IHMServer's private _server
		// field.
		server.set(ihm, constructor.newInstance());

		JScrollPane scroll = (JScrollPane) ihm.createRequestsTab().getComponent(0);
		JTable table = (JTable) scroll.getViewport().getView();
		final BlockingQueue<Boolean> onEventThread = new LinkedBlockingQueue<Boolean>();
		// Records, for every model event, whether it arrived on the event thread. This listener is
		// the only thing the assertion checks.
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		});
		// Waits up to 5 s for the first event. With no event, poll returns null and the assertion
		// fails as well.
		assertEquals(Boolean.TRUE, onEventThread.poll(5, TimeUnit.SECONDS));
	}
}
