/*
 * Stand-in for ROME's Android repackaging: the feed parsing error (wraps ROME 1.0's).
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

public class FeedException extends Exception {
    public FeedException(String message, Throwable cause) {
        super(message, cause);
    }
}
