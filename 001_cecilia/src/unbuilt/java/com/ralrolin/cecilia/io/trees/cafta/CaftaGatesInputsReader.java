package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.law.Law;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class CaftaGatesInputsReader extends AbstractCaftaReader {

	/**
	 * Liste des évènements
	 */
	private final List<FTVariable> _listEvents;

	/**
	 * Ensemble de tous les évènements/variables.
	 */
	private final Map<String, FTVariable> _varsNameToVars;

	/**
	 * Manager de données persistantes de loi <br>
	 * utilisé pour créer des évènements et des formules de lois
	 */
	private final CLawManager _lawManager;

	private final Map<FTVariable, List<String>> _mapVarToInputs;

	/**
	 * Constructeur du lecteur de fichier des connexions de portes.
	 *
	 * @param fileToTreat Fichier CAFTA des connexions de portes (au "format" texte)
	 * @param factory Usine de fabrication des données persistantes de CECILIA<br>
	 * utilisée pour créer de nouveaux évènements et des formules de lois
	 * @param events Liste des évènements lues dans le CAFTA en entée
	 */
	public CaftaGatesInputsReader(File fileToTreat, CECFactory factory, List<FTVariable> events) {
		super(fileToTreat);
		this._listEvents = events;
		this._lawManager = factory.getLawManager();
		this._varsNameToVars = new LinkedHashMap<>();
		this._mapVarToInputs = new LinkedHashMap<>();
	}

	@Override
	protected void readFile(List<String> header, LineNumberReader reader) throws IOException, CaftaException {
		final Map<FTVariable, Integer> mapVarToLine = new LinkedHashMap<>();
		final List<FTVariable> listGates = new ArrayList<>();
		final Map<FTVariable, String> mapVarToSpecialType = new LinkedHashMap<>();

		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().isEmpty()) {
				CaftaHandler._LOG.log(Level.FINEST, ResMsgCafta.getString("CAFTA_IMPORT_END_GATES_INPUT")); //$NON-NLS-1$
				break;
			}
			final String[] splitLine = line.split("\t"); //$NON-NLS-1$
			if (splitLine == null || splitLine.length == 0) {
				continue;
			}
			final int lineIdx = reader.getLineNumber();
			final FTVariable currentData = new FTVariable();
			// Gate
			final String gateName = getStrFromArray(null, splitLine, header.indexOf("Gate"), lineIdx, header, true); //$NON-NLS-1$
			if (gateName == null || gateName.isEmpty()) {
				continue;
			}
			if (gateName.contains("'")) { //$NON-NLS-1$
				throw new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_ERROR_QUOTE_IN_EVENT", gateName), lineIdx); //$NON-NLS-1$
			}
			currentData.setName(gateName);
			// Type
			final String gateType = getStrFromArray(currentData, splitLine, getIdxHeader(header, "Type", "Gate Type"), lineIdx, header, true); //$NON-NLS-1$ //$NON-NLS-2$
			if (gateType == null || gateType.isEmpty()) {
				continue;
			}

			int indexInputs = getIdxHeader(header, "Inputs", "Inputs..."); //$NON-NLS-1$ //$NON-NLS-2$
			final List<String> inputs = new ArrayList<>();
			// Every column from the inputs column to the end of the line is an input, so the
			// number of inputs equals the number of trailing columns. If the inputs index is past
			// the line length, this loop never stops.
			while (indexInputs != splitLine.length) {
				final String input = splitLine[indexInputs++];
				inputs.add(input);
			}

			FTDefinition.Type type = _allGates.get(gateType);
			int value = -1;
			// A "COMn" type is read as an at-least-n gate, so "COM3" gives KOFN with at-least 3. A
			// bare "COM" gets a warning and defaults to 2, and a non-numeric suffix makes parseInt
			// throw.
			if (type == null && gateType.startsWith("COM")) { //$NON-NLS-1$
				type = FTDefinition.Type.KOFN;
				final String valueStr = gateType.replace("COM", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (valueStr.isEmpty()) {
					addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_UNKNOWN_FACTOR_KOON", gateName), lineIdx)); //$NON-NLS-1$
					value = 2;
				} else {
					value = Integer.parseInt(valueStr);
				}
			} else if (type == null) {
				// An unrecognised type is kept as OR with a warning rather than aborting the
				// import.
				addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_UNKNOWN_TYPE", gateName, gateType), lineIdx)); //$NON-NLS-1$
				type = FTDefinition.Type.OR;
			} else if (GATES_NEGATIV_PART.contains(gateType)) {
				mapVarToSpecialType.put(currentData, gateType);
			} else if (NOT_SUPPORTED_TYPES.contains(gateType)) {
				addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_NOT_SUPPORTED_TYPE", gateName, gateType, type.getLabel()), lineIdx)); //$NON-NLS-1$
			}
			final FTDefinition ftDef = new FTDefinition(type, new ArrayList());
			if (value != -1) {
				ftDef.setAtLeast(value);
			}
			currentData.setDefinition(ftDef);
			listGates.add(currentData);
			this._mapVarToInputs.put(currentData, inputs);
			// The line number is kept per gate so that warnings raised in the second pass can
			// still name the source line.
			mapVarToLine.put(currentData, reader.getLineNumber());
			this._varsNameToVars.put(currentData.getName(), currentData);
			putNewWarnings(currentData, new ArrayList<>(getWarnings()));
			this.getWarnings().clear();
		}

		// Events are added after the gates, so an event with the same name as a gate replaces it
		// for input lookup.
		for (final FTVariable event : this._listEvents) {
			this._varsNameToVars.put(event.getName(), event);
		}
		// The second pass runs only after the whole file has been read, so a gate can list inputs
		// that appear later in the file.
		for (final FTVariable var : listGates) {
			final List<String> inputs = this._mapVarToInputs.get(var);
			final FTDefinition varDef = var.getDefinition();
			final List<FTVariableAbstract> varSons = new ArrayList<>();
			final int lineIdx = mapVarToLine.get(var);
			for (final String input : inputs) {
				FTVariable varSon = this._varsNameToVars.get(input);
				if (varSon == null) {
					// An input declared nowhere becomes a generated basic event and is registered,
					// so later references reuse the same object.
					varSon = createDefaultEvent(input);
					this._varsNameToVars.put(input, varSon);
					putNewWarnings(varSon, Arrays.asList(new CaftaException(getOriginException(),
							ResMsgCafta.msgFormat("CAFTA_WARNING_MISSING_DECL_VAR", input, var.getName(), lineIdx), lineIdx))); //$NON-NLS-1$
				}
				varSons.add(varSon);
			}
			final String specialType = mapVarToSpecialType.get(var);
			if (specialType != null) {
				createSpecialGate(var, specialType, varSons, lineIdx);
				continue;
			}
			varDef.setArgs(varSons);
		}
	}

	@Override
	protected String getHeaderLine() {
		return "Fault Tree List Report (Depth First)"; //$NON-NLS-1$
	}

	@Override
	protected List<String> missingHeaders(List<String> headers) {
		final List<String> missingHeaders1 = new ArrayList<>(LIST_HEADERS_GATES_1);
		final List<String> missingHeaders2 = new ArrayList<>(LIST_HEADERS_GATES_2);
		for (final String header : headers) {
			missingHeaders1.remove(header);
			missingHeaders2.remove(header);
		}
		// On prend le résultat qui voit sa liste se vider le plus
		if (!missingHeaders1.isEmpty() && (missingHeaders1.size() >= missingHeaders2.size())) {
			if (!missingHeaders2.isEmpty() && (missingHeaders2.size() >= missingHeaders1.size())) {
				final List<String> returnResult = new ArrayList<>();
				for (final String missingHeader : missingHeaders1) {
					if (missingHeader.equals("Type")) { //$NON-NLS-1$
						returnResult.add("Type ou Gate Type"); //$NON-NLS-1$
					} else if (missingHeader.equals("Inputs...")) { //$NON-NLS-1$
						returnResult.add("Inputs... ou Inputs"); //$NON-NLS-1$
					}
				}
				return returnResult;
			}
			return missingHeaders2;
		}
		return missingHeaders1;
	}

	@Override
	protected CaftaException.OriginTypeFile getOriginException() {
		return CaftaException.OriginTypeFile.GATE_INPUTS;
	}

	/**
	 * Renvoie la liste de listes des variables de toutes les équations.
	 *
	 * @return La liste de listes des variables de toutes les équations
	 */
	public final List<List<FTVariable>> getAllVariables() {
		final List<List<FTVariable>> getVarsByRoots = new ArrayList<>();

		// On récupère toutes les entrées de toutes les portes
		final Collection<String> allInputs = new LinkedHashSet<>();
		for (final List<String> allInput : this._mapVarToInputs.values()) {
			for (final String input : allInput) {
				allInputs.add(input);
			}
		}

		// A root is a gate that no other gate lists as an input. Each root yields one list of
		// variables, so one tree.
		final Collection<FTVariable> roots = new LinkedHashSet<>();
		for (final FTVariable ftVar : this._mapVarToInputs.keySet()) {
			final String varName = ftVar.getName();
			if (!allInputs.contains(varName)) {
				roots.add(ftVar);
				ftVar.setRoot(true);
			}
		}
		for (final FTVariable root : roots) {
			final List<FTVariable> extract = root.extractVariables();
			// The first extracted variable is marked as root as well.
			extract.get(0).setRoot(true);
			getVarsByRoots.add(extract);
		}
		return getVarsByRoots;
	}

	/**
	 * Renvoie l'ensemble de tous les évènements/variables (indexé par le nom des variables).
	 *
	 * @return L'ensemble de tous les évènements/variables
	 */
	public Map<String, FTVariable> getVarsNameToVarsMap() {
		return this._varsNameToVars;
	}

	/**
	 * Maps file gate types to internal types. Several types share AND or OR and only keep their
	 * meaning through the negation rewrite or the not-supported warning.
	 */
	private static Map<String, FTDefinition.Type> _allGates = new LinkedHashMap<>();

	static {
		_allGates.put("OR", FTDefinition.Type.OR); //$NON-NLS-1$
		_allGates.put("AND", FTDefinition.Type.AND); //$NON-NLS-1$
		_allGates.put("NOT", FTDefinition.Type.NOT); //$NON-NLS-1$
		_allGates.put("XOR", FTDefinition.Type.XOR); //$NON-NLS-1$
		_allGates.put("ANOT", FTDefinition.Type.NAND); //$NON-NLS-1$
		_allGates.put("ONOT", FTDefinition.Type.NOR); //$NON-NLS-1$
		_allGates.put("EQU", FTDefinition.Type.OR); //$NON-NLS-1$
		_allGates.put("PAG", FTDefinition.Type.AND); //$NON-NLS-1$
		_allGates.put("AANB", FTDefinition.Type.AND); //$NON-NLS-1$
		_allGates.put("ANAB", FTDefinition.Type.AND); //$NON-NLS-1$
		_allGates.put("ONAB", FTDefinition.Type.OR); //$NON-NLS-1$
		_allGates.put("OANB", FTDefinition.Type.OR); //$NON-NLS-1$
		_allGates.put("INH", FTDefinition.Type.AND); //$NON-NLS-1$
	}

	private final FTVariable createDefaultEvent(String name) {
		final FTVariable ftVar = new FTVariable();
		final FTEvent event = new FTEvent();
		event.setVariable(ftVar);
		// The generated event gets a law created with -1.
		final Law law = this._lawManager.createLaw(-1);
		event.setOccurrence(law);
		ftVar.setEvent(event);
		ftVar.setName(name);
		ftVar.setLabel(ResMsgCafta.getString("CAFTA_IMPORT_AUTOGENERATED_EVENT")); //$NON-NLS-1$
		return ftVar;
	}

	/**
	 * Gestion des portes spéciales dont la partie négative est exprimée à l'aide d'une nouvelle porte NOT.
	 *
	 * @param var Porte impliquée
	 * @param specialType Type spécial de porte associé
	 * @param varSons Variables (évènements/portes) sollicitées dans la définition de la porte
	 * @param line Ligne de fichier impliquée
	 */
	private void createSpecialGate(FTVariable var, String specialType, List<FTVariableAbstract> varSons, int line) {
		final FTDefinition varDef = var.getDefinition();
		// Negation rewriting needs exactly two children. With any other count, the children are
		// kept unchanged and a warning is attached.
		if (varSons.size() != 2) {
			final List<CaftaException> errors = new ArrayList<>();
			errors.add(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_WRONG_NUMBER_OF_SONS", var.getName(), specialType), line)); //$NON-NLS-1$
			putNewWarnings(var, errors);
			varDef.setArgs(varSons);
			return;
		}

		final FTVariable varIntermediate = new FTVariable();
		String nameIntermediate = null;
		// ONAB and ANAB negate the first child; the other special types negate the second.
		final boolean notA = specialType.equals("ONAB") || specialType.equals("ANAB"); //$NON-NLS-1$ //$NON-NLS-2$
		if (notA) {
			nameIntermediate = "Not" + varSons.get(0).getName(); //$NON-NLS-1$
		} else {
			nameIntermediate = "Not" + varSons.get(1).getName(); //$NON-NLS-1$
		}
		int i = 1;
		// Name clashes are resolved by a numeric suffix. For example, if "NotA" and "NotA1" both
		// exist, the result is "NotA2".
		if (this._varsNameToVars.get(nameIntermediate) != null) {
			nameIntermediate += i;
		}
		// Remplace le suffixe numérique par le suivant tant que le nom est déjà pris
		while (this._varsNameToVars.get(nameIntermediate) != null) {
			// Removes exactly the digits of the previous suffix before appending the next one, so
			// "NotA9" becomes "NotA10".
			nameIntermediate = nameIntermediate.substring(0, nameIntermediate.length() - String.valueOf(i).length()) + ++i;
		}
		// The intermediate NOT gate is not put in the name map, so two rewrites that negate the
		// same child both receive the same name.
		varIntermediate.setName(nameIntermediate);
		varIntermediate.setDefinition(new FTDefinition(FTDefinition.Type.NOT, notA ? Arrays.asList(varSons.get(0)) : Arrays.asList(varSons.get(1))));
		final List<FTVariableAbstract> sons = new ArrayList<>();
		if (notA) {
			sons.add(varIntermediate);
			sons.add(varSons.get(1));
		} else {
			sons.add(varSons.get(0));
			sons.add(varIntermediate);
		}
		varDef.setArgs(sons);
	}
}
