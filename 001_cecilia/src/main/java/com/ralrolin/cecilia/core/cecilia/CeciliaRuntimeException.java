/*
 * Unchecked exception carrying at most a message, with no cause attached.
 */
package com.ralrolin.cecilia.core.cecilia;

public class CeciliaRuntimeException extends java.lang.RuntimeException
{
    public CeciliaRuntimeException()
    {
        super();
    }

    public CeciliaRuntimeException(final String str)
    {
        super(str);
    }
}
