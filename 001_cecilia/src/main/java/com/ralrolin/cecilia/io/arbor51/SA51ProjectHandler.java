/*
 * Builds one DBProject from a PROJECT element and stores it under the PROJECTS root.
 * IDENTIFICATION finds, reuses or creates the project folder and sets _project, so it must come
 * before COMPUTE_OPTIONS, CRITICITY_LIST and the PROJECT end tag. Nested results are buffered in
 * lists and handed to the project when their enclosing end tag arrives: criteria go into drivers,
 * drivers go into the compute options, and criticities are set at the end of the criticity list. A
 * SYSTEM element starts an SA51SystemHandler, and start events are forwarded to it until its
 * endAction returns true. The PROJECT end tag writes the project model into a DBObject, stores it
 * and returns true.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeCriterion;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeDriver;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXActionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SA51ProjectHandler 
	extends AbstractSA51Handler 
	implements SAXActionHandler, SA51Constant
{

	private DBProject _project;
	private DBFolder _projectFolder;
	private DAOFolder _daoFolder;
	private SA51SystemHandler _systemHandler;
	private DBAttrib _attribute;
	private AverageAttributeDriver _attrDriver;
	/**
	 * Holds criticities with distinct names until CRITICITY_LIST ends.
	 */
	private List<CriticityCriterion> _criticities = new ArrayList<>();
	/**
	 * Holds the criteria for the driver currently being read. The buffer is emptied when
	 * ATTRIBUTE_DRIVE_SELECT ends.
	 */
	private List<AverageAttributeCriterion> _collecCrit = new ArrayList<>();
	/**
	 * Holds finished drivers until COMPUTE_OPTIONS ends.
	 */
	private List<AverageAttributeDriver> _collecDriv = new ArrayList<>();
	
	public SA51ProjectHandler(SA51Handler handler)
	{
		super(handler);
		_daoFolder = getCeciFactory().createFolderDAO();
	}
	
	@Override
	public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException 
	{
		// While a system is open, every start event goes to the system handler. This applies even
		// to names such as IDENTIFICATION that this class also handles.
		if (_systemHandler!=null)
		{
			_systemHandler.startAction(name, attrs, false);
		} else if ("IDENTIFICATION".equals(name))
		{
			String nameFolder = getValidName(getAttribute(attrs, "NAME"), DBFolder.Family.PROJECT, name, "NAME");
			String dateCreation = getAttribute(attrs, "CREATION_DATE");
			String dateUpdate = getAttribute(attrs, "UPDATE_DATE");
			String comment = getValidDesc(getAttribute(attrs, "COMMENT"));
			// There are three cases. A missing folder is created with user flag 8 and a new
			// DBProject. A folder with user flag 1 gets its flag cleared, its dates and comment
			// reset, and a new DBProject. Any other folder keeps its stored project, and only its
			// dates are updated.
			_projectFolder = _daoFolder.getRootID("PROJECTS").findChild(nameFolder);
			if (_projectFolder==null)
			{
				_projectFolder = createNewFolder(nameFolder, DBFolder.createFlagsFolder(DBFolder.Family.PROJECT,(short)8,(short)0), SA51Utils.convertDate(dateCreation),SA51Utils.convertDate(dateUpdate), (comment!=null&&!comment.isEmpty()?comment:null), _daoFolder.getRootID("PROJECTS"));
				_project = new DBProject(_projectFolder);
			} else if (_projectFolder.getUserFlag()==1)
			{
				_projectFolder.setUserFlag((short) 0);
				_projectFolder.setDateCreate(SA51Utils.convertDate(dateCreation));
				_projectFolder.setDateModify(SA51Utils.convertDate(dateUpdate));
				if (comment!=null&&!comment.isEmpty())
					_projectFolder.setDescription(comment);
				_project = new DBProject(_projectFolder);
			}
			else 
			{
				_project = (DBProject) getCeciFactory().createObjectDAO().getWrap(_projectFolder.getObject());
				_projectFolder.setDateCreate(SA51Utils.convertDate(dateCreation));
				_projectFolder.setDateModify(SA51Utils.convertDate(dateUpdate));
			}
		} else if ("COMPUTE_OPTIONS".equals(name))
		{
			String defaultProba = getAttribute(attrs, "DEFAULT_PROPABILITIES");
			String averageFlightDuration= getAttribute(attrs,"AVERAGE_FLIGHT_DURATION");
			if (averageFlightDuration!=null)
				_project.setFlightDuration(Double.parseDouble(averageFlightDuration));
			if (defaultProba!=null)
				_project.setTypeCompute(getTypeProbability(defaultProba));
		} else if ("ATTRIBUTE_DRIVE_SELECT".equals(name))
		{
			String attrPath = getAttribute(attrs,"ATTRIBUTE_PATH");
			SA51Utils.Pair p = SA51Utils.createVarWithVer(attrPath);
			if (p==null)
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", name, "ATTRIBUTE_PATH", attrPath), getLocator()));
			
			// Resolves the attribute by walking ATTRIBUTES/Default/name/version. When the lookup
			// finds it, it is loaded through the object DAO and a new driver is started for it.
			DBFolder attrVers = SA51Utils.goToChild(_daoFolder.getRootID("ATTRIBUTES"), "Default", p.getName(), p.getVersion());
			if (attrVers==null)
				warning(new SAXParseException(ResMsgSA51.msgFormat("MSG_ERR_FOLDER_UNKNOW", p.toString(), "ATTRIBUTES".toLowerCase()), getLocator()));
			else 
			{
				DBObject obj = attrVers.getObject();
				_attribute = (DBAttrib) getCeciFactory().createObjectDAO().getWrap(obj);
				_attrDriver = new AverageAttributeDriver(_attribute);
			}
		} else if ("ATTRIBUTE_DRIVE_DEFINE".equals(name))
		{
			AttrCriterion.Operator op = getOperator(getAttribute(attrs, "OP"));
			// The criterion uses the attribute chosen by the enclosing ATTRIBUTE_DRIVE_SELECT.
			AttrCriterion attrCrit = new AttrCriterion(_attribute, op, getAttribute(attrs, "DATA"));
			AverageAttributeCriterion.ProbabilityChoice proba = getProbabilityChoice(getAttribute(attrs, "CHOICE"));
			Param p = getParameter(getCeciFactory(), getAttribute(attrs, "PARAMETER_PATH"), name, "PARAMETER_PATH");
			AverageAttributeCriterion avgAttrCrit = new AverageAttributeCriterion(attrCrit, proba, p);
			_collecCrit.add(avgAttrCrit);
		} else if ("CRITICITY".equals(name))
		{
			CriticityCriterion cc = new CriticityCriterion();
			String nameCC = getAttribute(attrs, "NAME");
			double probability = getNumericalAttribute(attrs, "PROBABILITY", 1).doubleValue(); 
			int order = getNumericalAttribute(attrs, "ORDER", 0).intValue();
			String lsrLatent = getAttribute(attrs,"LSR_LATENT");
			String lsrEvident = getAttribute(attrs,"LSR_EVIDENT");
			if (lsrEvident!=null)
				cc.setLSREvident(Double.parseDouble(lsrEvident));
			if (lsrLatent!=null)
				cc.setLSRLatent(Double.parseDouble(lsrLatent));
			cc.setName(nameCC);
			cc.setOrder(order);
			cc.setProbability(probability);
			// Duplicate names are filtered by linear search, so the first entry wins. For example,
			// two CRITICITY elements named "A" leave only the first one in the list.
			boolean equal = false;
			for (CriticityCriterion tmp : _criticities)
			{
				String tmpName = tmp.getName();
				if (tmpName.equals(cc.getName()))
				{
					equal = true;
					break;
				}
			}
			if (!equal)
				_criticities.add(cc);
		} else if ("SYSTEM".equals(name))
		{
			// The system handler is rooted at this project's folder. The SYSTEM start is passed on
			// with true, and later forwarded events pass false.
			_systemHandler = new SA51SystemHandler(_projectFolder, getHandler());
			_systemHandler.startAction(name, attrs, true);
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException
	{
		// When the system handler returns false, the tag name is still tested against the
		// project-level cases below.
		if (_systemHandler!=null&&_systemHandler.endAction(name, attrs, txt))
		{
			_systemHandler = null;
		} else if ("ATTRIBUTE_DRIVE_SELECT".equals(name))
		{
			if (_attrDriver!=null)
			{
				// The driver gets a copy of the criteria, so clearing the buffer afterwards does
				// not empty it. A copy of the driver is what gets collected.
				_attrDriver.setCriterions(new ArrayList<AverageAttributeCriterion>(_collecCrit));
				_collecCrit.clear();
				_collecDriv.add(_attrDriver.getCopy());	
			}	
		} else if ("COMPUTE_OPTIONS".equals(name))
		{
			// The project receives a copy of the collected drivers, and the buffer is then cleared
			// for any later COMPUTE_OPTIONS.
			_project.setAttributeDrivers(new ArrayList<AverageAttributeDriver>(_collecDriv));
			_collecDriv.clear();
		} else if ("CRITICITY_LIST".equals(name))
		{
			List l = new ArrayList<>();
			l.addAll(_criticities);
			_project.setCriticityCriterium(l);
			_criticities.clear();
		} else if ("PROJECT".equals(name))
		{
			// The object takes the folder's ID and is linked both ways before the project model is
			// serialised and stored. Returning true tells the caller this project is complete.
			DBObject object = new DBObject(_projectFolder.getID());
			object.setFolder(_projectFolder);
			_projectFolder.setObject(object);
			DBObjModel dbObjModel = _project.writeDBObjModel(false);   
			object.addModel(new DBObjModelBytes(dbObjModel)); 
			getCeciFactory().createObjectDAO().putWrap(object, _project);
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a null or unknown code.
	 */
	public static AverageAttributeCriterion.ProbabilityChoice getProbabilityChoice(String s)
	{
		if ("DEF".equals(s))
			return AverageAttributeCriterion.ProbabilityChoice.DEF;
		if ("MAX".equals(s))
			return AverageAttributeCriterion.ProbabilityChoice.MAX;
		if ("AVG".equals(s))
			return AverageAttributeCriterion.ProbabilityChoice.AVG;
		
		return null;
	}
	
	/**
	 * Note that "ARP" maps to ARP1.
	 */
	public static TypeProbability getTypeProbability(String s)
	{
		if (s.equals("MCS"))
			return TypeProbability.MCS;
		if (s.equals("NONE"))
			return TypeProbability.NONE;
		if (s.equals("BDD"))
			return TypeProbability.BDD;
		if (s.equals("ARP"))
			return TypeProbability.ARP1;
		if (s.equals("ARP2"))
			return TypeProbability.ARP2;
		if (s.equals("ARP3"))
			return TypeProbability.ARP3;
		return null;
	}
	
	/**
	 * Returns null when no operator code matches, including for null input.
	 */
	public static AttrCriterion.Operator getOperator(String s)
	{
		if ("EQ".equals(s))
			return AttrCriterion.Operator.EQ;
		if ("NEQ".equals(s))
			return AttrCriterion.Operator.NEQ;
		if ("LEQ".equals(s))
			return AttrCriterion.Operator.LEQ;
		if ("LT".equals(s))
			return AttrCriterion.Operator.LT;
		if ("GEQ".equals(s))
			return AttrCriterion.Operator.GEQ;
		if ("GT".equals(s))
			return AttrCriterion.Operator.GT;
		if ("MATCH".equals(s))
			return AttrCriterion.Operator.MATCH;
		
		return null;
	}


}
