package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class WwDialogUrlHandler {
	private static final String[] dialogUrls = {
		"http://im.waptest.taobao.com/ww/ad_ww_dialog.htm",
		"http://im.m.taobao.com/ww/ad_ww_dialog.htm",
		"http://im.wapa.taobao.com/ww/ad_ww_dialog.htm",
		"http://im.waptest.taobao.com/ww/ad_ww_dialog.htm"
	};
	
	/**
	 * Extract the WW chat user id from a tmall WW chat dialog url.
	 * @param url
	 * @return WW id string.  Empty string if extraction fails.
	 */
	public String extractChatUser(String url) {
		
		boolean match = false;
		for(String s: dialogUrls) { 
			if (url.startsWith(s)) {
				match = true;
				break;
			}
		}

		if(  !match ) {
			return "";
		}


		Uri u = Uri.parse(url);
		String to_user = u.getQueryParameter("to_user");

		if (to_user == null) {
			return "";
		}

		String encoding = "GBK";
		try {
			return  new String  (Base64.decode(to_user, Base64.DEFAULT), encoding);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			Logger.w("TmallWwChatOverrideHandler", e);
		}

		return "";
	}
}
