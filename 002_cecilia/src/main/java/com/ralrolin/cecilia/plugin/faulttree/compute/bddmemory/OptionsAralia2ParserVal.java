package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

/**
 * Parser value holder, with an obj field that can contain any java object.
 */
public class OptionsAralia2ParserVal {
    public int ival;
    public double dval;
    public String sval;
    public Object obj;
    
    public OptionsAralia2ParserVal() {
    }

     /** Simple int item constructor. */
     public OptionsAralia2ParserVal(int val) {
            this.ival = val;
     }
     /** Simple double item constructor. */
     public OptionsAralia2ParserVal(double val) {
            this.dval = val;
     }
     /** Simple String item constructor. */
     public OptionsAralia2ParserVal(String val) {
            this.sval = val;
     }
     /** Simple Object item constructor. */
     public OptionsAralia2ParserVal(Object val) {
         this.obj = val;
     }
}
