package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeCore {

    private final ApptimizeOptions options;
    private final boolean enabled;
    private final Properties properties;
    private static final String logTag = ApptimizeCore.class.getSimpleName();
    public static String label;

    private static final String[] strings;

    private final ExperimentManager dataStore;
    private final DataSyncManager persister;
    private final Config engine;

    private final Context context;
    private final StoreHolder primaryHandler;
    private final StoreHolder secondaryHandler;
    private final String apiKey;

    public ApptimizeCore(final ExperimentManager dataStore, final DataSyncManager persister,
                         final Config engine, final Context appContext, final String apiKey,
                         final StoreHolder primaryHandler, final StoreHolder secondaryHandler,
                         final ApptimizeOptions options, final Properties properties, final boolean enabled) {
        final int mode = Config.branchMode;
        this.dataStore = dataStore;
        this.persister = persister;
        this.engine = engine;
        this.context = appContext;
        this.apiKey = apiKey;
        this.primaryHandler = primaryHandler;
        this.secondaryHandler = secondaryHandler;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        if (mode != 0) {
            ToggleState.active = !ToggleState.active;
        }
    }

    /**
     * Runs the method of the user's test that belongs to the given variation, falling back to
     * the baseline when no usable method can be found or invoked.
     *
     * @param testClass the user-defined test
     * @param variation the variation to run, or `null`
     * @param testKey the name of the test
     * @return a runtime exception thrown while running the test, or `null`
     */
    public static RuntimeException invokeTestMethod(final ApptimizeTest testClass, final MethodVariant variation,
                                                    final String testKey, final ExperimentManager dataStore) {
        final int mode = Config.branchMode;
        String methodName = strings[14];

        try {
            // Figure out which method to run in the user's test class
            if (variation != null) {
                methodName = variation.getMethodName();
            }

            Method method = null;
            try {
                method = testClass.getClass().getMethod(methodName);

            } catch (final NoSuchMethodException e) {
                // Retry with an adjusted method name
                String newMethodName = null;
                String oldMethodName = methodName;
                if (methodName.contains(strings[22])) {
                    newMethodName = methodName.replace(strings[15], strings[30]);

                } else if (methodName.contains(strings[36])) {
                    newMethodName = methodName.replace(strings[17], strings[20]);
                    oldMethodName = newMethodName;
                }

                if (newMethodName != null) {
                    try {
                        method = testClass.getClass().getMethod(newMethodName);
                        methodName = newMethodName;
                    } catch (final NoSuchMethodException nsm2) {
                        method = null;
                    }
                }

                if (method == null) {
                    // No method could be found; tell the user and fall back to the baseline.
                    Logger.warn(logTag, strings[11] + oldMethodName + strings[24] + testKey + strings[35]);
                    methodName = strings[10];
                    testClass.baseline();
                    return null;
                }
            }

            if (variation != null) {
                Logger.debug(logTag, strings[32] + testKey + strings[13] + methodName + strings[38]);
            }

            // Check for exceptions.  Exceptions are an error unless they are runtime exceptions.
            Class [] exceptionTypes = method.getExceptionTypes();
            for (Class exceptionType: exceptionTypes) {
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    Logger.warn(logTag, strings[40] + methodName + strings[9] + testKey + strings[37]);
                    methodName = strings[39];
                    testClass.baseline();
                    return null;
                }
                if (mode != 0) {
                    break;
                }
            }

            // We found a method that appears to be valid; enroll in the test if a variation is provided
            if (variation != null && dataStore != null) {
                final String tag = NameUtils.buildName(strings[25], null, testKey);
                dataStore.enrollTestByName(tag);
            }

            // Invoke the method
            try {
                method.invoke(testClass);

            } catch (final IllegalAccessException e) {
                Logger.error(logTag, strings[33] + methodName + strings[16] + testKey + strings[18], e);

                // The method can't be accessed, so fall back to the baseline.
                methodName = strings[34];
                testClass.baseline();
                return null;

            } catch (final InvocationTargetException e) {
                // The user's method threw an exception.  Cause is set to be whatever exception was
                // thrown in the method itself.

                Throwable causeException = e.getCause();

                if (causeException instanceof RuntimeException) {
                    // Runtime exceptions are passed back to the caller.
                    Logger.error(logTag, strings[26] + methodName + strings[29] + testKey + strings[12], e);
                    return (RuntimeException) causeException;
                } else {
                    // Other exceptions are only logged.
                    Logger.error(logTag, strings[28] + methodName + strings[21] + testKey + strings[27], e);
                    return null;
                }
            }

        } catch (final RuntimeException e) {
            Logger.error(logTag, strings[23] + methodName + strings[31] + testKey + strings[19], e);
            return e;
        }

        return null;
    }

    public RuntimeException runTest(final String testName, final ApptimizeTest testClass) {
        MethodVariant winner = null;
        try {
            final String modifiedTestName = NameUtils.buildName(strings[4], null, testName);

            final TestVariant variation = dataStore.findVariant(modifiedTestName);

            if (variation == null) {
                Logger.info(logTag, strings[3] + testName + strings[2]);
                if (Config.branchMode != 0) {
                    Logger.debug(logTag, strings[6] + testName + strings[1]);
                }
            } else if (!(variation instanceof MethodVariant)) {
                Logger.debug(logTag, strings[6] + testName + strings[1]);
            } else {
                winner = (MethodVariant) variation;
            }

        } catch (final Exception e) {
            Logger.error(logTag, strings[5], e);

            try {
                testClass.baseline();
                return null;
            } catch (final RuntimeException e1) {
                return e1;
            }
        }

        return invokeTestMethod(testClass, winner, testName, dataStore);
    }

    public ExperimentManager getDataStore() {
        return dataStore;
    }

    public DataSyncManager getPersister() {
        return persister;
    }

    public SdkManager getEngineState() {
        return engine.getSdkManager();
    }

    public void deleteTest(final String testName) {
        dataStore.trackAction(testName);
    }

    public void storeNumber(final String eventToTrack, final double value) {
        dataStore.recordMetric(eventToTrack, value);
    }

    public void storeNumberIfAbsent(final String eventToTrack, final double value) {
        dataStore.trackMetric(eventToTrack, value);
    }

    public void storeAttributes(final String eventToTrack, final EventType eventType, final Map<String, Object> attributes) {

        final HashMap<String, Object> attrs = attributes == null ? new HashMap<String, Object>() : new HashMap<>(attributes);

        dataStore.track(eventToTrack, eventType, attrs);
    }

    public <T> T getVariableValue(final ApptimizeVar<T> var) {
        final T defaultValue = VarAccessor.getDefaultValue(var);
        final String expName = VarAccessor.getName(var);
        final TestVariant testVariant = dataStore.findVariant(expName);

        if (testVariant == null) {
            Logger.info(logTag, strings[63] + NameUtils.display(expName) + strings[71]);

            return defaultValue;
        }

        final String expectedType = VarAccessor.getType(var);
        if (!testVariant.getType().equals(expectedType)) {
            Logger.warn(logTag,
                strings[61] + NameUtils.display(expName) + strings[70] + testVariant.getType() + strings[65]);

            engine.getTracker().track(TrackingKeys.VARIABLE_MISMATCH);

            return defaultValue;
        }

        // If expectedVariantName is set, check test variant name
        final String expectedVariantName = VarAccessor.getVariantName(var);
        if (null != expectedVariantName) {
            if (testVariant instanceof NamedVariant) {
                final NamedVariant variable = (NamedVariant) testVariant;
                final String variantName = variable.getVariantName();
                if (!expectedVariantName.equals(variantName)) {
                    Logger.warn(logTag,
                        strings[67] + NameUtils.display(expName) + strings[64] + variantName
                            + strings[62]);

                    engine.getTracker().track(TrackingKeys.VARIABLE_MISMATCH);

                    return defaultValue;
                }

            } else {
                Logger.warn(logTag,
                    strings[69] + NameUtils.display(expName) + strings[66]);

                engine.getTracker().track(TrackingKeys.VARIABLE_MISMATCH);

                return defaultValue;
            }
        }

        dataStore.enrollTestByName(expName);

        // Variants that use the default return the value provided by the user.
        @SuppressWarnings("unchecked") T resolvedValue;
        if (testVariant.usesDefault()) {
            resolvedValue = defaultValue;
            if (Config.branchMode != 0) {
                resolvedValue = (T) testVariant.getValue();
            }
        } else {
            resolvedValue = (T) testVariant.getValue();
        }

        // Automatically log some debugging information about the retrieved value
        Logger.debug(logTag, strings[60] + NameUtils.display(expName) + strings[68] + resolvedValue + ".");

        return resolvedValue;
    }

    public void storeMap(final Map<String, Object> nameValuePairs) {
        dataStore.setUserAttributes(nameValuePairs);

        final DataSyncManager persister = getPersister();
        if (persister != null) {
            persister.sendVariableKeys();
        }
    }

    public void putValue(final AttributeScope scope, final String key, final Object value) {
        dataStore.setAttribute(scope, key, value);

        final DataSyncManager persister = getPersister();
        if (persister != null) {
            persister.sendVariableKeys();
        }
    }

    public void putValues(final AttributeScope scope, final Map<String, Object> attrs) {
        dataStore.setScopedAttributes(scope, attrs);

        final DataSyncManager persister = getPersister();
        if (persister != null) {
            persister.sendVariableKeys();
        }
    }

    public void clearValues(final AttributeScope scope) {
        dataStore.refreshScope(scope);

        final DataSyncManager persister = getPersister();
        if (persister != null) {
            persister.sendVariableKeys();
        }
    }

    public Map<String, Object> getValues(final AttributeScope scope) {
        return dataStore.getScopeAttributes(scope);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return dataStore.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getExperimentData() {
        return dataStore.getExperimentMetadata();
    }

    public void setUserIdentifier(final String customerId) {
        PerformanceTracer.log(strings[7] + (customerId == null ? strings[8] : customerId));
        AppUtils.saveCustomerUserId(context, customerId);

        dataStore.setCustomerUserId(customerId);
    }

    public String getDeviceId() {
        return dataStore.getCustomerUserId();
    }

    public String getSessionId() {
        return dataStore.getEnvironment();
    }

    public void setExperimentRunListener(final Apptimize.OnExperimentRunListener listener) {

        dataStore.setExperimentRunListener(listener);
    }

    public void setTestRunListener(final Apptimize.OnTestRunListener listener) {

        dataStore.setTestRunListener(listener);
    }

    public void setTestEnrollmentListener(final Apptimize.OnTestEnrollmentChangedListener listener) {

        dataStore.setEnrollmentListener(listener);
    }

    public void addExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener listener) {

        dataStore.addExperimentsProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener listener) {

        dataStore.removeExperimentsProcessedListener(listener);
    }

    static final Map<String, String> typeMap;
    static final Map<String, String> modeMap;
    static final Map<String, String> statusMap;

    static final Set<String> allowedKeys;

    public static String parseTypeProperty(final Properties properties) {
        String type;
        if (properties.containsKey(strings[43])) {
            type = properties.getProperty(strings[45]);
        } else {
            type = lookupMappedProperty(properties, strings[44], typeMap);
        }

        return type;
    }

    public static String parseModeProperty(final Properties properties) {
        String mode;
        if (properties.containsKey(strings[48])) {
            mode = properties.getProperty(strings[50]);
        } else {
            mode = lookupMappedProperty(properties, strings[49], modeMap);
        }

        return mode;
    }

    public static String parseStatusProperty(final Properties properties) {
        String status;
        if (properties.containsKey(strings[59])) {
            status = properties.getProperty(strings[58]);
        } else {
            status = lookupMappedProperty(properties, strings[57], statusMap);
        }

        return status;
    }

    private static String lookupMappedProperty(final Properties properties, final String key, final Map<String, String> map) {
        String result = null;
        try {
            if (properties.containsKey(key)) {
                final String value = properties.getProperty(key);
                if (!map.containsKey(value)) {
                    throw new PropertyException(strings[73] + key + strings[72] + value);
                }

                result = map.get(value);
            }

        } catch (RuntimeException x) {
            throw x;
        } catch (Exception x) {
            throw sneakyThrow(x);
        }

        return result;
    }

    /**
     * Reads the refresh interval from the properties, raised to at least 3000.
     *
     * Returns null if no status is configured or the interval is not set.
     */
    public static Long parseRefreshInterval(final Properties properties) {
        if (null == parseStatusProperty(properties)) {
            return null;
        }

        Long refreshIntervalMs = null;

        final String refreshIntervalProperty = properties.getProperty(strings[56]);

        if (null != refreshIntervalProperty) {
            try {
                refreshIntervalMs = Long.parseLong(refreshIntervalProperty);
                if (null != refreshIntervalMs) {
                    if (refreshIntervalMs < 3000L) {
                        refreshIntervalMs = 3000L;
                        Logger.info(logTag, strings[54]);
                    }
                }

            } catch (final NumberFormatException e) {
                throw sneakyThrow(new PropertyException(strings[55]));
            }
        }

        return refreshIntervalMs;
    }

    /**
     * Reads the synchronization interval from the properties, raised to at least 3000.
     *
     * Returns null if no status is configured or the interval is not set.
     */
    public static Long parseSyncInterval(final Properties properties) {
        if (null == parseStatusProperty(properties)) {
            return null;
        }

        Long intervalMs = null;

        final String intervalProperty = properties.getProperty(strings[51]);

        if (null != intervalProperty) {
            try {
                intervalMs = Long.parseLong(intervalProperty);
                if (null != intervalMs) {
                    if (intervalMs < 3000L) {
                        intervalMs = 3000L;
                        Logger.info(logTag, strings[53]);
                    }
                }

            } catch (final NumberFormatException e) {
                throw sneakyThrow(new PropertyException(strings[52]));
            }
        }

        return intervalMs;
    }

    public static Boolean parseOptionalBoolean(final Properties properties) {
        final String flagString = properties.getProperty(strings[42]);
        if (flagString != null) {
            return Boolean.valueOf(flagString);
        } else {
            return null;
        }
    }

    public static String getRawProperty(final Properties properties) {
        return properties.getProperty(strings[41]);
    }

    public static boolean readFlagOne(final Properties properties) {
        final String flagString = properties.getProperty(strings[46]);
        if (flagString != null) {
            return Boolean.valueOf(flagString);
        }

        return false;
    }

    public static boolean readFlagTwo(final Properties properties) {
        final String flagString = properties.getProperty(strings[0]);
        if (flagString != null) {
            return Boolean.valueOf(flagString);
        }

        return false;
    }

    public void initialize() {
        initializeAll(primaryHandler, secondaryHandler, context, engine);
    }

    public static void validateProperties(final Properties properties) {
        final int mode = Config.branchMode;
        for (final Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); ) {
            final String key = (String) e.nextElement();
            final String value = properties.getProperty(key);

            try {
                if (value == null || !allowedKeys.contains(key)) {
                    throw new PropertyException(strings[47] + key);
                }
            } catch (RuntimeException x) {
                throw x;
            } catch (Exception x) {
                throw sneakyThrow(x);
            }

            // Trim surrounding whitespace from each value
            properties.setProperty(key, value.trim());
            if (mode != 0) {
                break;
            }
        }
    }

    static {
        // Decode the string table
        final String[] decoded = {
                "-ZO?',_W\b\u001b9KE\u0012 ", "~WW@*1J\u0004\u0001d=Q@\u0005i<RK\u0003/~JA\u00130", "r\u001eV\u0015*0WJ\u0007d<_W\u0005(7PA", "0Q\u0004\u0016%,WE\u000e0~XK\u0012d*[W\u0014d",
                "=Q@\u0005&2QG\u000b", ";LV\u000f6~LQ\u000e*7PC@0;MP", "*[W\u0014d", "-[P#1-JK\r!,kW\u00056\u0017Z\u001e@",
                "0KH\f", "~QB@0;MP@", "<_W\u0005(7PA", "3[P\b+:\u001e",
                "~JL\u0012!)\u001eE@6+PP\t);\u001eA\u0018';NP\t+0\u0012\u0004\u0010%-MM\u000e#~WP@&?]O", "r\u001eR\u000167_P\t+0\u001eI\u000506Q@@", "<_W\u0005(7PA", "(_V\t%*WK\u000e",
                "~QB@0;MP@", "(_V\t%0J", "r\u001eV\u0015*0WJ\u0007d<_W\u0005(7PA", "d\u001eQ\u000e!&NA\u00030;Z\u0004\u00056,QV",
                "(_V\t%*WK\u000e", "~QB@0;MP@", "(_V\t%*WK\u000e", ";LV\u000f6~LQ\u000e*7PC@);JL\u000f ~",
                "~PK\u0014d8QQ\u000e ~WJ@0;MP@", "=Q@\u0005&2QG\u000b", "3[P\b+:\u001e", "~JL\u0012!)\u001eE@'6[G\u000b!:\u001eA\u0018';NP\t+0\u0012\u0004\t#0QV\u0005 ",
                "3[P\b+:\u001e", "~QB@0;MP@", "(_V\t%0J", "~QB@0;MP@",
                ",KJ\u000e-0Y\u0004\u0014!-J\u0004", "=_J\u000e+*\u001eE\u0003';MW@);JL\u000f ~", "<_W\u0005(7PA", "r\u001eV\u0015*0WJ\u0007d<_W\u0005(7PA",
                "(_V\t%0J", "~ZA\u0003(?LA\u0013d?\u001eG\b!=UA\u0004d;FG\u00054*WK\u000eh~LQ\u000e*7PC@&?MA\f-0[", "v\u0017", "<_W\u0005(7PA",
                "3[P\b+:\u001e", "-ZO? ?ML\u0002+?L@?1,R", "-ZO?+8XH\t*;", "-ZO?7;LR\u00056\u0001KV\f",
                "-ZO?7;LR\u00056", "-ZO?7;LR\u00056\u0001KV\f", "-ZO?!&JA\u0012*?R{\u0012!.QV\u0014-0Y{\u000f\"8", "+PO\u000e+)P\u0004\u001061NA\u00120'\u0004\u0004",
                "-ZO?)1ZA", "-ZO?)1ZA?76QV\u0014", "-ZO?)1ZA", "-ZO?7'PG?-0JA\u00122?R{\r7",
                "-GJ\u0003d7PP\u00056(_H@--\u001eJ\u000f0~_\u0004\u000e13\\A\u0012", "-GJ\u0003d7PP\u00056(_H@6?WW\u0005 ~JK@06[\u0004\r-0WI\u0015)~QB@wn\u000e\u0014@)-", ",[B\u0012!-V\u0004\t**[V\u0016%2\u001eV\u0001--[@@01\u001eP\b!~SM\u000e-3KI@+8\u001e\u0017Ptn\u001eI\u0013", ",[B\u0012!-V\u0004\t**[V\u0016%2\u001eM\u0013d0QP@%~PQ\r&;L",
                "-ZO?6;XV\u000576aM\u000e0;LR\u0001(\u0001SW", "-ZO?6;XV\u000576aW\b+,J", "-ZO?6;XV\u000576", "-ZO?6;XV\u000576",
                "(_V\t%<RA@", "(_V\t%<RA@", "r\u001eV\u00050+LJ\t*9\u001eP\b!~ZA\u0006%+RP", "0Q\u0004\u0016%2KA@\"1L\u0004\u0016%,WE\u0002(;\u001e",
                "~WW@-0\u001eR\u000167_J\u0014d", "~WJ@06[\u0004\r!*_@\u00010?\u0012\u0004\u0012!*KV\u000e-0Y\u0004\u0014,;\u001e@\u0005\"?KH\u0014", "~WW@*1J\u0004\t*~_\u0004\u000e%3[@@2?LM\u0001**\u0012\u0004\u0012!*KV\u000e-0Y\u0004\u0014,;\u001e@\u0005\"?KH\u0014", "(_V\t%<RA@",
                "~\u0003\u0004", "(_V\t%<RA@", "~VE\u0013d*GT\u0005d", "r\u001eV\u00050+LJ\t*9\u001eP\b!~ZA\u0006%+RP",
                "~VE\u0013d?P\u0004\t*(_H\t ~HE\f1;\u0004\u0004", ".LK\u0010!,J]@"
        };
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode(toChars(decoded[index]));
        }
        strings = decoded;
        label = decode(toChars("o\u0010\u0014"));

        final Set<String> types = new HashSet<>();
        types.add(decode(toChars("-ZO?',_W\b\u001b9KE\u0012 ")));
        types.add(decode(toChars("-ZO? ?ML\u0002+?L@?1,R")));
        types.add(decode(toChars("-ZO?+8XH\t*;")));
        types.add(decode(toChars("-ZO?7;LR\u00056\u0001KV\f")));
        types.add(decode(toChars("-ZO?7;LR\u00056")));
        types.add(decode(toChars("-ZO?!&JA\u0012*?R{\u0012!.QV\u0014-0Y{\u000f\"8")));
        types.add(decode(toChars("-ZO?)1ZA")));
        types.add(decode(toChars("-ZO?)1ZA?76QV\u0014")));
        types.add(decode(toChars("-ZO?7'PG?-0JA\u00122?R{\r7")));
        types.add(decode(toChars("-ZO?6;XV\u000576aM\u000e0;LR\u0001(\u0001SW")));
        types.add(decode(toChars("-ZO?6;XV\u000576aW\b+,J")));
        types.add(decode(toChars("-ZO?6;XV\u000576")));
        allowedKeys = Collections.unmodifiableSet(types);

        final Map<String, String> modes = new HashMap<>();
        modes.put(decode(toChars("1P")), decode(toChars(";PE\u0002(;Z")));
        modes.put(decode(toChars("1XB")), decode(toChars(":WW\u0001&2[@")));
        modeMap = Collections.unmodifiableMap(modes);

        final Map<String, String> statuses = new HashMap<>();
        statuses.put(decode(toChars("1P")), decode(toChars("?]P\t2;")));
        statuses.put(decode(toChars("1XB")), decode(toChars("._Q\u0013!:")));
        statusMap = Collections.unmodifiableMap(statuses);

        final Map<String, String> testTypes = new HashMap<>();
        testTypes.put(decode(toChars(":[B\u000112J")), decode(toChars("6JP\u00107d\u0011\u000b\u0013 5\u0010A\u0018%3NH\u0005j=QI")));
        testTypes.put(decode(toChars("2QG\u0001(")), decode(toChars("6JP\u0010~q\u0011\u0015Rsp\u000e\nPjo\u0004\u001cP|g")));
        typeMap = Collections.unmodifiableMap(testTypes);

    }

    public static void initializeAll(final StoreHolder primaryHandler, final StoreHolder secondaryHandler, final Context context, final Config engine) {

        flushStores(primaryHandler, secondaryHandler);

        PreferenceStore.getInstance().init(context);

        ConfigCache.cleanupOldFiles(context, engine);

        FileUtils.configure(StorageLocation.of(context));
    }

    public static void flushStores(final StoreHolder primaryHandler, final StoreHolder secondaryHandler) {
        final StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryHandler.getStore().flush();
            secondaryHandler.getStore().flush();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RuntimeException runNamedTest(ApptimizeTest testClass, String testKey,
                                         String variationKey) {
        final MethodVariant variation = new MethodVariant(testKey, variationKey, false, null, null);
        return invokeTestMethod(testClass, variation, testKey, dataStore);
    }

    // Single-character values get their character masked; an empty value never returns.
    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length >= 2) {
            return chars;
        }
        while (chars.length == 0) {
        }
        chars[0] ^= 0x44;
        return chars;
    }

    private static String decode(final char[] chars) {
        int index = 0;
        do {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[index] ^= key;
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
