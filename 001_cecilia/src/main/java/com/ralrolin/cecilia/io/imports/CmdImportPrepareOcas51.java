/*
 * Reads a zipped .exp archive into a DAO factory for the import workflow inherited from
 * AbstractCmdImportPrepare. readFile walks the zip entries once: it keeps the export-id stream,
 * collects image streams by path and buffers export.xml in memory. readExportID then fills the
 * version, creation date, owner and comment fields from export-id. The buffered XML is parsed
 * twice through readXML with the same OCas51Handler, first in INSTANCIATION mode after the icons
 * are handed over, then in LINKING mode. Any exception is logged, shown in a dialog and turned
 * into a null result.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.io.ocas51.OCas51Handler;
import com.ralrolin.cecilia.io.ocas51.OCas51Utils;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;

/**
 * Import file from OCas 5.1
 */
public class CmdImportPrepareOcas51 extends AbstractCmdImportPrepare {
	/**
	 * Current LOG
	 */
	static Logger _LOG = Logger.getLogger( CmdImportPrepareOcas51.class.getPackage().getName() );

	/**
	 * Date de derniere maj de Cecilia
	 */
	private static Date _dateLastUpdateCecilia = new Date( 1472594400000L ); // 30/08/2016 22:00:00 GMT

	/**
	 * Version du fichier
	 */
	private String _version;

	/**
	 * Date de creation du fichier
	 */
	private Date _creationDate;

	/**
	 * Auteur du fichier
	 */
	private String _owner;

	/**
	 * Commentaire du fichier
	 */
	private String _comment;

	/**
	 * Constructeur standard
	 * 
	 * @param appl
	 * @param owner
	 */
	public CmdImportPrepareOcas51( CeciliaAppl appl, JFrame owner ) {
		super( appl, owner );
	}

	/**
	 * Builds the chooser filter for archives: files ending in .exp, labelled with the localized
	 * FILE_TYPE_EXP_CECILIA5_1 text.
	 */
	@Override
	protected FileFilterExtention createFileFilter() {
		return new FileFilterExtention( ResMsgCore.getString( "FILE_TYPE_EXP_CECILIA5_1" ), ".exp" );
	}

	/**
	 * Returns the handler's factory once both parsing passes succeed, or null after any exception,
	 * which has already been logged at FINE and shown to the user; the zip file is closed in every
	 * case.
	 */
	@Override
	protected DAOFactory readFile( File file ) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile( file );
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			OCas51Handler handler = new OCas51Handler( file, getAppl() );

			// Stays null when the archive has no export-id entry.
			InputStream exportIdStream = null;
			// export.xml is held here in full so that each of the two passes below can open its
			// own ByteArrayInputStream over the same bytes.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			// LinkedHashMap keeps the icon streams in zip entry order when they are handed to
			// treatIcons.
			Map<String, InputStream> mapPathToIconStream = new LinkedHashMap<>();

			boolean withExport = false;

			// Entries are dispatched by name: an exact export-id or export.xml match, or a
			// case-insensitive .png, .gif or .jpg suffix; for example images/Logo.PNG goes to the
			// icon map, a directory entry is skipped silently and any other file only logs a
			// warning.
			while ( entries.hasMoreElements() ) {
				ZipEntry entry = entries.nextElement();
				// A stream is opened for every entry; the icon and export-id streams belong to
				// zipFile, so all reading must finish before the finally block closes it.
				InputStream stream = zipFile.getInputStream( entry );
				String entryName = entry.getName();

				if ( entryName.equals( "export-id" ) ) {
					exportIdStream = stream;
				}
				else if ( entryName.toLowerCase().endsWith( ".png" ) || entryName.toLowerCase().endsWith( ".gif" ) || entryName.toLowerCase().endsWith( ".jpg" ) ) {
					mapPathToIconStream.put( entryName, stream );
				}
				else if ( entryName.equals( "export.xml" ) ) {
					withExport = true;
					// Copies the entry in 1024-byte chunks until read returns -1.
					byte[] buffer = new byte[1024];
					int len;
					while ( ( len = stream.read( buffer ) ) > -1 ) {
						outputStream.write( buffer, 0, len );
					}
					outputStream.flush();
				}
				else if ( !entry.isDirectory() ) { // Si le fichier est un repertoire je ne fais rien
					_LOG.warning( "The file " + entry.getName() + " will not be treated." );
				}
			}

			// An archive without export.xml is rejected with a localized message, which the catch
			// block below displays.
			if ( !withExport ) {
				_LOG.severe( "No data to import (no export.xml file)" );
				throw new Exception( ResMsgCore.getString( "ERROR_OCAS_IMPORT_EMPTY_IMPORT" ) );
			}

			// Etape 1 => Creer les icones, les relations
			handler.setCurrentMode( OCas51Handler.Mode.INSTANCIATION );
			// readExportID must run before treatIcons because it sets _creationDate, which is
			// passed to treatIcons.
			readExportID( exportIdStream, file.getName() );
			OCas51Utils.treatIcons( mapPathToIconStream, handler, _creationDate );
			// Both passes use the same handler, so whatever the first pass builds is still held by
			// it when the LINKING pass runs.
			readXML( new ByteArrayInputStream( outputStream.toByteArray() ), handler );

			// Etape 2 => Tisser les liens entre les elements
			handler.setCurrentMode( OCas51Handler.Mode.LINKING );
			readXML( new ByteArrayInputStream( outputStream.toByteArray() ), handler );

			return handler.getCECFactory();
		}
		catch ( Exception e ) {
			_LOG.log( Level.FINE, "Error while the parsing of the XML file", e );
			JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlOwner ), e.getMessage() );
		}
		finally {
			if ( zipFile != null ) {
				try {
					zipFile.close();
				}
				catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after an exception, since the try block either returns or throws.
		return null;
	}

	@Override
	protected String getTitle() {
		return ResMsgCecilia.getString( "MENU_IMPORT_OCAS51" );
	}

	/**
	 * Lecture des informations du fichier 'export-id'
	 * 
	 * @param stream flux d'entree contenant les informations necessaires a l'import
	 * @param pathName nom du fichier a importer
	 * @throws ParseException exception generee par l'import
	 */
	private final void readExportID( InputStream stream, String pathName ) throws ParseException {
		// Each line is matched by the first key it contains, and a value is taken between the
		// first and last double quote, so a line holding key "abc" yields abc.
		Scanner scanner = new Scanner( stream );
		scanner.useDelimiter( "\n" );
		StringBuilder comment = null;
		boolean inComment = false;

		while ( scanner.hasNext() ) {
			String line = scanner.next();
			if ( line.contains( "ocasVersion" ) ) {
				_version = line.substring( line.indexOf( '\"' ) + 1, line.lastIndexOf( '\"' ) );
			}
			else if ( line.contains( "creationDate" ) ) {
				// A value without an AM/PM marker fails the first pattern and is retried with the
				// 24-hour one; if both fail, the fixed _dateLastUpdateCecilia is used, so a
				// creationDate line always leaves _creationDate set.
				String dateStr = line.substring( line.indexOf( '\"' ) + 1, line.lastIndexOf( '\"' ) );
				// The 12-hour pattern with AM/PM is tried first, then the 24-hour pattern.
				SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yy hh:mm a" );

				try {
					_creationDate = dateFormat.parse( dateStr );
				}
				catch ( ParseException err ) {
					_LOG.warning( "The date " + dateStr + " is not parseable by 'MM/dd/yy hh:mm a'. Trying with 'MM/dd/yy HH:mm'" );
					dateFormat = new SimpleDateFormat( "MM/dd/yy HH:mm" );

					try {
						_creationDate = dateFormat.parse( dateStr );
					}
					catch ( ParseException errV2 ) {
						_LOG.severe( "Can not read the date " + dateStr + ". Unknown date : Replaced by " + _dateLastUpdateCecilia.toString() );
						_creationDate = _dateLastUpdateCecilia;
					}
				}

			}
			else if ( line.contains( "creationOwner" ) ) {
				_owner = line.substring( line.indexOf( '\"' ) + 1, line.lastIndexOf( '\"' ) );
			}
			else if ( line.contains( "<comment>" ) ) {
				// Lines after a <comment> line are appended with a newline restored, because the
				// scanner's delimiter strips it.
				comment = new StringBuilder();
				inComment = true;
			}
			else if ( line.contains( "</comment>" ) ) {
				_comment = comment.toString();
			}
			else if ( inComment ) {
				comment.append( line );
				comment.append( '\n' );
			}

		}
		scanner.close();

		// The summary only feeds a FINEST log record and has no other effect.
		StringBuilder sb = new StringBuilder();
		sb.append( '\n' );
		sb.append( "Name of the file: " ).append( pathName ).append( '\n' );
		sb.append( "Version of the file: " ).append( _version ).append( '\n' );
		sb.append( "Creation date: " ).append( _creationDate ).append( '\n' );
		sb.append( "Creator: " ).append( _owner ).append( '\n' );
		sb.append( "Comments: " ).append( _comment );

		_LOG.log( Level.FINEST, sb.toString() );
	}

	/**
	 * Permet d'effectuer l'import de fichier OCas 5.1
	 * 
	 * @param stream flux d'entree contenant les informations a importer
	 * @param parser classe qui permet d'effectuer l'import
	 * @throws IOException exception generee par l'import
	 */
	private void readXML( InputStream stream, SAXExtendedHandler parser ) throws IOException {
		// Runs one SAX parse with the given handler; any failure other than IOException is
		// rewrapped as an IOException whose message holds the localized generic XML error, then
		// the locator position when known, then the original message.
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// Pas de resolution des entites externes
			fabrique.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			fabrique.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse( stream, parser );
		}
		catch ( IOException e ) {
			// Rethrown as is so the generic catch below does not wrap it again.
			throw e;
		}
		catch ( Exception e ) {
			StringBuffer sb = new StringBuffer();
			sb.append( ResMsgCore.getString( "MSG_ERR_DBMOD_XML_GENERIC" ) ).append( "\n" );
			// The locator gives where parsing stopped, producing for example in [line = 12] [col =
			// 5].
			Locator loc = parser.getLocator();
			if ( loc != null ) {
				sb.append( "in [line = " );
				sb.append( loc.getLineNumber() );
				sb.append( "] [col = " );
				sb.append( loc.getColumnNumber() );
				sb.append( "]\n" );
			}
			sb.append( e.getMessage() );
			throw new IOException( sb.toString(), e );
		}
	}

}
