package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class ConfigSyncer implements Scheduler {
    static final String TAG;
    private static final String[] STRINGS;

    private final StateStorage baseCache;
    private final StateStorage overlayCache;
    StateStorage activeCache;
    private final List<PipelineStep> pipeline;
    private final FeatureFlagStore stateSource;
    private ResolvedState snapshot;
    private final ExperimentManager eventTracker;
    private final Config config;
    private final String appKey;
    private final String deviceId;
    private final Clock reporter;
    private PersistentStore baseStore;
    private DeviceInfo deviceInfo;
    private int pendingCount = 0;
    List<SnapshotListener> listeners = new CopyOnWriteArrayList<>();
    private String sessionId;
    private RemoteDispatcher dispatcher;

    // Decodes the string table
    static {
        String[] table = new String[18];
        String[] target = table;
        int index = 0;
        String encoded = "\u000bI\u0017]K/u\u0000UA-TW]N=U\u0011jW-S\u001c";
        int next = -1;
        decode: while (true) {
            int slot = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 72;
                                break;
                            case 1:
                                key = 38;
                                break;
                            case 2:
                                key = 121;
                                break;
                            case 3:
                                key = 59;
                                break;
                            default:
                                key = 34;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    int end = limit;
                    switch (slot) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "\u000bI\u0017]K/u\u0000UA-TWTL\u000bI\u0017]K/t\u001cXG!P\u001c_";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "\u0018S\u001bWK;N\u0010UEhV\u000b^T!C\u000e\u001bO-R\u0018_C<G";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "\u000eG\u0010WG,\u0006\rT\u0002:C\nOM:CYOJ-\u0006\u000b^O'R\u001c\u001bQ&G\tHJ'R";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "\u000eG\u0010WG,\u0006\rT\u00028G\u000bHGhR\u0011^\u0002:C\u0014TV-\u0006\nUC8U\u0011TV";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "\u000eG\u0010WG,\u0006\rT\u00028G\u000bHGhR\u0011^\u0002:C\u001a^K>C\u001d\u001bO-R\u0018_C<G";
                            next = 5;
                            continue decode;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "\u000bI\u0017]K/u\u0000UA-TWIG;R\u0016IG\u001bH\u0018KQ I\r";
                            next = 6;
                            continue decode;
                        case 6:
                            target[index] = decoded;
                            target = table;
                            index = 8;
                            encoded = "\u000eG\u0010WG,\u0006\rT\u0002;C\u000bRC$O\u0003^\u0002<N\u001c\u001bQ&G\tHJ'R";
                            next = 7;
                            continue decode;
                        case 7:
                            target[index] = decoded;
                            target = table;
                            index = 9;
                            encoded = "\u000bT\u001cZV!H\u001e\u001bV CYXM&@\u0010\\\u0002;_\u0017XG:";
                            next = 8;
                            continue decode;
                        case 8:
                            target[index] = decoded;
                            target = table;
                            index = 10;
                            encoded = "\u000bI\u0017]K/u\u0000UA-TWIG;R\u0016IG\u001bH\u0018KQ I\r";
                            next = 9;
                            continue decode;
                        case 9:
                            target[index] = decoded;
                            target = table;
                            index = 11;
                            encoded = "\u000bI\u0017]K/u\u0000UA-TWTL\u000bI\u0017]K/t\u001cXG!P\u001c_";
                            next = 10;
                            continue decode;
                        case 10:
                            target[index] = decoded;
                            target = table;
                            index = 12;
                            encoded = "\u001b_\u0017XJ:I\u0017RX-BYVG<N\u0016_\u0002&I\r\u001bD'S\u0017_";
                            next = 11;
                            continue decode;
                        case 11:
                            target[index] = decoded;
                            target = table;
                            index = 13;
                            encoded = "\u000bI\u0017]K/u\u0000UA-TW]N=U\u0011jW-S\u001c";
                            next = 12;
                            continue decode;
                        case 12:
                            target[index] = decoded;
                            target = table;
                            index = 14;
                            encoded = "\u0006IYHV'T\u001c_\u0002%C\rZF)R\u0018\u001bV'\u0006\u000b^D:C\nS";
                            next = 13;
                            continue decode;
                        case 13:
                            target[index] = decoded;
                            target = table;
                            index = 15;
                            encoded = "\u0018T\u0016XG;U\u001c_\u0002%C\rZF)R\u0018";
                            next = 14;
                            continue decode;
                        case 14:
                            target[index] = decoded;
                            target = table;
                            index = 16;
                            encoded = "\rH\u0018YN-BYPG1UC\u001b";
                            next = 15;
                            continue decode;
                        case 15:
                            target[index] = decoded;
                            target = table;
                            index = 17;
                            encoded = "\u000bI\u0017]K/u\u0000UA-TWTL\u000bI\u0017]K/t\u001cXG!P\u001c_";
                            next = 16;
                            continue decode;
                        case 16:
                            target[index] = decoded;
                            STRINGS = table;
                            TAG = ConfigSyncer.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "\u000eG\u0010WG,\u0006\rT\u0002;C\u000bRC$O\u0003^\u0002<N\u001c\u001bR=D\u0015RQ C\u001d\u001bO-R\u0018_C<G";
                            next = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public ConfigSyncer(final StateStorage storage, PersistentStore baseStore,
                        final PersistentStore overlayStore,
                        final List<PipelineStep> pipeline, final ExperimentManager eventTracker,
                        final Clock reporter,
                        final FeatureFlagStore stateSource,
                        final String appKey, String sessionId, final String deviceId, final Config config,
                        DeviceInfo deviceInfo) {
        activeCache = storage;
        baseCache = storage;
        this.baseStore = baseStore;
        this.pipeline = pipeline;
        this.eventTracker = eventTracker;
        this.reporter = reporter;
        this.stateSource = stateSource;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.config = config;
        this.deviceInfo = deviceInfo;
        setSessionId(sessionId);

        Logger.debug(TAG, STRINGS[9]);

        overlayCache = new StateStorage(overlayStore, this.config, true);
        if (overlayCache.getState() != null) {
            activeCache = overlayCache;
            overlayCache.touch();
        }

        try {
            dispatcher = new DispatcherBuilder(this)
                    .add(STRINGS[10], ConfigSyncer.class.getDeclaredMethod("restoreSnapshot",
                            Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                    .add(STRINGS[13], ConfigSyncer.class.getDeclaredMethod("flushQueue"))
                    .add(STRINGS[11], ConfigSyncer.class.getDeclaredMethod("onConfigReceived", Map.class))
                    .build(config.getSdkManager());
        }
        catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[12], e);
        }
        setSessionId(sessionId);
    }

    @Override
    public synchronized long getChecksum() {
        final Adler32 checksum = new Adler32();

        Set<Long> ids = new HashSet<>();
        Set<String> names = new HashSet<>();
        if (snapshot != null) {
            ids = snapshot.getIdSet();
            names = snapshot.getNames();
        }

        PayloadCodec.updateChecksum(checksum, PayloadCodec.checksum(ids));
        PayloadCodec.updateChecksum(checksum, PayloadCodec.checksum(names));

        return checksum.getValue();
    }

    @Override
    public void start() { }

    @Override
    public void stop() { }

    @Override
    public void reset() { }

    public synchronized void track(final ApiResponse testApiResponse,
                                   String userId,
                                   String userAttributesBlob,
                                   final ParticipantState records,
                                   final Set<Long> seenTestIds, final RequestContext context,
                                   final ApptimizeTask callback) {
        if (!isUsingOverlay()) {
            applyEvent(testApiResponse, userId, userAttributesBlob, false, records,
                    seenTestIds, context, callback);
            if (!TrackedEvent.skipRest) {
                return;
            }
        }

        // While an overlay is active, only the base state is updated
        final ExperimentState event = new ExperimentState(deviceId,
                userId, userAttributesBlob, config.getThreadManager().now(), testApiResponse,
                seenTestIds, FileUtils.getTimestamp(), false);
        baseCache.setState(event);
        if (callback != null) {
            callback.run();
        }
    }

    public synchronized void refresh(ParticipantState records,
                                     final Set<Long> seenTestIds, final RequestContext context,
                                     final ApptimizeTask callback) {
        final boolean skipRest = TrackedEvent.skipRest;
        ExperimentState storedEvent = activeCache.getState();

        if (storedEvent != null) {
            Experiment experiment = storedEvent.getExperiment();

            if (experiment instanceof ApiResponse) {
                runInGuardedPipeline(experiment,
                        new StoredResponseApplyTask(this, experiment, records, storedEvent,
                                seenTestIds, context, callback));
                if (!skipRest) {
                    return;
                }
            }
            StrictMode.ThreadPolicy policy =
                    StrictMode.allowThreadDiskWrites();
            try {
                ResolvedState old = snapshot;
                snapshot = SnapshotReader.read(baseStore.load(), config);
                notifySnapshotChange(old, snapshot, ChangeSource.LOCAL);
            }
            finally {
                StrictMode.setThreadPolicy(policy);
            }
            runInGuardedPipeline(experiment, new CallbackRunTask(this, callback));
            if (!skipRest) {
                return;
            }
        }

        Logger.info(TAG, STRINGS[14]);
        callback.run();
    }

    synchronized void applyIfNewer(final Experiment experiment,
                                           ParticipantState records,
                                           ExperimentState storedEvent,
                                           final Set<Long> seenTestIds, final RequestContext context) {
        ExperimentState currentExperiment = getCurrentSnapshot();
        if (currentExperiment != null
                && currentExperiment.getExperiment().getVersion() > experiment.getVersion()) {
            return;
        }
        processResponse((ApiResponse)experiment, records, storedEvent,
                seenTestIds, context);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private static ApptimizeTask createPipelineTask(Experiment experiment, FrozenList<PipelineStep> pipeline,
                                                    ApptimizeTask block) {
        return new PipelineTask(pipeline, block, experiment);
    }

    static ApptimizeTask createGuardedPipelineTask(Experiment experiment, FrozenList<PipelineStep> pipeline,
                                                   ApptimizeTask block) {
        return new GuardedPipelineTask(pipeline, block, experiment);
    }

    private void runInPipeline(Experiment experiment, ApptimizeTask block) {
        createPipelineTask(experiment, FrozenList.of(pipeline), block).run();
    }

    private void runInGuardedPipeline(Experiment experiment, ApptimizeTask block) {
        createGuardedPipelineTask(experiment, FrozenList.of(pipeline), block).run();
    }

    // Rolls the overlay back on the second result while it is active
    void handleSyncResult() {
        if (config.getSdkManager().isInitialized() && isUsingOverlay()) {
            pendingCount++;

            if (pendingCount == 2) {
                rollback();
                if (!TrackedEvent.skipRest) {
                    return;
                }
            }

            if (pendingCount == 1) {
                activeCache.touch();
            }
        }
    }

    public void publish(ApiResponse response) {
        synchronized (this) {
            pendingCount = 0;
            Logger.debug(TAG, STRINGS[3]);
            activeCache = overlayCache;
            activeCache.touch();
            activeCache.persist();
        }
        eventTracker.trackEventAsync(response, "preview", null, true);
        try {
            dispatcher.invoke(STRINGS[2], getChecksum(), new Object[]{JsonMapper.toMap(response.getJson())});
        }
        catch (JSONException exception) {
            Logger.warn(TAG, STRINGS[1], exception);
            config.getTracker().track(TrackingKeys.PARSE_ERROR, exception);
        }
    }

    public void rollback() {
        Experiment experiment = null;
        ExperimentState currentEvent;
        synchronized (this) {
            activeCache.touch();
            activeCache = baseCache;

            currentEvent = activeCache.getState();
            if (currentEvent != null) {
                experiment = currentEvent.getExperiment();
            }
        }
        if (experiment instanceof ApiResponse) {
            eventTracker.trackEventAsync((ApiResponse)experiment, currentEvent.getUserId(),
                    currentEvent.getAttributesBlob(), true);
        }
        dispatcher.invoke(STRINGS[17], getChecksum(), new Object[]{null});
    }

    public void onConfigReceived(final Map<Object, Object> config) {
        if (config == null) {
            rollback();
            if (!TrackedEvent.skipRest) {
                return;
            }
        }

        ApiResponse response = null;
        try {
            response = ApiResponse.fromJson(JsonMapper.toJsonObject(config), this.config);
        }
        catch (JSONException exception) {
            Logger.warn(TAG, STRINGS[6], exception);
            this.config.getTracker().track(TrackingKeys.PARSE_ERROR, exception);
        }
        if (response != null) {
            publish(response);
        }
    }

    synchronized void applyEvent(ApiResponse testApiResponse, String userId,
                                 String userAttributeBlob, boolean batched,
                                 final ParticipantState records, final Set<Long> seenTestIds,
                                 final RequestContext context, final ApptimizeTask callback) {
        final ExperimentState oldEvent = activeCache.getState();
        final ExperimentState event = new ExperimentState(deviceId,
                userId, userAttributeBlob, config.getThreadManager().now(), testApiResponse,
                seenTestIds, FileUtils.getTimestamp(), true);

        if (batched || isStale(oldEvent, event)) {
            final int newVersion = testApiResponse.getVersion();
            runInPipeline(testApiResponse, new ResponseApplyTask(this, newVersion, event, testApiResponse, records, seenTestIds, context, callback));
        }
        else {
            activeCache.setState(event);
            if (callback != null) {
                callback.run();
            }
        }
    }

    private static Map<String, Map<Object, Object>> toJsonMap(Map<String, TestVariant> variants) {
        final Map<String, Map<Object, Object>> ret = new HashMap<>();
        for (Map.Entry<String, TestVariant> entry : variants.entrySet()) {
            ret.put(entry.getKey(), JsonMapper.toMap(entry.getValue().getJson()));
            if (TrackedEvent.skipRest) {
                break;
            }
        }
        return ret;
    }

    private Map<String, TestVariant> fromJsonMap(Map<String, Map<Object, Object>> contents)
            throws JSONException {
        final Map<String, TestVariant> ret = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : contents.entrySet()) {
            try {
                ret.put(entry.getKey(),
                        ConfigModel.fromJson(JsonMapper.toJsonObject(entry.getValue()), config));
            }
            catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (TrackedEvent.skipRest) {
                break;
            }
        }
        return ret;
    }

    private synchronized void restoreSnapshot(Map<Object, Object> eventState,
                                              Map<String, Map<Object, Object>> base,
                                              Map<String, Map<Object, Object>> overlay,
                                              Map<String, Long> keys, Set<Long> seenTestIds,
                                              Set<String> seenTestNames,
                                              List<Object> activeTests) {
        try {
            ResolvedState old = snapshot;
            snapshot = new ResolvedState(
                    ExperimentState.fromJson(JsonMapper.toJsonObject(eventState), config),
                    fromJsonMap(base),
                    fromJsonMap(overlay),
                    keys, seenTestIds, seenTestNames,
                    ActiveTest.fromJsonArray(JsonMapper.toJsonArray(activeTests)));
            notifySnapshotChange(old, snapshot, ChangeSource.REMOTE);
        }
        catch (final JSONException exception) {
            Logger.warn(TAG, STRINGS[5], exception);
            config.getTracker().track(TrackingKeys.PARSE_ERROR, exception);
        }
        catch (final ApiException exception) {
            Logger.warn(TAG, STRINGS[4], exception);
            config.getTracker().track(TrackingKeys.PARSE_ERROR, exception);
        }
    }

    private synchronized void updateSnapshot(ExperimentState event,
                                             Map<String, TestVariant> root,
                                             Map<String, TestVariant> overlay,
                                             Map<String, Long> keys, Set<Long> seenTestIds,
                                             Set<String> seenTestNames,
                                             List<ActiveTest> activeTests) {
        ResolvedState old = snapshot;
        snapshot = new ResolvedState(
                event, root, overlay, keys, seenTestIds, seenTestNames, activeTests);
        notifySnapshotChange(old, snapshot, ChangeSource.LOCAL);
        try {
            Object[] args = {
                    JsonMapper.toMap(event.getJson()),
                    toJsonMap(root),
                    toJsonMap(overlay),
                    keys, seenTestIds, seenTestNames,
                    JsonMapper.toList(ActiveTest.toJsonArray(activeTests)),
            };
            dispatcher.invoke(STRINGS[7], getChecksum(), args);
        }
        catch (JSONException exception) {
            Logger.warn(TAG, STRINGS[8], exception);
            config.getTracker().track(TrackingKeys.PARSE_ERROR, exception);
        }
    }

    synchronized void processResponse(ApiResponse testApiResponse, ParticipantState records,
                                              ExperimentState event, Set<Long> seenTestIds, RequestContext input) {
        List<EnrollmentRecord> remainingDecisions = new ArrayList<>(records.getRecords());
        Map<Long, EnrollmentRecord> allDecisions = records.getParticipants();

        stateSource.update(testApiResponse.getFeatureFlags(), input);
        RequestContext context = input
                .withFlags(stateSource.getFlags())
                .withDeviceProperties(deviceInfo.getProperties())
                .withVersion(testApiResponse.getVersion());

        Map<String, TestVariant> values = new HashMap<>();
        Map<String, TestVariant> defaults = new HashMap<>();
        Map<String, Long> keys = new HashMap<>();
        Map<Long, EnrollmentRecord> decisions = new HashMap<>();
        Set<Long> allActive = new HashSet<>();
        List<ActiveTest> activeTests = new ArrayList<>();
        EventBatch batch = EventBatch.create();

        final boolean app = allMatch(testApiResponse.getConditions(), context);
        if (seenTestIds.isEmpty()) {
            attachInputs(testApiResponse, defaults, keys, activeTests, context, config);
        }
        Set<String> enableKeys = collectKeys(testApiResponse, seenTestIds, context);
        attachDescriptors(testApiResponse, allDecisions, decisions, values, allActive, keys, activeTests,
                batch, seenTestIds, context, appKey, sessionId, config);
        for (final ActivationRule action : testApiResponse.getRules()) {
            if (anyMatch(action.getAnyConditions(), context) || allMatch(action.getAllConditions(), context) && app) {

                activeTests.add(action.getActiveTest());
            }

            if (TrackedEvent.skipRest) {
                break;
            }
        }

        for (Map.Entry<Long, EnrollmentRecord> entry : allDecisions.entrySet()) {
            Long id = entry.getKey();
            if (!decisions.containsKey(id)) {
                remainingDecisions.add(entry.getValue());
            }
            if (TrackedEvent.skipRest) {
                break;
            }
        }
        reporter.record(batch.getEvents());
        updateSnapshot(event, values, defaults, keys,
                allActive, enableKeys, activeTests);

        notifyChanged(new ParticipantState(decisions, remainingDecisions, -1L));
        Logger.verbose(TAG, STRINGS[16] + enableKeys);
        Logger.verbose(TAG, STRINGS[15]);
    }

    private static boolean anyMatch(List<TargetingRule> rules, RequestContext context) {
        for (TargetingRule rule : rules) {
            Boolean result = rule.evaluate(context);
            if (result != null && result.booleanValue()) {
                return true;
            }
            if (TrackedEvent.skipRest) {
                return false;
            }
        }
        return false;
    }

    private static boolean allMatch(List<TargetingRule> rules, RequestContext context) {
        if (rules == null) {
            return true;
        }
        for (TargetingRule rule : rules) {
            Boolean result = rule.evaluate(context);
            if (result == null || !result.booleanValue()) {
                return false;
            }
            if (TrackedEvent.skipRest) {
                return true;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ApiResponse response, Set<Long> seenTestIds,
                                           RequestContext context) {
        KeyCollector testKeys = new KeyCollector();
        TestIdFilter testIds = new TestIdFilter(seenTestIds);
        testKeys.idFilter = testIds;
        ContextFilter contexts = new ContextFilter(context);
        testKeys.contextFilter = contexts;
        KeyVisitor visitor = new KeyVisitor(testKeys);
        visitor.addFilter(testIds);
        visitor.addFilter(contexts);
        response.accept(visitor);
        return testKeys.keys;
    }

    private static void attachDescriptors(ApiResponse response, Map<Long, EnrollmentRecord> allDecisions,
                                                 Map<Long, EnrollmentRecord> allTests, Map<String, TestVariant>
                                                         values, Set<Long> allActive, Map<String,
                                                 Long> keys, List<ActiveTest> activeTests,
                                         EventBatch batch, Set<Long> seenTestIds,
                                                 RequestContext context, String appKey,
                                                 String sessionId, Config config) {
        VariantCollector testBuilder = new VariantCollector(allDecisions, allTests, allActive, values, keys, activeTests, config);
        ConditionHandler condition = new ConditionHandler(null);
        BatchHandler tracker = new BatchHandler(batch);
        HandlerChain chain = new HandlerChain(condition, new HandlerChain(testBuilder, tracker));
        ContextFilter contexts = new ContextFilter(context);
        RangeMatcher ranges = new RangeMatcher();
        SeedFilter seeds = new SeedFilter();
        TestIdFilter testIds = new TestIdFilter(seenTestIds);
        BuildFilter build = new BuildFilter();

        TestVisitor finder = new TestVisitor(appKey, sessionId, chain);
        finder.addFilter(contexts);
        finder.addFilter(testIds);
        finder.addFilter(ranges);
        finder.addFilter(seeds);
        finder.addFilter(build);

        seeds.rangeMatcher = ranges;
        seeds.contextFilter = contexts;
        seeds.idFilter = testIds;

        ranges.selector = finder;

        condition.contextFilter = contexts;
        condition.idFilter = testIds;
        condition.seedFilter = seeds;

        tracker.seedFilter = seeds;
        testBuilder.buildFilter = build;
        testBuilder.seedFilter = seeds;
        response.accept(finder);
    }

    private static void attachInputs(ApiResponse response, Map<String, TestVariant> values,
                                     Map<String, Long> keys, List<ActiveTest> activeTests,
                                     RequestContext context, Config config) {
        DefaultsCollector testBuilder = new DefaultsCollector(values, keys, activeTests, config);
        DefaultsFilter build = new DefaultsFilter();
        testBuilder.defaultsFilter = build;
        ContextFilter contexts = new ContextFilter(context);
        testBuilder.contextFilter = contexts;

        response.accept(new DefaultsVisitor(testBuilder).addFilter(contexts).addFilter(build));
    }

    private static boolean isStale(ExperimentState oldEvent, ExperimentState newEvent) {
        if (oldEvent == null) {
            return true;
        }

        if (newEvent.getExperiment().getVersion() > oldEvent.getExperiment().getVersion()) {
            return true;
        }

        if (!(oldEvent.getExperiment() instanceof ApiResponse)) {
            return true;
        }

        if (!newEvent.getUserId().equals(oldEvent.getUserId())) {
            return true;
        }

        return !newEvent.getAttributes().equals(oldEvent.getAttributes());
    }

    public synchronized void addListener(SnapshotListener listener) {
        listeners.add(listener);
    }

    private synchronized void notifyChanged(final ParticipantState newRecords) {
        config.getThreadManager()
                .post(Schedulers.CALLBACK,
                        new StateChangeNotifyTask(this, newRecords));
        dispatcher.invoke(STRINGS[0], getChecksum(), new Object[0]);
    }

    private synchronized void flushQueue() {
        config.getThreadManager().post(Schedulers.CALLBACK,
                new ResetNotifyTask(this));
    }

    private synchronized void notifySnapshotChange(ResolvedState old, ResolvedState snapshot, ChangeSource source) {
        config.getThreadManager().post(Schedulers.CALLBACK, new TransitionNotifyTask(this, old, snapshot, source));
    }

    final synchronized boolean isUsingOverlay() {
        return activeCache != baseCache;
    }

    public synchronized ExperimentState getCurrentSnapshot() {
        return activeCache.getState();
    }

    public synchronized Set<Long> getEnrolledIds() {
        if (snapshot != null) {
            return snapshot.getIdSet();
        }
        return Collections.emptySet();
    }

    public synchronized ResolvedState getResolvedState() {
        return snapshot;
    }
}
