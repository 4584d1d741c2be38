// Stand-in for Firebase platform-info's GlobalLibraryVersionRegistrar (firebase-common is not
// served by Maven Central): b() = getInstance(), a() = getRegisteredVersions().
package com.google.firebase.u;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Process-wide list of library versions registered at run time. */
public class d_2 {
    private static volatile d_2 instance;
    private final Set<e_2> versions = new HashSet<>();

    d_2() {
    }

    public static d_2 b() {
        d_2 local = instance;
        if (local == null) {
            synchronized (d_2.class) {
                local = instance;
                if (local == null) {
                    instance = local = new d_2();
                }
            }
        }
        return local;
    }

    /** Registers a library version (registerVersion). */
    public void a(String name, String version) {
        synchronized (versions) {
            versions.add(e_2.a(name, version));
        }
    }

    Set<e_2> a() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
