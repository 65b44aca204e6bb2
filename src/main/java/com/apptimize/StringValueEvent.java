package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValueEvent extends Counters
{
    private final String text;
    private static final String[] strings;

    static
    {
        String[] decoded = new String[2];
        decoded[0] = decode("5\u0006\\e");
        decoded[1] = decode("2\u0017Vx[&");
        strings = decoded;
    }

    public StringValueEvent(long count, double sum, String text)
    {
        super(count, sum);
        this.text = text;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException
    {
        json.put(strings[0], text);
    }

    @Override
    protected String eventType()
    {
        return strings[1];
    }

    public String getText()
    { return text; }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

}
