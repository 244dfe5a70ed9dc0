// Stand-in for the publisher backend SDK's initializer: it holds the application context.
package service;

import android.content.Context;

public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();
    public Context context;

    public static AppInitializer getInstance() {
        return instance;
    }

    public void attachContext(Context context) {
        this.context = context;
    }
}
