/*
 * Feeds the plugin manager an in-memory plugins descriptor and checks what it reads back. The
 * first case covers the plugin action that a PLUGIN element names and a toolbar separator from an
 * ATTACHABLE_COMPONENT element. The second case covers a menu whose name holds an ampersand: its
 * descriptor writes it, and the manager then parses it again.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.Icon;

import org.junit.Test;

/**
 * The plugin manager reads a plugins descriptor: the plugin classes it names and the components
 * attached to the toolbars and menus.
 */
public class PluginManagerReadTest
{
	/** plugin action named by the descriptor */
	public static class SampleAction implements PluginMAction
	{
		/**
		 * The descriptor gives only this class name, and getPlugin is expected to return an
		 * instance of this class.
		 */
		public SampleAction()
		{
		}

		public void createSession(Plugable launcher, Object model)
		{
		}

		public boolean withParameters()
		{
			return false;
		}

		public Object getDefaultParameters(com.ralrolin.cecilia.core.plugin.PluginManager parentParameters)
		{
			return null;
		}

		public Object changeParameters(com.ralrolin.cecilia.core.plugin.PluginManager parentParameters, Object parameters)
		{
			return parameters;
		}

		public IOParameters getIOParameters()
		{
			return null;
		}

		public String getInfo(String key)
		{
			// Only the plugin.name key has a value; every other key gives null.
			return "plugin.name".equals(key) ? "Sample" : null;
		}

		public Icon getIcon(String key)
		{
			return null;
		}

		public boolean withOption(Plugable launcher)
		{
			return false;
		}

		public PlugPanel displayOption(Plugable launcher)
		{
			return null;
		}

		public void refreshOptions(Plugable launcher)
		{
		}

		public boolean validOptions(Plugable launcher)
		{
			return true;
		}
	}

	@Test
	public void readsPluginsAndAttachedComponents() throws IOException
	{
		String key = SampleAction.class.getName();
		// The descriptor holds a comment, one plugin and one separator. The size checks below
		// require that the comment shows up as neither a plugin nor a component.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<PLUGINS>\n"
			+ "  <!-- All plugins -->\n"
			+ "  <PLUGIN KEY=\"" + key + "\"/>\n"
			+ "  <ATTACHABLE_COMPONENT TYPE=\"SEPARATOR\" CONTAINER_TYPE=\"JToolBar\" CONTAINER_PATH=\"Tools\" POSITION=\"3\"/>\n"
			+ "</PLUGINS>\n";

		PluginManager manager = new PluginManager(null);
		assertTrue(manager.loadPlugins(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "."));

		// getPlugins lists keys, not instances, so the single entry is the class name itself.
		List<?> actions = manager.getPlugins(PluginManager.PLUGIN_MACTION_TYPE);
		assertEquals(1, actions.size());
		assertEquals(key, actions.get(0));
		assertTrue(manager.getPlugin(key) instanceof SampleAction);

		List<?> attached = manager.getAttachableComponents();
		assertEquals(1, attached.size());
		AttachableComponentDescriptor separator = (AttachableComponentDescriptor) attached.get(0);
		assertTrue(separator instanceof SeparatorDescriptor);
		assertEquals("Tools", separator.getContainerPath());
		assertEquals(3, separator.getPosition());
		// With CONTAINER_TYPE JToolBar, the separator builds a toolbar separator.
		assertTrue(separator.createComponent() instanceof SeparatorDescriptor.ToolBarSeparator);
	}

	@Test
	public void writtenMenuWithAmpersandReadsBack() throws IOException
	{
		MenuDescriptor menu = new MenuDescriptor();
		// The ampersand has to be escaped when written and read back as a plain ampersand for the
		// name to survive the round trip.
		menu.setName("Import & Export");
		menu.setContainerType("JMenuBar");
		menu.setContainerPath("Tools");
		menu.setPosition(1);
		StringWriter buf = new StringWriter();
		BufferedWriter writer = new BufferedWriter(buf);
		menu.write(writer);
		// Closing the buffered writer flushes it into the StringWriter before that text is used.
		writer.close();
		// The written element is wrapped in the same PLUGINS root that a full descriptor has.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PLUGINS>\n" + buf + "</PLUGINS>\n";

		PluginManager manager = new PluginManager(null);
		assertTrue(manager.loadPlugins(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "."));
		List<?> attached = manager.getAttachableComponents();
		assertEquals(1, attached.size());
		assertEquals("Import & Export", ((MenuDescriptor) attached.get(0)).getName());
	}
}
