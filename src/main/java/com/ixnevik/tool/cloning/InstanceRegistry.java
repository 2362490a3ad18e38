package com.ixnevik.tool.cloning;

import com.rits.cloning.Cloner;

/**
 * Copies objects with the cloning library's Cloner, made on first use.
 */
public class InstanceRegistry {

    private Cloner cloner;

    private synchronized Cloner cloner() {
        if (cloner == null) {
            cloner = new Cloner();
        }
        return cloner;
    }

    /**
     * A deep copy.
     */
    public <T> T copy(T object) {
        return cloner().deepClone(object);
    }

    public <E> E createInstance(Class<E> type) {
        return cloner().fastCloneOrNewInstance(type);
    }

    /**
     * Copies the fields of src, those it inherits included, into dest.
     */
    public void copyProperties(Object src, Object dest) {
        cloner().copyPropertiesOfInheritedClass(src, dest);
    }
}
