/*
 * Checks, under Robolectric, how the chat screen lays out messages read from the messages content
 * provider. setUp empties the provider and sets the device id preference, each test stores rows
 * with store, and room opens the activity and flattens its rows into one string. Each row becomes
 * either a bracketed date header or a message tagged with its side, so a single assertion covers
 * both the grouping by day and the alignment.
 */
package net.bridario.core.v2.chat.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bridario.core.v2.chat.ChatActivity;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ChatMessagesContract;

/** How a room draws the stored messages: date headers, and which side each message is on. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomRulesTest {
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so month 2 gives "Marzo". It builds the
     * header expected for a day before yesterday.
     */
    static final String[] MONTHS = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
            "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * The same application context reaches the content resolver and the default preferences that
     * the activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new test instance starts this at 0, so the first stored row of each test gets id 1.
     */
    private int lastId;

    @Before
    public void setUp() {
        // Emptying the provider first keeps rows left by another test out of the room being
        // checked.
        context.getContentResolver().delete(ChatMessagesContract.CONTENT_URI, null, null);
        // By default the device is the admin side of every conversation.
        device("dev-admin");
    }

    private void device(String id) {
        // commit writes synchronously, so the value is in place before the next activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("id_device", id).commit();
    }

    private void store(String from, String to, String msg, Calendar day) {
        ContentValues values = new ContentValues();
        // Padding to ten digits turns 1 into "0000000001", so compared as text the ids keep
        // insertion order.
        values.put("_id", String.format("%010d", ++lastId));
        values.put("fromIdUserDevice", from);
        values.put("toIdUserDevice", to);
        values.put("type", "text");
        values.put("msg", msg);
        // Locale.US keeps the date digits in ASCII whatever the default locale is.
        values.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(day.getTime()));
        values.put("is_read", "1");
        context.getContentResolver().insert(ChatMessagesContract.CONTENT_URI, values);
    }

    private static Calendar daysAgo(int days) {
        // daysAgo(0) is now, and daysAgo(1) is the same time yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /** The room's rows: "[date]" headers and "self:"/"customer:" messages. */
    private String room(String remote) {
        // setup runs the activity through create, start and resume, so the container is filled
        // before it is read.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
                .putExtra("id_user_device", remote).putExtra("userName", "x")).setup().get();
        ViewGroup container = (ViewGroup) chat.findViewById(R.id.layChatContainer);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView date = (TextView) row.findViewById(R.id.txtDateMessage);
            // Only header rows have the date view, so its presence separates headers from
            // messages.
            if (date != null) {
                rows.append('[').append(date.getText()).append("] ");
            } else {
                // Any gravity with the RIGHT bit set counts as one's own message; for example,
                // RIGHT combined with CENTER_VERTICAL still gives "self".
                boolean self = (((LinearLayout) row).getGravity() & Gravity.RIGHT) == Gravity.RIGHT;
                rows.append(self ? "self:" : "customer:").append(((TextView) row.findViewById(R.id.txtMessage)).getText()).append(' ');
            }
        }
        // Trimming drops the space appended after the last row.
        return rows.toString().trim();
    }

    @Test
    public void daysGetAHeaderOnceNamedTodayYesterdayOrDayAndMonth() {
        Calendar lastYear = daysAgo(0);
        // A date a year back is neither today nor yesterday, so its header is day and month.
        lastYear.add(Calendar.YEAR, -1);
        store("dev-user", "dev-admin", "a", lastYear);
        store("dev-user", "dev-admin", "b", daysAgo(1));
        store("dev-admin", "dev-user", "c", daysAgo(1));
        store("dev-user", "dev-admin", "d", daysAgo(0));
        // The expected header reads, for example, "5 de Marzo" for the 5th of March.
        String old = lastYear.get(Calendar.DAY_OF_MONTH) + " de " + MONTHS[lastYear.get(Calendar.MONTH)];
        // The two messages from yesterday share one header, so each day is headed once, and the
        // days appear in date order.
        assertEquals("[" + old + "] customer:a [AYER] customer:b self:c [HOY] customer:d", room("dev-user"));
    }

    @Test
    public void theOtherSideIsTheContactOrForACustomerAnyoneElse() {
        store("dev-user", "dev-admin", "hola", daysAgo(0));
        store("dev-admin", "dev-user", "buenas", daysAgo(0));
        // This message comes from a third device, and neither assertion expects it.
        store("dev-other", "dev-admin", "otro", daysAgo(0));
        assertEquals("[HOY] customer:hola self:buenas", room("dev-user"));
        // Switching the device to the customer's id and passing an empty contact shows the same
        // two messages mirrored: the customer's own message moves to the right.
        device("dev-user");
        assertEquals("[HOY] self:hola customer:buenas", room(""));
    }
}
