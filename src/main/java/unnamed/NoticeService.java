/*
 * Asks a SOAP notice service to send SMS messages: a plain message, an appointment notice with its
 * number, and an order confirmation with a status. Each method returns the service's answer as a
 * string, or an empty string when invoke returns null.
 */
package unnamed;

import org.ksoap2.serialization.SoapObject;

/**
 * 通知服务
 */
public class NoticeService extends ServiceBase {

    public NoticeService(){
        this.serviceName="noticeService";
    }

    /**
     * 给手机号发送短信
     * @param mobilephone 手机号
     */
    public String sendSmsToMobilephone(String mobilephone){
        methodName="sendSmsToMobilephone";

        SoapObject request = new SoapObject(namespace, methodName);
        // The property key is spelled mobilephone here, while other services use mobilePhone; each
        // key must match the parameter name of its own service.
        request.addProperty("mobilephone", mobilephone);

        Object response = invoke(request);
        return response==null ? "" : String.valueOf(response);
    }

    /**
     * 给手机号发送预约通知
     * @param mobilephone 手机号
     * @param appointmentNo 预约号
     */
    public String makeAppointment(String mobilephone, String appointmentNo){
        methodName="makeAppointment";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("mobilephone", mobilephone);
        request.addProperty("appointmentNo", appointmentNo);

        Object response = invoke(request);
        return response==null ? "" : String.valueOf(response);
    }

    /**
     * 确认订单
     */
    public String confirmOrder(String mobilephone,String orderNo,String status){
        // The service-side name is orderConfirm, not the Java method name, and the SOAP action is
        // built from this string.
        methodName="orderConfirm";

        SoapObject request=new SoapObject(namespace, methodName);
        request.addProperty("mobilephone",mobilephone);
        request.addProperty("orderNo",orderNo);
        request.addProperty("status", status);

        Object response=invoke(request);
        return response==null ? "" : String.valueOf(response);
    }

}
