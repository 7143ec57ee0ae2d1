/*
 * Shared base for fault-tree result exporters: it writes the common report parts (analysis header,
 * root probability, DSF configuration, code reminder) in three outputs: Scribe markup through
 * SrbInputStream, DocBook through DBKOutput, and an XML identification header and footer through
 * any Appendable. Subclasses supply the root-probability and compute-information sections through
 * abstract hooks, and may extend the reminders through empty hook methods. Every output reads the
 * same state: the BooleanStore for tree data, ParamCompute for mission time and probability type,
 * the PrintExportMCS preferences for which sections and columns appear, and the ArborRenderer for
 * number and time formatting. When the anonymize preference is on, the constructor builds a name
 * map that convertName uses for root and event names, comments are blanked, and
 * generateAnonymousReport can write the name-to-code table as CSV. processWord turns a finished
 * file into a Word document by running an external Java process.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.DBKTableModel;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanAttrAvg;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborDefaultRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The Class ExportAbstract.
 */
public abstract class ExportAbstract implements Export {

	/** The Constant _LOG. */
	private static Logger _LOG = Logger.getLogger(ExportAbstract.class.getPackage().getName());

	/** The store. */
	protected BooleanStore _store;

	/** The preferences. */
	protected PrintExportMCS _prefs;

	/** The parameters. */
	protected ParamCompute _parameters;

	/** The active renderer. */
	protected ArborRenderer _renderer;

	/**
	 * Identify if display mission time with 1 hour of flight
	 */
	protected boolean _forOneHour;

	/** Anonymous map. */
	Map<TypeConvert, Map<String, String>> _anonymousMap;

	/**
	 * Instantiates a new export abstract.
	 * 
	 * @param store
	 *            the store
	 * @param parameters
	 *            the compute parameters
	 * @param prefs
	 *            the prefs
	 */
	protected ExportAbstract(BooleanStore store, ParamCompute parameters, PrintExportMCS prefs) {
		// Fields are assigned before prepareAnonymous runs because that method reads _store. The
		// default ArborDefaultRenderer stays in effect until setRenderer replaces it. _forOneHour
		// starts false, so the duration suffix, the average-flight section and the
		// ISREDUCETOFLYHOUR attribute are off by default.
		this._store = store;
		this._prefs = prefs;
		this._parameters = parameters;
		this._forOneHour = false;
		this._renderer = new ArborDefaultRenderer();
		// The anonymization map is built only here, so it exists only when this preference is true
		// at construction time. A null _anonymousMap is what convertName, convertComment,
		// convertWarning and the two report methods test to know that anonymization is off.
		if (_prefs.getBooleanValue("Content.AnonymizeSelect")) {
			prepareAnonymous();
		}
	}

	/**
	 * Set the renderer to use during export
	 * 
	 * @param renderer
	 * @param forOneHour
	 *            identify if display mission time with 1 hour of flight.
	 * @return this export
	 */
	public ExportAbstract setRenderer(ArborRenderer renderer, boolean forOneHour) {
		// Returns this so calls can chain after construction. It must be called before any export
		// method, since every formatted number and time and every one-hour option reads these two
		// fields at write time.
		this._renderer = renderer;
		this._forOneHour = forOneHour;
		return this;
	}

	/**
	 * Transform the input file into a Word document by running the WordXml plugin in an external process.
	 * 
	 * @param fileName
	 *            Filename with path.
	 * @return true if the process ended successfully
	 */
	public boolean processWord(String fileName) {
		try {
			// Splits the path at the last platform separator: with '/' as separator,
			// "/tmp/out/report.xml" gives outputPath "/tmp/out" and fileNameSort "report.xml". The
			// path must contain a separator for these substrings to be valid.
			final String outputPath = fileName.substring(0, fileName.lastIndexOf(File.separator));
			final String fileNameSort = fileName.substring(fileName.lastIndexOf(File.separator) + 1, fileName.length());
			// The command line is built in four parts: the java launcher with memory options, the
			// data path, the output folder and file name as system properties, and then the jar.
			// Every part except the two file values can be replaced by a JVM system property named
			// cecilia.export.wordxml.*.
			final StringBuffer buffer = new StringBuffer(1024);
			// java command with its memory options
			buffer.append(System.getProperty("cecilia.export.wordxml.java", "java.exe -Xms128m -Xmx1024m"));
			// path where data for decode is
			buffer.append(" -DDataPath=");
			// Defaults are written with '/' and converted to the platform separator, so on Windows
			// the data-path default becomes .\core\plugins\docbook.
			buffer.append(System.getProperty("cecilia.export.wordxml.path", "./core/plugins/docbook".replace('/', File.separatorChar)));
			// output path
			buffer.append(" -DOutputPath=\"").append(outputPath).append("\"");
			// filename without path
			buffer.append(" -DFileName=\"").append(fileNameSort).append("\"");
			buffer.append(" ");
			buffer.append(System.getProperty("cecilia.export.wordxml.jar", "-jar ./core/plugins/WordXml.jar".replace('/', File.separatorChar)));

			_LOG.finest("ExportAbstract::processWord cmdWord=\n" + buffer.toString());
			// exec starts the process asynchronously. The two reader threads below must start
			// before waitFor: a child that writes more output than the pipe buffer holds blocks
			// until someone reads it, and waitFor would then never return.
			final Process p = Runtime.getRuntime().exec(buffer.toString());

			// create thread to manage out stream to avoid a block
			new Thread("Export:processWord - Out") {
				public void run() {
					final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					try {
						while ((line = reader.readLine()) != null) {
							// Standard-output lines go to the log at FINE; the loop ends when the
							// process closes its output stream.
							_LOG.fine(line);
						}
					} catch (IOException e) {
						_LOG.log(Level.FINEST, "", e);
					}

				};
			}.start();

			// create thread to manage err stream to avoid a block
			new Thread("Export:processWord - Err") {
				public void run() {
					final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
					String line;
					try {
						while ((line = reader.readLine()) != null) {
							// Error-stream lines are logged at WARNING, so they remain visible at
							// the default log level.
							_LOG.warning(line);
						}
					} catch (IOException e) {
						_LOG.log(Level.FINEST, "", e);
					}

				};
			}.start();

			try {
				// Only exit code 0 counts as success. Any other code, an interruption while
				// waiting, or an IOException while starting the process yields false.
				int result = p.waitFor();
				if (result != 0) {
					return false;
				}
				return true;
			} catch (InterruptedException e) {
				_LOG.log(Level.WARNING, "Interrupt ProcessWord", e);
				// exception
				return false;
			}

		} catch (IOException e) {
			_LOG.log(Level.WARNING, "IOException ProcessWord", e);
		}

		// Reached only after an IOException, which is already logged above.
		return false;

	}

	/**
	 * Export one attribute as text.
	 * 
	 * @param attr
	 *            the attr
	 * @return the attribute text
	 */
	protected String exportOneAttribute(Attr attr) {
		// Builds the form 'name'=[value]. For example, a NUMBER attribute "mass" with value "12.5"
		// gives 'mass'=[ followed by the renderer's formatting of 12.5 and then ]. Attribute names
		// pass through convertName with ATTR, which never anonymizes them.
		StringBuffer text = new StringBuffer();
		text.append("'").append(convertName(attr.getKey().getName(), TypeConvert.ATTR)).append("'");
		// ALIAS attributes carry no value in this output, so only the quoted name is written.
		if (attr.getKey().getType() != AttrType.ALIAS) {
			text.append("=[");
			if (attr.getKey().getType() == AttrType.NUMBER) {
				String value = attr.getValue().toString();
				try {
					// A NUMBER value that does not parse as a double is logged at INFO and written
					// unchanged, so the export does not fail.
					double dvalue = Double.parseDouble(value);
					text.append(_renderer.formatNumber(dvalue));
				} catch (NumberFormatException e) {
					_LOG.log(Level.INFO, "Number attribute '" + attr.getKey().getName() + "' is not double", e);
					text.append(value);
				}

			} else {
				text.append(attr.getValue());
			}
			text.append("]");
		}
		return text.toString();

	}

	/**
	 * Count MCS columns => number of columns to skip to obtain index of events.
	 * 
	 * @return the int
	 */
	protected int countMCSColumns() {
		// Starts at 1 for the always-present name column and adds one for each enabled optional
		// column that comes before the events. For example, Number, Comment, IF.0 and IF.3 enabled
		// gives 1+1+1+2 = 5, so event data begins at column index 5.
		int skipCols = 1;
		if (_prefs.getBooleanValue("Fields.Number"))
			skipCols++;
		if (_prefs.getBooleanValue("Fields.Occurence"))
			skipCols++;
		// The importance-factor columns of the Scribe header come before the name.
		for (int i = 0; i < 8; i++)
			if (_prefs.getBooleanValue("Fields.IF." + i))
				skipCols++;
		if (_prefs.getBooleanValue("Fields.Comment"))
			skipCols++;
		if (_prefs.getBooleanValue("Fields.Law"))
			skipCols++;
		if (_prefs.getBooleanValue("Fields.Inspected"))
			skipCols++;
		if (_prefs.getBooleanValue("Fields.InflightTested"))
			skipCols++;
		if (_prefs.getBooleanValue("Fields.Properties"))
			skipCols++;
		if (_prefs.getBooleanValue("Fields.BTP")) {
			skipCols++;
		}
		if (_prefs.getBooleanValue("Fields.FMEA")) {
			skipCols++;
		}
		return skipCols;
	}

	/**
	 * Export a comment without its line breaks.
	 * 
	 * @param out
	 *            OutputStream to write
	 * @param comment
	 *            the comment
	 */
	protected void exportScribeComment(SrbInputStream out, String comment) {
		// Each character is appended as its own one-character string. '\n' is dropped and '\r' is
		// kept, so "a\nb" becomes "ab".
		char[] text = comment.toCharArray();
		for (int i = 0; i < comment.length(); i++) {
			if (text[i] == '\n')
				continue;
			out.concat("" + text[i]);

		}
	}

	/**
	 * Export a comment, replacing each line break except a trailing one by the given format.
	 */
	protected void exportScribeComment(SrbInputStream out, String comment, String format) {
		// A newline in the last position is dropped and every other newline becomes the format
		// text. For example, "a\nb\n" with format "\n.br \n@@" writes "a\n.br \n@@b". Callers
		// write "@@" before calling this, so every comment line starts with the same prefix.
		char[] text = comment.toCharArray();
		for (int i = 0; i < comment.length(); i++) {
			if (text[i] == '\n') {
				if (i == comment.length() - 1) {
					continue;
				}
				out.concat(format);

			} else {
				out.concat("" + text[i]);
			}
		}
	}

	/**
	 * Writes one label/value line, or nothing when the value is null or empty. Labels shorter than
	 * 12 characters are followed by the "@:@" separator used by the other label lines in this
	 * class, and longer ones by a plain ":". For example, a 5-character label gives
	 * label@:@<HP2>value<EHP2> followed by a ".br" line.
	 */
	protected void exportScribeInline(SrbInputStream outScribe, String ress, String value) {
		if (value != null && !value.isEmpty()) {
			outScribe.concat(ress);
			if (ress.length() < 12) {
				outScribe.concat("@:@");
			} else {
				outScribe.concat(":");
			}
			outScribe.concat("<HP2>");
			outScribe.concat(value);
			outScribe.concat("<EHP2>\n");
			outScribe.concat(".br \n");
		}
	}

	/**
	 * Export the beginning of the report.
	 * 
	 * @param outScribe
	 *            OutputStream to write
	 */
	protected void exportScribeBegining(SrbInputStream outScribe) {

		// The whole analysis header is optional. With Content.QAnalysis false nothing is written,
		// and the report starts with whatever the caller writes next.
		if (!_prefs.getBooleanValue("Content.QAnalysis")) {
			return;
		}

		// Basic Event Question
		outScribe.concat("<H1>" + ResCompute.getString("KEY_0408") + "\n");
		// Opens the list whose items are the project, MBSA, dates, root event, flight phase,
		// average flight and warnings blocks; <EUL> at the end of this method closes it.
		outScribe.concat("<UL>\n");

		outScribe.concat("<LI>" + ResCompute.getString("KEY_0496") + "\n");
		outScribe.concat(".br \n");

		outScribe.concat(ResCompute.getString("DLG_RESULT_INFO_PROJECT") + "@:@<HP2>" + _store.getInfo(BooleanStore.INFO_PROJECT));
		outScribe.concat("<EHP2>\n");
		outScribe.concat(".br \n");
		outScribe.concat(ResCompute.getString("DLG_RESULT_INFO_SYSTEM") + "@:@<HP2>" + _store.getInfo(BooleanStore.INFO_SYSTEM));
		outScribe.concat("<EHP2>\n");
		outScribe.concat(".br \n");
		outScribe.concat(ResCompute.getString("DLG_RESULT_INFO_TREE") + "@:@<HP2>" + _store.getInfo(BooleanStore.INFO_TREE));
		// The tree version is appended in parentheses only when it is non-empty, so tree T with
		// version 3 gives "T (3)".
		String version = _store.getInfo(BooleanStore.INFO_VERSION);
		if (version != null && version.length() > 0) {
			outScribe.concat(" (" + version + ")");
		}
		outScribe.concat("<EHP2>\n");
		outScribe.concat(".br \n");

		// tree comment
		String comment = _store.getInfo(BooleanStore.INFO_TREE_COMMENT);
		// The tree and version comments are each written only when non-empty, as "@@"-prefixed
		// lines joined through exportScribeComment.
		if (comment != null && comment.length() > 0) {
			outScribe.concat("@@");
			exportScribeComment(outScribe, comment, "\n.br \n@@");
			outScribe.concat("\n");
			outScribe.concat(".br \n");
		}

		// version comment
		String comment1 = _store.getInfo(BooleanStore.INFO_VERSION_COMMENT);
		if (comment1 != null && comment1.length() > 0) {
			outScribe.concat("@@");
			exportScribeComment(outScribe, comment1, "\n.br \n@@");
			outScribe.concat("\n");
			outScribe.concat(".br \n");
		}

		// MBSA information
		final String modelMBSA = _store.getInfo(BooleanStore.INFO_MODEL_MBSA);
		final String initialConfMBSA = _store.getInfo(BooleanStore.INFO_INITIAL_CONF_MBSA);
		final String targetMBSA = _store.getInfo(BooleanStore.INFO_TARGET_MBSA);
		// The MBSA item appears when at least one of the three values is non-null.
		// exportScribeInline then skips each line inside it whose value is null or empty.
		if (modelMBSA != null || initialConfMBSA != null || targetMBSA != null) {
			outScribe.concat("<LI>" + ResCompute.getString("DLG_RESULT_INFO_MBSA") + "\n");
			outScribe.concat(".br \n");
			exportScribeInline(outScribe, ResCompute.getString("DLG_RESULT_INFO_MODEL_MBSA"), modelMBSA);
			exportScribeInline(outScribe, ResCompute.getString("DLG_RESULT_INFO_INITIAL_CONF_MBSA"), initialConfMBSA);
			exportScribeInline(outScribe, ResCompute.getString("DLG_RESULT_INFO_TARGET_MBSA"), targetMBSA);
		}

		// Dates
		final String createDate = _store.getInfo(BooleanStore.INFO_VERSION_CREATE_DATE);
		final String createBy = _store.getInfo(BooleanStore.INFO_VERSION_CREATE_BY);
		final String modifyDate = _store.getInfo(BooleanStore.INFO_VERSION_MODIFY_DATE);
		final String modifyBy = _store.getInfo(BooleanStore.INFO_VERSION_MODIFY_BY);

		// This block needs the creation date, the modification date and the modifier. The creator
		// is optional; when it is missing, only the creation date is printed.
		if (createDate != null && modifyDate != null && modifyBy != null) {
			outScribe.concat("<LI>" + ResMsgVoc.getString("VOC_DATES") + "\n");
			outScribe.concat(".br \n");

			if (createBy != null) {
				outScribe.concat(ResMsgVoc.getString("VOC_CREATION") + "@:@<HP2>" + ResMsgCore.msgFormat("MSG_DATE_BY_USER", createDate, createBy) + "<EHP2>\n");
			} else {
				outScribe.concat(ResMsgVoc.getString("VOC_CREATION") + "@:@<HP2>" + createDate + "<EHP2>\n");
			}
			outScribe.concat(".br \n");

			outScribe.concat(ResMsgVoc.getString("VOC_MODIFICATION") + "@:@<HP2>" + ResMsgCore.msgFormat("MSG_DATE_BY_USER", modifyDate, modifyBy) + "<EHP2>\n");
			outScribe.concat(".br \n");
		}

		// Basic Event name
		final BooleanNode root = _store.getRoot();
		outScribe.concat("<LI>" + ResCompute.getString("KEY_0409") + "\n");
		outScribe.concat(".br \n");
		// The root name goes through convertName with ROOT, so under anonymization it prints R1,
		// the code given to the root first in prepareAnonymous.
		outScribe.concat(ResMsgVoc.getString("VOC_NAME") + "@:@<HP2>" + convertName(root.getName(), TypeConvert.ROOT) + "<EHP2>\n");
		outScribe.concat(".br \n");
		// convertComment returns an empty string under anonymization, so the comment block below
		// is skipped in that case.
		comment = convertComment((String) root.getInfo(Evt.KeyInfo.COMMENT, _renderer));
		if (comment != null && comment.length() > 0) {
			outScribe.concat("@@");
			exportScribeComment(outScribe, comment, "\n.br \n@@");
			outScribe.concat("\n");
			outScribe.concat(".br \n");
		}
		// The subclass writes the root probability and its compute details here, inside the root
		// event item.
		exportScribeProbabilityRoot(outScribe, root);
		exportScribeComputeInformations(outScribe);
		outScribe.concat(".br \n");

		// condition / mission at debut of condition
		outScribe.concat("<LI>" + ResMsgVoc.getString("VOC_FLIGHT_PHASE") + "\n");
		outScribe.concat(".br \n");
		
		// The cast requires _parameters to be a ParamComputeAbstract; any other ParamCompute fails
		// here with ClassCastException. With the at-risk post-treatment, the specific time is
		// shown as the duration and the mission time appears on a second line marked as the
		// previous time. Otherwise the mission time is shown, with the KEY_0837 suffix when
		// _forOneHour is set.
		if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk()) {
			outScribe.concat(ResMsgVoc.getString("VOC_DURATION") + "@:@<HP2>" + _renderer.formatMissionTime(((ParamComputeAbstract) _parameters).getSpecificTime()) + "<EHP2> \n");
			outScribe.concat(".br \n");
			outScribe.concat(ResCompute.getString("PTF_EXPORT_OTHER_DURATION") + "@:@<HP2>" + _renderer.formatMissionTime(_parameters.getMissionTime()) + " ("
					+ ResCompute.getString("PTF_EXPORT_PREVIOUS_TIME") + ")<EHP2> \n");
			outScribe.concat(".br \n");
			
		} else {		
			outScribe.concat(ResMsgVoc.getString("VOC_DURATION") + "@:@<HP2>" + _renderer.formatMissionTime(_parameters.getMissionTime()) + "<EHP2> "
					+ (_forOneHour ? ResMsgArbor.getString("KEY_0837") : "") + "\n");
			outScribe.concat(".br \n");
		}
				
		// A label with an empty highlighted value is always written after the duration lines.
		outScribe.concat(ResMsgArbor.getString("KEY_0413") + "@:@<HP2> <EHP2>\n");
		outScribe.concat(".br \n");

		// Average Flight time
		if (_forOneHour) {
			final double averageFlightDuration = _store.getAverageFlightDuration();
			if (!Double.isNaN(averageFlightDuration) && averageFlightDuration > 0) {
				outScribe.concat("<LI>" + ResMsgObj.getString("DLG_AVERAGEFLIGHT_EXPORT") + "\n");
				outScribe.concat(".br \n");
				outScribe.concat(ResMsgVoc.getString("VOC_DURATION") + "@:@<HP2>" + _renderer.formatMissionTime(averageFlightDuration) + "<EHP2>\n");
				outScribe.concat(".br \n");
			}
		}

		// Warning
		String warning = convertWarning(_store.getWarning());
		if (warning.length() > 0) {
			outScribe.concat("<LI>" + ResMsgVoc.getString("VOC_WARNINGS") + "\n");
			outScribe.concat(".br \n");
			outScribe.concat("@@");
			exportScribeComment(outScribe, warning, "\n.br \n@@");
			outScribe.concat("\n");
			outScribe.concat(".br \n");
		}

		// Closes the list opened at the start of the method and adds one skipped line before the
		// next section.
		outScribe.concat("<EUL>\n");
		outScribe.concat(".sk 1\n");

	}

	/**
	 * Export probability of root of tree.
	 * 
	 * @param outScribe
	 *            the out scribe
	 * @param root
	 *            the root
	 */
	protected abstract void exportScribeProbabilityRoot(SrbInputStream outScribe, BooleanNode root);

	/**
	 * Export probability.
	 * 
	 * @param outScribe
	 *            the out scribe
	 * @param prb
	 *            the prb
	 */
	protected void exportScribeProbability(SrbInputStream outScribe, double prb) {
		// -1.0 is the value meaning no probability is available, and it prints "-" instead of a
		// number.
		if (prb != -1.0) {
			String computeParameter = "";
			TypeProbability typePr = _parameters.getTypeProbability();
			// The suffix after the number depends on the probability type. NONE adds nothing. ARP1
			// and ARP2 add the type label and, when the store has attribute averages, the first
			// one's attribute name, so label L and attribute w give " (L (w))". Every other type
			// adds " (L)".
			switch (typePr) {
			case ARP1:
			case ARP2:
				Collection<BooleanAttrAvg> attributeAverage = _store.getAttributeAverage();
				// with an attribute average, show its attribute name
				if (attributeAverage != null && attributeAverage.size() > 0) {
					// Only the first element of the collection, in its iteration order, is named.
					final BooleanAttrAvg attAvg = attributeAverage.iterator().next();
					final StringBuffer buffer = new StringBuffer(1024);

					buffer.append(" (").append(typePr.getLabel());
					buffer.append(" (").append(convertName(attAvg.getAttributeKey().getName(), TypeConvert.ATTR)).append(")");
					buffer.append(")");
					computeParameter = buffer.toString();

				} else {
					computeParameter = new StringBuffer(typePr.getLabel().length() + 5).append(" (").append(typePr.getLabel()).append(")").toString();
				}
				break;
			case NONE:
				break;
			default:
				computeParameter = new StringBuffer(typePr.getLabel().length() + 5).append(" (").append(typePr.getLabel()).append(")").toString();
			}
			outScribe.concat(ResMsgVoc.getString("VOC_PROBABILITY") + "@:@<HP2>" + _renderer.formatProbability(prb) + computeParameter + "<EHP2>\n");
		} else {
			outScribe.concat(ResMsgVoc.getString("VOC_PROBABILITY") + "@:@<HP2>-<EHP2>\n");
		}
	}

	/**
	 * Export compute informations.
	 * 
	 * @param outScribe
	 *            the out scribe
	 */
	protected abstract void exportScribeComputeInformations(SrbInputStream outScribe);

	/**
	 * Export in Scribe format the DSF configuration.
	 */
	protected void exportScribeDSFConfiguration(SrbInputStream outScribe) {
		// Writes nothing when the store has no DSF entries.
		if (_store.getDsfs().isEmpty())
			return;

		outScribe.concat("<H1>" + ResCompute.getString("KEY_5003") + "\n");
		outScribe.concat("<TABLEAU>\n");
		outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_5007") + "\n");

		outScribe.concat("<TABCOL>" + ResCompute.getString("KEY_5004") + "\n");
		outScribe.concat("<TABCOL>" + ResCompute.getString("KEY_5005") + "\n");
		outScribe.concat("<TABCOL>" + ResCompute.getString("KEY_5006") + "\n");
		// Three centered columns, for name, path and type, with relative widths 40, 40 and 8.
		outScribe.concat("<TABDEF CWIDTH = '40 40 8'   ALIGN = 'C C C'>\n");

		// Each key is a path, possibly ending with a version in parentheses; the name is the text
		// between the last '/' before the version and the '('. For "P/S/Tree(2)", '(' is at index
		// 8 and the last '/' before it is at 3, so the name is "Tree". A key "Tree" with no slash
		// gives posTree -1 and the whole string.
		for (Map.Entry<String, Boolean> entryDsf : _store.getDsfs().entrySet()) {
			String path = entryDsf.getKey();
			int posVersion = path.length();
			if (path.endsWith(")")) {
				posVersion = path.lastIndexOf('(');
			}
			int posTree = path.lastIndexOf('/', posVersion);
			String name = path.substring(posTree + 1, posVersion);

			outScribe.concat("<C>" + name + "\n");
			outScribe.concat("<C>" + path + "\n");
			// A true value prints BTP and a false value prints ST.
			if (entryDsf.getValue()) {
				outScribe.concat("<C>BTP\n");
			} else {
				outScribe.concat("<C>ST\n");
			}
		}
		outScribe.concat("<ETABLEAU>\n");
	}

	/**
	 * Export reminder coding tips and table of content.
	 * 
	 * @param outScribe
	 *            OutputStream to write
	 */
	protected void exportScribeMCSEnd(SrbInputStream outScribe) {
		// The reminder section must come before the table-of-contents marker, which ends the
		// document.
		exportScribeMCSReminder(outScribe);
		exportScribeMCSToC(outScribe);
	}

	/**
	 * Exports the additional information about the MCS.
	 * 
	 * @param outScribe
	 *            OutputStream to write
	 */
	protected void exportScribeMCSReminderAdditionnalInformations(SrbInputStream outScribe) {

	}

	/**
	 * Export reminder coding tips .
	 * 
	 * @param outScribe
	 *            OutputStream to write
	 */
	protected void exportScribeMCSReminder(SrbInputStream outScribe) {

		// With Content.Reminder false the reminder is skipped entirely, including the subclass
		// hook.
		if (!_prefs.getBooleanValue("Content.Reminder")) {
			return;
		}

		outScribe.concat("<H1>" + ResCompute.getString("KEY_0461") + "\n");

		outScribe.concat("<UL>\n");
		outScribe.concat("<LI>" + ResCompute.getString("KEY_0444") + " : \n");
		outScribe.concat(".br \n");
		outScribe.concat(".sk 1\n");
		// Each line pairs an abbreviation with its localized text. The first group covers U, ST,
		// EI, ITE, GSR and DSF; the second group, after the KEY_0453 item, covers mo, d, h, mn and
		// s.
		outScribe.concat("U @:@" + ResCompute.getString("KEY_0445") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("ST@:@" + ResCompute.getString("KEY_0446") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("EI@:@" + ResCompute.getString("KEY_0447") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("ITE@:@" + ResCompute.getString("KEY_0448") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("GSR@:@" + ResCompute.getString("KEY_0449") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("DSF@:@" + ResCompute.getString("KEY_5008") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("<LI>" + ResCompute.getString("KEY_0452") + " " + ResCompute.getString("KEY_0410") + "\n");
		outScribe.concat(".br \n");

		outScribe.concat(".sk 1\n");

		outScribe.concat("<LI>" + ResCompute.getString("KEY_0453") + " :\n");
		outScribe.concat(".br \n");
		outScribe.concat(".sk 1\n");
		outScribe.concat("mo@:@" + ResCompute.getString("KEY_0454") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("d @:@" + ResCompute.getString("KEY_0455") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("h @:@" + ResCompute.getString("KEY_0456") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("mn@:@" + ResCompute.getString("KEY_0457") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat("s @:@" + ResCompute.getString("KEY_0458") + "\n");
		outScribe.concat(".br \n");
		outScribe.concat(".sk 1\n");

		// Subclasses append their own reminder lines here, inside the list and before it is
		// closed.
		exportScribeMCSReminderAdditionnalInformations(outScribe);
		outScribe.concat("<EUL>\n");
	}

	/**
	 * Export table of content.
	 * 
	 * @param outScribe
	 *            the out scribe
	 */
	protected void exportScribeMCSToC(SrbInputStream outScribe) {
		// The <EGDOC> end tag is always written; its argument is 1 when the table-of-contents
		// preference is on and 0 otherwise.
		if (_prefs.getBooleanValue("Content.TableOfContents")) {
			outScribe.concat("<EGDOC>1\n");
		} else {
			outScribe.concat("<EGDOC>0\n");
		}
	}

	/**
	 * Create list column from docbook.
	 * 
	 * @param prefs
	 *            the prefs
	 * @return the list
	 */
	protected List<String> getDBookTabHeader(PrintExportMCS prefs) {
		// Returns column titles in output order; only the name column is unconditional. Unlike
		// countMCSColumns, this list has no importance-factor columns, and it includes an
		// Attributes column when that preference is on.
		List<String> columns = new ArrayList<String>();

		if (prefs.getBooleanValue("Fields.Number"))
			columns.add(ResMsgVoc.getString("VOC_NUMBER"));
		if (prefs.getBooleanValue("Fields.Occurence"))
			columns.add(ResMsgVoc.getString("VOC_OCCURRENCE"));
		columns.add(ResMsgVoc.getString("VOC_NAME"));
		if (prefs.getBooleanValue("Fields.Comment"))
			columns.add(ResMsgVoc.getString("VOC_COMMENT"));
		if (prefs.getBooleanValue("Fields.Law"))
			columns.add(ResMsgVoc.getString("VOC_LAW"));
		if (prefs.getBooleanValue("Fields.Inspected"))
			columns.add(ResMsgVoc.getString("VOC_PERIODICITY"));
		if (prefs.getBooleanValue("Fields.InflightTested"))
			columns.add(ResMsgVoc.getString("VOC_EXPORURE_TIME"));
		if (prefs.getBooleanValue("Fields.Properties"))
			columns.add(ResMsgVoc.getString("VOC_PROPERTIES"));
		if (prefs.getBooleanValue("Fields.BTP")) {
			columns.add(ResMsgVoc.getString("VOC_FRB"));
		}
		if (prefs.getBooleanValue("Fields.FMEA")) {
			columns.add(ResMsgVoc.getString("VOC_FMEA"));
		}
		if (prefs.getBooleanValue("Fields.Attributes")) {
			columns.add(ResMsgVoc.getString("VOC_ATTRIBUTES"));
		}
		return columns;
	}

	/**
	 * Add a comment without its line breaks to a row.
	 * 
	 * @param row
	 *            Row to fill.
	 * @param comment
	 *            Comment to print.
	 */
	protected void printDBookComment(List<String> row, String comment) {
		// Builds the string by repeated concatenation, dropping each '\n' so the comment fits in
		// one table cell, then adds it as the next cell of the row.
		String s = "";
		char[] text = comment.toCharArray();
		for (int i = 0; i < comment.length(); i++) {
			if (text[i] == '\n')
				continue;
			s = s + text[i];
		}
		row.add(s);
	}

	/**
	 * Print a XML inline element.
	 * 
	 * @param xmlWriter
	 *            the xml writer
	 * @param title
	 *            the title
	 * @param value
	 *            the value
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected void printInline(DBKOutput xmlWriter, String title, String value) throws IOException {
		// Writes nothing for null or empty values; otherwise writes one paragraph "title : value".
		// The tags go through write with false and the text with true.
		if (value != null && !value.isEmpty()) {
			xmlWriter.write("<para>", false);
			xmlWriter.write(new StringBuilder(1024).append(title).append(" : ").append(value).toString(), true);
			xmlWriter.write("</para>\n", false);
		}

	}

	/**
	 * Exports beginning for simple compute.
	 * 
	 * @param xmlWriter
	 *            OutputStream to write
	 * @throws IOException
	 *             the IO exception
	 */
	protected void exportDocBookBegining(DBKOutput xmlWriter) throws IOException {
		// Gives the same content as exportScribeBegining, laid out as a level-1 section whose
		// level-2 subsections are each opened with writeSection and closed with writeEndSection.
		if (!_prefs.getBooleanValue("Content.QAnalysis")) {
			return;
		}

		// Basic Event Question
		xmlWriter.writeSection(1, ResCompute.getString("KEY_0408"));

		xmlWriter.writeSection(2, ResCompute.getString("KEY_0496"));
		printInline(xmlWriter, ResCompute.getString("DLG_RESULT_INFO_PROJECT"), _store.getInfo(BooleanStore.INFO_PROJECT));
		printInline(xmlWriter, ResCompute.getString("DLG_RESULT_INFO_SYSTEM"), _store.getInfo(BooleanStore.INFO_SYSTEM));
		// A null version becomes "" and an empty one stays "". Any other version is wrapped, so
		// "3" becomes " (3)" and the tree line reads "T (3)".
		String version = _store.getInfo(BooleanStore.INFO_VERSION);
		if (version == null) {
			version = "";
		} else if (!version.isEmpty()) {
			version = " (" + version + ")";
		}
		printInline(xmlWriter, ResCompute.getString("DLG_RESULT_INFO_TREE"), _store.getInfo(BooleanStore.INFO_TREE) + version);

		/* Comment */
		String commentTree = _store.getInfo(BooleanStore.INFO_TREE_COMMENT);
		// Empty comments are turned into null, so the three branches below only need to test for
		// null.
		if (commentTree != null && commentTree.isEmpty()) {
			commentTree = null;
		}
		String commentVersion = _store.getInfo(BooleanStore.INFO_VERSION_COMMENT);
		if (commentVersion != null && commentVersion.isEmpty()) {
			commentVersion = null;
		}

		// When both comments are present, each is labelled with its owner through FRM_COMMENT_OF;
		// when only one is present, it is labelled just with VOC_COMMENT.
		if (commentTree != null && commentVersion != null) {
			xmlWriter.write("<para>", false);
			StringBuilder buffer = new StringBuilder(commentTree.length() + 256);
			buffer.append(ResMsgVoc.msgFormat("FRM_COMMENT_OF", ResMsgVoc.getString("VOC_TREE")));
			xmlWriter.write(buffer.append(" : ").append(commentTree).toString(), true);
			xmlWriter.write("</para>\n", false);

			xmlWriter.write("<para>", false);
			StringBuilder buffer1 = new StringBuilder(commentVersion.length() + 256);
			buffer1.append(ResMsgVoc.msgFormat("FRM_COMMENT_OF", ResMsgVoc.getString("VOC_VERSION")));
			xmlWriter.write(buffer1.append(" : ").append(commentVersion).toString(), true);
			xmlWriter.write("</para>\n", false);
		} else if (commentTree != null) {
			xmlWriter.write("<para>", false);
			StringBuilder buffer = new StringBuilder(commentTree.length() + 256);
			buffer.append(ResMsgVoc.getString("VOC_COMMENT")).append(" : ").append(commentTree);
			xmlWriter.write(buffer.toString(), true);
			xmlWriter.write("</para>\n", false);
		} else if (commentVersion != null) {
			xmlWriter.write("<para>", false);
			StringBuilder buffer = new StringBuilder(commentVersion.length() + 256);
			buffer.append(ResMsgVoc.getString("VOC_COMMENT")).append(" : ").append(commentVersion);
			xmlWriter.write(buffer.toString(), true);
			xmlWriter.write("</para>\n", false);
		}
		xmlWriter.writeEndSection(2);

		// MBSA information
		final String modelMBSA = _store.getInfo(BooleanStore.INFO_MODEL_MBSA);
		final String initialConfMBSA = _store.getInfo(BooleanStore.INFO_INITIAL_CONF_MBSA);
		final String targetMBSA = _store.getInfo(BooleanStore.INFO_TARGET_MBSA);
		if (modelMBSA != null || initialConfMBSA != null || targetMBSA != null) {
			xmlWriter.writeSection(2, ResCompute.getString("DLG_RESULT_INFO_MBSA"));
			printInline(xmlWriter, ResCompute.getString("DLG_RESULT_INFO_MODEL_MBSA"), modelMBSA);
			printInline(xmlWriter, ResCompute.getString("DLG_RESULT_INFO_INITIAL_CONF_MBSA"), initialConfMBSA);
			printInline(xmlWriter, ResCompute.getString("DLG_RESULT_INFO_TARGET_MBSA"), targetMBSA);
			xmlWriter.writeEndSection(2);
		}

		// Dates
		final String createDate = _store.getInfo(BooleanStore.INFO_VERSION_CREATE_DATE);
		final String createBy = _store.getInfo(BooleanStore.INFO_VERSION_CREATE_BY);
		final String modifyDate = _store.getInfo(BooleanStore.INFO_VERSION_MODIFY_DATE);
		final String modifyBy = _store.getInfo(BooleanStore.INFO_VERSION_MODIFY_BY);
		// The dates section appears when the creation date and creator are both known, or when the
		// modification date and modifier are both known. Inside it, the creation line needs only
		// the date, while the modification line needs both of its values.
		if (createDate != null && createBy != null || modifyDate != null && modifyBy != null) {
			xmlWriter.writeSection(2, ResMsgVoc.getString("VOC_DATES"));
			if (createDate != null) {
				xmlWriter.write("<para>", false);
				if (createBy != null) {
					xmlWriter.write(ResMsgVoc.getString("VOC_CREATION") + " : " + ResMsgCore.msgFormat("MSG_DATE_BY_USER", createDate, createBy), true);
				} else {
					xmlWriter.write(ResMsgVoc.getString("VOC_CREATION") + " : " + createDate, true);
				}
				xmlWriter.write("</para>\n", false);
			}
			if (modifyDate != null && modifyBy != null) {
				printInline(xmlWriter, ResMsgVoc.getString("VOC_MODIFICATION"), ResMsgCore.msgFormat("MSG_DATE_BY_USER", modifyDate, modifyBy));
			}
			xmlWriter.writeEndSection(2);
		}

		// Basic Event name
		final BooleanNode root = _store.getRoot();
		xmlWriter.writeSection(2, ResCompute.getString("KEY_0409"));

		// The root name is anonymized the same way as in the Scribe header.
		printInline(xmlWriter, ResMsgVoc.getString("VOC_NAME"), convertName(root.getName(), TypeConvert.ROOT));

		String comment = convertComment((String) root.getInfo(Evt.KeyInfo.COMMENT, _renderer));
		if (comment != null && comment.length() > 0) {
			xmlWriter.write("<para>", false);
			StringBuilder buffer = new StringBuilder(comment.length() + 256);
			buffer.append(ResMsgVoc.getString("VOC_COMMENT")).append(" : ").append(comment);
			xmlWriter.write(buffer.toString(), true);
			xmlWriter.write("</para>\n", false);
		}
		// Subclass hooks write the root probability and compute details inside the root event
		// section, before that section is closed.
		exportDocBookProbabilityRoot(xmlWriter, root);
		exportDocBookComputeInformations(xmlWriter);

		xmlWriter.writeEndSection(2);

		xmlWriter.writeSection(2, ResMsgVoc.getString("VOC_FLIGHT_PHASE"));

		// As in the Scribe header, this cast requires a ParamComputeAbstract. In the at-risk case
		// the specific time is shown as the duration and the mission time under the previous-time
		// label.
		if (((ParamComputeAbstract) _parameters).getPostTreatmentAtRisk()) {
			printInline(xmlWriter, ResMsgVoc.getString("VOC_DURATION"), _renderer.formatMissionTime(((ParamComputeAbstract) _parameters).getSpecificTime()));
			printInline(xmlWriter, ResCompute.getString("PTF_EXPORT_PREVIOUS_TIME"), _renderer.formatMissionTime(_parameters.getMissionTime()));
		} else {
			printInline(xmlWriter, ResMsgVoc.getString("VOC_DURATION"), _renderer.formatMissionTime(_parameters.getMissionTime()) + (_forOneHour ? ResMsgArbor.getString("KEY_0837") : ""));
		}
		// The value is a single space because printInline skips empty values; with " " the
		// KEY_0413 line is still printed.
		printInline(xmlWriter, ResMsgArbor.getString("KEY_0413"), " ");
		xmlWriter.writeEndSection(2);

		// Average Flight time
		if (_forOneHour) {
			final double averageFlightDuration = _store.getAverageFlightDuration();
			if (!Double.isNaN(averageFlightDuration) && averageFlightDuration > 0) {
				xmlWriter.writeSection(2, ResMsgObj.getString("DLG_AVERAGEFLIGHT_EXPORT"));
				printInline(xmlWriter, ResMsgVoc.getString("VOC_DURATION"), _renderer.formatMissionTime(averageFlightDuration));
				xmlWriter.writeEndSection(2);
			}
		}

		// Warning
		String warning = convertWarning(_store.getWarning());
		if (warning.length() > 0) {
			xmlWriter.writeSection(2, ResMsgVoc.getString("VOC_WARNINGS"));
			xmlWriter.write("<para>", false);
			xmlWriter.write(warning, true);
			xmlWriter.write("</para>", false);
			xmlWriter.writeEndSection(2);
		}

		// Closes the level-1 section opened at the start of the method.
		xmlWriter.writeEndSection(1);

	}

	/**
	 * Exports Probability of the root of tree.
	 * 
	 * @param xmlWriter
	 *            the xml writer
	 * @param root
	 *            the root
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected abstract void exportDocBookProbabilityRoot(DBKOutput xmlWriter, BooleanNode root) throws IOException;

	/**
	 * Exports Probability.
	 * 
	 * @param xmlWriter
	 *            the xml writer
	 * @param prb
	 *            the prb
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected void exportDocBookProbability(DBKOutput xmlWriter, double prb) throws IOException {

		// Follows the same rules as exportScribeProbability: -1.0 prints "-", and the suffix after
		// the number depends on the probability type.
		if (prb != -1.0) {
			xmlWriter.write("<para>", false);
			String computeParameter = "";
			TypeProbability typePr = _parameters.getTypeProbability();
			switch (typePr) {
			case ARP1:
			case ARP2:
				Collection<BooleanAttrAvg> attributeAverage = _store.getAttributeAverage();
				// with an attribute average, show its attribute name
				if (attributeAverage != null && attributeAverage.size() > 0) {
					final BooleanAttrAvg attAvg = attributeAverage.iterator().next();
					final StringBuffer buffer = new StringBuffer(1024);

					buffer.append(" (").append(typePr.getLabel());
					buffer.append(" (").append(convertName(attAvg.getAttributeKey().getName(), TypeConvert.ATTR)).append(")");
					buffer.append(")");
					computeParameter = buffer.toString();

				} else {
					computeParameter = new StringBuffer(typePr.getLabel().length() + 5).append(" (").append(typePr.getLabel()).append(")").toString();
				}
				break;
			case NONE:
				break;
			default:
				computeParameter = new StringBuffer(typePr.getLabel().length() + 5).append(" (").append(typePr.getLabel()).append(")").toString();
			}
			xmlWriter.write(ResMsgVoc.getString("VOC_PROBABILITY") + " : " + _renderer.formatProbability(prb) + computeParameter, true);
			xmlWriter.write("</para>\n", false);
		} else {
			xmlWriter.write("<para>", false);
			xmlWriter.write(ResMsgVoc.getString("VOC_PROBABILITY") + " : - ", true);
			xmlWriter.write("</para>\n", false);
		}

	}

	/**
	 * Exports compute informations.
	 * 
	 * @param xmlWriter
	 *            the xml writer
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected abstract void exportDocBookComputeInformations(DBKOutput xmlWriter) throws IOException;

	/**
	 * Exports DSF configuration.
	 * 
	 * @param xmlWriter
	 *            the xml writer
	 */
	protected void exportDocBookDSFConfiguration(DBKOutput xmlWriter) throws IOException {
		// Builds one row per DSF entry holding the name, the full path and BTP or ST, with the
		// name taken from the key as in exportScribeDSFConfiguration. The rows and the three
		// localized column titles then go to DBKTableModel.
		if (_store.getDsfs().isEmpty())
			return;

		xmlWriter.writeSection(1, ResCompute.getString("KEY_5003"));

		List<List> dsfRows = new ArrayList<List>();
		for (Map.Entry<String, Boolean> entryDsf : _store.getDsfs().entrySet()) {
			String path = entryDsf.getKey();
			int posVersion = path.length();
			if (path.endsWith(")")) {
				posVersion = path.lastIndexOf('(');
			}
			int posTree = path.lastIndexOf('/', posVersion);
			String name = path.substring(posTree + 1, posVersion);

			List<String> row = new ArrayList<String>();
			row.add(name);
			row.add(path);
			if (entryDsf.getValue()) {
				row.add("BTP");
			} else {
				row.add("ST");
			}
			dsfRows.add(row);
		}

		ArrayList<String> listDfs = new ArrayList<String>();
		listDfs.add(ResCompute.getString("KEY_5004"));
		listDfs.add(ResCompute.getString("KEY_5005"));
		listDfs.add(ResCompute.getString("KEY_5006"));
		DBKTableModel tableModel = new DBKTableModel(dsfRows, listDfs, DBKTableModel.DataType.OBJECTS);
		xmlWriter.insertTable(tableModel);

		xmlWriter.writeEndSection(1); // end DSF

	}

	/**
	 * Export end.
	 * 
	 * @param xmlWriter
	 *            OutputStream to write
	 * @throws IOException
	 *             the IO exception
	 */
	protected void exportDocBookEnd(DBKOutput xmlWriter) throws IOException {

		// Only the reminder is written here; unlike the Scribe end, no table-of-contents marker
		// follows.
		exportDocBookMCSReminder(xmlWriter);
	}

	/**
	 * Exports the additional information about the MCS.
	 * 
	 * @param xmlWriter
	 *            The File writer.
	 * @throws IOException
	 *             Log generation issue.
	 */
	protected void exportDocBookMCSReminderAdditionnalInformations(DBKOutput xmlWriter) throws IOException {

	}

	/**
	 * Export exlanation for MCS tags.
	 * 
	 * @param xmlWriter
	 *            OutputStream to write
	 * @throws IOException
	 *             the IO exception
	 */
	protected void exportDocBookMCSReminder(DBKOutput xmlWriter) throws IOException {

		// Mirrors exportScribeMCSReminder: it is skipped when Content.Reminder is false. Otherwise
		// it writes one paragraph per line, with abbreviations padded so the colons align, then
		// the subclass hook, all inside one level-1 section.
		if (!_prefs.getBooleanValue("Content.Reminder"))
			return;

		xmlWriter.writeSection(1, ResCompute.getString("KEY_0461"));

		xmlWriter.write("<para>", false);
		xmlWriter.write(ResCompute.getString("KEY_0444") + " : ", true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("U   : " + ResCompute.getString("KEY_0445"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("ST  : " + ResCompute.getString("KEY_0446"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("EI  : " + ResCompute.getString("KEY_0447"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("ITE : " + ResCompute.getString("KEY_0448"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("GSR : " + ResCompute.getString("KEY_0449"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("DSF : " + ResCompute.getString("KEY_5008"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write(ResCompute.getString("KEY_0452") + " " + ResCompute.getString("KEY_0410"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write(ResCompute.getString("KEY_0453") + " : ", true);
		xmlWriter.write("</para>", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("mo : " + ResCompute.getString("KEY_0454"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("d  : " + ResCompute.getString("KEY_0455"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("h  : " + ResCompute.getString("KEY_0456"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("mn : " + ResCompute.getString("KEY_0457"), true);
		xmlWriter.write("</para>\n", false);

		xmlWriter.write("<para>", false);
		xmlWriter.write("s  : " + ResCompute.getString("KEY_0458"), true);
		xmlWriter.write("</para>\n", false);

		exportDocBookMCSReminderAdditionnalInformations(xmlWriter);
		xmlWriter.writeEndSection(1);

	}

	/**
	 * Export Open the XML and write all default tag.
	 * 
	 * @param writer
	 *            The file writer.
	 * @throws IOException
	 *             the IO exception
	 */
	protected void exportXMLHeader(Appendable writer, String header) throws IOException {
		// Opens, in order, EXPORT, the element named by header, PROJECT, SYSTEM and TREE, each one
		// tab deeper. exportXMLFooter closes them in reverse, so the two must be used as a pair
		// with the same header name.
		Export.Helper.exportXMLDtd(writer);
		writer.append("<EXPORT VERSION='5.1'>\n");
		writer.append("\t<" + header + ">\n");
		writer.append("\t\t<IDENTIFICATION_LIST ");
		// PROBABILITY is written only when the root has a probability, that is, when it is not
		// -1.0.
		double proba = _store.getRoot().getProbability();
		if (proba != -1.0) {
			writer.append(" PROBABILITY=\"" + _renderer.formatProbability(proba) + "\"");
		}
		// DURATION comes from getMissionTimeH; ISREDUCETOFLYHOUR is added only for one-hour
		// exports.
		writer.append(" DURATION=\"" + _parameters.getMissionTimeH() + "\"");
		if (_forOneHour) {
			writer.append(" ISREDUCETOFLYHOUR=\"true\"");
		}
		writer.append("></IDENTIFICATION_LIST>\n");
		// All three identification blocks are written with their opening tags, and the TREE tag
		// here carries no CRITICITY attribute.
		exportXMLIdentificationProject(writer, true, "\t\t");
		exportXMLIdentificationSystem(writer, true, "\t\t\t");
		exportXMLIdentificationTree(writer, true, false, "\t\t\t\t");
	}

	/**
	 * Export the context information of the project.
	 * 
	 * @param writer
	 *            File writer.
	 * @param header
	 *            Create the header.
	 * @param indent
	 * @throws IOException
	 *             Export exception
	 */
	protected void exportXMLIdentificationProject(Appendable writer, boolean header, String indent) throws IOException {
		// With header false, only the IDENTIFICATION line is written, for callers that opened the
		// enclosing element themselves. Every text value goes through Util.formatStringForXml
		// before being placed in an attribute, and VERSION and RELEASE are always written as 1 and
		// 0.
		if (header) {
			writer.append(indent).append("<PROJECT>").append("\n");
		}
		// The project name is written through Util.formatStringForXml, like the other
		// attributes.
		writer.append(indent).append("\t<IDENTIFICATION NAME=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT))).append("\"");
		writer.append(" VERSION=\"1\"").append(" RELEASE=\"0\"");
		writer.append(" OWNER=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT_OWNER))).append("\"");
		writer.append(" GROUP=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT_GROUP))).append("\"");
		writer.append(" CREATION_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT_CREATE_DATE))).append("\"");
		writer.append(" UPDATE_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT_CREATE_DATE))).append("\"");
		writer.append(" GROUP_ACCESS=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT_ACCESS_GROUP))).append("\"");
		writer.append(" OTHER_ACCESS=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_PROJECT_ACCESS_OTHER))).append("\"");
		writer.append("></IDENTIFICATION>").append("\n");
	}

	/**
	 * Export the context information of the system.
	 * 
	 * @param writer
	 *            File writer.
	 * @throws IOException
	 *             Export exception
	 */
	protected void exportXMLIdentificationSystem(Appendable writer, boolean header, String indent) throws IOException {
		if (header) {
			writer.append(indent).append("<SYSTEM>").append("\n");
		}
		writer.append(indent).append("\t<IDENTIFICATION NAME=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM))).append("\"");
		writer.append(" VERSION=\"1\"").append(" RELEASE=\"0\"");
		writer.append(" OWNER=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM_OWNER))).append("\"");
		writer.append(" GROUP=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM_GROUP))).append("\"");

		writer.append(" GROUP_ACCESS=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM_ACCESS_GROUP))).append("\"");
		writer.append(" OTHER_ACCESS=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM_ACCESS_OTHER))).append("\"");
		writer.append(" CREATION_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM_CREATE_DATE))).append("\"");
		writer.append(" UPDATE_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_SYSTEM_CREATE_DATE))).append("\"");

		writer.append("></IDENTIFICATION>").append("\n");
	}

	/**
	 * Export the context information of the tree.
	 * 
	 * @param writer
	 *            File writer.
	 * @throws IOException
	 *             Export exception
	 */
	protected void exportXMLIdentificationTree(Appendable writer, boolean header, boolean withCriticity, String indent) throws IOException {
		// The TREE opening tag carries the tree creation date and, when requested and non-null,
		// the criticity. The IDENTIFICATION line below uses the version dates instead, and adds
		// COMMENT only for a non-empty version comment.
		if (header) {
			writer.append(indent).append("<TREE");

			writer.append(" CREATION_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_TREE_CREATE_DATE))).append("\"");
			if (withCriticity) {
				String criticity = _store.getInfo(BooleanStore.INFO_CRITICITY);
				if (criticity != null) {
					writer.append(" CRITICITY=\"").append(Util.formatStringForXml(criticity)).append("\"");
				}
			}
			writer.append(">\n");
		}
		writer.append(indent).append("\t<IDENTIFICATION NAME=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_TREE))).append("\"");
		writer.append(" VERSION=\"1\"").append(" RELEASE=\"0\"");
		writer.append(" OWNER=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_TREE_OWNER))).append("\"");
		writer.append(" GROUP=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_TREE_GROUP))).append("\"");

		writer.append(" GROUP_ACCESS=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_TREE_ACCESS_GROUP))).append("\"");
		writer.append(" OTHER_ACCESS=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_TREE_ACCESS_OTHER))).append("\"");

		writer.append(" CREATION_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_VERSION_CREATE_DATE))).append("\"");
		writer.append(" UPDATE_DATE=\"").append(Util.formatStringForXml(_store.getInfo(BooleanStore.INFO_VERSION_MODIFY_DATE))).append("\"");
		String comment = _store.getInfo(BooleanStore.INFO_VERSION_COMMENT);
		if (comment != null && comment.length() > 0) {
			writer.append(" COMMENT=\"").append(Util.formatStringForXml(comment)).append("\"");
		}
		writer.append("></IDENTIFICATION>").append("\n");
	}

	/**
	 * Export end of the XML and close all default tag.
	 * 
	 * @param writer
	 *            The file writer.
	 * @throws IOException
	 *             the IO exception
	 */
	protected void exportXMLFooter(Appendable writer, String header) throws IOException {
		// These closing tags must match the nesting written by exportXMLHeader: TREE, SYSTEM,
		// PROJECT, the header element, then EXPORT.
		writer.append("\t\t\t\t</TREE>\n");
		writer.append("\t\t\t</SYSTEM>\n");
		writer.append("\t\t</PROJECT>\n");
		writer.append("\t</" + header + ">\n");
		writer.append("</EXPORT>\n");
	}

	/**
	 * Gets the current date in the default short date format.
	 * 
	 * @return the current date
	 */
	public static String getCurrentDateAsDDMMYYYY() {
		// Uses the default locale's SHORT date style, so the field order and year width follow
		// that locale.
		SimpleDateFormat dateformat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
		return dateformat.format(new Date());
	}

	/**
	 * Anonymize tree.
	 */
	protected void prepareAnonymous() {
		// Codes are assigned in a fixed order. The root comes first and gets R1, then each leaf in
		// store index order gets E1 up to En for distinct names. The LinkedHashMap keeps this
		// order for the CSV report. Later convertName calls add codes for any new name met during
		// the export.
		_anonymousMap = new LinkedHashMap<TypeConvert, Map<String, String>>();
		final BooleanNode root = _store.getRoot();
		convertName(root.getName(), TypeConvert.ROOT);
		int nbrLeaves = _store.getNbrLeaves();
		for (int i = 0; i < nbrLeaves; i++) {
			convertName(_store.getLeaf(i).getName(), TypeConvert.EVT);
		}
	}

	/**
	 * Type of convert.
	 */
	protected static enum TypeConvert {

		/** Base event. */
		EVT("E", "FaultTree.Event"), /** Root. */
		ROOT("R", "FaultTree.Root"), /** Attribute. */
		ATTR("attr", "General.Attribute");

		/** Key of the base. */
		String _base;

		/** persistent Csv key type. */
		String _csvType;

		/**
		 * Instantiates a new.
		 * 
		 * @param base
		 *            the base
		 * @param csvType
		 *            the csv type
		 */
		TypeConvert(String base, String csvType) {
			// _base is the prefix of generated codes, such as E for events; _csvType is the first
			// field of each anonymous report line for this type.
			_base = base;
			_csvType = csvType;
		}
	}

	/**
	 * Convert name.
	 * 
	 * @param name
	 *            Name to convert.
	 * @return the string
	 */
	protected String convertName(String name) {
		// Defaults to the event type, the type used for names found in warnings.
		return convertName(name, TypeConvert.EVT);
	}

	/**
	 * Convert name.
	 * 
	 * @param name
	 *            Name to convert.
	 * @param type
	 *            Type of object
	 * @return the string
	 */
	protected String convertName(String name, TypeConvert type) {
		// Returns the name unchanged when anonymization is off or for attributes. Otherwise each
		// type keeps its own map, and a new name gets the prefix plus the map size plus one. With
		// two event names already mapped, a third distinct name becomes E3, and a repeated name
		// gets its existing code back.
		if (_anonymousMap == null || type == TypeConvert.ATTR) {
			return name;
		}
		Map<String, String> map = _anonymousMap.get(type);
		if (map == null) {
			// Each type's map is created on first use, so numbering starts at 1 separately for
			// each type.
			map = new LinkedHashMap<String, String>();
			_anonymousMap.put(type, map);
		}
		String value = map.get(name);
		if (value == null) {
			value = type._base + (map.size() + 1);
			map.put(name, value);
		}
		return value;
	}

	/**
	 * Convert comment.
	 * 
	 * @param comment
	 *            Comment to convert.
	 * @return New comment.
	 */
	protected String convertComment(String comment) {
		// Under anonymization every comment becomes an empty string, which the export methods
		// treat as no comment.
		if (_anonymousMap != null) {
			return "";
		}
		return comment;
	}

	/**
	 * Convert warning.
	 * 
	 * @param warning
	 *            Warning to convert.
	 * @return New warning.
	 */
	protected String convertWarning(String warning) {
		// Returned unchanged when anonymization is off; null and empty warnings are also returned
		// as they are.
		if (_anonymousMap == null) {
			return warning;
		}
		// test null value
		if (warning == null) {
			return warning;
		}
		// test empty value
		if (warning.isEmpty()) {
			return warning;
		}

		// search events to convert
		final StringBuilder buffer = new StringBuilder(warning.length());
		// Splits the warning into lines, keeping each "\n" as its own token so line breaks are
		// copied back in place.
		final StringTokenizer stLine = new StringTokenizer(warning, "\n", true);
		while (stLine.hasMoreTokens()) {
			final String tok = stLine.nextToken();

			// add return line
			if (tok.startsWith("\n")) {
				buffer.append(tok);
				continue;
			}

			// specific line for events definition
			if (!(tok.startsWith("\t") || tok.startsWith(" \t") || tok.startsWith("  \t"))) {
				buffer.append(tok);
				continue;
			}
			// Names are split on commas, trimmed and converted as events, then rejoined with " \t"
			// before the first and ", " between the rest. A name ending in "..." is kept as it is.
			// "\tPumpA, PumpB, ..." becomes " \tE1, E2,  ..." when those names hold E1 and E2, and
			// a name not yet mapped receives the next free E code.
			StringTokenizer stEvt = new StringTokenizer(tok, ",");
			boolean first = true;
			while (stEvt.hasMoreTokens()) {
				String evt = stEvt.nextToken();
				buffer.append(first ? " \t" : ", ");
				first = false;

				if (evt.endsWith("...")) {
					buffer.append(evt);
				} else {
					buffer.append(convertName(evt.trim()));
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Generate anonymous report.
	 * 
	 * @param result
	 *            File of the export document
	 * @param ownerComponent
	 *            Component for dialog.
	 */
	public void generateAnonymousReport(File result, Component ownerComponent) {

		// test if we have events to report
		if (_anonymousMap == null) {
			// Nothing is written unless anonymization was on at construction and the
			// Content.AnonymizeTrace preference is set.
			return;
		}
		if (!_prefs.getBooleanValue("Content.AnonymizeTrace")) {
			return;
		}

		// generate report
		File reportFile = result;
		try {

			// The report sits next to the export, with ".csv" appended to the full name, so
			// report.xml gives report.xml.csv; verifyAnonymousReport checks the same path
			// beforehand.
			reportFile = new File(result.getParentFile(), result.getName() + ".csv");
			Writer output = null;
			try {
				output = new BufferedWriter(new FileWriter(reportFile));
				for (TypeConvert type : _anonymousMap.keySet()) {

					for (Map.Entry<String, String> entry : _anonymousMap.get(type).entrySet()) {
						// Writes one line per mapping as type;code;original name. Types appear in
						// the order first met, root before events, and names in the order they
						// were coded.
						output.append(type._csvType).append(";").append(entry.getValue()).append(";").append(entry.getKey()).append("\n");
					}
				}
				output.flush();

			} finally {
				// close file
				if (output != null) {
					// The finally block closes the writer even when a write fails; the catch below
					// then logs the failure and shows an error dialog naming the report file.
					output.close();
				}
			}
		} catch (Exception e) {

			_LOG.log(Level.FINE, "Exception during generate anonymous report", e);

			// create message
			final StringBuffer buffer = new StringBuffer();
			buffer.append(ResMsgCore.getString("FILE_ERROR_SAVE"));
			buffer.append(reportFile).append("\n").append(e.getMessage());

			// display dialog
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(ownerComponent), buffer.toString(), JOptionCecilia.getTopTitleOf(ownerComponent), JOptionPane.ERROR_MESSAGE);

			return;
		}

	}

	/**
	 * Verify anonymous report.
	 * 
	 * @param result
	 *            File from expor document.
	 * @param ownerComponent
	 *            Component for dialog.
	 * @return true, if successful
	 */
	public boolean verifyAnonymousReport(File result, Component ownerComponent) {

		// test if we need a anonymous report
		if (_anonymousMap == null) {
			// True lets the export continue; no check is needed when no report will be written.
			return true;
		}
		if (!_prefs.getBooleanValue("Content.AnonymizeTrace")) {
			return true;
		}

		// check if file exist
		final File file = new File(result.getParentFile(), result.getName() + ".csv");
		// No existing report means nothing to overwrite, so the export may proceed without asking.
		if (!file.exists()) {
			return true;
		}

		// open conform dialog
		int confirmResult = JOptionPane.showConfirmDialog(ownerComponent, ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file), JOptionCecilia.getTopTitleOf(ownerComponent), JOptionPane.YES_NO_OPTION);
		// A Yes answer returns 0, the same value as OK_OPTION; any other answer, including closing
		// the dialog, cancels the export.
		if (confirmResult != JOptionPane.OK_OPTION) {
			// Canceled by user => stop print
			return false;
		}

		try {
			// The existing report is deleted so generateAnonymousReport writes a fresh one. A
			// failed delete or an exception shows a write-access error and returns false.
			if (file.delete()) {
				return true;
			}

			// create message
			final StringBuffer buffer = new StringBuffer();
			buffer.append(ResMsgCore.getString("FILE_ERROR_WRITE_ACCESS"));
			buffer.append("\n").append(file);

			// display dialog
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(ownerComponent), buffer.toString(), JOptionCecilia.getTopTitleOf(ownerComponent), JOptionPane.ERROR_MESSAGE);

			return false;

		} catch (Exception e) {
			// create message
			final StringBuffer buffer = new StringBuffer();
			buffer.append(ResMsgCore.getString("FILE_ERROR_WRITE_ACCESS"));
			buffer.append("\n").append(file).append("\n").append(e.getMessage());

			// display dialog
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(ownerComponent), buffer.toString(), JOptionCecilia.getTopTitleOf(ownerComponent), JOptionPane.ERROR_MESSAGE);

			return false;
		}
	}
}
