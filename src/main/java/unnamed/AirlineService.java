/*
 * Wraps the airline operations of a SOAP service as plain Java calls. Each method sets the
 * inherited methodName, builds a SoapObject under the shared namespace with named properties, and
 * hands it to the base class invoke, which posts it to the endpoint named by serviceName. The
 * query result arrives as a JSON array string and is mapped to Airline objects. The add, update
 * and delete operations return the service's boolean answer, or false when invoke yields null.
 */
package unnamed;

import com.taldero.pojo.Airline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class AirlineService extends ServiceBase {

    public AirlineService(){
        // Selects the endpoint path that invoke appends to the base URL.
        this.serviceName="airlineService";
    }

    /**
     * 根据用户名和用户类型获取航空公司列表
     */
    public List<Airline> queryAllAirlines(String account,String userType){
        // invoke uses methodName to build the SOAP action, so it has to be set before the request
        // is sent.
        methodName="queryAllAirline";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);

        Object response = invoke(request);
        // A null response means the call failed inside invoke; callers get null here, while an
        // empty JSON array gives an empty list.
        if(response==null)
            return null;

        List<Airline> list = new ArrayList<Airline>();
        try {
            JSONArray array=new JSONArray(String.valueOf(response));
            for(int i=0;i<array.length();i++){
                JSONObject obj=array.getJSONObject(i);

                Airline airline=new Airline();
                airline.setId(obj.getString("id"));
                airline.setAccount(obj.getString("account"));
                airline.setContacts(obj.getString("contacts"));
                airline.setPhone(obj.getString("phone"));
                airline.setUserType(obj.getString("userType"));
                airline.setStatus(obj.getBoolean("status"));

                list.add(airline);
            }

        } catch (JSONException e) {
            // A malformed element or missing key ends the loop, so the returned list holds only
            // the airlines parsed before the error.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 根据id删除航空公司信息
     */
    public boolean deleteAirline(String id, String account){
        methodName="deleteAirline";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("id", id);
        request.addProperty("account", account);

        Object response = invoke(request);
        // Null from invoke counts as failure; any other answer is cast straight to Boolean.
        return response==null ? false : (Boolean)response;
    }

    /**
     * 根据id更新航空公司的相关信息
     */
    public boolean updateAirline(String id, String account, String contacts, String phone){
        methodName="updateAirline";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("contacts", contacts);
        request.addProperty("phone",phone);

        Object response = invoke(request);
        return response==null ? false : (Boolean)response;
    }

    /**
     * 添加航空公司信息
     */
    public boolean addAirline(String account, String contacts,String phone, String userType){
        methodName="addAirline";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("contacts", contacts);
        request.addProperty("phone", phone);
        request.addProperty("userType", userType);

        Object response = invoke(request);
        return response==null ? false : (Boolean)response;
    }

}
