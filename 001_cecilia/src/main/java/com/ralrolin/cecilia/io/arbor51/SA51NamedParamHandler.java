/*
 * Turns named-parameter elements from the SAX stream into versioned DBParam objects stored under
 * the "Default" folder of the LAW_PARAMETERS root. startAction only records state in fields: the
 * name/version pair and comment from NPARAM, the TypeParam from a type element, and the value
 * built by a VALUE_PARAMETER, LOGNORMAL or UNIFORM element. Because these fields hold the last
 * seen values, a type element has to come before the value element that uses it. On the NPARAM end
 * tag, endAction builds the name and version folders, wraps the parameter and its logs into a
 * DBObject, stores it through the object DAO and adds it to the list returned by getParams. The
 * PARAMETER end tag returns true to tell the caller that this handler is finished.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXActionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
 * This handler reads parameters type
 * Here, due to the parent structure, it will handles only "PARAMETER"
 */
public class SA51NamedParamHandler extends AbstractSA51Handler implements SAXActionHandler, SA51Constant
{
	private DBFolder _paramFolder;
	private TypeParam _paramType;
	private Param _parameter;
	/**
	 * Collects every DBParam created by this handler in document order. getParams returns this
	 * same list, not a copy.
	 */
	private List<DBParam> _allParams = new ArrayList<>();
	private DAOObject _daoObj;
	private SA51Utils.Pair _p;
	private String _comments;
	
	public List<DBParam> getParams()
	{
		return _allParams;
	}
	
	public  SA51NamedParamHandler(SA51Handler handler)
	{
		super(handler);		
		// Every NPARAM is filed under LAW_PARAMETERS/Default. That folder is created here with
		// epoch dates when it does not exist yet.
		_paramFolder = getCeciFactory().createFolderDAO().getRootID("LAW_PARAMETERS").findChild("Default");
		if (_paramFolder==null)
			_paramFolder = createNewFolder("Default", DBFolder.createFlagsFolder(DBFolder.Family.PARAMETER,(short)0,(short)0), new Date(0L), new Date(0L), null, getCeciFactory().createFolderDAO().getRootID("LAW_PARAMETERS"));
		_daoObj = getCeciFactory().createObjectDAO();
	}

	@Override
	public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException 
	{
		if ("NPARAM".equals(name))
		{
			String attrName = getAttribute(attrs, "NAME");
			// Splits NAME into the name and version that later become the two folder levels. A
			// null result means the attribute did not fit the expected format.
			_p = SA51Utils.createVarWithVer(attrName);
			if (_p==null)
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", name, "NAME", attrName), getLocator()));
			_comments = getValidDesc(getAttribute(attrs, "COMMENT"));
			
		} else if (PARAMS_TYPES.containsKey(name))
		{
			// Remembers the type so that the value elements which follow can build their
			// ParamValue objects with it.
			_paramType  = PARAMS_TYPES.get(name);
		} else if ("VALUE_PARAMETER".equals(name))
		{
			double d = getNumericalAttribute(attrs, "VALUE", 1).doubleValue();
			_parameter = new ParamValue(_paramType, d);
		} else if ("LOGNORMAL".equals(name)) {
			double mean = getNumericalAttribute(attrs, "MEAN", 1).doubleValue();
			double err = getNumericalAttribute(attrs, "ERROR", 1).doubleValue();
			// Law index 0 is used for the lognormal case, with slot 0 holding the mean and slot 1
			// the error. The uniform case below uses index 1, with min and max in the same two
			// slots.
			Law law = new Law(0, getCeciFactory().getLawManager().getParameterManager());
			law.setParamAt(0, new ParamValue(_paramType, mean));
			law.setParamAt(1, new ParamValue(_paramType, err));
			_parameter = new ParamLaw(_paramType, law);
		} else if ("UNIFORM".equals(name))
		{
			double min = getNumericalAttribute(attrs, "MIN", 1).doubleValue();
			double max = getNumericalAttribute(attrs, "MAX", 1).doubleValue();
			Law law = new Law(1, getCeciFactory().getLawManager().getParameterManager());
			law.setParamAt(0, new ParamValue(_paramType, min));
			law.setParamAt(1, new ParamValue(_paramType, max));
			_parameter = new ParamLaw(_paramType, law);
		}
		
	}
	
	List<DBFolder> _children = new ArrayList<>();

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException 
	{
		if ("NPARAM".equals(name))
		{
			// Reapplies the last type seen, so the stored parameter always carries the same type
			// as the DBParam.
			_parameter.setType(_paramType);
			String nameParam = getValidName(_p.getName(), DBFolder.Family.PARAMETER, name, "NAME");
			DBFolder paramFolder = _paramFolder.findChild(_p.getName());
			if (paramFolder==null)
				paramFolder = createNewFolder(nameParam, DBFolder.createFlagsModel(DBFolder.Family.PARAMETER,(short)0,(short)0), new Date(0L), new Date(0L), null, _paramFolder);
			// An existing version folder is reported as a warning and the entry is skipped. In
			// that case nothing is stored and nothing is added to the list.
			DBFolder folderVers = paramFolder.findChild(_p.getVersion());
			if (folderVers!=null) {
				warning(new SAXParseException(ResMsgSA51.msgFormat("MSG_ERR_FOLDER_EXIST", _p, _paramFolder.getFamily().toString().toLowerCase()), getLocator()));
			} else {
				folderVers = createNewFolder(_p.getVersion(), DBFolder.createFlagsVersion(DBFolder.Family.PARAMETER,(short)0,(short)0), new Date(0L), new Date(0L), (_comments!=null&&!_comments.isEmpty()?_comments:null), paramFolder);
				DBParam dbParam = new DBParam(folderVers);
				dbParam.setType(_paramType);
				dbParam.setValue(_parameter);	
				// The DBObject takes the folder's ID and is linked to the folder in both
				// directions before any model is attached.
				DBObject obj = new DBObject(folderVers.getID()).setFolder(folderVers);
				folderVers.setObject(obj);
				// Copies the FINEST-level logs of the shared handler into the parameter before the
				// default log entry is added.
				for ( DBLogs.Log log : getLogs().getLogs(DBLogs.DBLevel.FINEST))
					dbParam.getLogs().addLog(log);
				addDefaultLog(dbParam);			

				// Attaches two models in order, first the parameter definition and then its logs,
				// before the object is stored.
				DBObjModel dbObjModel = dbParam.writeDBObjModel(false);
				obj.addModel(new DBObjModelBytes(dbObjModel));  
				DBObjModel dbObjLogs = dbParam.writeDBObjLogs(false);
				obj.addModel(new DBObjModelBytes(dbObjLogs));     
				_daoObj.putWrap(obj, dbParam);
				_allParams.add(dbParam);
			}
			// An NPARAM end does not end this handler, so false keeps it active. Only a PARAMETER
			// end returns true.
			return false;
		} else if ("PARAMETER".equals(name))
			return true;
		
		return false;
	}
	
	/**
	 * Maps type element names to TypeParam values. startAction uses containsKey on this map to
	 * recognise type elements.
	 */
	public static Map<String,TypeParam>  PARAMS_TYPES = new LinkedHashMap<>();
	static
	{
		PARAMS_TYPES.put("DELAY", TypeParam.DELAY);
		PARAMS_TYPES.put("PROBABILITY", TypeParam.PROBABILITY);
		PARAMS_TYPES.put("FACTOR", TypeParam.FACTOR);
		PARAMS_TYPES.put("RATE", TypeParam.RATE);
		PARAMS_TYPES.put("BOOLEAN", TypeParam.BOOLEAN);
	}

}
