/*
 * Plugin action that translates a model into a temporary file with a chosen translator plugin,
 * then runs an external program on that file, either through a native shell-execute call or as a
 * child process. Its settings live in ParametersShellExec: the host gets defaults from
 * getDefaultParameters, edits them through changeParameters, and hands the result to
 * createSession. createSession checks the parameters, creates the translator, creates the temp
 * file, translates, and then launches the program, in that order, stopping at the first step that
 * fails.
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

public class PluginCmdShellExec extends AbstractPluginModel implements PluginMAction {

	public PluginCmdShellExec() {
		super();
	}

	/** @see com.ralrolin.cecilia.core.plugin.PluginMAction#withOption(Plugable) */
	public boolean withOption(Plugable current) {
		return false;
	}

	/** @see com.ralrolin.cecilia.core.plugin.PluginMAction#withParameters() */
	@Override
	public boolean withParameters() {
		return true;
	}

	/** @see com.ralrolin.cecilia.core.plugin.PluginMAction#getDefaultParameters(PluginManager) */
	@Override
	public Object getDefaultParameters(PluginManager plugManager) {
		return new ParametersShellExec();
	}

	/** @see com.ralrolin.cecilia.core.plugin.PluginMAction#changeParameters(PluginManager, Object) */
	public Object changeParameters(PluginManager parent, Object params) {
		assert withParameters();
		assert (params instanceof ParametersShellExec);
		// Edits are made on a copy, so a cancelled dialog leaves the caller's parameters
		// untouched. The copy is returned only when change reports true; otherwise the original
		// object comes back.
		ParametersShellExec clone = new ParametersShellExec((ParametersShellExec) params);
		if (clone.change(parent))
			return clone;
		return params;
	}

	/** @see com.ralrolin.cecilia.core.plugin.Plugable#getIOParameters() */
	@Override
	public IOParameters getIOParameters() {
		return ParametersShellExec.getIOParameters();
	}

	/** @see com.ralrolin.cecilia.core.plugin.Plugable#getInfo(String) */
	@Override
	public String getInfo(String key) {

		// The key must not be null, and any key not handled here falls through to the superclass.
		if (key.equals("plugin.name")) {
			return ResTrans.getString("PLUG_CMD_SHELL_EXEC_NAME"); //$NON-NLS-1$
		}
		if (key.equals("plugin.description") || key.equals("plugin.tooltip")) { //$NON-NLS-1$ //$NON-NLS-2$
			return ResTrans.getString("PLUG_CMD_SHELL_EXEC_DESC");
		}

		//key=> parameters-name
		if (key.equals("plugin.parameterTag")) { //$NON-NLS-1$
			return "shell-execute";
		}

		//the type of the plugin action
		if (key.equals("type")) { //$NON-NLS-1$
			return "PluginAction";
		}

		return super.getInfo(key);
	}

	/** @see com.ralrolin.cecilia.core.plugin.PluginMAction#createSession(Plugable, Object) */
	public void createSession(Plugable launcher, Object params) {

		if (!(params instanceof ParametersShellExec)) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					"Parameters not know for this plugin",
					ResTrans.getString("DEF_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		ParametersShellExec shellParams = (ParametersShellExec) params;

		//verifi tous les parametres
		PluginMTranslate plug = shellParams.VerifyData(launcher);
		// VerifyData returns null when a check fails, and the session then stops without showing a
		// dialog of its own.
		if (plug == null) {
			return;
		}

		//cree le translator
		Translator trans = plug.createTranslator(launcher, shellParams.getTrParams());
		if (trans == null) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResTrans.getString("ERR_TRANSLATOR"),
					ResTrans.getString("DEF_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		//create une fichier temporaire pour le resultat
		File outFile;
		try {
			// The .alt file stays while the JVM runs and is deleted at exit, so the launched
			// program can still read it after this method returns.
			outFile = File.createTempFile("ShellExec", ".alt");
			outFile.deleteOnExit();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResTrans.getString("ERR_TMP_FILE"),
					ResTrans.getString("DEF_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		//traduit les donnees
		if (trans.translate(outFile, true) == false)
			return;

		//recupere le chemin du fichier temp => driver
		String outPath = outFile.getAbsolutePath();
		// Backslashes become forward slashes before the path goes into the arguments, for example
		// C:\tmp\ShellExec1.alt becomes C:/tmp/ShellExec1.alt.
		outPath = outPath.replace('\\', '/');

		//construit la liste des arguments
		String args = shellParams.getArgs().replaceAll("\\$file\\$", "\"" + outPath + "\"");

		//lance en shell du fichier
		try {
			// This branch passes the whole argument string with $file$ replaced by the quoted
			// path. A false result is turned into an IOException so that it reaches the same error
			// dialog as launch failures.
			if (shellParams.isShellExec()) {
				if (!JNIUtil.ShellExec(shellParams.getExec(), args, shellParams.getDir(), true))
					throw new IOException("ShellExecute error ...");
			} else {
				//le nom du process a executer
				String name = shellParams.getExec();
				// The command line is split on whitespace, so an executable path with spaces is
				// split as well; $file$ becomes the unquoted path within its token.
				StringBuffer cmds = new StringBuffer(128 + args.length());
				// The command line is built from the raw arguments, not the substituted string,
				// because $file$ is replaced token by token below.
				cmds.append(name);
				cmds.append(" ");
				cmds.append(shellParams.getArgs());

				//lance le process
				StringTokenizer tokens = new StringTokenizer(cmds.toString());
				// For example, exec viewer with arguments "-open $file$ -v" gives the tokens
				// viewer, -open, C:/tmp/ShellExec1.alt and -v.
				String[] cmdArray = new String[tokens.countTokens()];
				for (int i = 0; i < cmdArray.length; i++)
					cmdArray[i] = tokens.nextToken().replace("$file$", outPath);
				// The process inherits the current environment because the environment argument is
				// null, and it runs in the configured directory. The method never waits for it to
				// finish.
				Process exec =
						Runtime.getRuntime().exec(
								cmdArray,
								null,
								new File(shellParams.getDir()));

				//les thread pour copier les flux
				Thread clearOut = new CopyStream("Out : " + name).setIn(exec.getInputStream()).setOut(System.out);
				Thread clearErr = new CopyStream("Err : " + name).setIn(exec.getErrorStream()).setOut(System.err);
				clearOut.start();
				clearErr.start();
			}
		}
		catch (IOException e) {
			StringBuffer mess = new StringBuffer(128);
			mess.append("Execute error : \n");
			mess.append(e.getMessage());

			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					mess.toString());
		}
	}

}
