package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SessionManager
{
    private static final String tag;

    private static final String[] strings;

    static
    {
        String[] decoded = new String[5];
        decoded[0] = decode("TGW\u001d<TG@I1SAO\f'\u0006QP\b'C\u0018\u0004");
        decoded[1] = decode("\tFE\u001d2\tNK\n2J\rP\u0004#");
        decoded[2] = decode("UFO61SAO\f'yMR\f!TK@\f");
        decoded[3] = decode("EMQ\u00057\u0006LK\u001dsVCV\u001a6\u0006@Q\n8CV\u0004\u0006%CPV\u00007C\u0018\u0004");
        decoded[4] = decode("DWG\u00026R\u0002W\u001d2RG\u001eI");
        strings = decoded;
        tag = SessionManager.class.getSimpleName();
    }

    private static BucketState state = BucketState.UNSET;
    private static BucketState cachedState = BucketState.UNSET;

    public static void initialize(Context context, String apiKey, RolloutConditions conditions)
    {
        // When set, each decision falls through to the following checks
        boolean fallThrough = Apptimize.flowFlag;

        state = BucketState.DISABLED;
        restoreState(context);

        UUID uuid;
        try
        {
            uuid = UUID.fromString(apiKey);
        }
        catch (Exception e)
        {
            return;
        }

        decide:
        {
            if (conditions.isForced())
            {
                if (cachedState != BucketState.UNSET)
                {
                    state = cachedState;
                    if (!fallThrough)
                        break decide;
                }

                if (conditions.isEnabled())
                {
                    state = BucketState.ENABLED;
                    if (!fallThrough)
                        break decide;
                }

                state = BucketState.DISABLED;
                if (!fallThrough)
                    break decide;
            }

            if (cachedState != BucketState.UNSET)
            {
                state = cachedState;
                if (!fallThrough)
                    break decide;
            }

            if (conditions.isEnabled())
            {
                if (isInBucket(uuid, BucketState.ENABLED))
                {
                    state = BucketState.ENABLED;
                }
                else
                {
                    state = BucketState.NOT_SELECTED;
                }

                if (state != BucketState.ENABLED || !isInBucket(uuid, BucketState.ACTIVATED))
                    break decide;

                state = BucketState.ACTIVATED;
                if (!fallThrough)
                    break decide;
            }

            if (isInBucket(uuid, BucketState.RESTRICTED))
            {
                state = BucketState.RESTRICTED;
                if (!fallThrough)
                    break decide;
            }

            if (isInBucket(uuid, BucketState.ACTIVATED))
            {
                state = BucketState.ACTIVATED;
            }
        }

        Logger.info(tag, strings[4] + state.getValue());
    }

    public static int getStateValue()
    {
        return state.getValue();
    }

    public static boolean isEnabled()
    {
        return state == BucketState.ENABLED || state == BucketState.ACTIVATED;
    }

    public static boolean isRestricted()
    {
        return state == BucketState.RESTRICTED;
    }

    public static boolean isActivated() { return state == BucketState.ACTIVATED; }

    private static boolean isInBucket(UUID uuid, BucketState bucketState)
    {
        if (cachedState == bucketState)
        {
            return true;
        }

        // Low 28 bits of the UUID scaled to the range [0, 1]
        long number = uuid.getLeastSignificantBits() & 0xFFFFFFFL;
        double devidedNumber = (double) number;

        if (devidedNumber / 268435455 < bucketState.getFraction())
        {
            return true;
        }
        return  false;
    }

    private static void restoreState(Context context)
    {
        boolean fallThrough = Apptimize.flowFlag;

        cachedState = BucketState.UNSET;

        long number = cachedState.getValue();

        String data = FileUtils.readText(new File(strings[1], strings[2]));
        if (data != null)
        {
            try
            {
                number = Long.parseLong(data);
            }
            catch (Exception e)
            {
                Logger.debug(tag, strings[3] + data, e);
            }
        }

        for (BucketState bucketState: BucketState.values())
        {
            if (bucketState.getValue() == number)
            {
                cachedState = bucketState;
                if (!fallThrough)
                    break;
            }
            if (fallThrough)
                break;
        }

        if (data != null)
        {
            Logger.info(tag, strings[0] + cachedState.getValue());
        }
    }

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
                    key = 38;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
}
