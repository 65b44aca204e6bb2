/*
 * A targeting node that holds a read-only copy of its children. accept dispatches to the visitor's
 * visit method for ReferenceNode and returns its result.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReferenceNode implements TargetingNode {
    private final List<TargetingNode> children;

    public ReferenceNode(List<TargetingNode> children) {
        // Copying first means later changes to the caller's list do not reach this node.
        this.children = Collections.unmodifiableList(new ArrayList<TargetingNode>(children));
    }

    @Override
    public boolean accept(TargetingVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TargetingNode> getChildren() {
        return children;
    }
}
