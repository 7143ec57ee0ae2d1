package com.ralrolin.cecilia.dbobj.fmea;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaXMLReader;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.xml.sax.InputSource;

/**
 * Classe abstraite pour la gestion d'une objet métier de type FMEA.
 */
public abstract class DBAbstractFMEA extends DBWrap
{
	/**
	 * Logger shared by every class of this package, since it is named after the package rather
	 * than the class.
	 */
	private static final Logger _LOG = Logger.getLogger(DBAbstractFMEA.class.getPackage().getName());

	/** Objet principal d'une FMEA */
	Fmea _fmea;

	/**
	 * System property read with Boolean.getBoolean: when it is "true", XML streams are inflated
	 * even when their format says "XML".
	 */
	public static final String PROP_XMLFMEA_COMPRESS = "cecilia.migration.db51to60.FMEAXmlIsCompressed";

	/**
	 * Constructeur.
	 * 
	 * @param folder Objet {@link DBFolder} contenant la FMEA.
	 */
	public DBAbstractFMEA(DBFolder folder)
	{
		super(folder);
	}

	protected void copy(DBWrap src, CECFactory cecFactory)
	{
		super.copy(src);

        // Copies the FMEA content by writing the source to XML and parsing it back, so the
        // destination gets its own Fmea object.
        if(src instanceof DBAbstractFMEA srcFMEA)
        {
        	try
            {
                StringWriter iwriter = new StringWriter();

                DBObjectXmlUtility.appendXMLHeader(iwriter);
                srcFMEA.toXML(iwriter);

        		// Lecture dans la FMEA de destination
            	readXml( cecFactory, new ByteArrayInputStream(iwriter.toString().getBytes(StandardCharsets.UTF_8)));
            }
            catch (IOException e)
            {
            	// On failure the copy is only logged, and the destination's _fmea stays null, as
            	// readXml sets it.
            	_LOG.log(Level.SEVERE, "Problème lors de la copie de la partie FMEA ...", e);
            }
        }
	}

    /**
     * Indique si une version quelconque du wrapper est consommée par le wrapper.
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<DBRelation> getUseRelations()
    {
    	// Returns null, not an empty collection, so callers must test for null.
    	return null;
    }

	/**
	 * Génération du flux XML correspondant à cet objet.
	 * 
	 * @param out Flux de sortie.
	 * @throws IOException Une exception.
	 */
	protected abstract void toXML( Appendable out) throws IOException;

	/**
	 * @return l'objet principal {@link Fmea}
	 */
	public Fmea getFMEA()
	{
		return _fmea;
	}

	@Override
	public boolean isModified()
	{
		// A change inside the Fmea object counts as a modification even when the wrapper flag is
		// clear.
		if (_fmea != null && _fmea.getChangeNotifier().isOwnerChanged())
		{
			return true;
		}
		return super.isModified();
	}

	@Override
	public void setModified(boolean value)
	{
		super.setModified(value);
		if (_fmea != null)
		{
			// Keeps the Fmea change flag in line with the wrapper, so clearing one also clears the
			// other.
			_fmea.getChangeNotifier().setChanged(value);
		}
	}

	@Override
	protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
		String format = model.getFormat();
		// Only "XML" and "ZML" are accepted; any other format is logged and rejected before any
		// stream is opened.
		if ( !"XML".equals(format) && !"ZML".equals(format))
		{
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
			return false;
		}

		InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
		if (istream == null)
		{
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
			return false;
		}

		// Lecture dans la FMEA de destination ...
		if ("ZML".equals(format) || Boolean.getBoolean(PROP_XMLFMEA_COMPRESS))
		{
			// C'est du ZML ...
			istream = new InflaterInputStream(istream, new Inflater());
		}
		// The stream is closed by readXml once it has been read.
		return readXml( cecFactory, istream);
	}

	/**
	 * Ajout le header du fichier XML contennant uniquement la balises FMEA
	 * 
	 * @param buf The appendable
	 * @throws IOException 
	 */
	protected void appendXmlHeadFile( Appendable buf)
	throws IOException
	{
		buf.append("<?xml version=\"1.0\"?>\n");
		buf.append("<!DOCTYPE FMEA \n");
		buf.append("[\n");
		//Adding dtd for parsing
		URL propertiesURL = ClassLoader.getSystemClassLoader().getResource("com/ralrolin/cecilia/dbobj/fmea/resources/fmea.dtd");
		BufferedReader dtd = new BufferedReader(new InputStreamReader(propertiesURL.openStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = dtd.readLine()) != null)
		{
			buf.append(line + "\n");
		}
		// The reader is not closed if a line fails to read, because no try/finally guards it.
		dtd.close();
		buf.append("]\n");
		buf.append(">\n");
	}

	/**
	 * Lit un flux xml afin d'initialiser le parser (FmeaXMLReader).
	 *
	 * @param cecFactory Fabrique pour créer des éléments.
     * @param streams Un ou plusieurs flux d'entrée contenant le flux XML.
     * @return true si aucun probleme sinon false et l'attribut _fmea reste null
	 */
	boolean readXml(CECFactory cecFactory, InputStream... streams)
	{
		// Cleared first so that any failure leaves _fmea null, which is what the return value
		// reports.
		_fmea = null;
		try
		{
			// Préparartion de la fausse intégration 
			StringBuilder buffer = new StringBuilder();
			appendXmlHeadFile( buffer);
			buffer.append("<FMEA>\n");

			// injection de la partie modele de la FMEA
			for (int i=0; i<streams.length; i++)
			{
				//Reading head
				BufferedReader reader = new BufferedReader(new InputStreamReader(streams[i], StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null)
				{
					// Drops each stream's own XML declaration and any line ending in
					// "FMEA_TABLE>", so the streams can be joined under a single <FMEA> root. A
					// line is dropped whole, even when it carries other content.
					if (line.startsWith("<?xml") || line.endsWith("FMEA_TABLE>") == true)
					{
						// On ne prend pas le header
						continue;
					}
					// Insertion de la ligne dans le flux total
					buffer.append(line).append("\n");
				}
				reader.close();
			}
			buffer.append("</FMEA>\n");

			InputSource source = new InputSource(new ByteArrayInputStream(buffer.toString().getBytes(StandardCharsets.UTF_8)));
			// Any exception from reading or parsing is caught below, so the caller only sees
			// false.
			_fmea = new FmeaXMLReader(cecFactory).read(source);
		}
		catch (Exception e)
		{
			_LOG.log(Level.SEVERE, "Exception lors de la lecture du flux XML d'une FMEA", e);
		}

		return _fmea != null;
	}
}
