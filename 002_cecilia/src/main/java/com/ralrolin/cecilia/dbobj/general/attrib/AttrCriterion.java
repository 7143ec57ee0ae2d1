/*
 * Describes a search condition on one attribute, made of a key, an operator and a text value, and
 * tests attributes against it. Construction precomputes a helper from the text, either a compiled
 * regex for STRING with MATCH or a parsed double for NUMBER, which match then reuses. ALIAS
 * criteria ignore operator and data in equality, hashing and XML, so they match any attribute
 * whose key equals theirs. saveToXML and loadFromXML write and read the name, type, op and data
 * attributes named in Attr.
 */
package com.ralrolin.cecilia.dbobj.general.attrib;

import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AttrCriterion {
    /**
     * Shared instance with null operator and data. Its key type is STRING, and match never returns
     * true for it because no operator case applies.
     */
    public static AttrCriterion DEFAULT_ATTRCRITERION = new AttrCriterion(new Attr.DefaultKey(AttrType.STRING, "default"), null, null);
    private static Logger _LOG = Logger.getLogger(AttrCriterion.class.getPackage().getName());
    Attr.Key _key;
    String _data;
    /**
     * Holds the result of compilUtil: a Pattern, a Double, or null when neither applies or the
     * regex failed to compile.
     */
    Object _util;
    Operator _op;

    /**
     * Operator provide list of available operator
     */
    public enum Operator {
        EQ("=="),
        NEQ("!="),
        LEQ("<="),
        LT("<"),
        GEQ(">="),
        GT(">"),
        MATCH("#");

        /**
         * Symbol shown by toString, such as "<=" for LEQ; XML stores the constant name instead.
         */
        String _keyLabel;

        Operator(final String keyLabel) {
            _keyLabel = keyLabel;
        }

        public String getLabel() {
            return _keyLabel;
        }
    }

    /**
     * Create AttrCriterion using an other as a template
     *
     * @param src criterion to copy
     */
    public AttrCriterion(final AttrCriterion src) {
        // The key is shared with the source, while the helper is rebuilt from the data rather than
        // copied.
        _key = src._key;
        _op = src._op;
        _data = src._data;
        compilUtil();
    }

    public AttrCriterion getCopy() {
        return new AttrCriterion(this);
    }

    /**
     * Create AttrCriterion for an attribute
     *
     * @param key  name and type of attribute
     * @param op   Operator to match with the value of an Attribut
     * @param data value use by operator Operator to match with the value of an Attribut
     */
    public AttrCriterion(final Attr.Key key, final Operator op, final String data) {
        _key = key;
        _op = op;
        _data = data;
        compilUtil();
    }

    /**
     * Must run after _op and _data are set, since it reads both; each constructor calls it last.
     */
    private void compilUtil() {
        switch (getType()) {
            case STRING -> {
                if (getOperator() == Operator.MATCH) {
                    try {
                        _util = Pattern.compile(_data);
                    } catch (Exception e) {
                        _LOG.log(Level.INFO, "Critere de recherche avec expression reguliere impossible : " + _data, e);
                    }
                }
            }
            // Data for a NUMBER criterion is parsed once, so "3.5" becomes 3.5; unlike the regex
            // case, a parse failure is not caught, so the constructor throws.
            case NUMBER -> _util = Double.parseDouble(_data);
        }
    }

    public Attr.Key getKey() {
        return _key;
    }

    public AttrType getType() {
        return _key.getType();
    }

    public String getName() {
        return _key.getName();
    }

    public String getData() {
        return _data;
    }

    public Operator getOperator() {
        return _op;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AttrCriterion)) {
            return false;
        }
        final AttrCriterion other = (AttrCriterion) obj;
        if (_key.getType() != other._key.getType()) {
            return false;
        }
        if (!_key.getName().equals(other._key.getName())) {
            return false;
        }
        // For ALIAS only type and name count, so two alias criteria with different operators or
        // data are equal; hashCode skips the same fields to stay consistent.
        if (_key.getType() != AttrType.ALIAS) {
            if (_op != other._op) {
                return false;
            }
            if (!Objects.equals(_data, other._data)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multipliers 3, 5 and 7 mix the fields in order; op and data go through Objects.hashCode
        // so null values hash to zero.
        int hashCode = _key.getType().hashCode();
        hashCode = hashCode * 3 + _key.getName().hashCode();
        if (_key.getType() != AttrType.ALIAS) {
            hashCode = hashCode * 5 + Objects.hashCode(_op);
            hashCode = hashCode * 7 + Objects.hashCode(_data);
        }
        return hashCode;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(getName());
        // Renders, for example, title == "abc", size >= 10, color != 'red' or link #; FIELD keys
        // print the name only.
        switch (getType()) {
            case STRING -> {
                sb.append(" ");
                sb.append(_op == null ? "" : _op.getLabel());
                sb.append(" \"");
                sb.append(_data);
                sb.append("\"");
            }
            case NUMBER -> {
                sb.append(" ");
                sb.append(_op.getLabel());
                sb.append(" ");
                sb.append(_data);
            }
            case ALIAS -> sb.append(" #");
            case ENUM -> {
                sb.append(" ");
                sb.append(_op.getLabel());
                sb.append(" '");
                sb.append(_data);
                sb.append("'");
            }
        }
        return sb.toString();
    }

    public boolean match(final Attr attr) {
        // Key equality uses the attribute key's equals, so a DefaultKey matches on type and name;
        // any mismatch rejects before the value is examined.
        if (!attr.getKey().equals(_key)) {
            return false;
        }
        switch (getType()) {
            case STRING -> {
                if (getOperator() == null) {
                    return false;
                }
                // STRING supports only EQ, NEQ and MATCH; any other operator leaves the inner
                // switch and ends at the final return false.
                switch (getOperator()) {
                    case EQ:
                        return attr.getValue().equals(_data);
                    case NEQ:
                        return !attr.getValue().equals(_data);
                    case MATCH:
                        if (_util == null) {
                            return false;
                        }
                        // Uses matches, so the whole value must fit the pattern: with data "a.c",
                        // "abc" matches but "xabc" does not.
                        return ((Pattern) _util).matcher(attr.getValue().toString()).matches();
                }
            }
            case NUMBER -> {
                final double attrDbl;
                final double critDbl;
                try {
                    // The attribute value is parsed on each call; a value such as "n/a" throws
                    // NumberFormatException, which is caught and makes the result false.
                    attrDbl = Double.parseDouble(attr.getValue().toString());
                    critDbl = (Double) _util;
                    switch (getOperator()) {
                        case EQ:
                            // Compares primitive doubles, so 10 and 10.0 are equal.
                            return attrDbl == critDbl;
                        case NEQ:
                            return attrDbl != critDbl;
                        case LEQ:
                            return attrDbl <= critDbl;
                        case LT:
                            return attrDbl < critDbl;
                        case GEQ:
                            return attrDbl >= critDbl;
                        case GT:
                            return attrDbl > critDbl;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            case ALIAS -> {
                // An alias criterion matches as soon as the keys are equal; its value is never
                // read.
                return true;
            }
            case ENUM -> {
                switch (getOperator()) {
                    case EQ:
                        return attr.getValue().equals(_data);
                    case NEQ:
                        return !attr.getValue().equals(_data);
                }
            }
        }
        // Reached by FIELD keys and by operators a type does not handle, for example LT on an
        // ENUM.
        return false;
    }

    public void saveToXML(final Appendable output) throws IOException {
        output.append(" name='").append(XMLWriter.toXML(getName())).append("'");
        output.append(" type='").append(XMLWriter.toXML(getType().toString())).append("'");
        // Alias criteria write only name and type, which loadFromXML turns back into a criterion
        // with a null operator and data.
        if (getType() != AttrType.ALIAS) {
            output.append(" op='").append(XMLWriter.toXML(getOperator().toString())).append("'");
            output.append(" data='").append(XMLWriter.toXML(getData())).append("'");
        }
    }

    public static AttrCriterion loadFromXML(final Element xmlElt) throws SAXException, IOException {
        final String attrName = xmlElt.getAttribute(Attr.XML_ATTR_NAME);
        final String attrType = xmlElt.getAttribute(Attr.XML_ATTR_TYPE);

        final AttrType type = AttrType.valueOf(attrType);
        if (type == null) {
            throw new SAXException("Value of attribute '" + Attr.XML_ATTR_TYPE + "' unknown : " + attrType + " !");
        }
        final Attr.Key key = new Attr.DefaultKey(type, attrName);
        // Non-alias elements must carry op as an Operator constant name, such as GEQ, not its
        // label.
        if (type != AttrType.ALIAS) {
            final String attrOp = xmlElt.getAttribute(Attr.XML_ATTR_OP);
            final String attrData = xmlElt.getAttribute(Attr.XML_ATTR_DATA);

            final Operator op = Operator.valueOf(attrOp);
            if (op == null) {
                throw new SAXException("Value of attribute '" + Attr.XML_ATTR_OP + "' unknown : " + attrOp + " !");
            }
            return new AttrCriterion(key, op, attrData);
        } else {
            return new AttrCriterion(key,null, null);
        }
    }
}
