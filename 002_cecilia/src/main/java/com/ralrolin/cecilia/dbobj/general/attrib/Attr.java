/*
 * Models an attribute as a key, made of a type plus a name, and a value, with DefaultKey as the
 * concrete key. Keys are equal, hash and sort on type and name alone, and the static helpers
 * search a map's key set for such a pair. DefaultKey also writes and reads that pair as name and
 * type XML attributes.
 */
package com.ralrolin.cecilia.dbobj.general.attrib;

import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public interface Attr {

    /**
     * Attribute names looked up when keys and criteria are read from XML.
     */
    String XML_ATTR_TYPE = "type";
    String XML_ATTR_NAME = "name";
    String XML_ATTR_OP = "op";
    String XML_ATTR_DATA = "data";

    /**
     * Key provide the definition of a attribute
     */
    interface Key extends Comparable<Key> {

        AttrType getType();

        String getName();


        /**
         * Matches on type identity and name equality rather than calling equals, so it works
         * across Key implementations; returns false for an empty map.
         */
        static boolean containsAttribut(Map<? extends Key, Set<String>> attrs, Key attr) {
            boolean find = false;
            for (Key key : attrs.keySet()) {
                if (key.getType() == attr.getType() && key.getName().equals(attr.getName())) {
                    find = true;
                    break;
                }
            }

            return find;
        }

        /**
         * Runs the same scan but returns the map's own key instance, or null when none matches.
         */
        static Key findAttribut(Map<? extends Key, Set<String>> attrs, Key attr) {
            for (Key key : attrs.keySet()) {
                if (key.getType() == attr.getType() && key.getName().equals(attr.getName())) {
                    return key;
                }
            }
            return null;
        }
    }

    Key getKey();

    Object getValue();

    class DefaultKey implements Key {
        AttrType _type;
        String _name;

        public DefaultKey(AttrType type, String name) {
            _type = type;
            _name = name;
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append(_name).append(" {");
            // Adds a one-letter tag per type, so a STRING key named title prints as "title {s}".
            switch (_type) {
                case ALIAS -> buffer.append("a");
                case ENUM -> buffer.append("e");
                case FIELD -> buffer.append("f");
                case NUMBER -> buffer.append("n");
                case STRING -> buffer.append("s");
            }
            buffer.append("}");
            return buffer.toString();
        }

        @Override
        public int hashCode() {
            // Uses the same two fields that equals compares, so equal keys hash alike.
            return _type.hashCode() * 17 + _name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // Accepts any Key, so another implementation with the same type and name counts as
            // equal.
            if (!(obj instanceof Key)) {
                return false;
            }

            Key v = (Key) obj;
            if (_type != v.getType()) {
                return false;
            }
            return _name.equals(v.getName());
        }

        @Override
        public int compareTo(Key v) {
            // Orders by the type's declaration order, then alphabetically by name.
            int cmp = _type.ordinal() - v.getType().ordinal();
            if (cmp != 0) {
                return cmp;
            }
            return _name.compareTo(v.getName());
        }

        @Override
        public AttrType getType() {
            return _type;
        }

        @Override
        public String getName() {
            return _name;
        }

        public static void saveToXML(final Key attr, final Appendable output)
                throws IOException {
            // Writes escaped name and type attributes with leading spaces, for the caller to place
            // inside an element tag.
            output.append(" name='").append(XMLWriter.toXML(attr.getName())).append("'");
            output.append(" type='").append(XMLWriter.toXML(attr.getType().toString())).append("'");
        }

        public static Key loadFromXML(final Element xmlElt) throws SAXException, IOException {
            final String attrName = xmlElt.getAttribute(XML_ATTR_NAME);
            final String attrType = xmlElt.getAttribute(XML_ATTR_TYPE);

            final AttrType type = AttrType.valueOf(attrType);
            if (type == null) {
                throw new SAXException("Value of attribute '" + XML_ATTR_TYPE + "' unknown : " + attrType + " !");
            }
            return new DefaultKey(type, attrName);
        }
    }
}
