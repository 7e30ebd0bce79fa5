// Stand-in for the W3C SMIL DOM (org.w3c.dom.smil, shipped with the platform's Mms app): a DOM document whose root is a <smil> element.
package org.w3c.dom.smil;

import org.w3c.dom.Document;

/**
 * Empty here, unlike the Mms interface.
 */
public interface SMILDocument extends Document {
}
