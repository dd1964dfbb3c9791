/*
 * Tests the tablet chat against the stub backend: opening it from the menu's chat row, and opening
 * it from a chat push. In the menu path the contact list opens, a contact's room shows the
 * conversation, a message is sent, the head bar returns to the list, and leaving the chat and
 * pressing back loads the list again. In the push path, the service's notification opens the
 * activity straight into a single room. setUp resets the backend and the static ChatVisibility
 * fields, stores an admin device id and key, and deletes stored chat messages, so each test loads
 * the conversation fresh. Loading runs off the main thread, so checks poll with
 * ChatJobsTest.waitFor.
 */
package net.bridario.core.v2.tablet.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.bridario.core.v1.commons.components.ChatNotificationService;
import net.bridario.core.v2.chat.ChatJobsTest;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.chat.fragments.ChatContactListFragmentTablet;
import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import stub.Backend;
import stub.ChatApi;
import unnamed.ChatFallbackTask;
import unnamed.ChatMessagesContract;
import unnamed.ChatVisibility;

/** The chat on a tablet: from the menu's chat row, and from a chat push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatTabletTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        // ChatVisibility holds static state about which room or list is showing. Clearing it keeps
        // one test's open room from changing how the next test's chat behaves.
        ChatVisibility.room = null;
        ChatVisibility.listShown = false;
        // Signs in as an admin device and removes the stored last-message id. Together with the
        // delete below, no message from a previous test is left for this one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("id_device", "dev-admin")
                .putString("X-API-KEY", "chat-admin-key").putBoolean("isAdmin", true).remove("chatLastMessageId").commit();
        context.getContentResolver().delete(ChatMessagesContract.CONTENT_URI, null, null);
    }

    private static Fragment inChat(MainActivityTablet main) {
        // The chat fragments live in layFragmentContainer, not in the landscape frame used for the
        // other menu screens.
        return main.getSupportFragmentManager().findFragmentById(R.id.layFragmentContainer);
    }

    private static View menuRow(MainActivityTablet main, String name) {
        ViewGroup rows = MainActivityTablet.getLandscapeMenu(main).categoriesLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.nombreCategoria)).getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.datosCategoria);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The room's rows, "self:"/"customer:" by side (see ChatJobsTest). */
    private static String rows(MainActivityTablet main) {
        return ChatJobsTest.rows(main);
    }

    @Test
    public void menuRowOpensTheContactsWhoseRoomSendsAndTabsBack() {
        MainActivityTablet main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        menuRow(main, "Chat").performClick();
        // Waits until the list fragment is shown and its adapter holds exactly one contact.
        ChatJobsTest.waitFor("the contact list", () -> inChat(main) instanceof ChatContactListFragmentTablet
                && ((ListView) inChat(main).getView()).getAdapter().getCount() == 1);
        ListView list = (ListView) inChat(main).getView();
        // Robolectric does not lay out ListView children by itself. populateItems creates them so
        // getChildAt(0) is not null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.layMessageContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inChat(main) instanceof ChatRoomFragmentTablet);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layRoomControls).getVisibility());

        // Advances the looper clock by 300 ms, so tasks posted with delays up to that long run
        // before the conversation is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Rows are joined as "side:text", each ending in a newline. "customer:" is the other party
        // and "self:" is this device.
        ChatJobsTest.waitFor("the conversation", () -> rows(main).equals(
                "customer:Hola, ¿abrís el domingo?\nself:¡Hola Lucía! Sí, de 10 a 14 h.\n"));
        ((EditText) main.findViewById(R.id.edWriteMessage)).setText("Hasta el domingo");
        main.findViewById(R.id.txtSendChatMessage).performClick();
        ChatJobsTest.waitFor("the sent row", () -> rows(main).endsWith("self:Hasta el domingo\n"));
        // The stub stores the two seeded messages first, so index 2 is the one just sent. It must
        // be addressed to the customer's device.
        assertEquals("dev-user", ChatApi.messages().get(2).optString("toIdUserDevice"));

        main.findViewById(R.id.txtHeadBarGroupRoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inChat(main) instanceof ChatContactListFragmentTablet);

        // Leaving the chat takes its lists away; coming back loads them again
        menuRow(main, "Información").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, inChat(main));
        main.onBackPressed();
        ChatJobsTest.waitFor("the list again", () -> inChat(main) instanceof ChatContactListFragmentTablet);
    }

    @Test
    public void pushFromOneContactOpensItsRoomAloneWithoutTabs() {
        // Starts the chat notification service with a "Chat" extra. startCommand passes flags 0
        // and start id 1.
        Robolectric.buildService(ChatNotificationService.class, new Intent().putExtra("Chat", "1")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatJobsTest.waitFor("the notification", () -> shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID) != null);
        Notification notification = shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivityTablet.class.getName(), opens.getComponent().getClassName());
        // numRooms 1 tells the activity that one contact sent the messages, so it can open that
        // room directly.
        assertEquals(1, opens.getIntExtra("numRooms", 0));

        MainActivityTablet main = Robolectric.buildActivity(MainActivityTablet.class, opens).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ChatJobsTest.waitFor("the room", () -> rows(main).startsWith("customer:Hola, ¿abrís el domingo?"));
        // With a single room, the room controls stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layRoomControls).getVisibility());
        // Opening the room cancels the chat notification.
        assertEquals(null, shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID));
    }
}
