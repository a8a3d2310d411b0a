// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served by any registry).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * SOAP 1.1 envelope that writes a SoapObject request and reads the reply's values by xsi:type.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Qualify the request's children with the operation's namespace, as .NET services expect */
    public boolean dotNet;

    /** Leave xsi:type off the request's values */
    public boolean implicitTypes;

    private final Map<String, Marshal> readMarshals = new HashMap<String, Marshal>();
    private final Map<Class<?>, Marshal> writeMarshals = new HashMap<Class<?>, Marshal>();
    private final Map<Class<?>, String> typeNames = new HashMap<Class<?>, String>();

    private List<Object> values;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
        typeNames.put(String.class, "string");
        typeNames.put(Integer.class, "int");
        typeNames.put(Long.class, "long");
        typeNames.put(Boolean.class, "boolean");
    }

    /**
     * Maps the type namespace:name of the reply and the class of the request to the marshal.
     */
    void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        readMarshals.put(namespace + "#" + name, marshal);
        writeMarshals.put(clazz, marshal);
        typeNames.put(clazz, name);
    }

    /**
     * The value of the reply's single child: null with no child, a Vector with several.
     * A SOAP fault is thrown as an IOException carrying its code and text.
     */
    public Object getResponse() throws IOException {
        if (fault != null) {
            // The fault arrives as a plain IOException whose message is "SOAP fault code: text".
            // ksoap2 throws a SoapFault, an IOException subclass that carries faultcode,
            // faultstring and detail as fields, so here callers can read the code and text only
            // from the message.
            throw new IOException(fault);
        }
        if (values == null || values.isEmpty()) {
            return null;
        }
        return values.size() == 1 ? values.get(0) : new Vector<Object>(values);
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        // With no header elements this stub writes no Header at all, whereas ksoap2 always writes
        // a Header element, which is empty when headerOut is null.
        if (headerOut != null) {
            writer.startTag(ENV, "Header");
            for (Element header : headerOut) {
                header.write(writer);
            }
            writer.endTag(ENV, "Header");
        }
        writer.startTag(ENV, "Body");
        writeBody(writer, (SoapObject) bodyOut);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    private void writeBody(XmlSerializer writer, SoapObject request) throws IOException {
        if (dotNet) {
            writer.setPrefix("", request.namespace);
        }
        writer.startTag(request.namespace, request.name);
        if (!dotNet) {
            writer.attribute(null, "id", "o0");
            writer.attribute(ENC, "root", "1");
        }
        String childNamespace = dotNet ? request.namespace : "";
        for (int i = 0; i < request.propertyNames.size(); i++) {
            writer.startTag(childNamespace, request.propertyNames.get(i));
            writeValue(writer, request.propertyValues.get(i));
            writer.endTag(childNamespace, request.propertyNames.get(i));
        }
        writer.endTag(request.namespace, request.name);
    }

    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(XSI, "null", "true");
            return;
        }
        String type = typeNames.get(value.getClass());
        if (type == null) {
            throw new RuntimeException("Cannot serialize: " + value);
        }
        if (!implicitTypes) {
            writer.attribute(XSI, "type", writer.getPrefix(XSD, true) + ":" + type);
        }
        Marshal marshal = writeMarshals.get(value.getClass());
        if (marshal != null) {
            marshal.writeInstance(writer, value);
        } else {
            writer.text(value.toString());
        }
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        values = new ArrayList<Object>();
        fault = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (nextChild(parser)) {
            if (!"Body".equals(parser.getName())) {
                skip(parser);
                continue;
            }
            if (nextChild(parser)) {
                if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                    readFault(parser);
                } else {
                    while (nextChild(parser)) {
                        values.add(readValue(parser));
                    }
                }
                while (nextChild(parser)) {
                    skip(parser);
                }
            }
        }
    }

    private void readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String text = null;
        while (nextChild(parser)) {
            if ("faultcode".equals(parser.getName())) {
                code = readText(parser);
            } else if ("faultstring".equals(parser.getName())) {
                text = readText(parser);
            } else {
                skip(parser);
            }
        }
        fault = "SOAP fault " + code + ": " + text;
    }

    /**
     * Reads one value element by its xsi:type; the parser is left on its end tag.
     */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String nil = parser.getAttributeValue(XSI, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(XSI, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }
        String type = parser.getAttributeValue(XSI, "type");
        if (type == null) {
            // An untyped value comes back as the private Text type, usable only through
            // toString(); ksoap2 returns a SoapPrimitive here.
            return new Text(readText(parser));
        }
        int colon = type.indexOf(':');
        String namespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
        String name = type.substring(colon + 1);
        Marshal marshal = readMarshals.get(namespace + "#" + name);
        if (marshal != null) {
            return marshal.readInstance(parser, namespace, name);
        }
        String text = readText(parser);
        if (XSD.equals(namespace)) {
            if (name.equals("string")) {
                return text;
            } else if (name.equals("boolean")) {
                text = text.trim();
                return Boolean.valueOf(text.equals("true") || text.equals("1"));
            } else if (name.equals("int")) {
                return Integer.valueOf(text.trim());
            } else if (name.equals("long")) {
                return Long.valueOf(text.trim());
            }
        }
        // Any other type without a marshal also becomes Text holding only the element's own text,
        // with nested elements dropped, whereas ksoap2 builds a SoapObject from a complex value.
        return new Text(text);
    }

    /**
     * Moves to the next child start tag of the current element; false at its end tag.
     */
    private static boolean nextChild(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return false;
            }
        }
    }

    /**
     * The element's own text; nested elements are skipped. Leaves the parser on its end tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                skip(parser);
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return text.toString();
            }
        }
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    /**
     * An untyped reply value; toString() is its text.
     */
    private static final class Text {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
