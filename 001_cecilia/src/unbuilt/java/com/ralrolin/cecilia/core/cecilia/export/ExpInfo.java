/*
 * Holds document metadata, set through chainable setters that return this. It writes that metadata
 * either as a DocBook info block or as scribe title, document-number and date lines.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.IOException;
import java.util.Date;

public class ExpInfo extends ExpComponent
{
	String _title;
	String _subtitle;
	String _author;
	Date _date;
	public ExpInfo(String title) 
	{
		_title=title;
	}
	public ExpInfo setTitle(String value)
	{
		_title=value;
		return this;
	}
	public ExpInfo setSubtitle(String value)
	{
		_subtitle=value;
		return this;
	}
	public ExpInfo setAuthor(String value)
	{
		_author=value;
		return this;
	}
	public ExpInfo setDate(Date value)
	{
		_date=value;
		return this;
	}
	
	@Override
	public void writeDocbook(DBKOutput output) throws IOException 
	{
		output.write("<info>\n",false);
		output.addIndent(1);
		output.write("<title>",false);
		output.write(_title, true);
		output.write("</title>\n",false);
		// Subtitle and author are written only when non-blank, and the date only when set.
		if (_subtitle!=null && !_subtitle.trim().isEmpty())
		{
			output.write("<subtitle>",false);
			output.write(_subtitle, true);
			output.write("</subtitle>\n",false);
		}
		if (_author!=null && !_author.trim().isEmpty())
		{
			output.write("<author><personname>",false);
			output.write(_author, true);
			output.write("</personname></author>\n",false);
		}
		if (_date!=null)
		{
			output.write("<date>",false);
			output.write(dateToString(_date), true);
			output.write("</date>\n",false);
		}
		// Hook for subclasses to add content inside the info block; it does nothing here.
		writeAbstractDocbook(output);
		output.addIndent(-1);
		output.write("</info>\n",false);
	}
	protected void writeAbstractDocbook(DBKOutput output) throws IOException
	{
		
	}
	/**
	 * Scribe output carries the title, the document-number tag and the date when set; subtitle and
	 * author are not written.
	 */
	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException 
	{
		scribe.concat("<TITLE>"+_title+"\n");
		scribe.concat("<DOCNUM>\n");
		if (_date!=null)
		{
			scribe.concat("<DATE>"+dateToString(_date)+"\n");
		}
	}
}
