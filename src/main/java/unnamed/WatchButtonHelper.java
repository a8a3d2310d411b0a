/*
 * Checks and changes whether the current account watches a given owner account, calling
 * AttentionService on background AsyncTasks. bindWatchState queries the state and then sets a text
 * and icon pair on the UI thread. toggleWatch adds or removes the watch and reports success to a
 * Handler as what 1 or 0. Both methods pass the owner id, the current account id and the current
 * account type as params 0 to 2, in that order.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.util.MyApplication;

public class WatchButtonHelper {
    private AttentionService watchService = new AttentionService();

    public void bindWatchState(TextView watchTextView, ImageView watchImageView, String owner_production_base_account_id, String currentAccountId, String currentAccountType) {
        new WatchStateTask(watchTextView, watchImageView).execute(owner_production_base_account_id, currentAccountId, currentAccountType);
    }

    public void toggleWatch(Handler handler, boolean watch, String owner_production_base_account_id, String currentAccountId, String currentAccountType) {
        new WatchToggleTask(handler, watch).execute(owner_production_base_account_id, currentAccountId, currentAccountType);
    }
    /**
     * The watch flag is fixed per task: true adds the watch and false removes it.
     */
    class WatchToggleTask extends AsyncTask<String, Void, Boolean>{
        private Handler resultHandler;
        private boolean watch;

        public WatchToggleTask(Handler resultHandler, boolean watch){
            this.resultHandler = resultHandler;
            this.watch = watch;
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            return toggleWatchRemote(strings);
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            notifyResult(bool);
        }
        protected Boolean toggleWatchRemote(String... params){
            return watch ? watchService.addAttention(params[0], params[1], params[2]) : watchService.removeAttention(params[0], params[1], params[2]);
        }
        /**
         * Success is sent as what 1 and failure as what 0; the message carries no other data.
         */
        protected void notifyResult(Boolean succeeded){
            Message msg = resultHandler.obtainMessage();
            if(succeeded == true) {
                msg.what = 1;
            } else {
                msg.what = 0;
            }
            resultHandler.sendMessage(msg);
        }
    }

    class WatchStateTask extends AsyncTask<String, Void, Boolean>{
        private TextView watchTextView;
        private ImageView watchImageView;

        public WatchStateTask(TextView watchTextView, ImageView watchImageView){
            this.watchTextView = watchTextView;
            this.watchImageView = watchImageView;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return fetchWatchState(strings);
        }

        @Override
        protected void onPostExecute(Boolean watched) {
            applyWatchIcon(watched);
        }

        /**
         * Creates its own AttentionService instead of using the helper's watchService field.
         */
        protected Boolean fetchWatchState(String... params){
            AttentionService as = new AttentionService();
            return as.isAttention(params[0], params[1], params[2]);
        }
        /**
         * When watched, sets the cancel-watch label with the ic_watch icon. Otherwise it sets the
         * watch label with ic_un_watch.
         */
        protected void applyWatchIcon(Boolean watched){
            if(watched) {
                watchTextView.setText(MyApplication.getContext().getResources().getString(R.string.normal_user_home_menu_cancel_watch));
                watchImageView.setImageResource(R.drawable.ic_watch);
            } else {
                watchTextView.setText(MyApplication.getContext().getResources().getString(R.string.normal_user_home_menu_watch));
                watchImageView.setImageResource(R.drawable.ic_un_watch);
            }
        }
    }
}
