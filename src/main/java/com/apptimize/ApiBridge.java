package com.apptimize;

// Sends a call without a checksum to the service process, which applies it to its copy of the owner
class ApiBridge {
    private final RemoteDispatcher dispatcher;

    ApiBridge(RemoteDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void invoke(String name, Object... args) {
        dispatcher.forward(name, 0L, args);
    }
}
