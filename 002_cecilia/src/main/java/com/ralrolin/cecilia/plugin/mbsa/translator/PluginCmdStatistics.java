/*
 * Adds a statistics command that runs the BanScriptStatistics.xml script through the
 * PluginCmdJSyntax session flow and shows the text the script writes in a panel. createSession
 * makes a temporary text file and passes it down as the session params. prepareBanEntry gives the
 * script that file's absolute path as altr.output. successVerify loads the same file into an info
 * panel, which is added to the launcher under the session uid. Both overrides cast params to File,
 * so they rely on receiving the object given to super.createSession.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPlugPanelInfo;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Computes statistics on ALT code and displays the result in a panel.
 */
public class PluginCmdStatistics extends PluginCmdJSyntax implements PluginMAction{
    /**
     * Construct a new plug in
     */
    public PluginCmdStatistics(){
    }

    /**
     * Empty strings for shortcut and sub-type replace whatever the superclass would answer, so
     * this command has neither. Any other unmatched key falls through to the superclass.
     */
    @Override
    public String getInfo(String key) {
        if(key.equals("plugin.name"))
            return ResTrans.getString("PLUG_CMD_STATISTICS_NAME");
        if((key.equals("plugin.description"))
                || (key.equals("plugin.tooltip")))
            return ResTrans.getString("PLUG_CMD_STATISTICS_DESC");
        if(key.equals("plugin.shortcut"))
            return "";
        if(key.equals("sub-type"))
            return "";

        return super.getInfo(key);
    }

    @Override
    public Icon getIcon(String key) {
        if(key.equals("plugin.default")){
            return ResIcoAbstract.getIconRes(getClass().getResource("A1-01.svg"));
        }
        return super.getIcon(key);
    }


    /**
     * Wraps the inherited session in the lifetime of a temporary file. If the file cannot be
     * created, an error dialog is shown and no session starts.
     */
    @Override
    public void createSession(Plugable launcher, Object params) {
        boolean deleteOutFile = true;

        //  Create temporary file
        //
        File outFile;
        try {
            // createTempFile puts the file in the default temporary directory under a unique name
            // that starts with Statistics and ends with .txt.
            outFile = File.createTempFile("Statistics", ".txt");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                    ResTrans.getString("ERR_TMP_FILE"), 
                    ResTrans.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try{
            //  Statistics 
            //  * Compute
            //
            super.createSession(launcher, outFile);
        }finally{
            // The file is removed once the superclass call returns or throws. If the immediate
            // delete fails, deleteOnExit asks the JVM to remove it at shutdown instead.
            if(deleteOutFile){
                if(!outFile.delete())
                    outFile.deleteOnExit();
            }
            else
                outFile.deleteOnExit();
        }
    }

    @Override
    protected void prepareBanEntry(Plugable launcher, BanEntry ban, IModel model, Object params) {
        super.prepareBanEntry(launcher, ban, model, params);

        // params must be the File created in createSession; any other object makes this cast throw
        // ClassCastException.
        File outFile = (File)params;
        
        //  Output file
        ban.setUserProperty("altr.output", outFile.getAbsolutePath());
        //  Translate CCF file
        ban.setUserProperty("altr.translate.ccf", 
                Boolean.toString(TranslateOptions.withTranslateCCF(launcher)));
        //  Execute dataflow verification
        ban.setUserProperty("altr.dataflow.verify", 
                Boolean.toString(TranslateOptions.withDataFlowVerify(launcher)));
        //  List of option verify before translation
        ban.setUserProperty("altr.verify.before", 
                TranslateOptions.listVerifyBefore(launcher, 2));
        //  List of option verify after translation
        ban.setUserProperty("altr.verify.after", 
                TranslateOptions.listVerifyAfter(launcher, 2));
 
    }
    @Override
    protected String getNameOfBanScript() {
        return "BanScriptStatistics.xml";
    }

    @Override
    protected void successVerify(Plugable launcher, long uid, Object params) {
        // The anonymous panel supplies a fixed title, a default size of 400 by 450 given as
        // strings, the command icon and an empty label.
        AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() {
            @Override
            protected String getLabel() {
                return "";
            }
            
            @Override
            public String getInfo(String key) {
                if(key.equals("ppanel.title"))
                    return ResTrans.getString("PRV_PLUG_STATISTICS_LBL");
                if(key.equals("ppanel.default.width"))
                    return "400";
                if(key.equals("ppanel.default.height"))
                    return "450";
                return super.getInfo(key);
            }

            // Keys other than ppanel.icon yield null instead of the superclass answer, so the
            // panel offers no other icons.
            @Override
            public Icon getIcon(String key) {
                if(key.equals("ppanel.icon"))
                    return ResIcoAbstract.getIconRes(getClass().getResource("A1-01.svg"));
                return null;
            }
        };
        try {
            File outFile = (File)params;
            // load reads the result file into the panel before the panel is added. A read failure
            // therefore leaves no panel, and the IOException message is shown in an error dialog.
            pPane.load(outFile);
            launcher.addPanel(pPane, uid);
        } catch (IOException e1) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                    "Display result file : "+e1.getMessage(), 
                    ResTrans.getString("DEF_TITLE"),JOptionPane.ERROR_MESSAGE);
        }
    }
}
