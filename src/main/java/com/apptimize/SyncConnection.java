/*
 * Owns at most one WebSocket client at a time and forwards its events to a MessageCallback.
 * connect builds headers from the callback's manager, tags the connection with a fresh UUID and
 * starts the client. disconnect and a client's close both clear the client and reset the
 * connection id to "none". All reads and writes of client and connectionId go through this
 * object's monitor, and onOpen and onMessage first check that their client is still the current
 * one, so events from a replaced client are ignored.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

// The live connection to the dashboard: a WebSocket client that carries one JSON object per message.
public class SyncConnection {
    static final String TAG = SyncConnection.class.getSimpleName();
    static final String NO_CONNECTION_ID = "none";
    static final String HEADER_CONNECTION_ID = "X-Connection-Id";
    static final String HEADER_APP_KEY = "X-App-Key";
    static final String HEADER_DEVICE_ID = "X-Device-Id";
    static final String HEADER_USER_ID = "X-User-Id";

    private final String dashboardUrl;
    private final RequestFactory requestFactory;
    private final MessageCallback callback;
    final Config config;
    private Client client;
    private String connectionId = NO_CONNECTION_ID;

    public SyncConnection(String dashboardUrl, RequestFactory requestFactory, MessageCallback callback, Config config) {
        this.dashboardUrl = dashboardUrl;
        this.requestFactory = requestFactory;
        this.callback = callback;
        this.config = config;
    }

    public synchronized void connect() {
        // A second connect while a client exists does nothing, so repeated calls never open two
        // sockets; a null or empty address leaves the connection down.
        if (client != null || dashboardUrl == null || dashboardUrl.length() == 0) {
            return;
        }
        URI uri;
        try {
            uri = new URI(dashboardUrl);
        } catch (URISyntaxException e) {
            Logger.error(TAG, "bad dashboard address " + dashboardUrl, e);
            return;
        }
        // The id is stored in connectionId only once the request is built, so getConnectionId
        // reports the same id that this client's X-Connection-Id header carries.
        String id = UUID.randomUUID().toString();
        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(new Pair<String, String>(HEADER_CONNECTION_ID, id));
        headers.add(new Pair<String, String>(HEADER_APP_KEY, callback.manager.apiKey));
        headers.add(new Pair<String, String>(HEADER_DEVICE_ID, callback.manager.deviceId));
        // The user id header is sent only when the manager has a user id.
        if (callback.manager.userId != null) {
            headers.add(new Pair<String, String>(HEADER_USER_ID, callback.manager.userId));
        }
        NetworkRequest request = requestFactory.createRequest(uri, ServiceCluster.DASHBOARD, headers);
        connectionId = id;
        client = new Client(request);
        // A daemon thread, so an open socket does not by itself keep the JVM running.
        client.setDaemon(true);
        // Returns without waiting for the handshake; success is reported later through onOpen.
        client.connect();
    }

    public void disconnect() {
        Client closing;
        // The client is detached under the lock and closed outside it, because the client's close
        // handling calls closed(), which synchronizes on this object. closed() then finds client
        // already null, so it clears nothing but still calls onDisconnected.
        synchronized (this) {
            closing = client;
            client = null;
            connectionId = NO_CONNECTION_ID;
        }
        if (closing != null) {
            closing.close();
        }
    }

    // Drops the current connection; the manager's callback reconnects when its flags allow.
    public void reset() {
        disconnect();
    }

    public synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    public synchronized String getConnectionId() {
        return connectionId;
    }

    public void send(JSONObject message) {
        Client current;
        synchronized (this) {
            // The reference is read under the lock and the send happens outside it, so a slow send
            // does not block connect or disconnect.
            current = client;
        }
        if (current == null || !current.isOpen()) {
            Logger.debug(TAG, "not connected, message dropped");
            return;
        }
        // The socket can close between the isOpen check and the send; that case lands here and the
        // message is dropped in the same way.
        try {
            current.send(message.toString());
        } catch (WebsocketNotConnectedException e) {
            Logger.debug(TAG, "not connected, message dropped");
        }
    }

    /**
     * Callbacks from a client that was disconnected or replaced compare false here.
     */
    private synchronized boolean isCurrent(Client which) {
        return client == which;
    }

    private void closed(Client which) {
        synchronized (this) {
            // Only the current client clears state, so a late close of an old client cannot wipe a
            // newer connection; onDisconnected still fires for every close, stale or not.
            if (client == which) {
                client = null;
                connectionId = NO_CONNECTION_ID;
            }
        }
        callback.onDisconnected();
    }

    private final class Client extends WebSocketClient {
        Client(NetworkRequest request) {
            super(request.getUri(), request.getHeaders());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (isCurrent(this)) {
                callback.onConnected();
            }
        }

        @Override
        public void onMessage(String text) {
            if (!isCurrent(this)) {
                return;
            }
            try {
                // Each text frame must parse as one JSON object. A JSONException is logged as a
                // warning, and any RuntimeException thrown by the callback is logged instead of
                // escaping from onMessage.
                callback.onMessage(new JSONObject(text));
            } catch (JSONException e) {
                Logger.warn(TAG, "message is not a JSON object", e);
            } catch (RuntimeException e) {
                Logger.error(TAG, "could not handle message", e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            closed(this);
        }

        @Override
        public void onError(Exception e) {
            // Errors are only logged; state is cleared only by onClose or disconnect.
            Logger.debug(TAG, "connection error", e);
        }
    }
}
