// Stand-in for firebase-components' ComponentFactory (Firebase is not served by Maven Central);
// member names are the obfuscated ones com.google.firebase.u uses.
package com.google.firebase.components;

/** Makes a component's instance from the container. */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
