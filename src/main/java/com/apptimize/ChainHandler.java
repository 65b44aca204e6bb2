package com.apptimize;

// Walks on to the children of a node that the chain's visitor accepted.
public class ChainHandler {
    private final TargetingVisitor owner;

    public ChainHandler(TargetingVisitor owner) {
        this.owner = owner;
    }

    boolean visitChildren(TargetingNode node) {
        for (TargetingNode child : node.getChildren()) {
            if (!child.accept(owner)) {
                return false;
            }
        }
        return true;
    }
}
