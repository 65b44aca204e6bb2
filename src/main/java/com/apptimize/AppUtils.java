package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils
{
    private static final String[] strings;

    // String constants are stored XOR-obfuscated and decoded once at class load.
    static {
        final String[] encoded = new String[] {
            "bG[\r\u001egEw\u001e\nbM", "j[E", "j[E\u001c\u001ei@", "s\u0011\u001e", "s\u0011\u001e", "jJ\\\u0010\tb]QY\u000bc[M\u0018\u001b+JD\u0018\fx\tF\u0016\u000b+OG\f\u0011o", "jJ\\\u0010\tb]QY\u0019bLD\u001d_eF\\Y\u0019d\\F\u001d",
            "jJ\\\u0010\tb]Q", "jJ\\\u0010\tb]QY\u0019bLD\u001d_eF\\Y\u001ehJM\n\fbKD\u001c", "eF\b\u0018\u001c\u007f@^\u0010\u000br\tZ\u001c\u001cd[L", "hF]\u0015\u001b+GG\r_m@F\u001d_\u007fAMY\u001c~[Z\u001c\u0011\u007f\tI\u001a\u000bb_A\r\u0006", "~GM\u0001\u000fnJ\\\u001c\u001b+HK\r\u0016}@\\\u0000_yLK\u0016\ro\t\\\u0000\u000fn", "{H]\n\u001ao", "jJ\\\u0010\tb]QY\u000bc[M\u0018\u001b+DM\r\u0017dM\b\u0017\u0010\u007f\tN\u0016\neM",
            "jGL\u000b\u0010bM\u0006\u0018\u000f{\u0007i\u001a\u000bb_A\r\u0006_AZ\u001c\u001eo", "jJ\\\u0010\tb]QY\u000bc[M\u0018\u001b+JI\u0015\u0013+OI\u0010\u0013nM", "h\\Z\u000b\u001ae]i\u001a\u000bb_A\r\u0006_AZ\u001c\u001eo", "fhK\r\u0016}@\\\u0010\u001ax", "xMC&\f\u007fFZ\u0018\u0018n", "jJ\\\u0010\tb]Q", "eF\b\u000b\neGA\u0017\u0018+YZ\u0016\u001cnZ[Y\u0013bZ\\",
            "h\\Z\u000b\u001ae]\b\t\rdJM\n\f+GG\r_mF]\u0017\u001b", "~GC\u0017\u0010|G", "hF]\u0015\u001b+GG\r_yLI\u001d_\u007fAMY\tn[[\u0010\u0010e\tF\u0018\u0012n", "{HK\u0012\u001elL\b\u0017\u0010\u007f\tN\u0016\neM\u0012Y\u001cjGF\u0016\u000b+J@\u001c\u001c`\t\\\u0011\u001a+DI\u0010\u0011+YZ\u0016\u001cnZ[", "h\\[\r\u0010fLZ&\nxLZ&\u0016o", "xMC&\tn[[\u0010\u0010e", "jGL\u000b\u0010bM",
            "dZw\u000f\u001ayZA\u0016\u0011", "jYX&\tn[[\u0010\u0010e", "{EI\r\u0019d[E", "oLJ\f\u0018lHJ\u0015\u001a", ":\u0007\u0018", "eF\b!Q>\u0019\u0011Y\u001cn[\\\u0010\u0019bJI\r\u001a+OI\u001a\u000bd[Q", "{HK\u0012\u001elL\b\u0017\u0010\u007f\tN\u0016\neM\u0012Y\u001cjGF\u0016\u000b+[M\u0018\u001b+ZA\u001e\u0011j]]\u000b\u001ax",
            "hF]\u0015\u001b+GG\r_{HZ\n\u001a+H\b\n\u0016lGA\u0017\u0018+JM\u000b\u000bbOA\u001a\u001e\u007fL", "S\u0007\u001dIF", "j[E\u001c\u001ei@\u0005\u000fHj", "x]G\u000b\u001aovI\t\u000fT_M\u000b\fbFF", "x]G\u000b\u001aovI\t\u000fT_M\u000b\fbFF", "{HK\u0012\u001elL\b\u0017\u0010\u007f\tN\u0016\neM\u0012Y\u001cjGF\u0016\u000b+J@\u001c\u001c`\t\\\u0011\u001a+_M\u000b\fbFF", "=\u001d",
            "{HK\u0012\u001elL\b\u0017\u0010\u007f\tN\u0016\neM\u0012Y\u001cjGF\u0016\u000b+EA\n\u000b+HK\r\u0016}@\\\u0010\u001ax", "xLZ\u000f\u0016hL\b", "+GG\r_mF]\u0017\u001b+@FY\u000bcL\b\u0014\u001ee@N\u001c\f\u007f", "{HK\u0012\u001elL\b\u0017\u0010\u007f\tN\u0016\neM\u0012Y\u001cjGF\u0016\u000b+EA\n\u000b+ZM\u000b\tbJM\n", "Hg\u00158\u0011o[G\u0010\u001b+mM\u001b\nl", "D\u0014i\u0017\u001byFA\u001d", "H\u0014}*"
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    private static final Handler mainHandler;
    private static String cpuAbi;

    static {
        if (Looper.getMainLooper() != null) {
            mainHandler = new Handler(Looper.getMainLooper());
        } else {
            mainHandler = null;
        }
    }

    private static final Set<String> certificateTokens;
    public static final String logTag;
    private static Boolean isFirstLaunch;
    private static Boolean versionChanged;

    static {
        certificateTokens = new HashSet<String>(Arrays.asList(strings[48], strings[47], strings[46]));
        logTag = AppUtils.class.getSimpleName();
        AppUtils.isFirstLaunch = null;
        AppUtils.versionChanged = null;
    }

    private static Boolean isDebuggable;

    static {
        isDebuggable = null;
    }

    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getInstallId(final Context context, final Config config) {
        final Context applicationContext = context.getApplicationContext();
        final AtomicReference<String> reference = new AtomicReference<String>(null);
        reference.set(PreferenceStore.getInstance().getString(applicationContext, AppUtils.strings[0], null));
        if (reference.get() == null) {
            PreferenceStore.getInstance().edit(applicationContext, new GuidStore(reference));
        }
        return reference.get();
    }

    public static boolean isFirstLaunch(final Context context, final Config config) {
        if (AppUtils.isFirstLaunch == null) {
            checkVersion(context, config);
        }
        return AppUtils.isFirstLaunch;
    }

    public static boolean hasVersionChanged(final Context context, final Config config) {
        if (AppUtils.versionChanged == null) {
            checkVersion(context, config);
        }
        return AppUtils.versionChanged;
    }

    private static void checkVersion(final Context context, final Config config) {
        AppUtils.isFirstLaunch = false;
        AppUtils.versionChanged = false;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.error(AppUtils.logTag, AppUtils.strings[40], ex);
            return;
        }
        final String string = packageInfo.versionName + " " + packageInfo.versionCode;
        final String storedVersion = PreferenceStore.getInstance().getString(context, AppUtils.strings[39], null);
        AppUtils.isFirstLaunch = (storedVersion == null);
        if (storedVersion == null || !string.equals(storedVersion)) {
            AppUtils.versionChanged = true;
            PreferenceStore.getInstance().putString(context, AppUtils.strings[38], string);
        }
    }

    public static String getCustomerUserId(final Context context) {
        return PreferenceStore.getInstance().getString(context, AppUtils.strings[25], null);
    }

    public static void saveCustomerUserId(final Context context, final String customerUserId) {
        PreferenceStore.getInstance().edit(context, new UserIdPreferenceWriter(customerUserId));
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasWindowFocus(final Context context) {
        final Activity currentActivity = findCurrentActivity(context);
        return currentActivity != null && currentActivity.hasWindowFocus();
    }

    public static Activity findCurrentActivity(final Context context) {
        final boolean breakLoops = Apptimize.c;
        if (context instanceof Activity) {
            return (Activity)context;
        }
        if (context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper)context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity)baseContext;
            }
        }
        try {
            final Class<?> holderClass = Class.forName(AppUtils.strings[14]);
            final Object holder = holderClass.getMethod(AppUtils.strings[16]).invoke(null);
            final Field recordsField = holderClass.getDeclaredField(AppUtils.strings[17]);
            recordsField.setAccessible(true);
            final Object records = recordsField.get(holder);
            if (records == null) {
                return null;
            }
            final Iterator<?> iterator = ((Map<?, ?>)records).values().iterator();
            while (iterator.hasNext()) {
                final Object record = iterator.next();
                final Class<?> recordClass = record.getClass();
                final Field flagField = recordClass.getDeclaredField(AppUtils.strings[12]);
                flagField.setAccessible(true);
                if (!flagField.getBoolean(record)) {
                    final Field activityField = recordClass.getDeclaredField(AppUtils.strings[7]);
                    activityField.setAccessible(true);
                    return (Activity)activityField.get(record);
                }
                if (breakLoops) {
                    break;
                }
            }
        }
        catch (ClassNotFoundException ex) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[5], ex);
        }
        catch (IllegalAccessException ex2) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[8], ex2);
        }
        catch (InvocationTargetException ex3) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[15], ex3);
        }
        catch (NoSuchFieldException ex4) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[6], ex4);
        }
        catch (NoSuchMethodException ex5) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[13], ex5);
        }
        catch (ClassCastException ex6) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[11], ex6);
        }
        catch (NullPointerException ex7) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[9], ex7);
        }
        catch (Exception ex8) {
            Logger.verbose(AppUtils.logTag, AppUtils.strings[10], ex8);
        }
        return null;
    }

    public static synchronized boolean isDebuggableCached(final Context context, final Config config) {
        if (AppUtils.isDebuggable == null) {
            AppUtils.isDebuggable = computeDebuggable(context, config);
        }
        return AppUtils.isDebuggable;
    }

    private static boolean computeDebuggable(final Context context, final Config config) {
        final boolean breakLoops = Apptimize.c;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0x0) {
            return true;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.warn(AppUtils.logTag, AppUtils.strings[34], ex);
            return false;
        }
        CertificateFactory instance;
        try {
            instance = CertificateFactory.getInstance(AppUtils.strings[36]);
        }
        catch (CertificateException ex2) {
            Logger.warn(AppUtils.logTag, AppUtils.strings[33], ex2);
            return false;
        }
        for (final Signature signature : packageInfo.signatures) {
            try {
                final X509Certificate x509Certificate = (X509Certificate)instance.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                final X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
                if (new HashSet<Object>(Arrays.asList(subjectX500Principal.getName().split(","))).containsAll(AppUtils.certificateTokens)) {
                    return true;
                }
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0x0 && config != null) {
                    config.getTracker().track(TrackingKeys.DEBUG_CERTIFICATE, new CertificateInfo(x509Certificate));
                }
            }
            catch (CertificateException ex3) {
                Logger.info(AppUtils.logTag, AppUtils.strings[35], ex3);
            }
            if (breakLoops) {
                return false;
            }
        }
        return false;
    }

    public static String getDeviceName(final ApptimizeOptions apptimizeOptions, final String deviceId) {
        if (apptimizeOptions.getDeviceName() != null) {
            return apptimizeOptions.getDeviceName();
        }
        return Build.MODEL + " " + deviceId.substring(0, 6);
    }

    public static JSONObject buildDeviceInfo(final Context context, final boolean b) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put(AppUtils.strings[30], AppUtils.strings[27]);
        obj.put(AppUtils.strings[26], AppUtils.strings[32]);
        obj.put(AppUtils.strings[28], Build.VERSION.RELEASE);
        obj.put(AppUtils.strings[31], b);
        obj.put(AppUtils.strings[29], getVersionName(context));
        return obj;
    }

    public static String getCpuAbi() {
        if (AppUtils.cpuAbi != null) {
            return AppUtils.cpuAbi;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.cpuAbi = Build.CPU_ABI;
            if (!Apptimize.c) {
                return AppUtils.cpuAbi;
            }
        }
        AppUtils.cpuAbi = Build.SUPPORTED_ABIS[0];
        return AppUtils.cpuAbi;
    }

    public static boolean isArmDevice() {
        final String cpuAbi = getCpuAbi();
        return cpuAbi.startsWith(AppUtils.strings[1]) && !cpuAbi.equals(AppUtils.strings[2]) && !isX86Device();
    }

    public static boolean isX86Device() {
        final String cpuAbi = getCpuAbi();
        return cpuAbi.equals(AppUtils.strings[4]) || cpuAbi.startsWith(AppUtils.strings[3]);
    }

    public static boolean is64Bit() {
        return getCpuAbi().endsWith(AppUtils.strings[41]);
    }

    public static boolean isTargetAbi() {
        return getCpuAbi().equals(AppUtils.strings[37]);
    }

    public static String getAppIdentifier(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return "";
        }
        return AppIdentifierProvider.getAppIdentifier(context);
    }

    public static boolean isMainProcess(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName.equals(getCurrentProcessName(context));
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.debug(AppUtils.logTag, AppUtils.strings[24]);
            return false;
        }
    }

    public static boolean hasActivityInOtherProcess(final Context context) {
        final boolean breakLoops = Apptimize.c;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (final ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
                if (breakLoops) {
                    break;
                }
            }
            return false;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.debug(AppUtils.logTag, AppUtils.strings[42]);
            return true;
        }
    }

    public static String getCurrentProcessName(final Context context) {
        final boolean breakLoops = Apptimize.c;
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager)context.getSystemService(AppUtils.strings[19])).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            Logger.error(AppUtils.logTag, AppUtils.strings[20]);
            return "";
        }
        for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                return runningAppProcessInfo.processName;
            }
            if (breakLoops) {
                break;
            }
        }
        Logger.error(AppUtils.logTag, AppUtils.strings[21]);
        return "";
    }

    public static String getServiceProcessName(final Context context, final String serviceClassName) {
        final boolean breakLoops = Apptimize.c;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (final ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceClassName)) {
                        return serviceInfo.processName;
                    }
                    if (breakLoops) {
                        break;
                    }
                }
            }
            Logger.error(AppUtils.logTag, AppUtils.strings[43] + serviceClassName + AppUtils.strings[44]);
            return "";
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.debug(AppUtils.logTag, AppUtils.strings[45]);
            return "";
        }
    }

    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Logger.error(AppUtils.logTag, AppUtils.strings[23], ex);
            return AppUtils.strings[22];
        }
    }

    public static String getDeviceModelName() {
        String s = Build.MANUFACTURER;
        if (Character.isLowerCase(s.charAt(0))) {
            s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
        return s + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(final Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static void runOnMainThread(final ApptimizeTask apptimizeTask) {
        final Runnable runnable = new ForwardingRunnable(apptimizeTask);
        if (AppUtils.mainHandler != null) {
            AppUtils.mainHandler.post(runnable);
            if (!Apptimize.c) {
                return;
            }
        }
        Schedulers.background.submit(runnable);
    }

    public static File getSdkStorageDir() {
        return new File(Environment.getExternalStorageDirectory(), AppUtils.strings[18]);
    }
}
