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

/**
 * Reads the gates-and-inputs file: one gate per line, then links each gate to its inputs by name
 * once the whole table is read.
 */
public class CaftaGatesInputsReader extends AbstractCaftaReader {

	private final List<FTVariable> _listEvents;
	private final Map<String, FTVariable> _varsNameToVars;
	private final CLawManager _lawManager;
	private final Map<FTVariable, List<String>> _mapVarToInputs;

	public CaftaGatesInputsReader(File fileToTreat, CECFactory factory, List<FTVariable> events) {
		super(fileToTreat);
		_listEvents = events;
		_lawManager = factory.getLawManager();
		_varsNameToVars = new LinkedHashMap<>();
		_mapVarToInputs = new LinkedHashMap<>();

	}

	@Override
	protected void readFile(List<String> header, LineNumberReader reader) throws IOException, CaftaException {

		//Some object will be needed to recreate the FT
		Map<FTVariable, Integer> mapVarToLine = new LinkedHashMap<>();
		List<FTVariable> listGates = new ArrayList<>();
		Map<FTVariable, String> mapVarToSpecialType = new LinkedHashMap<>(); //Map of special type which accept only 2 inputs
		
        String line;
        // read file
        while ((line = reader.readLine()) != null) {

            // The first blank line ends the gate table; anything after it is ignored.
            if (line.trim().isEmpty()) {
                CaftaHandler._LOG.log(Level.FINEST, ResMsgCafta.getString("CAFTA_IMPORT_END_GATES_INPUT"));
                break;
            }
            String[] splitLine = line.split("\t");

            if (splitLine == null || (splitLine.length == 0)) {
            	continue;
            }
            
            int lineIdx = reader.getLineNumber();

            FTVariable currentData = new FTVariable();

            //Attempt to create the FTVariable
            String gateName = getStrFromArray(null, splitLine, header.indexOf("Gate"), lineIdx, header, true);

            if (gateName == null || gateName.isEmpty()) {
            	continue; //No gate, we go to next line
            }

            //Quotes are not allowed in gate names
			if (gateName.contains("'")) {
		      	 throw new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_ERROR_QUOTE_IN_EVENT", gateName),lineIdx);
		     }

			currentData.setName(gateName);
            
            // Accepts either header spelling for the type column.
            String gateType = getStrFromArray(currentData, splitLine, getIdxHeader(header, "Type", "Gate Type"), lineIdx, header, true);
            
            if (gateType == null || gateType.isEmpty()) {
            	continue;
            }
                        
            //We memorize inputs to deal with them later
            int indexInputs = getIdxHeader(header, "Inputs", "Inputs...");
            List<String> inputs = new ArrayList<>();
            // Every column from the inputs header to the end of the line is an input, so inputs
            // must be the last columns.
            while (indexInputs >= 0 && indexInputs < splitLine.length) {
            	inputs.add(splitLine[indexInputs++]);
            }
            
            FTDefinition.Type type = _allGates.get(gateType);
            
            //Attempt to find gate type
            int value = -1;
            
            // COM gates are K-out-of-N: "COM3" gives at least 3. A bare "COM" warns and uses 2. A
            // non-numeric suffix throws NumberFormatException.
            if (type == null && gateType.startsWith("COM")) {
            	//COMxx gates are K out of N gates
            	type = FTDefinition.Type.KOFN;
            	String valueStr = gateType.replace("COM", "");
            	
            	if (valueStr.isEmpty()) {
            		addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_UNKNOWN_FACTOR_KOON", gateName), lineIdx)); 
                	value = 2; //Default case
            	} else {
            		value = Integer.parseInt(valueStr);
            	}
            	
            } else if (type == null) {

            	addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_UNKNOWN_TYPE", gateName, gateType), lineIdx));
            	type = FTDefinition.Type.OR;
            	
            } else { 
            	//We are handling some special cases which are not displayed correctly
            	//Some types does not have correct inputs if there are more than two inputs.            	
                if (GATES_NEGATIV_PART.contains(gateType)) {
                	// Gates with one negated input are only marked here; they are rebuilt after
                	// all sons are known.
                	mapVarToSpecialType.put(currentData, gateType);
                } else if(NOT_SUPPORTED_TYPES.contains(gateType)) {
                	
                	addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_NOT_SUPPORTED_TYPE", gateName, gateType, type.getLabel()), lineIdx));
                }
            }

           //Creating FTDefinition
			FTDefinition ftDef = new FTDefinition(type, new ArrayList<FTVariableAbstract>());

			if (value != -1) {
				ftDef.setAtLeast(value);
			}

			currentData.setDefinition(ftDef);

			listGates.add(currentData);
			_mapVarToInputs.put(currentData, inputs);
			// Records the line after reading, which is the gate's own line for this reader.
			mapVarToLine.put(currentData, reader.getLineNumber());
			_varsNameToVars.put(currentData.getName(), currentData);

			//Attach the collected warnings to the gate
			putNewWarnings(currentData, new ArrayList<>(getWarnings()));

			// Warnings are gathered per line and moved onto the gate, so the next gate starts with
			// an empty list.
			getWarnings().clear();

		}

		// read file until we have a line empty
		// we will read gates, inputs and put everything in a list of FTVariable which is so called listGates
		// we will iterate on this list after to map things

		//We add all already read variables, gates are saved up there
		for (FTVariable event : _listEvents) {
			// Events added after gates override gates with the same name when inputs are resolved.
			_varsNameToVars.put(event.getName(), event);
		}

		//Now that we have stored events and gates, we link gates to events, we have both events and gates in _varsNameToVars
		for (FTVariable var : listGates) {

			List<String> inputs = _mapVarToInputs.get(var);
			FTDefinition varDef = var.getDefinition();
			List<FTVariableAbstract> varSons = new ArrayList<>();
			int lineIdx = mapVarToLine.get(var);
			
			for (String input : inputs) {
				FTVariable varSon = _varsNameToVars.get(input);

				if (varSon == null) {
					// The event hasn't been read so we create a default one
					varSon = createDefaultEvent(input);
					_varsNameToVars.put(input, varSon);

					// Raw import, we put a warning to the user because it can be a mistake to not declare the event in the
					// basic event description file. Warning in gate description , not events, because event description can be correctly
					// filled but the error is in gate description file
					putNewWarnings(varSon, Arrays.asList(
							new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_MISSING_DECL_VAR", input, var.getName(), lineIdx),lineIdx)));
				}

				varSons.add(varSon);
			}
			String specialType = mapVarToSpecialType.get(var);
			if (specialType != null) {
				//There is a special type of gate, which isn't free, we are handling it with specific code
				createSpecialGate(var, specialType, varSons, lineIdx);
			} else {
				varDef.setArgs(varSons);	
			}		

		}
	}

	@Override
	protected String getHeaderLine() {
		return "Fault Tree List Report (Depth First)";
	}

	@Override
	protected List<String> missingHeaders(List<String> headers) {

		List<String> missingFirst = new ArrayList<>(LIST_HEADERS_GATES_1);
		List<String> missingSecond = new ArrayList<>(LIST_HEADERS_GATES_2);

		for (String header : headers) {
			missingFirst.remove(header);
			missingSecond.remove(header);
		}

		// Picks the header set that is closer to complete; a tie gives a combined hint built from
		// the two alternative column names.
		if (missingFirst.isEmpty() || missingFirst.size() < missingSecond.size()) {
			return missingFirst;
		} else if (missingSecond.isEmpty() || missingSecond.size() < missingFirst.size()) {
			return missingSecond;
		} else {
			List<String> returnResult = new ArrayList<>();
			for (String missingHeader : missingFirst) {
				if (missingHeader.equals("Type")) {
					returnResult.add("Type ou Gate Type");
				} else if (missingHeader.equals("Inputs...")) {
					returnResult.add("Inputs... ou Inputs");
				} else {
					continue;
				}
			}

			return returnResult;
		}
	}

	@Override
	protected CaftaException.OriginTypeFile getOriginException() {
		return CaftaException.OriginTypeFile.GATE_INPUTS;
	}

	public final List<List<FTVariable>> getAllVariables() {
		
		//Find roots of the tree: gates which are not the input of any other gate
		List<List<FTVariable>> getVarsByRoots = new ArrayList<>();

		// A gate is a root when no gate lists its name as an input; each root yields its own
		// variable list.
		Collection<String> allInputs = new LinkedHashSet<>();

		for (List<String> allInput : _mapVarToInputs.values()) {
			for (String input : allInput) {
				allInputs.add(input);
			}
		}

		Collection<FTVariable> roots = new LinkedHashSet<>();
		
		for (FTVariable ftVar : _mapVarToInputs.keySet()) {
			String varName = ftVar.getName();

			if (!allInputs.contains(varName)) {
				roots.add(ftVar);
				ftVar.setRoot(true);
			}
		}

		for (FTVariable root : roots) {
			List<FTVariable> extract = root.extractVariables();

			// Marks the first extracted variable as root again.
			extract.get(0).setRoot(true);
			getVarsByRoots.add(extract);
		}

		return getVarsByRoots;

	}

	public Map<String, FTVariable> getVarsNameToVarsMap() {
		return _varsNameToVars;
	}

	//Map which links string in CAFTA files to gate enum values
	private static Map<String, FTDefinition.Type> _allGates;

	static {
		_allGates = new LinkedHashMap<>();
		_allGates.put("OR", FTDefinition.Type.OR);
		_allGates.put("AND", FTDefinition.Type.AND);
		_allGates.put("NOT", FTDefinition.Type.NOT);
		_allGates.put("XOR", FTDefinition.Type.XOR);
		// ANOT and ONOT map to NAND and NOR; EQU and PAG fall back to OR and AND.
		_allGates.put("ANOT", FTDefinition.Type.NAND);
		_allGates.put("ONOT", FTDefinition.Type.NOR);
		_allGates.put("EQU", FTDefinition.Type.OR);
		_allGates.put("PAG", FTDefinition.Type.AND);

		//Gates with a negated input
		_allGates.put("AANB", FTDefinition.Type.AND); //A aND Not B
		_allGates.put("ANAB", FTDefinition.Type.AND); //Not A aND B
		_allGates.put("ONAB", FTDefinition.Type.OR); //Not A Or B
		_allGates.put("OANB", FTDefinition.Type.OR); //A Or Not B

		//Conditional gate, considered an AND gate
		_allGates.put("INH", FTDefinition.Type.AND);

		//COMxx gates (K out of N) are not in the map, they are handled while reading the gate type
	}


	private final FTVariable createDefaultEvent(String name) {

		FTVariable ftVar = new FTVariable();
		FTEvent event = new FTEvent();

		event.setVariable(ftVar);

		// Note: Limitation : Raw imports are using the default law
		Law law = _lawManager.createLaw(-1);
		event.setOccurrence(law);

		ftVar.setEvent(event);

		ftVar.setName(name);
		ftVar.setLabel(ResMsgCafta.getString("CAFTA_IMPORT_AUTOGENERATED_EVENT"));

		return ftVar;

	}

	/**
	 * Special case, some gates in CAFTA are really 2 gates, a gate and a NOT gate on one of its inputs. If the gate doesn't have exactly 2 sub elements
	 * a warning is raised and the sons are kept unchanged.
	 * Otherwise the negated son is made the son of a new NOT gate, and this NOT gate replaces it among the gate's sons.
	 * 
	 * @param var Original gate
	 * @param specialType Original gate's type
	 * @param varSons Original gate's sons
	 * @param line Line number in the raw file
	 */

	private void createSpecialGate(FTVariable var, String specialType, List<FTVariableAbstract> varSons, int line) {

		FTDefinition varDef = var.getDefinition();

		// Only two-input gates can be split into a gate plus NOT; other counts keep the sons and
		// add a warning.
		if (varSons.size() != 2) {
			List<CaftaException> errors = new ArrayList<>();
			errors.add(
					new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_WRONG_NUMBER_OF_SONS", var.getName(), specialType), line));
			putNewWarnings(var, errors);
			//We keep the sons unchanged
			varDef.setArgs(varSons);
			return;
		}

		FTVariable varIntermediate = new FTVariable();
		String nameIntermediate = null;

		// ONAB and ANAB negate the first input; OANB and AANB negate the second.
		boolean notA = specialType.equals("ONAB") || specialType.equals("ANAB");

		if (notA) {
			nameIntermediate = "Not" + varSons.get(0).getName();
		} else {
			nameIntermediate = "Not" + varSons.get(1).getName();
		}

		int i = 1;

		// Makes the NOT gate name unique: "NotB" taken gives "NotB1", then "NotB2", and so on. The
		// new name is added to the map once chosen.
		if (_varsNameToVars.get(nameIntermediate) != null) {		
			String base = nameIntermediate;
			nameIntermediate = base + i;
		}

		while (_varsNameToVars.get(nameIntermediate) != null) {

			// Strips the previous numeric suffix before appending the next one, so "NotB9" becomes
			// "NotB10", not "NotB910".
			String base = nameIntermediate.substring(0, nameIntermediate.length() - String.valueOf(i).length());

			i++;

			nameIntermediate = base + i;

		}

		varIntermediate.setName(nameIntermediate);
		_varsNameToVars.put(nameIntermediate, varIntermediate);

		varIntermediate.setDefinition(new FTDefinition(FTDefinition.Type.NOT, notA ? Arrays.asList(varSons.get(0)) : Arrays.asList(varSons.get(1))));

		//Now we have to rebuild the gate inputs with the NOT gate in place of the negated input:
		//if ONAB -> OR(NOT(A),B)
		//if OANB -> OR(A, NOT(B))

		List<FTVariableAbstract> sons = new ArrayList<>();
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
