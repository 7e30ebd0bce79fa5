package com.zalneren.callsautoresponder.files;

public class FlagHolder {
	
	public boolean enabled;
	
	public FlagHolder() {
	}
}
