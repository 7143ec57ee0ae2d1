/*
 * Gives inference plugins shared services: finding the translator and stepper plugins through the
 * launcher, building a translator, and reporting stepper errors. A lookup returns null when the
 * plugin is absent or of the wrong type. The translator-related and error-display dialogs are
 * skipped when _displayMsg is false. An error whose message carries a line number is shown at that
 * source line through the translator; otherwise it goes in a plain or scrolling dialog.
 */
package com.ralrolin.cecilia.plugin.mbsa.cstepper;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;

import java.awt.Dimension;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Interface de plugin de <b>Cecilia</b>.
 * <BR>Cette classe invoque le stepper du module et gere les erreurs.
 */
public abstract class PluginInference extends AbstractPluginModel
{
	/** Flag d'affhichage des messages */
	protected boolean  _displayMsg	= true;

	/** Nom du plugin de traduction */
	private static final String TRANSLATOR		= "com.ralrolin.cecilia.plugin.mbsa.translator.TranslatePluginGeneric";
	/** Identificateur de dependance du plugin d'un stepper */
	protected static final String DEPEND_STEP	= "com.ralrolin.cecilia.plugin.mbsa.cstepper.opt.PluginStepperInference";

	/**
	 * Constructeur minimal.
	 */
	protected PluginInference()
	{}

	/**
	 * Retourne le plugin de traduction s'il est disponible, sinon null.
	 */
	protected PluginModel verifyPluginTranslator(Plugable launcher)
	{
		// The lookup key is the fixed translator class name, so only that plugin is accepted.
		PluginModel plugTrans	= launcher.getPlugin(TRANSLATOR);

		if (   plugTrans != null
			&& plugTrans instanceof PluginMTranslate)
			return plugTrans;
		if (_displayMsg)
			JOptionPane.showMessageDialog(	JOptionCecilia.getTopContainerOf(launcher.getWindow()),
											ResCStep.getString("ERR_PLUG_TRANSLATE") + "\n   [" + TRANSLATOR + "]",
											ResCStep.getString("DEF_TITLE"),
											JOptionPane.ERROR_MESSAGE);
		return null;
	}

	/**
	 * Returns null in two cases: the translator plugin is missing, or it produces no translator.
	 * Only the second case is reported here, because verifyPluginTranslator already reports the
	 * first.
	 */
	protected Translator createTranslator(Plugable launcher)
	{
		PluginModel plugTrans	= verifyPluginTranslator(launcher);

		if (plugTrans == null)
			return null;

		// Passes null as the second argument to the plugin's factory.
		Translator trans	= ((PluginMTranslate)plugTrans).createTranslator(launcher, null);
		if (trans == null)
		{
			if (_displayMsg)
				JOptionPane.showMessageDialog(	JOptionCecilia.getTopContainerOf(launcher.getWindow()),
												ResCStep.getString("ERR_TRANSLATOR"),
												ResCStep.getString("DEF_TITLE"),
												JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return trans;
	}

	protected File createFile(Plugable launcher)
	{
		// Delegates to the inherited three-argument createFile with "CStepper" and ".alt" as its
		// fixed arguments.
		return createFile(launcher,"CStepper",".alt");
	}

	/**
	 * Affiche l'erreur detectee.
	 * @param launcher	L'invocateur.
	 * @param trans		Le traducteur (si !=null)
	 * @param exc		L'erreur detectee.
	 */
	protected void displayError(Plugable launcher, Translator trans, StepperException exc)
	{
		if (!_displayMsg)
			return;

		int		line	=  -1;
		String	mess	= exc.getMessage();

		// Extrait le numero de ligne d'un message de la forme "fichier: ligne: message"
		Pattern	pattern	= Pattern.compile("^(\\p{Alpha}:)?[^:]+:\\s*([0-9]+)\\s*:\\s*([.\n]*)");
				if (pattern != null)
				{
					Matcher	match	= pattern.matcher(mess);

					if (match.find())
					{
						String str	= match.group(2);

						line	= Integer.parseInt(str);
						// Group 3 begins right after the spaces that follow the second colon.
						// Cutting the message there removes the "file: line:" prefix.
						mess	= mess.substring(match.start(3));
					}
				}
		// The error is shown at its source line only when both a translator and a parsed line
		// number exist.
		if (trans != null && line != -1)
			trans.displayOriginalLine(	line,
										mess,
										ResCStep.getString("DEF_TITLE"));
		else if (mess.length() > 80)
		{
			// Messages over 80 characters go in a wrapping, read-only text area inside a 400x200
			// scroll pane, so a long text cannot stretch the dialog.
			JTextArea	ctrlMess= new JTextArea();

				ctrlMess.setLineWrap(true);
				ctrlMess.setWrapStyleWord(false);
				ctrlMess.setEditable(false);
				ctrlMess.setText(mess);
			JScrollPane	scrMess	= new JScrollPane(ctrlMess);
				scrMess.setPreferredSize(new Dimension(400, 200));
			JOptionPane.showMessageDialog(	JOptionCecilia.getTopContainerOf(launcher.getWindow()),
											scrMess,
											ResCStep.getString("DEF_TITLE"),
											JOptionPane.ERROR_MESSAGE);
		}
		else JOptionPane.showMessageDialog(	JOptionCecilia.getTopContainerOf(launcher.getWindow()),
											mess,
											ResCStep.getString("DEF_TITLE"),
											JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Cree un stepper si possible !!!
	 */
	protected Stepper createBanStepper(Plugable launcher)
	{
		PluginModel	plugin = launcher.getPlugin(DEPEND_STEP);

		if (plugin != null && plugin instanceof PluginMStepper)
			return ((PluginMStepper)plugin).createStepper(launcher,null);

		// This dialog is shown whatever the value of _displayMsg, and the caller then receives
		// null.
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), ResCStep.getString("ERR_DEPEND_STEPPER") + "\n   [" + DEPEND_STEP + "]");
		return null;
	}

}
