/*
 * Abstract subtype of Term that adds no members of its own.
 */
package com.apptimize;

public abstract class Node extends Term {
}
