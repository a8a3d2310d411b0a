/*
 * Compares the installed version code with the latest version from a version service and offers an
 * update dialog when the online one is newer. checkUpdate without arguments fetches on a
 * background task and posts the result to the built-in versionHandler, which compares versions and
 * shows the dialog. The overload taking a Handler sends the same message to that handler instead
 * and leaves the comparison to the caller. The message has what 1 with the AppVersion in obj on
 * success, and what 0 otherwise.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.taldero.R;
import com.taldero.pojo.AppVersion;

public class VersionChecker {
    private Context context;

    public VersionChecker(Context context){
        this.context = context;
    }
    /**
     * Created when the checker is constructed, so it binds to the looper of the constructing
     * thread. Messages with what 0 are ignored. Returning false passes the message on to the
     * Handler's own handleMessage.
     */
    Handler versionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1){
                final AppVersion onlineVersion = (AppVersion) msg.obj;
                AppVersion localVersion = getLocalVersion();
                // The update is offered only when the online number is strictly greater. For
                // example, online 12 against local 11 shows the dialog, while 11 against 11 does
                // not.
                if (onlineVersion.getVersionNo() > localVersion.getVersionNo()){
                    showUpdateDialog(onlineVersion);
                }
            }
            return false;
        }
    });
    // get local version information
    public AppVersion getLocalVersion(){
        AppVersion localVersion = null;
        try{
            localVersion = new AppVersion();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            localVersion.setVersionNo(packageInfo.versionCode);
            localVersion.setVersionName(packageInfo.versionName);

        }catch (Exception e){
            e.printStackTrace();
        }
        return localVersion;
    }
    // check online version
    public void checkUpdate(){
        new VersionCheckTask(versionHandler).execute();
    }

    public void checkUpdate(Handler handler){
        new VersionCheckTask(handler).execute();
    }

    public void showUpdateDialog(final AppVersion version){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button opens the version page for the online version through
        // IntentLauncher. The negative button only closes the dialog.
        builder.setTitle(context.getResources().getString(R.string.version_dialog_title)).setMessage(context.getResources().getString(R.string.version_dialog_content)).setPositiveButton(context.getResources().getString(R.string.version_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentLauncher.openVersionPage(context, version);
            }
        }).setNegativeButton(context.getResources().getString(R.string.version_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    class VersionCheckTask extends AsyncTask<String, Void, AppVersion>{
        private Handler resultHandler;

        public VersionCheckTask(Handler resultHandler){
            this.resultHandler = resultHandler;
        }

        @Override
        protected AppVersion doInBackground(String... params) {
            return fetchVersion(params);
        }

        @Override
        protected void onPostExecute(AppVersion appVersion) {
            deliverResult(appVersion);
        }

        protected AppVersion fetchVersion(String... params){
            VersionService versionService = new VersionService();
            return versionService.getLatestVersion();

        }
        protected void deliverResult(AppVersion version){
            // obtainMessage ties the message to resultHandler, and sendMessage delivers it through
            // that handler's queue.
            Message msg = resultHandler.obtainMessage();
            if (version == null) {
                msg.what = 0;
            } else {
                msg.what = 1;
                msg.obj = version;
            }

            resultHandler.sendMessage(msg);
        }
    }
}
