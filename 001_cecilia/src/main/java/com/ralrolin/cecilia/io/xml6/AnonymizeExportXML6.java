package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolStdNode;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolStdStore;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * XML v6 export whose folder names are anonymised: each exported folder (and its ancestors) gets
 * a generated name ("N1", "N2"...), version names are kept, descriptions are left out, the creator
 * of the objects is hidden, and the folder paths (refPath, FMEA_PATH) written inside the models are
 * rewritten with the generated names, so that the export still imports with all its links. The
 * variables of the fault trees are named as the compute export names them (ExportAbstract): "R1"
 * for a root, "E1", "E2"... for the events, and "G1", "G2"... for the gates; their labels are left
 * out. The DAG of a tree stored as a boolean formula is written again with the same names and without
 * its comments. The names of the law parameters are anonymised only when asked ({@link #setWithLawParameters}).
 * {@link #generateReport(File)} writes the table of the original and generated paths and names.
 */
public class AnonymizeExportXML6 extends PerformExportXML6
{
	/** Prefix of the generated names */
	private static final String PREFIX = "N";

	/** Folder paths inside the models */
	private static final Pattern PATTERN_PATH = Pattern.compile("(refPath|FMEA_PATH)=(['\"])(.*?)\\2");

	/** Variables of the fault trees, and their labels */
	private static final Pattern PATTERN_VAR = Pattern.compile("(<ft\\.var\\b[^>]*? name=)(['\"])(.*?)\\2([^>]*>)");
	/**
	 * Removes the whole label line, its leading blanks and one trailing newline. DOTALL lets a
	 * label span several lines.
	 */
	private static final Pattern PATTERN_LABEL = Pattern.compile("[ \\t]*<label>.*?</label>\\n?", Pattern.DOTALL);

	/** Original path (without version) -> anonymised path */
	private final Map<String, String> _paths = new LinkedHashMap<String, String>();
	/** Prefix of the generated names ("R", "G", "E") -> original name of the variable -> generated name */
	private final Map<String, Map<String, String>> _names = new LinkedHashMap<String, Map<String, String>>();
	/**
	 * A single counter for all folders, so each N number is unique across the whole export, not
	 * only within a parent.
	 */
	private int _count = 0;
	private boolean _bWithLawParameters = false;
	/**
	 * prepare() runs once, whichever of exportTo and generateReport calls it first.
	 */
	private boolean _bPrepared = false;

	public AnonymizeExportXML6(DAOFactory daoFactory, Set<DBFolder> foldersToExport)
	{
		super(daoFactory, foldersToExport);
		// This order (R, G, E) is the order of the report and of the lookup in convertName.
		for (String prefix : new String[] { "R", "G", "E" })
			_names.put(prefix, new LinkedHashMap<String, String>());
	}

	/** @param value true to anonymise the names of the law parameters too */
	public AnonymizeExportXML6 setWithLawParameters(boolean value)
	{
		_bWithLawParameters = value;
		return this;
	}

	public boolean getWithLawParameters()
	{
		return _bWithLawParameters;
	}

	/** Generated names are given before the export, in the order of the exported folders. */
	private void prepare()
	{
		if (_bPrepared)
			return;
		_bPrepared = true;
		// The order of _foldersSorted fixes the numbering. System folders are roots and get no
		// name.
		for (DBFolder dbFolder : _foldersSorted)
		{
			if (!dbFolder.isSystem())
				anonymise(dbFolder);
		}
	}

	/** @return the anonymised path of the folder (registered with its ancestors on first call) */
	private String anonymise(DBFolder dbFolder)
	{
		// A system folder or a missing parent gives "", so a top-level path has no leading '/'.
		if (dbFolder == null || dbFolder.isSystem())
			return "";
		// Versions are not registered. They keep their name after ';', e.g. "N1/N2;1.0".
		if (dbFolder.isVersion())
			return anonymise(dbFolder.getParent()) + ";" + dbFolder.getName();
		String path = dbFolder.getRefPath();
		String result = _paths.get(path);
		if (result == null)
		{
			// The parent is named first, so ancestors get the smaller numbers: a project N1 and
			// its child N2.
			String parent = anonymise(dbFolder.getParent());
			String name = dbFolder.getName();
			// Without setWithLawParameters(true), law parameter folders keep their own name and
			// use no number.
			if (dbFolder.getFamily() != DBFolder.Family.PARAMETER || _bWithLawParameters)
				name = PREFIX + (++_count);
			result = parent.isEmpty() ? name : parent + "/" + name;
			_paths.put(path, result);
		}
		return result;
	}

	/** @return the anonymised form of a path read in a model; a path out of the export is kept */
	private String anonymisePath(String refPath)
	{
		// Example: "A/B;1.0" looks up "A/B" and gives "N1/N2;1.0". A path outside the export is
		// returned unchanged.
		int pos = refPath.indexOf(';');
		String main = (pos < 0) ? refPath : refPath.substring(0, pos);
		String anonym = _paths.get(main);
		if (anonym == null)
			return refPath;
		return (pos < 0) ? anonym : anonym + refPath.substring(pos);
	}

	@Override
	public void exportTo(Writer out) throws IOException
	{
		prepare();
		super.exportTo(out);
	}

	@Override
	protected Appendable exportFolder(Writer out, DBFolder dbFolder) throws IOException
	{
		String path = anonymise(dbFolder);
		// A folder's exported name is the last segment of its generated path.
		String name = dbFolder.isVersion() ? dbFolder.getName() : path.substring(path.lastIndexOf('/') + 1);
		return DBObjectXmlUtility.appendXML(out, name);
	}

	/** Descriptions are left out */
	@Override
	protected void exportLabel(Writer out, DBFolder dbCurr) throws IOException
	{
	}

	/** The XML models are rewritten with the anonymised paths */
	@Override
	protected void exportModel_ZML(Writer out, DBObjModel dbModel, String indent, boolean inflater) throws IOException
	{
		// The model goes to a buffer first so that its text can be rewritten before it reaches
		// out.
		StringWriter buffer = new StringWriter();
		super.exportModel_ZML(buffer, dbModel, indent, inflater);
		String text = buffer.toString();
		if ("tree.def".equals(dbModel.getNature()))
			text = anonymiseTree(text);
		Matcher matcher = PATTERN_PATH.matcher(text);
		StringBuilder result = new StringBuilder(text.length());
		while (matcher.find())
		{
			// The attribute value is unescaped before the lookup, because _paths holds raw paths.
			// appendXML escapes the result again.
			String original = unescape(matcher.group(3));
			StringBuilder replace = new StringBuilder();
			replace.append(matcher.group(1)).append('=').append(matcher.group(2));
			DBObjectXmlUtility.appendXML(replace, anonymisePath(original));
			replace.append(matcher.group(2));
			// quoteReplacement keeps a '$' or '\' in a path from being read as a group reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(replace.toString()));
		}
		matcher.appendTail(result);
		out.append(result);
	}

	/** The DAG of a boolean formula is read as the DAG import reads it, and written again with the generated names and without the labels */
	@Override
	protected void exportModel_DAG(Writer out, DBObjModel dbModel, String indent) throws IOException
	{
		InputStream istream = _daoObjModel.getBinaryStream(dbModel);
		// Without a binary stream, the export of the superclass is used as is.
		if (istream == null)
		{
			super.exportModel_DAG(out, dbModel, indent);
			return;
		}
		EquBoolStdStore store = new EquBoolStdStore();
		// The stored DAG is deflated, so it is inflated here and deflated again below.
		store.loadStream(new InputStreamReader(new InflaterInputStream(istream)));
		for (EquBoolStdNode node : store.getVariables())
		{
			node.setName(convertName(node.getName(), node.isRoot() ? "R" : node.isLeaf() ? "E" : "G"));
			// The remark attribute is dropped along with the names.
			if (node.getAttributes() != null)
				node.getAttributes().remove("RalrolinSpecialRemark");
		}
		ByteArrayOutputStream dag = new ByteArrayOutputStream();
		// Closing the writer finishes the deflater; toByteArray() must come after this block, or
		// the data is cut short.
		try (Writer writer = new OutputStreamWriter(new DeflaterOutputStream(dag)))
		{
			store.printNodes(writer);
		}
		exportModel_ZIP(out, new ByteArrayInputStream(dag.toByteArray()));
	}

	/** The variables of the fault tree get generated names, their labels are left out */
	private String anonymiseTree(String text)
	{
		// Labels are removed before the variables are matched, so label text is never scanned as a
		// tag.
		Matcher matcher = PATTERN_VAR.matcher(PATTERN_LABEL.matcher(text).replaceAll(""));
		StringBuffer result = new StringBuffer(text.length());
		while (matcher.find())
		{
			String tag = matcher.group();
			// The presence of the isRoot= or isLeaf= attribute decides the prefix, not its value.
			String prefix = tag.contains("isRoot=") ? "R" : tag.contains("isLeaf=") ? "E" : "G";
			String name = convertName(unescape(matcher.group(3)), prefix);
			matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + name + matcher.group(2) + matcher.group(4)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** @return the generated name of the variable: the prefix and its rank, the same for a name seen again in any model */
	private String convertName(String name, String prefix)
	{
		// All prefixes are searched first: a name seen as a leaf in one tree keeps E1 even where
		// it is a gate.
		for (Map<String, String> names : _names.values())
		{
			if (names.containsKey(name))
				return names.get(name);
		}
		Map<String, String> map = _names.get(prefix);
		String value = map.get(name);
		if (value == null)
		{
			// Numbers run per prefix: the third new event becomes E3.
			value = prefix + (map.size() + 1);
			map.put(name, value);
		}
		return value;
	}

	/** The creator of the object is not given */
	@Override
	protected void exportProperty(Writer out, DBObjProperty dbProp, String indent) throws IOException
	{
		if ("object.creator".equals(dbProp.getName()))
			return;
		super.exportProperty(out, dbProp, indent);
	}

	private static String unescape(String text)
	{
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/**
	 * Writes the table of the anonymised folders: original path, tab, generated path; then, once
	 * exported, the table of the variables of the fault trees: original name, tab, generated name.
	 *
	 * @param file the report file (created or replaced)
	 */
	public void generateReport(File file) throws IOException
	{
		// The folder table is complete even before any export; the variable tables fill only
		// during an export.
		prepare();
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
		{
			for (Map.Entry<String, String> entry : _paths.entrySet())
			{
				out.append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
			}
			for (Map<String, String> map : _names.values())
			{
				for (Map.Entry<String, String> entry : map.entrySet())
				{
					out.append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
				}
			}
		}
	}
}
