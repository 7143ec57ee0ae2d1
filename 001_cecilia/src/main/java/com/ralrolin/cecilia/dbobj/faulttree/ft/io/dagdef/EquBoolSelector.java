/*
 * Builds selectors that pick a set of names out of a given set, through static factories for an
 * empty selection, a full selection, a single name, and union, difference or intersection over a
 * list of other selectors. Operation selectors hold their argument selectors, so selectors can be
 * nested into trees.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.util.List;
import java.util.Set;

public abstract class EquBoolSelector {
    
    /**
     * Returns the set of names selected by this selector.
     */
    public abstract Set<String> getSelected(Set<String> selen) ;

    /**
     * Each factory creates a new instance on every call, and nothing is cached.
     */
    public static EquBoolSelector createEmptySelector() {
        return new AraliaSelectorEmpty();
    }
    
    public static EquBoolSelector createAllSelector() {
        return new AraliaSelectorAll();
    }
    
    public static EquBoolSelector createNamedSelector(String name) {
        return new AraliaSelectorName(name);
    }
    
    public static EquBoolSelector createUnionSelector(List<EquBoolSelector> args){
        return new AraliaSelectorOperation(AraliaSelectorOperation.Type.Union, args);
    }
    
    public static EquBoolSelector createDiffSelector(List<EquBoolSelector> args) {
        return new AraliaSelectorOperation(AraliaSelectorOperation.Type.Difference, args);
    }
    
    public static EquBoolSelector createInterSelector(List<EquBoolSelector> args) {
        return new AraliaSelectorOperation(AraliaSelectorOperation.Type.Intersection, args);
    }
}
