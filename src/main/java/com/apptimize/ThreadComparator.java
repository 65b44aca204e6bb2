package com.apptimize;

import java.util.Comparator;

// Orders threads by name, then by id, so that no two threads merge
final class ThreadComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread a, Thread b) {
        int byName = String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
        return byName != 0 ? byName : Long.compare(a.getId(), b.getId());
    }
}
