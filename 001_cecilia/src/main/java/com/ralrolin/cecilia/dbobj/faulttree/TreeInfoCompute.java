package com.ralrolin.cecilia.dbobj.faulttree;

import com.ralrolin.cecilia.core.plugin.AbstractInfoDatum;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Information about computed tree.
 */
public class TreeInfoCompute extends AbstractInfoDatum implements IModel {
	
	/**
	 * Logs under the package name, not the class name.
	 */
	private static Logger _LOG = Logger.getLogger(TreeInfoCompute.class.getPackage().getName());

	/**
	 * Header datum to create string key.
	 */
	public static final String HEADER = "Tree.Compute.";

	/**
	 * Header datum to create string key.
	 */
	public static final String ABSTRACT = ".Abstract";
	
	/**
	 * Header to check if xml file is correct.
	 */
	public static final String HEADER_XML = "<?xml";


	//
	// XML pre-defined elements
	//
	
	/**		
	 * Name of the root element.
	 */
	public static final String XML_ELT_DOC = "cecilia.datum";
	
	/**		
	 * Name of the 'tree' element.
	 */
	public static final String XML_ELT_TREE = "tree";
	
	/**		
	 * Name of the 'compute' element.
	 */
	public static final String XML_ELT_COMPUTE = "compute";

	/**		
	 * Name of the XML_ATT_PATH 'attribute' element.
	 */
	public static final String XML_ATT_PATH = "path";
	/**		
	 * Name of the XML_ATT_ID 'attribute' element.
	 */
	public static final String XML_ATT_ID = "id";
	/**		
	 * Name of the XML_ATT_CLOSE_IF_OPEN 'attribute' element.
	 */
	public static final String XML_ATT_CLOSE_IF_OPEN = "closeIfOpen";
	/**		
	 * Name of the XML_ATT_UNLOCK 'attribute' element.
	 */
	public static final String XML_ATT_UNLOCK = "unlock";
	/**		
	 * Name of the XML_ATT_SAVE 'attribute' element.
	 */
	public static final String XML_ATT_SAVE = "save";
	/**		
	 * Name of the XML_ATT_TYPE 'attribute' element.
	 */
	public static final String XML_ATT_TYPE = "type";
	/**		
	 * Name of the XML_ATT_CONFIG 'attribute' element.
	 */
	public static final String XML_ATT_CONFIG = "config";
	/**		
	 * Name of the XML_ATT_ROOT 'attribute' element.
	 */
	public static final String XML_ATT_ROOT = "root";
	
	/**
	 * Name of the 'export' element.
	 */
	public static final String XML_ELT_EXPORT = "export";

	//
	// Main results and import files.
	//
	
	/** Key value of DAG file */
	public static final String KEY_FILE_DAG = "ceciliabdd.file.dag";
	/** Key value of XML file */
	public static final String KEY_FILE_XML = "ceciliabdd.file.xml";
	
	//
	// Keys of file archived
	//
	public static final String KEY_FILE_RESULT = "result";
	public static final String KEY_FILE_RESULT_PARAMS = "result.parameters";
	public static final String KEY_FILE_RESULT_ABSTRACT = "result.abstract";
	public static final String KEY_FILE_RESULT_CUTS = "result.cuts";
	public static final String KEY_FILE_RESULT_MEL = "result.mel";
	//
	// Keys of informations
	//
	public static final String KEY_INFO_COMPUTE = "Compute";
	public static final String KEY_INFO_CONFIG = "Config";
	public static final String KEY_INFO_ROOT = "Root";
	public static final String KEY_INFO_CRC_XML = "CRC.Xml";
	public static final String KEY_INFO_CRC_XML_OK = "CRC.Xml.equals";
	public static final String KEY_INFO_USER = "User";
	public static final String KEY_INFO_FULL_DATA = "FullData";
	public static final String KEY_INFO_RESULT_SAVE = "result.save";
	public static final String KEY_INFO_TREE_OPEN = "tree.open";
	public static final String KEY_INFO_TREE_LOCK = "tree.lock";
	//
	public static final String KEY_INFO_ERROR = "tree.error";
	
	/**
	 * Whether the result must be saved to the database.
	 */
	
	boolean _bMustBeSaveToDB;
	
	/**
	 * Create a copy of {@link InfoDatum}.
	 * @param isource
	 */
	
	public TreeInfoCompute(InfoDatum isource) {
		// A copy drops the save, open and lock states, so it starts without the source's session
		// flags but keeps the other parameters.
		super(isource);
		_parameters.remove(KEY_INFO_RESULT_SAVE);
		_parameters.remove(KEY_INFO_TREE_OPEN);
		_parameters.remove(KEY_INFO_TREE_LOCK);
		// Every constructor sets this to true, and no shown code sets it to false.
		_bMustBeSaveToDB = true;
	}

	/**
	 * Create a copy of {@link InfoDatum}.
	 */
	
	public InfoDatum createCopy() {
		return new TreeInfoCompute(this);
	}
	
	
	/**
	 * Constructor by inputstream. It must be read from an {@link InfoDatum}.
	 * @param stream input source stream.
	 */
	
	public TreeInfoCompute(InputStream stream) throws IOException {
		super(stream);
		_bMustBeSaveToDB = true;
	}

	/**
	 * Constructor for datum model edition.
	 * @param key Key of the informations.
	 * @param compute Name of the computed tree.
	 * @param uid Uid of the model attached to the computed tree.
	 */
	
	public TreeInfoCompute(String key, String compute, long uid) {
		super (key);
		_parameters.put(KEY_INFO_COMPUTE, compute);
		// The uid is stored as decimal text under "ID", which getUID parses back.
		_parameters.put("ID", Long.toString(uid));
		_bMustBeSaveToDB = true;
	}

	@Override
	public IModel getModel() {
		return this;
	}

	@Override
	public String getFormat() {
		return "aralia.file";
	}
	@Override
	public File getFile() {
		// The DAG input file is the one treated as the model's file.
		return getInputFiles().get(KEY_FILE_DAG);
	}

	@Override
	public String getName() {
		// The name comes from the "Root" parameter, which may be null if it was never set.
		return getParameters().get(KEY_INFO_ROOT);
	}

	@Override
	public String getConfig() {
		return getParameters().get(KEY_INFO_CONFIG);
	}
	
	@Override
	public long getUID() {
		// A missing "ID" gives -1 after a warning. Text that is not a number makes parseLong throw
		// NumberFormatException.
		String uid = getParameters().get("ID");
		if (uid == null) {
			_LOG.warning("No UID parameter for compute tree: " +_parameters);
			return -1;
		}
		return Long.parseLong(uid);
	}

	public boolean mustBeSaveToDB() {
		return _bMustBeSaveToDB;
	}
	
	//
	// Implements function of AbstractInfoDatum.
	///
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.AbstractInfoDatum#fileException(java.lang.String)
	 */
	
	@Override
	protected boolean fileException(String keyFile) {
		// The DAG and XML files are handled specially by the base class; all other file keys are
		// not.
		if (keyFile.equals(KEY_FILE_DAG))
			return true;
		if (keyFile.equals(KEY_FILE_XML))
			return true;
		return false;
	}

	/**
	 * @see com.ralrolin.cecilia.core.plugin.AbstractInfoDatum#verifyInformations(java.util.Map)
	 */
	
	@Override
	protected boolean verifyInformations(Map<String, String> params) {
		
		// Key, CRC, Compute, Config and the XML CRC must all be present; a missing one rejects the
		// whole datum.
		if (params.get("Key") == null)
			return false;
		if (params.get("CRC") == null)
			return false;
		if (params.get(KEY_INFO_COMPUTE) == null)
			return false;
		if (params.get(KEY_INFO_CONFIG) == null)
			return false;
		if (params.get(KEY_INFO_CRC_XML) == null)
			return false;

		return true;
	}

	@Override
	public void setKey(String key) {
		// Sets the field and the "Key" parameter together, so the check in verifyInformations
		// matches the key.
		_key = key;
		_parameters.put("Key", key);
	}
}
