/*
 * A tree node that accepts a boolean visitor and lists its children.
 */
package com.apptimize;

import java.util.List;

public interface TargetingNode {
    boolean accept(TargetingVisitor visitor);

    List<TargetingNode> getChildren();
}
