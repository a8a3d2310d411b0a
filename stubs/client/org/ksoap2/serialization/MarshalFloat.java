// Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalFloat (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Marshal for xsd:float, xsd:double and xsd:decimal (Float, Double, BigDecimal).
 */
public class MarshalFloat implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        // Trims the text first, so a decimal with surrounding whitespace parses here, whereas
        // ksoap2 passes the untrimmed text to the constructors.
        String text = parser.nextText().trim();
        if (name.equals("float")) {
            return Float.valueOf(text);
        } else if (name.equals("double")) {
            return Double.valueOf(text);
        } else if (name.equals("decimal")) {
            return new BigDecimal(text);
        }
        throw new RuntimeException("float, double, or decimal expected");
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapSerializationEnvelope.XSD, "float", Float.class, this);
        envelope.addMapping(SoapSerializationEnvelope.XSD, "double", Double.class, this);
        envelope.addMapping(SoapSerializationEnvelope.XSD, "decimal", BigDecimal.class, this);
    }
}
