// Stand-in for the SDK's metadata and results-upload server, for tests and local runs only.
// It serves the files its user puts in its folder (one per request path), records every request
// in <folder>/requests.log and every upload body in <folder>/uploads/, and answers every request
// with the status written in <folder>/status (e.g. 403 to refuse, 503 to fail) while that file exists.
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class MetadataServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;
    private int uploadCount;

    public MetadataServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
    }

    public MetadataServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Writes a file to serve at the given path, e.g. put("/metadata/KEY.json", json). */
    public void put(String path, String content) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers every request with this status from now on (4xx refuses, 5xx fails); 0 serves again. */
    public void answerWith(int status) throws IOException {
        File file = new File(folder, "status");
        if (status == 0) {
            file.delete();
        } else {
            Files.write(file.toPath(), String.valueOf(status).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The recorded requests, one "METHOD /path STATUS" line each. */
    public List<String> requests() throws IOException {
        File log = new File(folder, "requests.log");
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** The recorded upload bodies, oldest first. */
    public List<String> uploads() throws IOException {
        List<String> result = new ArrayList<>();
        File[] files = new File(folder, "uploads").listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                result.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if (body.length > 0) {
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = read(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            File dir = new File(folder, "uploads");
            dir.mkdirs();
            String name = String.format("%04d%s.body", ++uploadCount, path.replace('/', '_'));
            Files.write(new File(dir, name).toPath(), body);
        }
        int status = 200;
        byte[] answer = new byte[0];
        File file = new File(folder, path).getCanonicalFile();
        File statusFile = new File(folder, "status");
        if (statusFile.exists()) {
            status = Integer.parseInt(new String(Files.readAllBytes(statusFile.toPath()), StandardCharsets.UTF_8).trim());
        } else if (!file.getPath().startsWith(folder.getPath() + File.separator)) {
            status = 404;
        } else if (file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
            File headers = new File(file.getPath() + ".headers");
            if (headers.isFile()) {
                for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        } else if ("GET".equals(method)) {
            status = 404;
        }
        String line = method + " " + path + " " + status + "\n";
        Files.write(new File(folder, "requests.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.print(line);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Usage: MetadataServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        MetadataServer server = new MetadataServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("serving " + server.folder + " at " + server.getAddress());
    }
}
