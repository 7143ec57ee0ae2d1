/*
 * Holds one value in one of four slots; each constructor sets only its own field, leaving the
 * others at Java defaults (0, 0.0 or null).
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

public class BooleanParserVal {
    public int ival;
    public double dval;
    public String sval;
    public Object obj;
    
    public BooleanParserVal() {
    }

    public BooleanParserVal(int ival) {
        this.ival = ival;
    }

    public BooleanParserVal(double dval) {
        this.dval = dval;
    }

    public BooleanParserVal(String sval) {
        this.sval = sval;
    }

    /**
     * Overloads are chosen by static type, so a String argument picks the String constructor and
     * leaves obj null.
     */
    public BooleanParserVal(Object obj) {
        this.obj = obj;
    }
}
