package com.ralrolin.cecilia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** All definitions linked to the properties of the application. */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface DocProperty {

	/**
	 * Name prefixes for the property families. Each one below the base extends PROP_BASE with a
	 * dot and a suffix.
	 */
	public static final String PROP_BASE = "cecilia";
	public static final String PROP_FT = "cecilia.ft";
	public static final String PROP_MBSA = "cecilia.mbsa";
	public static final String PROP_DB = "cecilia.db";
	public static final String PROP_CORE = "cecilia.core";
	public static final String PROP_EXPORT = "cecilia.export";
	public static final String PROP_GUI = "cecilia.gui";
	public static final String PROP_JUNIT = "cecilia.junit";
	/**
	 * The scheduler prefix below extends this one, so a lookup by this prefix also matches
	 * scheduler keys.
	 */
	public static final String PROP_CRC = "cecilia.remote.computation";
	public static final String PROP_SHEDULER = "cecilia.remote.computation.scheduler";

	/**
	 * Marker strings used as the annotation defaults below. Annotation defaults must be
	 * compile-time constants, so these constants stand in for "no value".
	 */
	public static final String DEFAULT_VALUE = "<null>";
	/**
	 * Default for version(): the property goes back before 5.1, with no exact first version.
	 */
	public static final String DEFAULT_VERSION = "<5.1";
	public static final String DEFAULT_REF = "N/A";

	/** Default value of the property. */
	public String def() default DEFAULT_VALUE;
	/** INI file associated with the property, or empty for none.
	*/
	public String ini() default "";
	/** Possible modification from the graphic interface.
	*/
	public boolean dynamic() default false;
	/** Internal property: not available in graphic interfaces.
	*/
	public boolean intern() default false;
	/** First version involved. */
	public String version() default DEFAULT_VERSION;
	/** Requirement reference or other. */
	public String ref() default DEFAULT_REF;
	/** Definition and indicative role of the property. */
	public String comment();
	/** List of old names of the property. */
	public String[] oldNames() default {};
}
