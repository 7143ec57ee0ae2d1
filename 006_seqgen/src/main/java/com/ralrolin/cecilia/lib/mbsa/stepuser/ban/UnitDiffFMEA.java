package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.DiffFMEA;
import com.ralrolin.cecilia.lib.util.destination.DestinationString;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlException;

import java.io.IOException;

/**
 * Unit <code>fmeadiff</code>: comparison of two FMEA ({@link DiffFMEA}).
 * <pre>
 * &lt;fmeadiff file1="a.xml" file2="b.xml" event="" state="" flow="^\*NO\*" header="..." [id="..."]&gt;
 *   &lt;destination file="..."/&gt;
 * &lt;/fmeadiff&gt;
 * </pre>
 * Its value is true when the FMEA are the same. The object of its id gives the differences as
 * text (toString).
 */
public class UnitDiffFMEA extends UnitStepUser {

	private String _file1;
	private String _file2;
	private String _event;
	private String _state;
	private String _flow;
	private String _header;
	private DestinationString _text;

	public void setFile1(String value) {
		_file1 = value;
	}

	public void setFile2(String value) {
		_file2 = value;
	}

	public void setEvent(String value) {
		_event = value;
	}

	public void setState(String value) {
		_state = value;
	}

	public void setFlow(String value) {
		_flow = value;
	}

	public void setHeader(String value) {
		_header = value;
	}

	@Override
	public void execute() {
		// Both file names are expanded and resolved against the project; the expanded names are
		// also given to run at 366.
		DiffFMEA diff = new DiffFMEA(resolveFile(expanse(_file1)), resolveFile(expanse(_file2)));
		// Undefined or empty filter attributes are passed as null.
		diff.setFilters(attr(_event), attr(_state), attr(_flow));
		// A new text destination on each run, so toString gives only the last run's differences.
		_text = new DestinationString();
		diff.addDestination(_text);
		for (com.ralrolin.cecilia.lib.util.destination.Destination dest : openDestinations()) {
			diff.addDestination(dest);
		}
		try {
			// The result is true when the two FMEA are the same.
			_result = Boolean.valueOf(diff.run(attr(_header), expanse(_file1), expanse(_file2)));
		} catch (IOException e) {
			// Both failures are rethrown as BanProcessException carrying the unit name.
			throw new BanProcessException(getName() + " : IOException " + e.getMessage(), e);
		} catch (xmlException e) {
			throw new BanProcessException(getName() + " : " + e.getMessage(), e);
		}
	}

	/** The differences found by the last run. */
	@Override
	public String toString() {
		// The empty string is returned before the first run.
		return (_text == null) ? "" : _text.getString();
	}
}
