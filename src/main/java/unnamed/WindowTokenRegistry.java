package unnamed;

import android.app.Activity;
import android.os.IBinder;

/**
 * Receives the window token of an activity; handed in by whoever creates the listener.
 */
public interface WindowTokenRegistry {
    /**
     * Called with the window's token and the activity it belongs to.
     */
    void register(IBinder token, Activity activity);
}
