package unnamed;

import android.util.Base64;

/**
 * Base64 text of image bytes for SOAP uploads.
 */
public class Base64Util {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
