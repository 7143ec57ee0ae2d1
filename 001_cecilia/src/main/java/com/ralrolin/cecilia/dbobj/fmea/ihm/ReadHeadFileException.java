/*
 * Checked exception that carries a message, a cause, or both, through the four standard Exception
 * constructors.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

public class ReadHeadFileException extends Exception {

    public ReadHeadFileException() {
        super();
    }

    public ReadHeadFileException(String s) {
        super(s);
    }

    public ReadHeadFileException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ReadHeadFileException(Throwable throwable) {
        super(throwable);
    }
}
