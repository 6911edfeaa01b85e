/*
 * Keeps a record's values in memory as a list of values per field id, each value carrying its data
 * object and attribute bits. Typed add methods store values, and the typed getters check the
 * stored object's type. Every add or remove sets the modified flag, which nothing here clears.
 */
package com.vallevel.sync.client.pim;

import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values of a PIM record held in memory; subclasses load and store them.
 */
public abstract class BPimItem implements PIMItem {

    private static final class Value {
        final Object data;
        final int attributes;

        Value(Object data, int attributes) {
            this.data = data;
            this.attributes = attributes;
        }
    }

    protected final PIMList list;
    /**
     * A TreeMap, so getFields lists ids in ascending order. A field is a key only while it has at
     * least one value, because addValue creates its list and removeValue drops an emptied one.
     */
    private final Map<Integer, List<Value>> values = new TreeMap<Integer, List<Value>>();
    protected boolean modified;

    protected BPimItem(PIMList list) {
        this.list = list;
    }

    public PIMList getPIMList() {
        return list;
    }

    public int[] getFields() {
        int[] fields = new int[values.size()];
        int i = 0;
        for (Integer field : values.keySet())
            fields[i++] = field;
        return fields;
    }

    public int countValues(int field) {
        List<Value> list = values.get(field);
        return list == null ? 0 : list.size();
    }

    private Value value(int field, int index) {
        List<Value> list = values.get(field);
        // A bad index or absent field throws here, whereas removeValue ignores the same cases.
        if (list == null || index < 0 || index >= list.size())
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        return list.get(index);
    }

    public int getAttributes(int field, int index) {
        return value(field, index).attributes;
    }

    public void removeValue(int field, int index) {
        List<Value> list = values.get(field);
        if (list == null || index < 0 || index >= list.size())
            return;
        // Later values shift down: removing index 0 of three leaves the old index 1 at 0.
        list.remove(index);
        if (list.isEmpty())
            values.remove(field);
        modified = true;
    }

    /** Removes every value of the record. */
    protected void clearValues() {
        values.clear();
        modified = true;
    }

    protected void addValue(int field, int attributes, Object data) {
        List<Value> list = values.get(field);
        if (list == null) {
            list = new ArrayList<Value>();
            values.put(field, list);
        }
        list.add(new Value(data, attributes));
        modified = true;
    }

    public String getString(int field, int index) {
        Object data = value(field, index).data;
        // The stored object must be of the requested type, so a date stored by addDate can't be
        // read back as a string.
        if (!(data instanceof String))
            throw new IllegalArgumentException("field " + field + " holds no string");
        return (String) data;
    }

    public void addString(int field, int attributes, String value) {
        addValue(field, attributes, value);
    }

    public String[] getStringArray(int field, int index) {
        Object data = value(field, index).data;
        if (!(data instanceof String[]))
            throw new IllegalArgumentException("field " + field + " holds no string array");
        // The stored array itself is returned, not a copy.
        return (String[]) data;
    }

    public void addStringArray(int field, int attributes, String[] value) {
        // Only the array is cloned, so a later change to the caller's array doesn't reach the
        // stored value.
        addValue(field, attributes, value.clone());
    }

    public byte[] getBinary(int field, int index) {
        Object data = value(field, index).data;
        if (!(data instanceof byte[]))
            throw new IllegalArgumentException("field " + field + " holds no binary");
        return (byte[]) data;
    }

    public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
        byte[] copy = new byte[length];
        // Only length bytes from offset are kept, as a copy. A range past the end of value throws
        // before anything is added or marked modified.
        System.arraycopy(value, offset, copy, 0, length);
        addValue(field, attributes, copy);
    }

    public long getDate(int field, int index) {
        Object data = value(field, index).data;
        if (!(data instanceof Long))
            throw new IllegalArgumentException("field " + field + " holds no date");
        return (Long) data;
    }

    public void addDate(int field, int attributes, long value) {
        // Dates are stored as Long, which getDate checks for.
        addValue(field, attributes, Long.valueOf(value));
    }

    public boolean isModified() {
        return modified;
    }
}
