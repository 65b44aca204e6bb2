/*
 * Starts the SDK from the InitTask's context, properties and options. It parses the properties,
 * builds the configuration and databases, and decides whether the SDK is enabled from the rollout
 * and an optional crash guard. It then wires the network client, storage, ExperimentManager, sync
 * managers and ApptimizeCore. The core and queued listeners are published through Apptimize's
 * static fields before the SDK manager is initialized and syncing starts. Any exception ends
 * startup, marks the current SetupState refused with the cause, and counts down the metadata
 * latch.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

// The start of the SDK on the SDK thread: builds the real classes, reads the properties and starts the download.
final class ApptimizeInitRunnable extends ApptimizeTask {
    final InitTask task;

    ApptimizeInitRunnable(InitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            start();
        } catch (Exception e) {
            // A refused state lets a later Apptimize.setup call start over, and the count-down
            // wakes threads waiting for metadata.
            Logger.error(Apptimize.logTag, e.getMessage());
            final SetupState state = Apptimize.setupState;
            if (state != null) {
                state.reason = e;
                state.refused = true;
            }
            Apptimize.metaDataLatch.countDown();
        }
    }

    private void start() {
        final Context context = task.context;
        final Properties properties = task.configurableProperties;
        final ApptimizeOptions options = task.options;

        // Properties are parsed before anything is built, so an exception from any of them ends
        // startup here with nothing created.
        ApptimizeCore.validateProperties(properties);
        final String serverUrl = ApptimizeCore.parseTypeProperty(properties);
        final String mode = ApptimizeCore.parseModeProperty(properties);
        final Long refreshInterval = ApptimizeCore.parseRefreshInterval(properties);
        final Long syncInterval = ApptimizeCore.parseSyncInterval(properties);
        final Boolean offline = ApptimizeCore.parseOptionalBoolean(properties);
        final String dashboardUrl = ApptimizeCore.getRawProperty(properties);
        final boolean externalReportOff = ApptimizeCore.readFlagOne(properties);
        final boolean crashGuard = ApptimizeCore.readFlagTwo(properties);
        // Only properties that are present override the options; the server URL set here is what
        // SyncManager later reads through options.getServerBaseUrl().
        if (serverUrl != null) {
            options.setServerBaseUrl(serverUrl);
        }
        if (refreshInterval != null) {
            // This is a static field, so the interval applies to SyncManager across the whole
            // process.
            SyncManager.refreshPeriodMillis = refreshInterval;
        }

        final RuleContext config = new SdkProvider().getValue();
        config.setOptions(options);
        final StoreHolder primary = new LazyDatabaseProvider(context, DatabaseType.PRIMARY, null);
        final StoreHolder secondary = new LazyDatabaseProvider(context, DatabaseType.SECONDARY, null);
        ApptimizeCore.initializeAll(primary, secondary, context, config);

        // The rollout bucket: the mode property forces the SDK on or off
        SessionManager.initialize(context, task.guid, new RolloutConditions(mode != null, !"disabled".equals(mode)));
        // For example, with no mode property the conditions are (false, true); with "disabled"
        // they are (true, false); with any other mode they are (true, true).
        boolean enabled = SessionManager.isEnabled();
        final ConfigCache configCache = new ConfigCache(context, config, crashGuard, false);
        // With the guard on, a cache that is not allowed forces enabled to false and reports to
        // analytics; otherwise the rollout decision stands.
        if (crashGuard && !configCache.isAllowed()) {
            enabled = false;
            configCache.reportToAnalytics(config);
        }
        // A start that dies leaves this marker behind: the next start excludes the user
        if (crashGuard) {
            configCache.writeCache("start did not finish");
        }
        // The enabled flag is set on config before any component below is built with it.
        config.setEnabled(enabled);
        // Developer-mode diagnostics start only when the context is an Application; with another
        // Context type they stay off.
        if (task.developerModeChecker.isDeveloperMode() && context instanceof Application) {
            TraceConfig.enabled = true;
            PerformanceTracer.getInstance(context);
            new ThreadDumper(config, new LifecycleRegistry((Application) context));
            GlobalFlags.diagnosticLogEnabled = true;
            DiagnosticLog.init(config, context);
            DiagnosticLog.enable();
        }

        Apptimize.connectivity = new ConnectivityChecker(context,
                offline != null ? offline : (options.isOfflineMode() ? Boolean.TRUE : null), config);
        final ApiClient apiClient = new ApiClient(Apptimize.connectivity);
        final StateStorage stateStorage = new StateStorage(new PersistentStore(context, "metadata"), config, false);
        final Clock clock = task.clock;
        // Without the sync property the interval defaults to 15000.
        final ExperimentsRefresher refresher = new ExperimentsRefresher(config, syncInterval != null ? syncInterval : 15000L);
        final Map<String, Object> deviceProperties = new HashMap<>();
        deviceProperties.put("os_version", AppUtils.getSdkVersion());
        final String customerUserId = AppUtils.getCustomerUserId(context);

        // The enabled decision and the inverse of the external-report property are passed on to
        // the manager.
        final ExperimentManager experimentManager = new ExperimentManager(stateStorage, new EventLog(refresher),
                new AttributeStore(), new ExperimentStore(primary, config), new ConfigStore(), new FeatureFlagStore(),
                new ProfileStore(new DeviceInfo(deviceProperties)), new EnrollmentTracker(clock), null, null, null,
                null, new PropertiesStore(properties), task.appKey, task.guid, customerUserId,
                new HashMap<String, Object>(), new HashMap<String, Object>(), new PersistentStore(context, "base"),
                new PersistentStore(context, "overlay"), new SessionAttributeCache(), refresher, context, config, clock,
                enabled, !externalReportOff);
        // Gets null when the context is not an Application.
        experimentManager.registerListener(new ListenerRegistry(context instanceof Application ? (Application) context : null));

        final SyncManager syncManager = new SyncManager(options.getServerBaseUrl(), task.appKey, apiClient, experimentManager, config);
        final DataSyncManager dataSyncManager = new DataSyncManager(task.appKey, customerUserId, task.guid, dashboardUrl,
                new RequestFactory() {
                    @Override
                    public NetworkRequest createRequest(URI requestUri, ServiceCluster serviceCluster, List<Pair<String, String>> headers) {
                        return new NetworkRequest(requestUri, serviceCluster, headers);
                    }
                }, experimentManager, syncManager, config, false);

        final ApptimizeCore core = new ApptimizeCore(experimentManager, dataSyncManager, config, context, task.appKey,
                primary, secondary, options, properties, enabled);
        core.initialize();
        // Wraps the listener set before startup; queued listeners are then moved onto the core,
        // and the queue is emptied.
        Apptimize.experimentsProcessor = new ExperimentsService(Apptimize.experimentsProcessedListener);
        core.addExperimentsProcessedListener(Apptimize.experimentsProcessor);
        for (Apptimize.OnExperimentsProcessedListener listener : new ArrayList<>(Apptimize.processedListeners)) {
            core.addExperimentsProcessedListener(listener);
        }
        Apptimize.processedListeners.clear();
        // activeCore returns null until both the core and the initialized flag are set.
        Apptimize.core = core;
        Apptimize.initialized = true;
        // This process serves the app's other processes if it hosts the service, else it binds the service
        config.getSdkManager().init(context);

        // Dashboard sync starts only when the dashboard property is present and non-empty.
        if (dashboardUrl != null && !dashboardUrl.isEmpty()) {
            dataSyncManager.setInitialized(false);
            dataSyncManager.startSync();
        }
        syncManager.start();
        if (crashGuard) {
            // The marker is removed only after every step above succeeded; an exception anywhere
            // earlier skips this line and leaves it for the next start.
            configCache.deleteCacheFile();
        }
    }

    // The SDK's settings as the targeting rules' "user" source reads them.
    private static final class PropertiesStore implements KeyValueStore {
        private final Properties properties;

        PropertiesStore(Properties properties) {
            this.properties = properties;
        }

        @Override
        public Map<String, Object> getAll() {
            // stringPropertyNames skips entries whose key or value is not a String, so the map
            // holds string values only and is rebuilt on each call.
            final Map<String, Object> all = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                all.put(key, properties.getProperty(key));
            }
            return all;
        }

        @Override
        public Object get(String key) {
            return properties.getProperty(key);
        }

        @Override
        public boolean contains(String key) {
            return properties.containsKey(key);
        }

        @Override
        public boolean isOverridden(String key) {
            // Setup properties are never reported as overridden.
            return false;
        }
    }
}
