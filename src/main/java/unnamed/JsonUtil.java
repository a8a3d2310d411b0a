package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Writes lists of maps as JSON text.
 */
public class JsonUtil {

    /** A JSON array with one object per map. */
    public static String toJson(List<Map<String, Object>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, Object> map : list) {
            array.put(new JSONObject(map));
        }
        return array.toString();
    }
}
