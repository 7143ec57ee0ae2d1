package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * <p>
 * L'objectif est de lire le 3ème fichier de description des portes.<br/>
 * Ce fichier est optionnel.<br/>
 * Cet import permet seulement d'ajouter les description des portes.<br/>
 * </p>
 *
 */
public class CaftaGatesDescReader extends AbstractCaftaReader {

	/**
	 * Shared map from the gates reader; labels set here change the same variables used to build
	 * the trees.
	 */
	private final Map<String, FTVariable> _varsNameToVars;

	/**
	 * Constructeur du lecteur de fichier des descriptions de portes.
	 *
	 * @param fileToTreat Fichier CAFTA des descriptions des portes (au "format" texte)
	 * @param vars Déclaration de toutes les variables (portes et évènements de base)
	 */
	public CaftaGatesDescReader(File fileToTreat, Map<String, FTVariable> vars) {
		super(fileToTreat);
		_varsNameToVars = vars;
	}

	@Override
	protected void readFile(List<String> header, LineNumberReader reader) throws IOException, CaftaException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().isEmpty()) {
				CaftaHandler._LOG.log(Level.FINEST, ResMsgCafta.getString("CAFTA_IMPORT_END_GATES_DESCR")); //$NON-NLS-1$
				break;
			}
			final String[] splitLine = line.split("\t"); //$NON-NLS-1$
			if (splitLine == null || splitLine.length == 0) {
				continue;
			}
			final int lineIdx = reader.getLineNumber();
			// Gate
			final String gateName = getStrFromArray(null, splitLine, header.indexOf("Gate"), lineIdx, header, true); //$NON-NLS-1$
			if (gateName == null || gateName.isEmpty()) {
				continue;
			}
			final FTVariable currentData = this._varsNameToVars.get(gateName);
			if (currentData == null) {
				// A gate absent from the gates file is reported and skipped; this reader never
				// creates variables.
				addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_UNKNOWN_GATE", gateName), lineIdx)); //$NON-NLS-1$
				continue;
			}
			// Description
			final String gateDesc = getStrFromArray(currentData, splitLine, header.indexOf("Description"), lineIdx, header, false); //$NON-NLS-1$
			if (gateDesc == null || gateDesc.isEmpty()) {
				continue;
			}

			currentData.setLabel(gateDesc);
			// Warnings gathered while parsing this line are attached to the gate and then cleared,
			// so they do not carry over to the next gate.
			putNewWarnings(currentData, new ArrayList<>(getWarnings()));
			this.getWarnings().clear();
		}
	}

	@Override
	protected String getHeaderLine() {
		return "Gate Description Report"; //$NON-NLS-1$
	}

	@Override
	protected List<String> missingHeaders(List<String> headers) {
		// Starts from every expected header and removes each one found; what remains is reported
		// as missing.
		final List<String> missingHeaders = new ArrayList<>(LIST_HEADERS_GATES_DESC);
		for (final String header : headers) {
			missingHeaders.remove(header);
		}
		return missingHeaders;
	}

	@Override
	protected CaftaException.OriginTypeFile getOriginException() {
		return CaftaException.OriginTypeFile.GATE_DESCRS;
	}

}
