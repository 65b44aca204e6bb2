package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker implements Scheduler {
    // Obfuscated string constants, decoded once at class load.
    private static final String[] STRINGS = {
            decode("\u0014W$=8WV>%|\u0011Q?5|\u0003P4q3\u0011^=82\u0012\u0015\"%=\u0003]q<9\u0003P>5"),
            decode("\u0018^7=5\u0019]\u001c>8\u0012"),
            decode("\u0004\\:\u000e3\u0011^=82\u0012g<>8\u0012"),
            decode("\u0004\\:\u000e3\u0011^=82\u0012g<>8\u0012"),
            decode("\u0018^7=5\u0019]\u001c>8\u0012"),
            decode("\u0014W??9\u0014L8'5\u0003A"),
            decode("\u0018^7=5\u0019]q<3\u0013]q8/WW?}|\u0004S8!,\u001eV6q(\u001f]q?9\u0003O>#7"),
            decode("\u0016V5#3\u001e\\\u007f!9\u0005U8\"/\u001eW?\u007f\u001d4{\u0014\u0002\u000f(v\u0014\u0005\u000b8j\u001a\u000e\u000f#y\u0005\u0014"),
            decode("\u0019Wq?9\u0003O>#7W[>?2\u0012[%83\u0019\u0014q\"7\u001eH!82\u0010\u0018%99WV4%+\u0018J:")
    };

    private final Context context;
    private boolean offline = false;
    private RuleContext settings;
    private RemoteDispatcher listener;

    private static final String tag = ConnectivityChecker.class.getSimpleName();

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 81;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ConnectivityChecker(Context applicationContext,
                               Boolean initialOfflineState,
                               RuleContext settings) {
        this.context = applicationContext.getApplicationContext();
        this.settings = settings;

        DispatcherBuilder factory = new DispatcherBuilder(this);

        try {
            this.listener = factory.add(STRINGS[1], ConnectivityChecker.class.getDeclaredMethod("setOffline", boolean.class))
                    .build(settings.getSdkManager());
        } catch (NoSuchMethodException nsme) {
            Logger.error(tag, STRINGS[0], nsme);
        }

        offline = PreferenceStore.getInstance().getBoolean(applicationContext,
                STRINGS[2],
                false);
        if (initialOfflineState != null) {
            applyState(initialOfflineState);
        }
    }

    @Override
    public synchronized long getChecksum() {
        return offline ? 1 : 0;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    /**
     * Returns true if offline mode is on or, when network state may be read, no network is connected.
     */
    public synchronized boolean isOfflineOrDisconnected() {
        if (offline) {
            Logger.info(tag, STRINGS[6]);
            return true;
        }

        final String permission = STRINGS[7];
        if (context.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(STRINGS[5]);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected){
                return false;
            } else {
                Logger.info(tag, STRINGS[8]);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isOffline() {
        return offline;
    }

    synchronized private void setOffline(boolean newState) {
        this.offline = newState;
    }

    synchronized public void applyState(boolean offline) {
        setOffline(offline);
        listener.invoke(STRINGS[4], getChecksum(), new Object[]{offline});
        PreferenceStore.getInstance().putBoolean(context,
                STRINGS[3], offline);
    }
}
