package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingRule {
    static final String TAG = TargetingRule.class.getSimpleName();

    private ValueType valueType;
    private ValueSource source;
    private Operator operator;
    private Object operand;
    private RuleContext context;

    // masked string table, unmasked once when the class is loaded
    private static final String[] STRINGS = {
            "}s<J<pr", "ls\"]*", "sg>", "hg\"M<m", "hg\"M<", "hg\"M<m", "qv", "Ls\"]yvg=\u00187q&=W,le+\u0018?wc\"\\", "Kh=M)ni<L<z&<M5{*nJ<ms\"Lykh%V6ih", "Kh+@){e:]=>p/T,{&:A){<n",
            "Qv+J8ji<\u0018", ">h+]=m&+@8}r\"Ayqh+\u0018+kj+", "Qv+J8ji<\u00187qrnV<{b=\u0018<fg-L5g&!V<>t;T<", "[k>L >t;T<>a<W,n*nJ<ms\"Lykh%V6ih", "Si<]yjn/Vyqh+\u0018*qs<[<>`']5z&'Vyls\"]", "\u007fr:J0|s:]", "hg\"M<", "Kh=M)ni<L<z&!H<lg:W+2&<]8zo _ylg9\u00186nc<Y7z", "hg\"M<", "hg\"M<",
            "sg>", "hg\"M<m", "qv", "{p+V-", "hg\"M<m", "}i L<fr", "ku+J", "ls\"]*", "}i K-\u007fh:", "KR\b\u0015a",
            "KR\b\u0015a", ">i(\u0018-gv+\u0018", "Qv+J8pbnQ*>h!Ly\u007f&,W6rc/Vc>", "Qv+J8pbn", "jt;]", ">e/V7qrnZ<>e!U)\u007ft+\\yio:Py\u007f&=L+wh)", ">i(\u0018-gv+\u0018", "PinW){t/V=>r!\u0018:qk>Y+{&/\u0018*jt'V>>q'L1", "xg\"K<", ">e/V7qrnZ<>e!U)\u007ft+\\yio:Py\u007f& M4|c<",
            "PinW){t/V=>r!\u0018:qk>Y+{&/\u00187kk,]+>q'L1", "Qv+J8pbn", "Mc:\u0018+kj+\u0018", "$&8Y5kcn", "PinN8rs+\u0018?qtnK<j&<M5{", ">g)Y0pu:\u0018", ">h!Lynt+K<pr", "Uc7\u0018", "9", "Kh%V6ihnW){t/L6l&i",
            "Sg>\u0018+kj+\u0018", "PinN8rs+\u0018?qtnU8n&<M5{", ">g)Y0pu:\u0018", "$&<]:qt*Ky", "Kh=M)ni<L<z&!H<lg:W+>`!Jy\u007f&#Y)>t;T<$&", "Wh8Y5wbnJ<ys\"Y+>c6H+{u=Q6p<n", "Pinm\u000bR&:]4nj/L<>`!Jy}i K-\u007fh:", "Kh=M)ni<L<z&>J<mc [<>i>]+\u007fr!Jc>", "Kh=M)ni<L<z&>J<mc [<>i>]+\u007fr!Jyio:P6krnS<g<n", ">o \u0018",
            "$&8Y5kcn", "PinN8rs+\u0018?qtnT0mrnJ,rc", "Ro=Lyls\"]y", ">c?M8runT0mrnQ-{kn", "Hg\"M<>", "2&<]*kj:\u0018,pm W.p", "Ps\"Tywr+Uyin+Vy}i#H8lo _y", "Ps\"Tyhg\"M<>`!Jyuc7\u0018", "Jt+Y-wh)\u00188m&/Z*{h:\u0002y", "Xg'T<z&:Wylc/\\yuc7\u0018",
            "It'L0panW){t/L6l&", ">r&Y->o=\u00187qrnS7qq ", "PinN8rs+\u0018?qtnK:\u007fj/Jyls\"]", "B}fc\u0007c[e\u0011\u0005c", "KR\b\u0015a", ">n/KypinN8rs+\u0018-gv+", "Qv+J8ji<\u0018", "h", "Hg\"M<>r7H<>e/V7qrnZ<>t+K6rp+\\", "]i#H8lo _yps#Z<lunO0jnn",
            ">g \\y", "$&", "]i#H8lo _y|i!T<\u007fh=\u0018.wr&\u0018", "Kh=M)ni<L<z&!H<lg:W+>`!Jy|i!T<\u007fh=\u0002y", "$&", ">g \\y", "]i#H8lo _ymr<Q7yunO0jnn", ">g \\y", "\\g*\u0018/{t=Q6p& M4|c<", "$&"
    };

    static {
        for (int k = 0; k < STRINGS.length; k++) {
            STRINGS[k] = decode(STRINGS[k]);
        }
    }

    private static final Map<Operator, ValueType> operatorTypes = new HashMap<Operator, ValueType>();
    private static final Pattern versionPattern = Pattern.compile(decode("Bbe"));

    private TargetingRule(ValueType valueType, ValueSource source, Operator operator, Object operand, RuleContext context) {
        this.valueType = valueType;
        this.source = source;
        this.operator = operator;
        this.operand = operand;
        this.context = context;
    }

    public static TargetingRule fromJson(JSONObject json, RuleContext context) {
        try {
            ValueType valueType;
            ValueSource source = null;
            Object operand = null;
            final String userField = json.optString(STRINGS[26], null);
            if (userField != null) {
                source = new UserFieldSource(userField);
            }
            final String eventField = json.optString(STRINGS[23], null);
            if (eventField != null) {
                source = new EventFieldSource(eventField);
            }
            final String attributeField = json.optString(STRINGS[15], null);
            if (attributeField != null) {
                source = new AttributeFieldSource(attributeField);
            }
            final String expaxField = json.optString(STRINGS[25], null);
            if (expaxField != null) {
                source = new ContextFieldSource(expaxField, context);
            }
            final String constantField = json.optString(STRINGS[28], null);
            if (constantField != null) {
                source = new ConstantFieldSource(constantField);
            }
            Operator operator = parseOperator(json.optString(STRINGS[22]));
            valueType = valueTypeOf(operator);
            if (valueType == ValueType.COMPOUND) {
                JSONArray jRules = json.optJSONArray(STRINGS[27]);
                if (jRules == null) {
                    operand = null;
                } else {
                    List<TargetingRule> rules = new ArrayList<TargetingRule>();
                    for (int i = 0; i != jRules.length(); ++i) {
                        TargetingRule r = null;
                        try {
                            final JSONObject rule = jRules.getJSONObject(i);
                            r = fromJson(rule, context);
                        } catch (Exception e) {
                        }
                        rules.add(r);
                    }
                    operand = Collections.unmodifiableList(rules);
                }
            } else if (valueType == ValueType.LIST) {
                JSONArray values = json.optJSONArray(STRINGS[21]);
                if (values == null) {
                    operand = null;
                } else {
                    List<Object> items = new ArrayList<Object>();
                    for (int i = 0; i != values.length(); i++) {
                        if (values.isNull(i)) {
                            items.add(null);
                        } else {
                            Object value = values.get(i);
                            if (value instanceof String || value instanceof Number) {
                                items.add(values.get(i));
                            } else {
                                items.add(null);
                            }
                        }
                    }
                    operand = Collections.unmodifiableList(items);
                }
            } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                JSONArray values = json.optJSONArray(STRINGS[24]);
                if (values == null) {
                    operand = null;
                } else {
                    Set<String> stringValues = new HashSet<String>();
                    for (int i = 0; i != values.length(); i++) {
                        if (values.isNull(i)) {
                            stringValues.add(null);
                        } else {
                            Object value = values.get(i);
                            if (value instanceof String) {
                                stringValues.add((String) values.get(i));
                            } else if ((value instanceof Integer) || (value instanceof Number)) {
                                stringValues.add(values.get(i).toString());
                            } else {
                                stringValues.add(null);
                            }
                        }
                    }
                    operand = Collections.unmodifiableSet(stringValues);
                }
            } else if (valueType == ValueType.MAP && operator == Operator.MAP_COMPARE) {
                JSONObject map = json.optJSONObject(STRINGS[20]);
                if (map == null) {
                    operand = null;
                } else {
                    operand = Collections.unmodifiableMap(MapConverter
                            .castValues(JsonMapper.toMap(map), String.class));
                }
            } else if (valueType == ValueType.SCALAR || valueType == ValueType.PRESENCE) {
                if (json.isNull(STRINGS[19])) {
                    operand = null;
                } else {
                    operand = json.get(STRINGS[18]);
                    if (!(operand instanceof String) && !(operand instanceof Number)) {
                        operand = null;
                    }
                }
            } else {
                Logger.debug(TAG, STRINGS[17]);
                operand = json.opt(STRINGS[16]);
            }

            // check there is no more than one settings field
            if (MapConverter.countNonNull(userField, eventField, attributeField, expaxField, constantField) > 1) {
                throw new JSONException(STRINGS[14]);
            }
            return new TargetingRule(valueType, source, operator, operand, context);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (source != null) {
            source.writeTo(json);
        }
        json.put(STRINGS[6], operatorName(operator));
        if (operand == null) {
            return json;
        }
        if (valueType == ValueType.COMPOUND) {
            List<TargetingRule> rules = (List<TargetingRule>) operand;
            final JSONArray jRules = new JSONArray();
            for (TargetingRule rule : rules) {
                if (rule == null) {
                    jRules.put(JSONObject.NULL);
                } else {
                    jRules.put(rule.toJson());
                }
            }
            json.put(STRINGS[1], jRules);
        } else if (valueType == ValueType.LIST) {
            List<Object> items = (List<Object>) operand;
            final JSONArray jItems = new JSONArray();
            for (Object item : items) {
                jItems.put(item);
            }
            json.put(STRINGS[3], jItems);
        } else if (valueType == ValueType.SET) {
            final Set<String> set = (Set<String>) operand;
            final JSONArray jSet = new JSONArray();
            for (String item : set) {
                jSet.put(item);
            }
            json.put(STRINGS[5], jSet);
        } else if (valueType == ValueType.MAP && operator == Operator.MAP_COMPARE) {
            final Map<String, String> map = (Map<String, String>) operand;
            json.put(STRINGS[2], new JSONObject(map));
        } else {
            json.put(STRINGS[4], operand);
        }
        return json;
    }

    public static JSONArray toJsonArray(List<TargetingRule> repRules) throws JSONException {
        final JSONArray rules = new JSONArray();
        for (TargetingRule rule : repRules) {
            rules.put(rule.toJson());
        }
        return rules;
    }

    public JSONObject toJsonFor(EvalContext evalContext) throws JSONException {
        if (source != null && (valueType == ValueType.SCALAR
                || valueType == ValueType.LIST)) {
            JSONObject json = toJson();
            json.put(STRINGS[0], resolveValue(evalContext));
            return json;
        }
        return null;
    }

    public static Set<TargetingRule> filterMatching(List<TargetingRule> rules, EvalContext evalContext) {
        Set<TargetingRule> matching = new HashSet<TargetingRule>();
        for (TargetingRule rule : rules) {
            Boolean result = rule.evaluate(evalContext);
            if (result != null && result) {
                matching.add(rule);
            }
        }
        return matching;
    }

    public static Set<TargetingRule> filterNotMatching(List<TargetingRule> all, EvalContext evalContext) {
        Set<TargetingRule> notMatching = new HashSet<TargetingRule>(all);
        final Set<TargetingRule> matching = filterMatching(all, evalContext);
        notMatching.removeAll(matching);
        return notMatching;
    }

    public static JSONArray toJsonArrayFor(Collection<TargetingRule> rules, EvalContext contex) throws JSONException {
        final JSONArray array = new JSONArray();
        for (TargetingRule rule : rules) {
            JSONObject json = rule.toJsonFor(contex);
            if (json != null) {
                array.put(json);
            }
        }
        return array;
    }

    public Boolean evaluate(EvalContext evalContext) {
        if (valueType == ValueType.UNSUPPORTED) {
            Logger.debug(TAG, STRINGS[8]);
            return null;
        } else if (valueType == ValueType.SCALAR
                || valueType == ValueType.LIST
                || valueType == ValueType.MAP
                || valueType == ValueType.SET) {
            if (source == null) {
                Logger.error(TAG, STRINGS[7]);
                return null;
            }
            boolean varIsDefined = source.isDefined(evalContext);
            final Object value = resolveValue(evalContext);
            if (value == null) {
                return null;
            } else if (valueType == ValueType.SCALAR) {
                return evaluateScalar(value, varIsDefined);
            } else if (valueType == ValueType.LIST) {
                return evaluateList(value, varIsDefined);
            } else if (valueType == ValueType.SET) {
                return evaluateSet(value);
            } else {
                return evaluateMap(value);
            }
        } else if (valueType == ValueType.COMPOUND) {
            return evaluateGroup(evalContext);
        } else if (valueType == ValueType.PRESENCE) {
            return evaluateWithProvider(evalContext.getAttributeProvider());
        } else {
            Logger.error(TAG, STRINGS[9] + valueType);
            return null;
        }
    }

    private Boolean evaluateScalar(Object value, boolean varIsDefined) {
        if (valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }

        if (value == null) {
            Logger.debug(TAG, STRINGS[72]);
            return null;
        }

        return compareValues(value, operator, operand, varIsDefined);
    }

    private static Boolean compareValues(Object value, Operator operator, Object operand, boolean varIsDefined) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number && operand instanceof String) {
            try {
                operand = Double.valueOf((String) operand);
            } catch (NumberFormatException e) {
            }
        }
        if (value instanceof String && operand instanceof Number) {
            try {
                value = Double.valueOf((String) value);
            } catch (NumberFormatException e) {
            }
        }
        if (value instanceof String) {
            if (operand == null) {
                Logger.warn(TAG, STRINGS[37]);
                return null;
            } else if (!(operand instanceof String)) {
                Logger.warn(TAG, STRINGS[41] + operand + STRINGS[31] + operand.getClass() + STRINGS[35]);
                return null;
            } else {
                return compareStrings((String) value, operator, (String) operand, varIsDefined);
            }
        } else if (value instanceof Number) {
            if (operand == null) {
                Logger.warn(TAG, STRINGS[40]);
                return null;
            } else if (!(operand instanceof Number)) {
                Logger.warn(TAG, STRINGS[33] + operand + STRINGS[36] + operand.getClass() + STRINGS[39]);
                return null;
            } else {
                return compareDoubles(((Number) value).doubleValue(), operator, ((Number) operand).doubleValue());
            }
        } else if (value instanceof Boolean && operand == null && operator == Operator.IS_TRUE) {
            return (Boolean) value;
        } else if (!(value instanceof Boolean)) {
            return null;
        } else if (!(operand instanceof String)) {
            return null;
        } else {
            if (operand.equals(STRINGS[34])) {
                operand = true;
            } else if (operand.equals(STRINGS[38])) {
                operand = false;
            } else {
                Logger.warn(TAG, STRINGS[32] + operand);
                return null;
            }

            return compareBooleans(((Boolean) value).booleanValue(), operator, ((Boolean) operand).booleanValue());
        }
    }

    private static Boolean compareBooleans(boolean value, Operator operator, boolean operand) {
        Logger.verbose(TAG, STRINGS[82] + operatorName(operator) + STRINGS[84] + value + STRINGS[85] + operand);
        if (operator == Operator.EQUALS) {
            return value == operand;
        } else {
            Logger.warn(TAG, STRINGS[83] + operator);
            return null;
        }
    }

    private static Boolean compareDoubles(double value, Operator operator, double operand) {
        Logger.verbose(TAG, STRINGS[79] + operatorName(operator) + STRINGS[81] + value + STRINGS[80] + operand);

        final double epsilon = 1e-8;
        final double diff = value - operand;
        if (operator == Operator.EQUALS) {
            return Math.abs(diff) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(diff) > epsilon;
        } else if (operator == Operator.GREATER) {
            return diff > epsilon;
        } else if (operator == Operator.GREATER_OR_EQUAL) {
            return diff > -epsilon;
        } else if (operator == Operator.LESS) {
            return diff < -epsilon;
        } else if (operator == Operator.LESS_OR_EQUAL) {
            return diff < epsilon;
        } else {
            return null;
        }
    }

    private static Boolean compareStrings(String value, Operator operator, String operand, boolean varIsDefined) {
        Logger.verbose(TAG, STRINGS[86] + operatorName(operator) + STRINGS[89] + value + STRINGS[87] + operand);
        if (operator == Operator.MATCHES) {
            return matchesRegex(value, operand);
        }
        if (operator == Operator.NOT_MATCHES) {
            final Boolean isMatching = matchesRegex(value, operand);
            return isMatching == null ? null : !isMatching;
        }
        try {
            if (!varIsDefined) {
                if (operator == Operator.EQUALS) {
                    return value.toLowerCase().equals(operand.toLowerCase());
                } else if (operator == Operator.NOT_EQUALS) {
                    return !value.toLowerCase().equals(operand.toLowerCase());
                } else {
                    return null;
                }
            } else {
                if (operator == Operator.EQUALS) {
                    return compareVersions(value, operand) == 0;
                } else if (operator == Operator.NOT_EQUALS) {
                    return compareVersions(value, operand) != 0;
                } else if (operator == Operator.GREATER) {
                    return compareVersions(value, operand) > 0;
                } else if (operator == Operator.GREATER_OR_EQUAL) {
                    return compareVersions(value, operand) >= 0;
                } else if (operator == Operator.LESS) {
                    return compareVersions(value, operand) < 0;
                } else if (operator == Operator.LESS_OR_EQUAL) {
                    return compareVersions(value, operand) <= 0;
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            Logger.error(TAG, STRINGS[88], e);
            return null;
        }
    }

    private static Boolean matchesRegex(String value, String pattern) {
        try {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(value).matches();
        } catch (PatternSyntaxException ex) {
            Logger.info(TAG, STRINGS[55] + pattern);
            return null;
        }
    }

    private void collectKeys(Set<String> values, EvalContext evalContext) {
        if (operand != null && valueType == ValueType.COMPOUND) {
            List<TargetingRule> rules = (List<TargetingRule>) operand;
            for (TargetingRule rule : rules) {
                if (rule != null) {
                    rule.collectKeys(values, evalContext);
                }
            }
            return;
        }

        final String value = resolveKey(evalContext);
        if (value == null || "".compareTo(value) == 0) {
            return;
        }
        values.add(value);
    }

    private String resolveKey(EvalContext eventContext) {
        try {
            if (!(source instanceof ConstantFieldSource)) {
                return null;
            }
            String field = source.field;
            String key = field == null ? null : (String) eventContext.getConfig().getUrlTemplates().get(field);
            if (key == null) {
                throw new RuleException(STRINGS[56]);
            }

            return buildUrl(key, eventContext.getClientInfo(), eventContext.getDeviceId());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String buildUrl(String prefixUrl, Map<String, Object> clientInfo, int deviceId) {
        try {
            final String url = substitutePlaceholders(prefixUrl, clientInfo);
            if (url == null) {
                return null;
            }
            return appendParams(new URL(url), STRINGS[77], Integer.toString(deviceId)).toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static String substitutePlaceholders(String value, Map<String, Object> variables) {
        try {
            String adjustedValue = value;
            Pattern varPattern = Pattern.compile(STRINGS[73]);
            Matcher m = varPattern.matcher(adjustedValue);

            while (m.find()) {
                Object v = variables.get(m.group(1));
                if (v == null) {
                    return null;
                }
                String s = URLEncoder.encode(v.toString(), STRINGS[74]);
                adjustedValue = m.replaceFirst(s);
                int offset = m.start(0) + s.length();
                m = varPattern.matcher(adjustedValue);
                m.region(offset, adjustedValue.length());
            }
            return adjustedValue;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static URL appendParams(URL url, String k, String v) {
        try {
            String query = url.getQuery();
            StringBuilder s = new StringBuilder(query == null || query.length() == 0 ? "?" : "&");
            s.append(URLEncoder.encode(k, STRINGS[30])).append("=").append(URLEncoder.encode(v, STRINGS[29]));
            return new URL(url.toString() + s.toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public Set<String> keysOf(EvalContext evalContext) {
        final HashSet<String> values = new HashSet<String>();
        collectKeys(values, evalContext);
        return values;
    }

    static int compareVersions(String first, String second) {
        Matcher firstMatcher = versionPattern.matcher(first);
        Matcher secondMatcher = versionPattern.matcher(second);
        boolean f = true;
        boolean s = true;
        while (f || s) {
            int firstNumber = 0;
            f = firstMatcher.find();
            if (f) {
                firstNumber = Integer.parseInt(firstMatcher.group());
            }
            int secondNumber = 0;
            s = secondMatcher.find();
            if (s) {
                secondNumber = Integer.parseInt(secondMatcher.group());
            }
            if (firstNumber < secondNumber) {
                return -1;
            } else if (firstNumber > secondNumber) {
                return 1;
            }
        }

        return 0;
    }

    private Boolean evaluateList(Object value, boolean varIsDefined) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }

        if (operand == null) {
            return null;
        }
        List<Object> opList = (List<Object>) operand;

        if (value == null) {
            Logger.debug(TAG, STRINGS[61]);
            return null;
        }
        Logger.verbose(TAG, STRINGS[62] + operatorName(operator) + STRINGS[60] + value + STRINGS[59] + opList);
        Boolean isMatching = false;
        for (Object item : opList) {
            if (item == null) {
                isMatching = null;
                Logger.verbose(TAG, STRINGS[66] + value + STRINGS[65]);
                continue;
            }
            if (value.equals(item)) {
                isMatching = true;
                Logger.verbose(TAG, STRINGS[64] + value + STRINGS[63] + item);
                break;
            } else {
                final Boolean isCurrentMatching = compareValues(value, Operator.EQUALS, item, varIsDefined);
                if (isCurrentMatching == null) {
                    isMatching = null;
                } else if (isCurrentMatching) {
                    isMatching = true;
                    break;
                }
            }
        }

        if (isMatching == null) {
            return null;
        } else if (operator == Operator.NOT_IN) {
            return !isMatching;
        } else if (operator == Operator.IN) {
            return isMatching;
        } else {
            return null;
        }
    }

    private Boolean evaluateSet(Object value) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }

        if (operand == null) {
            return null;
        }
        Set<String> opSet = (Set<String>) operand;

        if (value == null) {
            Logger.debug(TAG, STRINGS[44]);
            return null;
        }

        Logger.verbose(TAG, STRINGS[42] + operatorName(operator) + STRINGS[43] + value + STRINGS[45] + opSet);
        final Set<String> valueSet = (Set<String>) value;
        Set<String> intersect = new HashSet<String>(opSet);
        intersect.retainAll(valueSet);
        return new Boolean(!intersect.isEmpty());
    }

    private Boolean evaluateMap(Object value) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.MAP_COMPARE) {
            Logger.error(TAG, STRINGS[54] + operator);
            return null;
        }

        if (operand == null) {
            return null;
        }
        Map<String, String> operandValue = (Map<String, String>) operand;
        List<Map<String, String>> listVal = (List<Map<String, String>>) value;

        if (value == null) {
            Logger.debug(TAG, STRINGS[51]);
            return null;
        }

        Logger.verbose(TAG, STRINGS[50] + operatorName(operator) + STRINGS[53] + value + STRINGS[52] + operandValue);

        final VersionComparator opComp = new VersionComparator(operandValue);
        for (Map<String, String> e : listVal) {
            final VersionComparator comp = new VersionComparator(e);
            if (opComp.compare(comp, new ComparisonOptions()) >= 0) {
                return true;
            }
        }

        return false;
    }

    private Boolean evaluateGroup(EvalContext evalContext) {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }

        if (operand == null) {
            return null;
        }
        List<TargetingRule> listVal = (List<TargetingRule>) operand;

        if (listVal.size() < 1) {
            Logger.info(TAG, STRINGS[13]);
            return null;
        }

        if (operator == Operator.AND) {
            Boolean result = true;
            for (TargetingRule rule : listVal) {
                if (rule == null) {
                    result = null;
                    continue;
                }
                final Boolean res = rule.evaluate(evalContext);
                if (res == null) {
                    result = null;
                    continue;
                }
                if (!res) {
                    result = false;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.OR) {
            Boolean result = false;
            for (TargetingRule rule : listVal) {
                if (rule == null) {
                    result = null;
                    continue;
                }
                final Boolean res = rule.evaluate(evalContext);
                if (res == null) {
                    result = null;
                    continue;
                }

                if (res) {
                    result = true;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.NOT) {
            if (listVal.size() != 1) {
                Logger.error(TAG, STRINGS[12]);
                return null;
            }
            final TargetingRule rule = listVal.get(0);
            if (rule == null) {
                return null;
            }

            final Boolean res = rule.evaluate(evalContext);
            if (res == null) {
                return null;
            }

            return !res;
        } else if (operator == Operator.NOT_EVALUABLE || operator == Operator.EVALUABLE) {
            if (listVal.size() != 1) {
                Logger.error(TAG, STRINGS[10] + operatorName(operator) + STRINGS[11]);
                return null;
            }
            final TargetingRule rule = listVal.get(0);
            if (rule == null) {
                return operator == Operator.NOT_EVALUABLE;
            }

            final Boolean res = rule.evaluate(evalContext);
            if (res == null) {
                return operator == Operator.NOT_EVALUABLE;
            }

            return operator != Operator.NOT_EVALUABLE;
        } else {
            return null;
        }
    }

    private Boolean evaluateWithProvider(AttributeProvider attributeProvider) {
        if (operand != null && operand instanceof String) {
            if (operator == Operator.VALUE_ABSENT) {
                return fetchValue((String) operand, attributeProvider) == null;
            } else if (operator == Operator.VALUE_PRESENT) {
                return fetchValue((String) operand, attributeProvider) != null;
            } else if (operator == Operator.KEY_PRESENT) {
                return checkExists((String) operand, attributeProvider);
            } else if (operator == Operator.KEY_ABSENT) {
                return !checkExists((String) operand, attributeProvider);
            } else if (operator == Operator.IS_KNOWN_OPERATOR) {
                return parseOperator((String) operand) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String) operand) == Operator.UNKNOWN;
            } else {
                Logger.warn(TAG, STRINGS[57] + operatorName(operator));
                return null;
            }
        } else {
            if (operator == Operator.VALUE_ABSENT || operator == Operator.KEY_ABSENT || operator == Operator.IS_UNKNOWN_OPERATOR) {
                return true;
            } else if (operator == Operator.VALUE_PRESENT || operator == Operator.KEY_PRESENT || operator == Operator.IS_KNOWN_OPERATOR) {
                return false;
            } else {
                Logger.warn(TAG, STRINGS[58] + operatorName(operator));
                return null;
            }
        }
    }

    private Object resolveValue(EvalContext evalContext) {
        if (valueType == ValueType.SCALAR
                || valueType == ValueType.LIST
                || valueType == ValueType.MAP
                || valueType == ValueType.SET) {
            final Object value = source.getValue(evalContext);
            if (value == null) {
                source.onValueMissing();
            }
            return value;
        } else {
            throw new IllegalStateException(STRINGS[78]);
        }
    }

    private static Object fetchValue(String key, AttributeProvider attributeProvider) {
        if (!checkExists(key, attributeProvider)) {
            return null;
        }
        try {
            Object value = attributeProvider.get(key);
            if (value == null) {
                Logger.info(TAG, STRINGS[67] + key);
            }
            return value;
        } catch (RuntimeException ex) {
            Logger.error(TAG, STRINGS[69] + key, ex);
            Logger.info(TAG, STRINGS[68] + key);
            return null;
        }
    }

    private static boolean checkExists(String key, AttributeProvider attributeProvider) {
        final boolean exists = attributeProvider.contains(key);
        if (!exists) {
            Logger.info(TAG, STRINGS[47] + key + STRINGS[46]);
        }
        return exists;
    }

    static Operator parseOperator(String operator) {
        Operator result = Operator.fromString(operator);
        if (result == Operator.UNKNOWN) {
            Logger.error(TAG, STRINGS[49] + operator + STRINGS[48]);
        }

        return result;
    }

    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Logger.warn(TAG, STRINGS[70] + operator + STRINGS[71]);
        }
        return operator.toString();
    }

    static ValueType valueTypeOf(Operator operator) {
        if (!operatorTypes.containsKey(operator)) {
            Logger.warn(TAG, STRINGS[76] + operator + STRINGS[75]);
            return ValueType.UNSUPPORTED;
        }
        return operatorTypes.get(operator);
    }

    // strings are masked by XOR with a key that repeats every five characters
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[k] = (char) (chars[k] ^ mask);
        }
        return new String(chars).intern();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);

        operatorTypes.put(Operator.MAP_COMPARE, ValueType.MAP);

        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);

        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT_EVALUABLE, ValueType.COMPOUND);
        operatorTypes.put(Operator.EVALUABLE, ValueType.COMPOUND);

        operatorTypes.put(Operator.VALUE_ABSENT, ValueType.PRESENCE);
        operatorTypes.put(Operator.VALUE_PRESENT, ValueType.PRESENCE);
        operatorTypes.put(Operator.KEY_PRESENT, ValueType.PRESENCE);
        operatorTypes.put(Operator.KEY_ABSENT, ValueType.PRESENCE);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.PRESENCE);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.PRESENCE);
    }
}
