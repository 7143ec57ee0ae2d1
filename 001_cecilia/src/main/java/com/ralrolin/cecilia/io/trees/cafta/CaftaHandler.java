package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gestionnaire haut-niveau de l'import CAFTA.
 *
 */
public class CaftaHandler {

	/**
	 * LOG
	 */
	public static Logger _LOG = Logger.getLogger(CaftaHandler.class.getPackage().getName());

	/**
	 * Usine de fabrication des données persistantes de CECILIA<br>
	 * utilisée pour créer de nouveaux évènements et des formules de lois
	 */
	private final CECFactory _cecFactory;

	/**
	 * Les trois fichiers CAFTA en entrée
	 */
	private final File[] _arrayFiles;

	/**
	 * Login de l'utilisateur courant
	 */
	private final String _login;

	/**
	 * Derniere date de modification de l'ensemble des fichiers ecrits par l'arbre a importer
	 */
	private Date _currentDate;

	/**
	 * Liste des arbres de défaillance CECILIA représentés par les équations
	 */
	private List<FTEquation> _listFTEquation;

	/**
	 * Constructeur du gestionnaire haut-niveau de l'import CAFTA.
	 *
	 * @param factory Usine de fabrication des données persistantes de CECILIA<br>
	 * utilisée pour créer de nouveaux évènements et des formules de lois
	 * @param files Les trois fichiers CAFTA d'arbres en entrée (fichiers texte)
	 * @param login Login de l'utilisateur courant
	 */
	public CaftaHandler(CECFactory factory, File[] files, String login) {
		this._cecFactory = factory;
		this._arrayFiles = files;
		this._login = login;
	}

	/**
	 * Traite tous les fichiers en entrée.
	 *
	 * @param listMsg Liste des messages d'erreur éventuels (initialement vide)
	 * @return 'true' si aucune erreur n'eut lieu, 'false' sinon
	 */
	public boolean treatment(List<GeneralError<File>> listMsg) {
		boolean result = true;
		// The first two files are required; the array must hold at least two entries.
		final File basicEventFile = this._arrayFiles[0];
		final File gatesFile = this._arrayFiles[1];
		try {
			final CaftaBasicEventReader readerEvent = new CaftaBasicEventReader(basicEventFile, this._cecFactory);
			readerEvent.treatFile();
			final List<FTVariable> ftEvents = readerEvent.getListEvents();
			this._currentDate = readerEvent.getDate();
			final Map<String, List<CaftaException>> warnings = readerEvent.getMapWarnings();
			// Gates are read after the events because input resolution looks events up by name.
			final CaftaGatesInputsReader readerGates = new CaftaGatesInputsReader(gatesFile, this._cecFactory, ftEvents);
			readerGates.treatFile();
			final Map<String, FTVariable> map = readerGates.getVarsNameToVarsMap();
			// Keeps the most recent date among the files read.
			this._currentDate = readerGates.getDate().after(this._currentDate) ? readerGates.getDate() : this._currentDate;
			addWarnings(warnings, readerGates.getMapWarnings());

			File gatesDescFile = null;
			// The description file is optional and is read only when a third non-null entry is
			// present.
			if ((this._arrayFiles.length == 3) && (this._arrayFiles[2] != null)) {
				gatesDescFile = this._arrayFiles[2];
				final CaftaGatesDescReader readerGatesDesc = new CaftaGatesDescReader(gatesDescFile, map);
				readerGatesDesc.treatFile();
				this._currentDate = readerGatesDesc.getDate().after(this._currentDate) ? readerGatesDesc.getDate() : this._currentDate;
				addWarnings(warnings, readerGatesDesc.getMapWarnings());
			}
			// Trees are extracted after the descriptions are applied, so the labels end up in the
			// equations.
			final List<List<FTVariable>> allVars = readerGates.getAllVariables();
			final Map<List<FTVariable>, List<CaftaException>> mapFTVarsToWarnings = createMapFTVarsToWarnings(allVars, warnings);
			final List<CaftaException> warningsList = new ArrayList<>();
			for (final List<CaftaException> list : warnings.values()) {
				warningsList.addAll(list);
			}
			// Every warning is reported to the user, including warnings on variables that belong
			// to no tree.
			for (final CaftaException warning : warningsList) {
				_LOG.log(Level.WARNING, warning.displayMessage());
				listMsg.add(new GeneralError<>(getFileFromOrigin(warning), warning.displayUserFriendlyMsg(), MsgType.WARNING));
			}
			this._listFTEquation = new ArrayList<>();
			for (final Map.Entry<List<FTVariable>, List<CaftaException>> entry : mapFTVarsToWarnings.entrySet()) {
				final List<FTVariable> listVars = entry.getKey();
				final List<CaftaException> listException = entry.getValue();
				final FTEquation equation = new FTEquation(null);

				final DBLogs.DBLogsManager logsManager = new DBLogs.DefaultManager(this._login, equation.getLogs());
				for (final CaftaException exception : listException) {
					logsManager.addLog(DBLogs.DBLevel.WARNING, exception.getMessage());
				}

				equation.setVariables(listVars, logsManager, false);
				// An equation with a loop is reported as an error and left out of the result, but
				// the remaining equations are still kept.
				if (equation.withLoopDefinition()) {
					final CaftaException warning = new CaftaException(null, ResMsgCafta.getString("CAFTA_ERROR_LOOP_DETECTED"), -1); //$NON-NLS-1$
					listMsg.add(new GeneralError<>(getFileFromOrigin(warning), warning.displayUserFriendlyMsg(), MsgType.ERROR));
					result = false;
				} else {
					this._listFTEquation.add(equation);
				}
			}

			for (final FTEquation eq : this._listFTEquation) {
				String rootName = eq.getTopEvent().getName();
				int indexChar = DBFactory.verifyName(rootName);
				// Name correction applies only when the system property is set. verifyName returns
				// 0 for a valid name and otherwise the offending character.
				if ((indexChar != 0) && Boolean.getBoolean("cecilia.import.Xml6AutoCorrectName")) { //$NON-NLS-1$
					rootName = DBFactory.convertName(rootName);
					indexChar = DBFactory.verifyName(rootName);
				}
				if (indexChar != 0) {
					final CaftaException warning = new CaftaException(null, ResMsgCafta.msgFormat("CAFTA_ERROR_ROOT_SYNTAX_NAME", rootName, (char) indexChar), -1); //$NON-NLS-1$
					listMsg.add(new GeneralError<>(getFileFromOrigin(warning), warning.displayUserFriendlyMsg(), MsgType.ERROR));
					result = false;
				}
			}
		} catch (final CaftaException exc) {
			listMsg.add(new GeneralError<>(getFileFromOrigin(exc), exc.displayMessage(), MsgType.FATAL));
			result = false;
		}
		return result;
	}

	/**
	 * Renvoie la liste des équations sous forme d'objet <i>FTEquation</i>.
	 *
	 * @return La liste des équations sous forme d'objet <i>FTEquation</i>
	 */
	public final List<FTEquation> getListFTEquation() {
		return this._listFTEquation;
	}

	/**
	 * Renvoie la derniere date de modification de l'ensemble des fichiers ecrits par l'arbre a importer.
	 *
	 * @return La derniere date de modification de l'ensemble des fichiers
	 */
	public final Date getDate() {
		return this._currentDate;
	}

	/**
	 * Renvoie le fichier CAFTA incriminé dans l'exception passée en paramètre.
	 *
	 * @param warning Exception CAFTA concernant l'un des fichiers en entrée
	 * @return Le fichier CAFTA incriminé dans l'exception passée en paramètre
	 */
	public final File getFileFromOrigin(CaftaException warning) {
		CaftaException.OriginTypeFile origin = warning.getOriginException();
		// Warnings without an origin fall back to the origin of their CaftaException cause.
		// Without either, no file is associated.
		if ((origin == null) && (warning.getCause() instanceof CaftaException)) {
			origin = ((CaftaException) warning.getCause()).getOriginException();
		}
		if (origin == null) {
			return null;
		}
		switch (origin) {
		case BASIC_EVNTS:
			return this._arrayFiles[0];
		case GATE_INPUTS:
			return this._arrayFiles[1];
		case GATE_DESCRS:
			// Requires a third file entry; if the array has only two entries, this throws.
			return this._arrayFiles[2];
		default:
			assert false;
		}
		return null;
	}

	/**
	 * Creation d'une table d'association entre liste de variables (un arbre CECILIA) et liste d'avertissements sur la génération d'un nouvel arbre CECILIA.
	 *
	 * @param allVars Liste de listes de variables (CECILIA)
	 * @param mapWarnings Table associant nom de variables et liste d'avertissements
	 * @return Une table associant liste de variables (CECILIA) et liste d'avertissements
	 */
	private Map<List<FTVariable>, List<CaftaException>> createMapFTVarsToWarnings(List<List<FTVariable>> allVars, Map<String, List<CaftaException>> mapWarnings) {
		final Map<List<FTVariable>, List<CaftaException>> map = new LinkedHashMap<>();
		for (final List<FTVariable> listVars : allVars) {
			final List<CaftaException> warns = new ArrayList<>();
			for (final FTVariable var : listVars) {
				// Warnings are matched by variable name, so a variable shared by several trees
				// adds its warnings to each of them.
				final List<CaftaException> warningsOfFT = mapWarnings.get(var.getName());
				if (warningsOfFT == null) {
					continue;
				}
				warns.addAll(warningsOfFT);

			}
			map.put(listVars, warns);
		}
		return map;
	}

	/**
	 * Ajout d'avertissements sur l'import CAFTA...
	 *
	 * @param warnings Liste des avertissements associées aux cas ou le logiciel générique ne peut retrouver le comportement exact de la donnée CAFTA
	 * @param warningsToAdd Liste d'avertissements à ajouter
	 */
	private final void addWarnings(Map<String, List<CaftaException>> warnings, Map<String, List<CaftaException>> warningsToAdd) {
		for (final Map.Entry<String, List<CaftaException>> entry : warningsToAdd.entrySet()) {
			final String nameVar = entry.getKey();
			final List<CaftaException> listException = entry.getValue();
			// Existing lists are extended in place; otherwise the reader's own list is stored and
			// may be extended by later calls.
			if (warnings.get(nameVar) != null) {
				warnings.get(nameVar).addAll(listException);
			} else {
				warnings.put(nameVar, listException);
			}
		}
	}

}
