/*
 * Stores and reads the current city name in the private "city" preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldero.util.MyApplication;

public class CityPrefs {
	
	//保存当前城市
	public static boolean saveCurrentCity(String currentCity) {
		Context context = MyApplication.getContext();
		SharedPreferences.Editor editor = context.getSharedPreferences("city", Context.MODE_PRIVATE).edit();
		editor.putString("currentCity", currentCity);
		// commit writes synchronously, but its result is ignored, so true is returned whatever
		// commit reports.
		editor.commit();
		return true;
	}
	
	public static String getCurrentCity() {
		Context context = MyApplication.getContext();
		SharedPreferences pref = context.getSharedPreferences("city", Context.MODE_PRIVATE);
		// A fixed default city is returned until one is saved.
		return pref.getString("currentCity", "上海");
	}

}
