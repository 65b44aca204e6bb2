package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;

// A hooked method's name and the methods that may legitimately call into it
final class MethodTrace {
    private final String name;
    private final List<Method> methods;

    MethodTrace(String name, List<Method> methods) {
        this.name = name;
        this.methods = methods;
    }

    List<Method> getMethods() {
        return methods;
    }

    String getName() {
        return name;
    }
}
