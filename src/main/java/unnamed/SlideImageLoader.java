/*
 * Loads an account's picture slides and deletes pictures off the UI thread using AsyncTask.
 * loadSlides stores the target layout and starts a query for pictures with a fixed status. On the
 * UI thread the result either hides the layout when nothing came back or fills it with
 * SparseArrays keyed 0 for the image URL and 1 for the link. deletePicture stores a Handler and
 * starts a delete, whose result is posted to that Handler as message what 1 or 0. Both tasks use
 * the account and user type given to the constructor.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.taldero.layout.SlideImagesRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SlideImageLoader {
    private PictureService service = new PictureService();
    /**
     * 主机账号
     */
    private String accountName;
    private String userType;
    private SlideImagesRelativeLayout slideLayout;
    private ImageCache imageCache;
    private Handler handler;

    public SlideImageLoader(String accountName,String userType,ImageCache imageCache){
        this.accountName=accountName;
        this.userType=userType;
        this.imageCache=imageCache;
    }

    /**
     * The layout is kept in a field because showSlides runs later in onPostExecute; a second call
     * before the first task finishes replaces it for both tasks.
     */
    public void loadSlides(SlideImagesRelativeLayout slideLayout){
        this.slideLayout=slideLayout;
        new LoadSlideImagesTask().execute(new String[]{accountName, userType});
    }

    public void deletePicture(String pictureId,Handler handler){
        this.handler=handler;
        // The picture id travels through the task constructor; the empty vararg array passed to
        // execute is not read.
        new DeletePictureTask(pictureId).execute(new String[0]);
    }

    /**
     * 查询已通过审核的图片信息
     */
    class LoadSlideImagesTask extends AsyncTask<String, Object, ArrayList<PictureInfo>> {

        private LoadSlideImagesTask(){}

        /**
         * 查询已通过审核的图片信息
         */
        protected ArrayList<PictureInfo> queryApprovedImages(String... params){
            // params holds accountName and then userType, in the order loadSlides passes them; the
            // third argument fixes the status filter.
            return service.getPictureInfo(params[0], params[1], "审核通过");
        }

        /**
         * 显示轮播图片，无数据时隐藏
         */
        protected void showSlides(ArrayList<PictureInfo> array){
            // Null and empty results both hide the layout.
            if(array==null||array.size()==0){
                slideLayout.setVisibility(View.GONE);
                return;
            }

            List<SparseArray<String>> slides = new ArrayList<SparseArray<String>>();
            for(PictureInfo picture : array){
                SparseArray<String> pictureInfo = new SparseArray<String>();
                pictureInfo.put(0,picture.getImageUrl());
                pictureInfo.put(1, picture.getImageLink());
                slides.add(pictureInfo);
            }

            slideLayout.setVisibility(View.VISIBLE);
            slideLayout.loadSlideImages(slides, imageCache);
        }

        @Override
        protected void onPostExecute(ArrayList<PictureInfo> pictureInfos) {
            showSlides(pictureInfos);
        }

        @Override
        protected ArrayList<PictureInfo> doInBackground(String... params) {
            return queryApprovedImages(params);
        }
    }

    class DeletePictureTask extends AsyncTask<String, Integer, Boolean>{

        private String pictureId;

        public DeletePictureTask(String pictureId){
            this.pictureId=pictureId;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deletePicture(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            reportResult(aBoolean);
        }

        protected Boolean deletePicture(String... params){
            return service.deletePictureInfoById(accountName, userType, pictureId);
        }

        protected void reportResult(Boolean isOk){
            Message msg = new Message();
            // 1 reports success and 0 failure; the handler reads msg.what.
            if(isOk){
                msg.what=1;
            }else{
                msg.what=0;
            }
            handler.sendMessage(msg);
        }

    }

}
