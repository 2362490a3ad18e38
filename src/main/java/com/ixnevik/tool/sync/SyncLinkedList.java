/*
 * LinkedList whose overridden methods each run their LinkedList body inside a private lock, so the
 * adds, reads, removals and queue calls overridden here do not interleave across threads. The lock
 * is per list and is a separate object, not the list's own monitor, so synchronizing on the list
 * object does not hold these methods off. If a LinkedList method routes through another overridden
 * one, the same thread re-enters the lock, which Java monitors allow.
 */
package com.ixnevik.tool.sync;

import java.util.Collection;
import java.util.LinkedList;

public class SyncLinkedList<T> extends LinkedList<T> {
    private final Object lock=new Object();

    @Override
    public void add(int index, T element) {
        synchronized (lock) {
            super.add(index, element);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            return super.addAll(collection);
        }
    }

    @Override
    public boolean add(T object) {
        synchronized (lock) {
            return super.add(object);
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        synchronized (lock) {
            return super.addAll(index, collection);
        }
    }

    @Override
    public void addFirst(T object) {
        synchronized (lock) {
            super.addFirst(object);
        }
    }

    @Override
    public void addLast(T object) {
        synchronized (lock) {
            super.addLast(object);
        }
    }

    /**
     * Also what a copy such as new ArrayList<>(list) reads, so the copy is taken whole.
     */
    @Override
    public Object[] toArray() {
        synchronized (lock) {
            return super.toArray();
        }
    }

    @Override
    public T get(int index) {
        synchronized (lock) {
            return super.get(index);
        }
    }

    @Override
    public T getFirst() {
        synchronized (lock) {
            return super.getFirst();
        }
    }

    @Override
    public T getLast() {
        synchronized (lock) {
            return super.getLast();
        }
    }

    @Override
    public T remove() {
        // Takes the head as removeFirst does and throws NoSuchElementException on an empty list,
        // where poll returns null.
        synchronized (lock) {
            return super.remove();
        }
    }

    @Override
    public T remove(int location) {
        synchronized (lock) {
            return super.remove(location);
        }
    }

    @Override
    public boolean remove(Object object) {
        // Removes only the first element equal to object by equals, so [a, b, a] becomes [b, a];
        // returns false when nothing matches.
        synchronized (lock) {
            return super.remove(object);
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        synchronized (lock) {
            return super.removeAll(collection);
        }
    }

    @Override
    public T removeFirst() {
        synchronized (lock) {
            return super.removeFirst();
        }
    }

    @Override
    public T removeLast() {
        synchronized (lock) {
            return super.removeLast();
        }
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        synchronized (lock) {
            super.removeRange(fromIndex, toIndex);
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            super.clear();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (lock) {
            return super.isEmpty();
        }
    }

    @Override
    public int indexOf(Object object) {
        synchronized (lock) {
            return super.indexOf(object);
        }
    }

    @Override
    public boolean contains(Object object) {
        synchronized (lock) {
            return super.contains(object);
        }
    }

    @Override
    public boolean offer(T o) {
        synchronized (lock) {
            return super.offer(o);
        }
    }

    @Override
    public T peek() {
        synchronized (lock) {
            return super.peek();
        }
    }

    @Override
    public T poll() {
        synchronized (lock) {
            return super.poll();
        }
    }

    @Override
    public int lastIndexOf(Object o) {
        synchronized (lock) {
            return super.lastIndexOf(o);
        }
    }

    @Override
    public T set(int index, T element) {
        synchronized (lock) {
            return super.set(index, element);
        }
    }
}
