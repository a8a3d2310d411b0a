/*
 * Loads the home page images from a SOAP service and returns each one as a two-slot SparseArray.
 * Key 0 holds the full image URL, built by putting AppConfig.imageBaseUrl in front of imageUrl,
 * and key 1 holds the image link.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class HomePictureService extends ServiceBase {

    public HomePictureService(){
        this.serviceName="homePictureService";
    }

    /**
     * 获取首页图片
     */
    public ArrayList<SparseArray<String>> getHomePictures(){
        methodName="getHomePictures";

        SoapObject request = new SoapObject(namespace, methodName);
        // The request always carries flag 1, since the method takes no parameters.
        request.addProperty("flag", 1);

        Object response=invoke(request);
        if(response==null)
            return null;

        ArrayList<SparseArray<String>> pictures=new ArrayList<SparseArray<String>>();
        try {
            JSONArray array=new JSONArray(String.valueOf(response));
            for(int i=0;i<array.length();i++){
                JSONObject jsonObject=array.getJSONObject(i);

                // Capacity 2 matches the two keys put below; SlideImageLoader builds its slides
                // with the same 0/1 layout for SlideImagesRelativeLayout.
                SparseArray<String> data=new SparseArray<String>(2);
                data.put(0,AppConfig.imageBaseUrl + jsonObject.getString("imageUrl"));
                data.put(1,jsonObject.getString("imageLink"));

                pictures.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pictures;
    }

}
