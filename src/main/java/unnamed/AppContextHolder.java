package unnamed;

import android.content.Context;

/**
 * Holds the application context; the application sets it when it starts.
 */
public final class AppContextHolder {
    public static final AppContextHolder INSTANCE = new AppContextHolder();
    /**
     * Null until MainApplication.onCreate runs, so read it only after that.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
