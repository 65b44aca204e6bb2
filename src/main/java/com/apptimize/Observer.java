/*
 * Declares reading by key, commit, end, and queries that return JSON objects or a count.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface Observer {
    String read(String key);

    void commit();

    void end();

    List<JSONObject> queryAll();

    int count();

    JSONObject queryJson();
}
