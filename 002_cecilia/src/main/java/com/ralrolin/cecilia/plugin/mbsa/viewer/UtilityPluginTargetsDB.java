/*
 * Abstract base that writes generated script text at three marker fragments and prepares the ban
 * entry that the import unit reads back. The constructor registers the markers and keeps the
 * target list. writeFragment matches each marker with equals: post-process commands for each
 * target, per-target definitions written by subclasses, or one batchtreeimport block followed by
 * delete entries. Unknown markers go to the superclass. createBanEntry stores the launcher under
 * BAN_ID_PLUGABLE, where BatchTreeImport looks for it.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMProcess;
import com.ralrolin.cecilia.core.plugin.UtilityPluginProcessDefine;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract 
class UtilityPluginTargetsDB extends UtilityPluginProcessDefine {

	/**
	 * Key for the launcher in the ban entry; BatchTreeImport.endValid requires a Plugable with a
	 * non-null getAppl under it.
	 */
	public static final String BAN_ID_PLUGABLE = 	"plugable";


	/**
	 * Marker strings; writeFragment compares the incoming key against each of them to choose what
	 * to write.
	 */
	protected static final String CALL_POST_PROCESS = 	"<!-- CALL POST PROCESS -->";
	protected static final String DEFINE_TARGETS = 		"<!-- DEFINE TARGETS -->";
	protected static final String CALL_DATABASE_IMPORT = 		"<!-- CALL DATABASE IMPORT -->";

	public static final String PROP_TARGET_DB_WITH_INFO = 	"cecilia.mbsa.plugin.abc.DBImportWithInfo";


	/**
	 * Targets in list order; a target's position gives the 1-based cpt, and the list size gives
	 * nbr. The constructor keeps the caller's reference.
	 */
	protected List<TargetModel> _targets;


	protected
	UtilityPluginTargetsDB(final List<TargetModel> tgts)	
	{
		addKeyFragment(CALL_POST_PROCESS);
		addKeyFragment(DEFINE_TARGETS);
		addKeyFragment(CALL_DATABASE_IMPORT);
		_targets = tgts;
	}

	/**
	 * Hook for extra XML placed right after the batchtreeimport opening tag; it is written as
	 * markup, so an override must return well-formed XML; null or empty adds nothing.
	 */
	protected
	String withDestination()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.core.plugin.UtilityPluginProcessDefine#writeFragment(com.ralrolin.cecilia.core.plugin.Plugable, java.io.Writer, java.lang.String, java.io.File)
	 */
	protected
	void writeFragment(final 		Plugable 	launcher, 
			final 		Writer 		writer,
			final 		String 		keyFragment, 
			final 		File 		logFile) 
	throws IOException 
	{
		if   (CALL_POST_PROCESS.equals(keyFragment))	{
			PluginMProcess process = getPostProcess(launcher);
			// With no post-process for this launcher, nothing is written for this marker.
			if ( process != null ) {
				int nbr = _targets.size();
				int cpt = 1;
				// cpt advances in the loop update, so three targets get cpt 1, 2, 3, each with nbr
				// 3.
				for (Iterator<TargetModel> i = _targets.iterator(); i.hasNext(); cpt++) {
					TargetModel tgt = i.next();
					writeTargetFromPostProcess(writer, tgt, launcher, logFile, process, cpt, nbr);
				}
			}
		}
		else if   (DEFINE_TARGETS.equals(keyFragment))	{
			int nbr = _targets.size();
			int cpt = 1;
			for (Iterator<TargetModel> i = _targets.iterator(); i.hasNext(); cpt++) {
				TargetModel tgt = i.next();			
				writeTargetToBanScript(launcher, writer, tgt, cpt, nbr);
			}
		} 
		else if   (CALL_DATABASE_IMPORT.equals(keyFragment))	{
			String dbOption = getDBConflictOption();
			// The option becomes the conflictoption attribute, which BatchTreeImport.execute
			// compares case-insensitively with the TargetsPanel.DbEnum codes.
			if (dbOption != null) {
				// ajout de cet import dans le script que si conflict option defini.
				writer.write("  <batchtreeimport conflictoption=\"");
				writer.write(dbOption);
				writer.write("\">\n");
				String destination = withDestination();
				if ((destination != null) && ( ! destination.isEmpty())) {
					writer.write(destination);
				}
				// Each target's to and srcfile values are XML-escaped;
				// BatchTreeImport.Import.getTo rejects a "to" path that does not split into
				// exactly three '/'-separated parts.
				for (TargetModel tgt : _targets) {
					writer.write("    <import to=\"");
					writer.write(XMLWriter.toXML(tgt.getPathTreeName()));
					writer.write("\" srcfile=\"");
					writer.write(XMLWriter.toXML(tgt.getFilePath()));
					writer.write("\"/>\n");
				}
				writer.write("  </batchtreeimport>\n");
				// The deletes come after the closing tag, so the source files are scheduled for
				// removal only after the batch import, and a failed delete does not stop the
				// script.
				for (TargetModel tgt : _targets) {
					writer.write("  <delete file=\"");
					writer.write(XMLWriter.toXML(tgt.getFilePath()));
					writer.write("\" deleteonexit=\"true\" failonerror=\"false\"/>\n");
				}
			}
		} 
		else {
			// Any other marker is left to the superclass.
			super.writeFragment(launcher, writer, keyFragment, logFile);
		}
	}

	/**
	 * A null result leaves out the whole import block, deletes included.
	 */
	protected abstract
	String getDBConflictOption();

	/**
	 * With cpt 2 and nbr 5 the message reads "2/5 : VAR=VAL"; when nbr is 1 the counter prefix is
	 * dropped and only "VAR=VAL" remains.
	 */
	protected
	void writeProgressToBanScript(final Writer writer, final TargetModel tgt, 
			final int cpt, final int nbr) 
	throws IOException 
	{
		writer.write("<progress message=\"");
		if (nbr > 1) {
			writer.write(Integer.toString(cpt));
			writer.write(XMLWriter.toXML("/"));
			writer.write(Integer.toString(nbr));
			writer.write(XMLWriter.toXML(" : "));
		}
		writer.write(XMLWriter.toXML(tgt.getVarTarget()));
		writer.write("=");
		writer.write(XMLWriter.toXML(tgt.getValTarget()));
		writer.write("\"/>\n");
	}

	
	protected abstract
	void writeTargetToBanScript(final 		Plugable 	launcher, 
			final 		Writer 		writer, 
			final 		TargetModel tgt,
			final 		int 		cpt,
			final 		int 		nbr)
	throws IOException;

	
	/**
	 * Writes whatever the process returns for this target's file and the log's absolute path; a
	 * null or empty result writes nothing.
	 */
	protected
	void writeTargetFromPostProcess(final 		Writer 		writer, 
			final 		TargetModel tgt,  
			final 		Plugable 	launcher, 
			final 		File 		logFile, 
			final 		PluginMProcess process, 
			final 		int 		cpt, 
			final 		int 		nbr) 
	throws IOException 
	{
		String append =
			process.writeCommand(
					launcher, tgt.getFilePath(), logFile.getAbsolutePath());
		if   (append != null && append.length() > 0) {
			writer.write(append);
		}
	}

	/**
	 * Copies the previous entry when one is given, otherwise starts a new one. On
	 * BanLicenseException it logs a warning and returns null, so callers must handle a null entry.
	 */
	public
	BanEntry createBanEntry(final Plugable 		launcher, 
			                final BanEntry 		previous) 
	{
		BanEntry entry = null;
		try {
			if   (previous != null) {
				entry = new BanEntry(previous);
			} else {
				entry = new BanEntry();
			}
		} 
		catch   (BanLicenseException e) {
			Logger.getLogger(UtilityPluginTargetsDB.class.getPackage().getName()).log(
					Level.WARNING, "No licence ban", e);
			return null;
		}

		entry.setIdObject(BAN_ID_PLUGABLE, launcher);
		defineUserProperties(launcher, entry);

		return entry;
	}	

	protected abstract
	void defineUserProperties(final Plugable launcher, final BanEntry entry);

}
