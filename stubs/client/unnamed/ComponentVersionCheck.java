// Stand-in for the OpenIM SDK's component version check (the SDK is not served by any registry).
package unnamed;

/**
 * Version check of the SDK components; the stand-in has one version only.
 */
public class ComponentVersionCheck {

    public static void check(String expectVersion) {
    }
}
