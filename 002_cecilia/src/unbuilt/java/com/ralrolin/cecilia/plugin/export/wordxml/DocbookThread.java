package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Thread that rebuilds the exported XML file with the docbook data.
 */
public class DocbookThread extends CThread {

	/** Name of the directory containing the docbook data */
	final static String DOCBOOK_DATA_PATH_DEFAULT = "./core/plugins/docbook";
	
	/** Property. Path to the docbook data */
    final static String DOCBOOK_DATA_PROPERTY = "cecilia.export.wordxml.path";
    
    /** File to process */
    public File 	_file = null;
    /** Page orientation */
    public int 		_pageOrientation = 1;
    /** Page format */
    public String 	_pageFormat = "A4";
    
    public DocbookThread(Component comp, File file) {
		super(comp);
		_file = file;
     }
    
    Object		_result = null;	// Result of the action
    /**
     * The result is kept so callers can tell success (null) from a copy failure (the IOException).
     */
    protected void firstDo() {
    	_result = executeAction();
    }
    
	Object executeAction() {    
		if (_file != null) {   
	   		File outputFile	= _file;
	   		File inputFile	= new File(_file.getPath()+".tmp");
	   		// Copy the output file
			try {
				FileUtility.copyFile(outputFile, inputFile);
			} catch (IOException e) {
				ResWordXml.LOG.log(Level.WARNING, "WordWML - copyFile("+outputFile+", "+inputFile+")", e);
				// Stops before parsing, so the output file is left as exported.
				return (e);
			}
			
			// Create subFolder: e.g. from "<path>/dName.xml"  
			// we will make "<path>/dName_images/"
			String imagePath = _file.getPath();
	        // Strips from the last ".xml" on; "a.xml" gives "a_images/", a name without ".xml"
	        // keeps its full name, e.g. "a.doc_images/".
	        int pos = imagePath.lastIndexOf(".xml");
	        if (pos != -1) {
	        	imagePath = imagePath.substring(0, pos);
	        }
	        imagePath+= "_images"+File.separator;
			File dirImage = new File(imagePath);
			
	        Parseur parse = new Parseur();
	    	parse._parseurDocbook._pageFormat 		= _pageFormat;   
        	parse._parseurDocbook._pageOrientation	= _pageOrientation;
	        
			// Get the path to the Data files 
			String pathData = System.getProperty(DOCBOOK_DATA_PROPERTY, DOCBOOK_DATA_PATH_DEFAULT);			
			File dirPath = new File(pathData);
			// Without the docbook data directory nothing is rebuilt, and null is returned as if it
			// succeeded.
			if ((!dirPath.exists()) ||
				(!dirPath.isDirectory())) {
				ResWordXml.LOG.warning("WordWML - verifyPathData("+pathData+") :"+dirPath.getAbsolutePath());
				return (null);
			}
	        parse._parseurDocbook.buildXml(dirPath, inputFile, outputFile, dirImage);
		}
		return (null);
	}
	
	/**
	 * Cette methode declasse le contenu du fichier d'entree passe en parametre dans un nouveau fichier.
	 * Celui ci sera utilise comme fichier d'entree pour le parseur.
	 */
	public static String createNewFile(String aFileName) {
		String nomNouveauFichier;
		BufferedWriter  fichierTemporaire = null;
        BufferedReader fichierABlanchir = null;
		
		// Throws StringIndexOutOfBoundsException when the name holds no ".xml"; "d.xml" gives
		// "d_tmp.xml".
		nomNouveauFichier = aFileName.substring(0, aFileName.indexOf(".xml"))+"_tmp.xml";
        try {
        	String chaine;
        	fichierABlanchir = new BufferedReader(new FileReader(aFileName));
        	fichierTemporaire = new BufferedWriter(new FileWriter(nomNouveauFichier));

        	while ((chaine=fichierABlanchir.readLine())!= null) {
        		// Every line ends in "\n" whatever the source's line endings, including the last
        		// line.
        		fichierTemporaire.write(chaine+"\n");
        	}
        	// Closing here and again in finally is harmless, since a second close on these readers
        	// and writers does nothing.
        	fichierABlanchir.close();
        	fichierTemporaire.close();
          
        } catch (IOException e) {
        	ResWordXml.LOG.log(Level.WARNING, "WordWML - createNewFile("+aFileName+")", e);
        	// An empty name tells the caller the copy failed.
        	return ("");
        } finally {
        	if (fichierABlanchir != null) {
        		try {
        			fichierABlanchir.close();
        		} catch (IOException e) {
                    ResWordXml.LOG.log(Level.INFO, "WordWML - IOException during close file", e);
                }
        	}
        	if (fichierTemporaire != null) {
        		try {
        			fichierTemporaire.close();
        		} catch (IOException e) {
                    ResWordXml.LOG.log(Level.INFO, "WordWML - IOException during close file", e);
                }
        	}
         	
		}
        return(nomNouveauFichier); 
	}
}
