/*
 * Routes each of the eight typed visit overloads to one abstract visit(TargetingNode), so a
 * subclass handles every node kind in one place and its boolean is returned unchanged.
 */
package com.apptimize;

public abstract class RuleVisitor implements TargetingVisitor {
    /**
     * Receives every node; a subclass may still override one typed overload to treat that kind
     * apart.
     */
    public abstract boolean visit(TargetingNode node);

    @Override
    public boolean visit(ConditionNode node) {
        // The cast selects the abstract overload; without it this call would resolve to itself and
        // recurse forever.
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(ComparisonNode node) {
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(GroupNode node) {
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(NegationNode node) {
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(ListNode node) {
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(ValueNode node) {
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(ReferenceNode node) {
        return this.visit((TargetingNode) node);
    }

    @Override
    public boolean visit(Audience node) {
        return this.visit((TargetingNode) node);
    }
}
