/*
 * Stand-in for the Facebook Android SDK 3's com.facebook.android.FacebookError (an error Facebook answered).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
