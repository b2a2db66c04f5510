/*
 * Declares a fixed permission-name string under a nested permission holder.
 */
package com.ralmedor.wenwan;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE="com.ralmedor.wenwan.permission.JPUSH_MESSAGE";
	}
}
