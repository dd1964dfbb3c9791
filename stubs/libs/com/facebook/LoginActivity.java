/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.LoginActivity), the sign-in screen, which can't sign in to
 * Facebook here. It answers at once: RESULT_OK with the user read from the JSON file named by the system property
 * facebook.user (default: <stub.dir, else "stubs">/facebook-user.json; fields id, first_name, last_name, email,
 * gender), an access token and its lifetime; RESULT_CANCELED when there is no such file (the user gave up).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LoginActivity extends Activity {
    static final String USER = "com.facebook.user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = readUser();
        GraphUser graphUser = parseUser(user);
        if (graphUser == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(USER, user);
            data.putExtra("access_token", "stub-token-" + graphUser.getId());
            data.putExtra("expires_in", "5183999");
            setResult(RESULT_OK, data);
        }
        finish();
    }

    static String readUser() {
        File file = new File(System.getProperty("facebook.user", System.getProperty("stub.dir", "stubs") + "/facebook-user.json"));
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static GraphUser parseUser(String json) {
        if (json == null) return null;
        try {
            final JSONObject user = new JSONObject(json);
            user.getString("id");
            return new GraphUser() {
                public String getId() {
                    return user.optString("id");
                }

                public String getFirstName() {
                    return user.optString("first_name");
                }

                public String getLastName() {
                    return user.optString("last_name");
                }

                public Object getProperty(String name) {
                    return user.opt(name);
                }
            };
        } catch (JSONException e) {
            return null;
        }
    }
}
