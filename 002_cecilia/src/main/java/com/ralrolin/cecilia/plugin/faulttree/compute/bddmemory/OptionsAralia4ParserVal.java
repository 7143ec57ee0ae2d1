package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

/**
 * Value holder with one slot per kind; each constructor sets only its own slot, the others keep
 * Java defaults (0, 0.0, null).
 */
public class OptionsAralia4ParserVal {
    public int ival; //value is an integer
    public double dval; //value is double
    public String sval; //value is a string
    public Object obj; //value is an object

    public OptionsAralia4ParserVal() {
    }

    public OptionsAralia4ParserVal(final int val) {
        ival = val;
    }

    public OptionsAralia4ParserVal(final double val) {
        dval = val;
    }

    public OptionsAralia4ParserVal(final String val) {
        sval = val;
    }

    public OptionsAralia4ParserVal(final Object val) {
        obj = val;
    }
}
