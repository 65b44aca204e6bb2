package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBundle {
    public final String identifier;
    public final Counters settings;
    public final Targeting targeting;

    public ConfigBundle(String bundleIdentifier, Counters contents, Targeting bundleTargeting) {
        identifier = bundleIdentifier;
        settings = contents;
        targeting = bundleTargeting;
        if (bundleIdentifier == null) {
            throw new NullPointerException();
        }
        if (contents == null) {
            throw new NullPointerException();
        }
        if (bundleTargeting == null) {
            throw new NullPointerException();
        }
    }

    public static ConfigBundle fromJson(JSONObject json) throws JSONException {
        String identifier = json.getString(keys[0]);
        Targeting targeting = Targeting.fromJson(json.getJSONObject(keys[2]));
        Counters settings = Counters.fromJson(json.getJSONObject(keys[1]), null);
        return new ConfigBundle(identifier, settings, targeting);
    }

    private static final String[] keys;

    static {
        String[] values = new String[3];
        values[0] = decode("+6");
        values[2] = decode("634`\u00076;(`");
        values[1] = decode("172s\u000b,55");
        keys = values;
    }

    // Reverses the per-character XOR applied to the stored strings
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
