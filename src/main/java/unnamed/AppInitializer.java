package unnamed;

import android.content.Context;

/**
 * Sets up what the app needs when it starts.
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    /** Prepares the image cache, which the first screens use. */
    public void init(Context context) {
        ImageCache.getInstance();
    }
}
