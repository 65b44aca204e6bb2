/*
 * Reads a stored legacy config, being load-only with save returning null, and turns it into the
 * owner's ExperimentState using the given RuleContext.
 */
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
        return "legacy_metadata_config";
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
            // A null body, or one whose parsing throws a RuleException, leaves owner.state as it
            // was; the failure is only logged.
            if (responseBody != null)
            {
                JSONArray jsa = ResponseParser.parse(responseBody);
                owner.state = ExperimentState.fromJson(jsa, env);
            }
        }
        catch (RuleException e)
        {
            Logger.error(StateStorage.TAG, "could not parse the stored legacy config", e);
        }
    }
}
