// Stand-in for com.alexbbb:uploadservice (not served by any registry here). The app only sets the
// NAMESPACE under which the library names its upload actions and notifications.
package com.alexbbb.uploadservice;

/**
 * The upload service's settings: {@link #NAMESPACE} prefixes the broadcast actions of uploads.
 */
public final class UploadService {
    /** Namespace of the upload broadcasts; the app sets its package name at start. */
    public static String NAMESPACE = "com.alexbbb";

    private UploadService() {
    }

    /** The broadcast action that reports upload progress and results. */
    public static String getActionBroadcast() {
        return NAMESPACE + ".uploadservice.broadcast.status";
    }
}
