/*
 * Attribute keyed by a type and name pair, with shared static keys for the known FIELD names. A
 * value starts as the constructor's String and can be replaced by a BooleanExpression through
 * setValue, which BooleanEvt later reads back by casting. Alias attributes report TRUE as their
 * value and compare equal once their keys match.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;

public class BooleanAttribute implements Attr {

    public static final String FLD_LABEL = "label";
    public static final String FLD_LAW = "law";
    public static final String FLD_STATE = "state";
    public static final String FLD_STATE_TRUE = "1";
    public static final String FLD_STATE_FALSE = "2";
    public static final String FLD_INSPECTED = "inspected";
    public static final String FLD_UNAVERAGE = "unaverage";
    public static final String FLD_INFLIGHT = "inflight";
    public static final String FLD_GENERIC = "generic";
    public static final String FLD_FRB = "frb";
    public static final String FLD_EQUIV = "equiv";
    public static final String FLD_FMEA = "fmea";
    public static final String FLD_GSR = "gsr";

    /**
     * Each key is built once with type FIELD, so lookups such as getAttribute(KEY_LAW) rely on
     * DefaultKey equality rather than identity.
     */
    public static final Key KEY_LABEL = new DefaultKey(AttrType.FIELD, FLD_LABEL);
    public static final Key KEY_LAW = new DefaultKey(AttrType.FIELD, FLD_LAW);
    public static final Key KEY_STATE = new DefaultKey(AttrType.FIELD, FLD_STATE);
    public static final Key KEY_INSPECTED = new DefaultKey(AttrType.FIELD, FLD_INSPECTED);
    public static final Key KEY_UNAVERAGE = new DefaultKey(AttrType.FIELD, FLD_UNAVERAGE);
    public static final Key KEY_INFLIGHT = new DefaultKey(AttrType.FIELD, FLD_INFLIGHT);
    public static final Key KEY_GENERIC = new DefaultKey(AttrType.FIELD, FLD_GENERIC);
    public static final Key KEY_FRB = new DefaultKey(AttrType.FIELD, FLD_FRB);
    public static final Key KEY_EQUIV = new DefaultKey(AttrType.FIELD, FLD_EQUIV);
    public static final Key KEY_FMEA = new DefaultKey(AttrType.FIELD, FLD_FMEA);
    public static final Key KEY_GSR = new DefaultKey(AttrType.FIELD, FLD_GSR);

    Key _key;
    /**
     * Declared as Object because it holds either the constructor's String or a BooleanExpression
     * set later; callers casting to BooleanExpression need setValue to have run first.
     */
    Object _value;

    public BooleanAttribute(Key key, String value) {
        super();
        _key = key;
        _value = value;
    }

    public BooleanAttribute(AttrType type, String name, String value) {
        super();
        _key = new DefaultKey(type, name);
        _value = value;
    }

    @Override
    public Key getKey() {
        return _key;
    }

    /**
     *
     * @return type
     */
    public AttrType getType() {
        return _key.getType();
    }

    /**
     *
     * @return name
     */
    public String getName() {
        return _key.getName();
    }

    @Override
    public Object getValue() {
        // For ALIAS keys the stored value is ignored, so an alias built with any string, even
        // null, still reads as TRUE.
        if (AttrType.ALIAS == getType()) {
            return Boolean.TRUE;
        }
        return _value;
    }

    public void setValue(BooleanExpression booleanExpression) {
        _value = booleanExpression;
    }

    /**
     * Compares by key, then by value (aliases are equal once keys match).
     */
    public int compareTo(Attr o) {
        // Keys decide the order first; values are only consulted for ties.
        int result = getKey().compareTo(o.getKey());

        if( result != 0 ) {
            return result;
        }
        if( getKey().getType()==AttrType.ALIAS ) {
            return 0;
        }
        // A null stored value makes this call throw NullPointerException, since equals is called
        // on it.
        if( _value.equals(o.getValue())) {
            return 0;
        }
        // The fallback compares text forms, so values "10" and "9" order with "10" first because
        // '1' sorts before '9'.
        return _value.toString().compareTo(o.getValue().toString());
    }

}
