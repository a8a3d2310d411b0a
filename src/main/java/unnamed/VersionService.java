/*
 * Fetches the newest app version record from the version service and maps its JSON object reply
 * onto an AppVersion. The request carries no properties; a null reply or a body that is not a JSON
 * object gives null.
 */
package unnamed;

import com.taldero.pojo.AppVersion;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 版本表操作类
 */
public class VersionService extends ServiceBase {

    public VersionService() {
        super();
        serviceName = "versionService";
    }

    /**
     * 获取最新的版本信息
     *
     * @return AppVersion
     */
    public AppVersion getLatestVersion() {
        AppVersion result = null;
        methodName = "getLatestVersion";
        SoapObject request = new SoapObject(namespace, methodName);
        Object response = invoke(request);
        if (response != null) {
            try {
                // A JSONException from the JSONObject constructor means the reply is not an
                // object, and result stays null.
                result = parseVersion(new JSONObject(String.valueOf(response)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //解析版本信息
    private AppVersion parseVersion(JSONObject source) {
        AppVersion result = null;
        try {
            // Created before reading; a missing key returns the AppVersion with only the fields
            // set before it.
            result = new AppVersion();
            result.setVersionNo(source.getInt("versionNo"));
            result.setVersionName(source.getString("versionName"));
            result.setDownloadUrl(source.getString("downloadUrl"));
            result.setDescription(source.getString("description"));
            result.setCreateDate(source.getString("createDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
