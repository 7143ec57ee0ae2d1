/*
 * Holds document header data (a title plus optional subtitle, author and date) set through chained
 * setters. It writes this data either as a Docbook info element or as Scribe header lines.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.io.IOException;
import java.util.Date;

public class ExpInfo extends ExpComponent {
	String _title;

	String _subtitle;

	String _author;

	Date _date;

	public ExpInfo(String title) {
		super();
		_title = title;
	}

	public ExpInfo setTitle(String value) {
		_title = value;
		return this;
	}

	public ExpInfo setSubtitle(String value) {
		_subtitle = value;
		return this;
	}

	public ExpInfo setAuthor(String value) {
		_author = value;
		return this;
	}

	public ExpInfo setDate(Date value) {
		_date = value;
		return this;
	}

	@Override
	public void writeDocbook(DBKOutput output) throws IOException {
		output.write("<info>\n", false);
		output.addIndent(1);
		output.write("<title>", false);
		output.write(_title, true);
		output.write("</title>\n", false);
		if ((_subtitle != null) && (!_subtitle.trim().isEmpty())) {
			output.write("<subtitle>", false);
			output.write(_subtitle, true);
			output.write("</subtitle>\n", false);
		}
		if ((_author != null) && (!_author.trim().isEmpty())) {
			output.write("<author><personname>", false);
			output.write(_author, true);
			output.write("</personname></author>\n", false);
		}
		if (_date != null) {
			output.write("<date>", false);
			output.write(dateToString(_date), true);
			output.write("</date>\n", false);
		}
		output.write("<para>", false);
		output.write(ResMsgArbor.msgFormat("IO_PRINT_PRODUCTOR", "Cecilia WorkShop", 
				"6.3.1"), true);
		output.write("</para>\n", false);
		// This hook lets subclasses add content inside info before it closes; the indent added
		// above still applies.
		writeAbstractDocbook(output);
		output.addIndent(-1);
		output.write("</info>\n", false);
	}

	protected void writeAbstractDocbook(DBKOutput output) throws IOException {
	}

	/**
	 * Scribe output carries only the title, an empty DOCNUM line and the date if set; the subtitle
	 * and author are left out.
	 */
	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException {
		scribe.concat("<TITLE>" + _title + "\n");
		scribe.concat("<DOCNUM>\n");
		if (_date != null) {
			scribe.concat("<DATE>" + dateToString(_date) + "\n");
		}
	}

}
