/*
 * Static entry point of the SDK. setup publishes a fresh SetupState, service holder and metadata
 * latch, then runs the init and metadata-timeout tasks on the calling thread. Most other public
 * calls build a small provider or task around the current options and return its value or run it,
 * several through TaskRunner.runAndWait. The static fields are shared with the rest of the
 * package: activeCore yields the core only while the SDK is initialized, not stopped and enabled,
 * and forceStop shuts down the core's stores and engine.
 */
package com.apptimize;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public final class Apptimize {
    static boolean c;
    static boolean debugFlag;
    static boolean flowFlag;
    /**
     * Set true by ApptimizeInitRunnable only after the core is stored; activeCore needs it.
     */
    static volatile boolean initialized;

    static final String logTag = Apptimize.class.getSimpleName();
    /**
     * Values set by setDynamicVariable, read by overrideOf; synchronized because callers may use
     * different threads.
     */
    static final Map<String, Object> dynamicVariables = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Holds listeners added before a core exists; startup moves them onto the core and clears the
     * list.
     */
    static final List<OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    static volatile OnExperimentsProcessedListener experimentsProcessedListener;
    static volatile ExperimentsService experimentsProcessor;
    /**
     * Replaced by each setup attempt. Startup counts it down when it fails, so threads waiting on
     * it wake.
     */
    static volatile CountDownLatch metaDataLatch = new CountDownLatch(1);
    static volatile SetupState setupState;
    /**
     * Replaced by each setup; disable hands its current value to ForceStopTask, which is null
     * before any setup.
     */
    static volatile ApptimizeServiceHolder sdkService;
    static volatile ApptimizeCore core;
    static volatile ConnectivityChecker connectivity;

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }

    private Apptimize() {
    }

    public static void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        // A second setup is ignored unless the previous attempt was refused; then setup runs again
        // and replaces the state.
        if (setupState != null && !setupState.refused) {
            Logger.warn(logTag, "setup was already called");
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Null options become defaults, and null properties become an empty Properties.
        final ApptimizeOptions setupOptions = options != null ? options : new ApptimizeOptions();
        final SetupState state = new SetupState(setupOptions);
        sdkService = new ApptimizeServiceHolder();
        // State and latch are published before the tasks run, so those tasks see this attempt's
        // objects and not a previous one's.
        metaDataLatch = new CountDownLatch(1);
        setupState = state;
        new InitTask(appKey, appContext, properties != null ? properties : new Properties(), setupOptions, null,
                AppUtils.getInstallId(appContext, null), new Clock(), new DeveloperModeChecker(appContext)).run();
        new MetaDataTimeoutTask(state).run();
    }

    public static ApptimizeCore getCore() {
        return core;
    }

    // The core while the SDK runs; null before setup and after a stop.
    static ApptimizeCore activeCore() {
        final ApptimizeServiceHolder service = sdkService;
        final ApptimizeCore current = core;
        // Every condition must hold. For example, if the SDK is initialized and not stopped but
        // the core is disabled, the result is null.
        if (!initialized || service == null || service.isStopped() || current == null || !current.isEnabled()) {
            return null;
        }
        return current;
    }

    static ApptimizeOptions options() {
        final SetupState state = setupState;
        // Null before any setup, so the value providers receive null options then.
        return state != null ? state.options : null;
    }

    public static void runTest(String testName, ApptimizeTest test) {
        // A non-null error from the provider is rethrown to the caller; with null, the call
        // returns normally.
        final RuntimeException error = new TestErrorProvider(test, testName, options()).getValue();
        if (error != null) {
            throw error;
        }
    }

    public static boolean isFeatureFlagOn(String name) {
        return new BooleanVariableValue(name, options()).getValue();
    }

    public static int getIntegerValue(String name, int defaultValue) {
        return new IntegerValueProvider(defaultValue, name, options()).getValue();
    }

    public static double getDoubleValue(String name, double defaultValue) {
        return new DoubleVariableValue(defaultValue, name, options()).getValue();
    }

    public static String getStringValue(String name, String defaultValue) {
        return new StringVariableValue(defaultValue, name, options()).getValue();
    }

    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> createVariable(String name, T defaultValue) {
        // The variable's type comes from typeOf on the default value; the cast is unchecked.
        return (ApptimizeVar<T>) new VarProvider(
                new ApptimizeVar<>(name, ApptimizeVar.typeOf(defaultValue), defaultValue, null)).getValue();
    }

    static Object getVariableValue(ApptimizeVar<?> var) {
        return new ObjectValueProvider(var.defaultValue, var, options()).getValue();
    }

    // A value set with setDynamicVariable wins over the metadata when its type fits.
    static Object overrideOf(String name, String type) {
        final Object value = dynamicVariables.get(name);
        // Null means no usable override: either nothing is stored under the name, or the stored
        // value's type differs from the requested one.
        return value != null && ApptimizeVar.typeOf(value).equals(type) ? value : null;
    }

    public static void setDynamicVariable(String name, Object value) {
        TaskRunner.runAndWait(new DynamicVariableTask(new ExperimentsHolder(name, value)));
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoMapProvider(options()).getValue();
    }

    public static Map<Long, Map<String, Object>> getExperimentData() {
        return new NestedTestMapProvider(options()).getValue();
    }

    public static String getCustomerUserId() {
        return new StringLookupProvider().getValue();
    }

    public static String getEnvironment() {
        return new StringFetchProvider().getValue();
    }

    public static String getAppKey() {
        return new StringCacheProvider().getValue();
    }

    public static void setOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        TaskRunner.runAndWait(new ExperimentsListenerTask(new ExperimentsService(listener)));
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ListenerRegistrationTask(listener).run();
    }

    public static void disable() {
        TaskRunner.runAndWait(new ForceStopTask(sdkService));
    }

    // Stops the running SDK: no more downloads, uploads or dashboard traffic.
    static void forceStop() {
        // Before setup there is no core, so nothing is stopped.
        final ApptimizeCore current = core;
        if (current == null) {
            return;
        }
        current.getDataStore().shutdown();
        // The persister can be null, so it is stopped only when present; the data store and engine
        // state are always stopped.
        if (current.getPersister() != null) {
            current.getPersister().stop();
        }
        current.getEngineState().stop();
        Logger.info(logTag, "SDK stopped");
    }

    static void logError(String message) {
        Logger.error(logTag, message);
    }

    static void onUserRecorded() {
        Logger.info(logTag, "user recorded for diagnostic logging");
    }
}
