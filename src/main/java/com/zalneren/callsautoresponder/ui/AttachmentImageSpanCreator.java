/*
 * Parcelable.Creator for AttachmentImageSpan. It uses the raw interface type, so the overridden
 * methods return Object and Object[] and hand off to the typed helpers createSpan and
 * newSpanArray.
 */
package com.zalneren.callsautoresponder.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentImageSpanCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSpan(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newSpanArray(i);
    }

    public AttachmentImageSpan createSpan(Parcel parcel) {
        return new AttachmentImageSpan(parcel);
    }

    public AttachmentImageSpan[] newSpanArray(int size) {
        return new AttachmentImageSpan[size];
    }
}
