/*
 * Replays each sequence of each listed XML file on the stepper and counts the failures. Each
 * seqgen file is parsed with DOM; the root's target and value attributes build a SeqGenTarget
 * bound to the stepper, and each sequence element is played from the initial state, its event
 * names mapped to transition numbers through a map built once. A sequence fails when an event is
 * unknown or can not be fired, or when the target is not reached afterwards; a file that can not
 * be parsed counts as one error. Records go to every destination, work stops once error.max errors
 * (default 10) are reached, and the count becomes the unit's value.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.type.DataType;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenRecord;
import com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenTarget;
import com.ralrolin.cecilia.lib.util.destination.Destination;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unit <code>seqverify</code>: replays on a stepper the sequences of files written by a sequence
 * generation (XML format) and checks that each sequence can be played and reaches its target.
 * <pre>
 * &lt;seqverify stepper="stepper-id"&gt;
 *   &lt;seqgen file="sequences.xml"/&gt; ...
 *   &lt;param name="error.max" value="10"/&gt;
 *   &lt;destination file="..."/&gt;
 * &lt;/seqverify&gt;
 * </pre>
 * Its value is the number of sequences in error.
 */
public class UnitSeqVerify extends UnitStepUser {

	/** Child seqgen: a file of sequences. */
	public static class SeqFile extends DataType {
		String _file;

		public void setFile(String value) {
			_file = value;
		}
	}

	private final List<SeqFile> _files = new ArrayList<SeqFile>();

	public SeqFile createSeqgen() {
		SeqFile file = new SeqFile();
		file.setProcess(getProcess());
		_files.add(file);
		return file;
	}

	@Override
	public void execute() {
		Stepper stepper = getStepperObject();
		Map<String, String> params = getParams();
		// A bad error.max is logged and 10 is kept; "3 " is trimmed and gives 3. With 0 or less no
		// sequence is played, since the sequence loop needs fewer errors than the maximum.
		int maxError = 10;
		try {
			if (params.containsKey("error.max")) maxError = Integer.parseInt(params.get("error.max").trim());
		} catch (NumberFormatException e) {
			log("Bad error.max : " + params.get("error.max"), 1);
		}
		List<Destination> dests = openDestinations();
		int nbrError = 0;
		try {
			Map<String, Integer> ids = new HashMap<String, Integer>();
			// Transitions are numbered from 1; if two share a name, the later number wins.
			for (int i = 1; i <= stepper.getNbrTransition(); i++) {
				ids.put(stepper.getNameOfTransition(i), i);
			}
			for (SeqFile seqFile : _files) {
				File file = resolveFile(expanse(seqFile._file));
				publish(dests, new LogGenRecord("MSG_SEQVERIF_FILE", file.getPath()));
				Document doc;
				try {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				} catch (Exception e) {
					nbrError++;
					publish(dests, new LogGenRecord(LogGenRecord.LogType.ERR, "MSG_SEQVERIF_BADFILE", file.getPath(),
							e.getMessage()));
					// A parse failure counts as one error and moves on to the next file unless the
					// limit is reached.
					if (nbrError >= maxError) break;
					continue;
				}
				Element root = doc.getDocumentElement();
				SeqGenTarget target = new SeqGenTarget(root.getAttribute("target"), root.getAttribute("value"));
				target.bind(stepper, null);
				NodeList seqs = root.getElementsByTagName("sequence");
				int nbrOk = 0;
				// The limit is checked before each sequence: with error.max 2, the sequences after
				// the second failure are skipped, the file's result record is still published,
				// then the outer loop breaks.
				for (int s = 0; s < seqs.getLength() && nbrError < maxError; s++) {
					getProcess().checkRequests();
					NodeList events = ((Element) seqs.item(s)).getElementsByTagName("event");
					StringBuilder text = new StringBuilder();
					String error = null;
					// Every sequence starts from the initial state; failing to reach it ends the
					// whole unit through the StepperException catch below.
					if (!stepper.goInitialState()) {
						throw new StepperException("No initial state");
					}
					// Stops at the first failing event; text holds the names played up to and
					// including that one.
					for (int e = 0; e < events.getLength() && error == null; e++) {
						String name = ((Element) events.item(e)).getAttribute("name");
						text.append(name).append(' ');
						Integer id = ids.get(name);
						if (id == null) {
							error = "unknown event " + name;
						} else if (stepper.isValidTransition(id) < 0d || !stepper.goForward(id)) {
							error = "event " + name + " can not be fired";
						}
					}
					// The target is only checked when every event was played.
					if (error == null && !target.isReached(stepper)) {
						error = "target " + target + " not reached";
					}
					if (error != null) {
						nbrError++;
						publish(dests, new LogGenRecord(LogGenRecord.LogType.ERR, "MSG_SEQVERIF_ERROR",
								text.toString().trim(), error));
					} else {
						nbrOk++;
					}
				}
				// The total counts all sequences of the file, including those skipped once the
				// limit was reached.
				publish(dests, new LogGenRecord("MSG_SEQVERIF_RESULT", target.toString(), Integer.valueOf(nbrOk),
						Integer.valueOf(seqs.getLength())));
				if (nbrError >= maxError) break;
			}
		} catch (StepperException e) {
			throw new BanProcessException(getName() + " : " + e.getMessage(), e);
		} finally {
			closeDestinations(dests);
		}
		// Set only when the loops end normally.
		_result = Integer.valueOf(nbrError);
	}

	/**
	 * Each record goes to every destination in list order.
	 */
	private static void publish(List<Destination> dests, LogGenRecord record) {
		for (Destination dest : dests) {
			dest.publish(record);
		}
	}
}
