/*
 * Holds the global debug switch read by AdLog and AdManager.
 */
package com.zalneren.ads;

public class DebugFlags {

	public static boolean debug = false;
	
}
