// Stand-in for firebase-components' Dependency (Firebase is not served by Maven Central);
// e(Class) = setOf(Class) in the real library.
package com.google.firebase.components;

/** A component's need for instances of another type. */
public final class Dependency {
    private final Class<?> type;
    private final boolean set;

    private Dependency(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    /** A dependency on every instance of the type, given as a set. */
    public static Dependency e(Class<?> type) {
        return new Dependency(type, true);
    }

    public Class<?> getType() {
        return type;
    }

    public boolean isSet() {
        return set;
    }
}
