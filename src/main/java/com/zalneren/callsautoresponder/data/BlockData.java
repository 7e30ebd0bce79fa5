/*
 * Holds one blocking rule, either a single phone number or a range given as start and end strings,
 * and reports which of the two it is.
 */
package com.zalneren.callsautoresponder.data;

import android.text.TextUtils;

import java.io.Serializable;

public class BlockData extends BaseItem implements Serializable {

	private String phone;

	private String startRange;

	private String endRange;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStartRange() {
		return startRange;
	}

	public void setStartRange(String startRange) {
		this.startRange = startRange;
	}

	public String getEndRange() {
		return endRange;
	}

	public void setEndRange(String endRange) {
		this.endRange = endRange;
	}

	public int getType() {
		// A non-empty phone takes priority over a range: the result is 1 for a phone, 2 when both
		// range ends are non-empty, and -1 otherwise, e.g. only startRange set gives -1.
		if (!TextUtils.isEmpty(phone)) {
			return 1;
		} else {
			if (!TextUtils.isEmpty(startRange) && !TextUtils.isEmpty(endRange)) {
				return 2;
			} else {
				return -1;
			}
		}
	}

	@Override
	public String toString() {
		if (!TextUtils.isEmpty(phone)) {
			return phone;
		} else {
			// Without a phone the range ends are joined, e.g. "100" and "199" give "100 - 199".
			return startRange + " - " + endRange;
		}
	}

	public String toDebugString() {
		StringBuilder builder = new StringBuilder();
		builder.append(" {");
		builder.append(" ");
		builder.append("BlockData");
		builder.append(" ");
		builder.append("phone");
		builder.append("=");
		builder.append(this.phone);
		builder.append(" ");
		builder.append("start_range");
		builder.append("=");
		builder.append(this.startRange);
		builder.append(" ");
		builder.append("end_range");
		builder.append("=");
		builder.append(this.endRange);
		builder.append(" }");
		return builder.toString();
	}
}
