package com.ralrolin.cecilia.lib.util.xmlparser;

import com.ralrolin.cecilia.lib.util.TestUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DiffFMEA reads an FMEA file through xmlParser (over xmlLexer): START/STOP nodes by element name,
 * attributes with quotes and entities removed, a self-closed element gives START then STOP.
 */
public class xmlParserTest extends TestUtility {

    /** folder of the files the test writes, removed after the test */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void testNodesOfSmallFile() throws Exception {
        File file = new File(_tmp.newFolder(), "fmea.xml");
        // Covers a processing instruction, a comment, both kinds of quotes, spaces around "=", an
        // entity and a self-closed element.
        Files.write(file.toPath(), ("<?xml version='1.0'?>\n<!-- FMEA -->\n<fmea>\n"
                + "  <event name=\"e1\" fired='yes'>\n    <state name = \"a&amp;b\" init=\"0\" value='1'/>\n  </event>\n"
                + "</fmea>\n").getBytes(StandardCharsets.ISO_8859_1));

        List<String> seen = new ArrayList<String>();
        String stateName = null;
        xmlParser parser = new xmlParser(file);
        try {
            xmlNode node;
            // The end of the file is an ENDSTREAM node.
            while ((node = parser.nextNode()).getType() != xmlTypeNode.ENDSTREAM) {
                if (node.getType() == xmlTypeNode.START || node.getType() == xmlTypeNode.STOP) {
                    seen.add(node.getType() + " " + node.getValue());
                } else if (node.getType() != xmlTypeNode.TEXT) {
                    seen.add(node.getType() + " " + node.getValue().trim());
                }
                if (node.getType() == xmlTypeNode.START && "state".equals(node.getValue())) {
                    stateName = node.getAttrib("name");
                    // Single quotes are removed like double quotes.
                    Assert.assertEquals("1", node.getAttrib("value"));
                }
            }
        } finally {
            // Closed in finally, so the file is released even when an assertion fails.
            parser.close();
        }
        // The self-closed state gives START then STOP, with no TEXT between.
        Assert.assertEquals(Arrays.asList("PROCESS xml version='1.0'", "COMMENT FMEA", "START fmea", "START event",
                "START state", "STOP state", "STOP event", "STOP fmea"), seen);
        // "&amp;" is decoded and the spaces around "=" are ignored.
        Assert.assertEquals("a&b", stateName);
    }

    /** The callers of DiffFMEA catch xmlException: an end tag with no open element must give one. */
    @Test(expected = xmlException.class)
    public void testEndTagWithNoOpenElement() throws Exception {
        File file = new File(_tmp.newFolder(), "fmea.xml");
        Files.write(file.toPath(), "</fmea>\n".getBytes(StandardCharsets.ISO_8859_1));
        xmlParser parser = new xmlParser(file);
        try {
            // Reads to the end; the test fails if no xmlException comes before ENDSTREAM.
            while (parser.nextNode().getType() != xmlTypeNode.ENDSTREAM) {
            }
        } finally {
            parser.close();
        }
    }
}
