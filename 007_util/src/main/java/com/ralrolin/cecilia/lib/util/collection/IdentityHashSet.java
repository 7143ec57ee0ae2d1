package com.ralrolin.cecilia.lib.util.collection;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Set that compares its elements by identity (==), not by equals.
 *
 * @param <E> the type of the elements
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

    /**
     * The values only mark presence. The identity map gives the set its == comparison.
     */
    private final Map<E, Boolean> _map = new IdentityHashMap<E, Boolean>();

    @Override
    public boolean add(E e) {
        // put returns the previous value, and that value is never null here, so null means the
        // element was new.
        return _map.put(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        return _map.remove(o) != null;
    }

    @Override
    public boolean contains(Object o) {
        return _map.containsKey(o);
    }

    @Override
    public void clear() {
        _map.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return _map.keySet().iterator();
    }

    @Override
    public int size() {
        return _map.size();
    }
}
