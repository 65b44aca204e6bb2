/*
 * Collects reflective Methods under names for one owner, then builds a RemoteDispatcher from the
 * owner's class name, the owner, this name-to-method map and the manager.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class DispatcherBuilder {
    private final Object owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    DispatcherBuilder(Object owner) {
        this.owner = owner;
    }

    public DispatcherBuilder add(String name, Method method) {
        // Adding a name a second time replaces its earlier method.
        methods.put(name, method);
        return this;
    }

    public RemoteDispatcher build(SdkManager manager) {
        return new RemoteDispatcher(owner.getClass().getName(), owner, methods, manager);
    }
}
