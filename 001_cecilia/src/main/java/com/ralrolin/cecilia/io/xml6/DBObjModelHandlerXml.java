/*
 * Rebuilds the content of one cec.model element as text while it is parsed. The primary start
 * validates the nature, format, crc and encoding attributes, keeps them for the getters, and
 * creates the buffer; for XML or ZML format the buffer opens with an XML prolog. In XML format
 * each nested element is then written back into the buffer with two-space indentation per depth.
 * Each opening tag is left unclosed until a child, text or its own end decides how to close it,
 * and _withChildren records that decision per depth. The closing cec.model appends its trimmed
 * text and returns true.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Arrays;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DBObjModelHandlerXml extends SAXWrapHandler implements DBFolderXmlConstant {


    public DBObjModelHandlerXml(DBLogs.DBLogsManager logMng, Locator locator) {
        super(logMng, locator);
    }

    String _nature;
    String _format;
    String _encoding = "";
    String _crc = "";
    /**
     * Null until the primary start creates it, so getBuffer can only be used after cec.model has
     * been opened.
     */
    StringBuilder _buffer;
    /**
     * Depth of the next nested element: 0 for a direct child of cec.model.
     */
    int _indentLvl;
    /**
     * One flag per open depth, true once the element at that depth has a child; 16 matches the
     * INDENT table, and the array grows when nesting goes deeper.
     */
    boolean[] _withChildren = new boolean[16];

    public String getNature() {
        return _nature;
    }

    public String getFormat() {
        return _format;
    }

    public String getEncoding() {
        return _encoding;
    }

    public String getCRC() {
        return _crc;
    }

    public String getBuffer() {
        return _buffer.toString();
    }

    boolean _eoChildHandler = false;

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean primary) throws SAXException {
        if (primary) {
            if (!"cec.model".equals(key)) {
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", "cec.model"), getLocator()));
            }

            // Nature must pass verifyNature. When the system property
            // cecilia.import.Xml6AutoCorrectName is true and the value starts with
            // associated.file, a converted name is tried instead. That name is kept only if
            // verifyName returns 0; otherwise an attribute format error is reported.
            _nature = readName(key, "nature", attrs);
            if (!DBObjModel.verifyNature(_nature, false)) {
                if (Boolean.getBoolean("cecilia.import.Xml6AutoCorrectName") && _nature.startsWith("associated.file")) {
                    String nature = DBFactory.convertName(_nature);
                    if (DBFactory.verifyName(nature) != 0) {
                        error(new SAXParseException(
                                ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "nature", _nature),
                                getLocator()));
                    } else {
                        _nature = nature;
                    }

                } else {
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "nature",
                            _nature), getLocator()));
                }
            }

            _format = readName(key, "format", attrs);
            if (!DBObjModel.verifyFormat(_format)) {
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "format",
                        _format), getLocator()));
            }

            // crc and encoding are optional: an absent or empty value leaves the field at its
            // empty-string default, and a value that fails verification is reported and not kept.
            String crc = attrs.get("crc");
            if (crc != null && !crc.isEmpty()) {
                if (!DBObjModel.verifyCRC(crc)) {
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key, "crc",
                            crc), getLocator()));
                } else {
                    _crc = crc;
                }
            }

            String encoding = attrs.get("encoding");
            if (encoding != null && !encoding.isEmpty()) {
                if (!DBObjModel.verifyEncoding(encoding)) {
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key,
                            "encoding", encoding), getLocator()));
                } else {
                    _encoding = encoding;
                }
            }

            _buffer = new StringBuilder(4096);
            _indentLvl = 0;
            // ZML gets the same prolog as XML and is then switched to XML, so later events and
            // getFormat see XML.
            if (_format.equals("ZML") || _format.equals("XML")) {
                _buffer.append("<?xml version='1.0'?>\n");
            }
            if (_format.equals("ZML")) {
                _format = "XML";
            }

        } else if (_format.equals("XML")) {
            // The parent's tag was written without its closing bracket, so its first child closes
            // it with > and a newline. The parent is then marked as having children, so later
            // siblings skip this step.
            if (_indentLvl > 0 && !_withChildren[_indentLvl - 1]) {
                _buffer.append(">\n");
                _withChildren[_indentLvl - 1] = true;
            }

            // Grows the array before this depth's flag is written; doubling the 16 slots gives 32
            // when depth 16 opens.
            if (_indentLvl >= _withChildren.length) {
                _withChildren = Arrays.copyOf(_withChildren, _withChildren.length * 2);
            }
            _buffer.append(indent(_indentLvl)).append("<").append(key);
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                _buffer.append(" ").append(attr.getKey()).append("='");
                DBObjectXmlUtility.appendXML(_buffer, attr.getValue());
                _buffer.append("'");

            }
            _withChildren[_indentLvl] = false;
            _indentLvl++;
        } else {
            errorElementUnknown(key);
        }
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXException {

        // Only text that remains after trimming is added, so whitespace-only content adds nothing.
        // Returning true marks cec.model as the element that ends this handler.
        if ("cec.model".equals(key)) {
            // final element

            String myText = txt.trim();
            if (myText.length() > 0) {
                _buffer.append(myText);
            }

            return true;
        }

        if (_format.equals("XML")) {

            _indentLvl--;
            // With text, the tag is closed with > unless a child already closed it, and the text
            // stays on the same line. Blanks after a trailing newline are cut back to that newline
            // before appendXML, so they are not copied in front of the closing tag.
            if (txt.trim().length() > 0) {

                if (!_withChildren[_indentLvl]) {
                    _buffer.append(">");
                }

                String trim = trimAfterLastCR(txt);
                if (trim != null) {
                    DBObjectXmlUtility.appendXML(_buffer, trim);
                } else {
                    DBObjectXmlUtility.appendXML(_buffer, txt);
                }

                _buffer.append("</").append(key).append(">\n");
            } else {
                // Without text, a childless element becomes self-closing, e.g. <a x='1'/>, while
                // one with children gets an indented closing tag on its own line.
                if (!_withChildren[_indentLvl]) {
                    _buffer.append("/>\n");
                } else {
                    _buffer.append(indent(_indentLvl)).append("</").append(key).append(">\n");
                }

            }
        }

        return false;
    }

    private static String[] INDENT = {
            "",
            "  ",
            "    ",
            "      ",
            "        ",
            "          ",
            "            ",
            "              ",
            "                ",
            "                  ",
            "                    ",
            "                      ",
            "                        ",
            "                          ",
            "                            ",
            "                              "

                                          };

    /**
     * Depths 0 to 15 come from the table; deeper levels are built at two spaces per level, e.g. 17
     * gives 34 spaces.
     */
    private static String indent(int lvl) {
        if (lvl < INDENT.length) {
            return INDENT[lvl];
        }
        StringBuilder sb = new StringBuilder(lvl * 2);
        for (int i = 0; i < lvl; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }

    /**
     * Trime un CR au bout de la chaine s'il n'y a que des BL apres et renvoie le debut de la chaine sinon null
     */
    private static String trimAfterLastCR(String txt) {

        // Example: toto, newline, toti, newline and five blanks returns the text up to and
        // including the last newline. A text ending in a bare newline gives null because its tail
        // has length 1, and so does one with non-blank text after the last newline.
        int pos = txt.lastIndexOf('\n');
        if (pos == -1) {
            return null;
        }
        String eos = txt.substring(pos);
        if (eos.length() > 1 && eos.trim().isEmpty()) {
            return txt.substring(0, pos + 1);
        }

        return null;

    }

    // -------------------------------------------------------------------
    // Debug
    // -------------------------------------------------------------------

    private static void debug(String txt) {
        String trim = trimAfterLastCR(txt);
        if (trim != null) {
            System.out.println(trim + "|");
        } else {
            System.err.println("Don't matche");
        }
    }

    /**
     * Runs trimAfterLastCR on three samples. Only the first matches and is printed with a |
     * marker; the other two print Don't matche on standard error.
     */
    public static void debug(String[] args) {
        debug("toto\ntoti\n     ");
        debug("toto\ntoti");
        debug("toto\ntoti\n");

    }

}
