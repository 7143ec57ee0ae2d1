package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.launcher.DestinationOutputStream;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.type.DataType;
import com.ralrolin.cecilia.lib.ban.type.Param;
import com.ralrolin.cecilia.lib.ban.unitdefs.DestinationUnit;
import com.ralrolin.cecilia.lib.util.io.ProcessLauncher;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Script unit <code>&lt;araliacompute&gt;</code> (written by the Aralia treatment): computes a
 * fault tree in the Aralia format with the Aralia program.
 * <pre>
 * &lt;araliacompute failOnError='false' executable='...' srcfile='tree' destfile='results'
 *                time='...' format='DLG_FORMAT_TXT'&gt;
 *   &lt;pr&gt; &lt;times at='1 10'/&gt; &lt;/pr&gt;                  probabilities at these times
 *   &lt;mcs algo='ZQC' truncated='4'&gt;                     minimal cut sets
 *     &lt;param name='orders' value='true'/&gt;
 *     &lt;filter&gt; &lt;property name='order' value='3'/&gt; &lt;property name='probability' value='1e-9'/&gt; &lt;/filter&gt;
 *   &lt;/mcs&gt;
 *   &lt;pr&gt; &lt;param name='leaves' value='true'/&gt; &lt;times .../&gt; &lt;/pr&gt;   probabilities of the leaves
 *   &lt;destination .../&gt;
 * &lt;/araliacompute&gt;
 * </pre>
 * The unit writes an Aralia command file (the language of the fault tree computations:
 * <code>compute ... &gt; "file";</code>) and runs <code>executable srcfile commandfile</code>; the
 * results go to <code>destfile</code>, the output of the program to the destinations. The value
 * is the exit code. With <code>failOnError</code> false, a failure is only logged.
 */
public class AraliaCompute extends DestinationUnit implements UnitValued {

	/** Times of a probability computation: a list (at) or a range (from, to, step). */
	public static class Times extends DataType {
		/**
		 * Kept unexpanded; variables are resolved only in toCommand.
		 */
		String _at, _from, _to, _step;
		public void setAt(String value) { _at = value; }
		public void setFrom(String value) { _from = value; }
		public void setTo(String value) { _to = value; }
		public void setStep(String value) { _step = value; }

		/** The times as written in a command: "at 1 10" or "from 0 to 10 step 1". */
		String toCommand() {
			// "at" wins over a range. Commas become blanks: "1,10" gives "at 1 10".
			if (_at != null)
				return "at " + expanse(_at).trim().replace(',', ' ');
			// A range needs all three bounds.
			if (_from == null || _to == null || _step == null)
				throw new BanProcessException("'times' needs 'at' or 'from', 'to' and 'step'");
			return "from " + expanse(_from).trim() + " to " + expanse(_to).trim() + " step " + expanse(_step).trim();
		}
	}

	/** A probability computation. */
	public static class Pr extends DataType {
		final List<Param> _params = new ArrayList<Param>();
		Times _times;
		public Param createParam() { Param p = new Param(); p.setProcess(getProcess()); _params.add(p); return p; }
		public Times createTimes() { _times = new Times(); _times.setProcess(getProcess()); return _times; }
	}

	/** The filter of the cut sets written: maximum order and minimum probability. */
	public static class Filter extends DataType {
		final List<Param> _properties = new ArrayList<Param>();
		public Param createProperty() { Param p = new Param(); p.setProcess(getProcess()); _properties.add(p); return p; }
	}

	/** A minimal cut sets computation. */
	public static class Mcs extends DataType {
		String _algo = "ZQC";
		String _truncated;
		final List<Param> _params = new ArrayList<Param>();
		Filter _filter;
		public void setAlgo(String value) { _algo = value; }
		public void setTruncated(String value) { _truncated = value; }
		public Param createParam() { Param p = new Param(); p.setProcess(getProcess()); _params.add(p); return p; }
		public Filter createFilter() { _filter = new Filter(); _filter.setProcess(getProcess()); return _filter; }
	}

	private String _executable;
	private String _srcFile;
	private String _destFile;
	private String _time;
	private String _format = "DLG_FORMAT_TXT";
	/**
	 * Kept as text and expanded at execution. Both attribute spellings below set it.
	 */
	private String _failOnError = "true";
	/**
	 * Pr and Mcs in the order of the nested elements. That order decides which command creates the
	 * results file.
	 */
	private final List<Object> _computes = new ArrayList<Object>();
	private Integer _result;

	public void setExecutable(String value) { _executable = value; }
	public void setSrcfile(String value) { _srcFile = value; }
	public void setDestfile(String value) { _destFile = value; }
	public void setTime(String value) { _time = value; }
	public void setFormat(String value) { _format = value; }
	public void setFailOnError(String value) { _failOnError = value; }
	public void setFailonerror(String value) { _failOnError = value; }

	public Pr createPr() {
		Pr pr = new Pr();
		pr.setProcess(getProcess());
		_computes.add(pr);
		return pr;
	}

	public Mcs createMcs() {
		Mcs mcs = new Mcs();
		mcs.setProcess(getProcess());
		_computes.add(mcs);
		return mcs;
	}

	@Override
	public Object getResult() {
		return _result;
	}

	@Override
	public void freeResult() {
		_result = null;
	}

	@Override
	public void endValid() {
		if (_executable == null || _srcFile == null || _destFile == null)
			throw new BanProcessException("Attributes 'executable', 'srcfile' and 'destfile' are needed by 'araliacompute'", getLocator());
	}

	/** Writes the commands of the computations; the first writes the results file, the others add to it. */
	void writeCommands(Writer out, String dest) throws IOException {
		// XML output for "DLG_FORMAT_XML" or "xml" in any case. Any other value gives the default
		// text output.
		boolean xml = "DLG_FORMAT_XML".equals(expanse(_format)) || "XML".equalsIgnoreCase(expanse(_format));
		if (xml)
			out.write("option set output-format xml;\n");
		// Every later computation starts from this good-BDD, so it must come first.
		out.write("compute BDD to good-BDD *;\n");
		// The first output uses ">" and overwrites the results file. Each output after it uses
		// ">>" and appends.
		String redirect = " > \"";
		for (Object obj : _computes) {
			if (obj instanceof Pr) {
				Pr pr = (Pr) obj;
				boolean leaves = "true".equalsIgnoreCase(Param.mapParams(pr._params).get("leaves"));
				// Without nested times, the unit time is used, else "at 1".
				String times = (pr._times == null) ? "at " + ((_time == null) ? "1" : expanse(_time)) : pr._times.toCommand();
				out.write("compute Pr from good-BDD " + (leaves ? "leaves" : "*") + " " + times + redirect + dest + "\";\n");
			} else {
				Mcs mcs = (Mcs) obj;
				Map<String, String> params = Param.mapParams(mcs._params);
				String algo = expanse(mcs._algo);
				// pBDD goes through a pseudo-BDD and then ZQC. Any other algo name is written as
				// is, from good-BDD.
				if ("pBDD".equals(algo)) {
					out.write("compute p-BDD" + ((mcs._truncated == null) ? "" : " truncated " + expanse(mcs._truncated)) + " to pseudo-BDD *;\n");
					out.write("compute ZQC from pseudo-BDD to good-ZQC *;\n");
				} else {
					out.write("compute " + algo + " from good-BDD" + ((mcs._truncated == null) ? "" : " truncated " + expanse(mcs._truncated)) + " to good-ZQC *;\n");
				}
				if ("true".equalsIgnoreCase(params.get("orders"))) {
					out.write("print orders of good-ZQC *" + redirect + dest + "\";\n");
					// After the orders, the products of the same computation must append.
					redirect = " >> \"";
				}
				// Products are printed unless the param is exactly "false" (any case).
				if (!"false".equalsIgnoreCase(params.get("products"))) {
					StringBuilder filter = new StringBuilder();
					if (mcs._filter != null) {
						Map<String, String> props = Param.mapParams(mcs._filter._properties);
						// the Aralia treatment writes true/false there (products with their order,
						// with their probability): only a number is a bound
						if (isNumber(props.get("order")))
							filter.append(" order <= ").append(props.get("order"));
						// Appended after the order bound when both are numbers: " order <= 3
						// probability >= 1e-9".
						if (isNumber(props.get("probability")))
							filter.append(" probability >= ").append(props.get("probability"));
					}
					// The unit time also sets when the product probabilities are computed.
					String time = (_time == null) ? "" : " at " + expanse(_time);
					out.write("print products of good-ZQC *" + filter + time + redirect + dest + "\";\n");
				}
			}
			// Every computation after the first appends, whatever it wrote.
			redirect = " >> \"";
		}
		out.write("exit;\n");
	}

	/**
	 * False for null as well as for text, so "true" or "false" give no bound.
	 */
	private static boolean isNumber(String value) {
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NullPointerException | NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void execute() {
		// Cleared first, so a run that never reaches the program leaves no stale exit code.
		_result = null;
		File src = resolveFile(_srcFile);
		File dest = resolveFile(_destFile);
		String executable = expanse(_executable);
		boolean failOnError = castBool(expanse(_failOnError), "failOnError");
		openDestination();
		File cmdFile = null;
		try {
			// A new temp file for each run. It is deleted in finally whatever happens.
			cmdFile = File.createTempFile("araliacompute", ".cdag");
			// The writer is closed before the launch, so the program reads the complete file.
			try (Writer out = Files.newBufferedWriter(cmdFile.toPath(), StandardCharsets.ISO_8859_1)) {
				// The path goes inside a quoted string in the commands, so backslashes become
				// slashes: C:\res\out gives C:/res/out.
				writeCommands(out, dest.getAbsolutePath().replace('\\', '/'));
			}
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "Launch [" + executable + "] on " + src + "\n"));
			ProcessLauncher launcher = new ProcessLauncher(new DestinationOutputStream(this, true),
					new DestinationOutputStream(this, false), null, 0);
			_result = Integer.valueOf(launcher.exec(new String[] {executable, src.getAbsolutePath(), cmdFile.getAbsolutePath()},
					null, src.getAbsoluteFile().getParentFile()));
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "ExitValue : " + _result + "\n"));
			// The exit code is stored before this check, so it stays the value even when the unit
			// fails.
			if (_result.intValue() != 0 && failOnError)
				throw new BanProcessException("araliacompute : " + executable + " ended with " + _result, getLocator());
		} catch (IOException e) {
			addRecord(new LogExecRecord(e));
			if (failOnError)
				throw new BanProcessException("araliacompute : " + e.getMessage(), e, getLocator());
			// With failOnError false, only a log line; the value stays null if the program did not
			// return.
			log("araliacompute : " + e.getMessage(), 1);
		} finally {
			closeDestination();
			if (cmdFile != null)
				cmdFile.delete();
		}
	}
}
