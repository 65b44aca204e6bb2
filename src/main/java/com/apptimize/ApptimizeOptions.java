/*
 * Mutable holder of setup options whose setters return the same object for chaining. Until they
 * are set, the fields keep their defaults: no metadata timeout, INFO logging, no device name, a
 * fixed server base URL and offline mode off.
 */
package com.apptimize;

// Options an app passes to the SDK's setup
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    /**
     * Null means no timeout was set; the boxed getter lets callers tell unset from a set value.
     */
    private Long updateMetaDataTimeout = null;
    private LogLevel logLevel = LogLevel.INFO;
    private String deviceName = null;
    private String serverBaseUrl = "https://sdk.example.com";
    private boolean offline = false;

    public ApptimizeOptions() {
    }

    public ApptimizeOptions setUpdateMetadataTimeout(long timeoutMillis) {
        this.updateMetaDataTimeout = timeoutMillis;
        return this;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Startup calls this too when the server property is present, replacing the value the app set.
     */
    public ApptimizeOptions setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
        return this;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public ApptimizeOptions setOfflineMode(boolean offline) {
        this.offline = offline;
        return this;
    }

    public boolean isOfflineMode() {
        return offline;
    }
}
