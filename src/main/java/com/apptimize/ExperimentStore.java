package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ExperimentStore implements Scheduler {
    static final String logTag = ExperimentStore.class.getSimpleName();

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /** Reverses the XOR encoding of the string table. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 12;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

    private final SettingsStore dispatcher;
    private Config settings;
    private volatile boolean stopped = false;
    ParticipantState state = new ParticipantState();
    long lastVersion = -1L;

    private RemoteDispatcher eventLogger;
    private ApiBridge fallbackLogger;

    public ExperimentStore(StoreKey key, Config config) {
        this.settings = config;
        dispatcher = new SettingsStore(this, key, config);
        dispatcher.registerSetting(SettingsStore.objectStore, new ParticipantsSetting(this, config));
        dispatcher.registerSetting(SettingsStore.longStore, new VersionSetting(this));
        dispatcher.registerSetting(SettingsStore.objectStore, new RecordsSetting(this,
                config));
        try {
            eventLogger = new DispatcherBuilder(this)
                    .add(strings[10],
                            ExperimentStore.class.getDeclaredMethod("", long.class))
                    .add(strings[7],
                            ExperimentStore.class.getDeclaredMethod("",
                                    String.class, double.class))
                    .add(strings[8],
                            ExperimentStore.class.getDeclaredMethod("",
                                    String.class, double.class))
                    .build(config.getSdkManager());

            fallbackLogger = new ApiBridgeBuilder(this)
                    .add(strings[9],
                            ExperimentStore.class.getDeclaredMethod("", Map.class))
                    .build(config.getSdkManager());
        } catch (NoSuchMethodException e) {
            Logger.severe(logTag, strings[6],
                    e);
        }
        start();
    }

    @Override
    public void start() {
        dispatcher.loadAll();
    }

    @Override
    public void stop() {
        settings.getSdkManager().checkService();
        dispatcher.syncSoon();
    }

    @Override
    public void reset() {
        settings.getSdkManager().checkService();
        eventLogger.notifyReset(getTime());
    }

    public synchronized void disable() {
        stopped = true;
        dispatcher.close();
    }

    @Override
    public long getTime() {
        try {
            return PayloadCodec.checksum(JsonMapper.toMap(state.toJson()));
        } catch (JSONException e) {
            Logger.error(logTag, strings[20],
                    e);
            settings.getErrorReporter().reportError(TrackingKeys.JSON_FAILED, e);
            return 0;
        }
    }

    protected synchronized ParticipantState getState() {
        return state;
    }

    /**
     * Gets the version of the most recent state applied through {@code setState}.
     */
    protected synchronized long getVersion() {
        return lastVersion;
    }

    protected synchronized void setState(ParticipantState participantState) {
        if (stopped) {
            return;
        }
        settings.getSdkManager().checkService();

        if (participantState.getVersion() < 0) {
            throw new IllegalStateException(strings[4]);
        }

        if (participantState.getVersion() < lastVersion) {
            Logger.warn(logTag,
                    strings[5]);
            return;
        }

        // If the version has already been applied, ignore the new state.
        if (participantState.getVersion() == lastVersion) {
            Logger.debug(logTag, strings[3]);
            return;
        }
        lastVersion = participantState.getVersion();

        Set<Long> variations = new HashSet<Long>();
        for (EnrollmentRecord record : participantState.getRecords()) {
            variations.add(record.experiment.getId());
        }
        boolean elided = false;
        List<EnrollmentRecord> persistedRecords = new ArrayList<EnrollmentRecord>();
        for (EnrollmentRecord record : state.getRecords()) {
            if (variations.contains(record.experiment.getId())) {
                // Drop records that the new state also contains
                elided = true;
            } else {
                persistedRecords.add(record);
            }
        }
        if (elided) {
            // Increase version if the new state has a different version
            if (state.getVersion() != participantState.getVersion()) {
                state = new ParticipantState(state.getParticipants(), persistedRecords, state.getVersion() + 1);
            } else if (!persistedRecords.equals(state.getRecords())) {
                long newVersion = state.getVersion();
                if (!persistedRecords.isEmpty()) {
                    newVersion++;
                }

                state = new ParticipantState(state.getParticipants(), persistedRecords, newVersion);
            }
        }
        eventLogger.notifyChanged(getTime());
    }

    protected synchronized void removeExperiment(long experimentId) {
        DiagnosticLog.logObject(strings[0], experimentId);
        if (stopped) {
            return;
        }
        EnrollmentRecord record = state.getParticipants().get(
                experimentId);
        DiagnosticLog.logValue(strings[2], record);
        if (record == null) {
            return;
        }
        record.markRemoved();
        bumpVersion();
        eventLogger.invoke(strings[1], getTime(),
                experimentId);
    }

    protected synchronized void updateDoubleValue(String experimentId, double updatedFloat) {
        if (stopped) {
            return;
        }
        for (EnrollmentRecord record : state.getParticipants().values()) {
            Logger.verbose(logTag,
                    strings[13] + record.experiment.getName() + strings[12]);
            record.values.set(experimentId, updatedFloat);
        }

        bumpVersion();

        eventLogger.invoke(strings[11], getTime(),
                experimentId, updatedFloat);
    }

    protected synchronized void addDoubleValue(String experimentId, double addFloat) {
        if (stopped) {
            return;
        }

        for (EnrollmentRecord record : state.getParticipants().values()) {
            Logger.verbose(logTag,
                    strings[17] + record.experiment.getName() + strings[15]);
            record.values.add(experimentId, addFloat);
        }

        bumpVersion();
        eventLogger.invoke(strings[16], getTime(),
                experimentId, addFloat);
    }

    private synchronized void bumpVersion() {
        state = new ParticipantState(state.getParticipants(),
                state.getRecords(), state.getVersion() + 1);
    }

    protected synchronized void updateExperiments(Map<Long, EnrollmentRecord> updatedExperiments,
                                                  List<EnrollmentRecord> updatedRecords) {
        if (updatedExperiments == null) {
            updatedExperiments = state.getParticipants();
        }
        if (updatedRecords == null) {
            updatedRecords = state.getRecords();
        }

        if (settings.getSdkManager().checkMainProcess()) {
            long nextVersion = state.getVersion() + 1;

            state = new ParticipantState(updatedExperiments, updatedRecords,
                    nextVersion);
            if (settings.getSdkManager().checkMainProcess()) {
                dispatcher.syncSoon();
            }
        } else {
            try {
                updateFromServer(JsonMapper.toMap(new ParticipantState(
                        updatedExperiments, updatedRecords,
                        -1L).toJson()));
            } catch (JSONException e) {
                Logger.debug(logTag, strings[14]);
                settings.getErrorReporter().reportError(TrackingKeys.JSON_FAILED, e);
            }
        }
    }

    private synchronized void updateFromServer(Map<Object, Object> jsonMap) {
        if (settings.getSdkManager().checkMainProcess()) {
            try {
                ParticipantState updatedState = ParticipantState
                        .fromJson(JsonMapper.fromMap(jsonMap),
                                settings);

                updateExperiments(updatedState.getParticipants(),
                        updatedState.getRecords());
                return;
            } catch (JSONException e) {
                // Could not update experiment from returned JSON.
                Logger.debug(logTag, strings[18]);
                settings.getErrorReporter().reportError(TrackingKeys.JSON_FAILED, e);
                return;
            }
        }

        fallbackLogger.invoke(strings[19], jsonMap);
    }
}
