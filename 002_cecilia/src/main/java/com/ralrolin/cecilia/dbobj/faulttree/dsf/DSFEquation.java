package com.ralrolin.cecilia.dbobj.faulttree.dsf;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.io.DSFHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventVar;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.DefReader;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableExtern;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
* Equation particuliere d'une sequence <br>
*/
public class DSFEquation extends FTEquationAbstract
{
	private static Logger _LOG = Logger.getLogger (DSFEquation.class.getPackage ().getName ());

	@Override
	protected Logger getJavaLog ()
	{
		return _LOG;
	}

	/**
	* Lien vers la sous-equation
	*/
	class DSFLink extends FTLink
	{
		@Override
		public FTEquationAbstract getSubTree ()
		{
			return _ftEquation;
		}

		@Override
		public String getGeneric ()
		{
			return "";
		}
	}

	/**
	* Lien unique vers la sous-equation
	*/
	DSFLink _dsfLink = new DSFLink ();
	String _strEventName;

	/** Label vide par defaut */
	private static final String __EmptyLabel = "";

	/**
	* Variable representant l'evenement du DSF
	*/
	class DSFVariable extends FTVariableAbstract
	{

		@Override
		public String getName ()
		{
			return _strEventName;
		}
		@Override
		public String getLabel ()
		{
			String result = DSFEquation.this.getDBFolder ().getDescription ();
			if (result == null)
				result = __EmptyLabel;
			return result;
		}
		@Override
		public FTEvent getEvent ()
		{
			return _ftEvent;
		}
		@Override
		public FTLink getLink ()
		{
			// A link exists only while a sub-equation is set; callers must handle null for a DSF
			// without sub-tree.
			if (_ftEquation != null)
				return _dsfLink;
			return null;
		}
		@Override
		public FTDefinition.Type getType ()
		{
			return FTDefinition.Type.VAR;
		}
		@Override
		public boolean isLeaf ()
		{
			return true;
		}
		@Override
		public boolean isRoot ()
		{
			return false;
		}
		@Override
		public boolean isIntern ()
		{
			return true;
		}

		FTDefinition _ftDefinition = null;
		
		@Override
		public FTDefinition getDefinition ()
		{
			return _ftDefinition;
		}
		@Override
		public DSFVariable setDefinition (FTDefinition value)
		{
			_ftDefinition = value;
			return this;
		}

		@Override
		public FTVariableAbstract getCopy (CopyUtility util)
		{
			throw new UnsupportedOperationException ();
		}

		@Override
		public String getAbstract ()
		{
			StringBuilder sb = new StringBuilder ();
			// Without a sub-equation getLink returns null and only the prefix is written.
			FTLink link = getLink ();
			sb.append ("[DSF] ");
			if (link != null)
				sb.append (link.getSubTree ().getDBFolder ().getRefPath ());
			return sb.toString ();
		}
	}

	/** Evenement */
	FTEvent _ftEvent;
	/**
	* Arbre / equation suivant<br>
	* <b>Ne pas utiliser directement</b><br>
	* Utiliser les fonction get/set
	* @see #getSubTree()
	* @see #setSubTree(FTEquationAbstract)
	*/
	FTEquationAbstract _ftEquation;
	/** Variable racine */
	FTVariable _dsfTop;

	/** Variable de l'evenement */
	DSFVariable _dsfVar;
	/** Liste des variables globales */
	List<FTVariableAbstract> _listVarsGlobal;

	/** Map de tous les evenements de bases de l'equation */
	Map<String, FTVariableAbstract> _mapDictionary = null;
	
	/**
	* @param name
	* @return l'evenement de base de l'equation de nom "name"
	*/
	@Override
	public FTVariableAbstract getVariable (String name) {
	// The check is outside the lock, so two threads can both rebuild the map; both produce the
	// same content from _listVarsGlobal. If two variables share a name, the last one in the list
	// wins.
	if (_mapDictionary == null)
		{
			synchronized (_dbFolder)
			{
				_mapDictionary = new HashMap<> ();
				for (FTVariableAbstract ftVar : _listVarsGlobal)
				{
					_mapDictionary.put (ftVar.getName (), ftVar);
				}
			}
		}
		return _mapDictionary.get (name);
	}
	
	/**
	* @return la liste de tous les evenements 
	*/
	@Override
	public List<FTVariableAbstract> getAllVariables () {
		return _listVarsGlobal;
	}
	
	/**
	* Constructeur simple
	*/
	public DSFEquation (DBFolder folder)
	{
		super (folder);

		// Nom de l'evenement dont il s'agit
		_strEventName = "Event_" + getDBFolder ().getParent ().getName ();
		
		// Creation de l'evenement
		_ftEvent = new FTEvent ();

		// Creation des variables
		_dsfVar = new DSFVariable ();
		// The root is an OR with the event variable as its only operand; instanciate later
		// replaces the event variable's definition with the sub-tree root's definition.
		_dsfTop = new FTVariable ().setName (getDBFolder ().getParent ().getName ())
				.setDefinition (new FTDefinition (FTDefinition.Type.OR, _dsfVar));
		_dsfTop.setRoot (true);

		/** On considere que le lien et donc l'equation n'existent pas encore */
		_ftEquation = null;

		/** Creation de la liste des variables globales */
		_listVarsGlobal = new ArrayList<> (100);
		_listVarsGlobal.add (_dsfTop);
		_listVarsGlobal.add (_dsfVar);
	}
	
	/**
	* Creation de la GEvent Variable
	* @param dbFolder
	* @param ftVar
	* @return la evt
	*/
	@Override
	protected com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventVar createGEVar (com.ralrolin.cecilia.db.DBFolder dbFolder, FTVariableAbstract ftVar)
	{
		FTGlobEventVar gEvt = new FTGlobEventVar (dbFolder, ftVar.getName ());
		gEvt.setVariable (ftVar);
		if (ftVar instanceof DSFVariable)
			gEvt.setEvent (ftVar.getEvent ());
		return gEvt;
	}
	
	/**
	* @return la copie complete de l'objet 
	*/
	@Override
	public DSFEquation getCopy ()
	{
		// The new object is built on the same folder, so the constructor recreates fresh root and
		// event variables; copy then replaces the event and sub-equation with copies of the
		// source's.
		DSFEquation dest = new DSFEquation (_dbFolder);
		dest.copy (this);
		return dest;
	}

	/**
	* Copie complete d'un objet source
	* @param src, la source
	*/
	@Override
	protected void copy (DBLogsWrap src)
	{
		super.copy (src);

		// Only a DSFEquation source carries an event and sub-tree; other sources copy just the
		// base fields.
		if (src instanceof DSFEquation)
		{
			DSFEquation srcDsf = (DSFEquation) src;
			if (srcDsf._ftEvent != null)
				_ftEvent = srcDsf._ftEvent.getCopy ();	
			
			if (srcDsf._ftEquation != null)
				_ftEquation = srcDsf._ftEquation.getCopy ();
		}
	}
	
	/**
	* Obtenir un resume 
	* @return le resume
	*/
	@Override
	public String getAbstract ()
	{
		StringBuilder sb = new StringBuilder ();
		sb.append ("[").append (ResMsgVoc.getString ("VOC_DSF")).append ("] ");
		return sb.toString ();
	}

	/**
	* @return l'evenement 
	*/
	public FTEvent getEvent ()
	{
		return _ftEvent;
	}
	
	/**
	* @return Arbre / equation suivant <br>
	*/
	public FTEquationAbstract getSubTree ()
	{
		return _ftEquation;
	}
	
	/**
	* @param value l'equation suivante 
	* @return l'arbre 
	*/
	public DSFEquation setSubTree (FTEquationAbstract value)
	{
		_ftEquation = value;
		return this;
	}
	
	/**
	* @return 3
	*/
	@Override
	public short getFamilyFlag ()
	{
		return 3;
	}

	/**
	* @return dsf.def
	*/
	@Override
	protected String getNature ()
	{
		return "dsf.def";
	}

	/**
	************************************************ XML ************************************************ 
	*/
	
	/**
	* Obtenir tout l'objet au format xml
	* @param out
	* @param indent
	*/
	@Override
	public void toXML (Appendable out, String indent) throws IOException
	{
		// Debut de la balise DSF
		out.append (indent).append ("<").append ("cec.dsf").append (">\n");
		
		// Ecriture des balises a partir de l'evenement
		if (_ftEvent != null)
			_ftEvent.toXML (out, indent);

		// Ecriture des balises a partir de la sous-equation
		if (_ftEquation != null && _ftEquation.getDBFolder () != null)
		{
			// The sub-equation is written as a folder reference tagged "dsf.link", not inline; a
			// sub-equation without folder is not saved.
			DBObjectXmlUtility.writeDBFolder (out.append (indent).append ("  "), _ftEquation.getDBFolder (), "dsf.link");
		}

		// Fin de la balise DSF
		out.append (indent).append ("</").append ("cec.dsf").append (">\n");
	}
	
	/**
	* Obtenir les relations entre les dossiers du projet
	* @return une collection contenant ces relations
	*/
	@Override
	public Collection<DBRelation> getUseRelations ()
	{
		Set<DBRelation> relations = new HashSet<> ();
		if (_ftEvent != null)
			_ftEvent.addRelation (_dbFolder, "DSF_V", relations);
		if (_ftEquation != null && _ftEquation.getDBFolder () != null)
			relations.add (new DBRelation (_dbFolder, "DSF_V", _ftEquation.getDBFolder (), "TREE_V"));
		return relations;
	}

	/**
	************************************************ READ ************************************************ 
	*/
	
	/**
	* Lire l'objet depuis une source de donnee particuliere
	* @param cecFactory, la source de donnee
	* @return true si success, false sinon
	*/
	@Override
	public boolean readFromDAO (DAOFactory cecFactory)
	{
		// readFromDBObjModel needs a CECFactory, so other factories are refused before any logs
		// are read.
		if (!(cecFactory instanceof CECFactory))
		{
			_LOG.severe ("Le DAOFactory n'est pas un CECFactory");
			return false;
		}
		// Lecture des logs
		DBLogs.DBLogsManager logMng = createReadLogsManager (cecFactory.getUserLogin ());
		if (!readLogs (cecFactory))
		{
			logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgCore.getString ("MSG_ERR_DBMOD_STRUCTURAL"));
			return false;
		}

		DBObjModel model = getDefaultObjModel (cecFactory);
		if (model != null)
		{
			if (!readFromDBObjModel (model, (CECFactory) cecFactory, logMng))
				return false;
		}
		else
		{
			// With no default model of nature "dsf.def", the older "tree.def" model is tried;
			// having neither is not an error and leaves the object empty.
			model = _dbFolder.getObject ().getModel ("tree.def");
			if (model != null)
				if (!readFromDBObjModel (model, (CECFactory) cecFactory, logMng))
					return false;
		}
		prepareDependTimeUpdt (cecFactory, null);

		return true;
	}

	/**
	* Lire l'objet depuis un modele en base
	* @param model
	* @param cecFactory, la source de donnee 
	* @param logMng
	* @return true si success, false sinon
	*/
	@Override
	protected boolean readFromDBObjModel (DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
		String nature = model.getNature ();

		// A "tree.def" model is accepted only in ARBOR format, compressed text read through
		// DefReader; every other nature goes through the XML path.
		if ("tree.def".equals (nature))
		{
			String format = model.getFormat ();

			if ("ARBOR".equals (format))
			{
				InputStream istream;
				istream = cecFactory.createObjModelDAO ().getBinaryStream (model);
				if (istream == null)
				{
					logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgCore.getString ("MSG_ERR_DBMOD_READ"));
					return false;
				}
				byte[] ibyte = DAOObjModel.convertFromCompressedByte (istream);
				if (ibyte == null)
				{
					logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgCore.getString ("MSG_ERR_DBMOD_CONVERT"));
					return false;
				}
				String def = new String (ibyte);
				return readRaw (def, cecFactory, logMng);
			}
			else
			{
				logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat ("MSG_ERR_DBMOD_FORMAT", nature, format));
				return false;
			}
		}

		InputStream istream;
		String format = model.getFormat ();
		if ("ZML".equals (format) || "XML".equals (format))
		{
			istream = getBinaryStream (model, cecFactory, logMng);
			if (istream == null)
				return false;

			// ZML is XML compressed with zlib, so it is inflated before parsing.
			if ("ZML".equals (format))
				istream = new InflaterInputStream (istream, new Inflater ());
		}
		else
		{
			logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat ("MSG_ERR_DBMOD_FORMAT", getNature (), format));
			return false;
		}

		return readXml (istream, cecFactory, logMng);
	}

	/**
	* Lire un flux d'arborescence 
	* @return true si les informations ont ete recuperees, false sinon
	*/
	private boolean readRaw (String def, CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
		DefReader reader = new DefReader (cecFactory, logMng);

		boolean result = reader.readDef (new StringReader (def));
		if (result)
		{
			result = false;

			// -------------------------------
			// On recupere la seule variable lue
			Collection<FTVariable> vars = reader.getVariables ();
			// The text must hold exactly one variable; zero or several counts as a failed read.
			if (vars != null && vars.size () == 1)
			{
				FTVariable var = vars.iterator ().next ();
				if (var.getEvent () != null)
				{
					// On recupere le evenement
					_ftEvent = var.getEvent ();
					// A missing model law is only logged; the read still succeeds when the link
					// rule below holds.
					if (_ftEvent == null || _ftEvent.getModelLaw () == null)
						logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgArbor.getString ("MSG_ERR_DSF_NO_FRB"));
					// -------------------------------
					// On cherche la sous-arborescence
					if (var.getLink () != null)
					{
						FTEquationAbstract ftEqu = var.getLink ().getSubTree ();
						if (ftEqu != null)
						{
							// et on la conserve
							_ftEquation = ftEqu;
							result = true;
						}
					}
					// La sous-arborescence nulle est acceptee
					else
					{
						result = true;
					}
				}
			}
			if (!result)
				_LOG.warning ("Le flux 'tree.def' a bien ete lu, mais les informations n'ont pas ete recuperes");
		}

		return result;
	}

	/**
	* Lire un flux XML 
	* @return true si lu, false sinon (IO exception)
	*/
	private boolean readXml (InputStream input, CECFactory cecFactory, DBLogs.DBLogsManager logMng)
	{
		boolean result = false;
		// Creation du handler pour lire du XML
		DSFHandlerXml saxHanlder = new DSFHandlerXml (logMng, null, cecFactory);

		// Lecture XML
		try
		{
			// Event and sub-tree are taken from the handler only after a parse without
			// IOException; on failure the previous values are kept.
			readXml (input, saxHanlder);
			// On recupere l'evenement
			_ftEvent = saxHanlder.getEvent ();
			// Et le dossier de la sous-equation
			_ftEquation = saxHanlder.getSubTree ();
			result = true;
		}
		catch (IOException e)
		{
			logMng.addLog (DBLogs.DBLevel.ERROR, ResMsgCore.getString ("MSG_ERR_DBMOD_XML_GENERIC"));
		}
		return result;
	}
	
	/**
	* Impression 
	* @param out
	*/
	public void printEqu (Appendable out) throws IOException
	{
		throw new IOException ("Unimplemented fonction");
	}
	
	/**
	************************************************ INSTANCIATE ************************************************ 
	*/

	/**
	* Ne pas utiliser directement. Gere seulement dans 'instanciate'. 
	*/
	DBLogs _logsInstanciate = null;
	
	@Override
	public DBLogs getInstanciateLogs ()
	{
		return _logsInstanciate;
	}

	/**
	* @param force, force la reinstanciation
	* @param dbUser, l'user concerne par l'instanciation
	* @return false si des logs WARNING sont presents
	*/
	@Override
	public boolean instanciate (boolean force, DBUser dbUser)
	{
		// Reuses the previous result unless forced: the stored logs decide the return value, so a
		// second call costs nothing until instanciate(true, ...) or a new DSFEquation.
		if (!force && _logsInstanciate != null)
			return !_logsInstanciate.withLogs (DBLogs.DBLevel.WARNING);

		_logsInstanciate = new DBLogs ();

		// On met a 'null' le dictionnaire
		_mapDictionary = null;

		// On remet dsfTop et dsfVar dans la liste
		_listVarsGlobal.clear ();
		// The list always starts with the root variable then the event variable, in that order;
		// every reset below restores exactly these two entries.
		_listVarsGlobal.add (_dsfTop);
		_listVarsGlobal.add (_dsfVar);

		// S'il y a une equation propre
		if (_ftEquation != null)
		{
			// Si on est en lecture seule du sous-arbre
			if (_ftEquation.getDBFolder ().getAccessRight (dbUser) == DBAccess.Right.INTEGRATE)
			{
				addInstanciateLog (_logsInstanciate, getDBFolder (), DBLogs.DBLevel.INFO,
						ResMsgArbor.msgFormat ("_MSG_INSTANCE_DSF_INTEGRATE", _ftEquation.getRefPath (), 
						_dsfVar.getExportName (), getRefPath ()));
			}
			// Sinon on instancie normalement
			else if (_ftEquation.instanciate (false, dbUser))
			{
				// et on recupere les logs
				if (_ftEquation.getInstanciateLogs ().withLogs (DBLogs.DBLevel.INFO))
				{
					// Only INFO logs of the sub-equation are copied; its WARNINGs are not, since a
					// successful sub-instanciation returned true.
					for (DBLogs.Log dbLog : _ftEquation.getInstanciateLogs ().getLogs (DBLogs.DBLevel.INFO))
					{
						_logsInstanciate.addLog (dbLog);
					}
				}
				// On obtient les variables SOUS CETTE EQUATION
				List<FTVariableExtern> subVars = _ftEquation.instanciateVariables ("");
				for (FTVariableExtern subVar : subVars)
				{
					// A child variable carrying the same name as the event variable would make two
					// entries with one name; this is reported as a WARNING and the loop stops,
					// which then triggers the reset further down.
					if (subVar.getName ().equals (_dsfVar.getName ()))
					{
						addInstanciateLog (_logsInstanciate, getDBFolder (), DBLogs.DBLevel.WARNING,
								ResMsgArbor.msgFormat ("_MSG_DSF_NAME_CHILD", subVar.getName ()));
						break;
					}
					// The sub-equation's root is not added to the list; its definition is grafted
					// onto the event variable, so the DSF event expands into the sub-tree's logic.
					if (subVar.isRoot ())
						_dsfVar.setDefinition (subVar.getDefinition ());
					else
						_listVarsGlobal.add (subVar);
				}
			}
			// Sinon l'instanciation est en erreur
			else
			{
				// On ajoute un log
				addInstanciateLog (_logsInstanciate, _ftEquation.getDBFolder (), DBLogs.DBLevel.WARNING,
						ResMsgArbor.msgFormat ("_MSG_INSTANCE_DSF", _ftEquation.getRefPath (), getRefPath ()));
			}
		}
		// S'il y a une arborescence corrompue, on
		// remet la liste destinee a DSFs dans son etat d'origine
		if (_logsInstanciate.withLogs (DBLogs.DBLevel.WARNING))
		{
			// La sous-equation n'est pas integree
			// l'instanciation n'a pas ete faite

			// Remise a zero des variables
			_mapDictionary = null;

			_listVarsGlobal.clear ();
			_listVarsGlobal.add (_dsfTop);
			_listVarsGlobal.add (_dsfVar);
		}

		return !_logsInstanciate.withLogs (DBLogs.DBLevel.WARNING);
	}

	/**
	* Instancie les variables
	* @param append, chaine passee pour separer les variables entre elles
	* @return listVarsGlobal
	*/
	@Override
	public List<FTVariableExtern> instanciateVariables (String append)
	{
		return instanciateVariables (_listVarsGlobal, append);
	}

	/**
	************************************************ UPDATE ************************************************
	*/

	/**
	* Mettre a jour l'evenement et la sous-equation
	* @param daoFactory
	* @param logMng
	* @return true si success, false sinon
	*/
	public boolean update (CECFactory daoFactory, DBLogs.DBLogsManager logMng)
	{
		// _ftEvent must not be null here; the event is updated under the event name built in the
		// constructor.
		_ftEvent.update (daoFactory, logMng, _strEventName);

		if (_ftEquation != null)
		{
			// The sub-equation is swapped for the wrapper that createOrFind returns for its
			// folder; when none comes back, _ftEquation stays null and the update fails.
			_ftEquation = (FTEquationAbstract) DBWrap.createOrFind (daoFactory, _ftEquation.getDBFolder (), logMng, FTEquationAbstract.class);
			if (_ftEquation == null)
				return false;
		}

		return true;
	}

	/**
	************************************************ COMPARISON ************************************************
	*/

	/**
	* @return la liste des champs qui seront importes dans la comparaison
	*/
	@Override
	public List<Function<DBWrap, CompareResult>> getFieldsToCompare (DAOFactory factoryWrap, boolean forImport)
	{
		List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare (factoryWrap, forImport);

		// Ajout du match sur l'evenement
		list.add (new Function<DBWrap, CompareResult> ()
		{
			@Override
			public CompareResult apply (DBWrap wrap)
			{
				FTEvent event1 = getEvent ();
				// The compared object is assumed to be a DSFEquation; any other wrap throws
				// ClassCastException.
				FTEvent event2 = ((DSFEquation) wrap).getEvent ();

				com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw btp1 = event1 != null ? event1.getModelLaw () : null;
				com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw btp2 = event2 != null ? event2.getModelLaw () : null;

				// A missing event or model law compares as an empty string, so two DSFs without a
				// law match.
				return new CompareResultString (ResMsgVoc.getString ("VOC_EVENT"), btp1 != null ? btp1.getRefPath () : "", btp2 != null? btp2.getRefPath () : "");
			}
		});

		// Ajout du match sur l'equation (sous-arborescence)
		list.add (new Function<DBWrap, CompareResult> ()
		{
			@Override
			public CompareResult apply (DBWrap wrap)
			{
				FTEquationAbstract subtree1 = getSubTree ();
				FTEquationAbstract subtree2 = ((DSFEquation) wrap).getSubTree ();
				return new CompareResultString (ResMsgVoc.getString ("VOC_LINK"), subtree1 != null ? subtree1.getRefPath () : "", subtree2 != null ? subtree2.getRefPath () : "");
			}
		});

		return list;
	}

}
