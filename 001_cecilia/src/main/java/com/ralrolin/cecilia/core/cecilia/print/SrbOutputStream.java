/*
 * Collects generated text in a temporary file and, on close, copies it line by line into the
 * FileWriter passed to the constructor. The close(int) form also writes the page count into the
 * first line holding the page-count definition, so the count can be supplied after all content has
 * been written. Any IOException during setup, writing or closing is caught and dropped, so callers
 * get no failure signal.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SrbOutputStream{

    private int _offset = 0;
    private BufferedWriter _currentDocument;

    private File _currentTempFile;

    private FileWriter   _out;

    public SrbOutputStream(FileWriter out){
	_out = out;
	try{

	    _currentTempFile = File.createTempFile("page", ".ps");
	    // Marked for deletion at JVM exit as well, so the file goes away even if close is never
	    // reached.
	    _currentTempFile.deleteOnExit();
	    _currentDocument = new BufferedWriter(new FileWriter(_currentTempFile));
	}catch(IOException ioe){
	}
    }

    public void flush(){
    }

    public void write(String value){
	try{
	    _currentDocument.write(value);
	}catch(IOException ioe){
	}
    }

    public void close(){
	try{
	    _currentDocument.close();

	    // Copy the temporary document to the output
	    BufferedReader inData     = new BufferedReader(new FileReader(_currentTempFile));
	    // Closing outData at the end also closes the caller's FileWriter; every line is written
	    // back with "\n", so the last line ends with a newline even if the buffered text did not.
	    BufferedWriter outData    = new BufferedWriter(_out);

	    String line;
	    while ((line = inData.readLine()) != null){
		// Write all the lines
		outData.write(line+"\n");
	    }

	    outData.close();
	    inData.close();
	    _currentTempFile.delete();
	}catch(IOException ioe){
	}
    }

    /**
     * Only the first line containing "/NumPG { (/)show}def" is changed, with the count placed just
     * before the first ")show". With nbPage 12 that line becomes "/NumPG { (/12)show}def"; all
     * other lines are copied unchanged.
     */
    public void close(int nbPage){

	boolean trouve=false;
	int position;

	try{
	    _currentDocument.close();

	    BufferedReader inData     = new BufferedReader(new FileReader(_currentTempFile));
	    BufferedWriter outData    = new BufferedWriter(_out);

	    String line;
	    while ((line = inData.readLine()) != null){

		if (!trouve){
		    // Searching the page count definition and inserting the number of pages
		    if ((position=line.indexOf("/NumPG { (/)show}def")) != -1){
			position=line.indexOf(")show");
			outData.write(line.substring(0, position));
			outData.write(""+nbPage);
			outData.write(line.substring(position)+"\n");
			trouve = true;
		    }else outData.write(line+"\n");
		}
		else{
		    outData.write(line+"\n");
		}
	    }

	    outData.close();
	    inData.close();
	    _currentTempFile.delete();
	}catch(IOException ioe){
	}
    }

    public int ftell(){
	return _offset;
    }


    public void fseek(int offset){
    }
}
