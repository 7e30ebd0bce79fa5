/*
 * Mutable boolean box, false until set, for sharing a flag by reference.
 */
package com.zalneren.callsautoresponder.files;

public class FlagHolder {
	
	public boolean value;
	
	public FlagHolder() {
	}
}
