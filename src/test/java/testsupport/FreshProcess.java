package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.rules.ExternalResource;

/**
 * Each Robolectric test gets a new Application, but the app's static caches (AppHelper's tables and
 * preference handles) would still point at the last test's. Android starts a new process instead:
 * this rule clears those caches, then starts the Application (from the manifest), as a new process
 * would. Use it on a class marked {@code @LazyApplication(LazyApplication.LazyLoad.ON)}, so that
 * Robolectric does not start the Application before the rule:
 * {@code @Rule public FreshProcess fresh = new FreshProcess();}
 */
public class FreshProcess extends ExternalResource {
    private static final String[] CACHES = {"ptc.sfa.new1.Classes.AppHelper"};

    @Override
    protected void before() throws Exception {
        for (String name : CACHES) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        org.robolectric.RuntimeEnvironment.getApplication();
    }
}
