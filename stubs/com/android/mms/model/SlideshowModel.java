// Stand-in for the platform Mms app's slideshow model (com.android.mms.model): one slide per media part of a PDU body, in body order, each naming its part by content location.
package com.android.mms.model;

import android.content.Context;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlideshowModel {

    /** One slide: the part's content type and the location the SMIL refers to it by. */
    static final class Slide {
        final String contentType;
        final String location;

        Slide(String contentType, String location) {
            this.contentType = contentType;
            this.location = location;
        }
    }

    private final List<Slide> slides;

    private SlideshowModel(List<Slide> slides) {
        this.slides = Collections.unmodifiableList(slides);
    }

    List<Slide> getSlides() {
        return slides;
    }

    /**
     * A part without a content location gets its name (else its file name, else "part" + index)
     * as one, so the SMIL's src points at it. Throws MmsException for a body with no media part.
     */
    public static SlideshowModel createFromPduBody(Context context, PduBody pb) throws MmsException {
        List<Slide> slides = new ArrayList<Slide>();
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            String contentType = part.getContentType() == null ? "" : new String(part.getContentType());
            if (contentType.equals("application/smil")) {
                continue;
            }
            byte[] location = part.getContentLocation();
            if (location == null) {
                location = part.getName() != null ? part.getName()
                        : part.getFilename() != null ? part.getFilename() : ("part" + i).getBytes();
                part.setContentLocation(location);
            }
            slides.add(new Slide(contentType, new String(location)));
        }
        if (slides.isEmpty()) {
            throw new MmsException("The PDU body has no media part.");
        }
        return new SlideshowModel(slides);
    }
}
