package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX Handler for XML Arbor 5.1 file
 * Event part handler
 */

public class SA51EventHandler extends AbstractSA51Handler implements SA51Constant {
    /** Law Handler */
    private SA51LawHandler _lawHandler;

    /** Law */
    private Law _law;

    /** Name */
    private String _name;

    /** List of children name */
    private List<String> _children = new ArrayList<String>();

    /** Event type (gate) */
    private FTDefinition.Type _type;

    /** Comment */
    private String _comment;

    /** Number of children for a k/n gate */
    private int _atLeast;

    /** Event state */
    private String _state;

    /** Inspected property */
    private Param _inspected;

    /** IsInFlightTest property */
    private Param _isInFlightTested;

    /** Genericity */
    private boolean _generic = false;

    /** Genericity extention */
    private String _genericExtention;

    /** CCF Event */
    private String _currCCF;

    /** List of attributes */
    private List<Attribute> _attributes = new ArrayList<Attribute>();

    /** BTP Reference */
    private String _btpRef;

    /** Subtree link */
    private String _subtreeLink;

    /** Indicate if subtree link must be Unlink */
    private String _isUnlink;

    /** Indicate if tree is a DSF */
    private boolean _isDSF;

    /** Attribute name for parameter/value */
    private String _attribute;

    /** Value for parameter/value */
    private String _value;

    /**
     * Returns name of attribute
     * @return name of attribute
     */
    public String getAttrName() {
        return _attribute;
    }

    /**
     * Returns value of attribute
     * @return value of attribute
     */
    public String getAttrVal() {
        return _value;
    }

    /**
     * Indicate if the event is a leaf
     * @return <code>true</code> if the event is a leaf
     */
    public boolean isLeaf() {
        return _children.isEmpty();
    }

    /**
     * Return the name of the event
     * @return name of the event
     */
    public String getName() {
        return _name;
    }

    /**
     * Return the comment
     * @return the comment
     */
    public String getLabel() {
        return _comment;
    }

    /**
     * Return the law of the event
     * @return law of the event
     */
    public Law getLaw() {
        return _law;
    }

    /**
     * Return list of name of children
     * @return list of name of children
     */
    public List<String> getChildren() {
        return _children;
    }

    /**
     * Return the type of the event
     * @return type of the event
     */
    public FTDefinition.Type getType() {
        return _type;
    }

    /**
     * Return number of children for a k/n gate
     * @return number of children for a k/n gate
     */
    public int getAtLeast() {
        return _atLeast;
    }

    /**
     * Return state of the event
     * @return state of the event
     */
    public String getState() {
        return _state;
    }

    /**
     * Return parameter inspected of the event
     * @return parameter inspected of the event
     */
    public Param getInspected() {
        return _inspected;
    }

    /**
     * Return parameter IsInFlightTest of the event
     * @return parameter IsInFlightTest of the event
     */
    public Param getInFlightTest() {
        return _isInFlightTested;
    }

    /**
     * Indicate if the event is generic
     * @return <code>true</code> if the event is generic
     */
    public boolean getGenericity() {
        return _generic;
    }

    /**
     * Return the genericity extention
     * @return genericity extention
     */
    public String getGenericExtention() {
        return (_genericExtention == null) ? "" : _genericExtention;
    }

    /**
     * Return the CCF Event
     * @return CCF Event
     */
    public String getCCFEvent() {
        return _currCCF;
    }

    /**
     * Return list of attributes
     * @return list of attributes
     */
    public List<Attribute> getAttrs() {
        return _attributes;
    }

    /**
     * Return the BTP reference of the event
     * @return BTP reference of the event
     */
    public String getBTPRef() {
        return _btpRef;
    }

    /**
     * Return the subtree link of the event
     * @return subtree link of the event
     */
    public String getSubtreeLink() {
        return _subtreeLink;
    }

    /**
     * Return true if tree must be Unlink
     * @return true if tree must be Unlink
     */
    public String getIsUnlink() {
        return _isUnlink;
    }

    /**
     * Verify if the tree is a DSF
     * @return <code>true</code> if the tree is a DSF
     */
    public boolean isDSF() {
        return _isDSF;
    }

    /**
     * Class that contains name and values of attributes
     */
    public class Attribute {
        /** Attribute name */
        private String _nameAttr;

        /** Attribute value */
        private String _valueAttr;

        /**
         * Get attribute name
         * @return attribute name
         */
        public String getName() {
            return _nameAttr;
        }

        /**
         * Get attribute value
         * @return attribute value
         */
        public String getValue() {
            return _valueAttr;
        }

        /**
         * Constructor with object parameter
         * @param name   attribute name
         * @param value  attribute value
         */
        public Attribute(String name, String value) {
            _nameAttr = name;
            _valueAttr = value;
        }

        @Override
        public String toString() {
            return _nameAttr + " with value: " + _valueAttr;
        }
    }

    // Contructor
    public SA51EventHandler(String name, SA51Handler handler) {
        super(handler);
        _name = name;
    }

    @Override
    public void startAction(String action, Map<String, String> parameters, boolean change) throws SAXException {
        // While a law handler is active, every tag is passed to it until it reports its end, so
        // tags nested in a law are never seen as event tags.
        if (_lawHandler != null) {
            _lawHandler.startAction(action, parameters, true);

        } else if (SA51Utils.INDEX_LAWS.containsKey(action)) {
            _lawHandler = new SA51LawHandler(action, getHandler());
            _lawHandler.startAction(action, parameters, change);

        } else if ("OPERATOR".equals(action)) {
            String gateType = getAttribute(parameters, "NAME");
            // Gate names come from INDEX_GATES. An unknown name leaves _type null, and a missing
            // NAME throws here.
            _type = INDEX_GATES.get(gateType);

            if (gateType.equals("N")) {
                // Only the k/n gate reads VALUE. A missing or non-integer value throws
                // NumberFormatException.
                _atLeast = Integer.parseInt(getAttribute(parameters, "VALUE"));
            }

        } else if ("GENERICITY".equals(action)) {
            _generic = Boolean.parseBoolean(getAttribute(parameters, "IS_GENERIC"));
            _genericExtention = getAttribute(parameters, "NAME");

        } else if ("ATTRIBUTE_INSTANCE".equals(action)) {
            Attribute attr = new Attribute(getAttribute(parameters, "NAME"), getAttribute(parameters, "VALUE"));
            _attributes.add(attr);

        } else if ("EVENT".equals(action)) {
            // The EVENT tag resets genericity and both parameters, so values from an earlier tag
            // never leak into this one.
            _currCCF = getAttribute(parameters, "CCF_REF");
            _generic = false;
            _inspected = null;
            _isInFlightTested = null;

            _comment = getValidDesc(getAttribute(parameters, "COMMENT"));
            _state = getAttribute(parameters, "STATE");
            _btpRef = getAttribute(parameters, "BTP_REF");

            String inspected = getAttribute(parameters, "ISINSPECTED");
            if (inspected != null) {
                try {
                    // A numeric value becomes a constant parameter. Any other text is looked up as
                    // a named parameter, and a warning is logged if that lookup returns null.
                    double d = Double.parseDouble(inspected);
                    _inspected = new ParamValue(null, d);
                } catch (Exception e) {
                    _inspected = getParameter(getCeciFactory(), inspected, action, "ISINSPECTED");
                    if (_inspected == null) {
                        warning(new SAXParseException(ResMsgSA51.msgFormat("MSG_ERR_PARAMETER", inspected), getLocator()));
                    }
                }
            } else {
                // ISINFLIGHTTESTED is read only when ISINSPECTED is absent, so at most one of the
                // two is set.
                String expected = getAttribute(parameters, "ISINFLIGHTTESTED");
                if (expected != null) {
                    try {
                        double d = Double.parseDouble(expected);
                        _isInFlightTested = new ParamValue(null, d);
                    } catch (Exception e) {
                        _isInFlightTested = getParameter(getCeciFactory(), expected, action, "ISINFLIGHTTESTED");
                        if (_isInFlightTested == null) {
                            warning(new SAXParseException(ResMsgSA51.msgFormat("MSG_ERR_PARAMETER", expected), getLocator()));
                        }
                    }
                }
            }

        } else if ("SUBTREE".equals(action)) {
            _subtreeLink = getAttribute(parameters, "NAME");
            _isUnlink = getAttribute(parameters, "ISUNLINKSUBTREE");
            // A missing DSF attribute means false. Any text other than "true", ignoring case, also
            // gives false.
            _isDSF = (getAttribute(parameters, "DSF") != null) ? Boolean.parseBoolean(getAttribute(parameters,
                                                                                                   "DSF"))
                                                              : false;
        }
    }

    @Override
    public boolean endAction(String action, Map<String, String> parameters, String text) throws SAXException {
        // While a law is open, tags go to its law handler first. The handler is cleared once it
        // reports the end of its law.
        if ((_lawHandler != null) && _lawHandler.endAction(action, parameters, text)) {
            _law = _lawHandler.getLaw();
            // The modifier law is attached to the main law only when present, so _law never gets a
            // null modifier set here.
            Law modifier = _lawHandler.getModifier();

            if (modifier != null) {
                _law.setModifierLaw(modifier);
            }
            _lawHandler = null;

        } else if ("CHILD".equals(action)) {
            _children.add(text);

        } else if ("EVENT".equals(action)) {
            // Returning true tells the parent handler that this event is complete and its getters
            // can be read.
            return true;
        }

        return false;
    }

    @SuppressWarnings("javadoc")
    public static Map<String, FTDefinition.Type> INDEX_GATES = new LinkedHashMap<String, FTDefinition.Type>();

    static {
        INDEX_GATES.put("AND", FTDefinition.Type.AND);
        INDEX_GATES.put("NAND", FTDefinition.Type.NAND);
        INDEX_GATES.put("OU", FTDefinition.Type.OR);
        INDEX_GATES.put("NOR", FTDefinition.Type.NOR);
        INDEX_GATES.put("XOR", FTDefinition.Type.XOR);
        INDEX_GATES.put("NXOR", FTDefinition.Type.NXOR);
        INDEX_GATES.put("NOT", FTDefinition.Type.NOT);
        INDEX_GATES.put("ITE", FTDefinition.Type.ITE);
        INDEX_GATES.put("N", FTDefinition.Type.KOFN);
    }
}
