package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigResponseHandler extends PersistedValue<JSONObject>
{
    final StateStorage owner;
    final RuleContext env;

    ConfigResponseHandler(StateStorage owner, RuleContext env)
    {
        super();
        this.owner = owner;
        this.env = env;
    }

    @Override
    public boolean isLoadOnly()
    {
        return true;
    }

    @Override
    public String getKey()
    {
        String s0 = "legacy_metadata_config".intern();
        return s0;
    }

    @Override
    public JSONObject save()
    {
        return null;
    }

    @Override
    public void load(JSONObject responseBody)
    {
        try
        {
            if (responseBody != null)
            {
                JSONArray jsa = ResponseParser.parse(responseBody);
                owner.state = ExperimentState.fromJson(jsa, env);
            }
        }
        catch (RuleException e)
        {
            String s0 = "could not parse the stored legacy config".intern();
            Logger.logException(StateStorage.TAG, s0, e);
        }
    }
}
