/*
 * Each with method returns a new context built by copy and leaves the original unchanged. copy
 * passes on every constructor value and also carries over deviceProperties and config, which are
 * not among the constructor arguments. Only the flags, the version or the device properties differ
 * in the copy.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// The evaluation context built by ExperimentManager for one metadata pass; the with* copies add what ConfigSyncer knows.
public class RequestContext extends EvalContext {
    public RequestContext(KeyValueStore attributeSource, Map<String, Object> attributes, Map<String, Object> allAttributes,
                          Map<String, Boolean> flags, List<Map<String, Object>> records, Map<String, Set<String>> profileSets,
                          long now, int version) {
        super(attributeSource, attributes, allAttributes, flags, records, profileSets, now, version);
    }

    private RequestContext copy(Map<String, Boolean> flags, int version) {
        RequestContext context = new RequestContext(attributeSource, attributes, allAttributes, flags, records, profileSets, now, version);
        // These two fields are not constructor arguments, so they are assigned here to carry them
        // over from the source.
        context.deviceProperties = deviceProperties;
        context.config = config;
        return context;
    }

    public RequestContext withFlags(Map<String, Boolean> flags) {
        return copy(flags, version);
    }

    public RequestContext withDeviceProperties(Map<String, ?> properties) {
        RequestContext context = copy(flags, version);
        // A null map keeps the source's device properties instead of clearing them.
        if (properties != null) {
            context.deviceProperties = properties;
        }
        return context;
    }

    public RequestContext withVersion(int version) {
        return copy(flags, version);
    }
}
