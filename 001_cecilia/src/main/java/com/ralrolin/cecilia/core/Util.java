/*
 * Escapes text for XML or HTML output and checks or rewrites file names against nine characters.
 * The methods are stateless and independent. formatStringForXml builds a new String and filters
 * characters out. appendForXml and appendForHtml write into an Appendable the caller supplies and
 * return it, so calls can be chained. The two file name methods reject or replace the same
 * character set.
 */
package com.ralrolin.cecilia.core;

import java.io.IOException;

/**
 *  Text escaping for XML and HTML, and file name checks.
 */
public class Util 
{
    /**
     * Returns null for null input. Escapes &, <, >, double quote, newline and tab, so "a<b\n"
     * becomes "a&lt;b&#10;". Unlike appendForXml it leaves the apostrophe as is. It drops carriage
     * returns and other control characters below 32, characters 127 to 160, and anything above
     * 255. So "é" (233) is kept but a euro sign is lost.
     */
    static public String formatStringForXml(String comment)
    {
        if (comment == null) return comment;

        final StringBuffer finalComment = new StringBuffer();

        for (int i = 0; i < comment.length(); i++)
        {
            final char c = comment.charAt(i);

            if (c == '&')
            {
                finalComment.append("&amp;");
            }
            else if (c == '<')
            {
                finalComment.append("&lt;");
            }
            else if (c == '>')
            {
                finalComment.append("&gt;");
            }
            else if (c == '"')
            {
                finalComment.append("&quot;");
            }
            else if (c == '\n')
            {
                finalComment.append("&#10;");
            }
            else if (c == '\t')
            {
                finalComment.append("&#9;");
            }
            // other control characters, 127-160 and characters above 255 are dropped
            else if (c >= 32)
            {
                // Only 32 to 126 and 161 to 255 survive: 160 (no-break space) is dropped while 161
                // is kept.
                if (c < 127 || c > 160)
                {
                    if (c <= 255)
                    {
                        finalComment.append(c);
                    }
                }
            }
        }
        return finalComment.toString();
    }

    /**
     * Writes straight into retour, so if an append throws IOException a partial result remains
     * there. A null txt appends nothing. Unlike formatStringForXml it also escapes the apostrophe.
     * Every other character passes through unchanged, including carriage returns and characters
     * above 255.
     */
    static public Appendable appendForXml(final Appendable retour,final String txt) throws IOException
    {
        if (txt == null) return retour;

        final int txtLen=txt.length();
        char c;
        for (int i = 0; i < txtLen; i++)
        {
            c = txt.charAt(i) ;

            switch(c)
            {
                case '&':
                    retour.append("&amp;");
                    break ;
                case '<':
                    retour.append("&lt;");
                    break ;
                case '>':
                    retour.append("&gt;");
                    break ;
                case '"':
                    retour.append("&quot;");
                    break;
                case '\'':
                    retour.append("&apos;");
                    break;
                case '\n':
                    retour.append("&#10;");
                    break;
                case '\t':
                    retour.append("&#9;");
                    break;
                default:
                    retour.append(c) ;
                    break;
            }
        }
        return retour;
    }
    /**
     * Escapes &, <, > and double quote as appendForXml does, but the apostrophe is passed through.
     * A newline becomes a <BR> tag and a tab becomes four non-breaking spaces, so line breaks and
     * indentation show when the HTML is rendered. Null txt appends nothing.
     */
    static public Appendable appendForHtml(final Appendable retour,final String txt) throws IOException
    {
        if (txt == null) return retour;

        final int txtLen=txt.length();
        char c;
        for (int i = 0; i < txtLen; i++)
        {
            c = txt.charAt(i) ;

            switch(c)
            {
            case '&':
                retour.append("&amp;");
                break ;
            case '<':
                retour.append("&lt;");
                break ;
            case '>':
                retour.append("&gt;");
                break ;
            case '"':
                retour.append("&quot;");
                break;
            case '\n':
                retour.append("<BR>");
                break;
            case '\t':
                retour.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                break;
            default:
                retour.append(c) ;
                break;
            }
        }
        return retour;
    }

    /**
     * Returns false as soon as the name contains backslash, slash, colon, asterisk, question mark,
     * double quote, less-than, greater-than or pipe; an empty name returns true. Output of
     * replaceInvalidCaractersInFileName passes this check unless replaceCar is itself one of these
     * nine.
     */
    static public boolean checkFileNameForInvalidCaracter(final String fileNameToDelete)
    {
        if (fileNameToDelete.contains("\\")) return false;
        if (fileNameToDelete.contains("/")) return false;
        if (fileNameToDelete.contains(":")) return false;
        if (fileNameToDelete.contains("*")) return false;
        if (fileNameToDelete.contains("?")) return false;
        if (fileNameToDelete.contains("\"")) return false;
        if (fileNameToDelete.contains("<")) return false;
        if (fileNameToDelete.contains(">")) return false;
        if (fileNameToDelete.contains("|")) return false;
        return true;
    }


    /**
     * Replaces every occurrence of each of the nine characters, so "a/b:c" with '_' gives "a_b_c".
     * All other characters, control characters included, are kept.
     */
    static public String replaceInvalidCaractersInFileName(String fileNameToDelete, final char replaceCar)
    {
        fileNameToDelete = fileNameToDelete.replace('\\',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('/',replaceCar);
        fileNameToDelete = fileNameToDelete.replace(':',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('*',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('?',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('"',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('<',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('>',replaceCar);
        fileNameToDelete = fileNameToDelete.replace('|',replaceCar);

        return fileNameToDelete;
    }

}
