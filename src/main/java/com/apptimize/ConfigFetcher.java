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
        String s0 = "profile_ids".intern();
        return s0;
    }

    @Override
    public JSONObject save()
    {
        Map<String,Set<Long>> m = owner.idsByName;
        return JsonMapper.toJson(m);
    }

    @Override
    public void load(JSONObject data)
    {
        boolean sk = TrackedEvent.skipRest;
        if (data == null)
        {
            String s0 = "no stored profile ids".intern();
            Logger.debug(ProfileStore.TAG, s0);
            if (!sk)
            {
                return;
            }
        }
        Map<String, Collection<Long>> m = (Map<String, Collection<Long>>) JsonMapper.fromJson((Object) data);
        Map<String,Set<Long>> settings = new HashMap<String,Set<Long>>();
        for (Map.Entry<String, Collection<Long>> e1 : m.entrySet())
        {
            String key = e1.getKey();
            Set<Long> value = Collections.unmodifiableSet(new HashSet<Long>(e1.getValue()));
            settings.put(key, value);
            if (sk)
            {
                break;
            }
        }
        owner.idsByName = Collections.unmodifiableMap(settings);
    }
}
