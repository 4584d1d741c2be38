// Stand-in for Firebase platform-info's UserAgentPublisher (firebase-common is not served by
// Maven Central); a() = getUserAgent().
package com.google.firebase.u;

/** Publishes the user-agent string built from the registered library versions. */
public interface g_2 {
    String a();
}
