/*
 * Mutable int box so one value can be shared and changed by reference.
 */
package com.zalneren.callsautoresponder.files;

public class IntHolder {
	
	public int value;
	
	public IntHolder(int value) {
		this.value = value;
	}
}
