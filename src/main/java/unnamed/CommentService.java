/*
 * Client for ratings and comments on a SOAP service. It reads the rating criteria for a user type,
 * submits a comment with per-criterion data and pictures, and reads aggregates: the good-rate
 * text, the average score per criterion, counts of good, normal and bad comments, and pages of
 * comment details. Every method sets methodName before calling the inherited invoke, then parses
 * the response string with org.json. Parse failures are printed, and whatever was built up to that
 * point is returned.
 */
package unnamed;

import com.taldero.pojo.CommentDetails;
import com.taldero.pojo.CommentIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CommentService extends ServiceBase {

    public CommentService(){
        this.serviceName="commentService";
    }

    /**
     * 根据userType查询评分指标
     */
    public List<CommentIndex> getCommentIndexInfo(String userType){
        methodName="getCommentIndexInfo";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("userType", userType);

        Object response = invoke(request);
        if(response==null)
            return null;

        List<CommentIndex> list=new ArrayList<CommentIndex>();
        try {
            JSONArray array=new JSONArray(String.valueOf(response));
            for(int i=0;i<array.length();i++){
                // parseCommentIndex returns an object even when some keys are missing, so the list
                // may contain partly filled entries.
                CommentIndex index = parseCommentIndex(array.getJSONObject(i));
                list.add(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 添加订单评论信息
     */
    public boolean addCommentInfo(String account,String userType,String commenter,String orderId,int styleId,
                                  String description,List<Map<String,Object>> indexData,
                                  List<Map<String,Object>> pictureData){
        methodName="addCommentInfo";

        // Both lists are serialized to JSON strings because the request carries each as a single
        // string property.
        String indexDatas=JsonUtil.toJson(indexData);
        // A null or empty picture list is sent as an empty string and is not serialized.
        String pictureDatas="";
        if(pictureData!=null&&pictureData.size()>0)
            pictureDatas=JsonUtil.toJson(pictureData);

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account",account);
        request.addProperty("userType",userType);
        request.addProperty("commenter",commenter);
        request.addProperty("orderId",orderId);
        request.addProperty("styleId",styleId);
        request.addProperty("description",description);
        request.addProperty("indexData",indexDatas);
        request.addProperty("pictureData",pictureDatas);

        Object response = invoke(request);
        return response==null ? false : (Boolean)response;
    }

    /**
     * Copies id, name, user type and the five level descriptions from one JSON element; a missing
     * key leaves the remaining fields unset, but the object is still returned.
     */
    private CommentIndex parseCommentIndex(JSONObject obj){
        CommentIndex index=null;
        try {
            index=new CommentIndex();
            index.setId(obj.getInt("id"));
            index.setName(obj.getString("name"));
            index.setUserType(obj.getString("userType"));

            index.setOneDescription(obj.getString("oneDescription"));
            index.setTwoDescription(obj.getString("twoDescription"));
            index.setThreeDescription(obj.getString("threeDescription"));
            index.setFourDescription(obj.getString("fourDescription"));
            index.setFiveDescription(obj.getString("fiveDescription"));

            // Every criterion starts at score 0; the value is not read from the JSON.
            index.setScore(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 根据账号查询好评率数据
     */
    public String getGoodRateByAccount(String account,String userType){
        methodName="getGoodRateByAccount";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account",account);
        request.addProperty("userType",userType);

        Object response = invoke(request);
        // Returns an empty string both when invoke fails and when parsing fails, so "" marks that
        // no rate is available.
        if(response==null)
            return "";

        String goodRate="";
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            // good_percent is read as text and returned unchanged, with no numeric conversion.
            goodRate=jsonObject.getString("good_percent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return goodRate;
    }

    /**
     * 根据账户和userType类型获取各个评论指标平均分
     */
    public ArrayList<Map<String,Object>> getCommentIndexScores(String account, String userType){
        methodName="getCommentIndexScoresByAccountUnderUserType";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account",account);
        request.addProperty("userType",userType);

        Object response = invoke(request);
        if(response==null)
            return null;

        ArrayList<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
        try {
            JSONArray jsonArray = new JSONArray(response.toString());

            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String,Object> info = new HashMap<String,Object>();
                info.put("name",jsonObject.getString("name"));
                // The average is kept in its JSON string form, so callers parse it themselves if
                // they need a number.
                info.put("avg_score", jsonObject.getString("avg_score"));

                list.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 根据account以及styleId查询各种好评率数据
     */
    public HashMap<String,Integer> getCommentRates(String account,String styleId){
        methodName="getCommentRatesByAccountAndStyleId";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account",account);
        request.addProperty("styleId",styleId);

        Object response = invoke(request);
        if(response==null)
            return null;

        HashMap<String,Integer> map=new HashMap<String,Integer>();
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            // An empty string stands for no count and is stored as 0; any other value is read with
            // getInt, which also accepts numeric strings. For example,
            // {"good":"","normal":"3","bad":"1","total":"4"} gives good 0, normal 3, bad 1 and
            // total 4.
            if(jsonObject.getString("good").equals(""))
                map.put("good",0);
            else
                map.put("good",jsonObject.getInt("good"));

            if(jsonObject.getString("normal").equals(""))
                map.put("normal",0);
            else
                map.put("normal",jsonObject.getInt("normal"));

            if(jsonObject.getString("bad").equals(""))
                map.put("bad",0);
            else
                map.put("bad",jsonObject.getInt("bad"));

            if(jsonObject.getString("total").equals(""))
                map.put("total",0);
            else
                map.put("total",jsonObject.getInt("total"));

        } catch (JSONException e) {
            // If any of the four keys is missing, getString throws and the map is returned with
            // only the entries put before it.
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 根据账户以及stypeId查询评论详情
     */
    public ArrayList<CommentDetails> getCommentDetails(String account,String styleId,
        float lowScore,float highScore,int offset,int rows){
        methodName="getCommentDetailsByAccountAndStyleId";

        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("account",account);
        request.addProperty("styleId",styleId);
        // Float properties need the MarshalFloat that invoke registers on the envelope in order to
        // be serialized.
        request.addProperty("lowScore",lowScore);
        request.addProperty("highScore",highScore);
        // offset and rows are passed through as given, with no range check here.
        request.addProperty("offset",offset);
        request.addProperty("rows",rows);

        Object response = invoke(request);
        // A literal "null" or "[]" response is treated like a failed call, so an empty page
        // returns null rather than an empty list.
        if(response==null||response.toString().equals("null")||response.toString().equals("[]"))
            return null;

        ArrayList<CommentDetails> list=new ArrayList<CommentDetails>();
        try {
            JSONArray jsonArray = new JSONArray(response.toString());

            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                CommentDetails details=new CommentDetails();
                details.setId(jsonObject.getString("id"));
                details.setDescription(jsonObject.getString("description"));
                details.setModifyDate(jsonObject.getString("modifyDate"));
                details.setCommenter(jsonObject.getString("commenter"));
                details.setScore(jsonObject.getString("score"));
                // images holds a comma-separated list, so "a.jpg,b.jpg" becomes two entries; an
                // empty string is mapped to a zero-length array because "".split(",") would give
                // one empty element.
                if(jsonObject.getString("images").equals(""))
                    details.setImages(new String[0]);
                else
                    details.setImages(jsonObject.getString("images").split(","));
                list.add(details);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

}
