// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2 is not served by any registry).
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A SOAP envelope: the header elements and the body object to send.
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    /** Header elements written into the request's Header */
    public Element[] headerOut;

    /** The request object written into the Body */
    public Object bodyOut;

    /** Kept as set; the serialization envelope does not write it */
    public String encodingStyle;

    protected final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * Sets the object the Body carries.
     */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Writes the whole request envelope (used by the transport).
     */
    public abstract void write(XmlSerializer writer) throws IOException;

    /**
     * Reads the whole reply envelope (used by the transport).
     */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
