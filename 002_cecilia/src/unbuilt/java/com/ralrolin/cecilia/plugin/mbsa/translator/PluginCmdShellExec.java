/*
 * Runs an external program on ALT text produced by a chosen translator. The settings come from a
 * ParametersShellExec object, which is edited through a copy. createSession uses it to pick the
 * translator through VerifyData, and it also supplies the executable, the argument template, the
 * working directory and the launch mode. The method translates into a temporary .alt file, puts
 * that file's path in place of $file$ in the arguments, then starts the program. It starts either
 * through JNIUtil.ShellExec or as a process whose output is copied to the console, and it never
 * waits for the program to finish.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.JNIUtil;
import com.ralrolin.cecilia.lib.util.io.CopyStream;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Execute a command with generated alt text as parameter.<br>
 */
public class PluginCmdShellExec extends AbstractPluginModel implements PluginMAction{

    @Override
    public boolean withOption(Plugable plugable) {
        return false;
    }
    @Override
    public boolean withParameters() {
        return true;
    }

    @Override
    public Object getDefaultParameters(PluginManager plugable) {
        return new ParametersShellExec();
    }
    /**
     * Edits a copy, so the object passed in stays unchanged when change returns false. Only a true
     * result returns the edited copy.
     */
    @Override
    public Object changeParameters(PluginManager parent, Object parameters) {
        assert withParameters();
        assert parameters instanceof ParametersShellExec;

        ParametersShellExec clone = new ParametersShellExec((ParametersShellExec)parameters);
        if(clone.change(parent))
            return clone;
        return parameters;
    }

    @Override
    public IOParameters getIOParameters() {
        return ParametersShellExec.getIOParameters();
    }

    @Override
    public String getInfo(String key) {
        if(key.equals("plugin.name"))
            return ResTrans.getString("PLUG_CMD_SHELL_EXEC_NAME");
        if((key.equals("plugin.description"))
                || (key.equals("plugin.tooltip")))
            return ResTrans.getString("PLUG_CMD_SHELL_EXEC_DESC"); 

        if(key.equals("plugin.parameterTag"))
            return "shell-execute";
        if(key.equals("type"))
            return "PluginAction";

        return super.getInfo(key);
    }

    /**
     * Any failure before the program starts ends the method early. A null from VerifyData or a
     * false from translate returns without a dialog of its own here.
     */
    @Override
    public void createSession(Plugable launcher, Object parameters) {
        if(!(parameters instanceof ParametersShellExec)){
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                    "Parameters not know for this plugin", ResTrans.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        ParametersShellExec params = (ParametersShellExec)parameters;

        //  Find translator
        //
        PluginMTranslate plug = params.VerifyData(launcher);
        if(plug == null)
            return;
        Translator trans = plug.createTranslator(launcher, params.getTrParams());
        if(trans == null){
            JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                    ResTrans.getString("ERR_TRANSLATOR"), 
                    ResTrans.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        //  Create temporary file
        //
        File outFile;
        try {
            outFile = File.createTempFile("ShellExec", ".alt");
            // deleteOnExit is set at once because the program is not waited for and may still read
            // the file after this method returns. The file is removed only when the JVM exits.
            outFile.deleteOnExit();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                    ResTrans.getString("ERR_TMP_FILE"), 
                    ResTrans.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        //  Translate
        //
        if(!trans.translate(outFile, true)){
            return;
        }
        String outPath = outFile.getAbsolutePath();
        // Backslashes become forward slashes, so C:\Temp\ShellExec1.alt is passed as
        // C:/Temp/ShellExec1.alt in both launch modes.
        outPath = outPath.replace('\\', '/');
        // Every $file$ in the arguments becomes the quoted temporary path for the shell launch, so paths containing
        // spaces stay one argument; arguments without $file$ are passed unchanged.
        String args = ((params.getArgs().replaceAll("\\$file\\$", "\""+outPath+"\"")));
        //  Prepare execute
        //
        try {
            // In shell mode the quoted args string goes to JNIUtil.ShellExec together with the
            // executable and directory. A false result becomes an IOException, so both modes share
            // the error dialog below.
            if(params.isShellExec()){
                if(!JNIUtil.ShellExec(params.getExec(), args, params.getDir(), true))
                    throw new IOException("ShellExecute error ...");
            }
            else{
                String name = params.getExec();
                StringBuffer cmds = new StringBuffer(128+args.length());
                cmds.append(name);
                cmds.append(' ');
                // This appends the raw getArgs template, not args, so $file$ is still present and
                // is replaced token by token below without quotes.
                cmds.append(params.getArgs());

                // The command line is split on whitespace, so an executable path with spaces
                // breaks into several tokens; $file$ becomes the unquoted path within its token.
                StringTokenizer tokens = new StringTokenizer(cmds.toString());
                String[] cmdArray = new String[tokens.countTokens()];
                for(int i = 0; i < cmdArray.length; i++)
                    cmdArray[i] = tokens.nextToken().replace("$file$", outPath);
                // A null environment makes the child inherit this JVM's environment, and the child
                // starts in the configured directory.
                Process exec =  Runtime.getRuntime().exec(cmdArray,null,new File(params.getDir()));
                // The two CopyStream threads drain stdout and stderr to the console so the child
                // cannot block on a full pipe. The process is never waited for, and its exit code
                // is not read.
                Thread clearOut = new CopyStream("Out : "+name).setIn(exec.getInputStream()).setOut(System.out);
                Thread clearErr = new CopyStream("Err : "+name).setIn(exec.getErrorStream()).setOut(System.err);
                clearOut.start();
                clearErr.start();
            }
        } catch (IOException e) {
            // Reached when the shell launch reports failure or Runtime.exec cannot start the
            // program, for example when the executable is not found. The dialog shows a fixed
            // prefix followed by the exception message.
            StringBuffer mess = new StringBuffer(128);
            mess.append("Execute error : \n");
            mess.append(e.getMessage());
            JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(launcher.getWindow()), mess.toString());
        }
    }
}
