// Stand-in for firebase-components' ComponentContainer (Firebase is not served by Maven Central);
// b(Class) = setOf(Class) in the real library.
package com.google.firebase.components;

import java.util.Set;

/** Gives a factory the instances it depends on. */
public interface ComponentContainer {
    /** All instances registered for the type (setOf). */
    <T> Set<T> b(Class<T> type);
}
