/*
 * Lets an external tool drive a fault-tree equation through XML key strings. getDatum parses the
 * key with XMLDatumHandler, finds and checks the equation folder, locks it for this session and
 * runs a compute through FTEquationDatumUtility. setDatum parses the same kind of key and then
 * does one of two things: it unlocks (optionally saving), or it pushes a datum back and optionally
 * exports the tree view through the Word plugin. The database lock on the folder object links the
 * two calls: getDatum takes it and reports tree.lock=true, and a later setDatum with unlock="true"
 * releases it.
 */
package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.cecilia.CeciliaRuntimeException;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.XPortCfgTree;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationDatumUtility;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Interface d'appel côté des outils externes pour appeler un arbre de défaillances.
 */
public class CeciliaBatchTreeCtrl {

	// Log dans le package
	private static Logger _LOG = Logger.getLogger(CeciliaBatchTreeCtrl.class.getPackage().getName());

	/**
	 * Application context that supplies the DAO factory, user, session, top window, preferences
	 * and plugins to every method here.
	 */
	CeciliaAppl _appl;

	public CeciliaBatchTreeCtrl(CeciliaAppl appl) {
		_appl = appl;
	}

	/*
	 * SAX parser
	 *************************************************************************************************/
	static class XMLDatumHandler extends DefaultHandler {

		/**
		 * Filled by startElement as elements are met; a value stays null or false when its element
		 * is absent, and a repeated element overwrites earlier values.
		 */
		String _treePath = null, _computeType = null, _treeConfig = null, _treeRoot = null;
		/**
		 * Only the exact, case-sensitive value "true" sets a flag, so "True" or "1" leaves it
		 * false.
		 */
		Boolean _treeClose = false, _treeUnlock = false,  _treeSave = false;
		/**
		 * Kept as raw strings; setDatum converts orientation, width and height with
		 * Integer.parseInt only when an export file is requested.
		 */
		String _exportFile = null, _exportForOneHour = null, _exportPageOrientation = null, _exportPageWidth = null, _exportPageHeight = null, _exportGSRAuto = null, _exportGSRLevel = null;

		/**
		 * Returns the value, or null when the attribute is optional and absent; a missing
		 * mandatory attribute throws SAXException, which stops the parse and makes
		 * getXMLDatumHandler return null.
		 */
		private String getAttribute(Attributes attrs, String name, boolean opt) throws SAXException {
			int idx = attrs.getIndex(name);
			if (idx != -1)
				return attrs.getValue(idx);
			if (opt)
				return null;
			throw new SAXException("No attribute '"+name+"'");
		}

		@Override
		public void startElement(String uri, String sName, String qName, Attributes attrs) throws SAXException {
			// Falls back to the qualified name because a parser that is not namespace aware passes
			// an empty local name.
			String eltName = "".equals(sName) ? qName : sName; //$NON-NLS-1$ //$NON-NLS-2$

			// A compute element without type aborts the whole key.
			if (eltName.equals("compute")) { //$NON-NLS-1$
				_computeType = getAttribute(attrs, "type", false); //$NON-NLS-1$

			}
			// All seven export attributes are mandatory, so an export element missing any one of
			// them makes the key unusable.
			if (eltName.equals("export")) { //$NON-NLS-1$
				_exportFile = getAttribute(attrs, "file", false); //$NON-NLS-1$
				_exportForOneHour = getAttribute(attrs, "forOneHour", false); //$NON-NLS-1$
				_exportPageOrientation = getAttribute(attrs, "pageOrientation", false); //$NON-NLS-1$
				_exportPageWidth= getAttribute(attrs, "pageWidth", false); //$NON-NLS-1$
				_exportPageHeight= getAttribute(attrs, "pageHeight", false); //$NON-NLS-1$
				_exportGSRAuto = getAttribute(attrs, "gsrAuto", false); //$NON-NLS-1$
				_exportGSRLevel = getAttribute(attrs, "gsrLevel", false); //$NON-NLS-1$
			}
			// path and config are mandatory and root is optional; the flags below keep their false
			// default when absent.
			if (eltName.equals("tree")) { //$NON-NLS-1$
				_treePath = getAttribute(attrs, "path", false); //$NON-NLS-1$
				_treeConfig = getAttribute(attrs, "config", false); //$NON-NLS-1$
				_treeRoot = getAttribute(attrs, "root", true); //$NON-NLS-1$
				int idx = attrs.getIndex("closeIfOpen"); //$NON-NLS-1$
				if (idx != -1)
					_treeClose = attrs.getValue(idx).equals("true"); //$NON-NLS-1$

				int idx1 = attrs.getIndex("unlock"); //$NON-NLS-1$
				if (idx1 != -1)
					_treeUnlock = attrs.getValue(idx1).equals("true"); //$NON-NLS-1$

				int idx2 = attrs.getIndex("save"); //$NON-NLS-1$
				if (idx2 != -1)
					_treeSave = attrs.getValue(idx2).equals("true"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Parses the key as a UTF-8 XML document into a fresh handler. Any failure returns null after
	 * logging the key at WARNING: factory setup, malformed XML or a missing mandatory attribute.
	 */
	XMLDatumHandler getXMLDatumHandler(String key) {
		XMLDatumHandler handler = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// Pas de resolution des entites externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			// load-external-dtd is an Apache parser feature; a factory that rejects it throws, and
			// that path also ends in null.
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			handler = new XMLDatumHandler();
			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse(new ByteArrayInputStream(key.getBytes(Charset.forName("UTF-8"))), handler); //$NON-NLS-1$

			return handler;
		} catch (Exception e) {
			_LOG.log(Level.WARNING, "Error during read getDatum for key = "+key, e); //$NON-NLS-1$
			return null;
		}
	}

	/*
	 * IExchangeDatum
	 *****************************************************************************************/
	private FTEquation createErrorEquation(StringBuilder buffer, String msg) {
		// Never returns normally: the FTEquation return type only lets callers write return
		// createErrorEquation(...), and the buffer is not written.
		_LOG.info(msg);
		throw new CeciliaRuntimeException(msg);
	}

	/**
	 * Looks up treePath under PROJECTS and checks in this order: the folder exists, is a project,
	 * has an accepted flag, grants some access right, is not being edited, and passes the lock
	 * test. Each failed check throws CeciliaRuntimeException with a localized message. getDatum
	 * passes testIsLocked=true; setDatum passes false so it can apply its own session check.
	 */
	private FTEquation readFTEquation(String treePath, StringBuilder msgError, boolean testIsLocked) {

		CECFactory cecFactory = _appl.getDAOFactory();

		// Trouver l'equation de defaillance
		DAOFolder daoFolder = cecFactory.createFolderDAO();
		DBFolder dbFolder = daoFolder.findFolder("PROJECTS", treePath); //$NON-NLS-1$
		if (dbFolder == null)
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_UNKNOWN", treePath)); //$NON-NLS-1$
		if (dbFolder.getFamily() != DBFolder.Family.PROJECT)
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_ISNOT_FT", treePath)); //$NON-NLS-1$

		// Seules les equations (2) et equations virtuelles (5) sont acceptees
		if (dbFolder.getFamilyFlag() != 2 && dbFolder.getFamilyFlag() != 5)
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_ISNOT_FT", treePath)); //$NON-NLS-1$
		if (daoFolder.getAccessRight(dbFolder, _appl.getDBUser())==DBAccess.Right.NONE)
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_ACCESS", treePath)); //$NON-NLS-1$
		if (dbFolder.isEdited())
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_EDITED", treePath)); //$NON-NLS-1$
		// A lock held by this session passes; only a lock from another session rejects.
		if (testIsLocked && dbFolder.isLocked()) if (!_appl.getDAOFactory().createObjectDAO().isLockBy(dbFolder.getObject(), _appl.getDBSession()))
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_LOCKED", treePath)); //$NON-NLS-1$

		DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap == null || !(dbWrap instanceof FTEquation))
			return createErrorEquation(msgError, ResMsgCecilia.msgFormat("ERR_FTBATCH_FOLDER_UNREAD", treePath)); //$NON-NLS-1$

		return (FTEquation) dbWrap;
	}

	private InfoDatum createErrorDatum(String msg) {
		_LOG.info(msg);
		throw new CeciliaRuntimeException(msg);
	}

	/**
	 * Returns null for a key that is not XML or cannot be parsed; validation, lock and compute
	 * failures throw instead.
	 */
	public InfoDatum getDatum(String key) {
		if (!key.startsWith("<?xml")) //$NON-NLS-1$
			return null;

		XMLDatumHandler handler = getXMLDatumHandler(key);
		if (handler == null)
			return null;

		// Trouver l'equation de defaillance
		StringBuilder bufErr = new StringBuilder();
		FTEquation ftEqu = readFTEquation(handler._treePath, bufErr, true);
		if (ftEqu == null)
			return null;

		// Etre sur qu'elle est instancier
		if (!ftEqu.instanciate(false, _appl.getDBUser()))
			return createErrorDatum(ResMsgCecilia.msgFormat("ERR_FTBATCH_EQUATION_UNINSTANCE", handler._treePath)); //$NON-NLS-1$

		// Verifier que racine est correct
		String strRoot = handler._treeRoot;
		// An empty or absent root skips this check; otherwise the root must be an existing
		// internal, non-leaf variable of the equation.
		if (strRoot != null && !strRoot.isEmpty()) {
			FTVariableAbstract ftRoot = ftEqu.getVariable(strRoot);
			if (ftRoot == null)
				return createErrorDatum(ResMsgCecilia.msgFormat("ERR_FTBATCH_VAR_UNKNOWN", strRoot, handler._treePath)); //$NON-NLS-1$
			if (ftRoot.isLeaf())
				return createErrorDatum(ResMsgCecilia.msgFormat("ERR_FTBATCH_VAR_LEAF", strRoot)); //$NON-NLS-1$
			if (!ftRoot.isIntern())
				return createErrorDatum(ResMsgCecilia.msgFormat("ERR_FTBATCH_VAR_EXTERNAL", strRoot)); //$NON-NLS-1$
		}

		// Verifier la configuration
		String strConfig = handler._treeConfig;
		if (strConfig != null && !strConfig.isEmpty()) {
			FTConfig ftConfig = ftEqu.getConfig(strConfig);
			if (ftConfig == null) { // Le terme par defaut n'existe pas.
				// Accepts an unknown config only when it is "Default" (any case) and the equation
				// has no configs; with a single config "A", config="Default" fails.
				if (!ftEqu.getConfigs().isEmpty() || !strConfig.equalsIgnoreCase("Default")) //$NON-NLS-1$
					return createErrorDatum(ResMsgCecilia.msgFormat("ERR_FTBATCH_CONFIG_UNKNOWN", strConfig, handler._treePath)); //$NON-NLS-1$
			}
		}

		// Pouvoir locker l'equation de defaillance
		if (!_appl.getDAOFactory().createObjectDAO().isLockBy(ftEqu.getDBFolder().getObject(), _appl.getDBSession())) {
			// Locks only when this session does not already hold the lock, then refreshes folders
			// so the GUI shows the new lock.
			if (!_appl.getDAOFactory().createObjectDAO().lock(ftEqu.getDBFolder().getObject(), _appl.getDBSession()))
				return createErrorDatum(ResMsgObj.msgFormat("MSG_OBJ_ERR_LOCK", handler._treePath)); //$NON-NLS-1$

			_appl.refreshDAOFolder(true); // L'objet est lock => Refresh cecilia
		}

		FTEquationDatumUtility datumUtility = new FTEquationDatumUtility(ftEqu, _appl.getTopWindow(), _appl);

		// Builds Tree.Compute.<type>[@config[@root]]; for example type="X", config="Default" and
		// no root give "Tree.Compute.X@Default".
		StringBuilder keyDatum = new StringBuilder().append("Tree.Compute.").append(handler._computeType); //$NON-NLS-1$
		if (handler._treeConfig != null) {
			keyDatum.append("@").append(handler._treeConfig); //$NON-NLS-1$
			if (handler._treeRoot != null)
				keyDatum.append("@").append(handler._treeRoot); //$NON-NLS-1$
		}

		TreeInfoCompute result = null;
		try {
			result = datumUtility.getDatum(keyDatum.toString());
		} catch (Throwable th) {
			// On any compute failure, releases the equation lock (including a lock held before
			// this call) and rethrows wrapped in RuntimeException.
			if (!_appl.getDAOFactory().createObjectDAO().unlock(ftEqu.getDBFolder().getObject(), _appl.getDBSession())) {
				_LOG.info(ResMsgObj.msgFormat("MSG_OBJ_ERR_UNLOCK", handler._treePath));
			} else {
				_appl.refreshDAOFolder(true); // L'objet est unlock => Refresh cecilia
			}
			throw new RuntimeException(th);
		}
		if (result != null) {
			// Tells the caller the equation stays locked by this session and is not open; a
			// setDatum with unlock="true" releases it.
			result.getParameters().put("tree.lock", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			result.getParameters().put("tree.open", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Returns false only for a key that is not XML or cannot be parsed; otherwise returns true,
	 * logging problems rather than reporting them.
	 */
	public boolean setDatum(InfoDatum idatum) {
		if (!idatum.getKey().startsWith("<?xml")) //$NON-NLS-1$
			return false;

		XMLDatumHandler handler = getXMLDatumHandler(idatum.getKey());
		if (handler == null)
			return false;

		// Trouver l'equation de defaillance
		StringBuilder bufErr = new StringBuilder();
		FTEquation ftEqu = readFTEquation(handler._treePath, bufErr, false);
		if (ftEqu == null)
			return true;

		// Acts only when this application's session is the folder's locking session; otherwise it
		// logs and does nothing.
		if (!_appl.getDBSession().equals(ftEqu.getDBFolder().getObject().getLockedSession())) {
			_LOG.info("FT-Equation '"+handler._treePath+"' is locked by another session."); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		// Saves only with WRITE right on an unfrozen equation, and attempts the unlock whatever
		// the save outcome; this branch neither pushes the datum nor exports.
		if (handler._treeUnlock) {
			if (handler._treeSave) {
				if (_appl.getDAOFactory().createFolderDAO().getAccessRight(ftEqu.getDBFolder(), _appl.getDBUser())!=DBAccess.Right.WRITE) {
					_LOG.info("Don't access write right for FT-Equation '"+handler._treePath+"'"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (ftEqu.getDBFolder().getObject().isFreeze()) {
					_LOG.info("Freeze FT-Equation '"+handler._treePath+"'"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					if (!ftEqu.writeToDAO(_appl.getDAOFactory(), _appl.getDBUser())) {
						_LOG.info("Error during save FT-Equation '"+handler._treePath+"'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if (!_appl.getDAOFactory().createObjectDAO().unlock(ftEqu.getDBFolder().getObject(), _appl.getDBSession())) {
				_LOG.info(ResMsgObj.msgFormat("MSG_OBJ_ERR_UNLOCK", handler._treePath));
			} else {
				_appl.refreshDAOFolder(true); // L'objet est unlock => Refresh cecilia
			}
			return true;
		}

		FTEquationDatumUtility datumUtility = new FTEquationDatumUtility(ftEqu, _appl.getTopWindow(), _appl);

		// Temporarily swaps in the Tree.Compute.<type> key that datumUtility expects; the finally
		// block restores the caller's key even if setDatum throws.
		String oldKey = idatum.getKey();
		try {
			StringBuilder keyDatum = new StringBuilder().append("Tree.Compute.").append(handler._computeType); //$NON-NLS-1$
			idatum.setKey(keyDatum.toString());
			datumUtility.setDatum(idatum);
		} finally {
			idatum.setKey(oldKey);
		}

		// Export
		if (handler != null && handler._exportFile != null && handler._exportFile.length() > 0) {
			PluginModel plugin = _appl.getPlugable().getPlugin("com.ralrolin.cecilia.plugin.export.wordxml.PluginWordXml"); //$NON-NLS-1$
			if (plugin != null && plugin instanceof PluginMAction) {
				try {
					PageFormat pf = new PageFormat();
					// A non-numeric orientation, width or height throws NumberFormatException,
					// which the catch below logs after the datum has already been applied.
					pf.setOrientation(Integer.parseInt(handler._exportPageOrientation));
					Paper paper = pf.getPaper();
					// Paper sizes are in points (1/72 inch); for example pageWidth="595" and
					// pageHeight="842" give a 595 by 842 sheet.
					paper.setSize(Integer.parseInt(handler._exportPageWidth), Integer.parseInt(handler._exportPageHeight));
					pf.setPaper(paper);
					
					ExpBook expBook = new ExpBook(_appl.getDAOFactory());
					expBook.setPageFormat(pf);
					expBook.setPreferencies(_appl.getPreferencies());
					XPortCfgTree xport = new XPortCfgTree();
					xport.configBook(expBook, ftEqu);
					xport.setTypeExport(XPortCfgTree.TypeExport.ONLY_TREE_VIEW);
					
					// Writes the DocBook file first, then opens a plugin session with the same
					// file, page format and equation id to build the final document; nothing
					// happens when no output file is obtained.
					DBKOutput xmlWriter = new DBKOutput(new File(handler._exportFile));
					if (xmlWriter.getXmlOutputFile() != null) {
						expBook.writeDocbook(xmlWriter);
						
						// Call plugin pour creation du fichier
						ProcessWordPlugable processPlugable = new ProcessWordPlugable(new File(handler._exportFile), pf, ftEqu.getRefID());
						((PluginMAction)plugin).createSession(processPlugable, false);
					}
				} catch (Throwable th) {
					// Export errors only reach the log, so setDatum still returns true.
					_LOG.log(Level.SEVERE, "Probl\u00e8me lors de l'export de l'arbre", th);
				}
			}
		}
		return true;
	}
}
