/*
 * Static helpers for hand-built XML output: escaping text, writing a folder reference as refID and
 * refPath attributes, writing a color attribute, parsing colors back from three string formats,
 * and emitting the XML declaration. Attribute values go between single quotes, so escaping ' is
 * what keeps them well formed.
 */
package com.ralrolin.cecilia.dbobj.general;

import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Color;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DBObjectXmlUtility implements DBObjectXmlConstant
{
	/**
	 * Receives the warnings readColor logs when a number inside a color string fails to parse.
	 */
	protected static Logger _LOG = Logger.getLogger(DBObjectXmlUtility.class.getPackage().getName()) ;
	/**
	 * Append a String to an  StringBuilder and replace all XML char forbidden by : and &quot;,&apos;,&amp;,&lt;,&gt; 
	 * @param out StringBuilder to append
	 * @param data the String to append
	 * @return this StringBuilder
	 */
	public static StringBuilder appendXML (StringBuilder out,String data)
	{	
		char curCar = ' ' ;
		// Each of the five reserved characters becomes its entity and every other character is
		// copied unchanged; for example a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
		for (int i=0 ; i<data.length() ; i++)
		{
			curCar = data.charAt(i) ;
			switch (curCar)
			{
			case '"' :out.append("&quot;");break;
			case '&' : out.append("&amp;"); break;
			case '\'' : out.append("&apos;"); break;
			case '<' : out.append("&lt;"); break;
			case '>' : out.append("&gt;"); break;
			default : out.append(curCar);break;
			}
		}
		return out ;
	}
	/**
	 * Append a String to an Appendable and replace all XML char forbidden by : and &quot;,&apos;,&amp;,&lt;,&gt; 
	 * @param out the Appendable to append
	 * @param data the String to append
	 * @return this Appendable
	 * @throws IOException
	 */
	public static Appendable appendXML (Appendable out,String data)throws IOException
	{
		char curCar = ' ' ;
		// Same escaping as the StringBuilder variant; an IOException from out ends the loop with
		// the text only partly written.
		for (int i=0 ; i<data.length() ; i++)
		{
			curCar = data.charAt(i) ;
			switch (curCar)
			{
			case '"' :out.append("&quot;");break;
			case '&' : out.append("&amp;"); break;
			case '\'' : out.append("&apos;"); break;
			case '<' : out.append("&lt;"); break;
			case '>' : out.append("&gt;"); break;
			default : out.append(curCar);break;
			}
		}
		return out ;
	}
	
	public static void writeDBFolder (Appendable out,DBFolder dbFolder,String eltName) throws IOException
	{
		// A null folder writes nothing; a null eltName writes only the two attributes, for use
		// inside an element the caller opens. With ID 42, path a&b and eltName folder the output
		// is <folder refID='42' refPath='a&amp;b'/> and a newline.
		if (dbFolder!=null)
		{
			if (eltName!=null)
				out.append("<").append(eltName) ;
			// Attributes are quoted with single quotes, which appendXML escapes as &apos;.
			out.append(" ").append(ATT_REFID).append("='").append(Long.toString(dbFolder.getID())).append("'") ;
			appendXML(out.append(" ").append(ATT_REFPATH).append("='"), dbFolder.getRefPath()).append("'") ;
			if (eltName!=null)
				out.append("/>\n") ;
		}
	}
	public static void writeDBFolder (Appendable out,DBFolder dbFolder,String eltName, boolean withID) throws IOException
	{
		if (dbFolder!=null)
		{
			if (eltName!=null)
				out.append("<").append(eltName) ;
			// When withID is false, refID is written as -1 instead of the folder's ID, while
			// refPath is still written.
			if (withID==true)
				out.append(" ").append(ATT_REFID).append("='").append(Long.toString(dbFolder.getID())).append("'") ;
			else
				out.append(" ").append(ATT_REFID).append("='").append("-1").append("'") ;
			appendXML(out.append(" ").append(ATT_REFPATH).append("='"), dbFolder.getRefPath()).append("'") ;
			if (eltName!=null)
				out.append("/>\n") ;
		}
	}
	public static void writeAttrColor (Appendable out, String name, boolean opaque, Color color) throws IOException
	{
		out.append(" ").append(name).append("='") ;
		// When not opaque the literal null is written and color is not read; otherwise alpha is
		// dropped, so Color(255,128,0) becomes rgb(255,128,0).
		if (opaque==false)
			out.append("null") ;
		else
		{
			out.append("rgb(").append(Integer.toString(color.getRed())) ;
			out.append(",").append(Integer.toString(color.getGreen())) ;
			out.append(",").append(Integer.toString(color.getBlue())).append(")") ;
		}
		out.append("'") ;
	}
	
	public static Color readColor (String value)
	{
		if (value.startsWith("rgb("))
		{
			// Tokens split on commas and the closing parenthesis, so rgb(10,20,30) yields 10, 20
			// and 30; any other token count falls through to null.
			StringTokenizer st = new StringTokenizer(value.substring(4),",)");
			if (st.countTokens()==3)
			{
				try
				{
					int r=-1,g=-1,b=-1 ;
					r = Integer.parseInt(st.nextToken()) ;
					g = Integer.parseInt(st.nextToken()) ;
					b = Integer.parseInt(st.nextToken()) ;
					// Out-of-range components return null without logging, unlike parse failures.
					if (r<0 || r>255 || g<0 || g>255 || b<0 || b>255)
						return null ;
					else
						return new Color(r,g,b) ;
				}
				catch (NumberFormatException nfe)
				{
					_LOG.log(Level.WARNING, "Error during convert String To Color: "+value,nfe) ;
				}
			}
		}
		else if (value.startsWith("0x"))
		{
			try
			{
				// The rest is read as hexadecimal, so 0xFF8000 gives Color(255,128,0).
				int codeRBG = Integer.parseInt(value.substring(2),16);
				if (codeRBG==-1)
					codeRBG=0 ;
				return new Color(codeRBG) ;
			}
			catch (NumberFormatException nfe)
			{
				_LOG.log(Level.WARNING, "Error during convert String To Color: "+value,nfe) ;
			}
		}
		else if (value.length()==9)
		{
			try
			{
				// Fixed three-digit decimal fields: 255128000 gives red 255, green 128, blue 0.
				String redStr = value.substring(0,3) ;
				String greenStr = value.substring(3,6) ;
				String blueStr = value.substring(6,9);
				return new Color (Integer.valueOf(redStr),Integer.valueOf(greenStr),Integer.valueOf(blueStr)) ;
			}
			catch (NumberFormatException nfe)
			{
				_LOG.log(Level.WARNING, "Error during convert String To Color: "+value,nfe) ;
			}
		}
		// Unrecognized formats and logged parse failures both end here.
		return null ;
	}
	public static void appendXMLHeader (Appendable out) throws IOException
	{
		out.append("<?xml version='1.0'?>\n") ;		
	}
}
