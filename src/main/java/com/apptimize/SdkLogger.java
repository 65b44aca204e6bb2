package com.apptimize;

// Holds the customer user id that the SDK reports with its records
class SdkLogger {
    private volatile String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
