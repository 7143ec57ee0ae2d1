/*
 * Checked parse error that can carry the lexer's line, column and character counts, with -1
 * meaning unknown.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

/*
 * gestion des erreur de parsing
 */
public class xmlException extends Exception
{
    int _line = -1 ;
    int _column = -1 ;
    int _char = -1 ;
    
    public xmlException(String msg)
    {
        super(msg);
    }
    
    public xmlException(String msg, xmlLexer lexer)
    {
        super(msg);
     
        _line   = lexer.nbline();
        _column = lexer.nbcolumn();
        _char   = lexer.nbchar();
    }

    public xmlException(String msg, xmlParser parser)
    {
        this(msg, parser._lexer);
    }    
    
    @Override
    public String getMessage()
    {
        if (_line != -1)
        {
            StringBuffer sb = new StringBuffer(128);
            sb.append("[line:").append(_line+1).append("]");
        	if (_column != -1)
        		sb.append("[colm:").append(_column).append("]");
        	if (_char != -1)
        		sb.append("[char:").append(_char).append("] ");
        	
        	sb.append(super.getMessage());
        	return sb.toString();
        }
        else
            return super.getMessage();
    }
}
