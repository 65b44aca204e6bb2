/*
 * Base for suppliers; each instance takes its name from the call site that PerformanceTracer
 * reports at construction.
 */
package com.apptimize;

public abstract class ValueProvider<E> implements Supplier<E> {
	private String name;
	public static int counter;

	public ValueProvider() {
		name = PerformanceTracer.getCallSite(this);
	}

	public String getName() {
		return name;
	}
}
