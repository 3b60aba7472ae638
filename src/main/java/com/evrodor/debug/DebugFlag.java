package com.evrodor.debug;

/**
 * Process-wide debug switch. Both main methods set it from the config before anything else runs;
 * every other class only reads it.
 */
public class DebugFlag {
	
	/**
	 * Not final so the main methods can assign it; afterwards it is only read.
	 */
	public static boolean DEBUG = false;

}
