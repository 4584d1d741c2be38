/*
 * Abstract AutoValue holder of two non-null strings, created by passing a name and version to a.
 */
package com.google.firebase.u;

import javax.annotation.Nonnull;

@com.google.auto.value.AutoValue
abstract class e_2 {
    static e_2 a(String name, String version) {
        return new a_2(name, version);
    }

    @Nonnull
    public abstract String a();

    @Nonnull
    public abstract String b();
}
