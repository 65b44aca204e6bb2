/*
 * Abstract base for events built from a RequestBuilder: each one holds a type, an optional value,
 * five timestamps and a read-only attribute map, and writes them to JSON under keys drawn from a
 * static string table. toJson writes the common fields and then calls the subclass hook
 * writeSpecific, while toSummaryJson writes only the type label and whatever writeTo adds. Static
 * helpers read single fields back out of a JSONObject, and stripKeyFromAll removes one key from
 * each object in a list. The key table is filled by the static initializer, which class loading
 * runs before any of these methods.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TrackedEvent {
    private static final String TAG;
    public final long firstSeen;
    private final long lastSeen;
    private final long createdAt;
    private final long expiresAt;
    private final long updatedAt;
    private final Map<String, Object> attributes;
    public final RequestType type;
    public final String value;
    public static boolean skipRest;
    private static final String[] strings;

    /**
     * Uses org.json getLong, so a missing or non-numeric field throws JSONException rather than
     * returning a default.
     */
    public static long readDuration(final JSONObject event) throws JSONException {
        return event.getLong(TrackedEvent.strings[1]);
    }

    static long readCount(final JSONObject event) throws JSONException {
        return event.getLong(TrackedEvent.strings[0]);
    }

    static Map<String, Object> readAttributes(final JSONObject event) {
        // A missing key, or a value that is not an object, gives null here and so an empty,
        // mutable map below.
        final JSONObject json = event.optJSONObject(TrackedEvent.strings[10]);
        return (json != null) ? JsonMapper.toMap(json) : new HashMap<String, Object>();
    }

    protected TrackedEvent(final RequestBuilder<?, ?> builder) {
        this.type = RequestBuilder.getType(builder);
        this.value = RequestBuilder.getValue(builder);
        this.firstSeen = RequestBuilder.getFirstSeen(builder);
        this.lastSeen = RequestBuilder.getLastSeen(builder);
        this.createdAt = RequestBuilder.getCreatedAt(builder);
        this.expiresAt = RequestBuilder.getExpiresAt(builder);
        this.updatedAt = RequestBuilder.getUpdatedAt(builder);
        // The builder's map is copied into a new HashMap before wrapping, so later changes to the
        // builder's map do not reach this event. The builder must supply a non-null map, since the
        // HashMap copy constructor rejects null.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(RequestBuilder.getAttributes(builder)));
    }

    public static String readNonEmptyString(final JSONObject event) {
        // optString returns an empty string for a missing key, so a missing field and an empty one
        // both come back as null.
        final String optString = event.optString(TrackedEvent.strings[12]);
        return (optString != null && optString.length() == 0) ? null : optString;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(TrackedEvent.strings[8], this.firstSeen);
        jsonObject.put(TrackedEvent.strings[5], this.lastSeen);
        jsonObject.put(TrackedEvent.strings[9], this.createdAt);
        jsonObject.put(TrackedEvent.strings[4], this.expiresAt);
        jsonObject.put(TrackedEvent.strings[6], this.updatedAt);
        jsonObject.put(TrackedEvent.strings[7], new JSONObject(this.attributes));
        jsonObject.put(TrackedEvent.strings[2], this.type.getLabel());
        // An empty value is left out rather than written as an empty string.
        if (this.value != null && this.value.length() > 0) {
            jsonObject.put(TrackedEvent.strings[3], this.value);
        }
        // Runs after the common fields, so a subclass that puts one of the same keys replaces the
        // common value.
        this.writeSpecific(jsonObject);
        return jsonObject;
    }

    public JSONObject toSummaryJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // Uses the key at index 11, not the index 2 key that toJson uses for the same label.
        jsonObject.put(TrackedEvent.strings[11], this.type.getLabel());
        this.writeTo(jsonObject);
        return jsonObject;
    }

    protected void writeTo(final JSONObject jsonObject) throws JSONException {
        this.writeSpecific(jsonObject);
    }

    protected abstract void writeSpecific(final JSONObject jsonObject) throws JSONException;

    public static void stripKeyFromAll(final List<JSONObject> list) {
        // skipRest is read once, so a change during the loop has no effect. When it is true, only
        // the first element is stripped. An empty list is left as is.
        final boolean stop = TrackedEvent.skipRest;
        final Iterator<JSONObject> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Removing a key an object lacks leaves that object unchanged.
            iterator.next().remove(TrackedEvent.strings[13]);
            if (stop) {
                break;
            }
        }
    }

    static {
        // Decodes the JSON key strings (each char XORed with a 5-step key).
        final String[] encoded = {
            "5?", "=\"", ",2", "-\"", "+)", "5?", ":?",
            "(*", "=\"", "<?", "(*", ",2", "-\"", "-\""
        };
        // Sized to match the fourteen entries of encoded, since the methods index this table up to
        // 13.
        final String[] decoded = new String[14];
        for (int index = 0; index < encoded.length; index++) {
            final char[] array = encoded[index].toCharArray();
            for (int n = 0; n < array.length; n++) {
                final int key;
                // The key cycles with the character position, so position 6 uses the same key as
                // position 1.
                switch (n % 5) {
                    case 0:
                        key = 88;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 11;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 71;
                        break;
                }
                array[n] = (char) (array[n] ^ key);
            }
            // Interning makes equal entries share a single String instance.
            decoded[index] = new String(array).intern();
        }
        strings = decoded;
        TAG = TrackedEvent.class.getSimpleName();
    }
}
