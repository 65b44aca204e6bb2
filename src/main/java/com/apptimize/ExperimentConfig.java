package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig extends Experiment
{
    // JSON keys and error messages
    private static final String[] jsonKeys;

    static {
        jsonKeys = new String[19];
        String[] encoded = {"Ed\u0004'=Rb\u0005-'", "T~\u0006&'", "Pn\u00180=Ie", "Hj\u0007&", "Rj\r0",
                "Qn\u0003$<R", "Ed\u0004'=Rb\u0005-'", "Cf\u001a7-\u0006\u007f\u000b$", "Pn\u00180=Ie", "Ed\u0004'=Rb\u0005-'",
                "T~\u0006&'", "Se\u00196$Vd\u001871B+\t,:@b\rc\"Cy\u0019*;H", "Cs\u001e15t~\u0006&'", "Qn\u0003$<R", "Rj\r0",
                "Hj\u0007&", "Cs\u001e15t~\u0006&'", "Ed\u0004%=A+\u001d* Nd\u001f7tG+\u0004\"9C", "Ed\u0004%=A+\u001d* Nd\u001f7tRj\r0"};
        for (int k = 0; k < jsonKeys.length; k++) {
            jsonKeys[k] = decode(encoded[k]);
        }
    }

    // JSON values
    private final int version;
    private final List<String> tags = new ArrayList<>();

    private final String experimentName;
    private final int weight;

    private final List<Rule> rules = new ArrayList<>();
    private final List<Condition> conditions;

    protected ExperimentConfig(final JSONObject obj,
                               final RuleContext rc)
    {
        super();
        int guard = Counters.loopGuard;
        try {
            version = obj.getInt(jsonKeys[8]);
            if (version != 3) {
                throw new RuleException(jsonKeys[11]);
            }


            experimentName = obj.getString(jsonKeys[15]);
            if (experimentName == null || "".equals(experimentName)) {
                throw new RuleException(jsonKeys[17]);
            }
            weight = obj.getInt(jsonKeys[13]);

            JSONArray tagsArray = obj.getJSONArray(jsonKeys[14]);
            for (int i = 0; i != tagsArray.length(); ++i) {
                String tag = tagsArray.getString(i);
                if (tag == null || "".equals(tag)) {
                    throw new RuleException(jsonKeys[7]);
                }
                tags.add(tag);
                if (guard != 0) {
                    break;
                }
            }
            if (tags.size() == 0) {
                throw new RuleException(jsonKeys[18]);
            }

            parseRules(rules, obj, jsonKeys[10], rc);
            if (obj.has(jsonKeys[16])) {
                parseRules(rules, obj, jsonKeys[12], rc);
            }

            conditions = new ArrayList<>();
            if (obj.has(jsonKeys[9])) {
                JSONArray arrayObj = obj.getJSONArray(jsonKeys[6]);

                for (int i = 0; i < arrayObj.length(); i++) {
                    conditions.add(Condition.fromJson(arrayObj.getJSONObject(i)));
                    if (guard != 0) {
                        break;
                    }
                }
            }

            if (Settings.enabled) {
                guard++;
                Counters.loopGuard = guard;
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void parseRules(final List<Rule> dst,
                                   final JSONObject obj,
                                   final String key,
                                   final RuleContext rc) throws JSONException
    {

        int guard = Counters.loopGuard;
        final JSONArray rulesArray = obj.getJSONArray(key);
        for (int i = 0; i != rulesArray.length(); ++i) {
            Rule rule = Rule.fromJson(rulesArray.getJSONObject(i), rc);
            dst.add(rule);
            if (guard != 0) {
                break;
            }
        }
    
    }

    public static ExperimentConfig fromJson(JSONObject json, RuleContext rc) {
        return new ExperimentConfig(json, rc);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        int guard = Counters.loopGuard;

        JSONObject result = new JSONObject();

        result.put(jsonKeys[2], version);
        result.put(jsonKeys[3], experimentName);
        result.put(jsonKeys[5], weight);

        JSONArray tagList = new JSONArray();
        for (String i : tags) {
            tagList.put(i);
            if (guard != 0) {
                break;
            }
        }
        result.put(jsonKeys[4], tagList);

        JSONArray ruleList = new JSONArray();
        for (Rule rule : rules) {
            ruleList.put(rule.toJson());
            if (guard != 0) {
                break;
            }
        }
        result.put(jsonKeys[1], ruleList);

        JSONArray conditionList = new JSONArray();
        for (Condition condition : conditions) {
            conditionList.put(condition.toJson());
            if (guard != 0) {
                break;
            }
        }
        result.put(jsonKeys[0], conditionList);

        return result;

    }

    @Override
    public List<ActiveTest> collectRequirements()
    {

        int guard = Counters.loopGuard;
        List<ActiveTest> result = new ArrayList<ActiveTest>();

        for (Rule r : getRules()) {
            for (Counters c : r.getCounterList()) {
                if (c instanceof CounterGroup) {
                    for (GroupEntry v : ((CounterGroup)c).getEntries()) {
                        result.addAll(v.activeTests);
                        if (guard != 0) {
                            break;
                        }
                    }
                }
                if (guard != 0) {
                    break;
                }
            }

            Counters vc = r.getCounter();
            if (vc instanceof CounterGroup) {
                for (GroupEntry v : ((CounterGroup)vc).getEntries()) {
                    result.addAll(v.activeTests);
                    if (guard != 0) {
                        break;
                    }
                }
            }
            if (guard != 0) {
                break;
            }
        }
        for (Condition c : conditions) {
            result.addAll(c.requiredTests);
            if (guard != 0) {
                break;
            }
        }

        return result;
    }


    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public List<String> getTags() {
        return Collections.unmodifiableList(tags);
    }

    public List<Rule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    // Decodes an XOR-obfuscated string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
