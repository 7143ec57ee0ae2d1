package com.ralrolin.cecilia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

///
/// Annotation des proprietes.
@Documented

/** l'annotation doit etre stockee dans le code source */
@Retention(RetentionPolicy.SOURCE)

/** l'annotation s'applique uniquement aux champs */
@Target(ElementType.FIELD)
public @interface DocProperty {

	/**
	 * Root prefix for every property family below, e.g. PROP_DB is "cecilia.db".
	 */
	static final String PROP_BASE = "cecilia";
	
	/** List de directive particuliere */
	static final String PROP_FT = PROP_BASE + ".ft";
	
	/** List de directive particuliere */
	static final String PROP_MBSA = PROP_BASE + ".mbsa";
	
	/** Properties pour la base de donnees */
	static final String PROP_DB = PROP_BASE + ".db";
	
	/** List de directive particuliere */
	static final String PROP_CORE = PROP_BASE + ".core";
	
	/** Properties d'export sur tous les formats */
	static final String PROP_EXPORT = PROP_BASE + ".export";
	
	
	/** Properties pour l'IHM graphique */
	static final String PROP_GUI = PROP_BASE + ".gui";
	
	/** Properties pour les test JUnit */
	static final String PROP_JUNIT = PROP_BASE + ".junit";
	
	
	/**
	 * Marker meaning "no default"; the text processor compares def() against it, ignoring case, to
	 * decide whether to print a DefaultValue line.
	 */
	static final String DEFAULT_VALUE = "<null>";
	/**
	 * Must equal the literal default of version(); the processor prints a Version entry only when
	 * the value differs from this.
	 */
	static final String DEFAULT_VERSION = "<5.1";
	/**
	 * Must equal the literal default of ref(); otherwise every property would print a Ref entry.
	 */
	static final String DEFAULT_REF= "N/A";
	
	/** Definition de l'usage de la propriete */
	public  String comment();

	/** valeur par defaut pour la valeur de cette clef */
	public String def() default DEFAULT_VALUE;

	/** valeur d'initialisation de la cle, cette valeur ne sera donc PAS  adaptee en fonction des autres proprietees */
	public String ini() default "";

	/** Flag qui indique que la  propriete evolue dynamiquement, sa valeur pouvant donc 
	 * etre sauvegarde en dehors d'une edition des properties.
	 * <p> Le flag 'dynamic=false' indique que cette valeur est introduite dans le fichier de properties comme les autres valeurs */
	public boolean dynamic() default false;

	/** Flag d'une propriete interne, propre a la gestion du fonctionnement de l'AppWorkshop. */
	public boolean intern() default false;

	/** Definition de la version de cette propriete */
	public  String version() default "<5.1";
	
	/** Reference associee a cette propriete */
	public  String ref() default "N/A";

	/** contient eventuellement les noms anterieurs de cette propriete */
	public String[] oldNames() default {};

}
