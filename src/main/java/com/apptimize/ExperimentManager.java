package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {
    static final String TAG;
    private static final String[] strings;

    static {
        String[] encoded = new String[]{
                "@\u001eeA\u0000]", "\u0014\u0018a\f\u0000\u0016\u0015jXE\u000e\u0011iIE\r\u0005wXE\u000e\u001fp\f\u0007\u0005PjY\t\f", "\u000e\u0005h@", "\u0014\u0002eO\u000e@",
                "\u000e\u001f$I\u001d\u0014\u0015vB\u0004\fPeB\u0004\f\tpE\u0006\u0013PhE\u0007\u0012\u0011vUE\u0006\u001fqB\u0001", "\u0005\bpI\u0017\u000e\u0011h\f\u0004\u000e\u0011hU\u0011\t\u0013w\f\t\t\u0012vM\u0017\u0019PbC\u0010\u000e\u0014", "\u0003\u001fi\u0002\n\u0015\u0004wE\u0001\u0005^eB\u0004\f\tpE\u0006\u0013^EB\u0004\f\tpE\u0006\u0013", "\f\u001fci\u0013\u0005\u001ep",
                "\u0014\u0018a\f\u0000\u0018\u0004a^\u000b\u0001\u001c$M\u000b\u0001\u001c}X\f\u0003\u0003$@\f\u0002\u0002e^\u001c@\u001ceO\u000e\u0013PpD\u0000@\u0015|\\\u0000\u0003\u0004aHE\r\u0015pD\n\u0004\u0003", "\u0013\u0015py\u0016\u0005\u0002T^\n\u0010\u0015vX\u001c,\u0019wX", "\u0001\u0014nY\u0016\u0014\"qB!\u0005\u0000pD", "\u0012\u0015wX\n\u0012\u0015`\f\u0016\u0005\u001caO\u0011\u0005\u0014$X\u0000\u0013\u0004w\u0016E",
                "\u0003\u0011jB\n\u0014PbE\u000b\u0004PeH\u000f\u0015\u0003p~\u0010\u000e4a\\\u0011\bPbC\u0017@\u0004lIE\u0010\u0002kO\u0000\u0013\u0003$N\u0017\t\u0014cI", "\u0001\u0004p^\f\u0002\u0005pIE\u0013\u0013k\\\u0000\u0013PvI\u0016\u0005\u0004", "\u000e\u001f$_\u0004\u0016\u0015`\f\u0016\u0014\u0011pII@\u0013eB\u000b\u000f\u0004$_\u0004\u0016\u0015$X\r\u0005Pq_\u0000\u0012PmH", "\u0013\u0013k\\\u0000\u0004PeX\u0011\u0012\u0019fY\u0011\u0005\u0003$O\r\u0001\u001ecI\u0001",
                "\u0003\u0011jB\n\u0014PeO\u0006\u0005\u0003w\f\u0011\b\u0015$I\u001d\u0014\u0015vB\u0004\fPeB\u0004\f\tpE\u0006\u0013PhE\u0007\u0012\u0011vU", "\u0014\u0018a\f\u0000\u0018\u0004a^\u000b\u0001\u001c$M\u000b\u0001\u001c}X\f\u0003\u0003$@\f\u0002\u0002e^\u001c@\u0016eE\t\u0005\u0014", "\u0016\u0011vE\u0004\u000e\u0004[B\u0004\r\u0015", "\u0014\u0015wX:\u000e\u0011iI",
                "\u0014\u0015wX:\u0016\u0011vE\u0004\u000e\u0004", "\u0005\btI\u0017\t\u001daB\u0011\u0013/vY\u000b", "@X", "\u0010\u0002kH\u0010\u0003\u0004[B\u0004\r\u0015",
                "\u000f\u0002`I\u0017", "\u0003\u0005v^\u0000\u000e\u0013}", "N", "\u000f\u0002`I\u0017?\u0004}\\\u0000",
                "\u0003\u0005v^\u0000\u000e\u0013}", "\u0003\u0011pI\u0002\u000f\u0002}", "\u0003\u0011pI\u0002\u000f\u0002}", "\u0010\u0002kH\u0010\u0003\u0004",
                "\u000b\u0019jH", "\u000b\u0019jH", "N", "\u000f\u0002`I\u0017?\u0004}\\\u0000",
                "\u0003\u0005v^\u0000\u000e\u0013}", "\u0010\u0002kH\u0010\u0003\u0004[B\u0004\r\u0015", "\u0005\btI\u0017\t\u001daB\u0011)\u0014", "\u0016\u0011vE\u0004\u000e\u0004JM\b\u0005",
                "\u0014\u0015wX,\u0004", "\u0014\u0015wX+\u0001\u001da", "@\u001ekXE\u0006\u001fqB\u0001@\u0019j\f\u0011\b\u0015$A\u0000\u0014\u0011`M\u0011\u0001", "\u0014\u0015wXE",
                "\u0005\u001evC\t\f\u0015`\f\u0007\u0019PjM\b\u0005J$", "\u0016\u0011hY\u0000", "\u000e\u001f$Y\u0015\f\u001feHE5\"H_E\t\u001e$X\r\u0005PiI\u0011\u0001\u0014eX\u0004LPq\\\t\u000f\u0011`\f\u0016\u000b\u0019t\\\u0000\u0004", "\u000e\u001f$A\u0000\u0014\u0011`M\u0011\u0001P}I\u0011LPq\\\t\u000f\u0011`\f\u0016\u000b\u0019t\\\u0000\u0004",
                "\u000e\u001f$_\u0004\u0016\u0015`\f\u0016\u0014\u0011pII@\u0013eB\u000b\u000f\u0004$_\u0004\u0016\u0015$X\r\u0005PwI\t\u0005\u0013pI\u0001@\u0004a_\u0011\u0013", "@\u0011jHE", "\u0013\u0015pX\f\u000e\u0017$\\\u0004\u0012\u0004mO\f\u0010\u0011pE\n\u000ePeX\u0011\u0012\u0019fY\u0011\u0005\u0003$", "\u0010\u0011vX\f\u0003\u0019tM\u0011\t\u001fj\f\u0004\u0014\u0004vE\u0007\u0015\u0004a_E\u0001\u001cvI\u0004\u0004\t$_\u0000\u0014",
                "@\u0004k\f\u0015\b\u0011wIE", "\u0003\u0011jB\n\u0014PvI\u0004\u0004PpD\u0000@\u0003aX\u0011\t\u001ec_E\u0001\u0004p^\f\u0002\u0005pI\u0016", "\u0016\u0011hY\u0000", "\f\u0019wX\u0000\u000e\u0015v",
                "LP", "\u000e\u001f$@\f\u0013\u0004aB\u0000\u0012", "\u0005\btI\u0017\t\u001daB\u0011@\u0002qBI@\u0016m^\u0016\u0014M", "\f\u001fcK\f\u000e\u0017$I\u000b\u0012\u001fh@\b\u0005\u001ep",
                "\u0004\u0019w\\\n\u0013\u0015`\u0000E\u000e\u001fp\f\u0000\u000e\u0002k@\t\t\u001ec\f\u0011\u0005\u0003p\f", "\u0001\u001cvI\u0004\u0004\t$I\u000b\u0012\u001fh@\u0000\u0004", "\u0001\u001cvI\u0004\u0004\t$X\u0017\u0001\u0013oI\u0001", "\u0005\u001evC\t\f\u0019jKE\u0014\u0015wXE\u0002\t$E\u0001ZP",
                "\u0001\u0014nY\u0016\u0014\"qB!\u0005\u0000pDE", "\u0001\u0014nY\u0016\u0014\"qB!\u0005\u0000pD", "\u0012\u0015bo\n\u0015\u001ep\u0011", "\u0003\u001f`IE\u0002\u001ckO\u000e@",
                "@\u0007e_E\u0006\u001fqB\u0001@\u0012}\f\f\u0014\u0003$G\u0000\u0019\\$B\n\u0014PmX\u0016@\u001eeA\u0000", "\u0004\tjM\b\t\u0013$Z\u0004\u0012\u0019eN\t\u0005P", "@\u0007e_E\u0006\u001fqB\u0001@\u0012}\f\f\u0014\u0003$G\u0000\u0019\\$B\n\u0014PmX\u0016@\u001eeA\u0000", "\u0001\u0000t@\u001c2\u0015b^\u0000\u0013\u0018aH6\u0014\u0011pI"};
        String[] decoded = new String[72];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        TAG = ExperimentManager.class.getSimpleName();
    }

    private final StateStorage stateStore;
    final EventLog eventLog;
    private final AttributeStore attributeStore;

    /* package */ final ExperimentsRefresher refresher;

    private final ExperimentStore experimentStore;
    private final ProfileStore profileStore;
    private final FeatureFlagStore featureFlags;
    private final SdkLogger identity;

    private final ConfigSyncer experimentController;
    private final ConfigStore configStore;
    private final EnrollmentTracker enrollmentTracker;

    private final String environment;
    private final KeyValueStore attributeSource;
    private final Context appContext;

    private final BackgroundExecutor backgroundExecutor;

    private String customerUserId;

    /**
     * Outstanding reference count; when it drops back to zero the config syncer is notified.
     */
    private int refCount = 0;

    /* package */ final boolean enabled;
    private Config runtime;
    private ApiBridge apiBridge;

    volatile boolean disposed;

    List<RefreshListener> listeners = new CopyOnWriteArrayList<RefreshListener>();

    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();
    private List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Whether test enrollments are reported to the external SDK found by reflection.
     **/
    private final boolean reportToExternal;

    private final Set<Long> selectedTestIds;
    private final Set<Long> trackedTestIds = new HashSet<>();

    private Method sdkTrackMethod = null;
    private Method sdkTestsMethod = null;
    private Clock clock;

    public ExperimentManager(StateStorage appStateStore, EventLog eventLog, AttributeStore attributeStore, ExperimentStore experimentStore, ConfigStore configStore, FeatureFlagStore featureFlags, ProfileStore profileStore, EnrollmentTracker enrollmentTracker, Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Apptimize.OnTestEnrollmentChangedListener enrollmentListener, List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners, KeyValueStore settingsProvider, String applicationKey, String environment, String customerUserId, Map<String, Object> userAttributes, Map<String, Object> scopedAttributes, PersistentStore baseCache, PersistentStore userAttributeCache, SessionAttributeCache sessionAttributeCache, ExperimentsRefresher refresher, Context appContext, Config config, Clock clock, boolean enabled, boolean reportToExternal) {

        this.identity = config.getSdkLogger();
        this.stateStore = appStateStore;
        this.eventLog = eventLog;
        this.attributeStore = attributeStore;
        this.experimentStore = experimentStore;
        this.configStore = configStore;
        this.featureFlags = featureFlags;

        this.profileStore = profileStore;
        this.enrollmentTracker = enrollmentTracker;

        this.environment = environment;
        this.customerUserId = customerUserId;

        this.attributeSource = settingsProvider;
        this.refresher = refresher;
        this.appContext = appContext;
        this.runtime = config;

        this.experimentRunListener = experimentRunListener;
        if (experimentsProcessedListeners != null) {
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;

        this.enrollmentListener = enrollmentListener;
        this.enabled = enabled;
        this.clock = clock;
        this.reportToExternal = reportToExternal;

        this.backgroundExecutor = new BackgroundExecutor(Schedulers.singleThreaded);

        initReflection();
        try {
            apiBridge = new ApiBridgeBuilder(this).add(strings[10], ExperimentManager.class.getDeclaredMethod("adjustRunDepth", Integer.class)).build(config.getSdkManager());
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, strings[12], e);
        }
        profileStore.setListener(new ProfileChangeListener(this));

        List extensions = new ArrayList<>();
        extensions.add(new ClockAttributeLayer(clock));

        extensions.add(profileStore.getCacheLayer());
        extensions.add(sessionAttributeCache);

        this.experimentController = new ConfigSyncer(appStateStore, baseCache, userAttributeCache, extensions, this, clock, featureFlags,
                environment, customerUserId, applicationKey, config, profileStore.getDeviceInfo());
        refresher.attach(this);
        this.experimentController.addListener(new StateListenerAdapter(this));

        ExperimentState persistedState = this.stateStore.getState();
        Set<Long> selected;
        if (persistedState != null) {
            selected = new HashSet<Long>(persistedState.getSelectedTestIds());
            Logger.debug(TAG, strings[11] + selected.toString());
            if (TrackedEvent.skipRest) {
                ApptimizeTask.toggled = (!ApptimizeTask.toggled);
                selected = new HashSet<Long>();
            }
        } else {
            selected = new HashSet<Long>();
        }
        this.selectedTestIds = selected;

        updateAttributes(userAttributes, scopedAttributes);
    }

    private void unenrollAll(ResolvedState previousState) {
        if (previousState == null) {
            return;
        }

        for (Enrollment dynamicTest : previousState.getEnrolledExperiments(previousState.getIdSet())) {
            notifyUnenrolled(dynamicTest, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
            if (TrackedEvent.skipRest) {
                break;
            }
        }
    }

    void reconcileStates(ResolvedState oldState, ResolvedState newState) {
        ResolvedState.notifyEnrollmentChanges(oldState, newState, new EnrollmentChangeNotifier(this));
    }

    synchronized void updateAttributes(final Map<String, Object> userAttributes, final Map<String, Object> scopedAttributes) {
        refreshExperiments(userAttributes, scopedAttributes, new AttributesUpdatedTask(this));
    }

    private synchronized void refreshExperiments(final Map<String, Object> userAttributes, final Map<String, Object> scopedAttributes, final ApptimizeTask task) {

        boolean changed = configStore.setScopeAttributes(AttributeScope.USER, userAttributes) | configStore.setScopeAttributes(AttributeScope.SCOPED, scopedAttributes);

        ParticipantState snapshot = experimentStore.getState();
        experimentController.refresh(snapshot, selectedTestIds, buildRequestContext(), new RefreshCompletedTask(this, changed, snapshot, task));
    }

    synchronized void applyRefreshedState(final boolean changed, final ParticipantState newParticipantState) {
        Logger.verbose(TAG, strings[71]);

        ResolvedState previousState = getCurrentState();
        if (previousState != null) {
            enrollmentTracker.updateState(previousState);
        }
        if (changed) {
            List<EnrollmentRecord> enrolledTests = new LinkedList<>();
            for (long tid : getEnrolledIds()) {
                enrolledTests.add(buildTestState(tid));
                if (TrackedEvent.skipRest) {
                    break;
                }
            }
            eventLog.logEnrollments(getEnrolledIds(), enrolledTests);
        }

        if (newParticipantState.getVersion() <= experimentStore.getVersion() && !eventLog.hasPendingData()) {
            return;
        }

        refresher.requestRefresh();
    }

    synchronized void trackEventWithFlag(final ApiResponse state, final String eventName, final String valueName, final boolean flag) {
        if (disposed) {
            return;
        }

        experimentController.applyEvent(state, eventName, valueName, flag, experimentStore.getState(), selectedTestIds, buildRequestContext(), null);
    }

    void trackEventAsync(final ApiResponse state, String eventName, String valueName, boolean flag) {
        backgroundExecutor.execute(new TrackEventTask(this, state, eventName, valueName, flag));
    }

    public synchronized void trackEvent(final ApiResponse data, String eventName, String
            valueName, ApptimizeTask task) {
        if (disposed) {
            return;
        }

        experimentController.track(data, eventName, valueName, experimentStore.getState(), selectedTestIds, buildRequestContext(), task);
    }

    public synchronized void submitEvent(ApiResponse state) {
        if (disposed) {
            return;
        }

        experimentController.publish(state);
    }

    public synchronized void flush() {
        if (disposed) {
            return;
        }

        experimentController.rollback();
    }

    synchronized void reloadExperiments(boolean hasParticipated, ParticipantState experimentState) {
        trackedTestIds.clear();

        List<EnrollmentRecord> appliedTests = new LinkedList<>();
        for (long tid : getEnrolledIds()) {
            appliedTests.add(buildTestState(tid));
            if (TrackedEvent.skipRest) {
                break;
            }
        }

        if (hasParticipated) {
            eventLog.logVersionedEnrollments(-1, getEnrolledIds(), appliedTests);
        } else {
            int v = getState().getExperiment().getVersion();
            eventLog.logVersionedEnrollments(v, getEnrolledIds(), appliedTests);
        }

        // Update the state
        enrollmentTracker.updateState(getCurrentState());

        experimentStore.updateExperiments(experimentState.getParticipants(), experimentState.getRecords());

        Map<String, Object> attrMap;
        try {
            attrMap = attributeSource.getAll();
        } catch (RuntimeException all) {
            Logger.error(TAG, strings[53], all);
            attrMap = new HashMap<>();
        }

        if (configStore.setScopeAttributes(AttributeScope.SETTINGS, attrMap)) {
            eventLog.logEnrollments(getEnrolledIds(), appliedTests);
        }

        refresher.scheduleUpload();

        postExperimentsUpdate();
        notifyExperimentsProcessed();
    }

    /* package */
    final synchronized void postExperimentsUpdate() {
        Schedulers.workExecutor.submit(new TestInfosUpdateTask(this));
    }

    final void notifyExperimentsProcessed() {
        List<Apptimize.OnExperimentsProcessedListener> listCopy;
        synchronized (this) {
            listCopy = new LinkedList<>(experimentsProcessedListeners);
        }
        AppUtils.runOnMainThread(new ExperimentsProcessedNotifier(this, listCopy));
    }

    void notifyUnenrolled(Enrollment test, Apptimize.UnenrollmentReason unenrollReason) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = enrollmentListener;
        }
        if (listener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            AppUtils.runOnMainThread(new UnenrollmentNotifier(this, listener, testInfo, unenrollReason));
        }
    }

    void notifyEnrolled(Enrollment test) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = enrollmentListener;
        }
        if (listener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            AppUtils.runOnMainThread(new EnrollmentNotifier(this, listener, testInfo));
        }
    }

    final synchronized RequestContext buildRequestContext() {
        return new RequestContext(attributeSource, getAttributes(), getAllAttributes(), getFeatureFlags(), getDataRecords(), getProfileSets(), clock.now(), this.getState() != null ? this.getState().getExperiment().getVersion() : 0);
    }

    public void addSelectedTest(Long testID) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            selectedTestIds.add(testID);
        }
        Map<String, Object> emptyMap = Collections.unmodifiableMap(new HashMap<String, Object>());
        updateAttributes(emptyMap, Collections.unmodifiableMap(new HashMap<String, Object>()));
        saveSelectedTests();
    }

    public void removeSelectedTest(Long testID) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            selectedTestIds.remove(testID);
        }
        Map<String, Object> emptyMap = Collections.unmodifiableMap(new HashMap<String, Object>());
        updateAttributes(emptyMap, Collections.unmodifiableMap(new HashMap<String, Object>()));
        saveSelectedTests();
    }

    public void clearSelectedTests() {
        if (disposed) {
            return;
        }

        synchronized (this) {
            selectedTestIds.clear();
        }
        Map<String, Object> emptyMap = Collections.unmodifiableMap(new HashMap<String, Object>());
        updateAttributes(emptyMap, Collections.unmodifiableMap(new HashMap<String, Object>()));
        saveSelectedTests();
    }

    public synchronized void addRefreshListener(RefreshListener listener) {
        listeners.add(listener);
    }

    public synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public synchronized void saveSelectedTests() {
        if (disposed) {
            return;
        }

        ExperimentState storedState = stateStore.getState();
        if (storedState == null) {
            Logger.info(TAG, strings[48]);
            return;
        }

        ExperimentState updatedState = storedState.withSelectedTestIds(selectedTestIds);
        stateStore.setState(updatedState);
    }

    public synchronized void saveForCurrentUser() {
        if (disposed) {
            return;
        }

        ExperimentState state = stateStore.getState();
        if (state == null) {
            Logger.info(TAG, strings[14]);
            return;
        }

        ExperimentState updatedState = state.withUserId(identity.getUserId());
        stateStore.setState(updatedState);
    }

    public synchronized Long getLastSyncTime() {
        ExperimentState state = stateStore.getState();
        if (state != null) {
            return state.getTimestamp();
        }
        return null;
    }

    void adjustRunDepth(Integer value) {
        Logger.verbose(TAG, strings[64] + value);

        if (!runtime.getSdkManager().checkMainProcess()) {
            apiBridge.invoke(strings[65], value);
        } else {
            refCount += value;
            Logger.verbose(TAG, strings[66] + refCount);
            if (refCount == 0) {
                synchronized (this) {
                    experimentController.handleSyncResult();
                }
            }
        }
    }

    public void registerListener(ListenerRegistry listener) {
        listener.register(new ActivityLifecycleListener(this));
    }

    public void addEvents(List<VersionComparator> events) {
        if (disposed) {
            return;
        }
        eventLog.addEvents(events);
    }

    public void deleteEvents(List<VersionComparator> events) {
        if (disposed) {
            return;
        }
        eventLog.removeEvents(events);
    }

    public TestVariant findVariant(String testNameOrKey) {
        if (disposed) {
            return null;
        }

        Long experimentId = null;
        try {
            synchronized (this) {
                ResolvedState state = getCurrentState();

                if (state == null) {
                    return null;
                }

                experimentId = state.getIds().get(testNameOrKey);

                TestVariant testInfo = state.getEntriesByName().get(testNameOrKey);
                if (testInfo != null) {
                    return testInfo;
                }

                testInfo = state.getEntriesByKey().get(testNameOrKey);

                if (testInfo != null) {
                    if (testInfo instanceof DynamicVariant) {
                        Logger.warn(TAG, strings[69] + LogFormat.quote(testNameOrKey) + strings[68]);
                    } else {
                        Logger.warn(TAG, strings[67] + LogFormat.quote(testNameOrKey) + strings[70]);
                    }
                }

                return testInfo;
            }
        } finally {
            if (experimentId != null) {
                notifyTestSeen(experimentId);
            }
        }
    }

    private void notifyTestSeen(long id) {
        for (StateListener l : stateListeners) {
            l.onTestSeen(id);
            if (TrackedEvent.skipRest) {
                break;
            }
        }
    }

    private void notifyEventTracked(String eventName, EventType eventType, Map<String, Object> attributes) {
        for (StateListener l : stateListeners) {
            l.onEvent(eventName, eventType, attributes);
            if (TrackedEvent.skipRest) {
                break;
            }
        }
    }

    private void notifyExperimentRun(Long testID, boolean firstTimeRun) {
        final Apptimize.OnExperimentRunListener experimentListener;
        final Apptimize.OnTestRunListener testListener;
        Enrollment runTest;
        synchronized (this) {
            ResolvedState state = getCurrentState();
            if (state == null) {
                return;
            }
            experimentListener = experimentRunListener;
            testListener = testRunListener;

            runTest = null;
            Experiment exp = state.getSnapshot().getExperiment();
            if (exp instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) exp;
                runTest = response.getEnrollment(testID);
                if (runTest != null) {
                    if (firstTimeRun) {
                        reportToSdk(runTest);
                    }
                }
                if (TrackedEvent.skipRest) {
                    runTest = null;
                }
            }
        }

        if (runTest == null) {
            return;
        }

        PerformanceTracer.log(strings[58] + firstTimeRun + strings[56] + (experimentListener != null ? strings[55] : strings[57]) + " " + runTest.getTestId() + " " + runTest.getTestName() + "/" + runTest.getVariantName());

        if (experimentListener != null) {
            AppUtils.runOnMainThread(new ExperimentRunNotifier(this, experimentListener, runTest, firstTimeRun));
        }

        if (testListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(runTest);
            AppUtils.runOnMainThread(new TestRunNotifier(this, testListener, testInfo, firstTimeRun));
        }
    }

    public synchronized void enrollTestByName(String name) {
        if (disposed) {
            return;
        }

        ResolvedState state = getCurrentState();
        if (state == null) {
            return;
        }

        Long testID = state.getIds().get(name);

        if (testID == null) {
            return;
        }

        Enrollment enrollment = findEnrollment(testID);
        if (enrollment == null) {
            return;
        }

        if (state.getEntriesByName().containsKey(name)) {
            boolean firstTimeRun = enrollmentTracker.recordRun(enrollment.getTestId(), enrollment.getPhase());
            notifyExperimentRun(testID, firstTimeRun);

            if (!trackedTestIds.add(testID)) {
                return;
            }

            if (PerformanceTracer.instance != null) {
                PerformanceTracer.log(strings[44] + testID + " " + enrollment.getTestName() + "/" + enrollment.getVariantName());
            }
            experimentStore.removeExperiment(testID);
            eventLog.logEnrollment(buildTestState(testID));
            recordEnrollmentCount(testID);
            refresher.scheduleUpload();
        }
    }

    private Enrollment findEnrollment(long testID) {
        ExperimentState snapshot = experimentController.getCurrentSnapshot();
        if (snapshot == null) {
            snapshot = getCurrentState() != null ? getCurrentState().getSnapshot() : null;
            if (snapshot == null) {
                return null;
            }
        }
        Experiment experiment = snapshot.getExperiment();
        if (!(experiment instanceof ApiResponse)) {
            return null;
        }
        ApiResponse response = (ApiResponse) experiment;
        return response.getEnrollment(testID);
    }

    private EnrollmentRecord buildTestState(long testID) {
        Enrollment test = findEnrollment(testID);
        if (test == null) {
            return new EnrollmentRecord(testID, -1L, -1L);
        }

        return new EnrollmentRecord(test.getTestId(), test.getVariantId(), test.getPhase());
    }

    private void recordEnrollmentCount(long testID) {
        Enrollment test = findEnrollment(testID);
        if (test == null) {
            return;
        }

        if (test.getPhase() != -1) {
            String userAttrVariantKey = test.getTestId() + "_" + test.getVariantId();

            String userAttrVersionKey = test.getExperimentId() + ":" + test.getVariantId();

            if (configStore.getAttribute(AttributeScope.PARTICIPATION, userAttrVariantKey) == null || configStore.getAttribute(AttributeScope.PARTICIPATION, userAttrVersionKey) == null) {
                // If these user attributes don't exist, create them
                Logger.verbose(TAG, strings[50] + userAttrVariantKey + strings[49] +
                        userAttrVersionKey + strings[52] + String.valueOf(test.getPhase()));
                setAttribute(AttributeScope.PARTICIPATION, userAttrVariantKey, new Integer(test.getPhase()));
                setAttribute(AttributeScope.PARTICIPATION, userAttrVersionKey, new Integer(test.getPhase()));
            } else {
                Logger.verbose(TAG, strings[51]);
            }
        }
    }

    public void enrollTestById(long testID) {
        if (disposed) {
            DiagnosticLog.logMessage(strings[60]
                    + testID);
            return;
        }
        DiagnosticLog.logMessage(strings[63]
                + testID);

        synchronized (this) {
            if (!trackedTestIds.add(testID)) {
                DiagnosticLog.logValue(strings[62], testID);

                if (getEnrolledIds().contains(testID)) {
                    DiagnosticLog.logValue(strings[61], testID);

                    notifyExperimentRun(testID, false);
                }
                return;
            }
        }

        try {
            synchronized (this) {
                experimentStore.removeExperiment(testID);

                if (getEnrolledIds().contains(testID)) {
                    DiagnosticLog.logValue(strings[59], testID);
                    eventLog.logEnrollment(buildTestState(testID));

                    boolean firstTimeRun = false;
                    Enrollment test = findEnrollment(testID);
                    if (test != null) {
                        firstTimeRun = enrollmentTracker.recordRun(test.getTestId(), test.getPhase());
                    }
                    notifyExperimentRun(testID, firstTimeRun);
                    recordEnrollmentCount(testID);
                }

                refresher.scheduleUpload();
            }
        } finally {
            notifyTestSeen(testID);
        }
    }

    public void trackMetric(String metricName, double value) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            experimentStore.updateDoubleValue(metricName, value);

            Map<String, Object> attrs = new HashMap<>();
            attrs.put(strings[45], value);

            eventLog.logEvent(metricName, EventType.CUSTOM, attrs);
            notifyEventTracked(metricName, EventType.CUSTOM, attrs);
            refresher.scheduleUpload();
        }
    }

    public void trackAction(String eventName) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            experimentStore.updateDoubleValue(eventName, 1.0);

            Map<String, Object> attrs = new HashMap<>();
            eventLog.logEvent(eventName, EventType.CUSTOM, attrs);
            notifyEventTracked(eventName, EventType.CUSTOM, attrs);
            refresher.scheduleUpload();
        }
    }

    public void track(String eventName, EventType eventType, Map<String, Object> attributes) {
        if (disposed) {
            return;
        }

        if (PerformanceTracer.instance != null) {
            PerformanceTracer.log(strings[3] + eventType + strings[0] + (eventName == null ? strings[2] : eventName) + ".");
        }

        if (eventName == null) {
            throw new NullPointerException(strings[1]);
        }

        notifyEventTracked(eventName, eventType, attributes);

        synchronized (this) {
            if (eventType != EventType.SYSTEM && eventType != EventType.LIFECYCLE) {
                experimentStore.updateDoubleValue(eventType.getV3Prefix() + buildEventName(eventName, eventType, attributes), 1.0);
            }
            eventLog.logEvent(eventName, eventType, attributes);

            refresher.scheduleUpload();
        }
    }

    private static String buildEventName(String eventName, EventType eventType, Map<String, Object> attributes) {

        if (eventType != EventType.TRANSACTION) {
            if (eventType != EventType.COMMERCE) {
                return eventName;
            }
        }

        String bucketedEventName = "";
        if (attributes.containsKey(strings[29])) {
            bucketedEventName += attributes.get(strings[30]);
        }

        if (strings[31].equals(attributes.get(strings[32]))) {
            if (attributes.containsKey(strings[37])) {
                if (bucketedEventName.length() > 0)
                    bucketedEventName += strings[26];
                bucketedEventName += attributes.get(strings[23]);
            }
        } else if (strings[24].equals(attributes.get(strings[33]))) {
            if (attributes.containsKey(strings[27])) {
                if (bucketedEventName.length() > 0)
                    bucketedEventName += strings[34];
                bucketedEventName += attributes.get(strings[35]);
            }
        }

        if (!attributes.containsKey(strings[25])) {
            return bucketedEventName;
        }
        if (bucketedEventName.length() > 0) {
            bucketedEventName += strings[22] + attributes.get(strings[36]) + ")";
        } else {
            bucketedEventName += attributes.get(strings[28]);
        }
        return bucketedEventName;
    }

    public void recordEventData(String eventName, Map<String, Object> attrs) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            eventLog.logEventData(eventName, attrs);
            refresher.scheduleUpload();
        }
    }

    public void recordEvent(String eventName) {
        if (disposed) {
            return;
        }

        Map<String, Object> attrs = new HashMap<>();
        notifyEventTracked(eventName, EventType.CUSTOM, attrs);
        synchronized (this) {
            experimentStore.updateDoubleValue(eventName, 1.0);

            eventLog.logEvent(eventName, EventType.CUSTOM, attrs);
            refresher.scheduleUpload();
        }
    }

    public void recordMetric(String metricName, double value) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            experimentStore.addDoubleValue(metricName, value);

            Map<String, Object> attrs = new HashMap<>();

            attrs.put(strings[54], value);

            eventLog.logEvent(metricName, EventType.CUSTOM, attrs);
            notifyEventTracked(metricName, EventType.CUSTOM, attrs);
            refresher.scheduleUpload();
        }
    }

    /**
     * Uploads the pending events together with the current state.
     */
    public void uploadPendingEvents() {
        if (disposed) {
            return;
        }

        ExperimentState state;
        ParticipantState participation;
        Map pendingAttributes;
        Map attributes;
        long experimentVersion;
        List pendingEvents;
        List uploadUrls;
        synchronized (this) {
            state = experimentController.getCurrentSnapshot();
            if (state == null) {
                Logger.info(TAG, strings[47]);
                return;
            }

            participation = experimentStore.getState();

            pendingAttributes = configStore.getPendingAttributes();
            attributes = configStore.getAttributes();
            experimentVersion = experimentStore.getVersion();
            pendingEvents = eventLog.getPendingEvents();
            uploadUrls = state.getExperiment().getUploadUrls();

            if (uploadUrls == null || uploadUrls.size() == 0) {
                Logger.info(TAG, strings[46]);
                return;
            }
        }

        final HttpURLConnection connection = refresher.upload(
                uploadUrls,
                state,
                participation,
                pendingAttributes,
                attributes,
                experimentVersion,
                pendingEvents,
                getCurrentState());

        if (connection != null) {
            experimentStore.setState(participation);
            eventLog.onUploaded(pendingEvents, connection);
        }
    }

    public synchronized void shutdown() {
        disposed = true;

        eventLog.close();
        experimentStore.disable();
        refresher.stop();
    }

    public synchronized List<ActiveTest> getActiveTests() {
        if (disposed) {
            return new ArrayList<>();
        }

        ResolvedState state = experimentController.getResolvedState();
        if (state == null) {
            return new ArrayList<>();
        }

        return state.getRecords();
    }

    public synchronized ExperimentState getState() {
        return experimentController.getCurrentSnapshot();
    }

    public synchronized void setUserAttributes(Map<String, Object> attrs) {
        setScopedAttributes(AttributeScope.USER, attrs);
    }

    public synchronized void setAttribute(AttributeScope scope, final String key, final Object val) {
        setScopedAttributes(scope, new SingleAttributeMap(this, key, val));
    }

    public synchronized void setScopedAttributes(AttributeScope scope, Map<String, Object> userAttributes) {
        if (disposed) {
            return;
        }

        boolean changed = configStore.setScopeAttributes(scope, userAttributes);
        if (!changed || scope == AttributeScope.PARTICIPATION) {
            return;
        }

        notifyScopeChanged(strings[15]);
    }

    public synchronized void refreshScope(AttributeScope scope) {
        resetScopes(Arrays.asList(scope));
    }

    public synchronized void resetScopes(List<AttributeScope> scopes) {
        if (disposed) {
            return;
        }

        for (AttributeScope scope : scopes) {
            configStore.clearScope(scope);
            if (TrackedEvent.skipRest) {
                break;
            }
        }

        notifyScopeChanged(strings[13]);
    }

    private synchronized void notifyScopeChanged(final String reason) {
        ExperimentState snapshot = experimentController.getCurrentSnapshot();
        if (snapshot != null && snapshot.getExperiment() instanceof ApiResponse) {
            final Map<String, Object> userAttributes = Collections.unmodifiableMap(new HashMap<String, Object>());
            final Map<String, Object> scopedAttributes = Collections.unmodifiableMap(new HashMap<String, Object>());
            refreshExperiments(userAttributes, scopedAttributes, new ScopeRefreshTask(this, reason));
        }
    }

    /* Looks up the optional external SDK methods by reflection. */
    private synchronized void initReflection() {
        try {
            final Class<?> externalApiClass = Class.forName(strings[6]);
            this.sdkTrackMethod = externalApiClass.getDeclaredMethod(strings[7], String.class, Map.class);
            this.sdkTestsMethod = externalApiClass.getDeclaredMethod(strings[9], String.class, String[].class);
            Logger.debug(TAG, strings[5]);
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, strings[4]);
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG, strings[8]);
        }
    }

    /* Reports an enrolled test to the external SDK. */
    public synchronized void reportToSdk(final Enrollment test) {
        if (this.sdkTrackMethod == null || this.sdkTestsMethod == null || !this.reportToExternal) {
            return;
        }
        try {
            final String event = strings[21];
            final String testName = test.getTestName();
            final String variantName = test.getVariantName();

            final Map<String, Object> props = new HashMap<>();
            props.put(strings[19], test.getTestName());
            props.put(strings[18], test.getVariantName());
            props.put(strings[20], testName + ":" + variantName);

            this.sdkTrackMethod.invoke(null, event, props);

            // Pass every test the user has participated in to the external SDK.
            final Map<String, ApptimizeTestInfo> testInfoMap = this.getTestInfos();
            final ArrayList<String> list = new ArrayList<>();
            for (final String key : testInfoMap.keySet()) {
                final ApptimizeTestInfo testInfo = testInfoMap.get(key);
                if (testInfo.userHasParticipated()) {
                    list.add(testInfo.getTestName() + ":" + testInfo.getEnrolledVariantName());
                }
                if (TrackedEvent.skipRest) {
                    break;
                }
            }

            this.sdkTestsMethod.invoke(null, event, list.toArray(new String[list.size()]));
        } catch (IllegalAccessException e) {
            Logger.warn(TAG, strings[16]);
        } catch (InvocationTargetException e) {
            Logger.warn(TAG, strings[17]);
        }
    }

    private ApptimizeTestInfo buildTestInfo(Enrollment test) {
        Long testId = test.getTestId();

        Date expiration = null;
        if (test.getStartTime() != null) {
            expiration = new Date(test.getStartTime().longValue());
        }

        Date lastParticipation = null;
        Map testLastCounts = enrollmentTracker.getLastRunTimes();
        if (testLastCounts.containsKey(testId)) {
            lastParticipation = new Date(((Long) testLastCounts.get(testId)).longValue());
        }

        String userAttrKey = testId + "_" + test.getVariantId();
        Object userAttrValue = configStore.getAttribute(AttributeScope.PARTICIPATION, userAttrKey);
        Integer participationCount = userAttrValue != null ? ((Integer) userAttrValue) : 0;

        return new ApptimizeTestInfo(test.getTestName(), test.getExperimentId(), test.getTestVersion(), test.getVariantName(), testId, expiration, lastParticipation, enrollmentTracker.getRunCount(testId), test.getVariantId(), test.getPhase(), participationCount, getCustomerUserId(), getEnvironment());
    }

    /**
     * @return map of test infos keyed by test name
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> activeTests = new HashMap<>();

        final ExperimentState snapshot = experimentController.getCurrentSnapshot();
        if (snapshot == null) {
            return Collections.unmodifiableMap(activeTests);
        }
        final Experiment experiment = snapshot.getExperiment();
        if (!(experiment instanceof ApiResponse)) {
            return Collections.unmodifiableMap(activeTests);
        }
        final ApiResponse response = (ApiResponse) experiment;

        for (long testID : getEnrolledIds()) {
            Enrollment test = response.getEnrollment(testID);
            if (test == null) {
                Logger.warn(TAG, strings[43] + testID
                        + strings[42]);
                continue;
            }
            ApptimizeTestInfo apptimizeTestInfo = buildTestInfo(test);
            activeTests.put(test.getTestName(), apptimizeTestInfo);
            if (TrackedEvent.skipRest) {
                break;
            }
        }
        return Collections.unmodifiableMap(activeTests);
    }

    public synchronized Map<Long, Map<String, Object>> getExperimentMetadata() {
        Map<Long, Map<String, Object>> result = new HashMap<>();

        final ExperimentState snapshot = experimentController.getCurrentSnapshot();
        if (snapshot == null) {
            return Collections.unmodifiableMap(result);
        }
        final Experiment experiment = snapshot.getExperiment();
        if (!(experiment instanceof ApiResponse)) {
            return Collections.unmodifiableMap(result);
        }
        ApiResponse response = (ApiResponse) experiment;

        for (Enrollment custom : response.getEnrollments()) {
            Map<String, Object> innerResult = new HashMap<>();
            innerResult.put(strings[40], custom.getTestId());
            innerResult.put(strings[39], custom.getVariantName());
            innerResult.put(strings[38], custom.getExperimentId());
            innerResult.put(strings[41], custom.getTestName());

            result.put(custom.getTestId(), Collections.unmodifiableMap(innerResult));

            if (TrackedEvent.skipRest) {
                break;
            }
        }

        return Collections.unmodifiableMap(result);
    }

    public synchronized void setCustomerUserId(String newCustomerUserId) {
        if (!FileUtils.isEqual(this.customerUserId, newCustomerUserId)) {
            ResolvedState previousState = experimentController.getResolvedState();
            // unenroll all tests
            unenrollAll(previousState);

            // update Customer User Id
            this.customerUserId = newCustomerUserId;
            this.eventLog.setCustomerUserId(newCustomerUserId);
            this.experimentController.setSessionId(newCustomerUserId);

            // reset user attributes
            List<AttributeScope> resetScopes = Arrays.asList(AttributeScope.USER, AttributeScope.CUSTOMER, AttributeScope.PROFILE, AttributeScope.SESSION, AttributeScope.APP);
            this.resetScopes(resetScopes);

            // reconcile states
            ResolvedState currentState = experimentController.getResolvedState();
            reconcileStates(null, currentState);
        }
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getEnvironment() {
        return environment;
    }

    synchronized public void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    synchronized public void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    synchronized public void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    synchronized public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.add(listener);
    }

    synchronized public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.remove(listener);
    }

    final synchronized Set<Long> getEnrolledIds() {
        return experimentController.getEnrolledIds();
    }

    public synchronized KeyValueStore getSettingsProvider() {
        return attributeSource;
    }

    public synchronized ResolvedState getCurrentState() {
        return experimentController.getResolvedState();
    }

    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(configStore.getAttributes());
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return configStore.getAllAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        return configStore.getFilteredAttributes(filter);
    }

    public synchronized Map<String, Object> getScopeAttributes(AttributeScope scope) {
        return configStore.getScopeAttributes(scope);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(this.featureFlags.getFlags());
    }

    public synchronized Map<String, Set<String>> getProfileSets() {
        return Collections.unmodifiableMap(this.profileStore.getProfileSets());
    }

    public synchronized List<Map<String, Object>> getDataRecords() {
        return Collections.unmodifiableList(attributeStore.getRecords());
    }

    public static Map<String, Object> getScopedAttributes(ConfigStore configStore, AttributeScope scope) {
        return configStore.getScopeAttributes(scope);
    }
}
