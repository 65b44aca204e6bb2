/*
 * Immutable snapshot of enrollment data: a map from variant id to record, a list of records and a
 * version number. fromJson reads the participants map, the records array and the version, then
 * passes each stored entry under the enrollments object, together with that map, to
 * EntryConverter.apply before the state is built. toJson writes the same three parts back. The
 * constructor copies both collections into unmodifiable wrappers, so getters hand out read-only
 * views and later changes to the caller's own collections don't reach this state.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantState {
    private final Map<Long, EnrollmentRecord> participants;
    private final List<EnrollmentRecord> records;
    private final long version;

    /**
     * Several entries are identical literals (indexes 0 and 6, 4 and 5, and 7, 8 and 11), so the
     * keys toJson writes match the keys fromJson reads.
     */
    private static final String[] strings = {
            decode("1l9$7'z"),
            decode(" f/'!cg5?e3h(8 chz9  f(/ic}(2,-nz?-&)6.\"\"j#k#,{7*1"),
            decode("&g($)/d?%10"),
            decode("&g($)/d?%1cb?2e.`)&$7j2"),
            decode("5l(8,,g"),
            decode("5l(8,,g"),
            decode("1l9$7'z"),
            decode("3h(?, `**+7z"),
            decode("3h(?, `**+7z"),
            decode("3h(?, `**+7)1.<cm5.6cg5?e.h.(-c`.8e5h(\"$-}z\"!"),
            decode("*g,*)*mz;$1}3(,3h4?e(l#qe"),
            decode("3h(?, `**+7z")
    };

    private static final String logTag = ParticipantState.class.getSimpleName();

    // Reverses the XOR obfuscation applied to the stored strings.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // characters 0 and 5 share a key; because XOR undoes itself, applying decode twice
            // restores the input.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ParticipantState() {
        participants = Collections.unmodifiableMap(new HashMap<Long, EnrollmentRecord>());
        records = Collections.unmodifiableList(new ArrayList<EnrollmentRecord>());
        // A fresh, empty state starts at version 1, not 0.
        version = 1;
    }

    ParticipantState(Map<Long, EnrollmentRecord> participants, List<EnrollmentRecord> records, long version) {
        this.participants = Collections.unmodifiableMap(new HashMap<>(participants));
        this.records = Collections.unmodifiableList(new ArrayList<>(records));
        this.version = version;

        if (participants == null || records == null) {
            throw new NullPointerException();
        }
    }

    public static ParticipantState fromJson(JSONObject json, Config config) throws JSONException {
        Map<Long, EnrollmentRecord> participants = parseParticipants(json, config);
        List<EnrollmentRecord> records = parseRecords(json, config);
        // The version is required: getLong throws JSONException if the key is absent or not
        // numeric.
        long version = json.getLong(strings[4]);

        // Runs after parseParticipants, because it passes the already-parsed participant map to
        // EntryConverter.apply for each entry.
        parseEnrollments(json, participants);

        return new ParticipantState(participants, records, version);
    }

    private static Map<Long, EnrollmentRecord> parseParticipants(JSONObject json, Config config) throws JSONException {
        boolean flag = TrackedEvent.skipRest;

        Map<Long, EnrollmentRecord> participants = new HashMap<>();
        // A missing object under this key yields an empty map instead of an error; strings[8] and
        // strings[11] are the same literal.
        if (!json.has(strings[8])) {
            return participants;
        }

        JSONObject participantJson = json.getJSONObject(strings[11]);

        for (Iterator<String> it = participantJson.keys(); it.hasNext();) {
            String keyString = it.next();
            long key;
            try {
                // Each key must parse as a long, otherwise the failure becomes a JSONException
                // naming the bad key; a key such as "abc" aborts the whole parse.
                key = Long.parseLong(keyString);
            } catch (NumberFormatException e) {
                throw new JSONException(strings[10] + keyString);
            }

            EnrollmentRecord participant = EnrollmentRecord.fromJson(participantJson.getJSONObject(keyString), config);
            // Each record must be stored under its own variant id: key 42 holding a record whose
            // enrollment variant id is 43 fails.
            if (!((Long) key).equals(participant.enrollment.getVariantId())) {
                throw new JSONException(strings[9]);
            }

            participants.put(Long.parseLong(keyString), participant);

            if (flag) {
                break;
            }
        }

        return participants;
    }

    private static List<EnrollmentRecord> parseRecords(JSONObject json, Config config) throws JSONException {
        boolean flag = TrackedEvent.skipRest;
        List<EnrollmentRecord> records = new ArrayList<>();
        // Unlike the participants object, the records array is required; getJSONArray throws when
        // it is missing.
        JSONArray recordsJson = json.getJSONArray(strings[0]);

        for (int i = 0; i < recordsJson.length(); i++) {
            EnrollmentRecord record = null;
            try {
                // If an element fails to parse, a warning is logged and the element is parsed
                // again as a StoredEntry and converted; if the conversion also gives null, the
                // element is dropped without error.
                record = EnrollmentRecord.fromJson(recordsJson.getJSONObject(i), config);
            } catch (JSONException e) {
                Logger.warn(logTag, strings[1]);
            }
            if (record == null) {
                record = EntryConverter.convert(StoredEntry.fromJson(recordsJson.getJSONObject(i)));
            }
            if (record != null) {
                records.add(record);
            }

            if (flag) {
                break;
            }
        }

        return records;
    }

    private static void parseEnrollments(JSONObject json, Map<Long, EnrollmentRecord> participants) throws JSONException {
        boolean flag = TrackedEvent.skipRest;
        // optJSONObject returns null for a missing key, so the enrollments section is optional.
        JSONObject enrollmentsJson = json.optJSONObject(strings[2]);
        if (enrollmentsJson == null) {
            return;
        }

        for (Iterator<String> it = enrollmentsJson.keys(); it.hasNext();) {
            String str = it.next();
            StoredEntry parsed = StoredEntry.fromJson(enrollmentsJson.getJSONObject(str));
            // Each entry's key must equal its name field; a mismatch aborts the whole parse.
            if (!str.equals(parsed.name)) {
                throw new JSONException(strings[3]);
            }
            EntryConverter.apply(parsed, participants);

            if (flag) {
                break;
            }
        }
    }

    /**
     * Writes participants, records and version under the same keys that fromJson reads.
     */
    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[7], participantsToJson());
        json.put(strings[6], recordsToJson());
        json.put(strings[5], version);
        return json;
    }

    private synchronized JSONObject participantsToJson() throws JSONException {
        boolean flag = TrackedEvent.skipRest;
        JSONObject json = new JSONObject();

        for (Map.Entry<Long, EnrollmentRecord> entry : participants.entrySet()) {
            // Variant ids become string keys, the form that parseParticipants turns back into
            // numbers with Long.parseLong.
            json.put(String.valueOf(entry.getKey()), entry.getValue().toJson());

            if (flag) {
                break;
            }
        }

        return json;
    }

    private synchronized JSONArray recordsToJson() throws JSONException {
        boolean flag = TrackedEvent.skipRest;
        JSONArray array = new JSONArray();

        for (EnrollmentRecord record : records) {
            array.put(record.toJson());
            if (flag) {
                break;
            }
        }

        return array;
    }

    public Map<Long, EnrollmentRecord> getParticipants() {
        return participants;
    }

    public List<EnrollmentRecord> getRecords() {
        return records;
    }

    public long getVersion() {
        return version;
    }
}
