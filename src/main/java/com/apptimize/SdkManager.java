package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class {@code SdkManager} manages SDK state, storage, and communication.
 */
public class SdkManager {
    private static final String logTag = SdkManager.class.getSimpleName();

    private static final String[] strings;

    public static int controlFlag;

    static {
        String[] encoded = {"2H6!S\u0005A3>S\u000bU,&S\u0004E\u007f?\u0012\u0002E\u007f;\u001dFT77S\u0016R01\u0016\u0015S\u007f=\u0015FT77S5d\u0014u\u0000FS: \u0005\u000fC:", "2H:r\u0010\tN+7\u000b\u0012\u00002'\u0000\u0012\u0000=7S\u0007N\u007f\u0013\u0003\u0016L61\u0012\u0012I0<", "\u0015D4\r\u0000\u0012O-3\u0014\u0003", "%O*>\u0017FN0&S\u0014E,&\u0012\u0014T\u007f&\u001b\u0003\u0000\f\u00168AS\u007f!\u0007\tR>5\u0016"};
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
                    mask = 102;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

    private boolean initialized = false;
    private Context context;
    private Sink storage;
    private ServiceClient sessionClient;

    private DefaultMessengerProvider messengerProvider;

    private Map<String, RemoteDispatcher> handlersByName;

    private SdkStore tracker;

    private boolean started = false;

    /**
     * Create a new {@code SdkManager}.
     * @param tracker {@code SdkStore} object
     */
    public SdkManager(SdkStore tracker) {
        this.tracker = tracker;
        this.storage = new DefaultSink();
        handlersByName = new HashMap<String, RemoteDispatcher>();

        sessionClient = new SessionTracer(this);
        messengerProvider = new DefaultMessengerProvider();
    }

    /**
     * Register a handler under a name.
     * @param typeTag Type name
     * @param service Handler object
     */
    public void registerHandler(String typeTag, RemoteDispatcher service) {
        handlersByName.put(typeTag, service);
    }

    /**
     * Initialize the SDK
     * @param context Application context
     */
    public void init(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(strings[1]);
        }
        this.context = context;
        storage = new FileSink(new File(context.getFilesDir(), strings[2]));
        initialized = true;

        messengerProvider = checkMainProcess() ? new ServiceMessengerProvider(this,
                this.context, tracker) : new DefaultMessengerProvider();

        sessionClient = new RemoteServiceClient(this, this.context, tracker);
        sessionClient.bindService();
    }

    /**
     * Get current messenger.
     * @return Messenger object
     */
    public Messenger getMessenger() {
        if (!initialized) {
            return null;
        }
        return messengerProvider.getMessenger();
    }

    /**
     * Used to check initialization status.
     * @return True if initialized
     */
    public boolean isInitialized() {
        return initialized;
    }

    /** Whether this is running in the process that hosts {@code ApptimizeService}. */
    private static boolean isMainProcess = false;

    /** Whether we've set {@code isMainProcess}. */
    private static boolean isMainProcessChecked = false;

    /**
     * Check process.
     * @return True if not yet initialized or if running in the {@code ApptimizeService} process
     */
    public boolean checkMainProcess() {
        if (!initialized) {
            return true;
        }

        if (!isMainProcessChecked) {
            isMainProcess = AppUtils.getServiceProcessName(context, ApptimizeService.class.getName()).equals(
                    AppUtils.getCurrentProcessName(context));
            isMainProcessChecked = true;
        }
        return isMainProcess;
    }

    /**
     * Logs and reports an error when not running in the service process.
     */
    public void checkService() {
        if (!checkMainProcess()) {
            Logger.error(logTag,
                    strings[0],
                    new Exception()
            );
            tracker.track(TrackingKeys.SERVICE_CHECK_FAILED, new Exception());
        }
    }

    /**
     * Execute code block while stopping the storage
     * @param task Task to run
     */
    public void runSafely(ApptimizeTask task) {
        try {
            storage.stop();
            try {
                task.run();
            } finally {
                storage.start();
            }
        } catch (IOException e) {
            Logger.error(logTag,
                    strings[3],
                    e
            );
            tracker.track(TrackingKeys.STORAGE_FAILED, e);
        }
    }

    /**
     * Records an event to be dispatched through the message queue.
     * @param category Event category name
     * @param name Event name
     * @param value Event value
     * @param metadata Event metadata object
     */
    public void recordEvent(String category, String name, long value,
                            Object[] metadata) {
        sessionClient.postToService(category, name, value, metadata);
    }

    /**
     * Records an event directly via the {@linkplain SdkManager#sessionClient}.
     * @param category Event category name
     * @param name Event name
     * @param value Event value
     * @param metadata Event metadata object
     */
    public void recordEventDirect(String category, String name, long value,
                                            Object[] metadata) {
        sessionClient.forwardToService(category, name, value, metadata);
    }

    /**
     * Hand a message to the messenger provider.
     * @param message Message to handle
     */
    void handleMessage(Message message) {
        messengerProvider.handleMessage(message);
    }

    /**
     * Dispatch a message through the messenger provider.
     * @param message Message to dispatch
     */
    public void dispatchMessage(Message message) {
        messengerProvider.dispatchMessage(message);
    }

    /**
     * Record timestamp for event.
     * @param category Event category name
     * @param value Event value
     */
    public void recordTimestamp(String category, long value) {
        if (initialized) {
            messengerProvider.recordTimestamp(category, value);
        }
    }

    /**
     * Register connection listener.
     * @param listener Listener object
     */
    public void register(ConnectionListener listener) {
        sessionClient.setListener(listener);
    }

    /**
     * Flush event queue.
     */
    public void flush() {
        sessionClient.unregister();
    }

    /**
     * Stop event sessionClient.
     */
    public void stop() {
        sessionClient.shutdown();
    }

    /**
     * Get sessionClient state
     * @return Current state
     */
    public int getState() {
        return sessionClient.getPid();
    }

    RemoteDispatcher getHandler(String typeTag) {
        return handlersByName.get(typeTag);
    }

    /**
     * Start SDK.
     */
    public void start() {
        if (!started) {
            started = true;
            sessionClient.register();
        }
    }
}
