/*
 * Holds text as a list of complete lines with a cursor for sequential reading. Text arrives
 * through write, concat or read; an unfinished trailing piece waits in _currentText until a later
 * call ends it with a newline. readLine, fseek and ftell work on line indexes, not character
 * offsets.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SrbInputStream {

    String _currentText = new String("");
    int    _currentPosition = 0;
    Vector _fullText = new Vector();

    public SrbInputStream(String text){
    }

    public void concat(String text){
	// Newlines come back as tokens so the last token shows whether the text ended with one.
	// Example: pending "ab" plus "c\nde" stores "abc" and keeps "de" pending; plus "c\n" stores
	// "abc" and leaves nothing pending. Consecutive newlines give no empty token, so blank lines
	// are not stored.
	StringTokenizer stoken = new StringTokenizer((_currentText+text), "\n", true);
	_currentText = new String("");

	for (int countTokens =  stoken.countTokens(); countTokens!=0; countTokens--){
	    String token = stoken.nextToken();
	    if (countTokens == 1){
		if (!token.equals("\n")) _currentText = token;
	    } else {
		if (!token.equals("\n")) _fullText.addElement(token);
	    }
	}
    }

    public void write(String text){
	// Same splitting as concat.
	StringTokenizer stoken = new StringTokenizer((_currentText+text), "\n", true);
	_currentText = new String("");

	for (int countTokens =  stoken.countTokens(); countTokens != 0; countTokens--){
	    String token = stoken.nextToken();
	    if (countTokens == 1){
		if (!token.equals("\n")) _currentText = token;
	    } else {
		if (!token.equals("\n")) _fullText.addElement(token);
	    }
	}
    }

    public void reset(){
	_currentPosition = 0;
    }

    public int ftell(){
	return _currentPosition;
    }

    public String getText(){
	return "";
    }

    public Enumeration getLines(){
	return _fullText.elements();
    }

    public void fseek(int position){
	// No bounds check; a position at or past the end makes readLine return null.
	_currentPosition = position;
    }

    public String readLine(){
	// Returns lines in stored order, advancing the cursor by one each time, and null once all are
	// read.
	if (_currentPosition < _fullText.size()){
	    _currentPosition++;
	    return (String)_fullText.elementAt(_currentPosition-1);
	} else {
	    return null;
	}
    }

    public void write(OutputStream os) throws IOException{
	String line;

	for(Enumeration e = getLines(); e.hasMoreElements(); ){
	    // getBytes() encodes with the platform default charset.
	    line = (String)e.nextElement();
	    // Stored lines have lost their newline, so one is written back after each line.
	    os.write(line.getBytes());
	    os.write('\n');
	}
    }

    public void read(BufferedReader br) throws IOException{

	// Replaces all stored lines and resets the cursor; the last line is stored too, because each
	// line is passed on with char 10 appended.
	_currentText = "";
	_currentPosition = 0;

	_fullText = new Vector();
 	String line = null;
	while ((line = br.readLine()) != null){	 // fill _fullText
	    concat(line+ (char)10);
	}
    }

    public void close(){
    }
}
