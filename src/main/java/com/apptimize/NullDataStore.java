/*
 * A no-op Observer. commit and end do nothing, and each query returns an empty answer: null for
 * read and queryJson, an empty list for queryAll and zero for count. The held DatabaseHelper is
 * never used.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NullDataStore implements Observer {

    final DatabaseHelper service;

    public NullDataStore(DatabaseHelper aDbInstance) {
        this.service = aDbInstance;
    }

    @Override
    public void commit() {

    }

    @Override
    public void end() {
    }

    @Override
    public String read(String key) {
        return null;
    }

    @Override
    public List<JSONObject> queryAll() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public JSONObject queryJson() {
        return null;
    }

}
