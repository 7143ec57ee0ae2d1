/*
 * Reads handler settings from the LogManager configuration under keys of the form handler class
 * name plus a suffix such as .pattern or .limit, turning missing or bad values into defaults.
 * Formatter and filter classes are instantiated by their no-argument constructor.
 */
package com.ralrolin.cecilia.lib.distrib.log;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;

import java.io.File;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.LogManager;

public class HandlerUtility {

	protected static String getPattern(String clName) {
		Object pattern = LogManager.getLogManager().getProperty(clName + ".pattern");
		String pattStr;
		if (pattern != null) {
			pattStr = pattern.toString();
		} else {
			// Without a pattern, a class a.b.DistribHandler gives ./DistribHandler.log.
			StringBuffer sb = new StringBuffer();
			sb.append("./");
			sb.append(getSimpleName(clName));
			sb.append(".log");
			pattStr = sb.toString();
		}
		return convertPattern(pattStr);
	}

	protected static int getLimit(String clName) {
		Object limit = LogManager.getLogManager().getProperty(clName + ".limit");
		// A missing or non-numeric value gives 0, meaning no size limit.
		if (limit == null)
			return 0;
		try {
			return Integer.parseInt(limit.toString());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	protected static int getCount(String clName) {
		Object count = LogManager.getLogManager().getProperty(clName + ".count");
		// A missing or non-numeric count falls back to a single file.
		if (count == null)
			return 1;
		try {
			return Integer.parseInt(count.toString());
		} catch (NumberFormatException ex) {
			return 1;
		}
	}

	protected static boolean getAppend(String clName) {
		Object limit = LogManager.getLogManager().getProperty(clName + ".append");
		// Boolean.parseBoolean is true only for "true" in any case, so any other value turns
		// appending off.
		if (limit == null)
			return false;
		else
			return Boolean.parseBoolean(limit.toString());
	}

	protected static Formatter getFormatter(String clName) {
		Object formatter =
			LogManager.getLogManager().getProperty(clName + ".formatter");
		if (formatter == null)
			return null;
		try {
			// Any failure to load or build the class, or a class that is not a Formatter, yields
			// null so the caller uses its own default.
			Class cl = HandlerUtility.class.getClassLoader().loadClass(formatter.toString());
			Object obj =
				cl.getDeclaredConstructor().newInstance();
			if (obj instanceof Formatter)
				return (Formatter) obj;
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	protected static Filter getFilter(String clName) {
		Object filter =
			LogManager.getLogManager().getProperty(clName + ".filter");
		if (filter == null)
			return null;
		try {
			Class cl = HandlerUtility.class.getClassLoader().loadClass(filter.toString());
			Object obj =
				cl.getDeclaredConstructor().newInstance();
			if (obj instanceof Filter)
				return (Filter) obj;
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String convertPattern(String pattern) {
		// Prefixing happens only when cecilia.jxta.log.relativ is true and the pattern looks
		// relative; ./x.log then becomes the distributed directory, a separator, then ./x.log.
		if (JXTAProperties.getBoolProperty("cecilia.jxta.log.relativ") && isRelativ(pattern)) {
			StringBuffer sb = new StringBuffer();
			sb.append(JXTAProperties.getDistributedDir());
			sb.append(File.separator);
			sb.append(pattern);
			return sb.toString();
		} else
			return pattern;

	}

	/**
	 * Relative means starting with a dot, or having no slash or backslash; so logs/a.log is left
	 * as is.
	 */
	private static boolean isRelativ(String pattern) {
		if (pattern.startsWith("."))
			return true;
		else if (pattern.contains("\\") || pattern.contains("/"))
			return false;
		else
			return true;

	}

	private static String getSimpleName(String fullClassName) {
		try {
			// Uses the system class loader; if the class is not found there the default name
			// becomes ClassNotFound.
			Class<?> classs = ClassLoader.getSystemClassLoader().loadClass(fullClassName);
			return classs.getSimpleName();
		} catch (ClassNotFoundException e) {
			return "ClassNotFound";
		}
	}
}
