/*
 * Builds a Law from the parameter tags nested inside one law element of the export. Each parameter
 * tag appends one Param to a list in document order: a plain value, a lognormal or uniform
 * sub-law, a parameter reference, or an FMEA attribute link. A BOUND tag is instead kept apart as
 * a modifier law. The parent calls getLaw after the law element closes, which endAction signals by
 * returning true for a name in SA51Utils.INDEX_LAWS. The static getExternalRefFolder resolves a
 * slash-separated FMEA path under the PROJECTS root.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class SA51LawHandler 
extends AbstractSA51Handler 
implements SA51Constant
{
	private String _lawName;
	private List<Param> _listParams;
	private Law _modifier;
	/**
	 * Each handler owns one CLawManager; parameter sub-laws and modifier laws come from its two
	 * sub-managers.
	 */
	private CLawManager _lawManager = new CLawManager(null);
	private LawManager _paramLawManager = _lawManager.getParameterManager();
	private LawManager _modifLawManager = _lawManager.getModifierManager();

    public SA51LawHandler(String lawName, SA51Handler handler) {
		super(handler);
		_listParams = new ArrayList<Param>();
		_lawName = lawName;
	}
    
    public Law getLaw() {
		// The law name must be a key of INDEX_LAWS; a missing key makes the unboxing to int throw
		// a NullPointerException.
		int lawIndx = SA51Utils.INDEX_LAWS.get(_lawName);
		Law law = new Law( lawIndx, _lawManager);
		int i = 0;
    	// Parameters take positions in the order their tags were read; for example,
    	// VALUE_PARAMETER, VALUE_PARAMETER, LOGNORMAL fills positions 0, 1 and 2.
    	for (Param p : _listParams) {
    		law.setParamAt(i, p);
    		i++;
    	}
    	// The list is cleared, so a second call gives a law with no parameters; getListParam
    	// returns this same list.
    	_listParams.clear();
		return law;
    }
    
    public Law getModifier() {
    	return _modifier;
    }
    
    public List<Param> getListParam() {
    	return _listParams;
    }
    
    public String getLawName() {
    	return _lawName;
    }

	@Override
	public void startAction(String name, Map<String,String> attrs, boolean startAction) throws SAXException {
		if ("VALUE_PARAMETER".equals(name)) {
			ParamValue param = new ParamValue(null, getNumericalAttribute(attrs, "VALUE", 1).doubleValue());
			_listParams.add(param);
		}
		else if ("LOGNORMAL".equals(name)) {
			// LOGNORMAL is parameter law 0, built from MEAN and ERROR. The sub-law is wrapped in a
			// ParamLaw and takes one position in the outer law like a plain value.
			Law law = new Law(0, _paramLawManager);
			law.setParamAt(0,  new ParamValue(null,getNumericalAttribute(attrs, "MEAN", 1).doubleValue()) );
			law.setParamAt(1,  new ParamValue(null, getNumericalAttribute(attrs, "ERROR", 1).doubleValue()) );
			ParamLaw param = new ParamLaw(null, law);
			_listParams.add(param);
		}
		else if ("UNIFORM".equals(name)) {
			// UNIFORM is parameter law 1, built from MIN and MAX.
			Law law = new Law(1, _paramLawManager);
			law.setParamAt(0,  new ParamValue(null, getNumericalAttribute(attrs, "MIN", 1).doubleValue()) );
			law.setParamAt(1,  new ParamValue(null, getNumericalAttribute(attrs, "MAX", 1).doubleValue()) );
			ParamLaw param = new ParamLaw(null, law);
			_listParams.add(param);
		}
		else if ("BOUND".equals(name)) {
			// BOUND becomes modifier law 0, built from BEGIN and DURATION. It replaces any earlier
			// modifier and is not added to the parameter list.
			Law law = new Law(0, _modifLawManager);
            law.setParamAt(0,  new ParamValue(null, getNumericalAttribute(attrs, "BEGIN", 1).doubleValue()) );
            law.setParamAt(1,  new ParamValue(null, getNumericalAttribute(attrs, "DURATION", 1).doubleValue()) );
			_modifier = law;
		}
		else if ("PARAMETER_REF".equals(name)) {
			// The parameter named by VALUE is looked up and cast to ParamRef before being
			// appended.
			ParamRef paramRef = (ParamRef) getParameter(getCeciFactory(), getAttribute(attrs, "VALUE"), name, "VALUE");
			_listParams.add(paramRef);
		}
		else if ("EXT_LINK_PARAM".equals(name)) {
			// The FMEA folder must already exist under PROJECTS at this point, because FMEA_PATH
			// is resolved now.
			DBFolder fmeaFolder = getExternalRefFolder(getCeciFactory(), getAttribute(attrs, "FMEA_PATH"));
			ParamFMEA paramFMEA = new ParamFMEA(null, fmeaFolder);
			paramFMEA.setDefineAttribute(getAttribute(attrs, "FMEA_ATTRIBUTE_ID"));
			paramFMEA.setDefineEntity(getAttribute(attrs, "FMEA_ENTITY_ID"));
			paramFMEA.setNameAttribute(getAttribute(attrs, "FMEA_ATTRIBUTE_NAME"));
			paramFMEA.setNameEntity(getAttribute(attrs, "FMEA_ENTITY_NAME"));
			paramFMEA.setValueAttribute(getNumericalAttribute(attrs, "FMEA_ATTRIBUTE_VALUE", 1).doubleValue());
			paramFMEA.setValueEntity(getAttribute(attrs, "FMEA_ENTITY_VALUE"));
			_listParams.add(paramFMEA);
		}
	}

	@Override
	public boolean endAction(String name, Map<String,String> attrs, String txt) throws SAXException {
    	// Only the closing tag of a law element ends this handler; closing parameter tags return
    	// false.
    	return SA51Utils.INDEX_LAWS.get(name) != null;
	}


    public static DBFolder  getExternalRefFolder(CECFactory _cecFactory,
                                        String fmeaPath)
    {
        // Each segment is looked up from the PROJECTS root; for example, "sysA/fmea2_000/3.0" goes
        // sysA, then fmea2_000, then 3.0. The assert only runs when assertions are enabled;
        // without them, a missing segment leaves null and the next findChild call throws.
        String[] split = fmeaPath.split("/");
        DBFolder dbFold = _cecFactory.createFolderDAO().getRootID("PROJECTS");
        for (String path : split) {
            dbFold = dbFold.findChild(path);
            // A partir de ce moment, on a DEJA instancie les FMEA.
            // Le FMEA_PATH NE doit PAS pointer sur un DBFolder NULL.
            assert dbFold != null : "A partir de ce moment, on a DEJA instancie les FMEA. Le FMEA_PATH NE doit PAS pointer sur un DBFolder NULL.";
        }
        return dbFold;
    }
}
