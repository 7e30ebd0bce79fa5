// Stand-in for the platform Mms app's SMIL writer (com.android.mms.dom.smil.parser): writes a SMIL document's elements and attributes as UTF-8 XML text.
package com.android.mms.dom.smil.parser;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.smil.SMILDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SmilXmlSerializer {

    public static void serialize(SMILDocument smilDoc, OutputStream out) {
        try {
            Writer writer = new OutputStreamWriter(out, "UTF-8");
            write(smilDoc.getDocumentElement(), writer);
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(Element element, Writer writer) throws IOException {
        writer.write("<" + element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            writer.write(" " + attribute.getNodeName() + "=\"" + escape(attribute.getNodeValue()) + "\"");
        }
        NodeList children = element.getChildNodes();
        if (children.getLength() == 0) {
            writer.write("/>");
            return;
        }
        writer.write(">");
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                write((Element) child, writer);
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                writer.write(escape(child.getNodeValue()));
            }
        }
        writer.write("</" + element.getTagName() + ">");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
