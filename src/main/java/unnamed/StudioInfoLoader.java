/*
 * Fetches a studio's description and address in background tasks, using the studio id given to the
 * constructor, and shows them in the views passed in. Each load method starts one task, and that
 * task's onPostExecute renders the result on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldero.pojo.Studio;

/**
 * 加载工作室详细信息
 */
public class StudioInfoLoader {
    private StudioService remote = new StudioService();
    private String studioId;

    public StudioInfoLoader(String studioId){
        this.studioId = studioId;
    }

    public void loadDescription(WebView webView){
        new DescriptionTask(webView).execute(studioId);
    }

    public void loadAddress(TextView addressView){
        new AddressTask(addressView).execute(studioId);
    }

    /**
     * 查询工作室描述
     */
    class DescriptionTask extends AsyncTask<String, Void, String>{
        private WebView webView;

        public DescriptionTask(WebView webView) {
            this.webView = webView;
        }

        // 结果肯定是String
        @Override
        protected String doInBackground( String... shopId) {
            return fetch(shopId);
        }

        @Override
        protected void onPostExecute(String result) {
            showDescription(result);
        }

        protected String fetch(String... shopId) {
            // Only the first execute argument is used, as the studio id.
            return remote.getDescriptionInfo(shopId[0]);
        }

        protected void showDescription(String desc){
            webView.getSettings().setDefaultTextEncodingName("UTF-8");

            // Null, empty or the literal "string{}" shows a fixed placeholder instead of the
            // fetched HTML.
            if(desc == null || desc.equals("") || desc.equals("string{}")){
                webView.loadData("这家伙很懒，暂无描述.", "text/html; charset=UTF-8", null);
            }else{
                webView.loadData(desc, "text/html; charset=UTF-8", null);
            }
        }
    }

    class AddressTask extends AsyncTask<String, Void, Studio>{
        private TextView addressView;

        public AddressTask(TextView addressView) {
            this.addressView = addressView;
        }

        @Override
        protected Studio doInBackground(String... shopId) {
            return fetch(shopId);
        }

        @Override
        protected void onPostExecute(Studio studio) {
            showAddress(studio);
        }

        protected Studio fetch(String... shopId) {
            return remote.getDetailInfo(shopId[0]);
        }

        protected void showAddress(Studio studio){
            if(studio != null){
                // Shows the city, a space, then the address. A null studio leaves the view's text
                // unchanged.
                addressView.setText(studio.getCity() + " " + studio.getAddress());
            }
        }
    }
}
