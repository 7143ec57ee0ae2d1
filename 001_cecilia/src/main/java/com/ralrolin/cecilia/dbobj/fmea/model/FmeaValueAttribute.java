package com.ralrolin.cecilia.dbobj.fmea.model;

/**
 * An attribute whose value can be changed after it is created.
 */
public class FmeaValueAttribute extends FmeaAttribute {
    public FmeaValueAttribute(Object value) {
        super(value);
    }

    /**
     * Sets the value.
     * @param value The value to set
     */
    public void setValue(Object value) {
        // Replaces the value and fires no change notification.
        this._value = value;
    }
}
