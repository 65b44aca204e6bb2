/*
 * Checks targeting rules, which evaluate to a three-valued Boolean: TRUE, FALSE, or null for
 * unknown. The fields back a RequestContext built afresh for each evaluation. attributes fills
 * both attribute slots, settings backs a KeyValueStore, flags holds named booleans, records holds
 * event maps and profiles holds named id sets. Rules are parsed by TargetingRule.fromJson and
 * evaluated against that context. One test instead runs the rules end to end through metadata
 * served by SdkFixture, reading the result through the public getter.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Map<String, Object> settings = new HashMap<String, Object>();
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();
    private final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    private final Map<String, Set<String>> profiles = new HashMap<String, Set<String>>();

    /**
     * Building the context on every call lets each test change the field maps between evaluations
     * and have the next rule see the change.
     */
    private RequestContext context() {
        KeyValueStore store = new KeyValueStore() {
            public Map<String, Object> getAll() { return settings; }
            public Object get(String key) { return settings.get(key); }
            public boolean contains(String key) { return settings.containsKey(key); }
            // No setting is ever reported as overridden here.
            public boolean isOverridden(String key) { return false; }
        };
        return new RequestContext(store, attributes, attributes, flags, records, profiles, 0L, 1);
    }

    private Boolean eval(String json) throws Exception {
        return TargetingRule.fromJson(new JSONObject(json), null).evaluate(context());
    }

    /**
     * Both variants cover the ranges [[0, 1000]], so only the condition tells them apart. Variant
     * 6001 needs a tier of gold or platinum and an age of at least 18, and the tests expect the
     * plain variant whenever that fails.
     */
    static final String METADATA = "{\"version\": 1, \"experiments\": ["
            + "{\"id\": 600, \"name\": \"greeting\", \"type\": \"string\", \"variants\": ["
            + "  {\"id\": 6001, \"name\": \"vip\", \"value\": \"Hello VIP\", \"ranges\": [[0, 1000]],"
            + "   \"conditions\": [{\"op\": \"and\", \"rules\": [{\"attribute\": \"tier\", \"op\": \"in\", \"values\": [\"gold\", \"platinum\"]},"
            + "     {\"attribute\": \"age\", \"op\": \">=\", \"value\": 18}]}]},"
            + "  {\"id\": 6002, \"name\": \"plain\", \"value\": \"Hello\", \"ranges\": [[0, 1000]]}]}]}";

    /**
     * Sets the user, then the attributes; age is always 30, so only the tier decides. The idle
     * lets the SDK thread apply both before the value is read.
     */
    static String greetingFor(String user, String tier) {
        Apptimize.getCore().setUserIdentifier(user);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("tier", tier);
        values.put("age", 30);
        Apptimize.getCore().storeMap(values);
        SdkFixture.idle();
        return Apptimize.getStringValue("greeting", "none");
    }

    @Test
    public void metadataTargetingSplitsTwoUsersByAnAttribute() throws Exception {
        SdkFixture.setUp(METADATA);
        // "Gold" matches the listed "gold", so the in test ignores case. Bob with bronze gets the
        // plain greeting, and switching back to ann with gold gives the VIP greeting again.
        assertEquals("Hello VIP", greetingFor("ann", "Gold"));
        assertEquals("Hello", greetingFor("bob", "bronze"));
        assertEquals("Hello VIP", greetingFor("ann", "gold"));
    }

    @Test
    public void audienceMapsItsThreeValuedResultAndCachesIt() throws Exception {
        // trueResult, falseResult and nullResult map the rule's three outcomes; here an unknown
        // outcome maps to false.
        Audience audience = Audience.fromJson(new JSONObject("{\"name\":\"gold\",\"conditions\":"
                + "[{\"attribute\":\"tier\",\"op\":\"==\",\"value\":\"gold\"}],"
                + "\"trueResult\":true,\"falseResult\":false,\"nullResult\":false}"), null);
        attributes.put("tier", "Gold");
        assertEquals(Boolean.TRUE, audience.evaluate(context(), new HashMap<String, Boolean>()));
        attributes.put("tier", "silver");
        assertEquals(Boolean.FALSE, audience.evaluate(context(), new HashMap<String, Boolean>()));
        // With tier removed the comparison is unknown, so nullResult turns it into FALSE, while
        // the cache, keyed by the audience name, holds the raw null.
        attributes.remove("tier");
        Map<String, Boolean> cache = new HashMap<String, Boolean>();
        assertEquals(Boolean.FALSE, audience.evaluate(context(), cache));
        assertTrue(cache.containsKey("gold"));
        assertNull(cache.get("gold"));
        // The name survives a toJson and fromJson round trip.
        assertEquals("gold", Audience.fromJson(audience.toJson(), null).getName());
    }

    @Test
    public void scalarComparesStringsNumbersAndVersions() throws Exception {
        attributes.put("country", "FR");
        attributes.put("age", 21);
        attributes.put("appVersion", "2.10.1");
        // String equality ignores case ("FR" == "fr"), while ">" between strings gives unknown.
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"country\",\"op\":\"==\",\"value\":\"fr\"}"));
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"country\",\"op\":\"!=\",\"value\":\"DE\"}"));
        assertNull(eval("{\"attribute\":\"country\",\"op\":\">\",\"value\":\"DE\"}"));
        // A numeric string compares as a number, so 21 < "18" is FALSE; "many" is not numeric, so
        // == gives unknown.
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"age\",\"op\":\">=\",\"value\":21}"));
        assertEquals(Boolean.FALSE, eval("{\"attribute\":\"age\",\"op\":\"<\",\"value\":\"18\"}"));
        assertNull(eval("{\"attribute\":\"age\",\"op\":\"==\",\"value\":\"many\"}"));
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"appVersion\",\"op\":\">\",\"value\":\"2.9\"}"));
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"appVersion\",\"op\":\"==\",\"value\":\"2.10.1.0\"}"));
        assertEquals(Boolean.FALSE, eval("{\"attribute\":\"appVersion\",\"op\":\"<=\",\"value\":\"2.10\"}"));
        // An attribute with no value gives unknown.
        assertNull(eval("{\"attribute\":\"missing\",\"op\":\"==\",\"value\":\"x\"}"));
        flags.put("newCheckout", true);
        // A "context" operand reads flags: true passes is_true, and compared with "false" it gives
        // FALSE.
        assertEquals(Boolean.TRUE, eval("{\"context\":\"newCheckout\",\"op\":\"is_true\"}"));
        assertEquals(Boolean.FALSE, eval("{\"context\":\"newCheckout\",\"op\":\"==\",\"value\":\"false\"}"));
    }

    @Test
    public void regexMatches() throws Exception {
        attributes.put("email", "Ann@Example.com");
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"email\",\"op\":\"matches\",\"value\":\".*@example\\\\.com\"}"));
        assertEquals(Boolean.FALSE, eval("{\"attribute\":\"email\",\"op\":\"not_matches\",\"value\":\"ann@.*\"}"));
        assertEquals(Boolean.FALSE, eval("{\"attribute\":\"email\",\"op\":\"matches\",\"value\":\"example\"}"));
        assertNull(eval("{\"attribute\":\"email\",\"op\":\"matches\",\"value\":\"([\"}"));
    }

    @Test
    public void listSetAndMapOperators() throws Exception {
        attributes.put("plan", "gold");
        attributes.put("level", 3);
        // in ignores case ("gold" against "GOLD") and compares 3 with the string "3" as equal. A
        // null entry with no match makes the result unknown, but a match elsewhere in the list
        // still gives TRUE.
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"plan\",\"op\":\"in\",\"values\":[\"silver\",\"GOLD\"]}"));
        assertEquals(Boolean.FALSE, eval("{\"attribute\":\"plan\",\"op\":\"not_in\",\"values\":[\"gold\"]}"));
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"level\",\"op\":\"in\",\"values\":[1,\"3\"]}"));
        assertNull(eval("{\"attribute\":\"plan\",\"op\":\"in\",\"values\":[\"silver\",null]}"));
        assertEquals(Boolean.TRUE, eval("{\"attribute\":\"plan\",\"op\":\"in\",\"values\":[null,\"gold\"]}"));

        profiles.put("beta", new HashSet<String>(Arrays.asList("u1", "u2")));
        attributes.put("groups", Arrays.asList("a", "b"));
        // The context "beta" reads the profile set {u1, u2}, which shares u2 with the list; the
        // list attribute [a, b] shares nothing with [c].
        assertEquals(Boolean.TRUE, eval("{\"context\":\"beta\",\"op\":\"intersects\",\"values\":[\"u2\",\"u9\"]}"));
        assertEquals(Boolean.FALSE, eval("{\"attribute\":\"groups\",\"op\":\"intersects\",\"values\":[\"c\"]}"));

        Map<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("purchase", "Gold");
        purchase.put("count", 2);
        records.add(purchase);
        // The stored record has purchase "Gold" and count 2, so the map
        // {"purchase":"gold","count":"2"} matches it, ignoring case and comparing number with
        // string. A count of 3 gives FALSE, and the event "refund" has no record, which gives
        // unknown.
        assertEquals(Boolean.TRUE, eval("{\"event\":\"purchase\",\"op\":\"map_compare\",\"map\":{\"purchase\":\"gold\",\"count\":\"2\"}}"));
        assertEquals(Boolean.FALSE, eval("{\"event\":\"purchase\",\"op\":\"map_compare\",\"map\":{\"count\":\"3\"}}"));
        assertNull(eval("{\"event\":\"refund\",\"op\":\"map_compare\",\"map\":{\"count\":\"3\"}}"));
    }

    @Test
    public void groupsWithAnUnknownOperand() throws Exception {
        attributes.put("a", 1);
        String t = "{\"attribute\":\"a\",\"op\":\"==\",\"value\":1}";
        String f = "{\"attribute\":\"a\",\"op\":\"==\",\"value\":2}";
        String u = "{\"attribute\":\"none\",\"op\":\"==\",\"value\":1}";
        // Groups use three-valued logic. true and unknown is unknown, while unknown and false is
        // FALSE. unknown or true is TRUE, while false or unknown is unknown. not keeps unknown.
        // evaluable reports whether the operand was known, and an empty and gives unknown.
        assertNull(eval("{\"op\":\"and\",\"rules\":[" + t + "," + u + "]}"));
        assertEquals(Boolean.FALSE, eval("{\"op\":\"and\",\"rules\":[" + u + "," + f + "]}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"and\",\"rules\":[" + t + "," + t + "]}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"or\",\"rules\":[" + u + "," + t + "]}"));
        assertNull(eval("{\"op\":\"or\",\"rules\":[" + f + "," + u + "]}"));
        assertEquals(Boolean.FALSE, eval("{\"op\":\"or\",\"rules\":[" + f + "]}"));
        assertEquals(Boolean.FALSE, eval("{\"op\":\"not\",\"rules\":[" + t + "]}"));
        assertNull(eval("{\"op\":\"not\",\"rules\":[" + u + "]}"));
        assertEquals(Boolean.FALSE, eval("{\"op\":\"evaluable\",\"rules\":[" + u + "]}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"not_evaluable\",\"rules\":[" + u + "]}"));
        assertNull(eval("{\"op\":\"and\",\"rules\":[]}"));
    }

    @Test
    public void presenceOperators() throws Exception {
        settings.put("pushEnabled", true);
        settings.put("token", null);
        // "token" is present as a key but holds null, so key_present is TRUE and value_present is
        // FALSE. "other" is absent in both senses, and the operator checks test a name against the
        // known operators.
        assertEquals(Boolean.TRUE, eval("{\"op\":\"key_present\",\"value\":\"token\"}"));
        assertEquals(Boolean.FALSE, eval("{\"op\":\"value_present\",\"value\":\"token\"}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"value_present\",\"value\":\"pushEnabled\"}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"key_absent\",\"value\":\"other\"}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"value_absent\",\"value\":\"other\"}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"is_known_operator\",\"value\":\"intersects\"}"));
        assertEquals(Boolean.TRUE, eval("{\"op\":\"is_unknown_operator\",\"value\":\"bogus\"}"));
    }

    @Test
    public void unknownOperatorIsUnknown() throws Exception {
        attributes.put("a", 1);
        // An unrecognised op becomes Operator.UNKNOWN, and a rule using it gives unknown, even as
        // the only operand of an or.
        assertEquals(Operator.UNKNOWN, Operator.fromString("bogus"));
        TargetingRule rule = TargetingRule.fromJson(new JSONObject("{\"attribute\":\"a\",\"op\":\"bogus\",\"value\":1}"), null);
        assertNull(rule.evaluate(context()));
        assertNull(eval("{\"op\":\"or\",\"rules\":[{\"attribute\":\"a\",\"op\":\"bogus\",\"value\":1}]}"));
        // toJson writes the op symbol and the attribute name, and no "user" key for an attribute
        // rule.
        JSONObject json = TargetingRule.fromJson(new JSONObject("{\"attribute\":\"a\",\"op\":\">=\",\"value\":1}"), null).toJson();
        assertEquals(">=", json.getString("op"));
        assertEquals("a", json.getString("attribute"));
        assertFalse(json.has("user"));
    }
}
