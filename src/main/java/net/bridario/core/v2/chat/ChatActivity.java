/*
 * Hosts the phone chat in one FrameLayout made in code, swapping a room or a list into it as the
 * ChatHost callbacks arrive. onCreate picks the first screen from the launching intent. List
 * screens clear the back stack, while a room opened over another screen is pushed onto it, so Back
 * returns there. The static selectedContact fields are shared with showProfileDialog, which reads
 * the banned flag when the dialog is built and reads the id and flag again when its button is
 * pressed.
 */
package net.bridario.core.v2.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import net.bridario.core.v2.chat.fragments.ChatRoomFragment;
import net.bridario.core.v2.tablet.chat.fragments.ChatContactListFragmentTablet;
import net.bridario.core.v2.tablet.chat.fragments.ChatLastConversationsListFragmentTablet;
import net.bridario.uctl8479id4300.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.BanUserTask;
import unnamed.ChatHost;

/**
 * The chat on a phone. Extra "tipoUsuario": "admin" opens the contact list, "user" the room with the business. With
 * "id_user_device" (and "userName") it opens that room, as a chat notification does.
 */
public class ChatActivity extends FragmentActivity implements ChatHost {
    public static boolean openedFromContactList;
    public static int selectedContactColor;
    /**
     * "0" means not banned; showProfileDialog treats any other value as banned and hands the value
     * unchanged to BanUserTask.
     */
    public static String selectedContactBanned = "0";
    public static String selectedContactId;
    public static String selectedContactPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.layFragmentContainer);
        setContentView(container);
        // After recreation the fragment manager has already restored the shown fragment; adding
        // another here would put a second one in the container.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A notification's extra wins over tipoUsuario; any value but "admin", including none,
        // opens the room with the business under an empty id.
        if (intent.hasExtra("id_user_device")) {
            showRoom(intent.getStringExtra("id_user_device"), intent.getStringExtra("userName"), true);
        } else if ("admin".equals(intent.getStringExtra("tipoUsuario"))) {
            showGroupRoom();
        } else {
            showRoom("", getString(R.string.chat_titulo), false);
        }
    }

    private void showRoom(String id, String name, boolean viaPush) {
        Bundle args = new Bundle();
        args.putString("id_user_device", id);
        args.putString("userName", name);
        args.putBoolean("viaPush", viaPush);
        ChatRoomFragment room = new ChatRoomFragment();
        room.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.layFragmentContainer, room);
        // Only a replacement goes on the back stack: pushing the first screen would leave Back
        // showing an empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.layFragmentContainer) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void showList(Fragment list) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping every entry first makes the list the bottom screen, so Back from it leaves the
        // activity instead of returning to earlier rooms.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.layFragmentContainer, list).commit();
    }

    /** The contact list (the rooms' "group" tab). */
    public void showGroupRoom() {
        showList(new ChatContactListFragmentTablet());
    }

    /** The last conversations (the rooms' "messages" tab). */
    public void showMessageRoom() {
        showList(new ChatLastConversationsListFragmentTablet());
    }

    @Override
    public void openChat(String contactId, String contactName) {
        showRoom(contactId, contactName, false);
    }

    @Override
    public void refreshContactList() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.layFragmentContainer);
        // The last-conversations list extends the contact list, so it is reloaded too; a room on
        // screen is left as it is.
        if (shown instanceof ChatContactListFragmentTablet) {
            ((ChatContactListFragmentTablet) shown).reload();
        }
    }

    @Override
    public void showProfile(String profileJson) {
        showProfileDialog(this, profileJson);
    }

    /** The selected contact's profile, with the button that bans or unbans the contact. */
    public static void showProfileDialog(final Activity activity, String profileJson) {
        JSONObject profile;
        try {
            profile = new JSONObject(profileJson);
        } catch (JSONException e) {
            // Unparseable JSON is logged and no dialog appears.
            AppLogger.log(e);
            return;
        }
        boolean banned = !"0".equals(selectedContactBanned);
        new AlertDialog.Builder(activity)
                .setTitle(profile.optString("name"))
                .setMessage(profile.optString("email") + "\n" + profile.optString("platform")
                        + (banned ? "\n" + activity.getString(R.string.chat_bloqueado) : ""))
                .setPositiveButton(banned ? R.string.chat_desbloquear : R.string.chat_bloquear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new BanUserTask(activity, selectedContactId, selectedContactBanned).execute(new String[0]);
                    }
                })
                .setNegativeButton(R.string.chat_cerrar, null)
                .show();
    }
}
