package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ExperimentStore implements Scheduler {
    static final String logTag = ExperimentStore.class.getSimpleName();

    private static final String[] strings;

    static {
        String[] encoded = {"\u0018`\u001ccK\u000f@\t|X\u0018l\u001ciS\u001e", "\u0018`\u001ccK\u000f@\t|X\u0018l\u001ciS\u001e", "\u001ad\u0003xT\tl\u0001mS\u001e%\u0003i^\u0005w\u0015", "\u001ad\u0003xT\tl\u0001mI\u0003j\u001f,N\u001ed\u0005i\u001d\u001c`\u0003\u007fT\u0005kQmQ\u0018`\u0010hDJd\u0001|Q\u0003`\u0015", "\u0004`\u0016mI\u0003s\u0014,M\u000bw\u0005e^\u0003u\u0010xT\u0005kQ\u007fI\u000bq\u0014,K\u000fw\u0002eR\u0004", "\u0005i\u0015iOJu\u0010~I\u0003f\u0018|\\\u001el\u001eb\u001d\u0019q\u0010xXJs\u0014~N\u0003j\u001f,T\rk\u001e~X\u000e", "\tj\u0004`YJk\u001ex\u001d\fl\u001fh\u001d\u001em\u0014,O\u000fh\u001exXJh\u0014xU\u0005a\u0002", "\u001fu\u0015mI\u000fA\u001ey_\u0006`'mQ\u001f`", "\u000ba\u0015HR\u001fg\u001dik\u000bi\u0004i", "\u001fu\u0015mI\u000fC\u0003cP9`\u0003zX\u0018", "\u0018`\u001ccK\u000f@\t|X\u0018l\u001ciS\u001e",
                "\u001fu\u0015mI\u000fA\u001ey_\u0006`'mQ\u001f`", "J-\u0002iIC", "\u0019`\u0005xT\u0004bQaX\u001ew\u0018o\u001d\u0003kQ~X\tj\u0003h\u001d", "\td\u001fbR\u001e%\u0002iO\u0003d\u001deN\u000f%\u0005dXJu\u0010~I\u0003f\u0018|\\\u001el\u001eb\u001d\u0019q\u0010xX", "J-\u0010hYC", "\u000ba\u0015HR\u001fg\u001dik\u000bi\u0004i", "\u000ba\u0015eS\r%\u0005c\u001d\u0007`\u0005~T\t%\u0018b\u001d\u0018`\u0012cO\u000e%", "\td\u001fbR\u001e%\u0003i\\\u000e%\u0005dXJu\u0010~I\u0003f\u0018|\\\u001el\u001eb\u001d\u0019q\u0010xXJv\u0014bIJq\u001e,I\u0002`Q\u007fX\u0018s\u0018oX", "\u001fu\u0015mI\u000fC\u0003cP9`\u0003zX\u0018", "\td\u001fbR\u001e%\u0002iO\u0003d\u001deN\u000f%\u0005dXJu\u0010~I\u0003f\u0018|\\\u001el\u001eb\u001d\u0019q\u0010xXJc\u001e~\u001d\u0003q\u0002,^\u0002`\u0012gN\u001fh"};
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

    private final SettingsStore settingsStore;
    private Config config;
    private volatile boolean stopped = false;
    ParticipantState state = new ParticipantState();
    long lastVersion = -1L;

    private RemoteDispatcher remoteDispatcher;
    private ApiBridge apiBridge;

    public ExperimentStore(StoreHolder key, Config config) {
        this.config = config;
        settingsStore = new SettingsStore(this, key, config);
        settingsStore.registerSetting(SettingsStore.objectParser, new ParticipantsSetting(this, config));
        settingsStore.registerSetting(SettingsStore.longParser, new VersionSetting(this));
        settingsStore.registerSetting(SettingsStore.objectParser, new RecordsSetting(this,
                config));
        try {
            remoteDispatcher = new DispatcherBuilder(this)
                    .add(strings[10],
                            ExperimentStore.class.getDeclaredMethod("removeExperiment", long.class))
                    .add(strings[7],
                            ExperimentStore.class.getDeclaredMethod("updateDoubleValue",
                                    String.class, double.class))
                    .add(strings[8],
                            ExperimentStore.class.getDeclaredMethod("addDoubleValue",
                                    String.class, double.class))
                    .build(config.getSdkManager());

            apiBridge = new ApiBridgeBuilder(this)
                    .add(strings[9],
                            ExperimentStore.class.getDeclaredMethod("updateFromServer", Map.class))
                    .build(config.getSdkManager());
        } catch (NoSuchMethodException e) {
            Logger.error(logTag, strings[6],
                    e);
        }
        start();
    }

    @Override
    public void start() {
        settingsStore.loadAll();
    }

    @Override
    public void stop() {
        config.getSdkManager().checkService();
        settingsStore.syncSoon();
    }

    @Override
    public void reset() {
        config.getSdkManager().checkService();
        remoteDispatcher.notifyReset(getChecksum());
    }

    public synchronized void disable() {
        stopped = true;
        settingsStore.close();
    }

    @Override
    public long getChecksum() {
        try {
            return PayloadCodec.checksum(JsonMapper.toMap(state.toJson()));
        } catch (JSONException e) {
            Logger.error(logTag, strings[20],
                    e);
            config.getTracker().track(TrackingKeys.JSON_FAILED, e);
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
        config.getSdkManager().checkService();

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
        // Store the new state's participants and records beside the ones kept
        Map<Long, EnrollmentRecord> participants = new HashMap<Long, EnrollmentRecord>(state.getParticipants());
        participants.putAll(participantState.getParticipants());
        persistedRecords.addAll(participantState.getRecords());
        state = new ParticipantState(participants, persistedRecords, state.getVersion() + 1);
        remoteDispatcher.notifyChanged(getChecksum());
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
        remoteDispatcher.invoke(strings[1], getChecksum(),
                experimentId);
    }

    protected synchronized void updateDoubleValue(String metricName, double value) {
        if (stopped) {
            return;
        }
        for (EnrollmentRecord record : state.getParticipants().values()) {
            Logger.verbose(logTag,
                    strings[13] + record.experiment.getName() + strings[12]);
            record.values.set(metricName, value);
        }

        bumpVersion();

        remoteDispatcher.invoke(strings[11], getChecksum(),
                metricName, value);
    }

    protected synchronized void addDoubleValue(String metricName, double value) {
        if (stopped) {
            return;
        }

        for (EnrollmentRecord record : state.getParticipants().values()) {
            Logger.verbose(logTag,
                    strings[17] + record.experiment.getName() + strings[15]);
            record.values.add(metricName, value);
        }

        bumpVersion();
        remoteDispatcher.invoke(strings[16], getChecksum(),
                metricName, value);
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

        if (config.getSdkManager().checkMainProcess()) {
            long nextVersion = state.getVersion() + 1;

            state = new ParticipantState(updatedExperiments, updatedRecords,
                    nextVersion);
            if (config.getSdkManager().checkMainProcess()) {
                settingsStore.syncSoon();
            }
        } else {
            try {
                updateFromServer(JsonMapper.toMap(new ParticipantState(
                        updatedExperiments, updatedRecords,
                        -1L).toJson()));
            } catch (JSONException e) {
                Logger.debug(logTag, strings[14]);
                config.getTracker().track(TrackingKeys.JSON_FAILED, e);
            }
        }
    }

    private synchronized void updateFromServer(Map<Object, Object> jsonMap) {
        if (config.getSdkManager().checkMainProcess()) {
            try {
                ParticipantState updatedState = ParticipantState
                        .fromJson(JsonMapper.toJsonObject(jsonMap),
                                config);

                updateExperiments(updatedState.getParticipants(),
                        updatedState.getRecords());
                return;
            } catch (JSONException e) {
                // Could not update experiment from returned JSON.
                Logger.debug(logTag, strings[18]);
                config.getTracker().track(TrackingKeys.JSON_FAILED, e);
                return;
            }
        }

        apiBridge.invoke(strings[19], jsonMap);
    }
}
