package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

// Walks an ApiResponse and keeps the bucket of the test it stands on
abstract class Selector {
    static final int BUCKETS = 1000;

    final List<TypedHandler<?, Boolean>> filters = new ArrayList<>();
    Integer bucket;

    Selector addFilter(TypedHandler<?, Boolean> filter) {
        filters.add(filter);
        return this;
    }

    abstract void visit(ApiResponse response);

    boolean accepts(Object node) {
        for (TypedHandler<?, Boolean> filter : filters) {
            if (Boolean.FALSE.equals(filter.handle(node))) {
                return false;
            }
            if (FlowFlags.breakEarly) {
                break;
            }
        }
        return true;
    }

    void setBucket(Integer bucket) {
        this.bucket = bucket;
    }

    // The same user and seed always give the same bucket in [0, BUCKETS)
    static int bucketFor(long seed, String userId) {
        CRC32 crc = new CRC32();
        crc.update((seed + ":" + userId).getBytes());
        return (int) (crc.getValue() % BUCKETS);
    }
}
