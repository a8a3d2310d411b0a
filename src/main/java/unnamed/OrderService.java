/*
 * Client calls for the order and appointment remote service. Each public method writes the
 * inherited methodName field, builds a SoapObject under the inherited namespace with its arguments
 * as properties, and passes it to the inherited invoke. The reply then becomes a plain result: a
 * Boolean cast for status changes, text for order creation, OrderMaster lists parsed from a JSON
 * array by parseOrderMaster for the paged queries, and string-to-int maps for the two counting
 * calls. A null reply becomes "error", false or null depending on the return type. methodName is
 * instance state rewritten on every call, so each method sets it before building its SoapObject.
 */
package unnamed;

import android.util.Log;

import com.taldero.pojo.OrderMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class OrderService extends ServiceBase {

    /**
     * Sets the inherited serviceName once; unlike methodName, no method here changes it
     * afterwards.
     */
    public OrderService() {
        serviceName = "orderService";
    }

    /**
     * Sends one order with its detail rows. The rows are serialized by JsonUtil.toJson into a
     * single string sent as detailData, and logged at warning level under the tag detailData. The
     * reply's text is returned as is. A null reply gives the literal "error", which a caller
     * cannot tell apart from a server reply of the same text.
     */
    public String addOrderInfo(String sourceAccount, String remarkAccount, String userType,float orderTotalMoney,List<Map<String, Object>> list) {
        String detailData=JsonUtil.toJson(list);
        Log.w("detailData", detailData);
        methodName = "addOrderInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("sourceAccount", sourceAccount);
        request.addProperty("remarkAccount", remarkAccount);
        request.addProperty("userType", userType);
        request.addProperty("orderTotalMoney", orderTotalMoney);
        request.addProperty("detailData", detailData);

        Object result = invoke(request);
        if (result == null) {
            return "error";
        }
        return result.toString();
    }

    /**
     * Sends the new status for one appointment. The reply must be a Boolean, or the cast throws
     * ClassCastException. A null reply gives false, so a failed call and a refused update look the
     * same to the caller.
     */
    public boolean updateAppointmentStatus(String id, String account, String status) {

        methodName = "updateAppointmentStatus";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("status", status);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Same request shape and reply rule as updateAppointmentStatus, but under the remote method
     * updateOrderStatus.
     */
    public boolean updateOrderStatus(String id, String account, String status) {

        methodName = "updateOrderStatus";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("status", status);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Fetches one page of appointments matching the filters and parses the reply as a JSON array
     * of order records. A null reply gives null, while an empty array gives an empty list. If the
     * text is not a JSON array, or an element is not an object, the JSONException ends the loop
     * and the entries already added are returned. A NumberFormatException or
     * StringIndexOutOfBoundsException from parseOrderMaster is not caught here and leaves the
     * method.
     */
    public List<OrderMaster> getAppointmentInfoByPage(String account, String userType, String status,
                                                   String orderTime, String appointStartTime, String appointEndTime, String searchFilter, int pageIndex, int pageSize) {

        methodName = "getAppointmentInfoByPage";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        request.addProperty("status", status);
        request.addProperty("orderTime", orderTime);
        request.addProperty("appointStartTime", appointStartTime);
        request.addProperty("appointEndTime", appointEndTime);
        request.addProperty("searchFilter", searchFilter);
        request.addProperty("pageIndex", pageIndex);
        request.addProperty("pageSize", pageSize);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        List<OrderMaster> list = new ArrayList<OrderMaster>();
        try {
            // String.valueOf lets a reply object of any type be parsed through its text.
            JSONArray jsonArray = new JSONArray(String.valueOf(result));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(parseOrderMaster(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same filters, paging and parsing as getAppointmentInfoByPage, but under the remote method
     * getOrderInfoByPage.
     */
    public List<OrderMaster> getOrderInfoByPage(String account, String userType, String status,
                                                   String orderTime, String appointStartTime, String appointEndTime, String searchFilter, int pageIndex, int pageSize) {

        methodName = "getOrderInfoByPage";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        request.addProperty("status", status);
        request.addProperty("orderTime", orderTime);
        request.addProperty("appointStartTime", appointStartTime);
        request.addProperty("appointEndTime", appointEndTime);
        request.addProperty("searchFilter", searchFilter);
        request.addProperty("pageIndex", pageIndex);
        request.addProperty("pageSize", pageSize);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        List<OrderMaster> list = new ArrayList<OrderMaster>();
        try {
            JSONArray jsonArray = new JSONArray(String.valueOf(result));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(parseOrderMaster(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Copies one JSON order record into an OrderMaster. The object is created before any field is
     * read, so a missing or mistyped field does not give null. The JSONException is caught, every
     * later setter is skipped, and the partly filled object is returned, which the caller still
     * adds to its list.
     */
    private OrderMaster parseOrderMaster(JSONObject jsonObject){
        OrderMaster orderMaster = null;
        try {
            orderMaster = new OrderMaster();

            orderMaster.setId(jsonObject.getString("id"));
            orderMaster.setSourceAccountId(jsonObject.getString("sourceAccount"));
            orderMaster.setRemarkAccountId(jsonObject.getString("remarkAccount"));
            orderMaster.setAccountName(jsonObject.getString("name"));
            orderMaster.setStyleId(jsonObject.getInt("styleId"));
            orderMaster.setStyleName(jsonObject.getString("styleName"));
            // Prices arrive as text and go through Float.parseFloat. Text that is not a number
            // throws NumberFormatException, which the JSONException catch below does not handle.
            orderMaster.setPrimePrice(Float.parseFloat(jsonObject.getString("primePrice")));
            orderMaster.setDiscountPrice(Float.parseFloat(jsonObject.getString("discountPrice")));
            orderMaster.setPrice(Float.parseFloat(jsonObject.getString("price")));
            // The stored path becomes a full URL by prefixing AppConfig.imageBaseUrl.
            orderMaster.setStyleImageUrl(AppConfig.imageBaseUrl + jsonObject.getString("styleImage"));
            orderMaster.setStyleUnit(jsonObject.getString("unit"));
            orderMaster.setQuantity(jsonObject.getInt("quantity"));
            orderMaster.setOrderTotalMoney(Float.parseFloat(jsonObject.getString("orderTotalMoney")));
            orderMaster.setStatus(jsonObject.getString("status"));
            orderMaster.setCommentStatus(jsonObject.getBoolean("commentStatus"));
            // Only the first 16 characters of each date text are kept. Text shorter than 16
            // characters throws StringIndexOutOfBoundsException, which is not caught.
            orderMaster.setCreatedDate(jsonObject.getString("createDate").substring(0, 16));
            orderMaster.setAppointmentDate(jsonObject.getString("appointmentDate").substring(0, 16));
            orderMaster.setUserType(jsonObject.getString("userType"));
            orderMaster.setMobilePhone(jsonObject.getString("mobilePhone"));
            orderMaster.setFigureUrl(jsonObject.getString("figureUrl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderMaster;

    }

    /**
     * Asks for per-key appointment counts and copies each key of the JSON object reply into a map
     * of ints. A null reply gives null, and an empty object gives an empty map. If the text is not
     * a JSON object, or getInt cannot read any one value as an int, the whole map is dropped and
     * null is returned rather than a partial map.
     */
    public Map<String,Integer> calculateAppointment(String account, String userType) {

        methodName = "calculateAppointment";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);

        Object result = invoke(request);
        if (result == null || result == "null") {
            return null;
        }
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(result));
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Integer value = jsonObject.getInt(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Same parsing and null rules as calculateAppointment, sending only the account to the remote
     * method calculateOrder.
     */
    public Map<String,Integer> calculateOrder(String account) {

        methodName = "calculateOrder";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);

        Object result = invoke(request);
        if (result == null || result == "null") {
            return null;
        }
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(result));
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Integer value = jsonObject.getInt(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Sends the cancel reason for one order. The reply must be a Boolean, and a null reply gives
     * false.
     */
    public boolean applyCancelOrder(String id, String account, String reason){

        methodName = "applyCancelOrder";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("reason", reason);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

}
