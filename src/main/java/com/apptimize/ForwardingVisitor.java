/*
 * Decorates a TargetingVisitor: each visit overload passes the node to the delegate first, and
 * only if the delegate returns true asks the handler, when one is set, whether to visit the
 * children. The handler field is protected so subclasses can replace it after construction.
 */
package com.apptimize;

// Passes each node to the wrapped visitor, then, if it accepted and a handler is set, to the handler.
public abstract class ForwardingVisitor implements TargetingVisitor {
    private final TargetingVisitor delegate;
    protected ChainHandler handler;

    protected ForwardingVisitor(TargetingVisitor delegate, ChainHandler handler) {
        this.delegate = delegate;
        this.handler = handler;
    }

    private boolean next(boolean accepted, TargetingNode node) {
        // A false from the delegate skips the handler, and a null handler keeps the delegate's
        // true; for example, delegate true and handler false give false.
        return accepted && (handler == null || handler.visitChildren(node));
    }

    @Override
    public boolean visit(ConditionNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(ComparisonNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(GroupNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(NegationNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(ListNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(ValueNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(ReferenceNode node) {
        return next(delegate.visit(node), node);
    }

    @Override
    public boolean visit(Audience node) {
        return next(delegate.visit(node), node);
    }
}
