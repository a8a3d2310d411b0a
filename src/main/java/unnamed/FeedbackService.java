/*
 * Sends one feedback entry, made of the sender's account, name, phone, mail and text, to a SOAP
 * service through the inherited invoke and reports the service's boolean answer.
 */
package unnamed;

import org.ksoap2.serialization.SoapObject;

public class FeedbackService extends ServiceBase {

    public FeedbackService(){
        this.serviceName="feedbackService";
    }

    /**
     * 添加反馈信息
     */
    public boolean addFeedbackInfo(String account,String name,String mobilePhone,String mail,String description){
        methodName="addFeedbackInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account",account);
        request.addProperty("name",name);
        request.addProperty("mobilePhone",mobilePhone);
        request.addProperty("mail",mail);
        request.addProperty("description",description);

        Object response = invoke(request);
        // A null from invoke, which means the call failed, is returned as false.
        return response==null ? false : (Boolean)response;
    }

}
