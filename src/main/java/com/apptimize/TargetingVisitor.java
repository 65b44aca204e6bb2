/*
 * Visitor with eight boolean visit overloads, one per node type; the overload is chosen by the
 * argument's static type.
 */
package com.apptimize;

public interface TargetingVisitor {
    boolean visit(ConditionNode node);

    boolean visit(ComparisonNode node);

    boolean visit(GroupNode node);

    boolean visit(NegationNode node);

    boolean visit(ListNode node);

    boolean visit(ValueNode node);

    boolean visit(ReferenceNode node);

    boolean visit(Audience node);
}
