/*
 * Client calls for searching listings and for reading one user profile. The three list queries
 * send the same seven filter and paging properties under different remote method names. All three
 * share parseCategoryDisplays, which turns the JSON array reply into CategoryDisplay objects with
 * display-ready price and image URL text. getUserInfoByAccount parses a single JSON object
 * instead. A null reply gives null in each case, and parse errors give partial results rather than
 * null.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.taldero.pojo.CategoryDisplay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SearchService extends ServiceBase {

    public SearchService() {
        serviceName = "searchService";
    }

    //获取影棚列表
    public ArrayList<CategoryDisplay> getStudioInfoByConditions(String city, String name,String categoryId, String region,
                   String orderField, int pageIndex, int pageSize) {

        // pageIndex is sent as offset and pageSize as rows, both unchanged; no conversion between
        // a page number and a row offset happens here.
        methodName = "getStudioInfoByConditions";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("city", city);
        request.addProperty("name", name);
        request.addProperty("categoryId", categoryId);
        request.addProperty("region", region);
        request.addProperty("orderField", orderField);
        request.addProperty("offset", pageIndex);
        request.addProperty("rows", pageSize);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        return parseCategoryDisplays(result);
    }

    //获取摄影师列表
    public ArrayList<CategoryDisplay> getPhotographerInfoByCategoryConditions(String city, String name,String categoryId, String region,
                                       String orderField, int pageIndex, int pageSize) {

        // Identical to getStudioInfoByConditions except for the remote method name.
        methodName = "getPhotographerInfoByCategoryConditions";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("city", city);
        request.addProperty("name", name);
        request.addProperty("categoryId", categoryId);
        request.addProperty("region", region);
        request.addProperty("orderField", orderField);
        request.addProperty("offset", pageIndex);
        request.addProperty("rows", pageSize);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        return parseCategoryDisplays(result);
    }

    //获取模特列表
    public ArrayList<CategoryDisplay> getModelInfoByCategoryConditions(String city, String name,String categoryId, String region,
                       String orderField, int pageIndex, int pageSize) {

        // Identical to getStudioInfoByConditions except for the remote method name.
        methodName = "getModelInfoByCategoryConditions";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("city", city);
        request.addProperty("name", name);
        request.addProperty("categoryId", categoryId);
        request.addProperty("region", region);
        request.addProperty("orderField", orderField);
        request.addProperty("offset", pageIndex);
        request.addProperty("rows", pageSize);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        return parseCategoryDisplays(result);
    }

    /**
     * Never returns null. A JSON error or a score that is no number stops the loop and keeps only
     * the entries already added.
     */
    @NonNull
    private ArrayList<CategoryDisplay> parseCategoryDisplays(Object result) {
        ArrayList<CategoryDisplay> list = new ArrayList<CategoryDisplay>();
        try {
            JSONArray jsonArray = new JSONArray(String.valueOf(result));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CategoryDisplay categoryDisplay = new CategoryDisplay();
                categoryDisplay.setAccount(jsonObject.getString("account"));
                categoryDisplay.setName(jsonObject.getString("name"));
                categoryDisplay.setMobilePhone(jsonObject.getString("mobilePhone"));
                // The price text is wrapped for display, so a price of "200" becomes "￥200起".
                categoryDisplay.setPrice("￥" + jsonObject.getString("price") + "起");
                categoryDisplay.setImageUrl(AppConfig.imageBaseUrl + jsonObject.getString("figureUrl"));
                categoryDisplay.setRegion(jsonObject.getString("region"));

                // Coordinates, category, level and access level are optional and set only when
                // their key exists. A present value that getDouble or getInt cannot read throws
                // JSONException and ends the loop.
                if(jsonObject.has("longitude")){
                    categoryDisplay.setLongitude(jsonObject.getDouble("longitude"));
                }
                if(jsonObject.has("latitude")){
                    categoryDisplay.setLatitude(jsonObject.getDouble("latitude"));
                }

                categoryDisplay.setUserType(jsonObject.getString("userType"));

                // An empty score gives a rate of 0, and otherwise the text is parsed, so "4.5"
                // gives 4.5. A missing score key takes the else branch, where getString throws
                // JSONException, so an element without a score ends the list at that point.
                if (jsonObject.has("score") && jsonObject.getString("score").isEmpty()) {
                    categoryDisplay.setRate(0);
                } else {
                    categoryDisplay.setRate(Float.parseFloat(jsonObject.getString("score")));
                }

                if (jsonObject.has("categoryId")) {
                    categoryDisplay.setCategoryId(jsonObject.getInt("categoryId"));
                }

                if (jsonObject.has("category")) {
                    categoryDisplay.setCategoryName(jsonObject.getString("category"));
                }

                if(jsonObject.has("level") ){
                    categoryDisplay.setLevel(jsonObject.getInt("level"));
                }

                if(jsonObject.has("accessLevel") ){
                    categoryDisplay.setAccessLevel(jsonObject.getInt("accessLevel"));
                }

                // An element is added only after all of its fields parse, so the returned list
                // never holds a half-filled entry.
                list.add(categoryDisplay);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return list;
    }

    //根据账号获取用户信息
    public CategoryDisplay getUserInfoByAccount(String account, String userType) {

        // Reads one profile from a JSON object reply. A null reply gives null. Any parse error is
        // caught, and the partly filled CategoryDisplay is still returned.
        methodName = "getUserInfoByAccount";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        CategoryDisplay categoryDisplay = new CategoryDisplay();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(result));

            categoryDisplay.setAccount(jsonObject.getString("account"));
            categoryDisplay.setName(jsonObject.getString("name"));
            categoryDisplay.setMobilePhone(jsonObject.getString("mobilePhone"));
            // An empty figureUrl gives an empty image URL instead of the bare base URL.
            if (jsonObject.getString("figureUrl") != null && !jsonObject.getString("figureUrl").equals("")) {
                categoryDisplay.setImageUrl(AppConfig.imageBaseUrl + jsonObject.getString("figureUrl"));
            } else {
                categoryDisplay.setImageUrl("");
            }

            categoryDisplay.setUserType(jsonObject.getString("userType"));
            categoryDisplay.setRegion(jsonObject.getString("region"));

            // Same score rule as in parseCategoryDisplays: empty gives 0, and a missing key
            // throws, leaving the rate unset.
            if (jsonObject.has("score") && jsonObject.getString("score").isEmpty()) {
                categoryDisplay.setRate(0);
            } else {
                categoryDisplay.setRate(Float.parseFloat(jsonObject.getString("score")));
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return categoryDisplay;
    }

}
