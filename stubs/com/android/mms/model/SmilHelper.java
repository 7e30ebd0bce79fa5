// Stand-in for the platform Mms app's SMIL builder (com.android.mms.model): a SMIL document with an image and a text region, and per slide a <par> of 5 s showing its part (img, video, audio, text or ref by content type).
package com.android.mms.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.smil.SMILDocument;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SmilHelper {

    public static SMILDocument getDocument(SlideshowModel slideshow) {
        final Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element smil = doc.createElement("smil");
        doc.appendChild(smil);
        Element head = doc.createElement("head");
        smil.appendChild(head);
        Element layout = doc.createElement("layout");
        head.appendChild(layout);
        Element rootLayout = doc.createElement("root-layout");
        rootLayout.setAttribute("width", "100%");
        rootLayout.setAttribute("height", "100%");
        layout.appendChild(rootLayout);
        layout.appendChild(region(doc, "Image", "0%", "80%"));
        layout.appendChild(region(doc, "Text", "80%", "20%"));
        Element body = doc.createElement("body");
        smil.appendChild(body);
        for (SlideshowModel.Slide slide : slideshow.getSlides()) {
            Element par = doc.createElement("par");
            par.setAttribute("dur", "5000ms");
            Element media = doc.createElement(elementName(slide.contentType));
            media.setAttribute("src", slide.location);
            if (media.getTagName().equals("text")) {
                media.setAttribute("region", "Text");
            } else if (!media.getTagName().equals("audio")) {
                media.setAttribute("region", "Image");
            }
            par.appendChild(media);
            body.appendChild(par);
        }
        // The DOM document itself, seen as a SMILDocument.
        return (SMILDocument) Proxy.newProxyInstance(SMILDocument.class.getClassLoader(),
                new Class<?>[] { SMILDocument.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // Only the Document methods work through this proxy: a method declared
                            // in SMILDocument or in the interfaces it adds to Document is not one
                            // that doc's class has, so Method.invoke throws
                            // IllegalArgumentException for it, where the Mms app's SMIL document
                            // implements those methods.
                            return method.invoke(doc, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    private static Element region(Document doc, String id, String top, String height) {
        Element region = doc.createElement("region");
        region.setAttribute("id", id);
        region.setAttribute("left", "0%");
        region.setAttribute("top", top);
        region.setAttribute("width", "100%");
        region.setAttribute("height", height);
        region.setAttribute("fit", "meet");
        return region;
    }

    private static String elementName(String contentType) {
        if (contentType.startsWith("image/")) {
            return "img";
        } else if (contentType.startsWith("video/")) {
            return "video";
        } else if (contentType.startsWith("audio/")) {
            return "audio";
        } else if (contentType.startsWith("text/")) {
            return "text";
        }
        return "ref";
    }
}
