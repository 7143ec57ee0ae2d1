/*
 * Names of the XML elements for modifier laws and for the parameter kinds, and the attribute names
 * that carry the six FMEA link fields. LawHandlerXml compares element names against
 * ELT_LAW_MODIFIER to hand off a nested modifier law.
 */
package com.ralrolin.cecilia.dbobj.general.law.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

/**
 * XML constant for law
 */
public interface LawXmlConstant extends DBObjectXmlConstant {

   // =============
   // ELEMENTS
   // =============

   // ELEMENTS
   public final static String ELT_LAW_MODIFIER = "law.modifier"; //$NON-NLS-1$

   public final static String ELT_PARAM_VALUE = "parameter.value"; //$NON-NLS-1$

   public final static String ELT_PARAM_REF = "parameter.ref"; //$NON-NLS-1$

   public final static String ELT_PARAM_FMEA = "parameter.fmea"; //$NON-NLS-1$

   public final static String ELT_PARAM_LAW = "parameter.law"; //$NON-NLS-1$

   // FMEA
   public final static String ATT_FMEA_DEF_ENTITY = "def.elt"; //$NON-NLS-1$

   public final static String ATT_FMEA_DEF_ATTRIBUTE = "def.att"; //$NON-NLS-1$

   public final static String ATT_FMEA_NAME_ENTITY = "name.elt"; //$NON-NLS-1$

   public final static String ATT_FMEA_NAME_ATTRIBUTE = "name.att"; //$NON-NLS-1$

   public final static String ATT_FMEA_VAL_ENTITY = "val.elt"; //$NON-NLS-1$

   public final static String ATT_FMEA_VAL_ATTRIBUTE = "val.att"; //$NON-NLS-1$

}
