/*
 * Adds a verification command that runs the translation chain through the BanScriptVerify.xml
 * script and shows an information dialog when the run passes. It reuses the session flow of
 * PluginCmdJSyntax. It changes only the descriptive keys, the properties set on the script entry,
 * the script name and the success handler. The extra script properties are read from the
 * launcher's translation options.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Translation verification
 */
public class PluginCmdJVerify extends PluginCmdJSyntax implements PluginMAction{
    /**
     * Construct a new plug in
     */
    public PluginCmdJVerify(){
    }

    /**
     * Answers the descriptive keys for this command, including the alt C shortcut and the
     * PluginActionControl sub-type. Every other key goes to the superclass, so inherited keys keep
     * their answers.
     */
    @Override
    public String getInfo(String key) {
        if(key.equals("plugin.name"))
            return ResTrans.getString("PLUG_CMD_VERIFY_NAME");
        if((key.equals("plugin.description"))
                || (key.equals("plugin.tooltip")))
            return ResTrans.getString("PLUG_CMD_VERIFY_DESC");
        if(key.equals("plugin.shortcut"))
            return "alt C";
        if(key.equals("sub-type"))
            return "PluginActionControl";
        if(key.equals("plugin.default"))
            return "true";
        
        return super.getInfo(key);
    }

    @Override
    public Icon getIcon(String key) {
        if(key.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(this.getClass().getResource("A1-08.svg"));
        return super.getIcon(key);
    }

    @Override
    protected void prepareBanEntry(Plugable launcher, BanEntry ban, IModel model, Object params) {
        super.prepareBanEntry(launcher, ban, model, params);
        //  Translate CCF file
        ban.setUserProperty("altr.translate.ccf", 
                Boolean.toString(TranslateOptions.withTranslateCCF(launcher)));
        //  Execute dataflow verification
        ban.setUserProperty("altr.dataflow.verify", 
                Boolean.toString(TranslateOptions.withDataFlowVerify(launcher)));
        //  List of option verify before translation
        ban.setUserProperty("altr.verify.before", 
                TranslateOptions.listVerifyBefore(launcher, 1));
        //  List of option verify after translation
        ban.setUserProperty("altr.verify.after", 
                TranslateOptions.listVerifyAfter(launcher, 1));
    }

    @Override
    protected String getNameOfBanScript() {
        return "BanScriptVerify.xml";
    }

    /**
     * Called with the session's launcher, uid and params when verification succeeds. It only shows
     * an information dialog, parented to the top container of the launcher window.
     */
    @Override
    protected void successVerify(Plugable launcher, long uid, Object params) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                ResTrans.getString("PRV_PLUG_VERIFY_GOOD"), 
                ResTrans.getString("DEF_TITLE"), JOptionPane.INFORMATION_MESSAGE);
    }
}
