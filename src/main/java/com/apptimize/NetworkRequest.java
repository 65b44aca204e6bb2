/*
 * Holds a request's URI and cluster, with headers copied from a list of pairs into an
 * insertion-ordered map.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkRequest {
    private final URI uri;
    final ServiceCluster cluster;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public NetworkRequest(URI uri, ServiceCluster cluster, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.cluster = cluster;
        // Headers keep their list order. A repeated name keeps its first position but takes the
        // last value given.
        for (Pair<String, String> header : headers) {
            this.headers.put(header.first, header.second);
        }
    }

    public URI getUri() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
