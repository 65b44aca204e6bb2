/*
 * A read-only list over a private ArrayList copy made in of(), so later changes to the source list
 * do not show; AbstractList makes set, add and remove throw.
 */
package com.apptimize;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// An unmodifiable copy of a list
final class FrozenList<T> extends AbstractList<T> {
    private final List<T> items;

    private FrozenList(List<T> items) {
        this.items = items;
    }

    static <T> FrozenList<T> of(List<T> items) {
        return new FrozenList<>(new ArrayList<>(items));
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
