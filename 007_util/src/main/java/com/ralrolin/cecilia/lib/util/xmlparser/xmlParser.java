/*
 * Pull parser over a file read as ISO-8859-1: each nextNode call reads lexer tokens and returns
 * one node, which is a start tag with attributes, an end tag, text, a comment, a PROCESS or OTHER
 * declaration, or end of stream. A stack of open start nodes checks that end tags match, that only
 * one root element exists and that everything is closed at end of input. A one-token pushback lets
 * text reading stop at the next markup token, and a flag turns an element ended inline into a
 * START node followed by a synthesized STOP node on the next call.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class xmlParser 
{
    File 	_input ;
    xmlLexer 	_lexer ;

    public xmlParser(File input) throws IOException
    {
        _input  = input;
        // The encoding is fixed to ISO-8859-1 whatever the document declares.
        _lexer  = new xmlLexer(new InputStreamReader(new FileInputStream(_input),"ISO-8859-1"));
    }

    int _currentTok  = 0    ;
    /**
     * Open START nodes, root first; readElementStop pops and matches against the last one.
     */
    LinkedList<xmlNode>_stack      = new LinkedList<xmlNode>();    
    /**
     * First top-level element; a second one at depth zero is rejected, and end of input without
     * one is an error.
     */
    xmlNode         _docNode      = null   ;
    /**
     * Set when a start tag ends with the 1002 token; the pushed node stays on the stack until
     * nextNode pops it as the matching STOP.
     */
    boolean          _elementInline = false  ;
    
    /**
     * Retourne le prochain node brother
     * 
     * @return
     * @throws IOException
     */
    public xmlNode nextNode() throws IOException, xmlException
    {
       if (_elementInline)
       {
           _elementInline = false;
           // The copy shares name and attribute map with the START node but is retyped, leaving
           // the START node already returned unchanged.
           xmlNode result = new xmlNode(_stack.removeLast());
           result._type   = xmlTypeNode.STOP;
           return result;
       }
       else
       {
           return readNode();
       }
    }    

    public long nbrChar() { return _lexer.nbchar() ; }
    public long nbrLine() { return _lexer.nbline() ; }

    /**
     * Fermeture de la lecture
     * 
     * @throws IOException
     */
    public void close() throws IOException
    {
        _lexer.yyclose();
    }

    // lecture des token mise en cache d'un token
    int _previousTok = 0 ;
    private int  readToken() throws IOException
    {
        // 0 marks the cache as empty, so at most one token is held back.
        if (_previousTok != 0)
        {
            int result = _previousTok;
            _previousTok = 0 ;
            return result;
        }
        else            
            return _lexer.yylex();
    }
    
    // un peut d'assertion
    private void ungetToken(int tok)
    {
        // Only one token of pushback exists; a second unget would overwrite the first.
        assert (_previousTok == 0) : "Previous Token already exist";
        
        _previousTok = tok;
    }
    
    /*
     * lecture d'un noeud  
     */
    private xmlNode readNode() throws IOException, xmlException
    {
        int tok = readToken(); 
        // Each listed token selects a reader; any other token starts a text run whose first piece
        // is the current token's text.
        switch (tok)
        {
        case 1000: 
            return readElementStart();

        case 1001: 
            return readElementStop();

        case 1200: 
            // For these two kinds the first two characters of the opening token's text are dropped
            // and the rest begins the value; comments start from an empty value.
            return readExtra(xmlTypeNode.OTHER, 1201, _lexer.yytext().substring(2));

        case 1300: 
            return readExtra(xmlTypeNode.PROCESS, 1301, _lexer.yytext().substring(2));

        case 1400: 
            return readExtra(xmlTypeNode.COMMENT, 1401, "");

        case 2000: 
            return readEOF();
        }

        return readText();
    }

    /*
     * lecture des points d'interogation et commentaire 
     * 
     * : valeurs simplifier
     */
    private xmlNode readExtra(xmlTypeNode type, int endToken, String header) throws IOException
    {
        // Joins the raw text of every token up to, but not including, endToken; the closing
        // token's text is not kept.
        StringBuffer sb = new StringBuffer(128);

        sb.append(header);

        int tok = readToken();
        while(tok != endToken)
        {
            sb.append(_lexer.yytext());
            tok = readToken();
        }
        return new xmlNode(this,type,sb.toString(), null);      
    }

    /*
     * lecture des noeud d'entree <xxxx yyyyy="nnnn">
     */
    private xmlNode readElementStart() throws IOException, xmlException
    {	
        // The tag name is the opening token's text minus its first character.
        String name = _lexer.yytext().substring(1);

        Map<String,String> attribs = new HashMap<String, String>();
        boolean stop = false;
        while (!stop)
        {
            int tok = readToken();  
            if (tok == 1100)
            {
                String nameAttrib = _lexer.yytext();
                // Duplicates are rejected; each attribute needs the 1100 name token, optional 1102
                // tokens, the 1004 token, optional 1102 tokens, then the 1101 value token, and any
                // other order throws.
                if (attribs.get(nameAttrib) != null) 
                    throw new xmlException("Attribute '"+nameAttrib+"' already define", _lexer);

                // passe les blanc
                while ((tok = readToken()) == 1102) ;

                // assigne value
                if (tok != 1004) 
                    throw new xmlException("Syntax error (no assign attribute)", _lexer);

                // passe les blanc
                while ((tok = readToken()) == 1102) ;

                // saisie value
                if (tok != 1101) 
                    throw new xmlException("Syntax error (no string value attribute)", _lexer);

                // Stored as the raw token text; xmlNode.getAttrib later strips a leading quote and
                // the last character and decodes entities.
                String valAttrib = _lexer.yytext(); 

                attribs.put(nameAttrib, valAttrib);

            } else
                if (tok == 1102)
                    continue;
            else
                if (tok == 1002)
                {
                    stop = true;        // end simplifier
                    _elementInline = true;
                }
            else
                if (tok == 1003)        // end element
                {
                    stop = true;
                }
            else
            {
                throw new xmlException("Syntax error (bad token in element)", _lexer);                
            }
        }

        xmlNode result = new xmlNode(this, xmlTypeNode.START, name, attribs);
        // Depth zero means a top-level element: the first becomes _docNode and any later one
        // throws.
        if (_stack.size() == 0 )
        {
            if  (_docNode == null)            
                _docNode = result;
            else
                throw new xmlException("Document node already define", _lexer); 
        }
        // Inline-closed elements are pushed too, so nextNode can pop them as their STOP.
        _stack.addLast(result);

        return result;
    }

    private xmlNode readElementStop() throws IOException, xmlException
    {	
        // An end tag with no open element is a syntax error.
        if (_stack.size() == 0)
            throw new xmlException("Syntax error (no element to close)", _lexer);
        xmlNode result = new xmlNode(_stack.removeLast());

        // The closing tag's name is the token text minus its first two characters and must equal
        // the popped START name.
        if (!(result.getValue().equals(_lexer.yytext().substring(2))))
            throw new xmlException("Not closure '"+result.getValue()+"'", _lexer);


        // The next token must be 1003, the same token that ends a start tag.
        if (readToken() != 1003)
            throw new xmlException("Syntax error (no '>' end element)", _lexer); 


        // c'est un stop la valeur est correct
        result._type = xmlTypeNode.STOP;

        return result;
    }

    private xmlNode readEOF() throws IOException, xmlException
    {	
        // End of input is accepted only after a root element was read and every element closed.
        if (_docNode == null)    
            throw new xmlException("Document node no define", _lexer);

        if (_stack.size() != 0)    
            throw new xmlException("Element '"+_stack.getLast().getValue()+"' not closed", _lexer);

        return new xmlNode(this, xmlTypeNode.ENDSTREAM, null, null);
    }

    /*
     * lecture des flux de text
     */
    private xmlNode readText() throws IOException, xmlException
    {
        // Runs until a token that readNode would send to another reader, which is pushed back so
        // the next call starts there.
        StringBuffer sb = new StringBuffer(256);
        sb.append(_lexer.yytext());
        boolean stop = false;
        while (!stop)
        {
            int tok = readToken();
            switch (tok)
            {
            case 1000:
            case 1001:
            case 1200:
            case 1300:
            case 1400:
            case 2000:
                ungetToken(tok);
                stop = true;
                break;
            default:
                sb.append(_lexer.yytext());
                break;
            }
        }  

        // Whitespace-only text outside the root is allowed; any other text at depth zero throws,
        // including text after the root has closed.
        if (sb.toString().trim().length() > 0 && _stack.size() == 0)
            throw new xmlException("Document node no define", _lexer); 

        return new xmlNode(this, xmlTypeNode.TEXT, sb.toString(), null);
    }


    /*
     * Decodage standard
     */
   public String convertEntity(String txt) throws xmlException
    {
        // Without an ampersand the input is returned as is.
        if (txt.indexOf('\u0026') == -1)        
            return txt;        
        else        
        {        
            StringBuffer sb = new StringBuffer(txt.length());
            char          curCar = ' ';
            for (int i = 0; i < txt.length(); i++)
            {
                curCar = txt.charAt(i);
                if (curCar == '&')
                {
                    StringBuffer code = new StringBuffer(64);
                    boolean stop = false;
                    while (!stop)
                    {    
                        // An ampersand with no closing semicolon throws.
                        if ((++i) >= txt.length()) 
                            throw new xmlException("Entity error", _lexer);

                        curCar = txt.charAt(i);
                        if (curCar == ';')
                        {
                            stop = true;

                            // interprete ...
                            String cod = code.toString();
                            // Example: "a&lt;b&#13;c" becomes "a<bc", since #13 is dropped; any
                            // entity not listed throws, including other numeric references.
                            if (cod.equals("amp"))
                                sb.append("&");
                            else
                                if (cod.equals("lt"))
                                    sb.append("<");
                            else
                                if (cod.equals("gt"))
                                    sb.append(">");
                            else
                                if (cod.equals("apos"))
                                    sb.append("'");
                            else
                                if (cod.equals("quot"))
                                    sb.append("\"");
                            else
                                if (cod.equals("#13"))
                                    ; // normalized end line
                            else
                                if (cod.equals("#x003A"))
                                    sb.append(":");
                            else
                                if (cod.equals("#x005B"))
                                    sb.append("[");
                            else
                                if (cod.equals("#x005D"))
                                    sb.append("]");
                            else
                                throw new xmlException("Entity unknow : "+cod, _lexer);
                        }
                        else
                            code.append(curCar);
                    }                    
                }
                else
                    sb.append(curCar);
            }

            return sb.toString();
        }
    }
   
    /*
     * Conversion d'une chaine vers xml
     */
   public static String toXML(String txt)
   {
       // Escapes every character that convertEntity decodes back, & among them, so
       // convertEntity(toXML(s)) returns s; e.g. "a<b:c" becomes "a&lt;b&#x003A;c".
       StringBuffer xmlString = new StringBuffer(txt.length());
       char          curCar = ' ';
       for (int i = 0; i < txt.length(); i++)
       {
           curCar = txt.charAt(i);
           switch (curCar)
           {
           case '"':
               xmlString.append("&quot;");
               break;
           case '\'':
               xmlString.append("&apos;");
               break;
           case '&' :
               xmlString.append("&amp;");
               break;
           case '<' :
               xmlString.append("&lt;");
               break;
           case '>' :
               xmlString.append("&gt;");
               break;
           case ':' :
               xmlString.append("&#x003A;");
               break;
           case '[' :
               xmlString.append("&#x005B;");
               break;
           case ']' :
               xmlString.append("&#x005D;");
               break;
           default:
               xmlString.append(curCar);
               break;
           }
           }

       return xmlString.toString();
   }
}
