/*
 * Client calls for registration: one checks whether a mobile number is already registered, the
 * other registers the user, and each builds a SoapObject for invoke.
 */
package unnamed;

import org.ksoap2.serialization.SoapObject;

public class RegisterService extends ServiceBase {

    public RegisterService() {
        serviceName = "registerService";
    }

    /**
     * The reply text goes through Boolean.valueOf, so only "true" in any letter case gives true. A
     * null reply also gives false, the same result as "not registered".
     */
    public boolean isMobilephoneExisted(String mobilephone) {

        methodName = "isMobilephoneExisted";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("mobilephone", mobilephone);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return Boolean.valueOf(result.toString());
    }

    public String registerUserByUserType(String mobilephone, String password, String systemName, String msgCode) {

        methodName = "registerUserByUserType";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("mobilephone", mobilephone);
        request.addProperty("password", password);
        // systemName is sent under the property userType.
        request.addProperty("userType", systemName);
        // The SMS code the user typed; the server checks it against the code it sent.
        request.addProperty("msgCode", msgCode);

        Object result = invoke(request);
        if (result == null) {
            return "error";
        }
        return result.toString();
    }

}
