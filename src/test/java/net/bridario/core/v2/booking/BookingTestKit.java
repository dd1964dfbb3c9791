package net.bridario.core.v2.booking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.bridario.uctl8479id4300.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the booking tests share: a signed-in user, waiting for tasks, filling the form through its pickers. */
public final class BookingTestKit {
    private BookingTestKit() {
    }

    /** User 42 (who has one confirmed reservation in the backend replacement), logged in. */
    public static void signIn(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().putString("id_device", "42")
                .putString("X-API-KEY", "booking-key").putString("usuarioRegistro", "Ana")
                .putBoolean("is_user_logged", true).commit();
    }

    /** Runs a task against a port nothing listens on, after a load left result code 1; gives its toast. */
    public static String unreachable(AsyncTask task, String path) {
        task.execute(new String[] {"http://127.0.0.1:1/api/booking/" + path});
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** "date status" of each row of the reservations list. */
    public static List<String> rows(ViewGroup container) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(((TextView) container.getChildAt(i).findViewById(R.id.bookingRowDate)).getText() + " "
                    + ((TextView) container.getChildAt(i).findViewById(R.id.bookingRowStatus)).getText());
        }
        return rows;
    }

    public static EditText field(Dialog form, int i) {
        return (EditText) ((ViewGroup) form.findViewById(R.id.bookingFormFields)).getChildAt(i);
    }

    /** Picks a date in the picker a click on the field opened. */
    public static void pickDate(EditText field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a time in the picker a click on the field opened. */
    public static void pickTime(EditText field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks entry i of the choice dialog a click on the field opened, and accepts it. */
    public static void pickChoice(EditText field, int i) {
        field.performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().setItemChecked(i, true);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the seeded form (Fecha, Hora, Servicio) with 20/05/2031, 09:05, Tinte. */
    public static void fill(Dialog form) {
        pickDate(field(form, 0), 2031, 4, 20);
        pickTime(field(form, 1), 9, 5);
        pickChoice(field(form, 2), 1);
    }
}
