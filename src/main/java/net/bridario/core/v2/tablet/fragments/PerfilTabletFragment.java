/*
 * Shows the logged-in user's profile. onCreateView binds the views and wires the hide-password box
 * and the delete button. It then either starts LoadProfileTask with PROFILE_URL when
 * "is_user_logged" is set, or hides the profile layout and shows the logged-out text.
 * populateProfile turns each profile key that is not in NOT_LISTED and not empty into a label and
 * value row, labelled from the registration fields in the stored "fullNewJsonConfig". It then
 * fills both password boxes from the stored password. The delete button opens a confirmation
 * dialog whose listeners receive this fragment.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Iterator;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CancelDialogListener;
import unnamed.ConfirmDeleteUserListener;
import unnamed.LoadProfileTask;
import unnamed.PasswordVisibilityListener;

/**
 * The logged-in user's profile (menu row 90005; PerfilActivity on a phone): LoadProfileTask fills name, e-mail and the
 * rest of what the user registered; the password (hidden while the box is checked) and, on a tablet, deleting the
 * account. Without a logged-in user it only says so. Arguments: "id_fragment".
 */
public class PerfilTabletFragment extends Fragment implements View.OnClickListener {

    static final String PROFILE_URL = "https://www.api-host.example/api/users/profile";
    /** Profile keys shown on their own or not shown. */
    static final String[] NOT_LISTED = {"name", "surname", "email", "idUserDevice", "facebook", "points"};

    private SharedPreferences preferences;
    private TextView nameField, emailField, pointsField;
    private EditText passwordField, repeatPasswordField;
    private LinearLayout profileFields;
    private View deleteButton;

    public static SharedPreferences getPrefs(PerfilTabletFragment f) {
        return f.preferences;
    }

    public static String getApiKey(PerfilTabletFragment f) {
        // The key is read from preferences on every call, and the result is "" when it is missing.
        return f.preferences.getString("X-API-KEY", "");
    }

    public static TextView getNameField(PerfilTabletFragment f) {
        return f.nameField;
    }

    public static TextView getEmailField(PerfilTabletFragment f) {
        return f.emailField;
    }

    public static EditText getPasswordField(PerfilTabletFragment f) {
        return f.passwordField;
    }

    public static EditText getRepeatPasswordField(PerfilTabletFragment f) {
        return f.repeatPasswordField;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.perfil_tablet_fragment, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        nameField = (TextView) root.findViewById(R.id.txtProfileName);
        emailField = (TextView) root.findViewById(R.id.txtProfileEmail);
        pointsField = (TextView) root.findViewById(R.id.txtProfilePoints);
        profileFields = (LinearLayout) root.findViewById(R.id.layProfileFields);
        passwordField = (EditText) root.findViewById(R.id.edProfilePassword);
        repeatPasswordField = (EditText) root.findViewById(R.id.edProfileRepeatPassword);
        CheckBox hidePassword = (CheckBox) root.findViewById(R.id.chkHidePassword);
        // The listener receives both the fragment and the checkbox it reacts to.
        hidePassword.setOnClickListener(new PasswordVisibilityListener(this, hidePassword));
        deleteButton = root.findViewById(R.id.btnDeleteUser);
        deleteButton.setOnClickListener(this);
        // Deleting ends in MainActivityTablet's welcome screen, so only the tablet offers it.
        if (!(getActivity() instanceof MainActivityTablet)) {
            deleteButton.setVisibility(View.GONE);
        }

        if (preferences.getBoolean("is_user_logged", false)) {
            // Without this flag the task is never started.
            new LoadProfileTask(this).execute(new String[]{PROFILE_URL});
        } else {
            root.findViewById(R.id.layProfile).setVisibility(View.GONE);
            root.findViewById(R.id.txtProfileLoggedOut).setVisibility(View.VISIBLE);
        }
        return root;
    }

    /** Fills what LoadProfileTask does not: points, the other registered data (with the config's labels), password. */
    public void populateProfile(JSONObject profile) {
        // The "XXX" placeholder in the string is replaced with the points value, and "0" is used
        // when the profile has no "points" key.
        pointsField.setText(getString(R.string.account_points).replace("XXX", profile.optString("points", "0")));
        // Old rows are removed first, so a second call does not duplicate them.
        profileFields.removeAllViews();
        JSONObject labels = registrationLabels();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Excluded keys and empty values are skipped; for example a "city" key with the value
            // "" gets no row.
            if (Arrays.asList(NOT_LISTED).contains(key) || profile.optString(key).length() == 0) continue;
            // The label falls back to the key itself, so a "phone" key with no matching
            // registration field is shown as "phone".
            View row = inflater.inflate(R.layout.profile_field_row, profileFields, false);
            ((TextView) row.findViewById(R.id.txtFieldLabel)).setText(labels.optString(key, key));
            ((TextView) row.findViewById(R.id.txtFieldValue)).setText(profile.optString(key));
            profileFields.addView(row);
        }
        // Both boxes get the same stored password, so they start out matching, or both empty when
        // none is stored.
        passwordField.setText(preferences.getString("password", ""));
        repeatPasswordField.setText(preferences.getString("password", ""));
    }

    /** Form key to label, from the config's registration fields. */
    private JSONObject registrationLabels() {
        JSONObject labels = new JSONObject();
        try {
            // A missing config preference makes the JSON parse throw, the catch swallows it, and
            // every row then uses its raw key as the label. A failure part-way through keeps the
            // labels added so far.
            JSONArray fields = new JSONObject(preferences.getString("fullNewJsonConfig", "")).getJSONArray("registrationField");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                // A field without "label" uses its name. When two fields share a name, the later
                // one's label wins.
                labels.put(field.getString("name"), field.optString("label", field.getString("name")));
            }
        } catch (Exception e) {
        }
        return labels;
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled here; other clicks are ignored.
        if (v == deleteButton) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.baja_titulo);
            alert.setMessage(R.string.baja_mensaje);
            // The actual deletion is left to ConfirmDeleteUserListener, which runs only on the
            // positive button.
            alert.setPositiveButton(R.string.accept, new ConfirmDeleteUserListener(this));
            alert.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
            alert.show();
        }
    }
}
