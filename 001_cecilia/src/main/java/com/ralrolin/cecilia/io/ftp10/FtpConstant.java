/*
 * Holds the table names, column names and cell values used to read a fault tree database, plus
 * lists that group related columns so they can be walked in index order. FtpDatesReader and
 * FtpEventTableReader implement this interface and use the constants unqualified. Every list is
 * built with Arrays.asList, so it is fixed-size and calling add or remove on it throws
 * UnsupportedOperationException.
 */
package com.ralrolin.cecilia.io.ftp10;

import java.util.Arrays;
import java.util.List;

/**
 * Interface of field and ID of ft file database.
 */
public interface FtpConstant {
    String PROP_JUNIT_FTP = "PROP_JUNIT_FTP";

    /**
     * FtpDatesReader opens this as a system table. Only rows whose Name equals TABLE_CCF,
     * TABLE_EVENT, TABLE_GATES or TABLE_GENERIC feed its dates.
     */
    String TABLE_MSYSOBJECTS = "MSysObjects";
    String TABLE_EVENT = "Events";
    String TABLE_GATES = "Gates";
    String TABLE_GENERIC = "Generic Models";

    String TABLE_CCF = "Common Cause Failures";
    /**
     * The trailing space is part of the value, so any comparison or prefix match against it must
     * keep that space.
     */
    String TABLE_FT = "FT ";

    /**
     * The Name column is read from both event rows and MSysObjects rows. A null name skips an
     * event row, but in FtpDatesReader it ends the whole scan.
     */
    String FIELD_NAME = "Name";
    String FIELD_CATEGORY = "Category";
    String CATEGORY_PARAMETER = "Parameter";
    String FIELD_MODELTYPE_FT10 = "Model Type";
    /**
     * This has the same value as FIELD_TYPE, so both constants name one column.
     */
    String FIELD_MODELTYPE_FT8 = "Type";
    String FIELD_PARAMETERTYPE_FT10 = "Parameter Type";
    String FIELD_DESCRIPTION = "Description";
    String FIELD_TYPE = "Type";
    /**
     * FtpDatesReader keeps the earliest DateCreate and the latest DateUpdate over the four listed
     * tables, ignoring null cells. For example, creates on the 3rd and 1st give the 1st.
     */
    String FIELD_DATECREATE = "DateCreate";
    String FIELD_DATEUPDATE = "DateUpdate";

    // For events
    String FIELD_GENERICPARAM = "Generic Parameters";
    String FIELD_INSPECTIONINTERVAL = "Inspection Interval";
    String FIELD_FAILURERATE = "Failure Rate";
    String FIELD_TIMEATRISK = "Time at Risk";
    String FIELD_EVENT_PARAM0 = "Failure Model Parameter 0";
    String FIELD_EVENT_PARAM1 = "Failure Model Parameter 1";
    String FIELD_EVENT_PARAM2 = "Failure Model Parameter 2";
    String FIELD_EVENT_PARAM3 = "Failure Model Parameter 3";
    String FIELD_EVENT_PARAM4 = "Failure Model Parameter 4";
    String FIELD_EVENT_PARAM5 = "Failure Model Parameter 5";
    String FIELD_EVENT_PARAM6 = "Failure Model Parameter 6";

    // For generic models
    String FIELD_PARAM0 = "Parameter 0";
    String FIELD_PARAM1 = "Parameter 1";
    String FIELD_PARAM2 = "Parameter 2";
    String FIELD_PARAM3 = "Parameter 3";
    String FIELD_PARAM4 = "Parameter 4";
    String FIELD_PARAM5 = "Parameter 5";
    String FIELD_PARAM6 = "Parameter 6";
    String FIELD_PARAM7 = "Parameter 7";
    String FIELD_PARAM8 = "Parameter 8";
    String FIELD_PARAM9 = "Parameter 9";
    String FIELD_PARAM10 = "Parameter 10";
    String FIELD_PARAM11 = "Parameter 11";
    String FIELD_PARAM12 = "Parameter 12";
    String FIELD_PARAM13 = "Parameter 13";

    /**
     * This is equal to FIELD_FAILUREMODELTYPE, so both read the same column.
     */
    String FIELD_LAW = "Failure Model Type";
    String LAW_EXP = "Rate";
    String LAW_FXD = "Fixed";
    String LAW_WEIB = "Weib";
    /**
     * LAW_DRM equals FIELD_DRM, and LAW_TAR equals FIELD_TIMEATRISK. One string can therefore be a
     * law value, a symbol type and a column name.
     */
    String LAW_DRM = "Dormant";
    String LAW_TAR = "Time at Risk";

    /**
     * The list order is Rate, Fixed, Time at Risk, Dormant, Weib, which is not the order of
     * declaration. Code that relies on position must follow this list.
     */
    List<String> ALL_LAWS = Arrays.asList(LAW_EXP, LAW_FXD, LAW_TAR, LAW_DRM, LAW_WEIB);

    String FIELD_SYMBOLTYPE = "Symbol Type";

    String FIELD_LOGNORMAL = "Lognormal";
    String FIELD_NORMAL = "Normal";
    String FIELD_UNIFORM = "Uniform";

    //Event Types in 'Symbol Type' column
    String FIELD_COND = "Conditional";
    String FIELD_DRM = "Dormant";
    String FIELD_EXPAND = "Undeveloped";
    String FIELD_HOUSE = "House";
    String FIELD_BASIC = "Basic";

    // For FT Parameters details= constant starting with "Failure Model Distribution"
    String FIELD_FAIL_MODEL_DISTR0 = "Failure Model Distribution 0";
    String FIELD_FAIL_MODEL_DISTR1 = "Failure Model Distribution 1";
    String FIELD_FAIL_MODEL_DISTR2 = "Failure Model Distribution 2";

    // For generic models parameters details= constant starting with "Distribution "
    String FIELD_DISTR_0 = "Distribution 0";
    String FIELD_DISTR_1 = "Distribution 1";
    String FIELD_DISTR_2 = "Distribution 2";

    /**
     * gates constants
     */
    // VOTE_NUMBER
    String FIELD_GATES_VOTE_NUMBER = "Vote Number";
    // ft10
    String FIELD_GATES_FT10_PARAM0 = "Input  0 Type and Name";
    String FIELD_GATES_FT10_PARAM1 = "Input  1 Type and Name";
    String FIELD_GATES_FT10_PARAM2 = "Input  2 Type and Name";
    String FIELD_GATES_FT10_PARAM3 = "Input  3 Type and Name";
    String FIELD_GATES_FT10_PARAM4 = "Input  4 Type and Name";
    String FIELD_GATES_FT10_PARAM5 = "Input  5 Type and Name";
    String FIELD_GATES_FT10_PARAM6 = "Input  6 Type and Name";
    String FIELD_GATES_FT10_PARAM7 = "Input  7 Type and Name";
    String FIELD_GATES_FT10_PARAM8 = "Input  8 Type and Name";
    String FIELD_GATES_FT10_PARAM9 = "Input  9 Type and Name";
    String FIELD_GATES_FT10_PARAM10 = "Input  10 Type and Name";
    String FIELD_GATES_FT10_PARAM11 = "Input  11 Type and Name";
    String FIELD_GATES_FT10_PARAM12 = "Input  12 Type and Name";
    String FIELD_GATES_FT10_PARAM13 = "Input  13 Type and Name";
    String FIELD_GATES_FT10_PARAM14 = "Input  14 Type and Name";
    String FIELD_GATES_FT10_PARAM15 = "Input  15 Type and Name";
    String FIELD_GATES_FT10_PARAM16 = "Input  16 Type and Name";
    String FIELD_GATES_FT10_PARAM17 = "Input  17 Type and Name";

    /**
     * The list is in index order, so element i is the column for input i.
     */
    List<String> ALL_FIELDS_GATES_FT10 = Arrays.asList(FIELD_GATES_FT10_PARAM0,
            FIELD_GATES_FT10_PARAM1, FIELD_GATES_FT10_PARAM2, FIELD_GATES_FT10_PARAM3,
            FIELD_GATES_FT10_PARAM4, FIELD_GATES_FT10_PARAM5, FIELD_GATES_FT10_PARAM6,
            FIELD_GATES_FT10_PARAM7, FIELD_GATES_FT10_PARAM8, FIELD_GATES_FT10_PARAM9,
            FIELD_GATES_FT10_PARAM10, FIELD_GATES_FT10_PARAM11, FIELD_GATES_FT10_PARAM12,
            FIELD_GATES_FT10_PARAM13, FIELD_GATES_FT10_PARAM14, FIELD_GATES_FT10_PARAM15,
            FIELD_GATES_FT10_PARAM16, FIELD_GATES_FT10_PARAM17);

    // ft8
    String FIELD_GATES_FT8_PARAM0_G = "Input Gate  0 Name";
    String FIELD_GATES_FT8_PARAM1_G = "Input Gate  1 Name";
    String FIELD_GATES_FT8_PARAM2_G = "Input Gate  2 Name";
    String FIELD_GATES_FT8_PARAM3_G = "Input Gate  3 Name";
    String FIELD_GATES_FT8_PARAM4_G = "Input Gate  4 Name";
    String FIELD_GATES_FT8_PARAM5_G = "Input Gate  5 Name";
    String FIELD_GATES_FT8_PARAM6_G = "Input Gate  6 Name";
    String FIELD_GATES_FT8_PARAM7_G = "Input Gate  7 Name";
    String FIELD_GATES_FT8_PARAM8_G = "Input Gate  8 Name";
    String FIELD_GATES_FT8_PARAM0_E = "Input Event  0 Name";
    String FIELD_GATES_FT8_PARAM1_E = "Input Event  1 Name";
    String FIELD_GATES_FT8_PARAM2_E = "Input Event  2 Name";
    String FIELD_GATES_FT8_PARAM3_E = "Input Event  3 Name";
    String FIELD_GATES_FT8_PARAM4_E = "Input Event  4 Name";
    String FIELD_GATES_FT8_PARAM5_E = "Input Event  5 Name";
    String FIELD_GATES_FT8_PARAM6_E = "Input Event  6 Name";
    String FIELD_GATES_FT8_PARAM7_E = "Input Event  7 Name";
    String FIELD_GATES_FT8_PARAM8_E = "Input Event  8 Name";

    /**
     * Gate and event lists are index-aligned: element i of each refers to input slot i.
     */
    List<String> ALL_GATES_PARAMS_FT8 = Arrays.asList(FIELD_GATES_FT8_PARAM0_G,
            FIELD_GATES_FT8_PARAM1_G, FIELD_GATES_FT8_PARAM2_G, FIELD_GATES_FT8_PARAM3_G,
            FIELD_GATES_FT8_PARAM4_G, FIELD_GATES_FT8_PARAM5_G, FIELD_GATES_FT8_PARAM6_G,
            FIELD_GATES_FT8_PARAM7_G, FIELD_GATES_FT8_PARAM8_G);
    List<String> ALL_EVENTS_PARAMS_FT8 = Arrays.asList(FIELD_GATES_FT8_PARAM0_E,
            FIELD_GATES_FT8_PARAM1_E, FIELD_GATES_FT8_PARAM2_E, FIELD_GATES_FT8_PARAM3_E,
            FIELD_GATES_FT8_PARAM4_E, FIELD_GATES_FT8_PARAM5_E, FIELD_GATES_FT8_PARAM6_E,
            FIELD_GATES_FT8_PARAM7_E, FIELD_GATES_FT8_PARAM8_E);

    // Gate types
    String GATE_NOT = "NOT";
    String GATE_OR = "OR";
    String GATE_AND = "AND";
    String GATE_VOTE = "VOTE";
    String GATE_XOR = "XOR";
    String GATE_NULL = "NULL";
    String GATE_TRANSFER = "TRANSFER";

    // Flags for param. Selector
    String FIELD_USEGENERICMODEL = "Use Generic Model";
    String FIELD_GENERICMODELNAME = "Generic Model Name";
    String FIELD_FAILUREMODELTYPE = "Failure Model Type";

    // For events
    String FIELD_CCFMODELNAME = "CCF Model Name";

    // for CCF
    String FIELD_CCF_FACTOR0 = "Factor 0";
    String FIELD_CCF_FACTOR1 = "Factor 1";
    String FIELD_CCF_FACTOR2 = "Factor 2";
    String FIELD_CCF_FACTOR3 = "Factor 3";
    /**
     * The factor list is in index order, 0 to 3.
     */
    List<String> ALL_FACTORS = Arrays.asList(FIELD_CCF_FACTOR0, FIELD_CCF_FACTOR1,
            FIELD_CCF_FACTOR2, FIELD_CCF_FACTOR3);

    //Name of CCFs
    String CCF_ALPHA = "Alpha";
    String CCF_BETA = "Beta";
    String CCF_MGL = "MGL";

    /**
     * model law ID
     */
    String FTPARAMETERS = "FTParameters";
    String FTFAMILY = "FTFamily";
    String FTEQFAMILY = "FTEquipment";
    String FTFUNCFAMILY = "FTFunction";
    String FTDEFFAMILY = "FTDefault";

    /**
     * FTPARAMETERS is left out of this list, so it holds only the four family IDs.
     */
    List<String> FT_MODELLAWS_ID = Arrays.asList(FTFAMILY, FTEQFAMILY, FTFUNCFAMILY, FTDEFFAMILY);

}
