/*
 * Collects named methods for an owner and wraps them in a RemoteDispatcher named by the owner's
 * class name plus "#api", returned inside an ApiBridge.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ApiBridgeBuilder {
    static final String SUFFIX = "#api";
    private final Object owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    ApiBridgeBuilder(Object owner) {
        this.owner = owner;
    }

    public ApiBridgeBuilder add(String name, Method method) {
        // Adding the same name again replaces the earlier method.
        methods.put(name, method);
        return this;
    }

    public ApiBridge build(SdkManager manager) {
        return new ApiBridge(new RemoteDispatcher(owner.getClass().getName() + SUFFIX, owner, methods, manager));
    }
}
