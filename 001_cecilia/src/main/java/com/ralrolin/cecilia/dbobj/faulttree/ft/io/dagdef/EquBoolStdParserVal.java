/*
 * Holds one value slot of each kind (int, double, String, Object). Each constructor sets only its
 * own slot and leaves the rest at 0, 0.0 or null.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

public class EquBoolStdParserVal{

    public int ival;
    public double dval;
    public String sval;
    public Object obj;
    
    public EquBoolStdParserVal() { }
    public EquBoolStdParserVal(int val) { this.ival = val; }
    public EquBoolStdParserVal(double val) { this.dval = val; }
    public EquBoolStdParserVal(String val) { this.sval = val;}
    public EquBoolStdParserVal(Object val) {this.obj = val;}
}
