/*
 * Hands out a new DefaultFactory, typed as a Factory, on every create call.
 */
package com.apptimize;

public class ComponentFactory {
	public static Factory create() {
		return new DefaultFactory();
	}
}
