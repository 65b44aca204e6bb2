package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audience implements TargetingNode {
    private String name;
    private List<TargetingRule> conditions;
    private boolean trueResult;
    private boolean falseResult;
    private boolean nullResult;
    private static final String[] jsonKeys;

    static {
        // Decodes the JSON key table.
        String[] table = new String[11];
        String[] target = table;
        int index = 0;
        String encoded = "Y\u0015I@";
        int next = -1;
        decode:
        while (true) {
            int state = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 55;
                                break;
                            case 1:
                                key = 116;
                                break;
                            case 2:
                                key = 36;
                                break;
                            case 3:
                                key = 37;
                                break;
                            default:
                                key = 39;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "C\u0006Q@uR\u0007QIS";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "Q\u0015HVBe\u0011WPKC";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "V\u0001@LBY\u0017A";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "Y\u0001HIuR\u0007QIS";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "T\u001bJANC\u001dKKT";
                            next = 5;
                            continue decode;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "C\u0006Q@uR\u0007QIS";
                            next = 6;
                            continue decode;
                        case 6:
                            target[index] = decoded;
                            target = table;
                            index = 8;
                            encoded = "Y\u0001HIuR\u0007QIS";
                            next = 7;
                            continue decode;
                        case 7:
                            target[index] = decoded;
                            target = table;
                            index = 9;
                            encoded = "Y\u0015I@";
                            next = 8;
                            continue decode;
                        case 8:
                            target[index] = decoded;
                            target = table;
                            index = 10;
                            encoded = "Q\u0015HVBe\u0011WPKC";
                            next = 9;
                            continue decode;
                        case 9:
                            target[index] = decoded;
                            jsonKeys = table;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "T\u001bJANC\u001dKKT";
                            next = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    private Audience(String name, List<TargetingRule> conditions, boolean trueResult, boolean falseResult, boolean nullResult) {
        this.name = name;
        this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
        this.trueResult = trueResult;
        this.falseResult = falseResult;
        this.nullResult = nullResult;
    }

    public static Audience fromJson(JSONObject object, RuleContext context) throws JSONException {
        int flag = ValueNode.controlFlag;
        String name = object.optString(jsonKeys[0]);
        if (name == null || name.equals("")) {
            name = jsonKeys[4];
        }

        List conditions = new ArrayList();
        JSONArray array = object.optJSONArray(jsonKeys[1]);
        int count = array != null ? array.length() : 0;

        for (int index = 0; index < count; ++index) {
            conditions.add(TargetingRule.fromJson(array.getJSONObject(index), context));
            if (flag != 0) {
                break;
            }
        }

        boolean trueResult = object.optBoolean(jsonKeys[2], false);
        boolean falseResult = object.optBoolean(jsonKeys[3], false);
        boolean nullResult = object.optBoolean(jsonKeys[5], false);
        return new Audience(name, conditions, trueResult, falseResult, nullResult);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(jsonKeys[9], this.name);
        object.put(jsonKeys[6], TargetingRule.toJsonArray(this.conditions));
        object.put(jsonKeys[7], this.trueResult);
        object.put(jsonKeys[10], this.falseResult);
        object.put(jsonKeys[8], this.nullResult);
        return object;
    }

    public boolean resultFor(Boolean value) {
        if (value == null) {
            return this.nullResult;
        } else {
            return value.booleanValue() ? this.trueResult : this.falseResult;
        }
    }

    public Boolean evaluate(EvalContext context, Map<String, Boolean> cached) {
        int flag = ValueNode.controlFlag;
        if (cached.containsKey(this.name)) {
            Boolean value = cached.get(this.name);
            return Boolean.valueOf(this.resultFor(value));
        }

        Boolean value = Boolean.valueOf(true);
        for (TargetingRule rule : this.conditions) {
            Boolean result = rule.evaluate(context);
            if (result == null || !result.booleanValue()) {
                value = result;
                break;
            }

            if (flag != 0) {
                break;
            }
        }

        cached.put(this.name, value);
        return Boolean.valueOf(this.resultFor(value));
    }

    public String getName() {
        return this.name;
    }

    public List<TargetingRule> getConditions() {
        return Collections.unmodifiableList(this.conditions);
    }

    @Override
    public boolean accept(TargetingVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TargetingNode> getChildren() {
        return Collections.emptyList();
    }
}
