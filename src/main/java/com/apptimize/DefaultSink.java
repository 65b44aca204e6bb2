package com.apptimize;

// The storage sink before init: nothing to stop or start
class DefaultSink extends Sink {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
