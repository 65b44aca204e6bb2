/*
 * Forwarding visitor that routes through a handler bound to itself.
 */
package com.apptimize;

public class RuleChainVisitor extends ForwardingVisitor {
    public RuleChainVisitor(TargetingVisitor visitor) {
        super(visitor, null);
        // Set after super(), whose arguments cannot reference this.
        this.handler = new ChainHandler(this);
    }
}
