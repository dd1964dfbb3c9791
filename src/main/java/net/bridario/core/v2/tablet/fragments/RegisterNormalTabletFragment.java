/*
 * Builds a registration form from the JSON config stored in preferences, reads the inputs into
 * userData and hands the fragment to RegisterTask. Static accessors expose the fragment's private
 * state, and two of them set resultCode and idDevice. For a Facebook registration, the fields
 * Facebook supplies are left out of the form, and when MainActivityTablet flags a Facebook login
 * the registration is sent as soon as the activity exists. The points dialog a new user gets
 * (request 1) goes through the overridden startActivityForResult: for a Facebook user on a tablet
 * it is answered by the activity; otherwise onActivityResult stores the user in preferences and
 * calls completeRegistration. A date field opens a picker, and the picker's result is written into
 * the field.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.bridario.core.v1.commons.ui.SetBirthSettingsDialog;
import net.bridario.core.v2.tablet.DateDialogTabletActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DeviceUtils;
import unnamed.NetworkUtils;
import unnamed.PreferencesUtils;
import unnamed.RegisterTask;

/**
 * Registration form: the fields the config lists ("registrationField": objects with the form key "name", the text
 * shown "label" and "type" text, email, password, phone, date, or select with its "options"), sent by RegisterTask.
 * A date is picked in DateDialogTabletActivity (tablet) or SetBirthSettingsDialog (phone). Arguments: "id_fragment";
 * for a Facebook registration also "Facebook" (true), "usuarioRegistro", "apellidoRegistro", "emailRegistro",
 * "password" (the Facebook id) and "Sexo", which replace the name, surname, e-mail, password and gender ("genre")
 * fields. Hosted by MainActivityTablet, or by PreRegisterActivity on a phone.
 */
public class RegisterNormalTabletFragment extends Fragment implements View.OnClickListener {

    /**
     * The URL RegisterTask is executed with in register().
     */
    static final String REGISTER_URL = "https://www.api-host.example/api/users/register";
    /** Request of the points dialog RegisterTask opens. */
    public static final int POINTS_REQUEST = 1;
    /**
     * Request code of the date picker; onActivityResult writes the Calendar it returns into
     * dateField.
     */
    static final int BIRTH_DATE_REQUEST = 3;
    /** Fields a Facebook registration takes from Facebook. */
    static final String[] FACEBOOK_FIELDS = {"name", "surname", "email", "password", "genre"};

    public ProgressDialog progressDialog;
    public String advertiserId;

    private SharedPreferences preferences;
    /**
     * Zero until setResultCode stores a value.
     */
    private int resultCode = 0;
    /**
     * HTTP statuses exposed through the getters below: 200, 400, 409 and 500.
     */
    private int successCode = HttpStatus.SC_OK;
    private int paramsErrorCode = HttpStatus.SC_BAD_REQUEST;
    private int userExistsCode = HttpStatus.SC_CONFLICT;
    private int internalErrorCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
    /** The id the backend gave the registered user (stored as pref id_device). */
    private String idDevice = "";
    /**
     * Read from the device in onCreateView and stored in preferences once the points dialog
     * closes.
     */
    private String xid, udid;
    private String platform = "Android";
    private boolean facebookUser;
    /**
     * Filled only from the arguments of a Facebook registration; they stay null otherwise.
     */
    private String name, surname, email, password, gender;

    /** Form key to its input (an EditText, or a Spinner for a select), in the config's order. */
    private final Map<String, View> fields = new LinkedHashMap<String, View>();
    /** The values sent, read from the inputs when the user registers. */
    private final Map<String, String> userData = new LinkedHashMap<String, String>();
    /**
     * The input of the last field whose type is date, or null when the config has none;
     * onActivityResult checks for null.
     */
    private EditText dateField;
    private View registerButton;

    /**
     * Static accessors take the fragment as their argument and read or set its private fields.
     */
    public static int getResultCode(RegisterNormalTabletFragment f) {
        return f.resultCode;
    }

    public static void setResultCode(RegisterNormalTabletFragment f, int code) {
        f.resultCode = code;
    }

    public static void setUserDeviceId(RegisterNormalTabletFragment f, String id) {
        f.idDevice = id;
    }

    public static String getIdDevice(RegisterNormalTabletFragment f) {
        return f.idDevice;
    }

    public static SharedPreferences getPreferences(RegisterNormalTabletFragment f) {
        return f.preferences;
    }

    public static Map<String, String> getUserData(RegisterNormalTabletFragment f) {
        return f.userData;
    }

    public static boolean isFacebookUser(RegisterNormalTabletFragment f) {
        return f.facebookUser;
    }

    public static String getPassword(RegisterNormalTabletFragment f) {
        return f.password;
    }

    public static String getName(RegisterNormalTabletFragment f) {
        return f.name;
    }

    public static String getSurname(RegisterNormalTabletFragment f) {
        return f.surname;
    }

    public static String getEmail(RegisterNormalTabletFragment f) {
        return f.email;
    }

    public static String getGender(RegisterNormalTabletFragment f) {
        return f.gender;
    }

    public static String getXid(RegisterNormalTabletFragment f) {
        return f.xid;
    }

    public static String getUdid(RegisterNormalTabletFragment f) {
        return f.udid;
    }

    public static String getPlatform(RegisterNormalTabletFragment f) {
        return f.platform;
    }

    public static int getSuccessCode(RegisterNormalTabletFragment f) {
        return f.successCode;
    }

    public static int getParamsErrorCode(RegisterNormalTabletFragment f) {
        return f.paramsErrorCode;
    }

    public static int getUserExistsCode(RegisterNormalTabletFragment f) {
        return f.userExistsCode;
    }

    public static int getInternalErrorCode(RegisterNormalTabletFragment f) {
        return f.internalErrorCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.register_normal_tablet_fragment, container, false);
        Activity activity = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        advertiserId = AppConfig.getInstance(activity).advertiserId;
        xid = DeviceUtils.getXid(activity);
        udid = NetworkUtils.getUdid(activity);

        Bundle args = getArguments();
        // With no arguments, the registration is not treated as a Facebook one and the Facebook
        // fields stay null.
        facebookUser = args != null && args.getBoolean("Facebook", false);
        if (facebookUser) {
            name = args.getString("usuarioRegistro");
            surname = args.getString("apellidoRegistro");
            email = args.getString("emailRegistro");
            password = args.getString("password");
            gender = args.getString("Sexo");
        }

        LinearLayout fieldsLayout = (LinearLayout) root.findViewById(R.id.layRegistrationFields);
        // Must run after preferences and facebookUser are set: addFields reads the config from
        // preferences and skips the Facebook fields.
        addFields(inflater, fieldsLayout);
        registerButton = root.findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Signing in with Facebook needs no form: the registration is sent at once, and the backend signs in a user
        // who registered with this Facebook account before.
        if (facebookUser && getActivity() instanceof MainActivityTablet
                && MainActivityTablet.isLoggingInWithFacebook((MainActivityTablet) getActivity())) {
            // The flag is cleared before registering, so a later onActivityCreated does not send
            // the registration again.
            MainActivityTablet.clearLoggingInWithFacebook((MainActivityTablet) getActivity());
            register();
        }
    }

    private void addFields(LayoutInflater inflater, LinearLayout fieldsLayout) {
        JSONArray config;
        try {
            config = new JSONObject(preferences.getString("fullNewJsonConfig", "")).getJSONArray("registrationField");
        } catch (Exception e) {
            // Any parse failure, or a config without registrationField, leaves an empty array, so
            // the form shows no fields.
            config = new JSONArray();
        }
        for (int i = 0; i < config.length(); i++) {
            JSONObject field = config.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (field == null) continue;
            String key = field.optString("name");
            // A missing type counts as text, and an unknown type gets a plain EditText.
            String type = field.optString("type", "text");
            // Entries without a name are skipped. A repeated name adds a second input, but the map
            // keeps only the latest view, at the first one's position.
            if (key.length() == 0 || (facebookUser && Arrays.asList(FACEBOOK_FIELDS).contains(key))) continue;

            TextView label = (TextView) inflater.inflate(R.layout.register_field_label, fieldsLayout, false);
            // Falls back to the form key when the entry has no label.
            label.setText(field.optString("label", key));
            fieldsLayout.addView(label);
            if (type.equals("select")) {
                List<String> options = new ArrayList<String>();
                JSONArray list = field.optJSONArray("options");
                // Without an options array, the spinner is empty; register() then sends
                // String.valueOf of a null selection, which is the text "null".
                for (int j = 0; list != null && j < list.length(); j++) options.add(list.optString(j));
                Spinner select = new Spinner(getActivity());
                select.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, options));
                fieldsLayout.addView(select);
                fields.put(key, select);
                continue;
            }
            EditText input = (EditText) inflater.inflate(R.layout.register_field_input, fieldsLayout, false);
            if (type.equals("password")) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (type.equals("email")) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (type.equals("phone")) {
                input.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (type.equals("date")) {
                // Not focusable, so no keyboard opens; a click reaches onClick, which opens the
                // date picker.
                input.setFocusable(false);
                input.setOnClickListener(this);
                dateField = input;
            }
            fieldsLayout.addView(input);
            fields.put(key, input);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            register();
        } else if (v == dateField) {
            // A MainActivityTablet host gets the tablet picker; any other host gets the phone
            // dialog.
            Class<?> dialog = getActivity() instanceof MainActivityTablet
                    ? DateDialogTabletActivity.class : SetBirthSettingsDialog.class;
            startActivityForResult(new Intent(getActivity(), dialog), BIRTH_DATE_REQUEST);
        }
    }

    /** Reads the form and sends it. */
    private void register() {
        // Rebuilt on every attempt from the current inputs, so values from an earlier attempt do
        // not remain.
        userData.clear();
        for (Map.Entry<String, View> field : fields.entrySet()) {
            View input = field.getValue();
            // A select sends its chosen option; a text input sends its text, trimmed.
            String value = input instanceof Spinner ? String.valueOf(((Spinner) input).getSelectedItem())
                    : ((EditText) input).getText().toString().trim();
            userData.put(field.getKey(), value);
        }
        RegisterTask task = new RegisterTask(this);
        task.enableProgress();
        task.execute(REGISTER_URL);
    }

    /**
     * RegisterTask opens the points a new user earned with request 1. A Facebook registration is finished by
     * MainActivityTablet (its request 2 stores the Facebook user and shows the registered dialog), so for it the user
     * is handed to the activity and the dialog answers the activity.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every other request, including the date picker's, falls through to the fragment's own
        // startActivityForResult.
        if (requestCode == POINTS_REQUEST && facebookUser && getActivity() instanceof MainActivityTablet) {
            MainActivityTablet main = (MainActivityTablet) getActivity();
            MainActivityTablet.setUserName(main, name);
            MainActivityTablet.setLastName(main, surname);
            MainActivityTablet.setEmail(main, email);
            MainActivityTablet.setPassword(main, password);
            MainActivityTablet.setDeviceId(main, idDevice);
            // Request 2 goes to the activity, so this fragment's onActivityResult never sees the
            // Facebook user's points result.
            main.startActivityForResult(intent, 2);
            main.showWelcomeFragment();
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's Calendar is shown as a two-digit day, a two-digit month and a four-digit
        // year, separated by slashes.
        if (requestCode == BIRTH_DATE_REQUEST && resultCode == Activity.RESULT_OK && dateField != null) {
            Calendar date = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
            dateField.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.getTime()));
        } else if (requestCode == POINTS_REQUEST) {
            // The points dialog of a new user closed: the user is stored as RegisterTask stores one who earned none.
            SharedPreferences.Editor editor = preferences.edit();
            // Reads the form keys password, name, surname and email; a form without one of those
            // keys stores null for it.
            editor.putString("password", userData.get("password"));
            editor.putString("id_device", idDevice);
            editor.putBoolean("is_user_registered", true);
            editor.putString("usuarioRegistro", userData.get("name"));
            editor.putString("apellidoRegistro", userData.get("surname"));
            editor.putString("emailRegistro", userData.get("email"));
            editor.putString("xid", xid);
            editor.putString("idRegistro", advertiserId);
            editor.putString("udid", udid);
            PreferencesUtils.apply(editor);
            completeRegistration();
            // Only a tablet host is told to refresh its login state; completeRegistration has
            // already moved a phone host on.
            if (getActivity() instanceof MainActivityTablet) {
                ((MainActivityTablet) getActivity()).refreshLoginState();
            }
        }
    }

    /** The user is registered and logged in: back to the welcome screen with the registered dialog. */
    public void completeRegistration() {
        SharedPreferences.Editor editor = preferences.edit();
        // Set before the screen changes, so the next screen already sees a logged-in user.
        editor.putBoolean("is_user_logged", true);
        PreferencesUtils.apply(editor);
        // A tablet host keeps its activity and switches fragments; on a phone, MainActivity is
        // started and the current activity finishes.
        if (getActivity() instanceof MainActivityTablet) {
            MainActivityTablet main = (MainActivityTablet) getActivity();
            main.showWelcomeFragment();
            main.showRegisteredDialog();
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }
}
