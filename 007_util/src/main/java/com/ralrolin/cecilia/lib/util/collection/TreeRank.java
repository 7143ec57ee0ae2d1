package com.ralrolin.cecilia.lib.util.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A list kept sorted by a comparator, read by rank ({@link #get(int)}). {@link #add(Object)}
 * inserts the element at its place; elements that compare equal are kept, in the order they were
 * added.
 *
 * @param <E> the type of the elements
 */
public class TreeRank<E> extends AbstractList<E> {

    private final Comparator<? super E> _comparator;
    private final List<E> _elements = new ArrayList<E>();

    /**
     * @param comparator the order of the elements
     */
    public TreeRank(Comparator<? super E> comparator) {
        _comparator = comparator;
    }

    public Comparator<? super E> comparator() {
        return _comparator;
    }

    /**
     * Insert the element at its place, after the elements equal to it.
     */
    @Override
    public boolean add(E e) {
        int low = 0;
        int high = _elements.size();
        while (low < high) {
            // The unsigned shift keeps the midpoint right even when low + high overflows int.
            int mid = (low + high) >>> 1;
            // Using <= 0 moves past equal elements, so the new element goes after them and equal
            // elements keep their insertion order.
            if (_comparator.compare(_elements.get(mid), e) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        _elements.add(low, e);
        // Raising modCount makes iterators opened before the insertion fail fast.
        modCount++;
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            add(e);
        }
        // True for any non-empty collection, because add always inserts.
        return !c.isEmpty();
    }

    /**
     * The place is given by the order: the index is not accepted.
     */
    @Override
    public void add(int index, E element) {
        throw new UnsupportedOperationException("TreeRank keeps its own order");
    }

    @Override
    public E set(int index, E element) {
        throw new UnsupportedOperationException("TreeRank keeps its own order");
    }

    @Override
    public E get(int index) {
        return _elements.get(index);
    }

    @Override
    public E remove(int index) {
        // Removing by rank leaves the rest sorted, so it is allowed, unlike set and add at an
        // index.
        modCount++;
        return _elements.remove(index);
    }

    @Override
    public void clear() {
        modCount++;
        _elements.clear();
    }

    @Override
    public int size() {
        return _elements.size();
    }
}
