/*
 * Wraps the style web-service operations: each public method stores its operation name in the
 * inherited methodName field, builds a SoapObject under the shared namespace with the arguments as
 * named properties, and passes it to invoke. The add, update and delete calls turn the reply into
 * a boolean, and a null reply counts as false. getStyles reads the reply as a JSON array and hands
 * each element to parseStyle, which maps it onto a Style, prefixes the image path and trims both
 * prices to two decimals. Because methodName is an instance field, each call must set it before it
 * builds the request.
 */
package unnamed;

import com.taldero.pojo.Style;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 样片相关接口
 */
public class StyleService extends ServiceBase {

    public StyleService() {
        super();
        // Assigned after super() so this name is the one left in place for every request this
        // instance sends.
        serviceName = "styleService";
    }

    /**
     * 新增样片
     *
     * @param style 样片实例
     * @return true: 成功
     */
    public boolean addStyle(Style style) {
        // methodName is shared instance state; it is set first because the SoapObject on the next
        // line takes its operation name from it.
        methodName = "addStyleInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        // These property names are the keys the operation receives; addStyle sends no styleId,
        // unlike updateStyle.
        request.addProperty("account", style.getAccountId());
        request.addProperty("imageUrl", style.getStyleImage());
        request.addProperty("categoryId", style.getCategoryId());
        request.addProperty("name", style.getStyleName());
        request.addProperty("primePrice", style.getPrimePrice());
        request.addProperty("discountPrice", style.getDiscountPrice());
        request.addProperty("unit", style.getUnit());
        request.addProperty("description", style.getDescription());
        request.addProperty("userType", style.getUserType());
        Object response = invoke(request);
        // The && short-circuits, so a null reply gives false without reaching the cast; a non-null
        // reply must be a Boolean, or the cast throws ClassCastException.
        return response != null && (boolean) response;
    }

    /**
     * 更新样片
     *
     * @param style 样片实例
     * @return true: 成功
     */
    public boolean updateStyle(Style style) {
        methodName = "updateStyleInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        // Same properties as addStyle plus styleId, which picks the record to change.
        request.addProperty("styleId", style.getStyleId());
        request.addProperty("account", style.getAccountId());
        request.addProperty("imageUrl", style.getStyleImage());
        request.addProperty("categoryId", style.getCategoryId());
        request.addProperty("name", style.getStyleName());
        request.addProperty("primePrice", style.getPrimePrice());
        request.addProperty("discountPrice", style.getDiscountPrice());
        request.addProperty("unit", style.getUnit());
        request.addProperty("description", style.getDescription());
        request.addProperty("userType", style.getUserType());
        Object response = invoke(request);
        return response != null && (boolean) response;
    }

    /**
     * 删除样片
     *
     * @param account  用户账号
     * @param userType 用户类型
     * @param styleId  样品id
     * @return true: 成功
     */
    public boolean deleteStyleById(String account, String userType, int styleId) {
        methodName = "deleteStyleInfoById";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        request.addProperty("styleId", styleId);
        Object response = invoke(request);
        return response != null && (boolean) response;
    }

    /**
     * 获取样片列表
     *
     * @param account  用户账号
     * @param userType 用户类型
     * @param status   样片状态
     * @return 样片列表
     */
    public ArrayList<Style> getStyles(String account, String userType, String status) {
        // Stays null when the reply is null, so callers can tell a failed call from an empty list.
        ArrayList<Style> result = null;
        methodName = "getStyleInfo";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        request.addProperty("status", status);
        Object response = invoke(request);
        if (response != null) {
            // Created before parsing, so a JSONException part way through returns the styles
            // parsed so far, and a reply that is not a JSON array returns an empty list.
            result = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(String.valueOf(response));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // parseStyle can throw NumberFormatException on a non-numeric price; nothing
                    // here catches it, so it leaves getStyles.
                    result.add(parseStyle(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取样品描述
     *
     * @param account  用户账号
     * @param userType 用户类型
     * @param styleId  样品id
     * @return 样品描述
     */
    public String getStyleDescriptionById(String account, String userType, int styleId) {
        String result = null;
        methodName = "getStyleDescriptionById";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        request.addProperty("styleId", styleId);
        Object response = invoke(request);
        if (response != null) {
            // Any non-null reply is returned as its toString text; a null reply gives null.
            result = response.toString();
        }
        return result;
    }

    /**
     * 把服务器返回的JSON解析为Style对象
     *
     * @param source JSON数据
     * @return Style对象
     */
    private Style parseStyle(JSONObject source) {
        Style result = null;
        try {
            // Created before any field is read; if a key is missing, the JSONException is caught
            // and this Style is returned with only the fields set before it.
            result = new Style();
            result.setStyleId(source.getInt("id"));
            result.setAccountId(source.getString("account"));
            result.setStyleName(source.getString("name"));
            // The server's imageUrl is joined onto the configured image base URL, so the Style
            // holds the combined address.
            result.setStyleImage(AppConfig.imageBaseUrl + source.getString("imageUrl"));
            result.setCategoryId(source.getInt("categoryId"));
            result.setCategoryName(source.getString("categoryName"));
            // Locale.US fixes '.' as the decimal separator so Float.parseFloat can read the text
            // back; the pattern keeps two decimals, e.g. "3.14159" becomes "3.14" and 0.5 becomes
            // ".50", and both parse back to a float.
            DecimalFormat decimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
            String p = decimalFormat.format(Float.parseFloat(source.getString("primePrice")));//format 返回的是字符串
            String d = decimalFormat.format(Float.parseFloat(source.getString("discountPrice")));
            // Parsing back to float drops the padding again, so 12.5 is stored as 12.5; the round
            // trip only trims extra decimals.
            result.setPrimePrice(Float.parseFloat(p));
            result.setDiscountPrice(Float.parseFloat(d));
            result.setUnit(source.getString("unit"));
            result.setUserType(source.getString("userType"));
            result.setDescription(source.getString("description"));
            result.setStatus(source.getString("status"));
            result.setRefuseReason(source.getString("refuseReason"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
