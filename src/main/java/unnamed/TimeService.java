/*
 * Asks the time service for the busy days of one account in a given month and turns the JSON array
 * reply into a list of day numbers, one per element's busyDay value. A null reply gives null
 * rather than an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 时间相关操作
 */
public class TimeService extends ServiceBase {

    public TimeService() {
        super();
        serviceName = "timeService";
    }

    /**
     * 获取指定月指定账号的繁忙天
     *
     * @param account      查询者，一个账号
     * @param yearAndMonth 年月
     */
    public List<Integer> getBusyDays(String account, String yearAndMonth) {
        methodName = "getBusyDateByMonth";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("yearAndMonth", yearAndMonth);
        Object response = invoke(request);

        List<Integer> result;
        if (response == null) {
            result = null;
        } else {
            // Created before parsing, so a bad element stops the loop and the days read so far are
            // returned.
            result = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(String.valueOf(response));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    result.add(jsonObject.getInt("busyDay"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
