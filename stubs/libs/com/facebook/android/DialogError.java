/*
 * Stand-in for the Facebook Android SDK 3's com.facebook.android.DialogError (a dialog that could not load).
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
