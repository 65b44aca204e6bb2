/*
 * Anything that can hand out its DatabaseHelper through getStore.
 */
package com.apptimize;

public interface StoreHolder {
    DatabaseHelper getStore();
}
