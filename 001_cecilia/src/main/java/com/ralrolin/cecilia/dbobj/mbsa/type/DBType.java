package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Description d'un type/enumerate.<br>
 * Un type occupe un seul object de la base de donnees.<br>
 * L'objet contient le XML de l'enumerate.
 **/
public abstract class DBType extends DBWrap implements AltaType {
	protected static Logger _LOG = Logger.getLogger( DBType.class.getPackage().getName() );

	@Override
	protected  Logger getJavaLog() {
		return _LOG;
	}

	public DBType(DBFolder dbFolder) {
		super(dbFolder);
	}

	@Override
	public String toLabel() {
		return _dbFolder.getRefPath();
	}
	
	@Override
	public String toString() {
		return _dbFolder.getRefPath();
	}

	/**
	 * Cree une copie du type.
	 */
	@Override
	public abstract DBType getCopy();

	@Override
	public DBFolder.Family getFamily() {
		return DBFolder.Family.TYPE;
	}

	/**
	 * Memorise la description a partir d'un modele.
	 * @param model	le modele
	 */
	@Override
	protected boolean readFromDBObjModel(final DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		// Only OCAS, ZML and XML are accepted; any other format is logged as an error and yields
		// false.
		final String format = model.getFormat();
		/*
		 * Besoin de decompresser le fichier.
		 */
		if( "OCAS".equals(format)) {
			final InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
			if( istream == null ) {
				logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ" ));
				return false;
			} 
			final byte[] ibyte = DAOObjModel.convertFromCompressedByte(istream);
			if( ibyte == null ) {
				logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_UNZIP" ));
				return false;
			}
			String buffer;
			try {
				buffer = null;
				final String encoding = model.getEncoding();
				if( encoding != null && !encoding.isEmpty() ) {
					if( encoding.equals("ISO-8859-1") ) {
						buffer = new String(ibyte, DBObjModel.getOcasCharset() );
					} else	if( encoding.equals("UTF-8")) {
						buffer = new String(ibyte,StandardCharsets.UTF_8 );
					}
				}
				// With no encoding, or one other than ISO-8859-1 or UTF-8, the bytes are decoded
				// with the platform default charset.
				if( buffer == null ) buffer = new String(ibyte );
				// readFromFile throws IOException here unless a subclass overrides it, so OCAS
				// reading then ends in the catch below and returns false.
				readFromFile(buffer, cecFactory, logMng );
				return true;
			} catch( IOException e ) {
				_LOG.log( Level.WARNING, _dbFolder.getPathUntilSystem( new StringBuilder("Format de donnees incompatible").append( " : " )).toString(), e );
				return false;
			}		
		}
		if( !"ZML".equals(format) && !"XML".equals(format) ) {
			logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format ));
			return false;
		}
		InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
		if( istream == null ) {
			logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ" ));
			return false;
		} 
		try {
			// ZML is a deflate-compressed XML stream; XML is read as is.
			if( "ZML".equals(format) ) istream = new InflaterInputStream(istream, new Inflater());
			// createXMLHandler throws NullPointerException unless a subclass overrides it; that
			// exception is not caught here.
			readXml( istream, createXMLHandler( cecFactory, logMng ));
			return true;
		} catch( IOException e ) {
			_LOG.log( Level.WARNING, _dbFolder.getPathUntilSystem( new StringBuilder("Format de donnees incompatible").append( " : " )).toString(), e );
			return false;
		}		
	}

	/**
	 * Configure a partir du contenu d'un fichier.
	 * @param input		le contenu a lire
	 * @throws IOException	erreur d'entree-sortie
	 */
	public void readFromFile(String input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) throws IOException {
		throw new IOException("Not implementated");
	}
	
	/**
	 * Cree l'analyseur de fichier XML du type/-enumerate/record
	 */
	protected SAXExtendedHandler createXMLHandler(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		throw new NullPointerException("Not implementated");
	}
	
	/**
	 * Ecrit le type sous forme AltaRica.
	 * @param out		la sortie
	 * @param labelVar	le libelle de la variable
	 * @param d			le sens du flux pour une interface ou null
	 * @throws IOException 
	 */
	@Override
	public void writeAltaRicaFlow( final Appendable out, final String labelVar, final AltaFlow.Orientation d, boolean expandLink ) throws IOException {
		out.append( "  " ).append( labelVar ).append( " : " );
		StringBuilder dbPath = new StringBuilder(64);
		// The type name is built from the parent folder path up to the system, e.g.
		// "/sys/types/Color" becomes "sys_types_Color".
		_dbFolder.getParent().getPathUntilSystem(dbPath);
		// substring(1) drops the leading separator, so the path is expected to start with one
		// character to skip.
		out.append( dbPath.substring(1).replace('/', '_') );
		// A null orientation means a plain variable, written with no flow direction.
		if( d != null ) {
			out.append( " : " ).append(d.toAltarica() );
		}
		out.append( ";\n" );
	}

	public void writeAltaRicaDefine(final Appendable out) throws IOException {
		out.append("domain ");
		StringBuilder dbPath = new StringBuilder( 64 );
		// Uses the same name scheme as writeAltaRicaFlow so the declared domain matches the
		// references to it.
		_dbFolder.getParent().getPathUntilSystem(dbPath);
		out.append( dbPath.substring(1).replace( '/', '_' ));
		out.append(" = ");
	}
}
