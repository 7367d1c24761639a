/*
 * Publishes itself in AppContextHolder when the process creates the application.
 */
package unnamed;

import android.app.Application;

public final class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.context = this;
    }
}
