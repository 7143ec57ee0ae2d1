package com.ralrolin.cecilia.lib.util.diff;

import java.io.File;
import java.io.IOException;

/**
 * <b>DiffFile</b> is the root diff class to compare 2 files ({@link #compare()})<br>
 * To make comparaison and publish diff records to the destinations
 */
abstract public class DiffFile extends Diff {
    /**
     * Input and Output file
     */
    File _input1, _input2;

    /**
     * Constructor of DiffFile.<br>
     * Set the DiffDefine Header to "Diff Files [class name without the DiffFile prefix]"<br>
     * Set the DiffDefine Description for the 2 files<br>
     *
     * @param input1 The input1 file
     * @param input2 The input2 file
     */
    public DiffFile(File input1, File input2) {
        super();

        _input1 = input1;
        _input2 = input2;

        StringBuffer sb = new StringBuffer(32);
        sb.append("Diff Files [");
        // Drops the first 8 characters, the length of "DiffFile". For example, DiffFileLine gives
        // "Diff Files [Line]". A subclass simple name shorter than 8 characters makes substring
        // throw.
        sb.append(this.getClass().getSimpleName().substring(8));
        sb.append("]");
        DiffRecDefine define = new DiffRecDefine(sb.toString());
        define.setDesc1(input1).setDesc2(input2);
        setDefine(define);
    }

    /**
     * Abstrac method "compare"
     *
     * @return true if compare is ok, false otherwise
     * @throws IOException
     */
    abstract public boolean compare() throws IOException;
}
