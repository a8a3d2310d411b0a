package unnamed;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * 自定义类型的序列化. Requests carry only String, Integer, Float and null, so no custom type is
 * registered: replies keep the default xsd:boolean/int/string decoding.
 */
public class CustomTypeMarshal implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        return parser.nextText();
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
    }
}
