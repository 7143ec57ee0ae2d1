package com.ralrolin.cecilia.dbobj.faulttree.ft.io;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeParameters;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Callback for event treatments while reading MCS results. */
public class MCSResultHandler extends DefaultHandler
{
/**
 * Errors are logged at fine level, and only the first five, so a results file with many unknown
 * variables does not flood the log.
 */
private static Logger _LOG	= Logger.getLogger(MCSResultHandler.class.getPackage().getName());

	FTEquation		_ftEqu			;
	int				_nbrError	= 0	;
	boolean			_withIF			;
	
	public MCSResultHandler(FTEquation ftEqu)
	{
		_ftEqu = ftEqu;
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		// Results from an earlier read are dropped first, so a document never adds to stale
		// values.
		_ftEqu.clearResults();
		super.startDocument();
	}
	
	
	@Override
	public void endDocument() throws SAXException
	{
		// Any counted error throws away every result read from this document, not just the faulty
		// entries, so the equation is never left half filled.
		if (_nbrError > 0)
		{
			_ftEqu.clearResults();
			throw new SAXException("Error during read results");
		}
		super.endDocument();
	}
	
	/** Element started.
	 * @param namespaceURI	the Namespace URI, or the empty string if the element has no Namespace URI
	 * or if Namespace processing is not being performed
	 * @param sName	the local name (without prefix), or the empty string if Namespace processing is not being performed
	 * @param qName	the qualified name (with prefix), or the empty string if qualified names are not available
	 * @param attrs	the attributes attached to the element. If there are no attributes,
	 * it shall be an empty Attributes object.  The value of this object after startElement returns is undefined
	 */
	@Override
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
	{
		if (attrs == null)	return;
		// Without namespace processing the local name is empty, so the qualified name is used
		// instead.
		String eltName = "".equals(sName) ? qName : sName;
		if (eltName.equals("pr"))
			readParameters(attrs);
		else if (eltName.equals("if"))
			_withIF = true;
		else if (eltName.equals("ftc.probability"))
			readProbability(attrs);
	}// end startElement
	
	/** Analyze attributes "type, mission-time */
	private void readParameters(Attributes attrs) throws SAXException
	{
		TypeProbability	prType = null;
		int idx = attrs.getIndex("type");
		if (idx == -1) throw new SAXException("No attribute 'type' for element 'pr' !");
		String type = attrs.getValue(idx);
		try
		{
			prType = TypeProbability.valueOf(type);
		}
		catch (IllegalArgumentException e)
		{
			// Nothing do so
		}
		// An unknown type is ignored silently and the compute parameters keep their previous
		// values.
		if (prType == null)
			; // Nothing do so
		else
		{
			int idx1 = attrs.getIndex("mission-time");
			if (idx1 == -1) throw new SAXException("No attribute 'mission-time' for element 'pr' !");
			String		sv			= attrs.getValue(idx1);
			try
			{
				FTComputeParameters params = _ftEqu.getComputeParameters();
				params.setTime(Double.parseDouble(sv));
				params.setType(prType);
				// Compute params
				params.setAverageAttribute(null);
				if (prType == TypeProbability.ARP1 || prType == TypeProbability.ARP2)
				{
					idx1 = attrs.getIndex("average-risk-approach-attribute");
					if (idx1 != -1)
						params.setAverageAttribute(attrs.getValue(idx1));
				}
				// Flight duration is optional; when it is absent the previous value is kept.
				idx1 = attrs.getIndex("average-flight-duration");
				if (idx1 != -1)
					params.setFlightDuration(Double.parseDouble(attrs.getValue(idx1)));
			}
			catch (NumberFormatException nfe)
			{
				// A bad number after setTime can leave the parameters partly updated before the
				// exception is thrown.
				throw new SAXException(nfe);
			}
		}// end else : if prType == null
	}// end readParameters
	
	/** Read a <i>ftc.probability</i> element */
	private void readProbability(Attributes attrs) throws SAXException
	{
		FTVariableAbstract	ftVar	= null;
		int idx = attrs.getIndex("name");
		if (idx == -1) throw new SAXException("No attribute 'name' for element 'ftc.probability' !");
		String	name	= attrs.getValue(idx);
		ftVar = _ftEqu.getVariable(name);
		if (ftVar == null)
		{
			// An unknown variable is counted, not thrown, so reading goes on but endDocument then
			// fails the whole read.
			_nbrError ++;
			if (_nbrError <= 5)
				_LOG.fine("Unknown variable during read results : " + name);
		}
		if (ftVar != null)
		{
			int idx1 = attrs.getIndex("pr");
			if (idx1 == -1) throw new SAXException("No attribute 'pr' for element 'ftc.probability' !");
			String		proba = attrs.getValue(idx1);
			try
			{
				ftVar.setProbability(Double.parseDouble(proba));
			}
			catch (NumberFormatException nfe)
			{
				_nbrError ++;
				if (_nbrError <= 5)
					_LOG.fine("Double probability format error '" + ftVar.getName() + "' : " + proba);
			}
			if (_withIF && ftVar.getEvent() != null)
			{	// Read IF
				for (FTEvent.IF thisIF : FTEvent.IF.values())
				{
					// The attribute name is the lower-case enum constant name, so renaming a
					// constant changes the file format.
					int idx2 = attrs.getIndex(thisIF.toString().toLowerCase());
					if (idx2 != -1)
					{
						String proba1 = attrs.getValue(idx2);
						try
						{
							ftVar.getEvent().addIF(thisIF, Double.parseDouble(proba1));
						}
						catch (NumberFormatException nfe)
						{
							_nbrError ++;
							if (_nbrError <= 5)
								_LOG.fine("Double importance-factor format error '" + ftVar.getName() + "' : " + proba1);
						}
					}
				}
			}
		}// end if ftVar
	}// end readProbability
}
