/*
 * Base for stored items, holding a long id plus enabled, silent and deleted flags that subclasses
 * read and set.
 */
package com.zalneren.callsautoresponder.data;

public class BaseItem {

	protected long id;
	protected boolean enabled;
	protected boolean silent;
	protected boolean deleted;

	public BaseItem() {
	}

	public long getId() {
		return id;
	}

	/**
	 * Takes an int, which is widened into the long id field.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
