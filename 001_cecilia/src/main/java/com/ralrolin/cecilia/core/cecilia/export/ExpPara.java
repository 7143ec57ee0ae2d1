/*
 * Emits a text paragraph as DocBook. It also offers static helpers for a single paragraph or an
 * unmarked item list, which other exporters call directly, for example the attribute table's enum
 * values.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import java.io.IOException;
import java.util.Collection;

public class ExpPara extends ExpComponent
{
	String _txt;
	public ExpPara(String txt) 
	{
		_txt=txt;
	}
	
	@Override
	public void writeDocbook(DBKOutput output) throws IOException 
	{
		writeDocbookParam(output, _txt);
	}
	public static void writeDocbookParam(DBKOutput output,String txt) throws IOException
	{
		output.write("<simpara>", false);
		output.write(txt, true);
		output.write("</simpara>\n", false);
	}
	public static void writeDocbookListSimple(DBKOutput output, Collection<String> txts) throws IOException
	{
		output.write("<itemizedlist mark='none'>\n", false);
		// Items are indented one level deeper, and that level is restored before the closing tag,
		// which ends without a newline.
		output.addIndent(1);
		for (String txt:txts)
		{
			output.write("<listitem>", false);
			output.write(txt, true);
			output.write("</listitem>\n", false);
		}
		output.addIndent(-1);
		output.write("</itemizedlist>", false);
	}
}
