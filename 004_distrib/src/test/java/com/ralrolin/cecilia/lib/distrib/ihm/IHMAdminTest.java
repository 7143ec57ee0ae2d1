/*
 * Checks that the one-second refresh in IHMAdmin keeps the table selection. It does so without
 * JXTA or init, by setting private fields through reflection, and it builds only the server tab.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAAdmin;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAConnectedToServers;

/**
 * The periodic refresh of the admin's server table keeps the selected server.
 */
public class IHMAdminTest
{
	@Test
	public void testTimerRefreshKeepsSelectedServer() throws Exception
	{
		// the admin parts, without starting JXTA, with one server row
		Constructor<CECILIAAdmin> constructor = CECILIAAdmin.class.getDeclaredConstructor();
		// The private no-argument constructor makes an admin without starting the network.
		constructor.setAccessible(true);
		CECILIAAdmin admin = constructor.newInstance();
		Field servers = CECILIAConnectedToServers.class.getDeclaredField("_serversApp");
		servers.setAccessible(true);
		// Replaces the inherited server list with one whose size is 1, so the table shows exactly
		// one row to select.
		servers.set(admin, new InfoServersApp() {
			public int size() {
				return 1;
			}
		});
		IHMAdmin ihm = new IHMAdmin(false);
		Field field = IHMAdmin.class.getDeclaredField("_admin");
		field.setAccessible(true);
		// Sets _admin directly, which skips init and so builds no frame, menus or close listener.
		field.set(ihm, admin);

		// Calling createServeursTab also starts the refresh timer.
		JScrollPane scroll = (JScrollPane) ihm.createServeursTab().getComponent(0);
		final JTable table = (JTable) scroll.getViewport().getView();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
			}
		});
		// Waits 1.5 s, long enough for the first timer tick at 1 s and the event-thread task it
		// posts.
		Thread.sleep(1500);
		final int[] selected = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The selection is read on the event thread, after the refresh event that was
				// posted earlier.
				selected[0] = table.getSelectedRow();
			}
		});
		assertEquals(0, selected[0]);
	}
}
