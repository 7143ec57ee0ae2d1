package com.ralrolin.cecilia.dbobj.mbsa.system.io.config;

/**
 * The %union directive causes the semantic value "stack" to be declared as a
 * union of all the types of all the values of all the symbols. If we didn't
 * specify this, the implicit type would be int.
 */
public class ConfigParserVal {
    /**
     * Each constructor sets only one field and leaves the others at their Java defaults. Readers
     * must know which field the parser filled.
     */
    public int ival;
    public double dval;
    public String sval;
    public Object obj;

    public ConfigParserVal() {
	this.ival = 0;
    }

    public ConfigParserVal(final int val) {
	this.ival = val;
    }

    public ConfigParserVal(final double val) {
	this.dval = val;
    }

    public ConfigParserVal(final String val) {
	this.sval = val;
    }

    public ConfigParserVal(final Object val) {
	this.obj = val;
    }
}
