/*
 * Shared date and time patterns, plus formatters built from them, for turning database date values
 * into text and back. Some formatters are built from the pattern constants, so editing a pattern
 * also changes its formatter.
 */
package com.ralrolin.cecilia.db.dao.sql;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Contient la gestion des format des dates
 */
public class SQLDateFormat {
	
	/** Date time format from ORACLE to JAVA */
	public static final String ORACLE_DATE_TIME_FORMAT_PATTERN = "DD/MM/YYYY HH24:MI:SS";
	
	/** Date time format from JAVA to ORACLE */
	public static final String JAVA_DATE_TIME_FORMAT_PATTERN = "dd/MM/yyyy HH:mm:ss";
	
	/**
	 * MMM prints a month abbreviation, which depends on locale, so formatters using it set English
	 * explicitly.
	 */
	public static final String DATE_FORMAT_PATTERN = "dd-MMM-yyyy";
	public static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
	
	public static final SimpleDateFormat SUBSTANTIATION_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * The short style depends on the JVM's default locale, so its layout can differ between
	 * machines.
	 */
	public static final SimpleDateFormat OLD_SUBSTANTIATION_DATE_FORMAT = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);

	/**
	 * Year first with a 24-hour clock, the layout MySQL accepts for DATETIME text.
	 */
	public static final String JAVA_DATE_FORMAT_FOR_MYSQL = "yyyy-MM-dd HH:mm:ss";

	public static final SimpleDateFormat DB_DATE_TIME_FORMAT_MYSQL = new SimpleDateFormat(JAVA_DATE_FORMAT_FOR_MYSQL);

	public static final SimpleDateFormat DB_DATE_TIME_FORMAT = new SimpleDateFormat(JAVA_DATE_TIME_FORMAT_PATTERN);
	
	/**
	 * mettre le format US
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.ENGLISH);
	
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(TIME_FORMAT_PATTERN);
	
	public static final String DATE_TIME_FORMAT_PATTERN = "dd-MMM-yyyy HH:mm:ss";
	
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN, Locale.ENGLISH);
	
	

}
