/*
 * Checks that preview on a CPlugPanel wrapping a plain PlugPanel returns false and logs exactly
 * one message that contains 'preview'. A handler attached to the logger named after
 * CInternalFrame's package collects the messages during the call.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.PlugPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.junit.Test;

public class CPlugPanelTest {

	@Test
	public void previewOfPlainPanelFallsBackToDefaultPreview() {
		CPlugPanel frame = new CPlugPanel(new PlugPanel() {
			public Component getPanel() { return new JPanel(); }
			public void trash() { }
			public String getInfo(String info) { return null; }
			public Icon getIcon(String key) { return null; }
		}, null);
		final List<String> messages = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { messages.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		Logger log = Logger.getLogger(CInternalFrame.class.getPackage().getName());
		log.addHandler(handler);
		try {
			assertFalse(frame.preview());
		} finally {
			// The handler is removed in finally so it does not stay on the shared logger for later
			// tests, even when the assertion fails.
			log.removeHandler(handler);
		}

		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains("'preview'"));
	}
}
