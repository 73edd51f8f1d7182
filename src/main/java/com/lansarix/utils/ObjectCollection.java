package com.lansarix.utils;

/**
 * The values of one payroll summary, read back by index.
 */
public class ObjectCollection {

    private final Object[] values;

    public ObjectCollection(Object... values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index] == null ? "" : values[index];
    }
}
