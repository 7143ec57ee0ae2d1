package com.ralrolin.cecilia.dbobj.faulttree.ft.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

/**
 * Constante to read and write DBObject in files CFIXML. <br>
 * Here Xml element and tag constantes for FT Objects. <br>
 * Object names begin with pattern "ELT_id_..." for element and with "ATT_id_..." for tag. <br>
 * To support ets binary object, Objects names have these pattern : <br>
 * "ELT_ = id + locale name", use name's lowercase and change ' ' for '.'.
 */
public interface FTXmlConstant  extends DBObjectXmlConstant {
	

/**
 * These strings are the element names written to and read from the file, so changing one breaks
 * reading files written before the change.
 */
final String ELT_CEC_FT					= "cec.faulttree"			;
final String ELT_CEC_DSF				= "cec.dsf"					;

final String ELT_FT_VARS				= "ft.variables"			;
final String ELT_FT_EQUATIONS			= "ft.equations"			;
final String ELT_FT_CONFIGS				= "ft.configs"				;
final String ELT_FT_CRITICITY			= "ft.criticity"			;

final String ELT_FT_CFG					= "ft.cfg"					;
final String ELT_FT_CFG_DSF				= "ft.cfg.dsf"				;
final String ELT_FT_CFG_CCF				= "ft.cfg.ccf"				;

final String ELT_FT_VAR					= "ft.var"					;
final String ELT_FT_EQU					= "ft.equ"					;
final String ELT_FT_EVENT				= "ft.event"				;
final String ELT_FT_LINK				= "ft.link"					;
final String ELT_FT_COMPUTE				= "ft.compute"				;
final String ELT_FT_PARAM				= "ft.cpt.param"			;
final String ELT_FT_STATE				= "ft.state"				;
final String ELT_FT_STYLE				= "ft.style"				;
final String ELT_FT_IF					= "ft.impfactor"			;
final String ELT_FT_CCF					= "ft.ccf"					;
final String ELT_FT_MBSA_FIELDS			= "ft.mbsafields"			;

final String ELT_DSF_LINK				= "dsf.link"				;





/**
 * Attribute names are matched exactly when reading; keep them unchanged so existing files still
 * load.
 */
final String ATT_BIGTREE				= "isBigTree"				;
final String ATT_ROOT					= "isRoot"					;
final String ATT_LEAF					= "isLeaf"					;
final String ATT_LINK					= "isLink"					;
final String ATT_GENERIC				= "isGeneric"				;
final String ATT_ADD_GENERIC			= "addIfGeneric"			;
final String ATT_GSR					= "isGSR"					;
final String ATT_ATLEAST				= "atLeast"					;
final String ATT_ARGS					= "children"				;
	
final String ATT_EXPORT					= "export"					;
/**
 * Same text as the element name "pr" that MCSResultHandler checks for, but here it names an
 * attribute, not an element.
 */
final String ATT_PR						= "pr"						;



/**
 * MBSA attributes use camelCase names, unlike the dotted element names above.
 */
final String ATT_MBSA_INITIAL_CONF		= "mbsaInitialConf"			;
final String ATT_MBSA_USER_GENERATION	= "mbsaUserGeneration"		;
final String ATT_MBSA_LAST_MODIF_DATE	= "mbsaLastModif"			;
final String ATT_MBSA_MODEL_PATH		= "mbsaModelPath"			;
final String ATT_MBSA_TARGET			= "mbsaTarget"				;
}
