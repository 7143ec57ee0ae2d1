/*
 * Runs a syntax check on the current model as an action plugin. It fills a BanEntry with
 * properties describing the model and its log, executes the script resource BanScriptSyntax.xml,
 * and shows a success message when no exception is raised. BanTranslateHelper turns failures into
 * either a panel of logged messages or an error dialog. prepareBanEntry, getNameOfBanScript and
 * successVerify are protected steps of createSession, and testCreateSession runs the first two
 * without any window.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.destination.DestinationRecord;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.xml.sax.Locator;

public class PluginCmdJSyntax extends TranslatePluginFormat implements PluginMAction {
	
	@Override
	public String getInfo(String key) {
		// Answers the name, description, tooltip, shortcut, type, sub-type and default keys here;
		// all other keys fall through to the superclass.
		if (key.equals("plugin.name")) {
			return ResTrans.getString("PLUG_CMD_SYNTAX_NAME");
		}
		if (key.equals("plugin.description") 
				|| key.equals("plugin.tooltip")) {
			return ResTrans.getString("PLUG_CMD_SYNTAX_DESC");				
		}
		if (key.equals("plugin.shortcut")) {
			return "alt S";
		}
		if (key.equals("type")) {
			return "PluginAction";
		}
		if (key.equals("sub-type")) {
			return "PluginActionSyntax";
		}
		if (key.equals("plugin.default")) {
			return "true";
		}
		return super.getInfo(key);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default")) {
			return ResIcoAbstract.getIconRes(getClass().getResource("A1-03.svg"));
		}
		return super.getIcon(key);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void createSession(Plugable launcher, Object params) {
		// Without an open model of this kind, the action does nothing.
		IModel model =launcher.getModel("altarica.file");
		if (model == null) { return; }
		BanTranslateHelper helper = new BanTranslateHelper(launcher).setModel(model);
		
		BanEntry ban;
		try {
			// Creating the entry can fail with a license exception, which is reported before any
			// work is done.
			ban = new BanEntry();
		} catch (BanLicenseException e) {
			helper.showErrorMessage("TRANS_ERROR_LICENSE", e);
			return;
		}
		try {
			prepareBanEntry(launcher, ban, model, params);
			ban.execute(getStreamOfBanScript());
			successVerify(launcher, model.getUID(), params);
		} catch (BanProcessException e) {
			// When the script logged records, they are shown in a panel titled with the exception
			// message; with no log object, or an empty log, obj ends up null and the error dialog
			// is used instead.
			Object obj = ban.getIdObject("altr-log-ref");
			if (obj != null) {
				DestinationRecord dest = (DestinationRecord) obj;
				if (dest != null && dest.getNbrRecord() > 0) {
					helper.showParseError(dest.getRecords(), e.getMessage());
				} else {
					obj = null;
				}
			}
			if (obj == null) {
				// The dialog shows the wrapped exception when there is one, plus the script line
				// from the locator when it is known.
				Throwable exc = e; 
				if (e.getException() != null) {
					exc = e.getException();
				}
				Locator loc = e.getLocator();
				if (loc != null) {
					helper.showErrorMessage("TRANS_ERROR_BAN", exc, "[Debug info : "+loc.getLineNumber()+"]");
				} else {
					helper.showErrorMessage("TRANS_ERROR_BAN", exc);
				}
			}
		} catch (Throwable e) {
			helper.showErrorMessage("TRANS_ERROR_BAN", e);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	public void testCreateSession(IModel model, Object params) throws Throwable {
		// Here a license failure propagates straight to the caller, logged records go to standard
		// error, and the process exception is rethrown unchanged.
		BanEntry ban = new BanEntry();
		try {
			prepareBanEntry(null, ban, model, params);
			ban.execute(getStreamOfBanScript());
		} catch (BanProcessException e) {
			Object obj = ban.getIdObject("altr-log-ref");
			if (obj != null) {
				DestinationRecord dest = (DestinationRecord) obj;
				for (String msg : dest.getRecords()) {
					System.err.println(msg);
				}
			}
			Throwable exc = e; 
			throw exc;
		} 
	}
	
	//---------------------------------------------------------------------------------------------
	protected void prepareBanEntry(Plugable launcher, BanEntry ban, IModel model, Object params) {
		// Passes the model's UID, absolute input path and name, and configures logging through
		// DestinationRecord as text with the option Limit set to 100. launcher is not read here,
		// which lets testCreateSession pass null.
		ban.setUserProperty("altr.uid",Long.toString(model.getUID()));
		ban.setUserProperty("altr.input",model.getFile().getAbsolutePath());
		ban.setUserProperty("altr.main",model.getName());
		// log configuration
		ban.setUserProperty("altr.log.class",DestinationRecord.class.getName());
		ban.setUserProperty("altr.log.format","txt");
		ban.setUserProperty("altr.log.opt.key","Limit");
		ban.setUserProperty("altr.log.opt.val","100");
	}
	
	//---------------------------------------------------------------------------------------------
	protected BanInputStream getStreamOfBanScript() {
		String name = getNameOfBanScript();
		// The resource name is resolved against the runtime class, so in a subclass it is looked
		// up in the subclass's package.
		return new BanInputStream(getClass().getResourceAsStream(name), name);
	}
	
	//---------------------------------------------------------------------------------------------
	protected String getNameOfBanScript() {
		return "BanScriptSyntax.xml";
	}
	
	//---------------------------------------------------------------------------------------------
	protected void successVerify(Plugable launcher, long uid, Object params) {
		// Shows a fixed information message over the launcher's window.
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
				ResTrans.getString("PRV_PLUG_SYNTAX_GOOD"), ResTrans.getString("DEF_TITLE"), JOptionPane.INFORMATION_MESSAGE);
	}
}
