/*
 * Forwards Activity lifecycle events from the Application to ActivityListener objects. The
 * constructor takes the application context and, on API 14 or later, creates a registrar. register
 * wraps a listener in an ActivityLifecycleCallbacks that relays each event to it, registers that
 * wrapper with the Application and records it so unregister can remove it later. Below API 14,
 * register always returns false and unregister does nothing.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * A class which can be used to track Activity lifecycle events.
 */
public class ActivityTracker {
  private final ApiLifecycleRegistrar registrar;
  private final Application application;

  public ActivityTracker(Context context) {
    // The cast requires getApplicationContext to return an Application; otherwise it throws
    // ClassCastException.
    this.application = (Application) context.getApplicationContext();
    if (Build.VERSION.SDK_INT >= 14) {
      registrar = new ApiLifecycleRegistrar(application);
    } else {
      registrar = null;
    }
  }

  public boolean register(ActivityListener listener) {
    // Returns false when the registrar was not created or has no Application.
    return (registrar != null && registrar.registerListener(listener));
  }

  public void unregister() {
    if (registrar != null) {
      registrar.unregisterAll();
    }
  }

  /**
   * Used to listen for Activity lifecycle events on clients running on API level 14 and above.
   */
  private static class ApiLifecycleRegistrar {
    private final Application application;
    /**
     * Each registerListener call adds a new wrapper, so registering the same listener twice
     * delivers each event to it twice.
     */
    private final Set<Application.ActivityLifecycleCallbacks> callbacks;

    ApiLifecycleRegistrar(Application application) {
      this.callbacks = new HashSet<Application.ActivityLifecycleCallbacks>();
      this.application = application;
    }

    @TargetApi(14)
    private void unregisterAll() {
      // Entries stay in the set after being unregistered here.
      for (Application.ActivityLifecycleCallbacks callback : this.callbacks) {
        application.unregisterActivityLifecycleCallbacks(callback);
      }
    }

    @TargetApi(14)
    private boolean registerListener(final ActivityListener listener) {
      if (application != null) {
        Application.ActivityLifecycleCallbacks callbacks =
                new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle bundle) {
            listener.onCreated(activity, bundle);
          }

          @Override
          public void onActivityDestroyed(Activity activity) {
            listener.onDestroyed(activity);
          }

          @Override
          public void onActivityPaused(Activity activity) {
            listener.onPaused(activity);
          }

          @Override
          public void onActivityResumed(Activity activity) {
            listener.onResumed(activity);
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            listener.onSaveInstanceState(activity, bundle);
          }

          @Override
          public void onActivityStarted(Activity activity) {
            listener.onStarted(activity);
          }

          @Override
          public void onActivityStopped(Activity activity) {
            listener.onStopped(activity);
          }
        };

        this.application.registerActivityLifecycleCallbacks(callbacks);
        this.callbacks.add(callbacks);
        return true;
      }
      return false;
    }
  }

  /**
   * Every method is an empty default, so a subclass overrides only the events it needs.
   */
  public static abstract class ActivityListener {
    public void onDestroyed(Activity activity) {
    }

    public void onCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onPaused(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onResumed(Activity activity) {
    }

    public void onStarted(Activity activity) {
    }

    public void onStopped(Activity activity) {
    }
  }
}
