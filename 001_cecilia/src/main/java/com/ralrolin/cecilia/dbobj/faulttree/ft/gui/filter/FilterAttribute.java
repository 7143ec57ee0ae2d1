/*
 * Filters rows by their attributes: while selected, a row passes when any attribute supplied by
 * the subclass matches the configured criterion.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;

import java.util.Collection;

public abstract class FilterAttribute <T> extends FilterAbstract<T> {

    boolean _isSelect = false;
    AttrCriterion _attrCriterion;

    public FilterAttribute ( ) {
        super ( ResMsgVoc.getString( "VOC_ATTRIBUTE" )  );
    }

    public boolean isSelected () {
        return _isSelect;
    }

    public void setSelected ( boolean value ) {
        _isSelect = value;
    }

    public AttrCriterion getAttribute () {
        return _attrCriterion;
    }

    public void configure ( AttrCriterion attr ) {
        _attrCriterion = attr;
    }

    abstract public Collection<? extends Attr> getAttributes ( T row );

    public boolean filter (T row ) {
        // An unselected filter lets every row through, so it has no effect until setSelected(true)
        // is called.
        if ( _isSelect == false ) {
            return true;
        }
        Collection<? extends Attr> attrs = getAttributes ( row );
        // While selected, a row with a null or empty attribute collection is rejected without
        // consulting the criterion.
        if ( attrs == null || attrs.size () == 0 ) {
            return false;
        }
        for ( Attr attr : attrs ) {
            // configure must have been called before a selected filter sees a row with attributes,
            // because _attrCriterion is used here without a null check.
            if (_attrCriterion.match( attr ) ) {
                return true;
            }
        }
        return false;
    }

}
