/*
 * Drives the tablet main activity through account flows under Robolectric against a local backend
 * replacement that is started once per class and reset before each test. Assertions check the menu
 * texts, the shared preferences and the data the backend stored. Activities started for a result
 * are run by hand: choose and answer build the started activity from the recorded intent, act on
 * it, and pass its result code and intent back to the main activity, after which idle drains the
 * main looper. Network replies arrive on other threads, so waitFor polls a condition while idling.
 * The birth date tests build the date dialogs on their own and read the calendar they return.
 */
package net.bridario.core.v2.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.facebook.LoginActivity;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import net.bridario.core.v1.commons.ui.SetBirthSettingsDialog;
import net.bridario.core.v2.tablet.fragments.MainTabletFragment;
import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.core.v2.tablet.fragments.RegisterNormalTabletFragment;
import net.bridario.core.v2.ui.PerfilActivity;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AccountApi;
import stub.Backend;
import unnamed.AppConfig;
import unnamed.RegisterTask;

/**
 * Account jobs on the tablet: register, log in and out, profile, delete the account, Facebook registration. The users
 * API is https: without Conscrypt, so that the backend replacement's TLS works in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountJobsTest {
    /**
     * Set by startMain. Tests that need the main activity must call startMain before using this
     * field.
     */
    private MainActivityTablet main;
    /**
     * These are the default preferences, which the activities under test also read and write.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void startBackend() {
        // Starting the backend once per class is enough, because setUp resets its data before
        // every test.
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Static state outlives a test instance, so a view selected by an earlier test is cleared
        // before each new one.
        MainActivityTablet.selectedView = null;
        // This throwaway activity is only used to reach the assets and the default preferences.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        try (InputStream in = any.getAssets().open("json.json")) {
            // Scanner with the "\A" delimiter returns the whole stream as a single token, so the
            // complete config text is saved. An empty asset would make next throw.
            AppConfig.saveConfig(any, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(any);
    }

    private void startMain() {
        // setup runs create, start and resume. The idle call then runs whatever those steps posted
        // to the main looper.
        main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task now queued on the main looper, including results that background work
        // posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 15000 ms from now, after which fail ends the wait with the given
        // description.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                // The 20 ms sleep lets background threads progress. Idling on each pass delivers
                // what they post to the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private String menuLoginText() {
        // Reads "Iniciar sesión" while logged out and "Cerrar sesión" while logged in, as the
        // tests assert.
        return ((TextView) main.findViewById(R.id.textLogin)).getText().toString();
    }

    /** Clicks a menu text, answers the register/login choice with a button, hands the answer back. */
    private void choose(int menuText, int button) {
        main.findViewById(menuText).performClick();
        // Taking the next request consumes it, so a later call sees only activities started after
        // this one.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreRegisterActivity.class.getName(), request.intent.getComponent().getClassName());
        // The register menu asks with request code 100 and the login menu with 200.
        assertEquals(menuText == R.id.textRegistro ? 100 : 200, request.requestCode);
        ActivityController<PreRegisterActivity> chooser = Robolectric.buildActivity(PreRegisterActivity.class, request.intent);
        // The caller is set before setup, so the chooser sees the main activity as its caller
        // while it is being created.
        shadowOf(chooser.get()).setCallingActivity(main.getComponentName());
        PreRegisterActivity pre = chooser.setup().get();
        pre.findViewById(button).performClick();
        assertTrue(pre.isFinishing());
        // Robolectric does not route results between activities, so the chooser's result is handed
        // to the main activity here.
        shadowOf(main).receiveResult(request.intent, shadowOf(pre).getResultCode(), shadowOf(pre).getResultIntent());
        idle();
    }

    /** Runs the activity the app started for a result and hands its result back. */
    private void answer(Class<? extends Activity> expected, ActivityStep step) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        // The started activity is built from the exact intent the app sent, so it gets the same
        // extras.
        Activity started = Robolectric.buildActivity(expected, request.intent).setup().get();
        step.run(started);
        // The result is passed back even when the step did nothing, so the app always gets its
        // answer.
        shadowOf(main).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /**
     * A single-method interface, so tests can pass the step on the started activity as a lambda.
     */
    interface ActivityStep {
        void run(Activity activity);
    }

    private Fragment fragment(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing or hidden fragment names itself.
        assertTrue(tag, f != null && f.isVisible());
        return f;
    }

    /** The input after the label with this text. */
    private static View field(Fragment f, String label) {
        // Fields are laid out as a flat sequence of label, input, label, input.
        ViewGroup fields = (ViewGroup) f.getView().findViewById(R.id.layRegistrationFields);
        // The loop stops one child short so that i + 1 always exists; a label in the last position
        // is therefore never matched.
        for (int i = 0; i < fields.getChildCount() - 1; i++) {
            View v = fields.getChildAt(i);
            // EditText extends TextView, so it is excluded to avoid matching an input whose text
            // happens to equal the label.
            if (v instanceof TextView && !(v instanceof EditText) && label.equals(((TextView) v).getText().toString())) {
                return fields.getChildAt(i + 1);
            }
        }
        // An AssertionError is thrown when no label matches.
        throw new AssertionError("no field " + label);
    }

    private void logInAsSeedUser() {
        // Marks the device as the backend's seeded user with id "1", logged in and registered,
        // without going through the login screen.
        prefs.edit().putBoolean("is_user_logged", true).putBoolean("is_user_registered", true).putString("id_device", "1")
                .putString("emailRegistro", "marta.lopez@mail.example").putString("password", "marta2024").commit();
    }

    @Test
    public void registerWithBirthDateEarnsPointsAndLogsIn() {
        startMain();
        assertEquals("Iniciar sesión", menuLoginText());
        choose(R.id.textRegistro, R.id.btnLoginNormal);
        Fragment form = fragment("registro_normal_fragment,90007");
        ((EditText) field(form, "Nombre")).setText("Pablo");
        ((EditText) field(form, "Apellidos")).setText("Ruiz");
        ((EditText) field(form, "Email")).setText("pablo.ruiz@mail.example");
        ((EditText) field(form, "Contraseña")).setText("pablo123");
        // The birth date field opens a date dialog when clicked, and the result of that dialog
        // fills the field.
        EditText birth = (EditText) field(form, "Fecha de nacimiento");
        birth.performClick();
        // The dialog takes years up to the current one, and the app's clock starts in 1970 under Robolectric
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Months count from 0, so updateDate(1990, 0, 12) picks the 12th of January and the field
        // reads 12/01/1990.
        answer(DateDialogTabletActivity.class, dialog -> {
            ((DatePicker) dialog.findViewById(R.id.dayAlarm)).updateDate(1990, 0, 12);
            dialog.findViewById(R.id.btnSave).performClick();
        });
        assertEquals("12/01/1990", birth.getText().toString());

        form.getView().findViewById(R.id.btnRegister).performClick();
        // peek leaves the request in place, so answer can still take it below.
        waitFor("points dialog", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent points = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The points dialog receives the new total as a string extra.
        assertEquals("50", points.getStringExtra("Points"));
        answer(SharedDialog.class, dialog -> assertEquals("¡Has ganado puntos! Ya tienes 50 puntos",
                ((TextView) dialog.findViewById(R.id.textPoints)).getText().toString()));

        assertTrue(prefs.getBoolean("is_user_logged", false));
        assertEquals("pablo.ruiz@mail.example", prefs.getString("emailRegistro", ""));
        // The new account gets the id the backend returns, which is "2" here.
        assertEquals("2", prefs.getString("id_device", ""));
        assertEquals("Cerrar sesión", menuLoginText());
        // After registering, the registration entry is hidden from the menu.
        assertEquals(View.GONE, main.findViewById(R.id.textRegistro).getVisibility());
        Map<String, String> stored = AccountApi.userData("pablo.ruiz@mail.example");
        assertEquals("12/01/1990", stored.get("birthDate"));
        // The gender was never set in the form, yet it is stored as "Hombre".
        assertEquals("Hombre", stored.get("genre"));
    }

    @Test
    public void registeringAnExistingEmailShowsUserExists() {
        startMain();
        choose(R.id.textRegistro, R.id.btnLoginNormal);
        Fragment form = fragment("registro_normal_fragment,90007");
        ((EditText) field(form, "Email")).setText("marta.lopez@mail.example");
        ((EditText) field(form, "Contraseña")).setText("otra");
        form.getView().findViewById(R.id.btnRegister).performClick();
        // Waiting for any toast, then checking its text, reports a wrong message rather than a
        // timeout.
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ya existe un usuario con ese e-mail", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_user_logged", false));
    }

    @Test
    public void aFailedRegistrationSaysSoAndALeftFormIsLeftAlone() throws Exception {
        startMain();
        choose(R.id.textRegistro, R.id.btnLoginNormal);
        RegisterNormalTabletFragment form = (RegisterNormalTabletFragment) fragment("registro_normal_fragment,90007");
        // Port 1 on the loopback address refuses the connection. get blocks until the background
        // work ends, and idle then runs what that work posted to the main thread.
        new RegisterTask(form).execute("http://127.0.0.1:1/api/users/register").get();
        idle();
        assertEquals("Se ha producido un error, inténtalo más tarde", ShadowToast.getTextOfLatestToast());

        // The answer (parameters missing) comes after the user went back from the form
        RegisterTask late = new RegisterTask(form);
        late.execute("https://www.api-host.example/api/users/register");
        // The form leaves the screen before the reply arrives.
        main.getSupportFragmentManager().popBackStackImmediate();
        // Waits for the late reply. The following idle delivers it to a fragment that is no longer
        // added.
        late.get();
        idle();
        assertFalse(form.isAdded());
        // Still exactly one toast: the late reply added none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private void logIn(String password) {
        startMain();
        // The login menu and the normal button lead to the email and password form.
        choose(R.id.textLogin, R.id.btnLoginNormal);
        Fragment form = fragment("login_normal_fragment,90006");
        ((EditText) form.getView().findViewById(R.id.edEmail)).setText("marta.lopez@mail.example");
        ((EditText) form.getView().findViewById(R.id.edPassword)).setText(password);
        // Login goes through the network. Callers wait on the preferences or on a toast for the
        // outcome.
        form.getView().findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void logInWithEmailAndPassword() {
        logIn("marta2024");
        waitFor("login", () -> prefs.getBoolean("is_user_logged", false));
        idle();
        // The logged-in device takes the seeded user's id and first name.
        assertEquals("1", prefs.getString("id_device", ""));
        assertEquals("Marta", prefs.getString("usuarioRegistro", ""));
        assertEquals("Cerrar sesión", menuLoginText());
        // A successful login returns the screen to the main fragment.
        assertTrue(fragment("main_fragment,90004") instanceof MainTabletFragment);
    }

    @Test
    public void wrongPasswordShowsTheError() {
        logIn("marta");
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("E-mail o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_user_logged", false));
        assertEquals("Iniciar sesión", menuLoginText());
    }

    @Test
    public void logOutAfterConfirming() {
        logInAsSeedUser();
        startMain();
        assertEquals("Cerrar sesión", menuLoginText());
        // While logged in, the login entry asks for confirmation before logging out.
        main.findViewById(R.id.textLogin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels, so the user stays logged in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("is_user_logged", false));

        main.findViewById(R.id.textLogin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("is_user_logged", false));
        assertTrue(prefs.getBoolean("is_user_registered", false));
        assertEquals("Iniciar sesión", menuLoginText());
        // Once logged out, the registration entry is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.textRegistro).getVisibility());
    }

    /**
     * The phone's (or tablet's) birth date dialog with a date picked. A device's picker shows the month's name in the field the dialog
     * reads; Robolectric's keeps the names aside, so the test puts the name there.
     */
    private static Activity birthDialog(Class<? extends Activity> type, int year, int month, int day) {
        // Sets the app clock to real time for the same reason as in the registration test.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity dialog = Robolectric.buildActivity(type).setup().get();
        ((DatePicker) dialog.findViewById(R.id.dayAlarm)).updateDate(year, month, day);
        // Columns without displayed values are numeric and already show their number, so only
        // named columns are rewritten.
        for (int column = 0; column < 3; column++) {
            NumberPicker picker = (NumberPicker) spinners(dialog).getChildAt(column);
            if (picker.getDisplayedValues() == null) continue;
            EditText text = (EditText) picker.getChildAt(1);
            // Removing the filters lets the text field take a name instead of digits.
            text.setFilters(new InputFilter[0]);
            // The names array starts at the picker's minimum. With minimum 0 and value 3, the
            // fourth name is written.
            text.setText(picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()]);
        }
        return dialog;
    }

    private static ViewGroup spinners(Activity dialog) {
        // The number pickers sit two levels inside the date picker, in the locale's order of day,
        // month and year.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dayAlarm)).getChildAt(0)).getChildAt(0);
    }

    private static void assertSaved(Activity dialog, int year, int month, int day) {
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(dialog.isFinishing());
        Calendar date = (Calendar) shadowOf(dialog).getResultIntent().getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
        // Comparing year, month and day as one string makes a failure show all three. The month
        // counts from 0.
        assertEquals(year + "/" + month + "/" + day, date.get(Calendar.YEAR) + "/" + date.get(Calendar.MONTH) + "/" + date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    @Config(qualifiers = "en")
    public void phoneBirthDateTakesEnglishMonths() {
        // Checks every one of the twelve months, so each English name must be read back as its
        // number.
        for (int month = 0; month < 12; month++) {
            assertSaved(birthDialog(SetBirthSettingsDialog.class, 1990, month, 12), 1990, month, 12);
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void tabletBirthDateTakesEnglishMonthsAndAnEmptiedYearStaysOpen() {
        assertSaved(birthDialog(DateDialogTabletActivity.class, 1990, 11, 12), 1990, 11, 12);
        Activity dialog = birthDialog(DateDialogTabletActivity.class, 1990, 3, 12);
        ((EditText) ((ViewGroup) spinners(dialog).getChildAt(2)).getChildAt(1)).setText("");
        dialog.findViewById(R.id.btnSave).performClick();
        // An invalid date keeps the dialog open and reports it with a toast.
        assertFalse(dialog.isFinishing());
        assertEquals("La fecha no es válida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "fr")
    public void phoneBirthDateTakesFrenchDayBeforeMonth() {
        // In the French order the day comes before the month, and the date must still read back
        // unchanged.
        assertSaved(birthDialog(SetBirthSettingsDialog.class, 1985, 3, 20), 1985, 3, 20);
    }

    @Test
    @Config(qualifiers = "es")
    public void phoneBirthDateWithAClearedFieldStaysOpen() {
        // A full date saves first. Then each of the three columns is emptied in turn, each in a
        // fresh dialog.
        assertSaved(birthDialog(SetBirthSettingsDialog.class, 1990, 11, 5), 1990, 11, 5);
        for (int column = 0; column < 3; column++) {
            Activity dialog = birthDialog(SetBirthSettingsDialog.class, 1990, 3, 12);
            ((EditText) ((ViewGroup) spinners(dialog).getChildAt(column)).getChildAt(1)).setText("");
            dialog.findViewById(R.id.btnSave).performClick();
            assertFalse(dialog.isFinishing());
            assertEquals("La fecha no es válida", ShadowToast.getTextOfLatestToast());
        }
    }

    private PerfilTabletFragment openProfile() {
        logInAsSeedUser();
        startMain();
        // Opening the profile goes through the landscape menu's info entry.
        MainActivityTablet.getLandscapeMenu(main).infoEntry.clickView.performClick();
        idle();
        PerfilTabletFragment profile = (PerfilTabletFragment) fragment("perfil_normal_fragment,90005");
        // The name field fills only when the profile reply arrives, so waiting for any text waits
        // for the load.
        waitFor("profile", () -> PerfilTabletFragment.getNameField(profile).getText().length() > 0);
        return profile;
    }

    @Test
    public void profileRowShowsTheUsersData() {
        PerfilTabletFragment profile = openProfile();
        View root = profile.getView();
        assertEquals("Marta López", PerfilTabletFragment.getNameField(profile).getText().toString());
        assertEquals("marta.lopez@mail.example", PerfilTabletFragment.getEmailField(profile).getText().toString());
        // The seeded user has 120 points.
        assertEquals("Tienes 120 puntos", ((TextView) root.findViewById(R.id.txtProfilePoints)).getText().toString());
        ViewGroup rows = (ViewGroup) root.findViewById(R.id.layProfileFields);
        assertEquals("Sexo", ((TextView) rows.getChildAt(0).findViewById(R.id.txtFieldLabel)).getText().toString());
        assertEquals("Mujer", ((TextView) rows.getChildAt(0).findViewById(R.id.txtFieldValue)).getText().toString());
        // Exactly three profile rows are expected, with gender as the first.
        assertEquals(3, rows.getChildCount());

        EditText password = PerfilTabletFragment.getPasswordField(profile);
        assertEquals("marta2024", password.getText().toString());
        // The checkbox toggles visibility: the first click shows the password as plain text, and
        // the second hides it again.
        root.findViewById(R.id.chkHidePassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        root.findViewById(R.id.chkHidePassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    @Config(qualifiers = "es")
    public void phoneProfileScreenShowsTheProfileWithoutDelete() {
        logInAsSeedUser();
        // The phone profile activity reads the same preferences as the tablet.
        PerfilActivity phone = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        waitFor("profile", () -> ((TextView) phone.findViewById(R.id.txtProfileName)).getText().length() > 0);
        assertEquals("Marta López", ((TextView) phone.findViewById(R.id.txtProfileName)).getText().toString());
        assertEquals(View.GONE, phone.findViewById(R.id.btnDeleteUser).getVisibility());
    }

    @Test
    public void deleteAccountClearsTheUserAndReturnsToTheWelcomeScreen() {
        PerfilTabletFragment profile = openProfile();
        // Waits for an API key in the preferences before deleting the account.
        waitFor("api key", () -> prefs.getString("X-API-KEY", "").length() > 0);
        profile.getView().findViewById(R.id.btnDeleteUser).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default of true means a missing preference cannot satisfy the wait. Both the backend
        // and the preferences must reflect the deletion.
        waitFor("deleted", () -> !AccountApi.hasUser("marta.lopez@mail.example") && !prefs.getBoolean("is_user_logged", true));
        idle();
        assertEquals("Tu cuenta se ha dado de baja. ¡Gracias!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_user_registered", true));
        // The default "x" shows that the id was written as an empty string, not merely left unset.
        assertEquals("", prefs.getString("id_device", "x"));
        assertEquals("Iniciar sesión", menuLoginText());
        assertTrue(fragment("main_fragment,90004") instanceof MainTabletFragment);
    }

    @Test
    public void facebookRegistrationTakesTheFacebookUser() {
        startMain();
        choose(R.id.textRegistro, R.id.btnLoginFacebook);
        // The login activity is run without any action. Only its result is passed back.
        answer(LoginActivity.class, login -> { });
        idle();
        // The form reached through the external login has its own tag.
        Fragment form = fragment("registro_normal_fragment_from_facebook,90007");
        assertEquals("Lucía", main.facebookUser.getFirstName());
        ((EditText) field(form, "Fecha de nacimiento")).setText("01/02/1985");
        // The email field is expected to be absent from this form. field throws AssertionError
        // when no label matches.
        try {
            field(form, "Email");
            fail("Facebook gives the e-mail");
        } catch (AssertionError expected) {
        }
        form.getView().findViewById(R.id.btnRegister).performClick();
        waitFor("points dialog", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        answer(SharedDialog.class, dialog -> { });

        assertTrue(prefs.getBoolean("user_logged_fb", false));
        assertTrue(prefs.getBoolean("is_user_logged", false));
        assertEquals("lucia.ferrer@mail.example", prefs.getString("emailRegistro", ""));
        // The password preference gets this value although no password was typed.
        assertEquals("100004217", prefs.getString("password", ""));
        assertEquals("2", prefs.getString("id_device", ""));
        assertEquals("Mujer", AccountApi.userData("lucia.ferrer@mail.example").get("genre"));
        // The registered dialog's OK shows the new login state
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("Cerrar sesión", menuLoginText());
    }

    @Test
    public void facebookSignInOfARegisteredFacebookUserNeedsNoForm() {
        startMain();
        choose(R.id.textRegistro, R.id.btnLoginFacebook);
        answer(LoginActivity.class, login -> { });
        // The external-login form is sent without filling any field.
        fragment("registro_normal_fragment_from_facebook,90007").getView().findViewById(R.id.btnRegister).performClick();
        waitFor("registered", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        answer(SharedDialog.class, dialog -> { });
        // Clearing only the flag logs out locally. refreshLoginState then brings the menu up to
        // date.
        prefs.edit().putBoolean("is_user_logged", false).commit();
        main.refreshLoginState();

        // The login path with the same external account.
        choose(R.id.textLogin, R.id.btnLoginFacebook);
        answer(LoginActivity.class, login -> { });
        waitFor("signed in", () -> prefs.getBoolean("is_user_logged", false));
        idle();
        // Nothing more was started for a result, so no form and no points dialog appeared.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertTrue(fragment("main_fragment,90004") instanceof MainTabletFragment);
        assertEquals("Cerrar sesión", menuLoginText());
    }
}
