package com.apptimize;

// Collects the keys of the tests whose audience the user is in
class KeyVisitor extends Selector {
    private final KeyCollector collector;

    KeyVisitor(KeyCollector collector) {
        this.collector = collector;
    }

    @Override
    void visit(ApiResponse response) {
        for (Enrollment enrollment : response.getEnrollments()) {
            if (accepts(enrollment)) {
                collector.handle(enrollment);
            }
        }
    }
}
