/*
 * Turns the XML result of one tree's criticity compute into a CriticityResult. startDocument
 * creates a fresh result. Each element it recognises, matched on its qualified name, then copies
 * its attributes into that result. getResult hands the result back once parsing ends.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Parser, use to parse the result of the 'compute criticity' for one tree.
 * 
 */
public class ListCriticityParser extends DefaultHandler {

	ListCriticityUtility.CriticityResult _result;

	/**
	 * Get the result obtains of the parsing.
	 * 
	 * @return the result, contain all information of the 'criticity' for one
	 *         tree.
	 */
	public CriticityResult getResult() {
		return _result;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new result for each document, so reusing the handler never mixes values from two
		// parses.
		_result = new CriticityResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Matching is on qName, so elements that carry a namespace prefix fall through to the
		// default case.
		switch (qName) {
		case "cuts":
			_result.setCriticity(attributes.getValue("criticity"));
			break;
		case "ftc.criticity.proba":
			// The check is respected only when result is exactly the OK constant's name; any other
			// text counts as not respected.
			_result.setProbRespected(attributes.getValue("result").equals(CriticityResult.OKKO.OK.name()));
			// A value that is not a number makes parseDouble throw, and that ends the whole parse.
			_result.setProbValue(Double.parseDouble(attributes.getValue("value")));
			break;
		case "ftc.criticity.order":
			_result.setOrderCritRespected(attributes.getValue("result").equals(CriticityResult.OKKO.OK.name()));
			_result.setOrderValue(Integer.parseInt(attributes.getValue("value")));
			break;
		case "ftc.criticity.evidentLSR":
			_result.setEvidentLSRRespected(attributes.getValue("result").equals(CriticityResult.OKKO.OK.name()));
			_result.setEvidentLSRCutMsg(attributes.getValue("value"));
			break;
		case "ftc.criticity.latentLSR":
			_result.setLatentLSRRespected(attributes.getValue("result").equals(CriticityResult.OKKO.OK.name()));
			_result.setLatentLSRCutMsg(attributes.getValue("value"));
			break;
		case "ftc.criticity.attrCriterion":
			String name = attributes.getValue("attr");
			String oper = attributes.getValue("oper");
			String data = attributes.getValue("value");
			// All three attributes are passed on as read, and any of them is null when absent from
			// the element.
			_result.setAttributeCriterion(name, oper, data);
			break;
		default:
			// other elements are ignored
		}
	}
}
