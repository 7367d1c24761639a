/*
 * Waits for a view to attach to a window, then records the activity's window token with the
 * registry. The activity is held only weakly. The listener removes itself on the first attach, so
 * it acts once.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class ActivityAttachListener implements View.OnAttachStateChangeListener {
    public final WindowTokenRegistry registry;
    public final WeakReference activityRef;

    public ActivityAttachListener(WindowTokenRegistry windowTokenRegistry, Activity activity) {
        Objects.requireNonNull(windowTokenRegistry);
        this.registry = windowTokenRegistry;
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // It is removed before anything else, so the work runs at most once even when no token is
        // found.
        view.removeOnAttachStateChangeListener(this);
        Activity activity = (Activity)this.activityRef.get();
        Window window;
        IBinder token = null;
        if (activity != null && (window = activity.getWindow()) != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                token = lp.token;
            }
        }

        // Nothing is registered if the activity was collected, or if it has no window, attributes
        // or token yet.
        if (activity != null) {
            if (token == null) {
                return;
            }
            registry.register(token, activity);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        Objects.requireNonNull(view);
    }
}
