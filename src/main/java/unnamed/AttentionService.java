/*
 * Client for follow relations between accounts over SOAP: it adds and removes a follow, lists the
 * accounts one follows and its fans, counts both, and checks a single pair. Every call goes
 * through the inherited invoke after setting methodName, and both list queries share
 * parseAttention to turn each JSON element into an Attention. Boolean and count answers fall back
 * to false and 0 when invoke returns null, while the list queries return null in that case.
 */
package unnamed;

import com.taldero.pojo.Attention;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class AttentionService extends ServiceBase {

    public AttentionService(){
        this.serviceName="attentionService";
    }

    /**
     * 添加关注记录
     */
    public boolean addAttention(String sourceAccount, String targetAccount, String userType){
        // Sends the same three properties as removeAttention and isAttention, so every pair-based
        // request has one shape.
        methodName="addAttention";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("sourceAccount", sourceAccount);
        request.addProperty("targetAccount", targetAccount);
        request.addProperty("userType", userType);

        Object response = invoke(request);
        return response==null ? false : (boolean)response;
    }

    /**
     * 删除关注
     */
    public boolean removeAttention(String sourceAccount, String targetAccount, String userType){
        methodName="removeAttention";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("sourceAccount", sourceAccount);
        request.addProperty("targetAccount", targetAccount);
        request.addProperty("userType", userType);

        Object response = invoke(request);
        return response==null ? false : (boolean)response;
    }

    /**
     * 根据用户账号以及用户账号下的userType查询关注信息
     */
    public List<Attention> getAttentionInfo(String account, String userType){
        methodName="getAttentionInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);

        Object response=invoke(request);
        // null here means invoke failed; an empty JSON array instead gives an empty list.
        if(response==null)
            return null;

        List<Attention> list=new ArrayList<Attention>();
        try {
            JSONArray array=new JSONArray(String.valueOf(response));
            for(int i=0;i<array.length();i++){
                list.add(parseAttention(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad element, leaving the list with the entries parsed
            // before it.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据用户账号以及用户账号下的userType查询粉丝
     */
    public List<Attention> getFansInfo(String account, String userType){
        // Same request and parsing path as getAttentionInfo; only the service method name differs.
        methodName="getFansInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);

        Object response=invoke(request);
        if(response==null)
            return null;

        List<Attention> list=new ArrayList<Attention>();
        try {
            JSONArray array=new JSONArray(String.valueOf(response));
            for(int i=0;i<array.length();i++){
                list.add(parseAttention(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据用户账号查询关注总数
     */
    public int countAttention(String account){
        methodName="countAttention";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);

        Object response = invoke(request);
        // A failed call reads as 0, the same value as an account with no follows.
        return response==null ? 0 : (int)response;
    }

    /**
     * 根据用户账号查询粉丝总数
     */
    public int countFans(String account){
        methodName="countFans";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);

        Object response = invoke(request);
        // As with countAttention, null from invoke becomes 0.
        return response==null ? 0 : (int)response;
    }

    /**
     * 根据用户账号和关注账号查询是否已经关注
     */
    public boolean isAttention(String sourceAccount,String targetAccount,String userType){
        methodName="isAttention";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("sourceAccount", sourceAccount);
        request.addProperty("targetAccount", targetAccount);
        request.addProperty("userType",userType);

        Object response = invoke(request);
        return response==null ? false : (boolean)response;
    }

    /**
     * Copies account, name, phone and score from one JSON element and builds the figure URL by
     * putting AppConfig.imageBaseUrl in front of figureUrl, so a figureUrl of "a.png" becomes
     * imageBaseUrl followed directly by "a.png".
     */
    private Attention parseAttention(JSONObject obj){
        Attention attention=null;
        try {
            attention=new Attention();
            attention.setAccountId(obj.getString("account"));
            attention.setFigure(AppConfig.imageBaseUrl + obj.getString("figureUrl"));
            attention.setName(obj.getString("name"));
            attention.setMobilePhone(obj.getString("mobilePhone"));
            // score is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException, which the JSONException handler below does not catch.
            float score=Float.parseFloat(obj.getString("score"));
            attention.setScore(score);
        } catch (JSONException e) {
            // On a missing key the Attention is still returned, holding only the fields set before
            // the error.
            e.printStackTrace();
        }
        return attention;
    }

}
