package com.ralrolin.cecilia.dbobj.fmea.io;

import java.util.Date;

/**
 * Options of the FMEA exports and prints (scribe, DocBook): what is printed and how dates and
 * numbers are formatted.
 */
public interface FmeaOutputOptions
{
	/** @return true to print the analysis header (project, system, FMEA, dates) */
	public boolean getAnalysisOption();

	/** @return true to print the attribute column of the external references */
	public boolean getAttributeOption();

	/** @return the date as printed */
	public String formatDate(Date date);

	/** @return the number as printed */
	public String formatDouble(double value);
}
