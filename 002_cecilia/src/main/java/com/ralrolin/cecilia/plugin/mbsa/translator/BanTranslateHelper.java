/*
 * Builds and shows the error displays used while running a processing session on a model: a
 * message panel listing parse messages, attached to the launcher under the model's UID, and a
 * modal HTML error dialog that formats an exception's message. The static forms take the launcher
 * and model explicitly; the instance forms pass in the ones given to the constructor and to
 * setModel, so setModel must be called before showParseError. getBanEntry hands the stored entry
 * to callers through the BanConnected interface.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanEntry;

import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/** 
 * BAN helper to manage BAN messages
 *
 */
public class BanTranslateHelper implements BanConnected {
	
	protected Plugable _launcher;

	BanEntry _ban;
	
	IModel _model;
	
	//---------------------------------------------------------------------------------------------
	public BanTranslateHelper(Plugable launcher) {
		_launcher = launcher;
	}
	//---------------------------------------------------------------------------------------------
	public BanTranslateHelper setModel(IModel model) {
		// Returns this so construction and model setup can be chained in one expression.
		_model = model;
		return this;
	}

	/////////////////////////////////////////////
	//	TOOLS
	/////////////////////////////////////////////
	
	//---------------------------------------------------------------------------------------------
	protected void showParseError(List<String> msgs, String title) {
		showParseError(_launcher, _model, msgs, title);
	}
	
	//---------------------------------------------------------------------------------------------
	public static void showParseError(Plugable launcher, IModel model, List<String> msgs, String title) {
		// The anonymous subclass overrides only the title lookup, so each error list can carry its
		// own heading; a null title keeps the panel's default.
		PanelDisplayMessage panel = new PanelDisplayMessage() {
			@Override
			public String getInfo(String key) {
				if (title != null && key.equals("ppanel.title")) { return title; }
				return super.getInfo(key);			
			}
		};
		// The panel is initialised with the model's file before it is added to the launcher and
		// before the messages are filled in.
		panel.initializeData(model.getFile());
		launcher.addPanel(panel, model.getUID());
		panel.updateData(msgs);
	}
	//---------------------------------------------------------------------------------------------
	protected void showErrorMessage(String key, Throwable e, Object... objects) {
		showErrorMessage(_launcher, key, e, objects);
	}
	
	//---------------------------------------------------------------------------------------------
	public static void showErrorMessage(Plugable launcher, String key, Throwable e, Object... objects) {
		StringBuffer sb = new StringBuffer(128);
		sb.append("<html>");
		sb.append("<b>").append(ResTrans.getString(key)).append("</b><br>");
		if (e != null) {
			sb.append("<i>");
			sb.append(e.getClass().getName());
			sb.append("</i><ul style=\"list-style-type: none;\">");
			String excMsg = e.getMessage();
			// A missing message is shown as the text null, so the tokenizer always gets a string.
			if (excMsg == null) { excMsg = "null"; }
			// Each line of the message becomes a list item, and lines over 80 characters are cut
			// into 80-character pieces in a nested list. For a 170-character line, characters 0–79
			// are written and a nested list is opened, then characters 80–159 become an item
			// ending in dots, then the last 10 characters become the final item and the nested
			// list is closed.
			StringTokenizer st = new StringTokenizer(excMsg, "\n");
			while (st.hasMoreTokens()) {
				sb.append("<li>");
				String msg = st.nextToken();
				int nMax = 80;
				boolean first = true;
				while (msg.length() > nMax) {
					if (! first) { sb.append("<li>"); }
					sb.append(msg.substring(0, nMax));
					msg = msg.substring(nMax);
					if (first) {
						first = false;
						sb.append(" ...<ul style=\"list-style-type: none;\">");
					} else {
						sb.append("    ...");
					}
				}
				if (! first) { sb.append("    ...<li>");}
				sb.append(msg);
				if (! first) { sb.append("</ul>"); }
			}
			sb.append("</ul>");
		}
		// Each extra object is appended on its own line after the exception details, using its
		// toString.
		for (int i=0; i<objects.length; i++) {
			sb.append("<br>").append(objects[i].toString());
		}
		sb.append("</html>");
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), sb.toString(), 
				ResTrans.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public BanEntry getBanEntry() { return _ban; }
	
}
