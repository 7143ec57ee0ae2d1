package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModelBan;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.destination.DestinationRecord;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 *      Gestion des plugins pour la simulation de type Translator
 *
 *      Translator de simulation par defaut
 *
 *      Tous les outils de simulation utilise le Stepper de la librairie
 *
 * 		Script Ban utilise par defaut:
 *				- {@link #getNameOfBanScript()}	=> pour l'execution
 *				- {@link #getNameOfBanScriptCompiler()} => pour la compilation
 */

public abstract class PluginSimulTranslator extends AbstractPluginModelBan {

	/**
	 * Return the stream on a BAN script inside jar file at package mbsa
	 * @return the ban script
	 */
	protected InputStream getStreamOfBanScript() {
		// The script name is resolved relative to this class's package unless it starts with '/'.
		// The result is null when the resource is missing.
		return getClass().getResourceAsStream(getNameOfBanScript());
	}

	/**
	 * {@inheritDoc}
	 * @see com.ralrolin.cecilia.core.plugin.AbstractPluginModel#getInfo(String)
	 */
	@Override
	public String getInfo(String key) {
		if (key.equals("plugin.default")) {
			return "true";
		}
		return super.getInfo(key);
	}

	//---------------------------------------------------------------------------------------
	//----------------------------------- BAN SECTION ---------------------------------------
	//---------------------------------------------------------------------------------------

	/**
	 * Retourne le fichier ban pour l'execution.
	 * @return le fichier a executer ou null pour utiliser le fichier présent
	 * 			dans le jar.
	 */
	protected File getBanScript() {
		// Returning null here selects the script bundled in the jar.
		return null;
	}

	/**
	 * Prepare le Ban entry pour la compilation du modele.
	 */
	protected void prepareCompilBanEntry(
		Plugable launcher,
		IModel model,
		File resultFile,
		Object pluginParameters
	) {
		//recupere et init le ban entry
		BanEntry ban = getBanEntry();

		//initialise les options
		ban.setUserProperty(
			"altr.translate.ccf",
			Boolean.toString(TranslateOptions.withTranslateCCF(launcher)));
		ban.setUserProperty(
			"altr.dataflow.verify",
			Boolean.toString(TranslateOptions.withDataFlowVerify(launcher)));
		ban.setUserProperty(
			"altr.verify.before",
			TranslateOptions.listVerifyBefore(launcher, 2));
		ban.setUserProperty(
			"altr.verify.after",
			TranslateOptions.listVerifyAfter(launcher, 2));

		//initialise le model a executer
		ban.setUserProperty("altr.input", model.getFile().getAbsolutePath());
		ban.setUserProperty("altr.main", model.getName());
		ban.setUserProperty("altr.uid", Long.toString(model.getUID()));

		//fichier ou doit etre créé le stepper 
		ban.setUserProperty("altr.stepper.file", resultFile.getAbsolutePath());

		//limite le nombre de log si ban limite si aucune donnee deja spÃ©cifie ...
		ban.setUserProperty("altr.log.class", DestinationRecord.class.getName());
		ban.setUserProperty("altr.log.format", "txt");
		ban.setUserProperty("altr.log.opt.key", "Limit");
		ban.setUserProperty("altr.log.opt.val", "100");

		//prepare le BanEntry
		prepareSimulBanEntry(ban, launcher);

		//recupere les properties des plugins s'il y en a
		if ((pluginParameters != null) && (pluginParameters instanceof Map)) {
			//parametre ajoute a la configuration
			Iterator iParam = ((Map) pluginParameters).entrySet().iterator();
			while (iParam.hasNext()) {
				Map.Entry entryParam = (Map.Entry) iParam.next();
				ban.setUserProperty(entryParam.getKey().toString(), entryParam.getValue().toString());
			}
		}
	}

	/**
	 * Prepare le Ban entry pour l'execution propre Ã  la simulation.
	 * @param ban
	 * @param launcher
	 */
	protected void prepareSimulBanEntry(BanEntry ban, Plugable launcher) {

		//recupere les options de simulation
		//- flag determinist
		ban.setUserProperty(
			"stepper.determinist.auto",
			Boolean.toString(PlugableUtility.getBoolOpt(launcher, OPT_DETERMINIST, false)));

		//- resolution des conflits
		ban.setUserProperty(
			"stepper.conflict.sheduler",
			Boolean.toString(PlugableUtility.getBoolOpt(launcher, OPT_EXC_CONFLICT, false)));

		//- nombre de boucle max en instantanÃ© 
		String chgMax = PlugableUtility.getStrOpt(launcher, OPT_FIXPOINT_LOOP_MAX, "5");
		try {
			int value = Integer.parseInt(chgMax);
			// The fixpoint loop count is capped at 1000. Zero, a negative number or text that is
			// not a number leaves stepper.fixpoint.loop unset, so the script default applies.
			if (value > 1000)
				value = 1000;
			if (value > 0)
				ban.setUserProperty("stepper.fixpoint.loop", Integer.toString(value));
		}
		catch (NumberFormatException e) {
			//ignore
		}

		//- onpeut avoir une limite automatique d'instantané
		ban.setUserProperty(
			"stepper.instantaneous.auto",
			Boolean.toString(PlugableUtility.getBoolOpt(launcher, Stepper.OPTION_INSTANTANEOUS_AUTO, true)));

		String instLoop =
			PlugableUtility.getStrOpt(
				launcher,
				Stepper.OPTION_INSTANTANEOUS_LOOP,
				Integer.toString(100));
		try {
			int value = Integer.parseInt(instLoop);
			// Only a positive instantaneous loop count is passed on; anything else, including text
			// that is not a number, leaves the property unset.
			if (value > 0)
				ban.setUserProperty("stepper.instantaneous.loop", Integer.toString(value));
		}
		catch (NumberFormatException e) {}
	}

	/**	 
	 * @see com.ralrolin.cecilia.core.plugin.AbstractPluginModelBan#catchBanException(Plugable, BanProcessException, Object[])
	 */
	protected void catchProcessBanException(
		Plugable launcher,
		BanProcessException e,
		IModel model
	) {

		//- recupere les logs
		BanEntry ban = getBanEntry();
		Object logger = ban.getIdObject("altr-log-ref");
		if ((logger != null) && (logger instanceof DestinationRecord)) {
			//- verifie que ce soit d'un parsage de message ...
			DestinationRecord dest = (DestinationRecord) logger;
			// An empty record list counts as no log, so the default exception handling runs
			// instead.
			if ((dest == null) || (dest.getNbrRecord() <= 0)) {
				logger = null;
			} else {
				//- montre les logs + message
				BanTranslateHelper.showParseError(launcher, model, dest.getRecords(), e.getMessage());
			}
		}

		//- sinon app_catchBanException par defaut
		if (logger == null) {
			// This is the fallback when no DestinationRecord with records was found under
			// altr-log-ref.
			super.catchBanException(launcher, e, new Object[0]);
		}
	}

	//---------------------------------------------------------------------------------------
	//---------------------------- SIULATION OPTION SECTION ---------------------------------
	//---------------------------------------------------------------------------------------

	/** option de simulation : automatic determinist **/
	public static final String OPT_DETERMINIST = PluginSimulTranslator.class.getName() + "#Determinist";

	/** option de simulation : resolution des conflits **/
	public static final String OPT_EXC_CONFLICT = PluginSimulTranslator.class.getName() + "#ExcConflict";

	/** option de simulation: nombre de boucle en instantané**/
	public static final String OPT_FIXPOINT_LOOP_MAX = PluginSimulTranslator.class.getName() + "#FixPointLoopMax";

	/**
	 * Cree le stepper a partir d'un modele compile en executant le script BAN du compilateur.
	 * @return le stepper obtenu ou null en cas d'erreur
	 */
	protected Stepper createCompiledStepper(
		Plugable launcher,
		File compil,
		Object parameters,
		IModel iModel
	) {
		//le ban entry
		try {
			// A fresh BanEntry replaces _ban on every call, so state from an earlier run is not
			// kept. A missing licence ends the call with null.
			_ban = new BanEntry();
		}
		catch (BanLicenseException e) {
			showErrorMessage(launcher, "ERR_BAN_LICENSE", e, new Object[0]);
			return null;
		}

		try {
			//prepare l'execution
			prepareSimulBanEntry(_ban, launcher);

			//quelques donnees supplementaires ...
			_ban.setUserProperty("altr.stepper.file", compil.getAbsolutePath());
			_ban.setUserProperty("altr.input", iModel.getFile().getAbsolutePath());
			_ban.setUserProperty("altr.uid", Long.toString(iModel.getUID()));

			//affecte les paramÃ¨tres
			if (parameters instanceof Map) {
				Iterator iParam = ((Map) parameters).entrySet().iterator();
				while (iParam.hasNext()) {
					Map.Entry param = (Map.Entry) iParam.next();
					_ban.setUserProperty(param.getKey().toString(), param.getValue().toString());
				}
			}

			//execute le script
			String nameOfBanScript = getNameOfBanScriptCompiler();
			BanInputStream stream =
				new BanInputStream(getClass().getResourceAsStream(nameOfBanScript), nameOfBanScript);
			_ban.execute(stream);

			//retourne le stepper obtenu
			return (Stepper) _ban.getIdObject("stepper-id");

			//gere les exceptions
		}
		catch (BanProcessException e) {
			catchBanException(launcher, e, new Object[]{iModel});
		}
		catch (Throwable e) {
			showErrorMessage(launcher, "ERR_BAN_LAUNCH", e, new Object[0]);
			//affiche l'erreur dans le log
			ResTrans.LOG.log(Level.INFO, "Exception during create compil stepper", e);
		}
		//en cas d'exception retourne null

		return null;
	}

	/**
	 * Retourne le nom du script BAN utilisé par defaut pour executer le compilator.
	 * Par defaut retourne "BanScriptCompiler.xml".
	 * Doit retourner la même valeur au sein d'un outils de simulation. 
	 *
	 * @return le chemin du fichier pour executer le compilator.
	 */
	protected String getNameOfBanScriptCompiler() {
		return "BanScriptCompiler.xml";
	}

}
