/*
 * Checks that the define text of a DBEnum, which AltaTypeEnum.toDefine builds from the value names
 * in order, is rebuilt when the enum reads new values from XML through its own handler.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * The define text of an enumerate follows the values read last.
 */
public class DBEnumDefineTest
{
    @Test
    public void defineFollowsValuesReadFromXml() throws Exception
    {
        DBEnum type = new DBEnum(null);
        type.addValue("on", 0);
        type.addValue("off", 1);
        assertEquals(AltaTypeEnum.toDefine(Arrays.asList("on", "off")), type.getValue());

        // Reading this XML must replace the values added above rather than append to them, so that
        // afterwards the define holds low and high only, with no trace of on and off.
        String xml = "<cec.type.enum>\n  <enum.field value='low'/>\n  <enum.field value='high'/>\n</cec.type.enum>\n";
        SAXParserFactory.newInstance().newSAXParser().parse(
            new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), type.createXMLHandler(null, null));

        assertEquals(AltaTypeEnum.toDefine(Arrays.asList("low", "high")), type.getValue());
    }
}
