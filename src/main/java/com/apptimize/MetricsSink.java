package com.apptimize;

import java.lang.reflect.Method;

public interface MetricsSink extends ViewConfig {
    /**
     * Start the target service.
     */
    public void onStart();

    /**
     * Stop the target service.
     */
    public void onStop();

    /**
     * Attach the listener delegate to the target service.
     * @param stream Event stream
     * @param id View ID
     */
    public void attach(ViewConfig stream, Integer id);

    /**
     * Detach listener.
     */
    public void detach();

    /**
     * Start listening to an event stream.
     * @param location Stream location
     * @param frame Method to listen on
     * @param <S> Frame type
     * @param <T> Stream location type
     * @param <V> Stream type
     */
    public <S, T, V> void register(ViewProperty<S, T, V> location, Method
            frame);

    /**
     * Stop listening to an event stream.
     */
    public void unregister();

    /**
     * Setup procedure
     */
    public void onInit();

    /**
     * Teardown procedure
     */
    public void onRelease();
}
