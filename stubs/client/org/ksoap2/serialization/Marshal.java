// Stand-in for ksoap2-android's org.ksoap2.serialization.Marshal (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Reads and writes values of the types it registers with an envelope.
 */
public interface Marshal {

    /**
     * Reads the value of the current element (positioned on its start tag, left on its end tag).
     */
    Object readInstance(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException;

    /**
     * Writes the value as the text of the current element.
     */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /**
     * Registers the types this marshal handles with the envelope.
     */
    void register(SoapSerializationEnvelope envelope);
}
