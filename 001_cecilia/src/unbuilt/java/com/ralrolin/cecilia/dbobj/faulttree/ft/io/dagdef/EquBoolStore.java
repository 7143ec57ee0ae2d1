package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Read access to a parsed set of boolean equations: load, errors, variables, parameters and the
 * acyclic check.
 */
public interface EquBoolStore
{

    /**
     * Read a bool definition from an input stream
     *
     * @param in
     *            The source of a bool definition
     * @return false if error on parsing
     */
    public abstract boolean loadStream( Reader in );

    /**
     * Report the error during parsing
     *
     * @return A list of syntax error. Empty if not
     */
    public abstract List< String > getSyntaxError();

    /**
     * All the variables of the equations
     *
     * @return A list of root/children
     */
    public abstract List< ? extends EquBoolNode > getVariables();

    /**
     * All the parameters
     *
     * @return The unmodifiable map of the available parameters
     */
    public abstract Map< String, String > getParameters();

    /**
     * Verify if all the equations do not have loops
     *
     * @return true if the equations must be considered as a graph Directed Acyclic Graph (DAG)
     */
    public abstract boolean verify();

}
