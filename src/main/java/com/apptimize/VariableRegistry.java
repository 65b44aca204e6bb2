package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry {
    private static final String tag;
    private static final Map<String, List<ApptimizeVar<?>>> variablesByKey;
    private static final String messagePrefix;

    static {
        // Decodes the log message prefix.
        char[] chars = "Ge\u0007&]O$\u0013+J\u00062\u00183G\u00061\u0019.\\\u0006.\u0014>\u000fO6Q&CT \u0010#V\u00067\u0014 FU1\u00145JB\u007fQ".toCharArray();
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
                            key = 38;
                            break;
                        case 1:
                            key = 69;
                            break;
                        case 2:
                            key = 113;
                            break;
                        case 3:
                            key = 71;
                            break;
                        default:
                            key = 47;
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
                messagePrefix = decoded;
                tag = VariableRegistry.class.getSimpleName();
                variablesByKey = new HashMap<>();
                break;
            }
            mode = 0;
        }
    }

    public static synchronized <T> ApptimizeVar<T> register(ApptimizeVar<T> variable) {
        boolean skipRest = TrackedEvent.skipRest;
        String key = VarAccessor.getName(variable);
        boolean keyKnown = false;
        if (variablesByKey.containsKey(key)) {
            Logger.warn(tag, messagePrefix + ValueNode.describe(key));
            keyKnown = !skipRest;
        }
        if (!keyKnown) {
            variablesByKey.put(key, new ArrayList<>());
        }

        for (ApptimizeVar existing : variablesByKey.get(key)) {
            if (VarAccessor.getVariantName(variable) == null) {
                if (VarAccessor.getVariantName(existing) == null) {
                    return existing;
                }
            } else if (VarAccessor.getVariantName(variable).equals(VarAccessor.getVariantName(existing))) {
                return existing;
            }
            if (skipRest) {
                break;
            }
        }

        variablesByKey.get(key).add(variable);
        return variable;
    }

    public static synchronized Map getRegistry() {
        return variablesByKey;
    }
}
