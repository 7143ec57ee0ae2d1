package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

/**
 *	Exception Management
 */
public class EquBoolStoreException extends Exception
{
    private int _id;
    private String _classname;
    private String _method;
    private String _message;
    private EquBoolStoreException _previous=null;
    private String _separator = "\n";

    /**
     * Default ctor
     */
    public EquBoolStoreException()
    {
        // Only this constructor passes a message to Exception; the others leave it null and rely
        // on getMessage being overridden.
        super("EquBoolStoreException");
    }

    /**
     * Ctor with message
     *
     * @param m The message explanation
     */
    public EquBoolStoreException(String m)
    {
        // Id stays 0 and class, method and previous stay null; traceBack prints them as "null".
        _message = m;
    }

    /**
     * Full ctor for nested exception
     *
     * @param id The error id
     * @param classname The nested class name
     * @param method The method where the exception is caught or fired
     * @param message An explained message
     * @param previous The deep exception
     */
    public EquBoolStoreException(int id, String classname, String method, String message, EquBoolStoreException previous)
    {
        _id = id;
        _classname = classname;
        _method = method;
        _message = message;
        _previous = previous;
    }

    /**
     * The message of the exception
     */
    @Override
    public String getMessage() {
        return _message;
    }

    /**
     * The calling sequence of the nested exceptions
     *
     * @return The text of the whole chain of exceptions
     */
    public String traceBack() {
        return traceBack("\n");
    }

    /**
     * The calling sequence of the nested exceptions
     *
     * @param sep The line separator
     * @return The text of the whole chain of exceptions
     */
    public String traceBack(String sep)
    {
        // The separator is kept in a field so line() can use it; it stays set for later calls.
        _separator = sep;

        int level = 0;
        String text = line("Calling sequence (top to bottom)");

        // Walks from this exception down through each _previous, numbering levels from 1, e.g. two
        // chained exceptions give level 1 then level 2.
        for ( EquBoolStoreException e = this; e != null; e = e._previous ) {
            level++;
            text += line("--level "+level+"--------------------------------------");

            text += line("Class/Method: "+e._classname+"/"+e._method);
            text += line("Id          : "+e._id);
            text += line("Message     : "+e._message);
        }
        return text;
    }

    /**
     * Add the separator to the text
     *
     * @param s The text
     * @return The text value + separator
     */
    private String line(String s) {
        return s + _separator;
    }
}
