/*
 * An ImageSpan that also carries a Uri, a resource id, a caption and an int flags field, and can
 * be written to and rebuilt from a Parcel so it can travel inside an Intent.
 * AttachmentImageSpanCreator calls the package-private Parcel constructor. That constructor reads
 * the four values in the same order writeToParcel writes them: flags, resourceId, caption, then
 * the Uri as a string. The rebuilt span hands Uri.EMPTY to the superclass as its image source, not
 * the stored uri or the original bitmap or resource.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ImageSpan;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

public class AttachmentImageSpan extends ImageSpan implements Parcelable {

    /**
     * The framework finds the creator through a static field named exactly CREATOR, so this name
     * cannot change.
     */
    public static final Creator<AttachmentImageSpan> CREATOR = new AttachmentImageSpanCreator();

    private Uri uri;

    private int resourceId;

    private String caption;

    /**
     * Separate from the flags parameter of writeToParcel. No setter here assigns it, so it keeps
     * its default of 0 unless set elsewhere, and it is the value written first to the Parcel.
     */
    private int flags;


    public AttachmentImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public AttachmentImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }



    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * called by system when object passed to intent
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        if (Logger.isDebug) Logger.log("AttachmentImageSpan", "writeToParcel");

        // This write order is a contract with the Parcel constructor, which must read the values
        // back in the same sequence.
        dest.writeInt(this.flags);
        dest.writeInt(resourceId);
        dest.writeString(caption);
        dest.writeString(uri.toString());

    }

    /**
     * called by CREATOR when received in intent
     * @param source source
     */
    AttachmentImageSpan(Parcel source) {
        // A Parcel gives no Context, so the application-wide context is used to satisfy the
        // ImageSpan constructor.
        super(CallsAutoresponderApplication.getAppContext(), Uri.EMPTY);
        this.flags = source.readInt();
        this.resourceId = source.readInt();
        this.caption = source.readString();
        this.uri = Uri.parse(source.readString());
        if (Logger.isDebug) Logger.log("AttachmentImageSpan", "AttachmentImageSpan CTOR");
    }
}
