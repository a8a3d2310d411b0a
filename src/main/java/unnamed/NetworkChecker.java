/*
 * Checks whether any network is connected and offers a dialog that opens the wireless settings
 * screen. The two instance methods are independent and the class holds no fields: the check uses
 * the application context, the dialog the context passed in.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.taldero.util.MyApplication;

/**
 * Tool for app to check network
 */
public class NetworkChecker {
	/**
	 * check whether network is connected or not
	 * @return true: network connected
	 * 		   false: network disconnected
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connManager =
				(ConnectivityManager) MyApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			// Scans every network the manager reports and returns true at the first one in the
			// CONNECTED state; connecting or suspended networks do not count.
			NetworkInfo[] info = connManager.getAllNetworkInfo();
			if (info != null) {
				for (int i=0; i<info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		
		
		// Reached when the service is absent, the array is null or empty, or no network is
		// connected.
		return false;
	}
	
	/**
	 * 检测到无互联网连接
	 * 提示用户能否前往设置网络
	 */
	public void showNetworkSettingsDialog(final Context context) {
		new AlertDialog.Builder(context)
		.setTitle("网络未连接")
		.setMessage("没有网络，将无法正常浏览APP内容，是否现在设置网络？")
		.setPositiveButton("现在设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// Above GINGERBREAD_MR1 the wireless settings action is used; on older levels the
				// Settings activity of the com.android.settings package is named directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
		            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		        } else {
		            intent = new Intent();
		            ComponentName component = new ComponentName(
		            		"com.android.settings",
		            		"com.android.settings.Settings");
		            intent.setComponent(component);
		        }
				context.startActivity(intent);
			}
		})
		.setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		})
		.show();
	}
}
