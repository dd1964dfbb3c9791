/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.Response), which can't reach Facebook here: the answer handed
 * to a request's callback (the app reads nothing from it).
 */
package com.facebook;

public class Response {
}
