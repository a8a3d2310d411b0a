// Stand-in for the OpenIM SDK's version check (the SDK is not served by any registry).
package unnamed;

/**
 * Version check of the SDK; the stand-in has one version only.
 */
public class SdkVersionCheck {

    public static void check(String expectVersion) {
    }
}
