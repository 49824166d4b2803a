/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrabex.videoderbeta.activities.deeplink;

public class AppDeepLinkModule {
}
