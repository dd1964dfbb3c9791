/*
 * Shows an e-mail and password login form. onCreateView prefills the e-mail field from the stored
 * "emailRegistro" preference and wires the login button. Each click starts a new LoginTask with
 * LOGIN_URL. The static getters expose the preferences, the trimmed e-mail and the password as
 * typed.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.bridario.uctl8479id4300.R;

import unnamed.LoginTask;

/**
 * Log in with e-mail and password (MainActivityTablet's login choice "normal", or PreRegisterActivity on a phone);
 * LoginTask checks them with the backend. Arguments: "id_fragment".
 */
public class LoginTabletFragment extends Fragment implements View.OnClickListener {

    static final String LOGIN_URL = "https://www.api-host.example/api/users/login";

    /**
     * Public and never created here, so it stays null unless code outside the class sets it.
     */
    public ProgressDialog progressDialog;

    private SharedPreferences preferences;
    private EditText emailField, passwordField;
    private View loginButton;

    public static SharedPreferences getPreferences(LoginTabletFragment f) {
        return f.preferences;
    }

    public static String getEmail(LoginTabletFragment f) {
        return f.emailField.getText().toString().trim();
    }

    public static String getPassword(LoginTabletFragment f) {
        // The password is returned untrimmed, so leading and trailing spaces are kept.
        return f.passwordField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_tablet_fragment, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        emailField = (EditText) root.findViewById(R.id.edEmail);
        passwordField = (EditText) root.findViewById(R.id.edPassword);
        // The field is empty when no "emailRegistro" value is stored.
        emailField.setText(preferences.getString("emailRegistro", ""));
        loginButton = root.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The check guards against any other view this listener might be set on; here only the
        // login button registers it.
        if (v == loginButton) {
            // Every tap creates and starts another LoginTask, including taps made while an earlier
            // one is still running.
            new LoginTask(this).execute(LOGIN_URL);
        }
    }
}
