package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandlerTask extends BaseTask {
    final SyncManager manager;
    final JSONObject response;
    final HttpURLConnection httpURLConnection;
    final String urlsHash;

    private static final String[] ENCODED_RESPONSE_KEYS;

    // decodes the obfuscated string constants
    static {
        String[] strings = new String[3];
        int slot = 0;
        String encoded = "\u0016\u0007dy\rU\u0006~aI\u0005\tcf\fU\u001cypI\u0018\ret\r\u0014\u001cp";
        int step = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            boolean checkEnd = length > 1;
            while (true) {
                if (!checkEnd) {
                    char c = chars[index];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 117;
                            break;
                        case 1:
                            key = 104;
                            break;
                        case 2:
                            key = 17;
                            break;
                        case 3:
                            key = 21;
                            break;
                        default:
                            key = 105;
                            break;
                    }
                    chars[index] = (char) (c ^ key);
                    index++;
                    checkEnd = true;
                    continue;
                }
                if (length <= index) {
                    String decoded = new String(chars).intern();
                    switch (step) {
                        case 0:
                            strings[slot] = decoded;
                            slot = 2;
                            encoded = "\u001c\u0006gt\u0005\u001c\f1x\f\u0001\tut\u001d\u0014";
                            step = 1;
                            continue outer;
                        case 1:
                            strings[slot] = decoded;
                            ENCODED_RESPONSE_KEYS = strings;
                            break outer;
                        default:
                            strings[slot] = decoded;
                            slot = 1;
                            encoded = "0<pr";
                            step = 0;
                            continue outer;
                    }
                }
                checkEnd = false;
            }
        }
    }

    ResponseHandlerTask(SyncManager manager, JSONObject response, HttpURLConnection httpURLConnection, String urlsHash) {
        this.manager = manager;
        this.response = response;
        this.httpURLConnection = httpURLConnection;
        this.urlsHash = urlsHash;
    }

    @Override public void run() {
        try {
            if (manager.responseHandler != null) {
                manager.responseHandler.handle(response);
                if (manager.responseHandler.isDone()) {
                    SyncManager.setSyncEnabled(false);
                    return;
                }
            }

            ApiResponse apiResponse = ApiResponse.fromJson(
                    response, manager.config);
            manager.experimentManager.trackEvent(apiResponse, urlsHash,
                    httpURLConnection.getHeaderField(ENCODED_RESPONSE_KEYS[1]),
                    new EnableSyncTask(this));
        } catch (JSONException e) {
            Logger.error(SyncManager.TAG, ENCODED_RESPONSE_KEYS[0], e);
        } catch (ApiException e) {
            Logger.error(SyncManager.TAG, ENCODED_RESPONSE_KEYS[2], e);
        }
    }
}
