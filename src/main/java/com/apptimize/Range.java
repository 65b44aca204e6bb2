package com.apptimize;

// An allocation range [start, end) of buckets, see Selector.BUCKETS
class Range {
    private final int start;
    private final int end;

    Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
