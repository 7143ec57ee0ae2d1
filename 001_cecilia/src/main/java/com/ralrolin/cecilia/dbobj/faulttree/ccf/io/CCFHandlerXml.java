/*
 * Collects a CCF definition from SAX callbacks: the type from the root element, up to four factors
 * indexed by level, and one distribution law. A law element starts a nested law handler. That
 * handler then receives every element until its endAction reports completion, and is dropped after
 * that. Callers read the results through the getters once endAction returns true for the root
 * element.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.io.LawHandlerXml;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CCFHandlerXml
	extends SAXWrapHandler
	implements CCFXmlConstants
{
	CECFactory _cecFactory;
	CCF.CCFType _type;
	/**
	 * Four factor slots; a slot keeps 0.0 unless a factor element sets it.
	 */
	double[] _args;
	Law _law;
	
	public CCFHandlerXml(DBLogs.DBLogsManager logMng, CECFactory cecFactory, Locator locator)
	{
		super(logMng, locator);
		_cecFactory  = cecFactory;
		_type = null;
		_args = new double[4];
		_law = null;
	}

	public CCF.CCFType getType() {return _type;}
	public double[] getArgs() {return _args;}
	public Law getLaw() {return _law;}

	LawHandlerXml _lawHandler = null;

	@Override
	public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException
	{
		// A true startAction flag marks the root element, which must be cec.ccf with a type
		// attribute; the type is upper-cased before the enum lookup, an unknown value warns and
		// falls back to BETA, and a missing one is reported as an error.
		if (startAction)
		{
			if (!ELT_CEC_CCF.equals(key))
			{
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_CCF), getLocator()));
			}
			
			String attr = attrs.get("type");
			if ((attr != null) && (!attr.isEmpty()))
			{
				_type = valueOfEnum(CCF.CCFType.class, attr.toUpperCase());
				if (_type == null)
				{
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",key, "type",attr), getLocator()));
					_type = CCF.CCFType.BETA;		
				}
			}
			else
			{
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO",key, "type"), getLocator()));
			}	
		}
		else
		{
			// While a law is being read, each element goes to the law handler, so the law's own
			// sub-elements are not reported as unknown here.
			if (_lawHandler != null)
			{
				_lawHandler.startAction(key, attrs, false);
			}
			else if (ELT_CCF_FACTOR.equals(key))
			{
				int level  = readPositiveInteger(key, ATT_LEVEL, attrs, false, 0);
				double value = readDouble(key, "value", attrs, false, Double.NaN);
				
				// Only levels 0 to 3 index the array; any other level, such as 4, gives a warning
				// and is ignored.
				if((level < 0) || (level >= 4))
				{
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",key, ATT_LEVEL, Integer.toString(level)), getLocator()));
				}
				else
				{
					_args[level]=value;
				}		
			}
			else if (ELT_LAW.equals(key))
			{
				_lawHandler = new LawHandlerXml(getLogManager(), getLocator(), _cecFactory, _cecFactory.getLawManager())
				{
					@Override
						protected String getOwnerObject()
					{
						return ResMsgArbor.getString("VOC_CCF");	
					}			
				};
				_lawHandler.startAction(key, attrs, true);
			}
			else
			{
				errorElementUnknown(key);
			}
		}
	}
	
	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException
	{	
		// Closing tags inside a law are consumed here and return false; only the closing root
		// element returns true.
		if (_lawHandler != null)
		{
			boolean result  = _lawHandler.endAction(name, attrs, txt);
			if (result)
			{
				// The law is kept only when the completed element is the law element itself.
				if (ELT_LAW.equals(name))
				{
					_law = _lawHandler.getLaw();
				}
				_lawHandler = null;			
			}
		}
		else
		{			
			boolean result = ELT_CEC_CCF.equals(name);
			if (result)
			{
				// A CCF without a law element still completes, with a warning and a fallback law
				// from the law manager.
				if(_law == null)
				{
					warning(new SAXParseException(ResMsgObj.getString("MSG_ERR_DBMOD_LAW_NO_DISTRIB"), getLocator()));
					_law = _cecFactory.getLawManager().createLaw(-1);
				}
				return true;
			}
		}
		return false;
	}
}
