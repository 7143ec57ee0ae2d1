/*
 * Callback pair called once as each XML element opens and once as it closes, with its name and
 * attributes.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import java.util.Map;

import org.xml.sax.SAXException;

public interface SAXActionHandler 
{
    public void startAction(String sName, Map<String,String> attrs, boolean firstElement) throws SAXException;

    public boolean endAction(String sName, Map<String,String> attrs, String content) throws SAXException;  
}
