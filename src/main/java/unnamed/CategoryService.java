/*
 * Fetches the categories for one user type from a SOAP service and maps the returned JSON array to
 * Category objects, putting AppConfig.imageBaseUrl in front of each image path.
 */
package unnamed;

import com.taldero.pojo.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CategoryService extends ServiceBase {

    public CategoryService(){
        this.serviceName="categoryWebService";
    }

    /**
     * 根据用户类型获得全部有效的分类
     */
    public ArrayList<Category> getValidCategories(String userType){
        //注意：method属性得与wsdl文档里面的name一致
        methodName="geValidCategoriesByUserType";

        SoapObject request=new SoapObject(namespace, methodName);
        request.addProperty("userType", userType);
        // The flag is fixed at 1 for every call; callers cannot change it.
        request.addProperty("flag", 1);

        Object response=invoke(request);
        // null when invoke fails; an empty array yields an empty list.
        if(response==null)
            return null;

        ArrayList<Category> list=new ArrayList<Category>();
        try {
            JSONArray array=new JSONArray(String.valueOf(response));
            for(int i=0;i<array.length();i++){
                JSONObject obj=array.getJSONObject(i);

                Category category=new Category();
                category.setId(obj.getString("id"));
                // The value is concatenated after imageBaseUrl with no separator added, so one of
                // the two must supply the slash.
                category.setImageUrl(AppConfig.imageBaseUrl + obj.getString("imageUrl"));
                category.setCategory(obj.getString("category"));
                category.setUserType(obj.getString("userType"));

                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

}
