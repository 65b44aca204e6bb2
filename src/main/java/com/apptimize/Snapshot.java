/*
 * Holds a snapshot's id, time and content; the package-private constructor leaves the id null.
 */
package com.apptimize;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Snapshot {
    private final Long id;
    private final Date timestamp;
    private final String content;

    public Snapshot(Long id, Date timestamp, String content) {
        this.id = id;
        this.timestamp = timestamp;
        this.content = content;
    }

    Snapshot(String content, Date timestamp) {
        this(null, timestamp, content);
    }

    static Snapshot fromJson(JSONObject json) throws JSONException {
        // The id is required and throws JSONException when absent; a missing timestamp becomes the
        // epoch (0 ms) and missing content an empty string.
        return new Snapshot(json.getLong("id"), new Date(json.optLong("timestamp", 0L)), json.optString("content", ""));
    }

    public Long getId() {
        return id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }
}
