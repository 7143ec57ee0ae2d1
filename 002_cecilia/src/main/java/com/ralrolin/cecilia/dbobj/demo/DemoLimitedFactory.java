/*
 * Wraps the object and folder DAOs from the parent factory in forwarding decorators that enforce
 * demo quotas before new models are stored. Each creation path goes through createNewModel, which
 * asks the shared DemoLimits counter whether one more model is allowed and counts it if so; a
 * refusal makes create return null or update return false without reaching the delegate. After any
 * folder create, update or delete, a task queued on the Swing event thread refreshes the folder
 * tree and recounts the whole base from "ROOT" on a fresh counter. findOrCreateWrap also applies
 * per-model size checks to every wrap it returns, and verifyBaseLimitsModel walks the tree to run
 * those checks on each stored model.
 */
package com.ralrolin.cecilia.dbobj.demo;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.BoolEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * DemoLimitedFactory encapsule les DAO objet et dossier afin d'appliquer les limites de la version de demonstration.
 */
public class DemoLimitedFactory extends CeciliaFactory {
	
	/**
	 * Logger named after the package; here it is only used to dump the counters at finest level
	 * when the system property cecilia.core.debug is true.
	 */
	static Logger _LOG = Logger.getLogger(DemoLimitedFactory.class.getPackage().getName());
		
	/**
	 * Shared counter state: createNewModel adds to it, and verifyBaseLimitsCounter(true) replaces
	 * it with a fresh instance before recounting the stored tree.
	 */
	DemoLimits _limits = new DemoLimits();
	
	/**
	 * Kept so the queued Swing task can ask the application to reload its folder tree.
	 */
	CAppl _application;
	
	
	
	/**
	 * construction
	 * @param application 	: master
	 * @param delegate 		: fabrique deleguee
	 */
	public DemoLimitedFactory(CAppl application, DAOFactory delegate) {
		super(application, delegate);
		_application = application;
	}
	
	
	
	
	
	
	/////////////////////////////////////////
	// findOrCreateWrap
	/////////////////////////////////////////
	
	@Override
	public synchronized DBWrap findOrCreateWrap(DBFolder dbFolder) {		
		
		// creation 
		DBWrap result = super.findOrCreateWrap(dbFolder);
		
		// verifier application stricte limites
		if (result != null) {
			try {			
				// A DemoLimitedException from the size checks leaves this method, so the caller
				// gets the exception instead of the wrap the parent factory produced.
				verifyModelLimits(result);
			} catch(DemoLimitedException e) {
				throw e;
			}
		}		
		return result;
	}
	
	
	
	
	
	/////////////////////////////////////////
	// ObjectDAO
	/////////////////////////////////////////
	
	DAOObject _daoObject;
	/**
	 * Real DAO from the parent factory; every decorator method except create forwards to it
	 * unchanged.
	 */
	DAOObject _daoObjectDelegate;
	

	@Override
	public synchronized DAOObject createObjectDAO() {
		// Built lazily and only once, so every caller shares one decorator and the delegate is
		// fetched from the parent a single time; synchronized keeps two threads from building two
		// decorators.
		if (_daoObject != null) return _daoObject;
		_daoObjectDelegate = super.createObjectDAO();
		_daoObject = new DAOObject() {			
			@Override
			public boolean update(DBObject obj) { return _daoObjectDelegate.update(obj); }
			@Override
			public DBObject find(long id) { return _daoObjectDelegate.find(id); }
			@Override
			public boolean delete(DBObject obj) { return _daoObjectDelegate.delete(obj); }
			@Override
			public boolean unlock(DBObject object, DBUser dbUser) { return _daoObjectDelegate.unlock(object,dbUser); }
			@Override
			public boolean unlock(DBObject obj, DBSession session) { return _daoObjectDelegate.unlock(obj, session); }
			@Override
			public boolean lock(DBObject obj, DBSession session) { return _daoObjectDelegate.lock(obj, session); }
			@Override
			public boolean isLockBy(DBObject obj, DBSession session) { return _daoObjectDelegate.isLockBy(obj, session); }
			@Override
			public boolean setFreeze(DBObject obj, boolean freeze) { return _daoObjectDelegate.setFreeze(obj, freeze); }
			@Override
			public boolean isFreeze(DBObject obj) { return _daoObjectDelegate.isFreeze(obj); }
			@Override
			public boolean putWrap(DBObject object, IWrap wrap) { return _daoObjectDelegate.putWrap(object, wrap); } 
			@Override
			public IWrap getWrap(DBObject object) { return _daoObjectDelegate.getWrap(object); }
			@Override
			public void clearWraps() {
				_daoObjectDelegate.clearWraps();
			}
			
			
			
			
			
			@Override
			public DBObject create(DBObject obj) {
				// Quota check first: a refused model returns null and the delegate never sees it.
				// An accepted model is counted before the delegate stores it.
				if (!createNewModel(obj)) return null;
				return _daoObjectDelegate.create(obj);
			}
			
			
			
		};
		return _daoObject;
	}	
	
	
	
	

	/////////////////////////////////////////
	// FolderDAO
	/////////////////////////////////////////
	
	DAOFolder _daoFolder = null;
	DAOFolder _daoFolderDelegate;


	@Override
	public synchronized DAOFolder createFolderDAO() {
		if (_daoFolder != null) return _daoFolder;
		_daoFolderDelegate = super.createFolderDAO();
		_daoFolder = new DAOFolder() {
			@Override
			public boolean exist(long id) { return _daoFolderDelegate.exist(id); }
			@Override
			public DBFolder find(long id) { return  _daoFolderDelegate.find(id); }
			@Override
			public List<DBFolder> findChildren(DBFolder parent) { return _daoFolderDelegate.findChildren(parent); }
			@Override
			public List<DBAccess> findAccesses(DBFolder obj) { return _daoFolderDelegate.findAccesses(obj); }
			@Override
			public boolean refresh(DBFolder dbFodler) { return _daoFolderDelegate.refresh(dbFodler); }
			@Override
			public void prepareCache() { _daoFolderDelegate.prepareCache(); }
			@Override
			public void updateCache(DAOFolder.UpdateListener listener) { _daoFolderDelegate.updateCache(listener); }
			@Override
			public void freezeCache(boolean bFreeze) { _daoFolderDelegate.freezeCache(bFreeze); }
			@Override
			public DBFolder getRootID(String rootKey) { return _daoFolderDelegate.getRootID(rootKey); }
			
			
			
			
			// Approves each model not yet stored, marked by ID -1: the folder's own object is
			// tested by the object's ID, but direct children are tested by the child folder's ID.
			// Deeper descendants are not visited. It stops at the first refusal, and models
			// approved before that refusal keep their count.
			private boolean verifyCreateObject(DBFolder dbFolder) {
				// create new model, non committed.
				if (dbFolder.getObject() != null && dbFolder.getObject().getID() == -1) {
					if (!createNewModel(dbFolder.getObject())) return false;
				}
				
				// create new childs, non comitted.
				if (dbFolder.getChildren() != null && !dbFolder.getChildren().isEmpty()) {
					for (DBFolder dbChild : dbFolder.getChildren()) {
						if (dbChild.getObject() != null && dbChild.getID() == -1) {
							if (!createNewModel(dbChild.getObject())) return false;
						}
					}
				}
				return true;
			}
			
			public boolean update(DBFolder dbFolder) {
				// A refusal returns false before anything is written, and no refresh is queued.
				if (!verifyCreateObject(dbFolder)) return false; 
				
				// changement dans le model et arborescence  - >refresh
				boolean result = _daoFolderDelegate.update(dbFolder);
				
				// recuperation du modele actif
				refreshFolderAndVerifyBaseLimits();
				return result;
			}

			
			@Override
			public DBFolder create(DBFolder dbFolder) {
				if (!verifyCreateObject(dbFolder)) return null; 
				
				// changement dans le model et arborescence  - >refresh
				DBFolder result = _daoFolderDelegate.create(dbFolder);
				
				// recuperation du modele reel
				refreshFolderAndVerifyBaseLimits();
				return result;
			}
			
			
			
			
			@Override
			public boolean delete(DBFolder obj) {
				
				// changement dans le model et arborescence  - >refresh
				boolean result = _daoFolderDelegate.delete(obj);
				
				// recuperation du modele actif
				refreshFolderAndVerifyBaseLimits();
				return result;
			}
			
		};
		return _daoFolder;
	}
	




	/**
	 * Lancement d'une mise a jour de l'arborescence et comparaison des limites du modele reel avec les limites de la
	 * partie active.
	 */
	protected void refreshFolderAndVerifyBaseLimits() {
		// invokeLater runs the refresh and recount on the event dispatch thread after the DAO call
		// has returned. A DemoLimitedException raised there therefore reaches the event thread,
		// not the DAO caller.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				
				// reactualisation de l arborescence -> Floders reel
				_application.refreshDAOFolder(true);
				
				// mettre a jour les compteurs
				verifyBaseLimitsCounter(true);
			}
		});
	}

	
	
	
	
	
	
	
	/////////////////////////////////////////
	// LIMITES
	/////////////////////////////////////////
	
	/**
	 * Verification des limites de base applique sur un modele (on s'assure que le modele n'atteind pas certaines limites).
	 * @param model : object (dontt le dbfolder est le model@see DBWrap)
	 */
	public void verifyModelLimits(DBWrap model) throws DemoLimitedException {
		// Only the first matching instanceof branch is checked, and wraps of any other type pass
		// with no check. A limit is broken only when the count is strictly greater: with a limit
		// of 10, 10 fields pass and 11 throw. Each exception carries the limit, the model's folder
		// and the actual count.
		if (model instanceof DBRecord) {
			DBRecord dbRecord = (DBRecord) model;
			if (dbRecord.getFields().size() > DemoLimits.Limit.LINK_FIELDS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.LINK_FIELDS, model.getDBFolder(), dbRecord.getFields().size());
			
		} else if (model instanceof AltaSystem) {
			AltaSystem dbSystem = (AltaSystem) model;
			if (dbSystem.getSynchros().size() > DemoLimits.Limit.SYSTEM_SYNCS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.SYSTEM_SYNCS, model.getDBFolder(), dbSystem.getSynchros().size());
			if (dbSystem.getSubs().size() > DemoLimits.Limit.SYSTEM_SUBS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.SYSTEM_SUBS, model.getDBFolder(), dbSystem.getSubs().size());
			if (dbSystem.getConfigs().size() > DemoLimits.Limit.SYSTEM_CONFIGS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.SYSTEM_CONFIGS, model.getDBFolder(), dbSystem.getConfigs().size());
			
		} else if (model instanceof AltaEquipment) {
			AltaEquipment dbEquipment = (AltaEquipment) model;
			if (dbEquipment.getFlows().size() > DemoLimits.Limit.EQUIPMENT_FLOWS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.EQUIPMENT_FLOWS, model.getDBFolder(), dbEquipment.getFlows().size());
			if (dbEquipment.getSynchros().size() > DemoLimits.Limit.EQUIPMENT_SYNCS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.EQUIPMENT_SYNCS, model.getDBFolder(), dbEquipment.getSynchros().size());
			if (dbEquipment.getSubs().size() > DemoLimits.Limit.EQUIPMENT_SUBS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.EQUIPMENT_SUBS, model.getDBFolder(), dbEquipment.getSubs().size());
			
		} else if (model instanceof AltaComponent) {
			AltaComponent dbComponent = (AltaComponent) model;
			if (dbComponent.getFlows().size() > DemoLimits.Limit.COMPONENT_FLOWS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.COMPONENT_FLOWS, model.getDBFolder(), dbComponent.getFlows().size());
			if (dbComponent.getStates().size() > DemoLimits.Limit.COMPONENT_STATES.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.COMPONENT_STATES, model.getDBFolder(), dbComponent.getStates().size());
			if (dbComponent.getEvents().size() > DemoLimits.Limit.COMPONENT_EVENTS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.COMPONENT_EVENTS, model.getDBFolder(), dbComponent.getEvents().size());
			
		} else if (model instanceof AltaOperator) {
			AltaOperator dbOperator = (AltaOperator) model;
			if (dbOperator.getFlows().size() > DemoLimits.Limit.OPERATOR_FLOWS.getLimit()) 
				throw new DemoLimitedException(DemoLimits.Limit.OPERATOR_FLOWS, model.getDBFolder(), dbOperator.getFlows().size());
			
		} else if (model instanceof BoolEquation) {
			// Boolean Equation
			BoolEquation boolEq = (BoolEquation) model;
			if (boolEq.getAllVariables().size() > DemoLimits.Limit.PROJECT_BEQ_VARS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.PROJECT_BEQ_VARS, model.getDBFolder(), boolEq.getAllVariables().size());
		} else if (model instanceof FTEquation) {
			// Arbre de defaillance
			FTEquation boolEq = (FTEquation) model;
			if (boolEq.getConfigs().size() > DemoLimits.Limit.PROJECT_TREE_CONFIGS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.PROJECT_TREE_CONFIGS, model.getDBFolder(), boolEq.getConfigs().size());
			
			// Non-root variables fall into exactly one class: isLinked is tested first, so a
			// linked event terminal counts as a link. For example, a root, two linked variables,
			// three unlinked terminals and one other variable give links 2, leaves 3, gates 1.
			// Configs are checked before this loop, then links, leaves and gates, and the first
			// one over its limit throws.
			int nbrGate = 0;
			int nbrLink = 0;
			int nbrLeaf = 0;
			for (FTVariable ftVar : boolEq.getInternalVariables()) {
				if (ftVar.isRoot()) continue;
				if (ftVar.isLinked()) {
					nbrLink += 1;
				} else if (ftVar.isEventTerminal()) {
					nbrLeaf += 1;
				} else {
					nbrGate += 1;
				}
			}
			if (nbrLink > DemoLimits.Limit.PROJECT_TREE_LINKS.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.PROJECT_TREE_LINKS, model.getDBFolder(), nbrLink);
			
			if (nbrLeaf > DemoLimits.Limit.PROJECT_TREE_LEAVES.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.PROJECT_TREE_LEAVES, model.getDBFolder(), nbrLeaf);
			
			if (nbrGate > DemoLimits.Limit.PROJECT_TREE_GATES.getLimit())
				throw new DemoLimitedException(DemoLimits.Limit.PROJECT_TREE_GATES, model.getDBFolder(), nbrGate);
		}
	}
	
	
	
	
	
	/**
	 * Verification des limites de base sur le modele (chaque wrap)
	 * @param dbFolder
	 * @param daoFolder
	 * @throws DemoLimitedException
	 */
	private void verifyBaseLimitsModel_rec(DBFolder dbFolder, DAOFolder daoFolder) throws DemoLimitedException {
		// The wrap is built only for the checks findOrCreateWrap performs, and the result is
		// discarded. Folders without an object are still descended.
		if (dbFolder.getObject() != null) {
			// on saute pour le dossier sans objet
			findOrCreateWrap(dbFolder);
		}
		
		List<DBFolder> children = dbFolder.getChildren();
		// Children already loaded on the folder are used; otherwise they are fetched through the
		// DAO, and a null result ends this branch.
		if (children == null) children = daoFolder.findChildren(dbFolder);
		if (children == null) return; // pas de details
		
		for (DBFolder dbChild : children) {
			verifyBaseLimitsModel_rec(dbChild, daoFolder);
		}
	}
	public void verifyBaseLimitsModel() throws DemoLimitedException {
		// Goes through the decorator, which is created here if no caller has asked for it yet.
		DAOFolder daoFolder = createFolderDAO();
		// The root is looked up by the key "ROOT"; a null root would fail at getObject in the
		// recursion.
		DBFolder dbRoot = daoFolder.getRootID("ROOT");
		verifyBaseLimitsModel_rec(dbRoot, daoFolder);		
	}
	
	
	
	
	/**
	 * Comptage des limites d'une base.
	 * @param bReset <b>true</b> : les compteurs sont remis à 0 avant d'etre recalcules sur la base.<br>
	 * <b>false</b> : on n'applique pas de reinitialisation
	 * @throws DemoLimitedException
	 */
	public void verifyBaseLimitsCounter(boolean bReset) throws DemoLimitedException {
		DAOFolder daoFolder = createFolderDAO();
		DBFolder dbRoot = daoFolder.getRootID("ROOT");
		// With a reset, the counts describe only the stored tree. Without one, the tree is counted
		// again on top of the existing totals.
		if (bReset) {
			_limits = new DemoLimits();
		}
		
		try {
			_limits.countModelFromFolder(dbRoot, daoFolder);
		} finally {
			// In finally, so the counters are logged even when counting throws partway through.
			if (bReset && Boolean.getBoolean("cecilia.core.debug")) _LOG.finest(_limits.toString());
		}
	}
	
	
	
	
	/**
	 * Refused models are not counted. Counting starts from the object's folder, so any children
	 * reachable from it through the DAO are counted as well.
	 */
	public boolean createNewModel(DBObject obj) throws DemoLimitedException {
		if (!verifyCreateNewModel(obj.getFolder())) return false;
		
		// incrementer le modele en cours de creation
		_limits.countModelFromFolder(obj.getFolder(), createFolderDAO());
		
		return true;
	}
	
	
	
	
	/**
	 * The decision lies entirely with the current DemoLimits instance, which the next reset
	 * replaces.
	 */
	public boolean verifyCreateNewModel(DBFolder dbFolder) { return _limits.verifyCreateNewModel(dbFolder); }
	
	
	
	
	
	
	/**
	 * Verification de l'ajout de nouveaux types sur une base existante => limities de base
	 * @param appendLimits
	 * @throws DemoLimitedException
	 */
	public void verifyAppendLimits(DemoLimits appendLimits) throws DemoLimitedException {
		// Compares the counts of the types about to be added against the current base counters
		// held in _limits.
		_limits.verifyAppendLimits(appendLimits);
	}

}
