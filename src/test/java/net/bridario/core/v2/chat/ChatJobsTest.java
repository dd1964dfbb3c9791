/*
 * Robolectric tests drive the chat against a stub backend that is started once per class and reset
 * before each test. setUp clears the static ChatVisibility state and signs in the admin. signIn
 * wipes every preference and the stored chat messages, so a test can switch users partway through.
 * The helpers open ChatActivity, read the fragment in its container, build a list's rows and turn
 * a room's rows into text by side. The tests follow each job end to end: fetching contacts,
 * loading and sending messages, push handling, banning, a refused profile, picking and sending
 * photos, and the last conversations tab.
 */
package net.bridario.core.v2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.bridario.core.v1.commons.components.ChatNotificationService;
import net.bridario.core.v2.chat.fragments.ChatRoomFragment;
import net.bridario.core.v2.tablet.chat.fragments.ChatLastConversationsListFragmentTablet;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.Backend;
import stub.ChatApi;
import unnamed.ChatFallbackTask;
import unnamed.ChatMessagesContract;
import unnamed.ChatVisibility;
import unnamed.ContactListFetchTask;
import unnamed.ProfileFetchTask;
import unnamed.SendPhotoConfirmListener;

/** The chat's jobs on a phone, against the backend replacement's two seeded users. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The application context, through which the tests reach preferences and the content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        // These static fields outlive a test, so they are cleared before each one; otherwise a
        // room or list marked as shown could carry over.
        ChatVisibility.room = null;
        ChatVisibility.listShown = false;
        signIn("dev-admin", "chat-admin-key", true);
    }

    /** This device is id with key; the chat's local state starts empty. */
    private void signIn(String id, String key, boolean admin) {
        // clear() drops every key first, including any stored contact list, and commit() writes at
        // once so the next task reads the new user.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().putString("id_device", id)
                .putString("X-API-KEY", key).putBoolean("isAdmin", admin).commit();
        // A null selection deletes every stored chat message.
        context.getContentResolver().delete(ChatMessagesContract.CONTENT_URI, null, null);
    }

    /**
     * Polls for up to 15 seconds, idling the main looper in each 20 ms round so results that
     * background tasks post back get handled; the failure message names what never happened.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static Fragment shown(ChatActivity chat) {
        return chat.getSupportFragmentManager().findFragmentById(R.id.layFragmentContainer);
    }

    private Intent roomIntent(String id) {
        return new Intent(context, ChatActivity.class).putExtra("tipoUsuario", "admin").putExtra("id_user_device", id)
                .putExtra("userName", "Lucía Gómez");
    }

    /** The texts of the room's rows that show a message, with "self:"/"customer:" by the side they are drawn on. */
    public static String rows(Activity chat) {
        ViewGroup container = (ViewGroup) chat.findViewById(R.id.layChatContainer);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.txtMessage);
            // Rows without a txtMessage view add nothing.
            if (text != null) {
                // A row whose LinearLayout gravity has the RIGHT bit is drawn on this device's
                // side, so a right-aligned "Hola" becomes "self:Hola".
                boolean self = (((android.widget.LinearLayout) row).getGravity() & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT;
                rows.append(self ? "self:" : "customer:").append(text.getText()).append('\n');
            }
        }
        return rows.toString();
    }

    private static ListView list(ChatActivity chat) {
        ListView list = (ListView) shown(chat).getView();
        // populateItems makes the list build its child views, so getChildAt returns rows without a
        // real layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void adminEntersChatSeesContactsAndOpensARoom() {
        // The task is started from a bare Activity, whose shadow records the activity it launches.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new ContactListFetchTask(menu).execute(new String[0]);
        // peek leaves the intent queued, so getNextStartedActivity can take it next.
        waitFor("the chat to start", () -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("admin", started.getStringExtra("tipoUsuario"));

        ChatActivity chat = open(started);
        ListView list = list(chat);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Lucía Gómez", ((TextView) row.findViewById(R.id.txtContactName)).getText().toString());
        assertEquals("¢", ((TextView) row.findViewById(R.id.txtContactImage)).getText().toString());

        // The click swaps in the room fragment; idling commits that transaction before the
        // fragment is read.
        row.findViewById(R.id.layMessageContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment room = shown(chat);
        assertTrue(room instanceof ChatRoomFragment);
        // The room opens for the one listed contact, dev-user.
        assertEquals("dev-user", room.getArguments().getString("id_user_device"));
    }

    @Test
    public void customerEntersChatStraightIntoTheRoomWithTheBusiness() {
        // A device that never registered is told what the backend says, and stays where it is
        signIn("", "chat-user-key", false);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new ContactListFetchTask(menu).execute(new String[0]);
        waitFor("the backend's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Regístrate o inicia sesión para usar el chat.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        signIn("dev-user", "chat-user-key", false);
        new ContactListFetchTask(menu).execute(new String[0]);
        waitFor("the chat to start", () -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals("user", started.getStringExtra("tipoUsuario"));
        Fragment room = shown(open(started));
        // The customer's room gets an empty contact id rather than a contact's.
        assertEquals("", room.getArguments().getString("id_user_device"));
    }

    @Test
    public void roomLoadsTheConversationAndShowsIt() {
        ChatActivity chat = open(roomIntent("dev-user"));
        // Advancing the clock by 300 ms lets the room's delayed load start before the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("the messages", () -> rows(chat).contains("Sí, de 10 a 14 h."));
        // The admin sees the customer's first question on the left and its own answer on the
        // right.
        assertEquals("customer:Hola, ¿abrís el domingo?\nself:¡Hola Lucía! Sí, de 10 a 14 h.\n", rows(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.spinnerLoadingMessages).getVisibility());
        Cursor stored = context.getContentResolver().query(ChatMessagesContract.CONTENT_URI, null, null, null, null);
        // Both loaded messages are also kept in the local chat store.
        assertEquals(2, stored.getCount());
        stored.close();
    }

    @Test
    public void aTextSentByTheAdminReachesTheCustomer() {
        ChatActivity admin = open(roomIntent("dev-user"));
        ((EditText) admin.findViewById(R.id.edWriteMessage)).setText("Te esperamos a las 12");
        admin.findViewById(R.id.txtSendChatMessage).performClick();
        waitFor("the sent row", () -> rows(admin).contains("self:Te esperamos a las 12"));
        // Index 2 is the first message after the two the backend started with.
        assertEquals("Te esperamos a las 12", ChatApi.messages().get(2).optString("msg"));
        // The admin's activity is finished before the test signs in as the customer.
        admin.finish();

        signIn("dev-user", "chat-user-key", false);
        ChatActivity customer = open(new Intent(context, ChatActivity.class).putExtra("tipoUsuario", "user"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("the delivered row", () -> rows(customer).contains("customer:Te esperamos a las 12"));
        // Seen from the customer's side, the first message is now its own.
        assertTrue(rows(customer).startsWith("self:Hola, ¿abrís el domingo?"));
    }

    /** The customer's device sends msg to the business, as its app does. */
    private static void customerSends(String msg) throws Exception {
        // Posts the way the customer's app would, straight to the backend, with an empty recipient
        // and form-encoded text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.chatapp.example/api/chat/send/user/dev-user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-API-KEY", "chat-user-key");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("to=&type=text&msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes("UTF-8"));
        }
        // A non-200 answer fails the test here rather than later in a wait.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void pushStoresNewMessagesAndNotifiesOrShowsThemInTheOpenRoom() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No room is open yet, so the messages this push brings are stored and announced with a
        // notification.
        Robolectric.buildService(ChatNotificationService.class, new Intent().putExtra("Chat", "1")).create().startCommand(0, 1);
        waitFor("the notification", () -> shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID) != null);
        Cursor stored = context.getContentResolver().query(ChatMessagesContract.CONTENT_URI, null, null, null, null);
        assertEquals(2, stored.getCount());
        stored.close();
        Notification notification = shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID);
        // The notification's intent opens the room for the sender, carrying the sender's id and
        // name.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("dev-user", opens.getStringExtra("id_user_device"));
        assertEquals("Lucía Gómez", opens.getStringExtra("userName"));

        ChatActivity chat = open(opens);
        assertNotNull(chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("the stored messages", () -> rows(chat).contains("customer:Hola, ¿abrís el domingo?"));
        // Opening that room removes the notification.
        assertEquals(null, shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID));

        customerSends("¿Tenéis aparcamiento?");
        // A second push while the room is open shows the message in the room and posts no
        // notification.
        Robolectric.buildService(ChatNotificationService.class, new Intent().putExtra("Chat", "1")).create().startCommand(0, 2);
        waitFor("the new message in the open room", () -> rows(chat).contains("customer:¿Tenéis aparcamiento?"));
        assertEquals(null, shadowOf(notifications).getNotification(ChatFallbackTask.NOTIFICATION_ID));
        // and read at the backend, as the open room's own poll would have marked it
        assertEquals("1", ChatApi.messages().get(2).optString("isRead"));
    }

    private static AlertDialog profileDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A ProgressDialog is also an AlertDialog, so it is excluded; a dialog that is not showing
        // also counts as none.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void adminBansAndUnbansAContactFromItsProfile() {
        ChatActivity chat = open(new Intent(context, ChatActivity.class).putExtra("tipoUsuario", "admin"));
        // The broadcast makes the open chat fetch its contact list.
        context.sendBroadcast(new Intent("UpdateChatList"));
        waitFor("the contact list", () -> list(chat).getChildCount() == 1);
        // The same positive button first bans and then unbans; the marker must become VISIBLE for
        // "1" and INVISIBLE for "0".
        for (String banned : new String[] {"1", "0"}) {
            list(chat).getChildAt(0).findViewById(R.id.txtInfoContact).performClick();
            waitFor("the profile", () -> profileDialog() != null);
            profileDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the ban " + banned, () -> banned.equals(ChatApi.user("dev-user").optString("banned")));
            int mark = banned.equals("1") ? View.VISIBLE : View.INVISIBLE;
            waitFor("the list to show it", () -> list(chat).getChildAt(0).findViewById(R.id.txtBannedImage).getVisibility() == mark);
        }
        // all over https
        for (String call : new String[] {"profile", "ban", "unban", "users"}) {
            String path = "GET www.chatapp.example/api/chat/" + call + "/user/dev-admin";
            // The backend's log records every request and its cleartext list records the
            // plain-http ones; each call must appear in the first and not in the second.
            assertTrue(call, Backend.start().log.stream().anyMatch(line -> line.startsWith(path))
                    && Backend.start().cleartext.stream().noneMatch(line -> line.startsWith(path)));
        }
    }

    @Test
    public void aProfileTheBackendRefusesToastsItsReason() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // The backend refuses this contact, and the task toasts the reason it gives.
        new ProfileFetchTask(menu, "Ana", "ana-left", "0", "iOS").execute(new String[0]);
        waitFor("the backend's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unknown contact", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedFileIsOfferedForSendingOnlyWhenItIsAnImage() {
        // With invalid image data refused, the text file decodes to no bitmap, so no photo dialog
        // follows it.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ChatActivity admin = open(roomIntent("dev-user"));
        ChatRoomFragment room = (ChatRoomFragment) shown(admin);
        Uri note = Uri.parse("content://downloads/note.txt"), photo = Uri.parse("content://downloads/photo.png");
        shadowOf(admin.getContentResolver()).registerInputStream(note, new ByteArrayInputStream("hola".getBytes()));
        // A real 400 by 300 PNG, so this pick decodes.
        shadowOf(admin.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Backend.png(400, 300, 0x3366cc)));
        // Request code 1 with RESULT_OK is delivered as a picked file.
        room.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(note));
        assertNull(profileDialog());
        room.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(context.getString(R.string._deseas_enviar_la_foto_), shadowOf(profileDialog()).getTitle().toString());
    }

    @Test
    public void roomTabOpensLastConversationsNewestFirstWithUnreadBadges() throws Exception {
        // The list is fetched again as it shows; with a key the backend refuses, the stored list stays
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("X-API-KEY", "expired").putString("jsonChatContactList", "["
                + "{id:a,name:Ana,avatarColor:PINK,platform:Android,gender:Mujer,banned:'0',lastMessageDate:'2024-05-01 10:00:00',unreadCount:0},"
                + "{id:b,name:Blas,avatarColor:BROWN,platform:iOS,gender:Hombre,banned:'0',lastMessageDate:'0',unreadCount:0},"
                + "{id:c,name:Carla,avatarColor:RED,platform:iOS,gender:Mujer,banned:'0',lastMessageDate:'2024-05-02 09:00:00',unreadCount:3}]").commit();
        // A name longer than the bar has room for
        ChatActivity chat = open(roomIntent("a").putExtra("userName", "Lucía Gómez ".repeat(30)));
        // Idling lets the bar lay out before the positions are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layRoomControls).getVisibility());
        // stops short of the tabs
        assertTrue(chat.findViewById(R.id.titleScreen).getRight() <= chat.findViewById(R.id.layRoomControls).getLeft());
        // Tapping the bar's tab switches to the last conversations list.
        chat.findViewById(R.id.txtHeadBarMessageRoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(chat);
        assertEquals(2, list.getAdapter().getCount());
        View carla = list.getChildAt(0), ana = list.getChildAt(1);
        assertEquals("Carla", ((TextView) carla.findViewById(R.id.txtContactName)).getText().toString());
        // Carla's unreadCount of 3 shows on her badge, while Ana's count of 0 hides hers.
        assertEquals("3", ((TextView) carla.findViewById(R.id.txtNumMessage)).getText().toString());
        assertEquals(0xfff44236, ((TextView) carla.findViewById(R.id.txtMessageImage)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, ana.findViewById(R.id.txtNumMessage).getVisibility());
        assertEquals(0xffea467e, ((TextView) ana.findViewById(R.id.txtContactImage)).getCurrentTextColor());
        assertEquals(0xff9e9e9e, ((TextView) ana.findViewById(R.id.txtMessageImage)).getCurrentTextColor());

        // Back from a room, the list shows what the backend has now: the customer's message that came meanwhile
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("X-API-KEY", "chat-admin-key").commit();
        // Opening Carla's room, receiving a new customer message and then going back makes the tab
        // fetch again, now with the valid key.
        carla.findViewById(R.id.layMessageContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        customerSends("¿Tenéis aparcamiento?");
        chat.onBackPressed();
        // The wait holds until the list fragment is back and shows the single contact from the new
        // fetch.
        waitFor("the list fetched again", () -> shown(chat) instanceof ChatLastConversationsListFragmentTablet
                && list(chat).getAdapter().getCount() == 1);
        View lucia = list(chat).getChildAt(0);
        assertEquals("Lucía Gómez", ((TextView) lucia.findViewById(R.id.txtContactName)).getText().toString());
        assertEquals("1", ((TextView) lucia.findViewById(R.id.txtNumMessage)).getText().toString());
    }

    @Test
    public void aConfirmedPhotoIsSentAndShownAsAPhotoRow() {
        ChatActivity admin = open(roomIntent("dev-user"));
        ChatRoomFragment room = (ChatRoomFragment) shown(admin);
        // Calling the listener with a null dialog acts as the confirm button for a 400 by 300
        // bitmap.
        new SendPhotoConfirmListener(room, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)).onClick(null, 0);
        // A photo row is found by its imgPhotoMessage view.
        waitFor("the photo row", () -> admin.findViewById(R.id.imgPhotoMessage) != null);
        assertEquals("image", ChatApi.messages().get(2).optString("type"));
        // The message holds the uploaded photo's URL under the backend's photos path.
        assertTrue(ChatApi.messages().get(2).optString("msg").startsWith("http://www.chatapp.example/api/chat/photos/"));
    }
}
