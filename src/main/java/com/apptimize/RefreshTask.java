/*
 * Each run calls controller.prepare and then a single runOneIteration, in that order.
 */
package com.apptimize;

class RefreshTask extends ApptimizeTask {
    RefreshTask(RefreshController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.prepare();
        controller.runOneIteration();
    }

    final RefreshController controller;
}
