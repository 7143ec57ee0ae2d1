package com.ralrolin.cecilia.dbobj.fmea;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.ihm.Head;
import com.ralrolin.cecilia.dbobj.fmea.ihm.ReadHeadFileException;
import com.ralrolin.cecilia.dbobj.fmea.model.DBIdentifier;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaDescriptor;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * <p>
 * Classe pour la gestion des FMEA en version dossier apparenté modèle.
 * </p>
 * <p>
 * D'un point de vue métier, la famille de ce wrapper est {@link DBFolder.Family#PROJECT}.
 * </p>
 * <p>
 * L'objet métier de la FMEA est encapsulé dans {@link #_fmea} 
 * et peut être récupéré à partir de {@link #getFMEA()}.
 * </p>
 * <p>
 * Cette table est apparentée à un modèle au travers de la propriété
 * "fmea.model.id" de l'objet du dossier {@link DBFolder#getObject()}.
 * Ce modèle porte le flux de nature "fmea.model".
 * Cette relation est explicitée avec les méthodes 
 * {@link #getModelFolder(CECFactory, DBLogs.DBLogsManager)}
 * et {@link #setModelFolder(DBFolder)}. Seulement la deuxième est de visibilité publique.
 * </p>
 */
public class DBTableFMEA extends DBAbstractFMEA
{
	/**
	 * Returns this class's own logger, which shadows the parent's logger of the same name.
	 */
	@Override
	protected Logger getJavaLog()
    {
		return _LOG;
    }

	/** Logger */
	private static final Logger _LOG = Logger.getLogger(DBTableFMEA.class.getPackage().getName());

	/** Description de la FMEA de ce wrapper */
	FmeaDescriptor _desc;
	/**
	 * Header read from the "fmea.head" stream. It stays null until readHead or copy sets it, and
	 * writeToDAO then writes it only if it is set.
	 */
	Head _head;
	/** Modèle apparenté (si version active déjà connu) */
	DBFolder _dbFolderModel;

	/**
	 * Constructeur.
	 * 
	 * @param folder Objet {@link DBFolder} contenant la FMEA.
	 */
	public DBTableFMEA(DBFolder folder)
	{
		super(folder);
		// The identifier takes its name from the parent folder, so the folder must have a parent
		// or this throws.
		_desc = new FmeaDescriptor(new DBIdentifier(folder.getID(), folder.getParent().getName()));
		_desc.setDescription(folder.getDescription());
		// Starts with an empty Fmea, so _fmea is never null until a readXml call clears it.
		_fmea = new Fmea();
	}

	@Override
	public DBFolder.Family getFamily()
	{
		return DBFolder.Family.PROJECT;
	}

	@Override
	public short getFamilyFlag()
	{
		// Fixed flag value, matching the family returned by getFamily.
		return 4;
	}

	@Override
	protected String getNature()
	{
		return "fmea";
	}

	@Override
	public DBTableFMEA getCopy()
	{
		// Always throws; a copy needs a CECFactory, so getCopy(CECFactory) must be used instead.
		throw new RuntimeException();
	}

	public DBTableFMEA getCopy( CECFactory cecFactory)
	{
		DBTableFMEA dest = new DBTableFMEA(getDBFolder());
		dest.copy(this, cecFactory);
		return dest;
	}

	@Override
	protected void copy(DBWrap src, CECFactory cecFactory)
	{
		super.copy(src, cecFactory);

        if(src instanceof DBTableFMEA srcFMEA)
        {
			// Recopie lien
        	_dbFolderModel = srcFMEA._dbFolderModel;

	        // The header is copied through write then read, giving an independent instance. If
	        // either step fails, _head is left as it was.
	        if (srcFMEA._head != null)
	        {
        		ByteArrayOutputStream output = new ByteArrayOutputStream( 2048);
	        	if (srcFMEA._head.write(output))
	        	{
	    			ByteArrayInputStream input = new ByteArrayInputStream( output.toByteArray());
	        		Head head = new Head();
	    			if (head.read(input))
	    			{
	    				_head = head;
	    			}
	        	}
	        }
		}
	}



	public FmeaDescriptor getTableFMEADescription()
	{
		return _desc;
	}

	/**
	 * <p>Cette méthode permet d'apparenter la version active du modèle correspondant cette table
	 * au travers de la propriété "fmea.model.id" de l'objet du dossier.</p>
	 * 
	 * @param dbFolder Le dossier de la version active correspondant à cette table.
	 * @return <tt>this</tt>.
	 */
	public DBTableFMEA setModelFolder( DBFolder dbFolder)
	{
		_dbFolderModel = dbFolder;
		// The model id is stored as a "Long" property on the folder object; getModelFolder reads
		// it back from there.
		DBObjProperty oprop = new DBObjProperty().setName("fmea.model.id").setType("Long").setValue( Long.toString(dbFolder.getID()));
		getDBFolder().getObject().addProperty( oprop);
		return this;
	}

	@Override
	protected void toXML( Appendable out, String indent)
			throws IOException
	{
		out.append(indent).append("<FMEA_TABLE>\n");
		_fmea.toXML(out, indent + "  ");
		out.append(indent).append("</FMEA_TABLE>\n");
	}

	@Override
	protected void toXML(Appendable out)
	throws IOException
	{
		out.append("<FMEA>\n");
		// Writing the XML also records the descriptor's ID and COMMENT as internal attributes of
		// the model, so this method changes the model.
		_fmea.getModel().addInternalAttribute("ID", _desc.getIdent().getName());
		_fmea.getModel().addInternalAttribute("COMMENT", _desc.getDescription());
		_fmea.getModel().toXML(out, "  ");
		out.append("\n");
		out.append("  <FMEA_TABLE>\n");
		_fmea.toXML(out, "    ");
		out.append("  </FMEA_TABLE>\n");
		out.append("</FMEA>\n");
	}

    /**
     * Retourne les relations d'usage vers le modèle et vers les FMEA liées.
     * 
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<DBRelation> getUseRelations()
    {
    	Set<DBRelation> relations = new HashSet<>();
    	if( _dbFolderModel != null)
    	{
    		relations.add( new DBRelation( _dbFolder, "FMEA", _dbFolderModel, "FMEA_MODEL"));
    	}
    	for (ExternalFmeaReference external : _fmea.getExternalLinks())
		{
	        // Only references with a positive folder id become relations, so unsaved targets are
	        // skipped.
	        if (external.getDBFolder() != null && external.getDBFolder().getID() > 0)
	        {
	        	relations.add( new DBRelation( _dbFolder, "FMEA_V", external.getDBFolder(), "FMEA_V"));
			}
		}
    	return relations;
    }
	
	/**
	 * Retourne l'ensemble des relations de travail de ce wrapper.
	 *
     * @return Une collection de DBRelations, vide mais jamais nulle.
     */
    public Collection<DBRelation> getWorkingRelations()
    {
    	Set<DBRelation> relations = new HashSet<>();
    	for (ExternalFmeaReference external : _fmea.getExternalLinks())
		{
	        if (external.getDBFolder() != null && external.getDBFolder().getID() > 0)
	        {
	        	relations.add( new DBRelation( _dbFolder, "WORKING", external.getDBFolder(), "FMEA_V"));
			}
		}
    	return relations;
    }

	protected boolean writeHeadToDAO(DBObjModel model)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if( !_head.write( bos))
		{
			_LOG.log(Level.SEVERE, "Soucis lors de la sauvegarde de 'fmea.head' ...");
			return false;
		}
		
        // With no existing "fmea.head" model a new one is created; otherwise the existing model is
        // rewritten in place.
        if (model == null)
        {
        	model = new DBObjModel();
        	model.setNature("fmea.head");
        }
        model.setFormat("JOS");
        // The header is stored in "JOS" format with no encoding; readHead accepts only this
        // format.
        model.setEncoding("");
        model.setSize(bos.size());
        model.setStreamToSave(new ByteArrayInputStream(bos.toByteArray()));
        _dbFolder.getObject().addModel(model);
    
        return true;
	}
	
	@Override
	public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser)
	{
		// Without a loaded header, the "fmea.head" stream is neither rewritten nor created.
		if( _head == null)
		{
			return super.writeToDAO(cecFactory, dbModifyUser);
		}

 		DBObjModel headModel = _dbFolder.getObject().getModel("fmea.head");
        // The header model is prepared before the main save, and a failure there aborts the whole
        // write.
        if( !writeHeadToDAO( headModel))
		{
        	return false;
		}

 		boolean result = false;
		try
		{
	        result = super.writeToDAO(cecFactory, dbModifyUser);
	        return result;
		}
		finally
		{
		}
	}

	/**
	 * Récupère le dossier du modèle apparenté à partir de la propriété
	 * "fmea.model.id" de l'objet du dossier.
	 * 
	 * @param cecFactory Une fabrique de services.
	 * @param logMng Un handler de traces.
	 * @return Un objet de type {@link DBFolder} de la version active du modèle.
	 */
	private DBFolder getModelFolder( CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
        DBFolder dbFolder = null;

        long idModel = -1;
        DBObjProperty dbObjProp = this.getDBFolder().getObject().getProperty("fmea.model.id");
        if (dbObjProp != null)
        {
        	idModel = DBFactory.parseID(dbObjProp.getValue());
        }
        // Both a missing property and a value that parses to -1 mean there is no model.
        if (idModel == -1)
        {
        	logMng.addLog(DBLogs.DBLevel.ERROR, "Pas de modele d'AMDEC pour la table d'AMDEC");
        	return null;
        }

        // Lecture du modèle
        dbFolder = cecFactory.createFolderDAO().find(idModel);
        if (dbFolder == null)
        {
        	logMng.addLog(DBLogs.DBLevel.ERROR, "Le modele d'AMDEC n'existe pas (ID=" + idModel + ") ou n'est pas lisible");
        	return null;
        }
        // Family, version and object checks are only logged with the Java logger, not in logMng,
        // and all of them return null.
        if (dbFolder.getFamily() != DBFolder.Family.FMEA_MODEL)
        {
            _LOG.info( "Le modele d'AMDEC n'est pas de la bonne famille: " + dbFolder.getRefPath());
        	return null;
        }
        if (dbFolder.isVersion() == false)
        {
            _LOG.info( "Le modele d'AMDEC n'est pas une version: " + dbFolder.getRefPath());
        	return null;
        }
        if (dbFolder.getObject() == null)
        {
            _LOG.info( "Le modele d'AMDEC n'a pas d'objet (et donc pas de flux): " + dbFolder.getRefPath());
        	return null;
        }
        return dbFolder;
	}

	/**
	 * Retourne le flux XML du modèle.
	 * 
	 * @param cecFactory Une fabrique de services.
	 * @param logMng Un handler de traces.
	 * @return Un InputStream contenant le flux XML ou null en cas d'erreur.
	 */
	private InputStream getBinaryModelFMEA(CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
		if (_dbFolderModel == null)
		{
			// The model folder is looked up once and cached, so later reads reuse it without a new
			// lookup.
			_dbFolderModel = getModelFolder( cecFactory, logMng);
		}
		
		if (_dbFolderModel != null)
		{
			DBObjModel dbObjModelFMEA = _dbFolderModel.getObject().getModel("fmea.model");
			if (dbObjModelFMEA != null)
			{
				String format = dbObjModelFMEA.getFormat();
				if ("XML".equals(format) || "ZML".equals(format))
				{
			        // The stream may be null; it is then returned as is, without decompression.
			        InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(dbObjModelFMEA);
					if (istream != null && ("ZML".equals(format) || Boolean.getBoolean(PROP_XMLFMEA_COMPRESS)))
					{
						// C'est du ZML ...
						istream = new InflaterInputStream(istream, new Inflater());
					}
					return istream;
				}
				else
				{
					logMng.addLog( DBLogs.DBLevel.ERROR, "Un problème est survenu lors de la lecture du modele d'AMDEC: " + _dbFolderModel.getRefPath());
				}
			}
		}
		return null;
	}

	@Override
	protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
		String format = model.getFormat();
		if ( !"XML".equals(format) && !"ZML".equals(format))
		{
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
			return false;
		}

		InputStream itable = cecFactory.createObjModelDAO().getBinaryStream(model);
		if (itable == null)
		{
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
			return false;
		}

		// Lecture dans la FMEA de destination ...
		if ("ZML".equals(format) || Boolean.getBoolean(PROP_XMLFMEA_COMPRESS))
		{
			// C'est du ZML ...
			itable = new InflaterInputStream(itable, new Inflater());
		}
		// The model stream must be read before the table stream: readXml joins them in this order
		// under one root.
		InputStream imodel = getBinaryModelFMEA( cecFactory, logMng);
		if (imodel == null)
		{
			return false;
		}
		if ( !readXml( cecFactory, imodel, itable))
		{
			return false;
		}

		for (ExternalFmeaReference external : _fmea.getExternalLinks())
		{
			double refValue = Double.NaN;

			if (external.getDBFolder() != null)
			{
				DBWrap dbWrap = cecFactory.findOrCreateWrap(external.getDBFolder());
				if (dbWrap != null)
				{
					// The cast assumes every external link points to a table FMEA, and it throws
					// otherwise.
					DBTableFMEA fmeaTable = (DBTableFMEA) dbWrap;
					Double updateValue = fmeaTable.getFMEA().getValueOf(
														external.getFmeaEntId(),
														external.getFmeaEntName(),
														external.getFmeaEntValue(),
														external.getFmeaAttId(),
														external.getFmeaAttName());
					if (updateValue != null)
					{
						refValue = updateValue;
					}
				}
			}
			// NaN means the link has no folder, no wrapper, or no matching value. The value is
			// then forced to 0 and a warning is logged, but reading still succeeds.
			if (Double.isNaN(refValue))
			{
		        logMng.addLog(DBLogs.DBLevel.WARNING, "Le lien FMEA n'est plus valide.");
				external.setFmeaAttValue(0.);
			}
			else
			{
				external.setFmeaAttValue(refValue);
			}
		}
		return true;
	}

	/**
	 * Retourne l'entête (flux de nature "fmea.head") de la FMEA de ce wrapper.
	 *
     * @param cecFactory Une fabrique de services.
     * @return L'entête lue, ou une entête vide si le flux est absent ou illisible.
     */
    public Head readHead( CECFactory cecFactory)
    {
    	// The header is cached; once read or defaulted, the stream is never read again.
    	if( _head != null)
    	{
    		return _head;
    	}

		// Lecture du flux de nature "fmea.head"
    	DBObjModel dbObjModel = getDBFolder().getObject().getModel("fmea.head");
		if (dbObjModel != null)
		{
			if (!"JOS".equals(dbObjModel.getFormat()))
			{
				_LOG.severe("Le flux de nature 'fmea.head' n'a pas un format compatible ("
						+ dbObjModel.getFormat() + "): " + getRefPath());
			}
			else
			{
				InputStream ihead = cecFactory.createObjModelDAO().getBinaryStream(dbObjModel);
				if (ihead == null)
				{
					_LOG.severe("Probleme de lecture du flux 'fmea.head' : " + getRefPath());
				}
				else
				{
					try
					{
						_head = new Head( ihead);
					}
					catch( ReadHeadFileException e)
					{
						_LOG.log(Level.SEVERE, "Probleme de lecture du flux 'fmea.head' : " + getRefPath(), e);
					}
				}
			}
		}
		// Never returns null: an absent or unreadable stream gives an empty Head, which is also
		// cached.
		if( _head == null)
		{
			_head = new Head();
		}

	    return _head;
    }

    /**
     * Update les applications de cette FMEA en fonction de son modèle.
     * @param daoFactory Une fabrique de services.
     * @param logMng Un handler de traces.
     * @return true si la FMEA a été modifiée.
     */
    public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng)
    {
        return this.getFMEA().update( daoFactory, logMng);
    }
}
