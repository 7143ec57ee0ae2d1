/*
 * Runs an export step as a CThread task, in which firstDo calls executeAction and stores what it
 * returns. executeAction copies the chosen file to a ".tmp" sibling, passes that copy as input and
 * the original path as output to Parseur's docbook builder, and puts images in an "_images" folder
 * named after the file. Page format and orientation are copied onto the builder before buildXml
 * runs. The builder's data directory comes from a system property with a relative default; if that
 * directory is missing, only a warning is logged. createNewFile is a separate static helper that
 * copies a file line by line into a "_tmp.xml" sibling.
 */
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

public class DocbookThread extends CThread {

	static final String DOCBOOK_DATA_PATH_DEFAULT = "./core/plugins/docbook";
	static final String DOCBOOK_DATA_PROPERTY = "cecilia.export.wordxml.path";

	public File _file = null;

	public int _pageOrientation = 1;
	public String _pageFormat = "A4";

	public DocbookThread( Component c, File file )
	{
		super( c );
		_file = file;
	}

	/**
	 * Stays null when there is no file and after a build attempt or a skipped build; it holds the
	 * IOException when the copy fails.
	 */
	Object _result = null;

	@Override
	protected void firstDo()
	{
		_result = executeAction();
	}

	Object executeAction() {
		if ( _file == null )
			return null;

		File outputFile = _file;

		// the original file is kept as a temporary input, the output overwrites it
		File inputFile = new File( _file.getPath()+".tmp" );
		try {
			FileUtility.copyFile( outputFile, inputFile );
		} catch (IOException e) {
			ResWordXml.LOG.log( Level.WARNING, "WordWML - copyFile("+outputFile+", "+inputFile+")", e );
			return e;
		}

		String imagePath = _file.getPath();

		// For example, "/doc/report.xml" becomes "/doc/report_images" plus the separator. A name
		// without ".xml" keeps its whole path before "_images".
		int pos = imagePath.lastIndexOf(".xml");
		if ( pos != -1 )
			imagePath = imagePath.substring(0, pos);

		imagePath +="_images"+File.separator;

		Parseur parseur = new Parseur();

		parseur._parseurDocbook._pageFormat = _pageFormat;
		parseur._parseurDocbook._pageOrientation = _pageOrientation;


		String pathData = System.getProperty(DOCBOOK_DATA_PROPERTY , DOCBOOK_DATA_PATH_DEFAULT);
		File dirPath = new File(pathData);

		if (dirPath.exists() && dirPath.isDirectory()) {
			parseur._parseurDocbook.buildXml( dirPath, inputFile, outputFile, new File(imagePath) );
		} else
			ResWordXml.LOG.warning( "WordWML - verifyPathData("+pathData+") :"+dirPath.getAbsolutePath() );

		return null;
	}

	public static String createNewFile(String file) {
		// Cuts at the first ".xml", so "a.xml.bak" gives "a_tmp.xml". A name without ".xml" makes
		// substring throw StringIndexOutOfBoundsException, which this method does not catch.
		String outputFileName = file.substring( 0, file.indexOf(".xml") )+"_tmp.xml";

		BufferedReader inputFile = null;
		BufferedWriter outputFile = null;
		String line;

		try {
			inputFile = new BufferedReader( new FileReader(file) );
			outputFile = new BufferedWriter( new FileWriter(outputFileName) );

			while ((line = inputFile.readLine()) != null) {
				// Every line is written back with "\n", whatever ending it had in the input.
				outputFile.write(line+"\n");
			}

			inputFile.close();
			outputFile.close();

			return outputFileName;

		} catch (IOException e) {
			ResWordXml.LOG.log( Level.WARNING, "WordWML - createNewFile("+file+")", e );

		} finally {
			// On success both streams are already closed and closing them again here has no
			// effect. On failure, these calls are what close them.
			if (inputFile != null)
				try {
					inputFile.close();
				} catch (IOException e) {
					ResWordXml.LOG.log( Level.INFO, "WordWML - IOException during close file", e );
				}

			if (outputFile != null)
				try {
					outputFile.close();
				} catch (IOException e) {
					ResWordXml.LOG.log( Level.INFO, "WordWML - IOException during close file", e );
				}
		}

		// An empty string tells the caller that reading or writing failed.
		return "";
	}

}
