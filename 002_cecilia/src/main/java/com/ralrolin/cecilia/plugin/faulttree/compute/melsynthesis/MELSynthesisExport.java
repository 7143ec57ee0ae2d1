package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * Create an Excel file.
 * Rows are all the events (top event or basic event...) of all FT in the synthesis.
 * Columns are the results (probability, message if it's not OK, get criticity...) for each MEL execution in all FT.
 * Uses the Excel XML spreadsheet format.
 * 
 * TODO externalize text in Cecilia dictionaries.
 */
public class MELSynthesisExport
{
	private final CeciliaAppl _cAppl;
	
	/**
	 * list of result of MEL. Each item of the list is one time the execution of the MEL algorithm.
	 */
	private final List<MELResult> _results;
	
	/**
	 * Output stream for XML output file.
	 */
	private final Writer _out;

	/**
	 * List of results data. key is name of the event : and value is the proba of this event for each execution.
	 * eg : "T1" -> Proba in MEL Alg. 1 ; Proba in MEL Alg. 2 ; Proba in MEL Alg. 3...
	 * "DYSELEC" -> Proba in MEL Alg. 1 ; Proba in MEL Alg. 2 ; Proba in MEL Alg. 3...
	 */
	private final Map<String, List<MELSynthesisCell>> _eventsToProba;
	
	/**
	 * Format used for numbers.
	 */
	private final DoubleFormat _format;

	/**
	 * Create an excel workbook with all MEL statistics.
	 * See class javadoc.
	 */
	public MELSynthesisExport(CeciliaAppl cAppl, Writer out, List<MELResult> results, Map<String, List<MELSynthesisCell>> eventsToProba)
	{
		_cAppl = cAppl;
		_results = results;
		_out = out;
		_eventsToProba = eventsToProba;

		GeneralTextPreferencies tmp = ((GeneralTextPreferencies) cAppl.getPreferencies().getItem(
				GeneralTextPreferencies.PREF_KEY).getPlug());
		// Can be null; numbers are then printed with String.valueOf.
		_format = tmp.getDoubleFormat();
	}

	/**
	 * Write the XML content for excel workbook : commons properties of workbook, styles...
	 * 
	 * @return true if XML output is generated without error, else false.
	 * @throws IOException 
	 */
	public boolean start() throws IOException
	{
		// IO errors are caught, printed and reported as false, so the declared IOException never
		// escapes; a failure midway leaves a partial file.
		try
		{
			writeHeader();
			writeContent();
			writeFooter();
		} catch (IOException error)
		{
			error.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Write xml content for properties of excel workbook and for main styles.
	 * @throws IOException 
	 */
	private void writeHeader() throws IOException
	{
		_out.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n");
		_out.write("<?mso-application progid=\"Excel.Sheet\"?>\n");
		_out.write("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
		_out.write("  xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n");
		_out.write("  xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n");
		_out.write("  xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
		_out.write("  xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n");
		_out.write(" <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\"/>\n");
		_out.write(" <OfficeDocumentSettings xmlns=\"urn:schemas-microsoft-com:office:office\"/>\n");
		_out.write(" <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\"/>\n");
		_out.write(" <Styles>\n");
		_out.write("  <Style ss:ID='Default'>\n");
		_out.write("   <Alignment ss:Vertical='Center' ss:Horizontal='Center' ss:WrapText='1'/>\n");
		_out.write("   <NumberFormat ss:Format='True/False'/>\n");
		_out.write("  </Style>\n");
		_out.write(" </Styles>\n");
	}

	/**
	 * Write xml content for actual workbook.
	 * @throws IOException 
	 */
	private void writeContent() throws IOException
	{
		_out.append(" <Worksheet ss:Name=\"").append("MEL Synthesis").append("\">\n");
		// Column count is the tag column, the label column, then one per result: 3 results gives
		// 5. Row count allows the empty row, the nine property rows and one row per event.
		_out.append("  <Table ss:ExpandedColumnCount=\"").append(Integer.toString(_results.size()+2)).append("\" ss:ExpandedRowCount=\"")
				.append(Integer.toString(_eventsToProba.size() + 10)).append("\" x:FullColumns=\"1\"\n");
		_out.append("   x:FullRows=\"1\" ss:DefaultColumnWidth=\"36.6\">\n");

		// First column is the tag column; the loop then writes the label column at 200 and one
		// column at 100 per result.
		_out.append("   <Column/>\n");
		for (int i = 1; i < _results.size() + 2; i++) // columns : one for tags associated with rows, then a column for each
											// MEL result...
		{
			StringBuilder sb = new StringBuilder();
			sb.append("   <Column ss:Width='");
			sb.append(String.valueOf((i == 1) ? 200 : 100));
			sb.append("'/>\n");
			_out.append(sb.toString());
		}
		// Empty first row, kept above the property rows.
		_out.append("   <Row>\n");
		_out.append("   </Row>\n");
		writeResults();

		_out.append("  </Table>\n");
		_out.append("  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n");
		_out.append("    <Zoom>80</Zoom>\n");
		_out.append("  </WorksheetOptions>\n");
		_out.append(" </Worksheet>\n");
	}

	private void writeFooter() throws IOException
	{
		_out.write("</Workbook>\n");
	}

	/**
	 * Write the rows of the sheet : one row per MEL property, then one row per event.
	 * @throws IOException 
	 */
	private void writeResults() throws IOException
	{
		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell(""); // first cell is the tag cell.
		addCell(ResCompute.getString("MSG_MEL_EVENT_NAME"));
		for (MELResult result : _results)
		{
			addCell(result.getEqu().getTopEvent().getName());
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResCompute.getString("MSG_MEL_EXPORT_PATH"));
		for (MELResult result : _results)
		{
			addCell(result.getEqu().getRefPath());
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResCompute.getString("MSG_MEL_EXPORT_TREENAME"));
		for (MELResult result : _results)
		{
			// The tree name is the name of the parent of the equation's folder.
			addCell(result.getEqu().getDBFolder().getParent().getName());
		}
		
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResCompute.getString("MSG_MEL_EXPORT_CONFIG"));
		for (MELResult result : _results)
		{
			addCell(result.getConfig() != null ? result.getConfig() : "Default");
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResCompute.getString("MSG_MEL_EXPORT_SEVERITY"));
		for (MELResult result : _results)
		{
			String res = result.getEqu().getCriticityLevel();
			addCell(res == null ? "Not OK - " + ResCompute.getString("MSG_SYNTHESIS_MEL_NO_SEVERITY_ASSIGNED") : res);
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResMsgVoc.getString("VOC_TRUNCATED"));
		for (MELResult result : _results)
		{
			if (result.getParameters() == null)
			{
				addCell("");
				continue;
			}
			// A limit order of 0 or less means no truncation and shows "-".
			if (result.getParameters().getLimitOrder() > 0)
			{
				addCell(Integer.toString(result.getParameters().getLimitOrder()));
			}
			else
			{
				addCell("-");
			}
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResMsgVoc.getString("VOC_TYPE"));
		for (MELResult result : _results)
		{
			if (result.getParameters() == null)
			{
				addCell("");
				continue;
			}
			addCell(result.getParameters().getTypeProbability().getLabel());
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResMsgVoc.getString("VOC_TIME"));
		for (MELResult result : _results)
		{
			if (result.getParameters() == null)
			{
				addCell("");
				continue;
			}
			addCell(Double.toString(result.getParameters().getMissionTimeH()));
		}
		_out.append("   </Row>\n");

		_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
		addCell("");
		addCell(ResCompute.getString("MSG_MEL_EXPORT_CMPT_PROBA"));
		
		String res = null;
		// Each result is checked alone; res is always reassigned before use.
		for (MELResult result : _results)
		{
			if (result.getMelResult() != null && result.getMelResult().getNominalItem() != null)
			{
				res = getResultNominal(result);
			}
			else
			{
				res = ResCompute.getString("MSG_SYNTHESIS_MEL_ERROR_READ_COMPUTATION");
			}
			
			addCell(res);
		}
		_out.append("   </Row>\n");

		// Each event row gets one cell per list entry, in list order; the lists must follow the
		// order of the results for the cells to line up with the result columns.
		for (Map.Entry<String, List<MELSynthesisCell>> entry : _eventsToProba.entrySet())
		{
			_out.append("   <Row ss:AutoFitHeight=\"1\">\n");
			addCell("");
			addCell(entry.getKey());
			for (MELSynthesisCell val : entry.getValue())
			{
				String proba = val.getProbability();
				String mess = val.getMess();
				boolean isOk = val.isOK();
				// Same test as getMess: no computed probability shows "-".
				if (proba == null || proba.isEmpty() || proba.equals(String.valueOf(Double.NaN)))
					addCell("-");
				else
				{
					StringBuilder sb = new StringBuilder();
					sb.append(String.valueOf(proba));
					// "&#10;" is a line break inside the cell; addCell escapes other ampersands
					// but keeps this sequence, so the break stays intact.
					sb.append("&#10;");
					sb.append(isOk ? "OK" : "Not OK");
					if (!isOk)
					{
						sb.append("&#10;");
						sb.append(mess);
					}
					addCell(sb.toString());
				}
			}
			_out.append("   </Row>\n");
		}
	}

	/**
	 * Write xml for a cell in the excel sheet.
	 * @throws IOException 
	 */
	private void addCell(String txt) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("    <Cell><Data ss:Type=\"String\">");
		sb.append(escapedXML(txt));
		sb.append("</Data></Cell>\n");
		_out.append(sb.toString());
	}

	/**
	 * Escapes ampersands, quotes and angle brackets that would force the XML not to be well-formed.
	 */
	private String escapedXML(String txt)
	{
		// The "&#10;" line breaks built by callers are kept as they are.
		String result = txt.replace("&", "&amp;").replace("&amp;#10;", "&#10;");
		result = result.replace("'", "&apos;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		result = result.replace("\"", "&quot;");
		return result;
	}

	/**
	 * Return the project criticity matching the criticity level of the equation, or null if none.
	 */
	public static CriticityCriterion getCriticity(CeciliaAppl cAppl, FTEquation equ)
	{
		String criticityName = equ.getCriticityLevel();
		List<CriticityCriterion> criticities = equ.getProjectCriticities(cAppl);
		// Null when the project defines no criticities; a missing match also returns null.
		if (criticities == null)
			return null;
		for (CriticityCriterion criticity : criticities)
			if (criticity.getName().equals(criticityName))
				return criticity;
		return null;
	}

	/**
	 * Return the string summary of the result for the top event of this FT.
	 * Return the proba of top-event (of standard fault-tree) and tips...
	 */
	private String getResultNominal(MELResult result)
	{
		// A missing or unmatched criticity level gives Not OK with the no-severity message.
		CriticityCriterion criticity = getCriticity(_cAppl, result.getEqu());
		BooleanMEL.Item item = result.getMelResult().getNominalItem();
		double proba = item.getProbability();

		String probaStr = _format != null ? _format.formatProbability(proba) : String.valueOf(proba);
		if (criticity == null)
			return probaStr + "&#10;Not OK&#10;" + ResCompute.getString("MSG_SYNTHESIS_MEL_NO_SEVERITY_ASSIGNED");

		// The probability objective is met only when strictly below the criticity threshold.
		boolean isCorrectProba = (proba < criticity.getProbability());

		// check order.
		boolean isCorrectOrder = true;
		int maxOrder = criticity.getOrder();
		// The order objective fails if any cut set of order 0 up to and including the criticity's
		// order exists: with order 2, one cut of order 1 gives Not OK.
		for (int i = 0; i <= maxOrder && isCorrectOrder; i++)
		{
			long numberCuts = item.getOrderNumber(i);
			if (numberCuts >= 1)
			{
				isCorrectOrder = false;
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(probaStr);
		sb.append("&#10;");
		sb.append(isCorrectProba && isCorrectOrder ? "OK" : "Not OK");
		sb.append("&#10;");
		// When both objectives fail, both messages are shown, separated by "/".
		if (!isCorrectProba && !isCorrectOrder)
		{
			sb.append(ResCompute.getString("MSG_MEL_QUANTITATIVE_OBJECTIVE"));
			sb.append("/");
			sb.append(ResCompute.getString("MSG_MEL_QUALITATIVE_OBJECTIVE"));
		}
		else if(!isCorrectProba)
		{
			sb.append(ResCompute.getString("MSG_MEL_QUANTITATIVE_OBJECTIVE"));
		}
		else if(!isCorrectOrder)
		{
			sb.append(ResCompute.getString("MSG_MEL_QUALITATIVE_OBJECTIVE"));
		}
		return sb.toString();
	}
}
