package testsupport;

import android.app.ActivityThread;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * Robolectric's ActivityThread.currentApplication() throws while Robolectric sets up the next test
 * and has no ActivityThread yet; Android's gives null then. A reply that a test's background work
 * posts to the main thread just as the next test starts runs in that gap (through Settings, for
 * one): it gets null, as on a device, instead of failing the next test. Set in robolectric.properties.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ActivityThreadBetweenTests extends ShadowActivityThread {
    @Implementation
    protected static Application currentApplication() {
        Object thread = RuntimeEnvironment.getActivityThread();
        return thread == null ? null : ((ActivityThread) thread).getApplication();
    }
}
