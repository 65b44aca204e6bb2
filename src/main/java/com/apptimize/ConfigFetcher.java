/*
 * Persists ProfileStore.idsByName under the key profile_ids. save turns that map into JSON through
 * JsonMapper, and load rebuilds it and replaces the owner's map as a whole.
 */
package com.apptimize;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class ConfigFetcher extends PersistedValue<JSONObject>
{
    final ProfileStore owner;

    ConfigFetcher(ProfileStore owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public String getKey()
    {
        return "profile_ids";
    }

    @Override
    public JSONObject save()
    {
        return JsonMapper.toJsonObject(owner.idsByName);
    }

    @Override
    public void load(JSONObject data)
    {
        boolean sk = TrackedEvent.skipRest;
        // With no stored data and skipRest unset, load returns and the owner keeps its current
        // map.
        if (data == null)
        {
            Logger.debug(ProfileStore.TAG, "no stored profile ids");
            if (!sk)
            {
                return;
            }
        }
        Map<String, Collection<Long>> stored = (Map<String, Collection<Long>>) JsonMapper.fromJson(data);
        Map<String,Set<Long>> idsByName = new HashMap<String,Set<Long>>();
        for (Map.Entry<String, Collection<Long>> entry : stored.entrySet())
        {
            String key = entry.getKey();
            // Each id collection becomes an unmodifiable set, so duplicate ids collapse, e.g. [3,
            // 3, 8] becomes {3, 8}.
            Set<Long> value = Collections.unmodifiableSet(new HashSet<Long>(entry.getValue()));
            idsByName.put(key, value);
            // When skipRest is set, only the first stored entry is kept.
            if (sk)
            {
                break;
            }
        }
        owner.idsByName = Collections.unmodifiableMap(idsByName);
    }
}
