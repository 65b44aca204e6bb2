/*
 * Request carrying a list of VersionComparator entries, copied from the builder and written under
 * variants by VersionComparator.toJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class VariantsRequest extends TrackedEvent
{
    private final List<VersionComparator> variants;

    public static VariantsRequestBuilder<?> createBuilder()
    {
        return new VariantsRequestBuilderImpl(RequestType.VARIANTS);
    }

    protected VariantsRequest(VariantsRequestBuilder<?> builder)
    {
        super(builder);
        // The copy needs a non-null list and keeps later builder edits out of this request.
        this.variants = new ArrayList<VersionComparator>(builder.variants);
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        root.put("variants", VersionComparator.toJson(variants));
    }
}
