/*
 * Request carrying a set of event ids and a list of enrollment records. writeSpecific writes the
 * ids under ids, then writes under enrollments the records that have both an experiment and a
 * variant id.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventIdsRequest extends TrackedEvent
{
    private final Set<Long> eventIds;
    private final List<EnrollmentRecord> events;
    private static final String EVENTS_KEY = "enrollments";

    public static EventIdsRequestBuilder<?> createBuilder()
    {
        return new EventIdsRequestBuilderImpl(RequestType.EVENT_IDS);
    }

    protected EventIdsRequest(EventIdsRequestBuilder<?> builder)
    {
        super(builder);
        // Both collections are copied, so the builder's eventIds and events must be non-null when
        // build is called.
        this.eventIds = Collections.unmodifiableSet(new HashSet<Long>(builder.eventIds));
        this.events = new ArrayList<EnrollmentRecord>(builder.events);
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        boolean sk = skipRest;
        writeTo(root);

        // only records with both ids set are written
        JSONArray jsonEvents = new JSONArray();
        for(EnrollmentRecord re : events)
        {
            if (re.getExperimentId() != -1L && re.getVariantId() != -1L)
            {
                jsonEvents.put(re.toJson());
            }
            // With skipRest set, the loop stops after the first record, whether or not that record
            // was written.
            if (sk)
            {
                break;
            }
        }
        // The enrollments key is left out when no record qualifies; e.g. records (5,7) and (-1,3)
        // give an array holding only the first.
        if (jsonEvents.length() > 0)
        {
            root.put(EVENTS_KEY, jsonEvents);
        }
    }

    @Override
    protected void writeTo(JSONObject root) throws JSONException
    {
        root.put("ids", new JSONArray(eventIds));
    }
}
