/*
 * Runs an Android Looper on its own thread so other threads can fetch it once it is ready.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    private Looper looper;
    private CountDownLatch readyLatch = new CountDownLatch(1);

    public Looper getLooper() {
        try {
            // Blocks until run has set the looper; returns null if the caller is interrupted while
            // waiting.
            readyLatch.await();
        } catch (InterruptedException e) {
            return null;
        }

        return looper;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        readyLatch.countDown();
        Looper.loop();
    }
}
