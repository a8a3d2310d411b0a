package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taldero.activities.LoginActivity;

/**
 * Code to prompt user to log in if not logged in some activities. 
 *
 */
public class LoginPrompt {
	/**
	 * Pop up a dialog to ask user to choose to login or continue without login.
	 */
	public static void showLoginDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle("尚未登录")
		.setMessage("告诉我您的选择")
		.setPositiveButton("登录/注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginActivity.startAction(activity);
			}
		})
		.setNegativeButton("继续逛逛", null)
		.show();
	}
}
