/*
 * Builds a CriticityResult from a SAX parse of an XML document. startDocument creates a fresh
 * result, and each recognised start element copies its attributes into it; any other element is
 * ignored. getResult returns the result of the latest parse, or null before any parse has started.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ListCriticityParser extends DefaultHandler {

	/**
	 * Replaced at every startDocument, so a handler reused for a second parse drops the earlier
	 * result.
	 */
	CriticityResult _result;

	public ListCriticityParser() {
		super();
	}

	public CriticityResult getResult() {
		return _result;
	}

	@Override
	public void startDocument() throws SAXException {
		_result = new CriticityResult();
	}

	@Override
	public void startElement(final String uri,
			final String localName,
			final String qName,
			final Attributes attributes)
					throws SAXException {
		// Elements with attributes

		switch (qName)
		{
		case "cuts":
			_result.setCriticity(attributes.getValue("criticity"));
			break;
		case "ftc.criticity.proba":
			// The flag is true only when "result" equals the name of OKKO.OK; any other text gives
			// false, and a missing attribute throws NullPointerException on the equals call.
			_result.setProbRespected(attributes.getValue("result").
					equals(CriticityResult.OKKO.OK.name()));
			// A missing or non-numeric "value" makes parseDouble throw, which ends the parse.
			_result.setProbValue(Double.parseDouble(attributes.getValue("value")));
			break;
		case "ftc.criticity.order":
			_result.setOrderCritRespected(attributes.getValue("result").
					equals(CriticityResult.OKKO.OK.name()));
			_result.setOrderValue(Integer.parseInt(attributes.getValue("value")));
			break;
		case "ftc.criticity.evidentLSR":
			_result.setEvidentLSRRespected(attributes.getValue("result").
					equals(CriticityResult.OKKO.OK.name()));
			_result.setEvidentLSRCutMsg(attributes.getValue("value"));
			break;
		case "ftc.criticity.latentLSR":
			_result.setLatentLSRRespected(attributes.getValue("result").
					equals(CriticityResult.OKKO.OK.name()));
			_result.setLatentLSRCutMsg(attributes.getValue("value"));
			break;
		case "ftc.criticity.attrCriterion":
			// Attributes.getValue returns null for an absent attribute, so any of these three may
			// reach setAttributeCriterion as null.
			String name = attributes.getValue("attr");
			String oper = attributes.getValue("oper");
			String data = attributes.getValue("value");
			_result.setAttributeCriterion(name, oper, data);
			
			break;
		default:
			break;
		}
	}
}
