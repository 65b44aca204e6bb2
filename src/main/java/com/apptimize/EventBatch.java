package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// The variants decided in one evaluation, handed to the Clock afterwards
class EventBatch {
    private final List<Enrollment> events = new ArrayList<>();

    static EventBatch create() {
        return new EventBatch();
    }

    void add(Enrollment enrollment) {
        events.add(enrollment);
    }

    List<Enrollment> getEvents() {
        return events;
    }
}
