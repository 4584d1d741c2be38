package testsupport;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Each Robolectric test gets a new Application, but the app's static caches (AppHelper's tables and
 * preference handles) would still point at the last test's. Android starts a new process instead:
 * this rule drops those caches ({@link AppSession#resetAppStatics()}), then starts the Application
 * (from the manifest), as a new process would. Use it on a class marked
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)}, so that Robolectric does not start the
 * Application before the rule: {@code @Rule public FreshProcess fresh = new FreshProcess();}
 */
public class FreshProcess extends ExternalResource {
    @Override
    protected void before() {
        AppSession.resetAppStatics();
        RuntimeEnvironment.getApplication();
    }
}
