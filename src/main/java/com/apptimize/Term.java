/*
 * Abstract base; each subclass implements accept to dispatch to a TermVisitor.
 */
package com.apptimize;

public abstract class Term {
    public abstract void accept(TermVisitor visitor);
}
