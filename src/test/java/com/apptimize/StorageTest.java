/*
 * Checks what the SDK persists and how it reads it back. Participation state, the install id and
 * the customer user id written through one set of objects must be returned by fresh objects on the
 * same app data. SettingsStore must save and load registered values, removing some keys and
 * skipping bad ones. PayloadCodec's private block routine must round-trip a short text through
 * RSA. The nested Setting and Owner classes give SettingsStore a minimal value holder and a
 * Scheduler that does nothing, so the store can be driven directly.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // What the SDK saved is read back by new SDK objects on the same app data.
    @Test
    public void participationInstallIdAndUserIdSurviveNewObjects() throws Exception {
        Config config = new Config(null);
        ExperimentStore first = new ExperimentStore(new LazyDatabaseProvider(context, DatabaseType.PRIMARY, null), config);
        // The experiment id 100 and variant id 1002 are what the second store must return, and the
        // state's last argument, 5, comes back as getVersion().
        EnrollmentRecord record = new EnrollmentRecord(100, 1002, 1);
        first.setState(new ParticipantState(Collections.singletonMap(1002L, record), Collections.singletonList(record), 5));
        first.stop();
        // the save is debounced (2 s) on the timer thread; wait for a later no-op there
        Schedulers.executor.schedule(new Runnable() {
            @Override
            public void run() {
            }
        }, 2500, TimeUnit.MILLISECONDS).get();
        // A new Config must yield the same id later, so the id has to come from stored data rather
        // than from the Config instance.
        String installId = AppUtils.getInstallId(context, config);
        AppUtils.saveCustomerUserId(context, "customer-7");

        ExperimentStore second = new ExperimentStore(new LazyDatabaseProvider(context, DatabaseType.PRIMARY, null), config);
        assertEquals(5, second.getVersion());
        assertEquals(100, second.getState().getParticipants().get(1002L).getExperimentId());
        assertEquals(1002, second.getState().getRecords().get(0).getVariantId());
        assertNotNull(installId);
        assertEquals(installId, AppUtils.getInstallId(context, new Config(null)));
        assertEquals("customer-7", AppUtils.getCustomerUserId(context));
        // Saving null clears the stored id, as the null read-back shows.
        AppUtils.saveCustomerUserId(context, null);
        assertNull(AppUtils.getCustomerUserId(context));
    }

    // SettingsStore: null or load-only settings remove their key, a bad stored value is skipped, a disabled
    // config writes nothing.
    @Test
    public void settingsStoreRemovesAndSkips() throws Exception {
        // Both stores in this test open the SECONDARY database, so the second one reads what the
        // first wrote.
        StoreHolder holder = new LazyDatabaseProvider(context, DatabaseType.SECONDARY, null);
        Config config = new Config(null);
        Setting<Long> count = new Setting<Long>("count", 3L);
        Setting<JSONObject> object = new Setting<JSONObject>("object", new JSONObject("{\"a\":1}"));
        Setting<Long> loadOnly = new Setting<Long>("loadOnly", 9L);
        SettingsStore store = newStore(holder, config, count, object, loadOnly);
        // The first save writes all three values: count 3, object {"a":1} and loadOnly 9.
        store.saveAll();
        count.value = null;
        loadOnly.loadOnly = true;
        // The second save sees count set to null and loadOnly marked load-only; the reload below
        // expects both keys gone.
        store.saveAll();
        SyncListener writer = holder.getStore().writer();
        // A raw writer stores a string under "bad", which the long parser chosen in register
        // cannot read.
        writer.onValueUpdated("bad", "not a number");
        writer.commit();
        writer.end();
        // With the config disabled, this third save must not write {"a":2}; the reload still finds
        // a = 1.
        config.setEnabled(false);
        object.value = new JSONObject("{\"a\":2}");
        store.saveAll();

        Setting<Long> count2 = new Setting<Long>("count", 1L);
        Setting<JSONObject> object2 = new Setting<JSONObject>("object", null);
        Setting<Long> loadOnly2 = new Setting<Long>("loadOnly", 1L);
        Setting<Long> bad2 = new Setting<Long>("bad", 1L);
        // A fresh holder and config mean every value comes from storage.
        newStore(new LazyDatabaseProvider(context, DatabaseType.SECONDARY, null), new Config(null),
                count2, object2, loadOnly2, bad2).loadAll();
        // count2 and loadOnly2 start at 1 and end null, so loadAll calls load with null for a
        // removed key. bad2 keeps its default of 1, so an unparsable entry is skipped without a
        // load call.
        assertNull(count2.value);
        assertEquals(1, object2.value.getInt("a"));
        assertNull(loadOnly2.value);
        assertEquals(Long.valueOf(1), bad2.value);
    }

    // PayloadCodec's RSA blocks: a text shorter than one block comes back without padding bytes
    @Test
    public void payloadBlocksGiveBackAShortText() throws Exception {
        // A 1024-bit key gives 128-byte RSA blocks, and PKCS#1 padding leaves room for 117 data
        // bytes; the 2-byte "hi" fills only part of one block.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // processBlocks is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method blocks = PayloadCodec.class.getDeclaredMethod("processBlocks", byte[].class, int.class, Cipher.class);
        blocks.setAccessible(true);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        byte[] sealed = (byte[]) blocks.invoke(null, "hi".getBytes("UTF-8"), Cipher.ENCRYPT_MODE, cipher);
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The decrypted output must equal "hi" exactly, with no padding bytes left over from the
        // block.
        assertEquals("hi", new String((byte[]) blocks.invoke(null, sealed, Cipher.DECRYPT_MODE, cipher), "UTF-8"));
    }

    private static SettingsStore newStore(StoreHolder holder, Config config, Setting<?>... settings) {
        SettingsStore store = new SettingsStore(new Owner(), holder, config);
        for (Setting<?> setting : settings) {
            register(store, setting);
        }
        return store;
    }

    @SuppressWarnings("unchecked")
    private static <T> void register(SettingsStore store, Setting<T> setting) {
        // Only the key "object" gets the JSON parser; every other key, including "bad", gets the
        // long parser.
        Object parser = setting.key.equals("object") ? SettingsStore.objectParser : SettingsStore.longParser;
        store.registerSetting((ValueParser<T>) parser, setting);
    }

    /**
     * A settings value whose save returns the current value and whose load overwrites it; the test
     * flips loadOnly to change how the store treats the key.
     */
    static final class Setting<T> extends PersistedValue<T> {
        final String key;
        T value;
        boolean loadOnly;

        Setting(String key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public T save() {
            return value;
        }

        @Override
        public void load(T value) {
            this.value = value;
        }

        @Override
        public boolean isLoadOnly() {
            return loadOnly;
        }
    }

    /**
     * A Scheduler passed as the store's owner: its checksum is 0 and its start, stop and reset do
     * nothing.
     */
    static final class Owner implements Scheduler {
        @Override
        public long getChecksum() {
            return 0;
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void reset() {
        }
    }
}
