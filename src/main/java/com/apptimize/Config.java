/*
 * Holds the options, from which the log level is applied, along with a volatile flags object that
 * setEnabled replaces whole, the URL templates, and the store, logger and manager built by the
 * constructor chain. It also serves as its own task factory and thread manager. create wraps a
 * runnable in a DelayedTask, now reads the wall clock, and post runs tasks on the main thread
 * through a Handler made on first use.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

// The SDK's runtime configuration: options, flags, the reporting store and the process hub
class Config {
    static int branchMode;

    /**
     * Never null after construction or setOptions, because a null argument falls back to default
     * ApptimizeOptions.
     */
    private ApptimizeOptions options;
    private final SdkStore store;
    private final SdkLogger sdkLogger;
    private final SdkManager sdkManager;
    /**
     * Volatile and replaced as a whole, so readers always see one consistent set; it starts
     * enabled, quiet and lenient.
     */
    private volatile ConfigFlags flags = new ConfigFlags(EnabledOption.ENABLED, VerboseOption.QUIET, StrictOption.LENIENT);
    private Map<String, Object> urlTemplates = new HashMap<String, Object>();
    private Handler callbackHandler;

    /**
     * Builds a fresh store and logger, plus a manager over that same store.
     */
    Config(ApptimizeOptions options) {
        this(options, new SdkStore(), new SdkLogger());
    }

    private Config(ApptimizeOptions options, SdkStore store, SdkLogger sdkLogger) {
        this(options, store, sdkLogger, new SdkManager(store));
    }

    /**
     * Every constructor ends here, and the log level from the options is applied at once.
     */
    Config(ApptimizeOptions options, SdkStore store, SdkLogger sdkLogger, SdkManager sdkManager) {
        this.options = options == null ? new ApptimizeOptions() : options;
        this.store = store;
        this.sdkLogger = sdkLogger;
        this.sdkManager = sdkManager;
        Logger.setLevel(this.options.getLogLevel());
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    /**
     * Swaps in the options and reapplies their log level; null means defaults.
     */
    public void setOptions(ApptimizeOptions options) {
        this.options = options == null ? new ApptimizeOptions() : options;
        Logger.setLevel(this.options.getLogLevel());
    }

    public String getServerBaseUrl() {
        return options.getServerBaseUrl();
    }

    public ApptimizeOptions.LogLevel getLogLevel() {
        return options.getLogLevel();
    }

    public Long getUpdateMetaDataTimeout() {
        return options.getUpdateMetaDataTimeout();
    }

    public SdkStore getTracker() {
        return store;
    }

    public ConfigFlags getFlags() {
        return flags;
    }

    // Switches the SDK's work (callbacks, storage, uploads) on or off
    public void setEnabled(boolean enabled) {
        // Verbose and strict go back to quiet and lenient on every call, whatever they were
        // before.
        flags = new ConfigFlags(enabled ? EnabledOption.ENABLED : EnabledOption.DISABLED, VerboseOption.QUIET, StrictOption.LENIENT);
    }

    public SdkManager getSdkManager() {
        return sdkManager;
    }

    public SdkLogger getSdkLogger() {
        return sdkLogger;
    }

    public Map<String, Object> getUrlTemplates() {
        return urlTemplates;
    }

    /**
     * A null argument stores an empty map; any other map is kept as the same object.
     */
    public void setUrlTemplates(Map<String, Object> urlTemplates) {
        this.urlTemplates = urlTemplates == null ? new HashMap<String, Object>() : urlTemplates;
    }

    public Config getTaskFactory() {
        return this;
    }

    public Config getThreadManager() {
        return this;
    }

    // Task factory: a task that runs once after a delay
    public DelayedTask create(Runnable task) {
        return new DelayedTask(task);
    }

    // Thread manager: the clock and the callback thread
    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * The Handler is created lazily under the lock and bound to the main looper, so posted tasks
     * run on the UI thread in the order they were posted.
     */
    public void post(String tag, Runnable task) {
        synchronized (this) {
            if (callbackHandler == null) {
                callbackHandler = new Handler(Looper.getMainLooper());
            }
        }
        callbackHandler.post(task);
    }
}
