/*
 * Sends login and password-reset requests to a SOAP service; login returns the service's answer as
 * text, and resetPassword returns its boolean result.
 */
package unnamed;

import org.ksoap2.serialization.SoapObject;

public class LoginService extends ServiceBase {

    public LoginService(){
        this.serviceName="loginService";
    }

    public String login(String user,String password){
        methodName="login";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("user", user);
        request.addProperty("password", password);

        Object response = invoke(request);
        // A failed call returns an empty string; otherwise the response is converted with
        // String.valueOf and passed on unchanged, leaving callers to interpret its content.
        return response==null ? "" : String.valueOf(response);
    }

    /**
     * 重置密码
     */
    public boolean resetPassword(String mobilePhone, String password, String msgCode){
        methodName="resetPassword";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("mobilePhone", mobilePhone);
        request.addProperty("password", password);
        // The SMS code the user typed; the server checks it against the code it sent.
        request.addProperty("msgCode", msgCode);

        Object response = invoke(request);
        // null from invoke reads as false.
        return response==null ? false : (Boolean)response;
    }

}
