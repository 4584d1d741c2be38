/*
 * Builds a space-separated string of a()/b() pairs from the e_2 set given at construction and
 * caches it; each a() call appends the pairs from the registry's current set when that set is
 * non-empty.
 */
package com.google.firebase.u;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements g_2 {
    private final String a;
    private final d_2 b;

    c_2(Set<e_2> set, d_2 registry) {
        this.a = c_2.a(set);
        this.b = registry;
    }

    private static String a(Set<e_2> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<e_2> iterator = set.iterator();
        while (iterator.hasNext()) {
            e_2 versionInfo = iterator.next();
            stringBuilder.append(versionInfo.a());
            stringBuilder.append('/');
            stringBuilder.append(versionInfo.b());
            // No space follows the last pair: {("x","1"),("y","2")} gives "x/1 y/2", in the set's
            // iteration order.
            if (!iterator.hasNext()) continue;
            stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

    public static Component<g_2> b() {
        // Registers the b_2 singleton as the factory for g_2.
        return Component.a(g_2.class).a(Dependency.e(e_2.class)).a(b_2.a()).b();
    }

    @Override
    public String a() {
        if (this.b.a().isEmpty()) {
            return this.a;
        }
        return this.a + " " + c_2.a(this.b.a());
    }
}
