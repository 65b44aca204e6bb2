/*
 * Creates a NetworkRequest from a URI, a ServiceCluster and header name/value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {
    public NetworkRequest createRequest(URI requestUri, ServiceCluster serviceCluster, List<Pair<String, String>> headers);
}
