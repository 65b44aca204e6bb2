package com.apptimize;

// Hands the groups whose values apply to everyone (winners) to a DefaultsCollector
class DefaultsVisitor extends Selector {
    private final DefaultsCollector collector;

    DefaultsVisitor(DefaultsCollector collector) {
        this.collector = collector;
    }

    @Override
    void visit(ApiResponse response) {
        for (ExperimentGroup group : response.getExperimentGroups()) {
            if (accepts(group)) {
                collector.handle(group);
            }
        }
    }
}
