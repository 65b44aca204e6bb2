// Stand-in for the live dashboard, for local runs and tests only: a plain WebSocket server on 127.0.0.1 that
// accepts the device's connection, sends each JSON message its user types (one a line on standard input, or the
// lines of a file) and prints every message the device sends. It computes nothing and follows no script.
package com.apptimize.stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DashboardServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch connected = new CountDownLatch(1);
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    public DashboardServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens; port 0 picks a free port (see getPort()). */
    public DashboardServer startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("dashboard stand-in did not start");
        }
        return this;
    }

    /** The address a device connects to. */
    public String address() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public boolean awaitDevice(long millis) throws InterruptedException {
        return connected.await(millis, TimeUnit.MILLISECONDS);
    }

    /** The next message the device sent, or null after the timeout. */
    public String nextMessage(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Sends one message, as typed, to every connected device. */
    public void sendToDevices(String message) {
        broadcast(message);
        System.out.println("> " + message);
    }

    @Override
    public void onStart() {
        System.out.println("dashboard stand-in listening on " + address());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        StringBuilder headers = new StringBuilder();
        for (Iterator<String> it = handshake.iterateHttpFields(); it.hasNext(); ) {
            String name = it.next();
            headers.append(' ').append(name).append('=').append(handshake.getFieldValue(name));
        }
        System.out.println("device connected: " + conn.getRemoteSocketAddress() + headers);
        connected.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("< " + message);
        received.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("device disconnected: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("error: " + e);
    }

    /** Usage: DashboardServer [port] [file of messages]; without a file, messages are read from standard input. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        DashboardServer server = new DashboardServer(port).startAndWait();
        Reader input = args.length > 1 ? new FileReader(args[1]) : new InputStreamReader(System.in, "UTF-8");
        if (args.length > 1) {
            System.out.println("waiting for a device before sending " + args[1]);
            while (!server.awaitDevice(1000)) {
            }
        }
        BufferedReader lines = new BufferedReader(input);
        try {
            String line;
            while ((line = lines.readLine()) != null) {
                if (line.trim().length() > 0) {
                    server.sendToDevices(line.trim());
                }
            }
        } catch (IOException e) {
            System.out.println("input ended: " + e);
        }
        if (args.length > 1) {
            Thread.currentThread().join();
        }
        server.stop(1000);
    }
}
