/*
 * Keeps one "used" flag in the private "appUseState" preferences: markAppUsed writes "hasUsed" and
 * getUseState reads it back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldero.util.MyApplication;

public class AppUseState {
	public static void markAppUsed() {
		Context context = MyApplication.getContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"appUseState", Context.MODE_PRIVATE).edit();
		editor.putString("useState", "hasUsed");
		editor.apply();
	}

	public static String getUseState() {
		Context context = MyApplication.getContext();
		SharedPreferences pref = context.getSharedPreferences("appUseState",
				Context.MODE_PRIVATE);
		// Null means markAppUsed has not stored the flag yet.
		return pref.getString("useState", null);
	}

}
