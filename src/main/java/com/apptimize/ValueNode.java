/*
 * A leaf targeting node with no children that passes itself to a visitor, whose answer it returns.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

public class ValueNode implements TargetingNode {
    static int controlFlag;

    /**
     * Wraps the key in single quotes for messages, so describe("os") gives 'os'.
     */
    static String describe(String key) {
        return "'" + key + "'";
    }

    @Override
    public boolean accept(TargetingVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TargetingNode> getChildren() {
        return Collections.emptyList();
    }
}
