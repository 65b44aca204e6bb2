/*
 * Base for the request builders, holding the request type plus shared timing, sequence, flavor and
 * extras fields. The self-type T lets every setter in the hierarchy return the concrete builder,
 * and build produces the matching event type E. Package-level static readers expose the stored
 * fields to other code in the package.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends TrackedEvent> implements Serializable
{
    private static final long serialVersionUID = 0L;

    private final RequestType requestType;

    private String flavor;

    /**
     * Unset times and sequence stay 0, and unset flavor and extras stay null.
     */
    private long startTime;
    private long endTime;
    private long sentTime;
    private long receivedTime;
    private long sequence;
    private Map<String, Object> extras;

    public RequestBuilder(RequestType requestType)
    {
        this.requestType = requestType;
    }

    // returns this builder typed as the concrete subclass
    protected abstract T self();

    public RequestType getRequestType()
    {
        return this.requestType;
    }

    public T setFlavor(String flavor)
    {
        this.flavor = flavor;
        return self();
    }

    public T setStartTime(long startTime)
    {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime)
    {
        this.endTime = endTime;
        return self();
    }

    public T setSentTime(long sentTime)
    {
        this.sentTime = sentTime;
        return self();
    }

    public T setReceivedTime(long receivedTime)
    {
        this.receivedTime = receivedTime;
        return self();
    }

    public T setSequence(long sequence)
    {
        this.sequence = sequence;
        return self();
    }

    public T setExtras(Map<String, Object> extras)
    {
        // Stored by reference; getExtras returns it as set, possibly null, while getAttributes
        // substitutes an empty map.
        this.extras = extras;
        return self();
    }

    public Map<String, Object> getExtras()
    {
        return extras;
    }

    public abstract E build();

    public long getSentTime()
    {
        return sentTime;
    }

    public long getReceivedTime()
    {
        return receivedTime;
    }

    /**
     * Each static reader returns one field: getValue gives flavor, getFirstSeen startTime,
     * getLastSeen endTime, getCreatedAt sentTime, getExpiresAt receivedTime and getUpdatedAt
     * sequence.
     */
    static RequestType getType(RequestBuilder<?, ?> b) { return b.requestType; }
    static String getValue(RequestBuilder<?, ?> b) { return b.flavor; }
    static long getFirstSeen(RequestBuilder<?, ?> b) { return b.startTime; }
    static long getLastSeen(RequestBuilder<?, ?> b) { return b.endTime; }
    static long getCreatedAt(RequestBuilder<?, ?> b) { return b.sentTime; }
    static long getExpiresAt(RequestBuilder<?, ?> b) { return b.receivedTime; }
    static long getUpdatedAt(RequestBuilder<?, ?> b) { return b.sequence; }
    /**
     * A null extras map is replaced by an empty immutable map, so callers can iterate without a
     * null check.
     */
    static Map<String, Object> getAttributes(RequestBuilder<?, ?> b) { return b.extras != null ? b.extras : java.util.Collections.<String, Object>emptyMap(); }
}
