/*
 * Synchronized FIFO buffer in which add appends and then trims from the head, and drain returns
 * everything in insertion order and empties the buffer. With capacity 3, adding a, b, c, d leaves
 * b, c, d; with capacity 0, nothing is kept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Keeps the newest items up to a capacity; the oldest are dropped.
public class BoundedQueue<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<T>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        items.addLast(item);
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    public synchronized List<T> drain() {
        List<T> drained = new ArrayList<T>(items);
        items.clear();
        return drained;
    }
}
