/*
 * Holds two terms and hands each one to a visitor, left before right.
 */
package com.apptimize;

public class KtBinaryNode extends Node {
    protected Term left;
    protected Term right;

    public KtBinaryNode(Term left, Term right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void accept(TermVisitor visitor) {
        visitor.visit(left);
        visitor.visit(right);
    }
}
