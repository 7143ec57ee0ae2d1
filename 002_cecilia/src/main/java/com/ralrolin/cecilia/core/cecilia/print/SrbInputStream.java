package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SrbInputStream {

    String 			_currentText;
    int 			_currentPosition	;
    Vector 			_fullText;

    /* ---------------------------------------------------------
     * Cration de l'inputStream
     * ---------------------------------------------------------
     */
    public SrbInputStream (String fileName) {
        _currentText = new String ("");
        _currentPosition = 0;
        _fullText = new Vector ();
    }
    /* ---------------------------------------------------------
     * Ajout d'une chaine de caractre sur le flux en entre
     * ---------------------------------------------------------
     */
    public void concat (String text) {
        StringTokenizer	stoken;
        int				nbTokens;
        String			token;

        // The delimiter is returned as a token, so "a\nb" yields "a", "\n", "b"; text left over
        // from the last call is prefixed first.
        stoken = new StringTokenizer (_currentText + text, "\n", true);
        _currentText = new String ("");
        nbTokens = stoken.countTokens ();

        while (nbTokens != 0) {
            token = stoken.nextToken ();
            // The final token is kept as the unfinished line unless it is a newline, so only text
            // ended by "\n" reaches _fullText.
            if (nbTokens == 1) {
                if (!token.equals ("\n")) {
                    _currentText = token;
                }
            } else {
                // Newline tokens are dropped, so an empty line ("\n\n") adds nothing and stored
                // lines carry no line ending.
                if (!token.equals ("\n")) {
                    _fullText.addElement (token);
                }
            }
            --nbTokens;
        }
    }

    /* ---------------------------------------------------------
     * Ajout d'une chaine de caractre sur le flux en entre
     * ---------------------------------------------------------
     */
    public void write (String text) {
        StringTokenizer	stoken;
        int				nbTokens;
        String			token;

        // Same line splitting as concat: complete lines go to _fullText, the trailing fragment
        // stays in _currentText.
        stoken = new StringTokenizer (_currentText + text, "\n", true);
        _currentText = new String ("");
        nbTokens = stoken.countTokens ();

        while (nbTokens != 0) {
            token = stoken.nextToken ();
            if (nbTokens == 1) {
                if (!token.equals ("\n")) {
                    _currentText = token;
                }
            } else {
                if (!token.equals ("\n")) {
                    _fullText.addElement (token);
                }
            }
            --nbTokens;
        }
    }

    /* ---------------------------------------------------------
     * Remet  zro le flux
     * ---------------------------------------------------------
     */
    public void reset () {
        // Only the read position is rewound; stored lines and any pending fragment are kept.
        _currentPosition = 0;
    }

    /* ---------------------------------------------------------
     * Retourne l'index courant dans le flux
     * ---------------------------------------------------------
     */
    public int ftell () {
        return (_currentPosition);
    }
    /* ---------------------------------------------------------
     * Retourne toujours une chaine vide
     * ---------------------------------------------------------
     */
    public String getText () {
        return ("");
    }
    /* ---------------------------------------------------------
     * Liste des lignes contenues dans le flux
     * ---------------------------------------------------------
     */

    public Enumeration getLines () {
        return _fullText.elements ();
    }
    /* ---------------------------------------------------------
     * Se positionne a l'index donne dans le flux
     * ---------------------------------------------------------
     */

    public void fseek (int position) {
        // No bounds check; a position at or past the line count makes readLine return null.
        _currentPosition = position;
    }
    /* ---------------------------------------------------------
     * Lecture d'une ligne du flux
     * ---------------------------------------------------------
     */

    public String readLine () {
        // Returns lines in insertion order and null once every stored line has been read.
        if (_currentPosition < _fullText.size ()) {
            ++_currentPosition;
            return (String) _fullText.elementAt (_currentPosition - 1);
        }
        return null;
    }

    /* ---------------------------------------------------------
     * Fermeture du flux
     * ---------------------------------------------------------
     */

    public void close () {
    }

    /* ---------------------------------------------------------
     * Recopie dans un OutputStream
     * ---------------------------------------------------------
     */
    public void write (OutputStream os) throws IOException {
        String text;

        Enumeration lines = getLines ();
        while (lines.hasMoreElements ()) {
            text = (String)(lines.nextElement ());
            // Each line is written back with one newline, in the platform default charset.
            os.write(text.getBytes());
            os.write('\n');
        }
        // The pending fragment, not yet ended by "\n", is copied too, without a newline.
        if (_currentText.length () > 0)
            os.write(_currentText.getBytes());
    }


    /* ---------------------------------------------------------
     * Charge le contenu d'un flux d'entre
     * On remet aussi  zro le compteur de ligne
     * ---------------------------------------------------------
     */
    public void read (BufferedReader f) throws IOException {
        _currentText 		= "";
        _currentPosition 	= 0;
        // Starts from a fresh Vector, so lines loaded earlier are discarded rather than appended.
        _fullText			= new Vector ();
        String line = null;
        while ((line = f.readLine ()) != null) {
            // Re-adding "\n" makes each line complete, so every non-empty line is stored and none
            // stays pending.
            concat (line + "\n");
        }
    }

}
