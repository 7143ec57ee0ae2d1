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
 * This class the definition of an entity of FMEA model. It contains a list of
 * attribute definition like the name, criticality, ....
 * So it is a part of FmeaModelDefinition
 */
public class FmeaEntityDefinition
        extends FmeaObject
        implements FmeaSerializable {

    /**
     * Shared by all instances: generated keys are this prefix followed by a number taken from the
     * static counter.
     */
    private static String prefix = "EntityDefinition";
    /**
     * Static and unsynchronized; it is the next number used for a generated key and is raised past
     * any numbered key passed in.
     */
    private static int count = 0;
    private String _key;
    /**
     * the list of attribute definitions
     */
    private Map<String, FmeaAttributeDefinition> _attributeDefs = new TreeMap<String, FmeaAttributeDefinition>();

    /**
     * the "default" related entity definition. It is used when a new entity is
     * created by right click on an existing one. If the new entity definition
     * is allowed, then the choice is offered to the user.
     */
    private FmeaEntityDefinition _defaultRelatedEntityDef = null;
    /**
     * the identifier used to create a new entity for this definition. It is
     * more easy to identify of this id.
     */
    private Sequence _sequence = new SimpleSequence();

    /**
     * creates a new entity definition with the provided key and set the name to
     * the key.
     */
    public FmeaEntityDefinition(String key) {
        _key = key;
        initKey();
    }

    /**
     * A null key gets a generated one, e.g. "EntityDefinition0", "EntityDefinition1". A passed key
     * such as "EntityDefinition7" pushes count to at least 8, so later generated keys cannot
     * collide with it. A key like "EntityDefinitionX" is kept as is and leaves count unchanged.
     */
    protected void initKey() {
        if (_key == null) {
            _key = prefix + count++;
        } else if (_key.length() > prefix.length() && _key.startsWith(prefix)) {
            boolean number = true;
            int n = 0;
            try {
                n = Integer.parseInt(_key.substring(prefix.length()));
            } catch (NumberFormatException e) {
                number = false;
            }
            if (number) {
                count = Math.max(count, n) + 1;
            }
        }
        // The key attribute must be added before setName, because setName looks up the attribute
        // definition stored under the key and would throw NullPointerException otherwise.
        _internalAttributes.put("KEY", _key);
        addAttributeDefinition(new FmeaAttributeDefinition(_key, _key));
        setName(_key);
    }

    /**
     * @return the key identifier of this entity definition
     */
    public String getKey() {
        return _key;
    }

    /**
     * set the name of the current entity definition
     *
     * @param name the name of the entity definition
     */
    public void setName(String name) {
        _internalAttributes.put("NAME", name);
        getAttributeDefinition(getKey()).setName(name);
        _changeNotifier.changed(this);
    }

    /**
     * Add an attribute definition to the receiver.
     *
     * @param attribute the attribute definition to add
     */
    public void addAttributeDefinition(FmeaAttributeDefinition attribute) {
        // Keys are unique, so adding a definition with an existing key replaces the previous one.
        _attributeDefs.put(attribute.getKey(), attribute);
        // Is it the _key attribute ?
        if (attribute.getKey().equals(getKey())) {
            // this attribute is a reference to an attribute in the entity.
            attribute.setType(FmeaAttributeDefinition.Reference);
        }
        _changeNotifier.changed(this);
    }

    /**
     * Remove an attribute definition from the receiver.
     *
     * @param attribute the attribute definition to remove
     */
    public void removeAttributeDefinition(FmeaAttributeDefinition attribute) {
        _attributeDefs.remove(attribute.getKey());
        _changeNotifier.changed(this);
    }

    /**
     * rename the attribute definition with name oldName to newName.
     *
     * @param oldName the attribute definition to rename
     * @param newName the new name of attribute definition to rename
     */
    public void changeAttributeDefinitionName(String oldName, String newName) {
        // Throws NullPointerException when no attribute has oldName, since the lookup returns
        // null.
        FmeaAttributeDefinition attributeDef = getAttributeDefinitionWithName(oldName);
        attributeDef.setName(newName);
        _changeNotifier.changed(this);
    }

    /**
     * @return the number of attribute definitions
     */
    public int getAttributeCount() {
        return _attributeDefs.size();
    }

    /**
     * @return the list of attribute definitions
     */
    public Object[] getAttributeDefinitions() {
        // Sorting is by name, case-insensitive, which differs from the key order of the TreeMap. A
        // null name would throw NullPointerException.
        Comparator c = new Comparator<FmeaAttributeDefinition>() {
            @Override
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
     * @return the list of attribute definitions
     */
    public Iterator getAttributeDefinitionIterator() {
        // Iterates in key order, not in the name order used by getAttributeDefinitions; it is
        // backed by the live map.
        return _attributeDefs.values().iterator();
    }

    /**
     * get the attribute definition with the given key.
     *
     * @param key the key of the attribute to return
     * @return the attribute definition with this key
     */
    public FmeaAttributeDefinition getAttributeDefinition(String key) {
        return _attributeDefs.get(key);
    }

    /**
     * get the attribute definitions with the given name. There can be only one
     * attribute with a given name in a given entity.
     *
     * @param name the name of the attribute to return
     * @return the attribute definition with this name
     */
    public FmeaAttributeDefinition getAttributeDefinitionWithName(String name) {
        // Linear scan with an exact, case-sensitive match; the first match in key order wins.
        Iterator<FmeaAttributeDefinition> i = _attributeDefs.values().iterator();
        while (i.hasNext()) {
            FmeaAttributeDefinition attDef = i.next();
            if (attDef.getName().equals(name)) {
                return attDef;
            }
        }
        return null;
    }

    /**
     * set a default relation from entityDef to current entity definition.
     *
     * @param entityDef the entity definition which is linked to current entity
     * definition
     */
    public void setDefaultRelatedEntityDefinition(FmeaEntityDefinition entityDef) {
        _defaultRelatedEntityDef = entityDef;
        _changeNotifier.changed(this);
    }

    /**
     * @return the entity definition which is default related to this one.
     */
    public FmeaEntityDefinition getDefaultRelatedEntityDefinition() {
        return _defaultRelatedEntityDef;
    }

    /**
     * @return the new name of a new entity of this type
     */
    public String getNewEntityName() {
        // With name "Cause" and next ID 3, this yields "new Cause 3". Each call consumes an ID
        // from the sequence.
        return getNewEntityNameSuffix() + getNextID();
    }

    /**
     * @return the prefix of the name returned by getNewEntityName
     */
    public String getNewEntityNameSuffix() {
        return "new " + getName() + " ";
    }

    /**
     * Reverses getNewEntityName: "new Cause 12" gives 12. Any other text, or a non-numeric tail
     * such as "new Cause x", gives null. This depends on the current name, so after a rename older
     * generated names no longer match.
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
     * Keeps the sequence ahead of IDs already used in existing names, so later generated names do
     * not repeat them.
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
     * With SimpleSequence, removeValue does nothing, so released IDs are never handed out again.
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
     * two entity definitions are equal if the names are equal
     *
     * @param o the entity definition to compare
     * @return true if the name of both entity definition are equals, false
     * otherwise
     */
    @Override
    public boolean equals(Object o) {
        // Throws ClassCastException when o is not an FmeaEntityDefinition. Equality and hashCode
        // follow the name, which is mutable, so renaming an instance stored in a hash collection
        // makes it unreachable there.
        return o == null ? false : this.getName().equals(((FmeaEntityDefinition) o).getName());
    }

    /**
     * OVERWRITE Object.hashcode.
     *
     * @return the hashcode to match the one defined by equals method
     */
    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }

    /**
     * @return a string representation of the receiver.
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public Object readXML(Element node) {
        return null;
    }

    /**
     * write an xml version of the current entity definition
     *
     * @param w the stream where XML will be writted
     * @throws IOException if an IO error occurs
     */
    @Override
    public void writeXML(FmeaBufferedWriter w)
            throws IOException {
        // The indentation is raised for the whole element, and must be lowered again on every exit
        // path.
        w.incTabCount();
        w.write("<ENTITY_DEFINITION KEY=\"");
        w.write(escapeXml(getKey()));
        w.write("\" NAME=\"");
        w.write(escapeXml(getName()));
        w.writeln("\">");

        // Attributes are written in key order.
        Iterator it = _attributeDefs.values().iterator();
        while (it.hasNext()) {
            FmeaAttributeDefinition attributeDef = (FmeaAttributeDefinition) it.next();
            attributeDef.writeXML(w);
        }

        w.writeln("</ENTITY_DEFINITION>");
        w.decTabCount();
    }

    @Override
    public void toXML(Appendable out, String indent) throws IOException {
        out.append(indent).append("<ENTITY_DEFINITION");
        out.append(" KEY=\"").append(escapeXml(getKey())).append("\"");
        out.append(" NAME=\"").append(escapeXml(getName())).append("\"");
        // With no attributes, a self-closing element is written. This cannot happen in practice,
        // because initKey always adds the key attribute.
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

    private static String escapeXml(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * @return a copy of the current object.
     */
    public FmeaEntityDefinition getCopy() {
        return (FmeaEntityDefinition) clone();
    }

    /**
     * cloning implementation.
     *
     * @return a clone of the current object.
     */
    @Override
    public Object clone() {
        // The constructor's initKey runs again here; if the key matches the prefix pattern, it
        // also updates the static counter. Each attribute definition is copied, with its type
        // properties, so editing the clone leaves the original unchanged; the sequence starts
        // fresh.
        FmeaEntityDefinition clone = new FmeaEntityDefinition(_key);
        clone._internalAttributes.putAll(_internalAttributes);
        for (FmeaAttributeDefinition attributeDef : _attributeDefs.values()) {
            FmeaAttributeDefinition attributeCopy = attributeDef.getCopy();
            attributeCopy.typeProperties.putAll(attributeDef.typeProperties);
            clone._attributeDefs.put(attributeCopy.getKey(), attributeCopy);
        }
        clone._defaultRelatedEntityDef = _defaultRelatedEntityDef;
        return clone;
    }

    /**
     * @param def the definition to copy
     */
    public void copy(FmeaEntityDefinition def) {
        // Replaces the contents instead of merging them. Attribute definitions become shared with
        // def, and _key stays unchanged.
        _internalAttributes.clear();
        _internalAttributes.putAll(def._internalAttributes);
        _attributeDefs.clear();
        _attributeDefs.putAll(def._attributeDefs);
        _defaultRelatedEntityDef = def._defaultRelatedEntityDef;
        _changeNotifier.changed(this);
    }

    interface Sequence {

        void addValue(int value);

        void removeValue(int value);

        int getNextValue();
    }

    /**
     * A counter that only grows: addValue raises it past v, and released values are never reused.
     * For example, after addValue(5) the next values are 6, then 7.
     */
    class SimpleSequence implements Sequence {

        private int nextval = 0;

        public SimpleSequence() {
        }

        public void addValue(int v) {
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
     * Keeps the used values as disjoint, sorted, inclusive ranges. starts holds the range starts
     * in order, and values maps each start to {start, end}. curVal is the smallest value that is
     * not yet used, so freed gaps are reused.
     */
    class ExtSequence implements Sequence {

        private List starts = new ArrayList();
        private Map values = new TreeMap(); // int key, value int[2]
        private int curVal = 0;

        public ExtSequence() {
        }

        @Override
        public void addValue(int v) {
            int index = 0;
            if (starts.size() == 0) {
                index = 0;
                starts.add(index, Integer.valueOf(v));
                int[] t = {v, v};
                values.put(v, t);
            } else {
                int first = ((Integer) starts.get(0)).intValue();
                int last = ((Integer) starts.get(starts.size() - 1)).intValue();
                int[] range = null;
                if (v < first) {
                    // insert a new element in head list
                    starts.add(0, Integer.valueOf(v));
                    int[] newRange = {v, v};
                    values.put(v, newRange);
                    range = newRange;
                } else {
                    if (v > last) {
                        index = starts.size() - 1;
                    } else {
                        // first <= v <= last
                        // range containing v or the range just before v.
                        index = index(v);
                    }
                    // index is the range whose start is at or below v. v either extends that range
                    // by one, opens a new range after it, or already lies inside it and throws.
                    range = (int[]) values.get(starts.get(index));
                    if (v == range[1] + 1) {
                        // increase current range
                        range[1]++;
                    } else if (v > range[1]) {
                        // insert a new range
                        starts.add(index + 1, Integer.valueOf(v));
                        int[] newRange = {v, v};
                        values.put(v, newRange);
                    } else if (v <= range[1]) {
                        // already inserted
                        throw new RuntimeException("Try to insert value " + v + " which is already inserted");
                    }
                }

                // control if range must be concatened
                if (values.size() > index + 1) {
                    int[] nextRange = (int[]) values.get(starts.get(index + 1));
                    if (range[1] + 1 == nextRange[0]) {
                        range[1] = nextRange[1];
                        values.remove(starts.get(index + 1));
                        starts.remove(index + 1);
                    }
                }
            }
            // If curVal now falls inside the first range, it jumps past that range. Only the first
            // range is checked.
            int[] firstRange = (int[]) values.get(starts.get(0));
            if (firstRange[0] <= curVal && curVal <= firstRange[1]) {
                curVal = firstRange[1] + 1;
            }
        }

        @Override
        public void removeValue(int v) {
            if (starts.size() == 0) {
                return;
            }

            int first = ((Integer) starts.get(0)).intValue();
            if (v < first) {
                throw new RuntimeException("Try to remove value " + v + " which do not belong to an existing range");
            }

            // Binary search over starts for the last start at or below v; v is used only if it is
            // at or below that range's end.
            int index = index(v);
            int[] range = (int[]) values.get(starts.get(index));
            int binf = range[0];
            int bsup = range[1];

            if (v <= bsup) {
                // Covers three cases. A single-value range is dropped. A two-value range is shrunk
                // from one side. A larger range is split, for example removing 5 from {3,8} gives
                // {3,4} and {6,8}.
                if (binf == bsup) {
                    // empty interval
                    values.remove(starts.get(index));
                    starts.remove(index);
                } else if (binf == bsup - 1) {
                    if (v == binf) {
                        // right inteval
                        range[0]++;
                        starts.set(index, v + 1); // new start
                    } else {
                        // left interval
                        range[1]--;
                    }
                } else {
                    // splitting required
                    range[1] = v - 1;
                    int[] newRange = {v + 1, bsup};
                    values.put(v + 1, newRange);
                    starts.add(index + 1, Integer.valueOf(v + 1));
                }

                // The freed value becomes the next candidate if it is lower than curVal.
                if (curVal >= v) {
                    curVal = v;
                }
            } else { // v > bsup
                throw new RuntimeException("Try to remove value " + v + " which do not belong to an existing range");
            }
        }

        @Override
        public int getNextValue() {
            // Returns curVal and marks it as used. addValue then moves curVal past the first range
            // when curVal lies inside it.
            int nextVal = curVal;
            addValue(curVal);
            return nextVal;
        }

        private int index(int v) {
            return this.index(v, 0, starts.size());
        }

        /**
         * Returns from-1 when v is below every start; callers check for that case before using the
         * result.
         */
        private int index(int v, int from, int to) {
            if (to <= from) { // not found
                return from - 1;
            } else { // search part of starts between from and to
                int m = (from + to) / 2;
                int pivot = ((Integer) starts.get(m)).intValue();
                if (v < pivot) {
                    // search part of starts bellow pivot 
                    return this.index(v, from, m);
                } else { // v>=pivot
                    // search part of starts above pivot included
                    return this.index(v, m + 1, to);
                }
            }
        }

    }
}
