/*
 * Visitor with a single visit method that accepts any Term.
 */
package com.apptimize;

public interface TermVisitor {
    void visit(Term term);
}
