/*
 * HashMap that also keeps its keys, in first-insertion order, in a SyncLinkedList that entryKeySet
 * hands out as a copy; put and remove change the map and the list together under one lock.
 */
package com.ixnevik.tool.sync;

import com.rits.cloning.Cloner;

import java.util.HashMap;

public class SyncHashMap<K,V> extends HashMap<K, V>{
    private static final long serialVersionUID = 1L;

    private Object lock=new Object();

    private SyncLinkedList<K> keys=new SyncLinkedList<K>();

    @Override
    public V put(K key, V value) {
        synchronized (lock) {
            // Only a new key is appended, so replacing a value keeps the key's place and the list
            // never holds a key twice.
            if(!super.containsKey(key)){
                keys.add(key);
            }
            return super.put(key, value);
        }
    }

    public SyncLinkedList<K> entryKeySet() {
        //返回键列表的副本，供调用方遍历
        // The cloner is made here, on use, not with every map.
        return new Cloner().deepClone(keys);
    }

    @Override
    public V get(Object key) {
        synchronized (lock) {
            return super.get(key);
        }
    }

    @Override
    public V remove(Object key) {
        synchronized (lock) {
            keys.remove(key);
            return super.remove(key);
        }
    }
}
