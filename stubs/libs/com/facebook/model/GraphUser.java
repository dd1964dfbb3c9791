/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphUser): the signed-in user as /me answers it.
 */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getFirstName();

    String getLastName();

    Object getProperty(String name);
}
