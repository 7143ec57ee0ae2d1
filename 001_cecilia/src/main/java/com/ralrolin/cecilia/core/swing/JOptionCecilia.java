/*
 * Static helpers that find the internal frame or window owning a component and pick its title.
 * They show messages either as a label or as a scrollable text area, and they keep dialogs within
 * a screen's bounds. showMessageDialog uses getTopContainerOf for the parent, and it uses the
 * nested JOptionPaneResizable so that large messages can be enlarged by the user.
 */
package com.ralrolin.cecilia.core.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class JOptionCecilia 
{
	/**
	 * Return the Dialog or Frame of component
	 * @param component
	 * @return Dialog, Frame, InternalFrame or MainFrame
	 */
	public static Component getTopContainerOf(Component component)
	{
		// With no component, the shared root frame from JOptionPane stands in as the parent.
		if(component == null)
			return JOptionPane.getRootFrame();
		
		if(component instanceof Window)
			return component;
		if(component instanceof JInternalFrame)
			return component;
		
		// The internal frame is checked before the window, so a dialog opened inside an internal
		// frame is tied to that frame and not to the outer window; the result is null when the
		// component is in no window.
		JInternalFrame iframe = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, component);
		if(iframe != null)
			return iframe;
		
		return  SwingUtilities.getWindowAncestor(component);
	}

	/**
	 * Return the Window top container
	 * @param component
	 * @return Dialog, Frame to mainFrame
	 */
	public static Window getWindowOf(Component component)
	{
		if(component == null)
			return JOptionPane.getRootFrame();
		
		if(component instanceof Window)
			return (Window)component;
		
		return SwingUtilities.getWindowAncestor(component);
	}

	/**
	 * Return the top title of component, if similar to getTopContainerOf but more specific
	 * @param component
	 * @return the Frame or Dialog or InternalFrame title 
	 */
	public static String getTopTitleOf(Component component)
	{
		// No component, or no Dialog or Frame ancestor further down, gives the fixed application
		// title.
		if(component == null)
			return "Cecilia WorkShop";

		if(component instanceof JInternalFrame)
			return ((JInternalFrame)component).getTitle();
		
		JInternalFrame iframe = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, component);
		if(iframe != null)
			return iframe.getTitle();
		
		Window win =  SwingUtilities.getWindowAncestor(component);
		if(win instanceof Dialog)
			return ((Dialog)win).getTitle();
		if(win instanceof Frame)
			return ((Frame)win).getTitle();
		return "Cecilia WorkShop";
	}

	/**
	 * Display an html text messages
	 * Automatic use scrollable text messages if very large text
	 * @param owner
	 * @param msg
	 * @param title
	 * @param type JOptionPane type
	 */
	public static void showMessageDialog(Component owner, String msg, String title, int type) 
	{
		StringBuilder html = new StringBuilder(msg.length()+100);
		html.append("<html>\n");
		StringTokenizer st = new StringTokenizer(msg, "\n", false);
		// width is the longest line in characters and height is the number of non-empty lines,
		// since StringTokenizer skips empty tokens; msg must be non-null because its length is
		// read first.
		int width = 0;
		int height = 0;
		while(st.hasMoreTokens()) {
			String line = st.nextToken();
			width = Math.max(line.length(), width);
			if(height > 0)
				html.append("<br/>\n");
			int idx = 0;
			// Only leading tabs and spaces become non-breaking spaces, four for a tab, so
			// indentation survives HTML whitespace collapsing; "\t x" becomes five &nbsp; followed
			// by x.
			while(idx < line.length()) {
				char car = line.charAt(idx);
				if(car == '\t')
					html.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				else if(car == ' ')
					html.append("&nbsp;");
				else break;
				idx++;
			}
			html.append(line.substring(idx));
			height++;
		}
		html.append("\n</html>");
		// More than 120 characters on a line, or more than 8 lines, switches to the scrollable
		// view; nine short lines or one 121-character line both qualify.
		if(width > 120 || height > 8) {
			// Large message, use a textarea
			JTextArea ctrlMess = new JTextArea();
			ctrlMess.setLineWrap(false);
			ctrlMess.setWrapStyleWord(false);
			ctrlMess.setEditable(false);
			ctrlMess.setTabSize(4);
			// The text area shows the raw message, not the HTML, with tabs 4 columns wide and no
			// wrapping, so long lines scroll horizontally.
			ctrlMess.setText(msg);
			JScrollPane scrMess = new JScrollPane(ctrlMess);
			scrMess.setPreferredSize(new Dimension(500, 300));
			JOptionPaneResizable optionPanel = new JOptionPaneResizable(scrMess, type);
	        JDialog dlg = optionPanel.createDialog(getTopContainerOf(owner), title);
            // The dialog from createDialog is modal, so this call blocks until the user closes it,
            // and dispose then releases it.
            dlg.setVisible(true);
	        dlg.dispose();
		} else {
			// A single line is passed as plain text; several lines need the HTML form so that the
			// br tags break them.
			if(height > 1)
				msg = html.toString();
			JOptionPane.showMessageDialog(getTopContainerOf(owner), new JLabel(msg), title, type);
		}
	}

	/**
	 * Ensure dialog is totally visible and displayed
	 * @param dlg
	 */
	public static void ensureDialogIsIntoScreen(JDialog dlg)
	{
		Point pt = dlg.getLocation();
		Rectangle dlgBounds = dlg.getBounds();
		// Check if dialog is within one of the screen devices
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int j = 0; j < gs.length; j++) {
			GraphicsDevice gd = gs[j];
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			Rectangle bounds = gc.getBounds();
			// Only screens that hold the dialog's top-left corner are considered; if none does,
			// the dialog is not moved.
			if(bounds.contains(pt)) {
				if(bounds.contains(dlgBounds))
					break;
				// Move dialog if needed
				if(dlgBounds.x+dlgBounds.width > bounds.x+bounds.width)
					pt.x = bounds.x+bounds.width-dlgBounds.width;
				if(dlgBounds.y+dlgBounds.height > bounds.y+bounds.height)
					pt.y = bounds.y+bounds.height-dlgBounds.height;
				dlg.setLocation(pt);
			}
		}
	}
	
	/**
	 * Returns the first screen whose bounds contain the point, or null when no screen does.
	 */
	public static GraphicsConfiguration getGraphicConfiguration(Point pt)
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int j = 0; j < gs.length; j++) {
			GraphicsDevice gd = gs[j];
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			Rectangle bounds = gc.getBounds();
			if(bounds.contains(pt)) {
				return gc;
			}
		}
		return null;
	}
	
	public static void showPopupMenu(JPopupMenu popupMenu, Point point, Component container)
	{
		// The point is in the container's coordinate space.
		popupMenu.show(container, point.x, point.y);
	}

	/**
	 * Resizable dialog box
	 */
	public static class JOptionPaneResizable extends JOptionPane {
		public JOptionPaneResizable() {
			super();
		}
	
		public JOptionPaneResizable(Object msg) {
			super(msg);
		}
	
		public JOptionPaneResizable(Object msg, int messageType) {
			super(msg, messageType);
		}
	
		public JOptionPaneResizable(Object msg, int messageType, int optTyp) {
			super(msg, messageType, optTyp);
		}
	
		public JOptionPaneResizable(Object msg, int messageType, int optTyp, Icon icon) {
			super(msg, messageType, optTyp, icon);
		}
	
		public JOptionPaneResizable(Object msg, int messageType, int optTyp, Icon icon, Object[] options) {
			super(msg, messageType, optTyp, icon, options);
		}
	
		public JOptionPaneResizable(Object msg, int messageType, int optTyp, Icon icon, Object[] options, Object initVal) {
			super(msg, messageType, optTyp, icon, options, initVal);
		}

		/**
		 * override to set dialog resizable mode
		 */
		@Override
		public JDialog createDialog(Component parentComponent, String title) 
		throws  HeadlessException
		{
			JDialog dialog = super.createDialog(parentComponent, title);
			// A resizable dialog lets the user enlarge the scrollable message view.
			dialog.setResizable(true);
			return dialog;
		}
	
		/**
		 * override to set internalframe resizable mode
		 */
		@Override
		public JInternalFrame createInternalFrame(
				Component parentComponent, String title) 
		{
			JInternalFrame frame = super.createInternalFrame(parentComponent, title);
			frame.setResizable(true);
			return frame;
		}
	}
}
