/*
 * Client calls that read and edit a studio account on the remote service. The single-field edits
 * call updateField, which sends the account plus one property whose name the caller passes. The
 * image edits call updateImage, which sends the image reference and its type. Both helpers return
 * the Boolean reply, or false on a null reply. updatePassword, updateMobilePhone and
 * updateCityAndRegion build their own requests with the same reply rule, getDescriptionInfo
 * returns the reply text, and getDetailInfo parses a JSON object into a Studio.
 */
package unnamed;

import com.taldero.pojo.Studio;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class StudioService extends ServiceBase {

    public StudioService(){
        serviceName ="studioService";
    }

    //修改头像
    public boolean updateFigureUrl(String account, String figureUrl, String imageType) {
        // Goes through updateImage, which sends figureUrl under data and imageType under
        // imageType.
        return updateImage("updateFigureUrl",account,figureUrl,imageType);
    }

    //修改商户名称
    public boolean updateName(String account, String name) {
        // Each wrapper below passes a remote method name and a property name to updateField; here
        // the method is updateName and the property is name.
        return updateField("updateName",account,"name",name);
    }
    //修改联系人
    public boolean updateContacts(String account, String contacts) {
        // The remote method name passed is "updateContracts", not this method's name, while the
        // property name is contacts.
        return updateField("updateContracts",account,"contacts",contacts);
    }
    //修改联系电话
    public boolean updatePhone(String account, String phone) {
        return updateField("updatePhone",account,"phone",phone);
    }

    public boolean updateLicenseImageUrl(String account, String licenseImageUrl, String imageType) {
        return updateImage("updateLicenseImageUrl",account,licenseImageUrl,imageType);
    }

    //商户地址
    public boolean updateAddress(String account, String address) {
        return updateField("updateAddress",account,"address",address);
    }

    //商户支付宝账号
    public boolean updateAlipayAccount(String account, String alipayAccount) {
        return updateField("updateAlipayAccount",account,"alipayAccount",alipayAccount);
    }

    //商户邮箱
    public boolean updateMail(String account, String mail) {
        return updateField("updateMail",account,"mail",mail);
    }


    //修改简介
    public boolean updateIntroduction(String account, String introduction) {
        return updateField("updateIntroduction",account,"introduction",introduction);
    }

    //修改描述
    public boolean updateDescription(String account, String description) {
        return updateField("updateDescription",account,"description",description);
    }

    //修改密码
    public boolean updatePassword(String account, String oldPassword, String newPassword) {

        // Sends both passwords with the account. The reply must be a Boolean, and a null reply
        // gives false, the same result as a rejected change.
        methodName = "updatePassword";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("oldPassword", oldPassword);
        request.addProperty("newPassword", newPassword);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    //修改手机号
    public boolean updateMobilePhone(String account, String password, String mobilePhone, String msgCode) {
        // msgCode is passed through unchanged, together with the account password and the new
        // number.
        methodName = "updateMobilePhone";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("password", password);
        request.addProperty("mobilePhone", mobilePhone);
        request.addProperty("msgCode", msgCode);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    //修改城市
    public boolean updateCityAndRegion(String account, String city, String region) {
        // City and region go in one request. The reply must be a Boolean, and a null reply gives
        // false.
        methodName = "updateCityAndRegion";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("city", city);
        request.addProperty("region", region);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    //获取商户描述
    public String getDescriptionInfo(String account) {

        // Returns the reply's text, or null on a null reply.
        methodName = "getDescriptionInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        return result.toString();
    }

    public Studio getDetailInfo(String account) {

        // A null reply gives null. A JSONException stops the copying at the failing field, and the
        // partly filled Studio is returned, so every field after that one keeps its default.
        methodName = "getDetailInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        Studio studio = new Studio();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(result));
            studio.setAccountId(jsonObject.getString("account"));
            // An image path gets the base URL prefix only when it is not empty, so an empty path
            // stays empty rather than becoming the bare base URL.
            if (jsonObject.getString("figureUrl") != null && !jsonObject.getString("figureUrl").equals("")) {
                studio.setFigure(AppConfig.imageBaseUrl + jsonObject.getString("figureUrl"));
            } else {
                studio.setFigure("");
            }
            studio.setName(jsonObject.getString("name"));
            studio.setPassword(jsonObject.getString("password"));
            studio.setMobilePhone(jsonObject.getString("mobilePhone"));
            studio.setContacts(jsonObject.getString("contacts"));
            studio.setPhone(jsonObject.getString("phone"));
            if (jsonObject.getString("licenseImageUrl") != null && !jsonObject.getString("licenseImageUrl").equals("")) {
                studio.setLicenseImage(AppConfig.imageBaseUrl + jsonObject.getString("licenseImageUrl"));
            } else {
                studio.setLicenseImage("");
            }
            studio.setCity(jsonObject.getString("city"));
            studio.setRegion(jsonObject.getString("region"));
            studio.setAddress(jsonObject.getString("address"));
            // Coordinates arrive as strings. Empty text or text that is not a number gives 0.
            studio.setLongitude((float) jsonObject.optDouble("longitude", 0));
            studio.setLatitude((float) jsonObject.optDouble("latitude", 0));
            studio.setAliAccount(jsonObject.getString("alipayAccount"));
            studio.setMail(jsonObject.getString("mail"));
            studio.setIntroduction(jsonObject.getString("introduction"));
            studio.setStatus(jsonObject.getString("status"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return studio;
    }

    private boolean updateField(String method, String account , String columnName, String data){

        // methodName takes the given remote method name, and columnName becomes the property name.
        // For example, updateName sends method updateName with the properties account and name.
        // The reply must be a Boolean, or the cast throws ClassCastException.
        methodName = method;
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty(columnName, data);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    private boolean updateImage(String method, String account , String imageUrl, String linkType){

        // Like updateField, but with the fixed property names data and imageType for the image
        // reference and its type.
        methodName = method;
        SoapObject request = new SoapObject(namespace,methodName);
        request.addProperty("account", account);
        request.addProperty("data", imageUrl);
        request.addProperty("imageType", linkType);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }
}
