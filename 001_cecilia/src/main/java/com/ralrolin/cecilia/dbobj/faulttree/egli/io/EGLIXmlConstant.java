package com.ralrolin.cecilia.dbobj.faulttree.egli.io;

import com.ralrolin.cecilia.dbobj.general.event.io.EventConstantXml;

/**
 * Constant of text for import XML of CECILIA<br>
 * <br>
 *
 */
public interface EGLIXmlConstant extends EventConstantXml
{
     /*--------------------------------------------------------------------------------------------*
     * Elements                                                                                    *
     *---------------------------------------------------------------------------------------------*/

    /** Element XML of class */
    public static final String  ELT_CEC_EGLI="cec.egli";
    /** Element XML of class */
    public static final String  ELT_CEC_GEVT="cec.gevt";

    /** Element XML of event state */
    public static final String ELT_FT_STATE="ft.state";
    /** Element XML of event style */
    public static final String ELT_FT_STYLE="ft.style";
    /** Element XML of CCF model */
    public static final String ELT_FT_CCF="ft.ccf";
    /** Element XML of link in the tree (fault tree, functionnal tree,...) */
    public static final String ELT_FT_LINK="ft.link";
    /** Element XML of event definition */
    public static final String ELT_FT_DEFINE="ft.define";

    /*--------------------------------------------------------------------------------------------*
     * Attributes                                                                                 *
     *---------------------------------------------------------------------------------------------*/

    /*-- Manages the links --*/
    /** Attribute XML of link */
    public static final String ATT_LINK="link";
     /** Attribute XML of link an event generic */
    public static final String ATT_GENERIC="isGeneric";
    /** Attribute XML of link an event generic */
    public static final String ATT_ADD_GENERIC="addIfGeneric";

}
