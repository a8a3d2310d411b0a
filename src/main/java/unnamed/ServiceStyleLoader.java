/*
 * Loads the service styles for one account and user type in background tasks and shows them in
 * Android views. loadStyles fetches the list, sorts it by the given mode, sizes the ListView to
 * fit every row and opens the purchase screen for a tapped row. loadDescription fetches one
 * style's HTML into a WebView, and deleteStyle removes a style. The handler, image cache and sort
 * mode are fields set by the latest call and read by the tasks when they finish, so each task
 * reports to the handler set most recently. The description paths send message 0 after loading,
 * and deletion sends what 1 or 0.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.adapter.ServiceStyleAdapter;
import com.taldero.pojo.Style;
import com.taldero.util.MyApplication;
import com.taldero.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;

public class ServiceStyleLoader {
    /**
     * Shared by the list and description tasks; deletion builds its own service instance.
     */
    StyleService remote = new StyleService();
    private String account;
    private String userType;
    private int sortMode;
    private Handler handler;
    private ImageCache imageCache;
    private String mobilePhone;

    /**
     * Static accessor that the item click listener uses to reach this loader's phone number.
     */
    public static String getMobilePhone(ServiceStyleLoader loader){
        return loader.mobilePhone;
    }

    public ServiceStyleLoader(String account, String userType, String mobilePhone){
        this.account = account;
        this.userType = userType;
        this.mobilePhone = mobilePhone;
    }

    /**
     * 加载并显示服务列表，然后设置监听器
     * @param listView
     * @param scrollView
     * @param imageCache
     * @param sortMode 用于排序
     */
    public void loadStyles(ListView listView, ScrollView scrollView, CustomProgressDialog progressDialog, ImageCache imageCache, int sortMode){
        // These are stored on the loader rather than the task, so showStyles uses the values from
        // the most recent loadStyles call.
        this.imageCache = imageCache;
        this.sortMode = sortMode;

        new StyleListTask(listView, scrollView,progressDialog).execute(account, userType);
    }

    /**
     * 加载服务详情
     * @param webView
     * @param styleId
     * @param handler
     */
    public void loadDescription(WebView webView, int styleId, Handler handler){
        this.handler = handler;
        new StyleDescriptionTask(webView, styleId).execute(account, userType);
    }

    /**
     * Renders the same way as StyleDescriptionTask, but for a description already at hand, and
     * does it at once on the calling thread.
     */
    public void showDescription(WebView webView, String desc, Handler handler){
        this.handler = handler;

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Null, empty and the literal "string{}" all show the placeholder text instead.
        if(desc == null || desc.equals("") || desc.equals("string{}")){
            webView.loadData("暂无任何描述", "text/html; charset=UTF-8", null);
        }else{
            webView.loadData(desc, "text/html; charset=UTF-8", null);
        }

        this.handler.sendEmptyMessage(0);
    }

    public void deleteStyle(int styleId, Handler handler){
        this.handler = handler;
        new StyleDeleteTask(styleId).execute();
    }

    /**
     * 查询服务列表
     */
    public class StyleListTask extends AsyncTask<String, Void, ArrayList<Style>> {
        private ListView listView;
        private ScrollView scrollView;
        private CustomProgressDialog progressDialog;

        public StyleListTask(ListView listView, ScrollView scrollView, CustomProgressDialog progressDialog){
            this.listView = listView;
            this.scrollView = scrollView;
            this.progressDialog = progressDialog;
        }

        @Override
        protected ArrayList<Style> doInBackground(String... info) {
            return fetch(info);
        }

        @Override
        protected void onPostExecute(final ArrayList<Style> styles) {
            showStyles(styles);
        }

        protected ArrayList<Style> fetch(String... info) {
            // The third argument is always an empty string here.
            return remote.getStyles(info[0], info[1], "");
        }

        protected void showStyles(final ArrayList<Style> styles){
            // A null or empty result shows nothing new but still closes the progress dialog.
            if(styles != null && styles.size() != 0){

                // Sorting happens before the adapter is built, so the click index refers to the
                // sorted order.
                Collections.sort(styles, new CategoryComparator(sortMode));

                ServiceStyleAdapter serviceAdapter = new ServiceStyleAdapter(MyApplication.getContext(), R.layout.view_service_style, styles, sortMode, imageCache);

                ViewGroup.LayoutParams lp = listView.getLayoutParams();
                // Fixes the height at 88dp per row plus the dividers between rows, so every row is
                // laid out at once inside the scroll view. For example, if dpToPx(88) is 176 and
                // the divider is 2px, 3 styles give 176*3 + 2*2 = 532.
                lp.height = DensityUtil.dpToPx(88) * (styles.size()) + listView.getDividerHeight() * (styles.size() - 1);
                listView.setLayoutParams(lp);

                listView.setAdapter(serviceAdapter);
                listView.setFocusable(false);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        // 发起付款请求
                        PurchaseServiceActivity.startAction(view.getContext(), styles.get(index), ServiceStyleLoader.getMobilePhone(ServiceStyleLoader.this));

                    }
                });
                if(scrollView != null){
                    // Scrolls the enclosing view close to its top after the list has grown.
                    scrollView.smoothScrollTo(0, 20);
                }

                if(progressDialog != null){
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            }else{
                if(progressDialog != null){
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 查询服务详情
     */
    class StyleDescriptionTask extends AsyncTask<String, Void, String>{
        private WebView webView;
        private int styleId;

        public StyleDescriptionTask(WebView webView, int styleId) {
            this.webView = webView;
            this.styleId = styleId;
        }

        // 结果肯定是String
        @Override
        protected String doInBackground( String... info) {
            return fetch(info);
        }

        @Override
        protected void onPostExecute(String result) {
            showDescription(result);
        }

        protected String fetch(String... info) {
            // Account and user type come from execute, and the style id comes from the
            // constructor.
            return remote.getStyleDescriptionById(info[0], info[1],styleId);
        }

        protected void showDescription(String desc){
            webView.getSettings().setDefaultTextEncodingName("UTF-8");

            if(desc == null || desc.equals("") || desc.equals("string{}")){
                webView.loadData("暂无任何描述", "text/html; charset=UTF-8", null);
            }else{
                webView.loadData(desc, "text/html; charset=UTF-8", null);
            }
            // Message 0 signals that the description is loaded; it goes to whichever handler
            // loadDescription or showDescription set last.
            handler.sendEmptyMessage(0);
        }
    }

    class StyleDeleteTask extends AsyncTask<String, Void, Boolean>{
        private int styleId;

        public StyleDeleteTask(int styleId) {
            this.styleId = styleId;
        }

        @Override
        protected Boolean doInBackground( String... info) {
            return delete(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sendResult(result);
        }

        /**
         * Ignores the execute arguments and reads account and user type from the loader, since
         * deleteStyle passes none.
         */
        protected Boolean delete(String... info) {
            StyleService remote = new StyleService();
            return remote.deleteStyleById(account, userType, styleId);
        }

        protected void sendResult(Boolean result){
            Message message = new Message();
            // Success sends what 1 and failure sends what 0 to the stored handler.
            if(result){
                Toast.makeText(MyApplication.getContext(), "", Toast.LENGTH_SHORT).show();
                message.what = 1;
            }else{
                Toast.makeText(MyApplication.getContext(), "", Toast.LENGTH_SHORT).show();
                message.what = 0;
            }
            handler.sendMessage(message);
        }
    }
}
