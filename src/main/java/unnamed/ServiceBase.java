/*
 * Shared SOAP client for the service classes. Subclasses set serviceName in their constructors and
 * methodName before each call, then pass a SoapObject to invoke. invoke posts it with a security
 * header to baseUrl plus serviceName plus "?wsdl" and returns the envelope's response. Any
 * exception is printed and turned into a null result, which the callers map to null, false, 0 or
 * an empty string.
 */
package unnamed;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * webservice服务
 */
public abstract class ServiceBase {

    public String namespace ="http://webservice.soap.example";

    public String baseUrl = AppConfig.soapBaseUrl+"services/";

    public String serviceName="";

    /**
     * Read by invoke when it forms the SOAP action, so it must be set before each call.
     */
    public String methodName="";

    public Object invoke(SoapObject request){

        String endpoint = baseUrl+serviceName+"?wsdl";

        Object result=null;

        try {
            HttpTransportSE ht=new HttpTransportSE(endpoint);
            ht.debug=true;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut=buildSecurityHeader();
            envelope.bodyOut = request;
            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

            CustomTypeMarshal marshaller = new CustomTypeMarshal();
            MarshalFloat marshalFloat = new MarshalFloat();

            //注册自定义类
            envelope.setOutputSoapObject(request);
            // Both marshals are registered on the envelope before call so that custom types and
            // float properties can be serialized.
            marshaller.register(envelope);
            marshalFloat.register(envelope);

            // The SOAP action is the namespace, a slash and the method name.
            ht.call(namespace + "/" + methodName, envelope);

            result = envelope.getResponse();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构造SOAP安全认证头
     */
    private Element[] buildSecurityHeader(){
        // Builds one securityHeader element in the service namespace with prefix zp, holding
        // username and password child elements with fixed text.
        Element[] headers = new Element[1];

        Element header = new Element().createElement(namespace, "securityHeader");
        headers[0] = header;
        headers[0].setPrefix("zp", namespace);

        Element userName=new Element().createElement(namespace, "username");
        userName.addChild(Node.TEXT, "YOUR_USERNAME");
        userName.setPrefix("zp", namespace);

        header.addChild(Node.ELEMENT, userName);

        Element password=new Element().createElement(namespace, "password");
        password.addChild(Node.TEXT, "YOUR_PASSWORD");
        password.setPrefix("zp", namespace);

        header.addChild(Node.ELEMENT, password);

        return headers;
    }

}
