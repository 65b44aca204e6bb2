/*
 * Request for one item id plus an optional enrollment record, built through
 * RecordRequestBuilderImpl.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ItemRequest extends TrackedEvent
{
    private final long itemId;
    private final EnrollmentRecord item;
    private static final String ITEM_KEY = "enrollment";

    public static ItemRequestBuilder<?> createBuilder()
    {
        return new RecordRequestBuilderImpl(RequestType.ITEM);
    }

    protected ItemRequest(ItemRequestBuilder<?> builder)
    {
        super(builder);
        this.itemId = builder.itemId;
        this.item = builder.item;
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        root.put("id", itemId);
        // The record is written only if it is present and both of its ids differ from -1; e.g.
        // experiment -1 with variant 4 writes just id.
        if (item != null && item.getExperimentId() != -1L && item.getVariantId() != -1L)
        {
            root.put(ITEM_KEY, item.toJson());
        }
    }
}
