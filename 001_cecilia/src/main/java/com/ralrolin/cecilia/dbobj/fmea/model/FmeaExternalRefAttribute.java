package com.ralrolin.cecilia.dbobj.fmea.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This type of attribute is use when external references are load
 */
public class FmeaExternalRefAttribute extends FmeaAttribute {
    private Collection<ExternalFmeaReference> _externalReferences = new ArrayList<ExternalFmeaReference>();
    private boolean _computed = false;

    /**
     * Construct an empty external reference FmeaAttribute
     */
    public FmeaExternalRefAttribute() {
        _computed = false;
    }

    /**
     * Construct an external reference FmeaAttribute from existing external reference attributes
     *
     * @param externalReferences currently defined external references
     */
    public FmeaExternalRefAttribute(Collection<ExternalFmeaReference> externalReferences) {
        _externalReferences = externalReferences;
        _computed = false;
    }

    /**
     * Returns defined external references
     *
     * @return defined external references
     */
    public Collection<ExternalFmeaReference> getExternalReferences() {
        return _externalReferences;
    }

    /**
     * Change external references
     *
     * @param externalReferences external references
     */
    public void setExternalReferences(Collection<ExternalFmeaReference> externalReferences) {
        _externalReferences = externalReferences;
        _computed = false;
        _changeNotifier.changed(this);
    }

    /**
     * Returns computed value.
     */
    public Object getValue() {
        // The value is cached until the references are replaced. Changes made inside the
        // collection itself are not seen.
        if (!_computed) {
            computeNumericalValue();
        }
        return _value;
    }

    /**
     * Apply a function to all elements of a collection.
     */
    private void computeNumericalValue() {
        if (_externalReferences.isEmpty()) {
            // With no references the value is 0.0 and not null.
            _value = 0.0;
            _computed = true;
            return;
        }
        Iterator<ExternalFmeaReference> itr = _externalReferences.iterator();
        // A single reference returns its value unconverted, which may be null.
        _value = itr.next().getFmeaAttValue();
        while (itr.hasNext()) {
            _value = fun((Number) _value, (Number) itr.next().getFmeaAttValue());
        }
        _computed = true;
    }

    private Number fun(Number op1, Number op2) {
        return pointcarreApproximation(op1, op2);
    }

    private Number pointcarreApproximation(Number op1, Number op2) {
        if (op1 == null) {
            return op2;
        }
        if (op2 == null) {
            return op1;
        }
        // The combination is a + b - ab; for 0.2 and 0.5 this gives 0.6, and the result stays
        // within [0,1] when both inputs do.
        return op1.doubleValue() + op2.doubleValue() - op1.doubleValue() * op2.doubleValue();
    }




}
