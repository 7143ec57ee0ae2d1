/*
 * Imports CCF models from SAX events. startAction collects each model's name, description, factor
 * values and type, and hands law elements to a nested law handler until that handler reports it is
 * done. When a CCF element closes, endAction creates a model folder with a version folder "1"
 * under the CCF root. It then stores the CCF with its factors, law, type and logs, registers it in
 * the linker by name and saves it.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXActionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Class parser of the CCF models
 */
public class SA51CCFHandler extends AbstractSA51Handler implements SAXActionHandler, SA51Constant {

	/**
	 * Law model
	 */
	private SA51LawHandler _lawHandler;

	/**
	 * Name of the CCF model
	 */
	private String _nameCCF;

	/**
	 * Factors of a CCF model
	 */
	private List<Double> _factorsCCF = new ArrayList<Double>();

	/**
	 * Law data of the CCF model
	 */
	private Law _law;

	/**
	 * Model ccf type
	 */
	private CCF.CCFType _ccfModel;

	/**
	 * Folder of a ccf
	 */
	private DBFolder _ccfFolder = this.getCeciFactory().createFolderDAO()
			.getRootID("CCF_MODELS");

	/**
	 * Comment of CCF model
	 */
	private String _comment;

	/**
	 * Constructor of a ccf model.
	 * @param handler the global handler
	 */
	public SA51CCFHandler(SA51Handler handler) {
		super(handler);
	}

	@Override
	public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {

		// Capture law
		if (_lawHandler != null) {
			// While a law is being parsed, every start event goes to the law handler, so the law's
			// child elements are not mistaken for CCF elements.
			_lawHandler.startAction(name, attrs, false);

		} else if ("CCF".equals(name)) {
			_nameCCF = getValidName(getAttribute(attrs, "NAME"), DBFolder.Family.CCF_MODEL, name, "NAME");
			_comment = getValidDesc(getAttribute(attrs, "DESCRIPTION"));

		} else if ("VALUE_PARAMETER".equals(name)) {
			// Each VALUE_PARAMETER appends one factor in document order; a non-numeric VALUE
			// throws NumberFormatException.
			_factorsCCF.add((Double.parseDouble(getAttribute(attrs, "VALUE"))));

		} else if (SA51Utils.INDEX_LAWS.containsKey(name)) {
			// A law element starts a nested handler that receives all events until its endAction
			// returns true.
			_lawHandler = new SA51LawHandler(name, getHandler());
			_lawHandler.startAction(name, attrs, false);
		} else if (CCF_MODELS.keySet().contains(name)) {
			_ccfModel = CCF_MODELS.get(name);
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
		if (_lawHandler != null) {
			if (_lawHandler.endAction(name, attrs, txt)) {
				// The law is copied before the handler is dropped, and the modifier is attached to
				// that copy.
				_law = _lawHandler.getLaw().getCopy();
				if (_lawHandler.getModifier() != null) {
					_law.setModifierLaw(_lawHandler.getModifier());
				}
				_lawHandler = null;
			}

		}

		if ("CCF".equals(name)) {

			// Folder name model of ccf
			DBFolder dbFolder = createNewFolder(_nameCCF, DBFolder.createFlagsModel(DBFolder.Family.CCF_MODEL, (short) 0,
					(short) 0), true, null, _ccfFolder);

			// Version folder
			DBFolder folderVersionCCF = createNewFolder("1", DBFolder.createFlagsVersion(
					DBFolder.Family.CCF_MODEL, (short) 0, (short) 0), true, ((_comment != null && !_comment.isEmpty()) ? _comment
					: null), dbFolder);

			// Create new ccf model
			CCF ccf = new CCF(folderVersionCCF);

			// factors of ccf
			double[] tab = new double[_factorsCCF.size()];
			// Boxed factors are unboxed in list order, so [0.05, 0.3] becomes {0.05, 0.3}.
			int i = 0;
			for (Double value : _factorsCCF) {
				tab[i++] = value;
			}
			// Clearing lets the next CCF in the list start with no factors.
			_factorsCCF.clear();
			ccf.setFactors(tab.clone());

			// Needs a law parsed inside this CCF; _law is then cleared so it is not carried into
			// the next model.
			ccf.setLaw(_law.getCopy());
			_law = null;
			ccf.setType(_ccfModel);

			for (DBLogs.Log log : this.getLogs().getLogs(DBLogs.DBLevel.FINEST)) {
				ccf.getLogs().addLog(log);
			}
			this.addDefaultLog(ccf);
			DBObject objCCF = new DBObject(folderVersionCCF.getID()).setFolder(folderVersionCCF);
			folderVersionCCF.setObject(objCCF);

			// Model data and logs are serialized into two separate byte models on the same object
			// before it is saved.
			DBObjModel dbObjModel = ccf.writeDBObjModel(false);
			objCCF.addModel(new DBObjModelBytes(dbObjModel));

			DBObjModel dbObjLogs = ccf.writeDBObjLogs(false);
			objCCF.addModel(new DBObjModelBytes(dbObjLogs));

			// Register the CCF in the linker
			this.getLinker().addNewObject(_nameCCF, SA51Handler.TypeObject.CCF, folderVersionCCF);

			// Save the CCF model
			getCeciFactory().createObjectDAO().putWrap(objCCF, ccf);
		}

		// Only the closing CCF_LIST returns true, which tells the caller this handler is finished.
		if ("CCF_LIST".equals(name)) {
			return true;
		}
		return false;
	}

	// Index for CCF families
	public static Map<String, CCF.CCFType> CCF_MODELS = new LinkedHashMap<String, CCF.CCFType>();
	static {
		// Keys are element names; startAction sets the CCF type when it meets one of them.
		CCF_MODELS.put("CCF_ALPHA_MODEL", CCF.CCFType.ALPHA);
		CCF_MODELS.put("CCF_BETA_MODEL", CCF.CCFType.BETA);
		CCF_MODELS.put("CCF_MGL_MODEL", CCF.CCFType.MGL);
	}

}
