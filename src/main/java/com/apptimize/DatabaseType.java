package com.apptimize;

/**
 * Picks the SQLite file a DatabaseHelper opens: the primary or the secondary state database.
 */
public enum DatabaseType {
    PRIMARY("sdk_state.db"),
    SECONDARY("sdk_state_secondary.db");

    private final String fileName;

    DatabaseType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
