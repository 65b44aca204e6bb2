/*
 * Callbacks for an entry being flushed into an EntryStore and for a keyed string value being
 * updated.
 */
package com.apptimize;

interface RefreshListener {
    void onEntryFlushed(String reason, RequestBuilder builder, EntryStore store);

    void onValueUpdated(String key, String value);
}
