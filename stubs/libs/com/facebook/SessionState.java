/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.SessionState), which can't sign in here: only the members the
 * app calls. See LoginActivity for where the signed-in user comes from.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
