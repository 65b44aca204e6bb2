/*
 * Turns each logging call into a request builder of the matching kind, stamps it with the current
 * time and runs an EntryFlushTask on it at once, on the calling thread. The RefreshController and
 * its pending store come from the ExperimentsRefresher given to the constructor, so this log and
 * that refresher share the same pending entries. Once close() has run, add() drops every new
 * event, while setCustomerUserId and onUploaded still run their tasks.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The log of pending events; each event is built by a RequestBuilder and kept until uploaded. */
public class EventLog {
    private final RefreshController controller;
    private volatile boolean closed;
    private volatile boolean foreground = true;

    public EventLog(ExperimentsRefresher refresher) {
        this.controller = refresher.controller;
    }

    /**
     * A closed log returns silently, so events logged after close() are lost, not queued; the sent
     * time is set before the flush task sees the builder.
     */
    private void add(RequestBuilder builder) {
        if (closed) {
            return;
        }
        builder.setSentTime(System.currentTimeMillis());
        new EntryFlushTask(controller, builder, controller.pending).run();
    }

    public void logEvent(String name, EventType type, Map<String, Object> attributes) {
        // A null attribute map is replaced by an empty HashMap, so the action request always
        // carries a params map.
        add(ActionRequest.createBuilder().setName(name).setKey(type).setParams(attributes != null ? attributes : new java.util.HashMap<String, Object>()));
    }

    public void logEventData(String name, Map<String, Object> data) {
        add(NamedRequest.createBuilder().setName(name).setExtras(data));
    }

    public void logEnrollment(EnrollmentRecord record) {
        add(ItemRequest.createBuilder().setItemId(record.getExperimentId()).setItem(record));
    }

    public void logEnrollments(Set<Long> enrolledIds, List<EnrollmentRecord> records) {
        add(EventIdsRequest.createBuilder().setEventIds(enrolledIds).setEvents(records));
    }

    public void logVersionedEnrollments(int version, Set<Long> enrolledIds, List<EnrollmentRecord> records) {
        add(EventIdsRequest.createBuilder().setEventIds(enrolledIds).setEvents(records).setSequence(version));
    }

    public void addEvents(List<VersionComparator> events) {
        add(VariantsRequest.createBuilder().setVariants(events).setFlavor("added"));
    }

    public void removeEvents(List<VersionComparator> events) {
        add(VariantsRequest.createBuilder().setVariants(events).setFlavor("removed"));
    }

    public void setCustomerUserId(String customerUserId) {
        new UserIdSendTask(controller, customerUserId).run();
    }

    public List getPendingEvents() {
        // Copies the store's entries into a new list, so a caller changing the result does not
        // change the controller's list.
        return new ArrayList<Object>(controller.pending.getEntries());
    }

    public boolean hasPendingData() {
        return !controller.pending.isEmpty();
    }

    /**
     * Runs PostEntriesTask synchronously on the caller's thread, with the uploaded events and the
     * connection used for them.
     */
    public void onUploaded(List events, HttpURLConnection connection) {
        new PostEntriesTask(controller, events, connection).run();
    }

    public void onBackground() {
        foreground = false;
    }

    public void onForeground() {
        foreground = true;
    }

    public void close() {
        closed = true;
    }
}
