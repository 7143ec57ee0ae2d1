package com.ralrolin.cecilia.dbobj.general.nparam.io;

import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;

/**
 * Common read access to the type and value of a parameter, whichever handler parsed it.
 */
public interface DBParamHandler {
    /**
     * Name of the root element that both parameter handlers expect.
     */
    String ELT_CEC_PARAM = "cec.parameter";
    
    /**
     * @return the type of the parameter.
     */
    TypeParam getParamType();

    /**
     * @return the value of the parameter.
     */
    Param getParamValue();

}
