/*
 * Client for user-account operations: profile edits, password and phone changes, photographer and
 * model roles, qualification descriptions, approval status and identity checks. Each call sets the
 * inherited methodName, builds a SoapObject under the shared namespace, adds named properties and
 * passes it to invoke. Single-field updates go through updateField and the avatar upload through
 * sendImageUpdate. The four description getters set methodName and then call fetchDescription,
 * which reads that field instead of taking a parameter. Boolean operations return false on a null
 * reply, while the profile readers parse a JSON object reply into User, Photographer, Model or
 * ApprovalStatus objects.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.taldero.pojo.Model;
import com.taldero.pojo.Photographer;
import com.taldero.pojo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 用户相关接口
 */
public class UserService extends ServiceBase {


    public UserService() {
        super();
        // Assigned after super() so this name is the one left in place for this instance's
        // requests.
        serviceName = "userService";
    }

    /**
     * 更新头像url
     *
     * @param account   账号
     * @param data      图片数据
     * @param imageType 图片类型
     * @return true: 成功
     */
    public boolean updateFigureUrl(String account, String data, String imageType) {
        // The avatar goes through sendImageUpdate, which sends account, data and imageType in one
        // request.
        return sendImageUpdate("updateFigureUrl", account, data, imageType);
    }

    /**
     * 修改用户名字
     *
     * @param account 账号
     * @param name    新名字
     * @return true: 成功
     */
    public boolean updateName(String account, String name) {
        // updateField sets methodName and sends the account plus one named property; here the
        // property is name.
        return updateField("updateName", account, "name", name);
    }

    /**
     * 修改用户性别
     *
     * @param account 账号
     * @param gender  性别
     * @return true: 成功
     */
    public boolean updateGender(String account, String gender) {
        return updateField("updateGender", account, "gender", gender);
    }

    /**
     * 修改用户生日
     *
     * @param account  账号
     * @param birthday 生日日期
     * @return true: 成功
     */
    public boolean updateBirthday(String account, String birthday) {
        return updateField("updateBirthday", account, "birthday", birthday);
    }

    /**
     * 更新密码
     *
     * @param account     登录名
     * @param oldPassword 老密码
     * @param newPassword 新密码
     * @return true: 更新成功
     */
    public boolean updatePassword(String account, String oldPassword, String newPassword) {
        // Starts false, so a null reply reports failure; a non-null reply must be a Boolean for
        // the cast to succeed.
        boolean result = false;
        methodName = "updatePassword";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("oldPassword", oldPassword);
        request.addProperty("newPassword", newPassword);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 修改用户手机号码
     *
     * @param account     账号
     * @param password    密码
     * @param mobilePhone 新手机号
     * @param msgCode     发到新手机号的短信验证码
     * @return true: 成功
     */
    public boolean updateMobilePhone(String account, String password, String mobilePhone, String msgCode) {
        boolean result = false;
        methodName = "updateMobilePhone";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("password", password);
        request.addProperty("mobilePhone", mobilePhone);
        // All four values travel in one request, so the password and the code go together with the
        // new number.
        request.addProperty("msgCode", msgCode);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 更新城市和区域
     *
     * @param account 账号
     * @param city    市
     * @param region  区
     * @return true：更新成功
     */
    public boolean updateCityAndRegion(String account, String city, String region) {
        // Same pattern as updatePassword: false on a null reply, otherwise the Boolean the server
        // returns.
        boolean result = false;
        methodName = "updateCityAndRegion";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("city", city);
        request.addProperty("region", region);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 修改邮箱
     *
     * @param account 账号
     * @param mail    新的邮箱
     * @return true：更新成功
     */
    public boolean updateMail(String account, String mail) {
        return updateField("updateMail", account, "mail", mail);
    }

    /**
     * 更新支付宝账号
     *
     * @param account       账号
     * @param alipayAccount 支付宝账号
     * @return true 修改成功
     */
    public boolean updateAlipayAccount(String account, String alipayAccount) {
        return updateField("updateAlipayAccount", account, "alipayAccount", alipayAccount);
    }

    /**
     * 获取用户简单资料
     *
     * @param account 账号
     * @return User对象
     */
    public User getSimpleInfo(String account) {
        User result = null;
        methodName = "getSimpleInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        // Besides a null reply, the literal text "null" and an empty string also count as no user,
        // so result stays null.
        if (response != null && !String.valueOf(response).equals("null") &&
                !String.valueOf(response).equals("")) {
            // Created before parsing; a missing key ends the try block and the User is returned
            // with only the fields set up to that point.
            result = new User();
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                // An empty figureUrl becomes "" instead of the bare base URL, so callers can test
                // for no avatar.
                if (jsonObject.getString("figureUrl") != null &&
                        !jsonObject.getString("figureUrl").equals("")) {
                    result.setFigure(AppConfig.imageBaseUrl + jsonObject.getString("figureUrl"));
                } else {
                    result.setFigure("");
                }
                result.setName(jsonObject.getString("name"));
                result.setMobilePhone(jsonObject.getString("mobilePhone"));
                result.setIsPhotographer(jsonObject.getBoolean("isPhotographer"));
                result.setIsModel(jsonObject.getBoolean("isModel"));
                // identityUrl is stored as sent, without the image base URL that getDetailInfo
                // prepends.
                result.setIdentityUrl(jsonObject.getString("identityUrl"));
                result.setLevel(jsonObject.getInt("level"));
                result.setIdentityStatus(jsonObject.getString("identityStatus"));
                result.setIdentityReason(jsonObject.getString("identityReason"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 查看用户详细资料
     *
     * @param account 账号
     * @return 用户信息
     */
    public User getDetailInfo(String account) {
        User user = null;
        methodName = "getDetailInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        // A null response gives null, and so does a "null" or empty body, which fails in the
        // JSONObject constructor before the User is made.
        if (response == null) {
            user = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                // Made after the JSON parses, so only a valid object yields a User; a missing key
                // later still returns it with the fields set so far.
                user = new User();
                if (jsonObject.getString("figureUrl") != null &&
                        !jsonObject.getString("figureUrl").equals("")) {
                    user.setFigure(AppConfig.imageBaseUrl + jsonObject.getString("figureUrl"));
                } else {
                    user.setFigure("");
                }
                user.setName(jsonObject.getString("name"));
                user.setMobilePhone(jsonObject.getString("mobilePhone"));
                user.setGender(jsonObject.getString("gender"));
                user.setMail(jsonObject.getString("mail"));
                user.setBirthday(jsonObject.getString("birthday"));
                user.setCity(jsonObject.getString("city"));
                user.setRegion(jsonObject.getString("region"));
                // The server's alipayAccount key maps to the User's aliAccount property.
                user.setAliAccount(jsonObject.getString("alipayAccount"));
                user.setIsPhotographer(jsonObject.getBoolean("isPhotographer"));
                user.setIsModel(jsonObject.getBoolean("isModel"));
                // Same empty-string rule as figureUrl: a blank identityUrl stays "" rather than
                // becoming the bare base URL.
                if (jsonObject.getString("identityUrl") != null &&
                        !jsonObject.getString("identityUrl").equals("")) {
                    user.setIdentityUrl(AppConfig.imageBaseUrl + jsonObject.getString("identityUrl"));
                } else {
                    user.setIdentityUrl("");
                }
                user.setLevel(jsonObject.getInt("level"));
                user.setIdentityStatus(jsonObject.getString("identityStatus"));
                user.setIdentityReason(jsonObject.getString("identityReason"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * 开通摄影师
     *
     * @param account 账号
     * @return true：开通成功
     */
    public boolean openPhotographer(String account) {
        // Starts false; a null reply leaves it false, the same value a refusal returns.
        boolean result = false;
        methodName = "openPhotographer";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 关闭摄影师
     *
     * @param account 账号
     * @return true：关闭成功
     */
    public boolean closePhotographer(String account) {
        // Mirrors openPhotographer, but with the closePhotographer operation.
        boolean result = false;
        methodName = "closePhotographer";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 按当前设置的方法名获取资质说明
     *
     * @param account 账号
     * @return 资质说明
     */
    @Nullable
    private String fetchDescription(String account) {
        // Null when the reply is null; otherwise the reply's toString text.
        String result = null;
        // No methodName is set here: the request uses whatever the caller stored, so each public
        // getter must assign it first; a direct call would repeat the previous operation.
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            result = response.toString();
        }
        return result;
    }

    /**
     * 获取摄影师资质说明
     *
     * @param account 账号
     * @return 摄影师资质说明
     */
    public String getPhotographerDescription(String account) {
        // Assigned before fetchDescription, which builds its request from this field.
        methodName = "getPhotographerDescriptionInfo";
        return fetchDescription(account);
    }

    /**
     * 获取摄影师修改状态中的资质说明
     *
     * @param account 账号
     * @return 摄影师修改状态中的资质说明
     */
    public String getPhotographerTempDescription(String account) {
        // Differs from getPhotographerDescription only in the operation name it stores.
        methodName = "getPhotographerTempDescriptionInfo";
        return fetchDescription(account);
    }

    /**
     * 获取摄影师简单信息
     *
     * @param account 账号
     * @return 摄影师信息
     */
    public Photographer getSimplePhotographer(String account) {
        Photographer photographer = null;
        methodName = "getSimplePhotographerInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            // Filled in a local first; photographer is assigned only after every field parses, so
            // any failure returns null instead of a partial object.
            Photographer parsed = new Photographer();
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                parsed.setEquipment(jsonObject.getString("equipment"));
                // score arrives as a string. A non-numeric value also yields null.
                parsed.setScore(Float.parseFloat(jsonObject.getString("score")));
                photographer = parsed;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return photographer;
    }

    /**
     * 更新摄影设备列表
     *
     * @param account   账号
     * @param equipment 设备列表
     * @return true: 更新成功
     */
    public boolean updateEquipment(String account, String equipment) {
        return updateField("updateEquipmentInfo", account, "equipment", equipment);
    }

    /**
     * 更新摄影师资质说明
     *
     * @param account         账号
     * @param tempDescription 资质说明
     * @return true: 更新成功
     */
    public boolean updatePhotographerDescription(String account, String tempDescription) {
        return updateField("updatePhotographerDescriptionInfo", account, "tempDescription", tempDescription);
    }

    /**
     * 开通模特
     *
     * @param account 账号
     * @return true：开通成功
     */
    public boolean openModel(String account) {
        boolean result = false;
        methodName = "openModel";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 关闭模特
     *
     * @param account 账号
     * @return true：关闭成功
     */
    public boolean closeModel(String account) {
        boolean result = false;
        methodName = "closeModel";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 获取模特资质说明
     *
     * @param account 账号
     * @return 模特资质说明
     */
    public String getModelDescription(String account) {
        // Set before fetchDescription for the same reason as the photographer getters.
        methodName = "getModelDescriptionInfo";
        return fetchDescription(account);
    }

    /**
     * 获取模特修改状态中的资质说明
     *
     * @param account 账号
     * @return 模特修改状态中的资质说明
     */
    public String getModelTempDescription(String account) {
        methodName = "getModelTempDescriptionInfo";
        return fetchDescription(account);
    }

    /**
     * 获取模特简单信息
     *
     * @param account 账号
     * @return 模特信息
     */
    public Model getSimpleModel(String account) {
        Model model = null;
        methodName = "getSimpleModelInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        Object response = invoke(request);
        if (response != null) {
            // As in getSimplePhotographer, the Model is returned only once all six values parse.
            Model parsed = new Model();
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                // A missing measurement key throws JSONException, which leaves model null.
                parsed.setHeight(jsonObject.getInt("height"));
                parsed.setWeight(jsonObject.getInt("weight"));
                parsed.setChestline(jsonObject.getInt("chestline"));
                parsed.setWaistline(jsonObject.getInt("waistline"));
                parsed.setHipline(jsonObject.getInt("hipline"));
                // score arrives as a string. A non-numeric value also yields null.
                parsed.setScore(Float.parseFloat(jsonObject.getString("score")));
                model = parsed;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * 获取申请状态
     *
     * @param producer  账号
     * @param tableName 表名
     * @return ApprovalStatus
     */
    public ApprovalStatus getProducerApprovalStatus(String producer, String tableName) {
        ApprovalStatus approvalStatus = null;
        methodName = "getProducerApprovalStatus";
        SoapObject request = new SoapObject(namespace, methodName);
        // The producer argument is sent under the property name account.
        request.addProperty("account", producer);
        request.addProperty("tableName", tableName);
        Object response = invoke(request);
        if (response != null) {
            // Assigned to approvalStatus only after both fields parse, so a missing key returns
            // null.
            ApprovalStatus parsed = new ApprovalStatus();
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                parsed.setStatus(jsonObject.getString("status"));
                parsed.setRefuseReason(jsonObject.getString("refuseReason"));
                approvalStatus = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return approvalStatus;
    }

    /**
     * 更新模特身高
     *
     * @param account 账号
     * @param height  新身高
     * @return true：更新成功
     */
    public boolean updateModelHeight(String account, int height) {
        // updateField takes the value as Object, so the int goes in as-is; e.g. 175 is sent as
        // height=175 to updateModelHeightInfo.
        return updateField("updateModelHeightInfo", account, "height", height);
    }

    /**
     * 更新模特体重
     *
     * @param account 账号
     * @param weight  体重
     * @return true：更新成功
     */
    public boolean updateModelWeight(String account, int weight) {
        return updateField("updateModelWeightInfo", account, "weight", weight);
    }

    /**
     * 更新模特三围
     *
     * @param account   账号
     * @param chestline 胸围
     * @param waistline 腰围
     * @param hipline   臀围
     * @return true: 更新成功
     */
    public boolean updateModelBWH(String account, int chestline, int waistline, int hipline) {
        // The three measurements go in one request, unlike height and weight, which use
        // updateField.
        boolean result = false;
        methodName = "updateModelBWHInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("chestline", chestline);
        request.addProperty("waistline", waistline);
        request.addProperty("hipline", hipline);
        Object response = invoke(request);
        if (response != null) {
            result = (boolean) response;
        }
        return result;
    }

    /**
     * 更新模特资质说明
     *
     * @param account         账号
     * @param tempDescription 资质说明
     * @return true: 更新成功
     */
    public boolean updateModelDescription(String account, String tempDescription) {
        return updateField("updateModelDescriptionInfo", account, "tempDescription", tempDescription);
    }

    /**
     * 获取手机号码
     *
     * @param account  账号
     * @param userType 用户类型
     * @return 电话号码，失败时返回"error"
     */
    public String getMobilePhone(String account, String userType) {
        methodName = "getMobilePhoneByAccountAndUserType";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        Object response = invoke(request);
        // A null or empty reply returns the string "error", so callers must compare against it
        // rather than check for null.
        return (response == null || response.toString().isEmpty()) ? "error" : response.toString();
    }

    /**
     * 用户身份认证
     *
     * @param account     账号
     * @param identityUrl 用户上传身份图片路径
     * @return true 保存成功
     */
    public boolean updateIdentity(String account, String identityUrl) {
        methodName = "updateIdentityInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("identityUrl", identityUrl);
        Object response = invoke(request);
        return response != null && (boolean) response;
    }

    /**
     * 检查消费者的等级
     *
     * @param consumer 消费者账号
     * @param producer 生产者账号
     * @param userType 用户类型
     * @return true: 检查通过
     */
    public boolean checkLevel(String consumer, String producer, String userType) {
        methodName = "checkLevel";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("consumer", consumer);
        request.addProperty("producer", producer);
        request.addProperty("userType", userType);
        Object response = invoke(request);
        return response != null && (boolean) response;
    }

    //一般数据的更新
    private boolean updateField(String methodName, String account, String fieldName, Object value) {
        // The parameter shadows the field, so this. is needed; without it the field keeps the
        // previous operation name and the request goes to that operation instead.
        this.methodName = methodName;
        SoapObject request = new SoapObject(namespace, this.methodName);
        request.addProperty("account", account);
        // fieldName becomes the property key, e.g. updateMail adds the property mail with the new
        // address.
        request.addProperty(fieldName, value);
        Object response = invoke(request);
        // Null reply gives false; otherwise the reply must be a Boolean for the cast.
        return response != null && (boolean) response;
    }

    //图片更新
    private boolean sendImageUpdate(String methodName, String account, String data, String imageType) {
        // Same shadowing as updateField: the field is set from the parameter before the request is
        // built.
        this.methodName = methodName;
        SoapObject request = new SoapObject(namespace, this.methodName);
        request.addProperty("account", account);
        request.addProperty("data", data);
        request.addProperty("imageType", imageType);
        Object response = invoke(request);
        return response != null && (boolean) response;
    }

}
