/*
 * Runs one SAX parse of a file with a handler that the subclass builds in createSAXHandler, and
 * writes any failure to a trace file or to standard error. Failure messages carry the file path
 * plus the line and column from the handler's locator. The trace writer is opened on the first
 * message and flushed when the run ends.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Gestion globale du lancement d'un parsing et de la trace
 */
public abstract class SAXProcessParser 
{
	private Writer _MsgWriter;
	private File   _XMLFile  ;
	private File   _traceFile;
	private SAXExtendedHandler _handler;
	
	public SAXProcessParser(File XMLFile, File traceFile)
	{
		_XMLFile   = XMLFile;
		_traceFile = traceFile;
		_MsgWriter = null;
		
		_handler   = null;
	}
	
	/**
	 * Lancement du parsing
	 * 
	 * @return succes de l'action
	 * @throws SAXParseException
	 */
	public boolean action() throws SAXParseException
	{
		return _DoAction();
	}
	
	/*
	 * Creation du handler
	 */
	protected abstract SAXExtendedHandler createSAXHandler();

	/*
	 * prend en charge l'execution
	 */
	private boolean _DoAction() throws SAXParseException
	{
		// Stays false unless parse returns normally; IOException, configuration errors and other
		// SAXExceptions, an unsupported setFeature among them, are traced and give false, while a
		// SAXParseException or subclass such as SAXInterruptException is traced and rethrown.
		boolean result = false;
		
    	try
		{
    		// Chargement du parser
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			fabrique.setNamespaceAware(true);
			// pas de resolution des entites externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Kept in the field because getLocator reads the position from this handler's locator
			// when a failure is traced.
			_handler = createSAXHandler();
			SAXParser parseur   = fabrique.newSAXParser();
			
			// Parsing du model
			parseur.parse(_XMLFile, _handler);
			result = true;
		}
		catch (IOException e)     { trace(e); } 
		catch (ParserConfigurationException e) { trace(e); }
		catch (SAXParseException e){ trace(e); throw e; }
		catch (SAXException e)     { trace(e); }
		finally                    
		{ 
            // Flushing here pushes buffered trace text out on every path; the writer stays open
            // across calls to action.
            if (_MsgWriter != null) 
            {
                try 
                { 
                    _MsgWriter.flush(); 
                } 
                catch (IOException ioe) 
                {                 
                    ioe.printStackTrace();
                } 
            } 
		}

		return result;
	}	

	/*
	 * Message d'exception
	 */
	protected void trace(Exception e) throws SAXParseException
	{
		// Gives e.g. "SAXParseException : msg" and, when a locator exists, a tab-led line
		// "/abs/path.xml:12:5" with line and column.
		StringBuffer sb = new StringBuffer(128);
		sb.append(e.getClass().getSimpleName());
        sb.append(" : ");
        sb.append(e.getMessage());
        sb.append("\n");
        
        Locator locator = getLocator();
        if (locator != null)
        {
	        sb.append("\t");
	        sb.append(_XMLFile.getAbsolutePath());	        
	        sb.append(":");
	        sb.append(Integer.toString(locator.getLineNumber()));
	        sb.append(":");
	        sb.append(Integer.toString(locator.getColumnNumber()));
	        sb.append("\n");
        }
        
        trace(sb.toString());
	}
	
	/*
	 * Trace standard
	 */
	protected void trace(String msg) throws SAXParseException
	{
    	try
		{
			// Created on first use and reused for every later message of this instance.
			if (_MsgWriter == null)
			{
				// pas de fichier de trace on prend la sortie d'erreur
				if (_traceFile == null)
				{
					// Close only flushes, so System.err itself is never closed.
					_MsgWriter = new Writer()
				    {
				        @Override
				        public void write(char[] cbuf, int off, int len) throws IOException
				        {
				        	System.err.append(new String(cbuf, off, len));
				        }
				        
				        @Override
				        public void flush() throws IOException
				        {
				        	System.err.flush();
				        }
				        
				        @Override
				        public void close() throws IOException
				        {
				        	System.err.flush();
				        }
				     };				
				}
				else
				{
					// ouvre le fichier de trace, qui doit etre accessible en ecriture
					if(!_traceFile.canWrite())
						throw new SAXParseException("File trace can not write", null);
		
					// FileWriter truncates the file, so the first message replaces earlier
					// contents; File.canWrite is false for a missing file, so the file must
					// already exist.
					_MsgWriter = new BufferedWriter(new FileWriter(_traceFile));
				}			
			}
			
			_MsgWriter.write(msg);
		}
		catch (IOException ioe) 
        {         
            // Raised inside a catch of _DoAction, this exception replaces the one being traced.
            throw new SAXParseException("...", getLocator(), ioe);
        } 
	}
	
	/**
	 * Null until createSAXHandler has run, or while the handler has not yet been given a locator.
	 */
	protected Locator getLocator() 
	{
		Locator locator = null;
        if (_handler != null)
        {
            locator = _handler._locator;
        }
        
        return locator;
	}
}
