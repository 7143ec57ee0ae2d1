/*
 * Stores an attribute's type constraints as string-valued map entries: a maximum string length and
 * lower and upper numeric bounds, each strict or inclusive. Setters turn numbers into strings and
 * getters parse them back, falling back to a default when an entry is absent; every entry in the
 * map is written as one TYPE_PROPERTY XML element.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

public class FmeaTypePropertyCollection extends HashMap implements FmeaSerializable {

	/**
	 * Map keys for the five constraints; they also become the NAME of each written element.
	 */
	private static String string_length= "string_length"; 
    private static String more_than = "more_than"; 
    private static String more_or_equal = "more_or_equal" ;
    private static String less_than = "less_than";
    private static String less_or_equal = "less_or_equal" ;

    
    /**
     * The defaults leave the bounds open, negative infinity below and positive infinity above, so
     * an unset bound admits any number.
     */
    private static int defaultStringLength = 255; 
    private static double defaultMoreThan= Double.NEGATIVE_INFINITY; 
    private static double defaultMoreOrEqual= Double.NEGATIVE_INFINITY;
    private static double defaultLessThan= Double.POSITIVE_INFINITY;
    private static double defaultLessOrEqual= Double.POSITIVE_INFINITY;

    public Integer getStringLength() {
    	String value = (String)get(string_length);
        // Stored text must parse as an integer or Integer.valueOf throws; "80" gives 80, and a
        // missing entry gives 255.
        return (value == null) ? defaultStringLength : Integer.valueOf (value) ;
     }

    public Double getMoreThanValue() {
        String v = (String) get(more_than);
        // Double.valueOf reads back what String.valueOf(double) stores, including Infinity, so a
        // bound survives a set and get unchanged.
        return v == null ? defaultMoreThan : Double.valueOf(v);
    }

    public Double getMoreOrEqualValue() {
        String v = (String) get(more_or_equal);
        return v == null ? defaultMoreOrEqual : Double.valueOf(v);
    }

    public Double getLessThanValue() {
        String v = (String) get(less_than);
        return v == null ? defaultLessThan : Double.valueOf(v);
    }

    public Double getLessOrEqualValue() {
        String v = (String) get(less_or_equal);
        return v == null ? defaultLessOrEqual : Double.valueOf(v);
    }

    // values are stored as strings, as the getters and the XML output expect
    public void setStringLength (int value) {
    	put (string_length, String.valueOf(value));
    }
    public void setMoreThanValue(double value) {
    	put (more_than, String.valueOf(value));
}

	public void setMoreOrEqualValue(double value) {
		put (more_or_equal, String.valueOf(value));
}
	
	public void setLessThanValue(double value) {
		put (less_than, String.valueOf(value));
}

	public void setLessOrEqualValue(double value) {
		put (less_or_equal, String.valueOf(value));
}
    
	/////////////////////////////
	// -- FMEA SERIALIZABLE 
	/////////////////////////////

   @Override
   public void writeXML(FmeaBufferedWriter w) throws IOException {
		w.incTabCount();
   		
		// Iteration follows the HashMap, so the order of elements in the output is not fixed.
		Iterator itr = keySet().iterator();
		while (itr.hasNext()) {
			String name = (String) itr.next();
			// The cast requires each stored value to be a String, which the setters above
			// guarantee.
			String value = (String) get(name);
			w.write("<TYPE_PROPERTY ");
			w.write(" NAME=\"");
			w.write(name);
			w.write("\" VALUE=\"");
			w.write(value);
			w.writeln("\"></TYPE_PROPERTY>");
   	}
		w.decTabCount();
  }

	   @Override
	   public void toXML(Appendable out,	String indent) throws IOException {
		   		
			Iterator itr = keySet().iterator();
			while (itr.hasNext()) {
				String name = (String) itr.next();
				String value = (String) get(name);
				out.append( "<TYPE_PROPERTY ");
				out.append(" NAME=\"").append(name).append("\"");
				out.append(" VALUE=\"").append(value).append("\"");
				out.append("/>\n");
	   	}
	  }
	   @Override
	   public Object readXML(Element node) {

	    	return null;
	    }
}
