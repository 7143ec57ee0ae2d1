/*
 * Base for titled sections: it writes the heading, then a content hook that by default writes the
 * contained children. Subclasses override the hook to write their own fields instead.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.IOException;
import java.util.logging.Level;

public abstract class ExpSection extends ExpContainer
{
	public abstract String getTitle();
	public String getSubTitle() { return null; }
	@Override
	public void writeDocbook(DBKOutput output) throws IOException 
	{
		// The level is read once, so the closing tag matches the opening one.
		int current=getCurrentLevelSection();
		output.writeSection(current, getTitle());
		String subtitle=getSubTitle();
		if (subtitle!=null && !subtitle.trim().isEmpty())
		{
			output.write("<subtitle>",false);
			output.write(subtitle,true);
			output.write("</subtitle>\n",false);
		}
		writeContentDocbook(output);
		output.writeEndSection(current);
	}
	protected void writeContentDocbook(DBKOutput output) throws IOException 
	{
		super.writeDocbook(output);
	}
	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException
	{
		int current=getCurrentLevelSection();
		// Scribe gets a heading tag but no closing tag and no subtitle, so a subtitle is only
		// logged.
		scribe.concat("<H"+current+">"+getTitle()+"\n");
		String subtitle=getSubTitle();
		if (subtitle!=null && !subtitle.trim().isEmpty())
		{
			logMsg(Level.INFO, "writeScribe don't support subtitle");
		}
		writeContentScribe(scribe);
	}
	protected void writeContentScribe(SrbInputStream scribe) throws IOException 
	{
		super.writeScribe(scribe);
	}
}
