/*
 * Holds the definition of one entity type: a key, a name set equal to that key at construction, a
 * map of attribute definitions keyed by attribute key, an optional default related entity
 * definition, and a sequence that numbers the names of new entities. Construction runs initKey,
 * which picks or records the key through a static counter shared by all instances, then adds an
 * attribute definition for the entity's own key before setting the name so that setName can find
 * it. Each mutator reports through the inherited change notifier after updating state. The
 * definition is written as XML through the tab-tracking writer or to any Appendable. It can be
 * duplicated with clone, which copies the attribute definitions, or overwritten with copy, which
 * shares them.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * This class describes entity definition.
 */
@SuppressWarnings("unchecked")
public class FmeaEntityDefinition extends FmeaObject implements FmeaSerializable {
    /**
     * Keys that initKey generates or recognises are this prefix followed by a number.
     */
    private static String prefix = "EntityDefinition";
    /**
     * Shared by every instance; after a numbered key n is seen it is above n, so keys generated
     * later use higher numbers.
     */
    private static int count = 0;

    /**
     * Never null after construction, because initKey generates one when null is passed.
     */
    private String _key;
    /**
     * A TreeMap, so iteration and both XML outputs follow key order; adding a second definition
     * with the same key replaces the first.
     */
    private Map<String, FmeaAttributeDefinition> _attributeDefs = new TreeMap<String, FmeaAttributeDefinition>();
    private FmeaEntityDefinition _defaultRelatedEntityDef = null; // default functional links related entity definition
    /**
     * Only numbers new entity names; clone gives the copy a fresh one and copy keeps the
     * receiver's own.
     */
    private Sequence _sequence = new SimpleSequence();

    public FmeaEntityDefinition(String key) {
        _key = key;
        initKey();
    }

    /**
     * Example with count 3: key null gives EntityDefinition3 and count 4; key EntityDefinition7
     * gives count 8; key EntityDefinitionX, or exactly EntityDefinition, leaves count unchanged.
     */
    protected void initKey() {
        // generate key if needed -
        if (_key == null) {
            _key = prefix + (count++);
        } else if (_key.length() > prefix.length() && _key.startsWith(prefix)) {
            // compute if current key is greater than current count -
            boolean number = true;
            int n = 0;
            try {
                n = Integer.parseInt(_key.substring(prefix.length()));
            } catch (NumberFormatException e) {
                number = false;
            }
            if (number) {
                // Count becomes one past the larger of count and n, so it grows by one even when n
                // is already below it: n 2 with count 5 gives 6.
                count = Math.max(count, n) + 1;
            }
        }

        // initialize internal attributes -
        _internalAttributes.put("KEY", _key);

        // The self definition must be added before setName below, because setName looks it up by
        // key and would fail on a null result; addAttributeDefinition also forces its type to
        // Reference.
        addAttributeDefinition(new FmeaAttributeDefinition(_key, _key));

        // name is alway the same than key -
        setName(_key);
    }

    public String getKey() {
        return _key;
    }

    /**
     * Keeps the internal NAME attribute and the name of the attribute definition stored under the
     * entity key equal; that definition must exist, which initKey ensures unless it is later
     * removed.
     */
    public void setName(String name) {
        _internalAttributes.put("NAME", name);
        getAttributeDefinition(getKey()).setName(name);

        _changeNotifier.changed(this);
    }

    /**
     * Stored by the attribute's key; a definition with the entity's own key becomes a Reference
     * whatever type it had.
     */
    public void addAttributeDefinition(FmeaAttributeDefinition attribute) {
        _attributeDefs.put(attribute.getKey(), attribute);
        if (attribute.getKey().equals(getKey())) {
            attribute.setType(FmeaAttributeDefinition.Reference);
        }
        _changeNotifier.changed(this);
    }

    public void removeAttributeDefinition(FmeaAttributeDefinition attribute) {
        _attributeDefs.remove(attribute.getKey());
        _changeNotifier.changed(this);
    }

    /**
     * Finds the definition by exact current name; if no definition has oldName the lookup returns
     * null and the setName call throws NullPointerException.
     */
    public void changeAttributeDefinitionName(String oldName, String newName) {
        FmeaAttributeDefinition attributeDef = getAttributeDefinitionWithName(oldName);
        attributeDef.setName(newName);
        _changeNotifier.changed(this);
    }

    public int getAttributeCount() {
        return _attributeDefs.size();
    }

    /**
     * Returns a new array on each call, ordered case-insensitively by name rather than by the
     * map's key order; every name must be non-null for the comparison.
     */
    public Object[] getAttributeDefinitions() {
        // sorted by attribute name, ignoring case
        Comparator c = new Comparator<FmeaAttributeDefinition>() {
            public int compare(FmeaAttributeDefinition o1, FmeaAttributeDefinition o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        };

        List lst = new ArrayList();
        lst.addAll(_attributeDefs.values());
        Collections.sort(lst, c);
        return lst.toArray();
    }

    /**
     * Iterates the live map values in key order.
     */
    public Iterator getAttributeDefinitionIterator() {
        return _attributeDefs.values().iterator();
    }

    public FmeaAttributeDefinition getAttributeDefinition(String key) {
        return _attributeDefs.get(key);
    }

    /**
     * Linear scan in key order with a case-sensitive match; if several definitions share a name
     * the one with the lowest key wins, and null means none matched.
     */
    public FmeaAttributeDefinition getAttributeDefinitionWithName(String name) {
        Iterator<FmeaAttributeDefinition> i = _attributeDefs.values().iterator();
        while (i.hasNext()) {
            FmeaAttributeDefinition attDef = i.next();
            if (attDef.getName().equals(name)) {
                return attDef;
            }
        }
        return null;
    }

    public void setDefaultRelatedEntityDefinition(FmeaEntityDefinition entityDef) {
        _defaultRelatedEntityDef = entityDef;
        _changeNotifier.changed(this);
    }

    public FmeaEntityDefinition getDefaultRelatedEntityDefinition() {
        return _defaultRelatedEntityDef;
    }

    /**
     * Takes a number from the sequence on each call, so two calls give different names; e.g. an
     * entity named Cause with next value 3 gives "new Cause 3".
     */
    public String getNewEntityName() {
        return getNewEntityNameSuffix() + getNextID();
    }

    public String getNewEntityNameSuffix() {
        return "new " + getName() + ' ';
    }

    /**
     * Inverse of getNewEntityName: "new Cause 12" gives 12, while "new Cause x", "new Cause " or
     * "Cause 12" give null.
     */
    public Integer getIDFromName(String name) {
        String pattern = getNewEntityNameSuffix();
        Integer ID = null;
        if (name.startsWith(pattern)) {
            try {
                ID = Integer.parseInt(name.substring(pattern.length()));
            } catch (NumberFormatException e) {
                ID = null;
            }
        }
        return ID;
    }

    /**
     * Lets a name that follows the generated pattern keep later generated numbers past it; with
     * the simple sequence, reserving 5 when the next value is 2 makes the next value 6.
     */
    public boolean reserveIDFromNameIfNeeded(String name) {
        Integer ID = getIDFromName(name);
        if (ID == null) {
            return false;
        }
        reserveID(ID);
        return true;
    }

    /**
     * Returns true only when the name matched the pattern and its number was passed to the
     * sequence.
     */
    public boolean releaseIDFromNameIfNeeded(String name) {
        Integer ID = getIDFromName(name);
        if (ID == null) {
            return false;
        }
        releaseID(ID);
        return true;
    }

    public void reserveID(int id) {
        _sequence.addValue(id);
    }

    public void releaseID(int id) {
        _sequence.removeValue(id);
    }

    public int getNextID() {
        return _sequence.getNextValue();
    }

    /**
     * Equality and hashCode both use only the name, so definitions with different keys but the
     * same name are equal; since the name can change, a definition held in a hash-based collection
     * should not be renamed there.
     */
    public boolean equals(Object o) {
        return o == null ? false : getName().equals(((FmeaEntityDefinition) o).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String toString() {
        return getName();
    }

    public Object readXML(Element node) {
        return null;
    }

    /**
     * Always writes an opening and a closing tag, with each attribute definition written by its
     * own writeXML between them in key order; the writer's tab count is raised for this element
     * only.
     */
    public void writeXML(FmeaBufferedWriter w) throws IOException {
        w.incTabCount();
        w.write("<ENTITY_DEFINITION KEY=\"");
        w.write(escapeXml(getKey()));
        w.write("\" NAME=\"");
        w.write(escapeXml(getName()));
        w.writeln("\">");
        Iterator it = _attributeDefs.values().iterator();
        while (it.hasNext()) {
            FmeaAttributeDefinition attributeDef = (FmeaAttributeDefinition) it.next();
            attributeDef.writeXML(w);
        }
        w.writeln("</ENTITY_DEFINITION>");
        w.decTabCount();
    }

    /**
     * Null passes through unchanged; & goes first so the later entities are not escaped twice.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Unlike writeXML, uses an empty-element tag when there are no attribute definitions, and
     * indents the children two spaces deeper than the element.
     */
    public void toXML(Appendable out, String indent) throws IOException {
        out.append(indent).append("<ENTITY_DEFINITION");
        out.append(" KEY=\"").append(escapeXml(getKey())).append("\"");
        out.append(" NAME=\"").append(escapeXml(getName())).append("\"");
        if (_attributeDefs.isEmpty()) {
            out.append("/>\n");
        } else {
            out.append(">\n");
            String indent1 = indent + "  ";
            Iterator it = _attributeDefs.values().iterator();
            while (it.hasNext()) {
                FmeaAttributeDefinition attributeDef = (FmeaAttributeDefinition) it.next();
                attributeDef.toXML(out, indent1);
            }
            out.append(indent).append("</ENTITY_DEFINITION>\n");
        }
    }

    public FmeaEntityDefinition getCopy() {
        return (FmeaEntityDefinition) clone();
    }

    /**
     * Builds the copy through the constructor with the same key, so initKey runs again: the shared
     * counter may advance, and a fresh self definition is added and then replaced by the copied
     * one with that key. The copy gets a new sequence and shares the default related entity
     * definition object.
     */
    public Object clone() {
        FmeaEntityDefinition clone = new FmeaEntityDefinition(_key);

        clone._internalAttributes.putAll(_internalAttributes);
        // Each attribute definition is copied, with its type properties, so renaming one in the
        // copy leaves the original unchanged.
        for (FmeaAttributeDefinition attributeDef : _attributeDefs.values()) {
            FmeaAttributeDefinition attributeCopy = attributeDef.getCopy();
            attributeCopy.typeProperties.putAll(attributeDef.typeProperties);
            clone._attributeDefs.put(attributeCopy.getKey(), attributeCopy);
        }

        clone._defaultRelatedEntityDef = _defaultRelatedEntityDef;

        return clone;
    }

    /**
     * Overwrites the internal attributes, attribute definitions and default related entity from
     * def; the attribute definition objects are shared with def rather than copied, and this
     * object's key field and sequence are kept.
     */
    public void copy(FmeaEntityDefinition def) {

        _internalAttributes.clear();
        _internalAttributes.putAll(def._internalAttributes);

        _attributeDefs.clear();
        _attributeDefs.putAll(def._attributeDefs);

        _defaultRelatedEntityDef = def._defaultRelatedEntityDef;

        _changeNotifier.changed(this);
    }

    /**
     * A sequence generates a series of value in ascending order
     *
     */
    interface Sequence {
        /**
         * addValue records v as taken, and getNextValue returns a value and records it as taken.
         */
        public void addValue(int v);

        public void removeValue(int v);

        public int getNextValue();
    }

    /**
     * Keeps only one counter above the highest value reserved or handed out, so values below it
     * are not handed out again.
     */
    class SimpleSequence implements Sequence {
        private int nextval = 0;

        public void addValue(int v) {
            // Only moves the counter up: reserving 3 when nextval is 7 leaves 7, while reserving 9
            // makes it 10.
            nextval = Math.max(nextval, v + 1);
        }

        public void removeValue(int v) {
        }

        public int getNextValue() {
            int val = nextval;
            nextval++;
            return val;
        }
    }

    /**
     * Keeps taken values as disjoint sorted ranges of consecutive integers: starts holds each
     * range's first value in ascending order, values maps that first value to its {start, end}
     * pair, and curVal is the value getNextValue hands out next.
     */
    class ExtSequence implements Sequence {
        // first value of each continuous value
        private List starts = new ArrayList();
        // map from start -> int[start,end]
        private Map values = new TreeMap();
        // first free value;
        private int curVal = 0;

        public ExtSequence() {
        }

        /**
         * An empty sequence starts a one-value range, and a value below every start starts a new
         * first range. Otherwise the range starting at or before v is found; it is extended when v
         * is just past its end, followed by a new one-value range when v lies further beyond it,
         * and v already inside it throws RuntimeException.
         */
        public void addValue(int v) {
            int index = 0;
            if (starts.size() == 0) {
                index = 0;
                starts.add(index, new Integer(v));
                int[] t = {v, v};
                values.put(new Integer(v), t);
            } else {
                int first = ((Integer) starts.get(0)).intValue();
                int last = ((Integer) starts.get(starts.size() - 1)).intValue();
                int[] range = null;
                if (v < first) {
                    starts.add(0, new Integer(v));
                    int[] newRange = {v, v};
                    values.put(new Integer(v), newRange);
                    range = newRange;
                } else {
                    if (v > last) {
                        index = starts.size() - 1;
                    } else {
                        index = index(v);
                    }
                    range = (int[]) values.get(starts.get(index));
                    if (v == range[1] + 1) {
                        range[1]++;
                    } else if (v > range[1]) {
                        starts.add(index + 1, new Integer(v));
                        int[] newRange = {v, v};
                        values.put(new Integer(v), newRange);
                    } else if (v <= range[1]) {
                        throw new RuntimeException("Try to insert value " + v
                                + " which is already inserted");
                    }
                }
                // merge with next range if necessary
                if (values.size() > index + 1) {
                    // After an extension, joins the following range when the gap closes: ranges
                    // {1,3} and {5,6} plus value 4 become {1,6}.
                    int[] nextRange = (int[]) values.get(starts.get(index + 1));
                    if (range[1] + 1 == nextRange[0]) {
                        range[1] = nextRange[1];
                        values.remove(starts.get(index + 1));
                        starts.remove(index + 1);
                    }
                }
            }
            // update next free value.
            int[] firstRange = (int[]) values.get(starts.get(0));
            // curVal moves past the first range only when it falls inside it; e.g. a first range
            // {0,4} and curVal 2 give curVal 5.
            if (firstRange[0] <= curVal && curVal <= firstRange[1]) {
                curVal = firstRange[1] + 1;
            }
        }

        /**
         * Finds the range holding v and drops it when it holds only v, shrinks a two-value range
         * from the side v is on, or splits a longer range around an inner v. A value below the
         * first start or past the end of its range throws RuntimeException, and an empty sequence
         * ignores the call.
         */
        public void removeValue(int v) {
            if (starts.size() == 0) {
                return;
            }
            int first = ((Integer) starts.get(0)).intValue();
            if (v < first) {
                throw new RuntimeException("Try to remove value " + v
                        + " which do not belong to an existing range");
            }
            int index = index(v);
            int[] range = (int[]) values.get(starts.get(index));
            int binf = range[0];
            int bsup = range[1];
            if (v > bsup) {
                throw new RuntimeException("Try to remove value " + v
                        + " which do not belong to an existing range");
            } else if (binf == bsup) {
                // single value :we can remove the range
                values.remove(starts.get(index));
                starts.remove(index);
            } else if (binf == bsup - 1) {
                if (v == binf) {
                    range[0]++;
                    starts.set(index, v + 1);
                } else {
                    range[1]--;
                }
            } else {
                range[1] = v - 1;
                int[] newRange = {v + 1, bsup};
                values.put(new Integer(v + 1), newRange);
                starts.add(index + 1, new Integer(v + 1));
            }
            // A freed value at or below curVal becomes the next one handed out, e.g. removing 2
            // with curVal 5 sets curVal to 2.
            if (curVal >= v) {
                curVal = v;
            }
        }

        /**
         * Returns curVal and records it through addValue, which advances curVal when the recorded
         * value joins the first range.
         */
        public int getNextValue() {
            int nextVal = curVal;
            addValue(curVal);
            return nextVal;
        }

        private int index(int v) {
            return index(v, 0, starts.size());
        }

        /**
         * Binary search for the position of the last start not greater than v, or -1 when v is
         * below every start; e.g. starts [0, 5, 9] and v 7: m 1 gives pivot 5, then m 2 gives
         * pivot 9, so the result is 1.
         */
        private int index(int v, int from, int to) {
            if (to <= from) {
                return from - 1;
            }
            int m = (from + to) / 2;
            int pivot = ((Integer) starts.get(m)).intValue();
            if (v < pivot) {
                return index(v, from, m);
            } else {
                return index(v, m + 1, to);
            }
        }
    }
}
