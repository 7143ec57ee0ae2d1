package com.ralrolin.cecilia.io.ocas51;

import java.util.Arrays;
import java.util.List;

/**
 * Constante concernant l'importation des projets (OCAS 5.1)
 */
public interface OCas51Constant {
	/**
	 * Read through Boolean.getBoolean, so only a system property set to "true" turns on test mode,
	 * which fixes the import date and shortens logged file paths in OCas51Handler.
	 */
	public static final String PROP_JUNIT_OCAS51 = "cecilia.junit.ocas51"; //$NON-NLS-1$
	public static final String DATE_CECILIA5_LASTUPDATE = "31/08/2016"; //$NON-NLS-1$

	/**
	 * Constante relative aux tags principaux du format OCAS5.1
	 */
	public static final String TAG_EXPORT = "EXPORT"; //$NON-NLS-1$
	public static final String TAG_DEFINEATTRIBUTE = "DEFINE_ATTRIBUTE"; //$NON-NLS-1$
	public static final String TAG_DEFINEPARAMETER = "DEFINE_PARAMETER"; //$NON-NLS-1$
	public static final String TAG_TYPEFAMILY = "TYPE_FAMILY"; //$NON-NLS-1$
	public static final String TAG_OPERATORFAMILY = "OPERATOR_FAMILY"; //$NON-NLS-1$
	public static final String TAG_COMPONENTFAMILY = "COMPONENT_FAMILY"; //$NON-NLS-1$
	public static final String TAG_EQUIPMENTFAMILY = "EQUIPMENT_FAMILY"; //$NON-NLS-1$
	public static final String TAG_PROJECT = "PROJECT"; //$NON-NLS-1$

	/**
	 * Liste ( tag ) où il y a une initialisation
	 */
	public static final List<String> HANDLER_TAG_LIST = Arrays.asList( //
			TAG_DEFINEATTRIBUTE, //
			TAG_DEFINEPARAMETER, //
			TAG_TYPEFAMILY, //
			TAG_OPERATORFAMILY, //
			TAG_COMPONENTFAMILY, //
			TAG_EQUIPMENTFAMILY, //
			TAG_PROJECT //
	);

	/**
	 * Constante relative aux tags concernant les objets du format OCAS5.1
	 */
	public static final String TAG_IDENTIFICATION = "IDENTIFICATION"; //$NON-NLS-1$

	/**
	 * Constante relative aux attributs utilisés dans les tags concernant les objets du format OCAS5.1
	 */
	public static final String ATTR_NAME = "NAME"; //$NON-NLS-1$
	/**
	 * Several tag and attribute constants share a value, such as TYPE, MODEL, ICON, SHEET and
	 * LINK. Two of them can never be case labels in the same switch, because that is a duplicate
	 * label.
	 */
	public static final String ATTR_VERSION = "VERSION"; //$NON-NLS-1$
	public static final String ATTR_RELEASE = "RELEASE"; //$NON-NLS-1$
	public static final String ATTR_OWNER = "OWNER"; //$NON-NLS-1$
	public static final String ATTR_CREATIONDATE = "CREATION_DATE"; //$NON-NLS-1$
	public static final String ATTR_UPDATEDATE = "UPDATE_DATE"; //$NON-NLS-1$
	public static final String ATTR_COMMENT = "COMMENT"; //$NON-NLS-1$
	public static final String ATTR_FREEZE = "FREEZE"; //$NON-NLS-1$
	/**
	 * The constant name is spelled differently from its string value. The string is what gets
	 * matched in the file.
	 */
	public static final String ATTR_IDEXTERNLAETICIA = "IDEXTERN_LAETITIA"; //$NON-NLS-1$;

	/**
	 * Constante relative aux tags des composants du format OCAS5.1
	 */
	public static final String TAG_COMPONENTSUBFAMILY = "COMPONENT_SUB_FAMILY"; //$NON-NLS-1$
	public static final String TAG_COMPONENTMODEL = "COMPONENT_MODEL"; //$NON-NLS-1$

	/**
	 * Constante relative aux attributs utilisés dans les tags des composants du format OCAS5.1
	 */
	public static final String ATTR_HEIGHT = "HEIGHT"; //$NON-NLS-1$
	public static final String ATTR_WIDTH = "WIDTH"; //$NON-NLS-1$
	public static final String ATTR_AUTOMOVEPORT = "AUTOMOVEPORT"; //$NON-NLS-1$
	public static final String ATTR_ICON = "ICON"; //$NON-NLS-1$
	public static final String ATTR_BORDER = "BORDER"; //$NON-NLS-1$
	public static final String ATTR_LAW = "LAW"; //$NON-NLS-1$

	/**
	 * Constante relative aux tags des equipements du format OCAS5.1
	 */
	public static final String TAG_EQUIPMENTSUBFAMILY = "EQUIPMENT_SUB_FAMILY"; //$NON-NLS-1$
	public static final String TAG_EQUIPMENTMODEL = "EQUIPMENT_MODEL"; //$NON-NLS-1$

	/**
	 * Constante relative aux tags d'un equipement du format OCAS5.1
	 */
	public static final String TAG_SYSTEM = "SYSTEM"; //$NON-NLS-1$
	public static final String TAG_MODEL = "MODEL"; //$NON-NLS-1$
	public static final String TAG_IO = "IO"; //$NON-NLS-1$
	public static final String TAG_STATE = "STATE"; //$NON-NLS-1$
	public static final String TAG_EVENT = "EVENT"; //$NON-NLS-1$
	/**
	 * Same value as ATTR_ICON. Whether ICON is read as a tag or as an attribute depends only on
	 * where it is looked up.
	 */
	public static final String TAG_ICON = "ICON"; //$NON-NLS-1$
	public static final String TAG_SYNCHRO = "SYNCHRO"; //$NON-NLS-1$

	/**
	 * Constante relative aux tags des operator du format OCAS5.1
	 */
	public static final String TAG_OPERATORID = "OPERATOR_ID"; //$NON-NLS-1$
	public static final String TAG_TYPESUBFAMILY = "TYPE_SUB_FAMILY"; //$NON-NLS-1$
	public static final String TAG_TYPE = "TYPE"; //$NON-NLS-1$
	public static final String TAG_FIELD = "FIELD"; //$NON-NLS-1$
	public static final String TAG_OPERATORSUBFAMILY = "OPERATOR_SUB_FAMILY"; //$NON-NLS-1$
	public static final String TAG_OPERANDE = "OPERANDE"; //$NON-NLS-1$
	public static final String TAG_OPERATOR = "OPERATOR"; //$NON-NLS-1$
	public static final String TAG_PARAMETERVALUE = "PARAMETER_VALUE"; //$NON-NLS-1$
	public static final String TAG_PARAMETERLAW = "PARAMETER_LAW"; //$NON-NLS-1$
	public static final String TAG_COLOR = "COLOR"; //$NON-NLS-1$
	public static final String TAG_COLORVALUE = "COLOR_VALUE"; //$NON-NLS-1$

	/**
	 * Constante relative aux tags d'un modele d'un component du format OCAS5.1
	 */
	public static final String TAG_INITFILE = "INIT_FILE"; //$NON-NLS-1$
	public static final String TAG_INITSTATE = "INIT_STATE"; //$NON-NLS-1$
	public static final String TAG_ARCHITECTURE = "ARCHITECTURE"; //$NON-NLS-1$
	public static final String TAG_TRANSITION = "TRANSITION"; //$NON-NLS-1$
	public static final String TAG_ATTRIBUTE = "ATTRIBUTE"; //$NON-NLS-1$
	public static final String TAG_CONTENT = "CONTENT"; //$NON-NLS-1$
	public static final String TAG_SHEET = "SHEET"; //$NON-NLS-1$
	public static final String TAG_PORT = "PORT"; //$NON-NLS-1$
	public static final String TAG_EQUIPMENT = "EQUIPMENT"; //$NON-NLS-1$
	public static final String TAG_COMPONENT = "COMPONENT"; //$NON-NLS-1$
	public static final String TAG_LINK = "LINK"; //$NON-NLS-1$
	public static final String TAG_GRAPHICFORM = "GRAPHIC_FORM"; //$NON-NLS-1$
	public static final String TAG_GRAPHICIMAGE = "GRAPHIC_IMAGE"; //$NON-NLS-1$
	public static final String TAG_GRAPHICLINE = "GRAPHIC_LINE"; //$NON-NLS-1$
	public static final String TAG_GRAPHICPOLYGONE = "GRAPHIC_POLYGONE"; //$NON-NLS-1$
	public static final String TAG_GRAPHICTEXT = "GRAPHIC_TEXT"; //$NON-NLS-1$
	public static final String TAG_GRAPHICGROUP = "GRAPHIC_GROUP"; //$NON-NLS-1$
	public static final String TAG_BREAK = "BREAK"; //$NON-NLS-1$
	public static final String TAG_TRANSFORM = "TRANSFORM"; //$NON-NLS-1$

	/**
	 * Constante relative aux attributs utilisés dans les autres tags du format OCAS5.1
	 */
	public static final String ATTR_NUMBER = "NUMBER"; //$NON-NLS-1$
	public static final String ATTR_SELECTED = "SELECTED"; //$NON-NLS-1$
	public static final String ATTR_VISIBLE = "VISIBLE"; //$NON-NLS-1$
	public static final String ATTR_ORDER = "ORDER"; //$NON-NLS-1$
	public static final String ATTR_TYPE = "TYPE"; //$NON-NLS-1$
	public static final String ATTR_DOMAIN = "DOMAIN"; //$NON-NLS-1$
	public static final String ATTR_VALUE = "VALUE"; //$NON-NLS-1$
	public static final String ATTR_ASSERTION = "ASSERTION"; //$NON-NLS-1$
	public static final String ATTR_LINK = "LINK"; //$NON-NLS-1$
	public static final String ATTR_DIRECTION = "DIRECTION"; //$NON-NLS-1$
	public static final String ATTR_CROSS = "CROSS"; //$NON-NLS-1$
	public static final String ATTR_DEFAULT = "DEFAULT"; //$NON-NLS-1$
	public static final String ATTR_INSPECTED = "INSPECTED"; //$NON-NLS-1$
	public static final String ATTR_INFLIGHTTESTED = "INFLIGHTTESTED"; //$NON-NLS-1$
	public static final String ATTR_INHERIT = "INHERIT"; //$NON-NLS-1$;
	public static final String ATTR_FAMILY = "FAMILY"; //$NON-NLS-1$;
	public static final String ATTR_SUBFAMILY = "SUB_FAMILY"; //$NON-NLS-1$;

	public static final String ATTR_TEXT = "TEXT"; //$NON-NLS-1$
	public static final String ATTR_TEXTLOC = "TEXT_LOC"; //$NON-NLS-1$
	public static final String ATTR_SIZE = "SIZE"; //$NON-NLS-1$
	public static final String ATTR_HORALIGNMENT = "HORALIGNMENT"; //$NON-NLS-1$
	public static final String ATTR_VERALIGNMENT = "VERALIGNMENT"; //$NON-NLS-1$
	public static final String ATTR_BOLD = "BOLD"; //$NON-NLS-1$
	public static final String ATTR_ITALIC = "ITALIC"; //$NON-NLS-1$
	public static final String ATTR_X = "X"; //$NON-NLS-1$
	public static final String ATTR_Y = "Y"; //$NON-NLS-1$
	public static final String ATTR_POINT = "POINT"; //$NON-NLS-1$
	public static final String ATTR_W = "W"; //$NON-NLS-1$
	public static final String ATTR_H = "H"; //$NON-NLS-1$
	public static final String ATTR_FRED = "FRED"; //$NON-NLS-1$
	public static final String ATTR_FGREEN = "FGREEN"; //$NON-NLS-1$
	public static final String ATTR_FBLUE = "FBLUE"; //$NON-NLS-1$
	public static final String ATTR_BRED = "BRED"; //$NON-NLS-1$
	public static final String ATTR_BGREEN = "BGREEN"; //$NON-NLS-1$
	public static final String ATTR_BBLUE = "BBLUE"; //$NON-NLS-1$
	public static final String ATTR_RED = "RED"; //$NON-NLS-1$
	public static final String ATTR_GREEN = "GREEN"; //$NON-NLS-1$
	public static final String ATTR_BLUE = "BLUE"; //$NON-NLS-1$
	public static final String ATTR_OPAQUE = "OPAQUE"; //$NON-NLS-1$
	public static final String ATTR_LOCKED = "LOCKED"; //$NON-NLS-1$
	public static final String ATTR_SHEET = "SHEET"; //$NON-NLS-1$
	public static final String ATTR_PARAM = "PARAM"; //$NON-NLS-1$
	public static final String ATTR_ARROW = "ARROW"; //$NON-NLS-1$
	public static final String ATTR_PIPE = "PIPE"; //$NON-NLS-1$
	public static final String ATTR_STARTARROW = "START_ARROW"; //$NON-NLS-1$
	public static final String ATTR_ENDARROW = "END_ARROW"; //$NON-NLS-1$

	/**
	 * Constante relative aux concernant l'identification d'un object du format OCAS5.1
	 */
	public static final String ATTR_TYPENAME = "TYPENAME"; //$NON-NLS-1$
	/**
	 * Same value as TAG_MODEL. See the note on shared values above.
	 */
	public static final String ATTR_MODEL = "MODEL"; //$NON-NLS-1$
	public static final String ATTR_FROM = "FROM"; //$NON-NLS-1$
	public static final String ATTR_TO = "TO"; //$NON-NLS-1$

}
