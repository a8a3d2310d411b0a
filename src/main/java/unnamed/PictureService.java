/*
 * Client calls for the picture remote service, each built by setting methodName, creating a
 * SoapObject, calling invoke and converting the reply. uploadPicture sends a local file as Base64
 * text together with its extension and returns the reply text. addPictureInfo and
 * deletePictureInfoById return the Boolean reply. getPictureInfo parses a JSON array into
 * PictureInfo objects through parsePictureInfo.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class PictureService extends ServiceBase {

    public PictureService(){
        serviceName ="pictureService";
    }

    public String uploadPicture(String file) {
        // The image type is the text after the last dot, so "photo.jpg" gives "jpg". With no dot,
        // lastIndexOf returns -1, the start becomes 0 and the whole path is sent. A dot only in a
        // folder name yields the text after it, so "a.b/pic" gives "b/pic".
        String imageType = file.substring(file.lastIndexOf(".") + 1);
        String imageBase64 = ImageCache.fileToBase64(file);
        methodName = "uploadPicture";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("data", imageBase64);
        request.addProperty("imageType", imageType);

        // A failed call (null reply) gives null, as do the replies "no data" and "data error".
        Object reply = invoke(request);
        String result = reply == null ? null : reply.toString();
        if (result == null || result.equals("no data") || result.equals("data error")) {
            return null;
        }

        return result;
    }

    /**
     * The arguments go out under other property names: imageUrl as data, linkType as imageType and
     * category as userType. The reply must be a Boolean, and a null reply gives false.
     */
    public boolean addPictureInfo(String account, String imageUrl, String linkType,
                                  String category) {

        methodName = "addPictureInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("data", imageUrl);
        request.addProperty("imageType", linkType);
        request.addProperty("userType", category);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    //删除单张图片
    public boolean deletePictureInfoById(String account, String userType, String ids) {

        methodName = "deletePictureInfoById";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        // The ids text is sent as is, under the single property pictureId.
        request.addProperty("pictureId", ids);

        Object result = invoke(request);
        if (result == null) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }

    //获取图片信息
    public ArrayList<PictureInfo> getPictureInfo(String account,String userType,String status) {

        // A null reply gives null rather than an empty list. A JSONException from the array itself
        // ends the loop and keeps the earlier entries. A bad field inside one element is caught in
        // parsePictureInfo instead, so that element is still added half filled and the loop goes
        // on.
        methodName = "getPictureInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account", account);
        request.addProperty("userType", userType);
        request.addProperty("status", status);

        Object result = invoke(request);
        if (result == null) {
            return null;
        }
        ArrayList<PictureInfo> list = new ArrayList<PictureInfo>();
        try {
            JSONArray jsonArray = new JSONArray(String.valueOf(result));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(parsePictureInfo(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The image path is stored as a full URL, prefixed with the image base URL.
     */
    private PictureInfo parsePictureInfo(JSONObject jsonObject) {
        PictureInfo info = null;
        try {
            // Created before any field is read, so a missing field returns the object with that
            // field and every later one unset, not null.
            info = new PictureInfo();
            info.setId(jsonObject.getString("id"));
            info.setAccount(jsonObject.getString("account"));
            info.setImageUrl(AppConfig.imageBaseUrl + jsonObject.getString("imageUrl"));
            info.setLinkType(jsonObject.getString("linkType"));
            info.setImageLink(jsonObject.getString("imageLink"));
            info.setUserType(jsonObject.getString("userType"));
            info.setDescription(jsonObject.getString("description"));
            info.setStatus(jsonObject.getString("status"));
            info.setRefuseReason(jsonObject.getString("refuseReason"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
