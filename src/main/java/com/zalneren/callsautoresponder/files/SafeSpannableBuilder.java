/*
 * SpannableStringBuilder that tolerates out-of-range reads instead of throwing.
 */
package com.zalneren.callsautoresponder.files;

import android.text.SpannableStringBuilder;

public class SafeSpannableBuilder extends SpannableStringBuilder {
    public SafeSpannableBuilder() {
        super("");
    }

    public SafeSpannableBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public char charAt(int index) {
        // Any index outside 0 to length()-1 reads as a space.
        if (index < 0 || index >= length()) {
            return ' ';
        }
        return super.charAt(index);
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        // An invalid range copies nothing and leaves dest unchanged; destoff is not checked here.
        if (end < start || end > length() || start > length() || start < 0 || end < 0) {
            return;
        }
        super.getChars(start, end, dest, destoff);
    }

}
