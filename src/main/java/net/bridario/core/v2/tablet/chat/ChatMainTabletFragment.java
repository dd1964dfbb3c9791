package net.bridario.core.v2.tablet.chat;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.bridario.core.v2.chat.ChatActivity;
import net.bridario.core.v2.tablet.chat.fragments.ChatContactListFragmentTablet;
import net.bridario.core.v2.tablet.chat.fragments.ChatLastConversationsListFragmentTablet;
import net.bridario.core.v2.tablet.chat.fragments.ChatRoomFragmentTablet;
import net.bridario.uctl8479id4300.R;

import unnamed.ChatHost;
import unnamed.ContactListFetchTask;

/**
 * The chat on a tablet, shown by MainActivityTablet. It loads the contact list, then holds in R.id.layFragmentContainer
 * the contact list (admin; the last conversations when a push brought news from several rooms) or the room with the
 * business (user), and the rooms opened from the lists. Its fragments live in the activity's FragmentManager, as the
 * rooms' tabs replace them there.
 */
public class ChatMainTabletFragment extends Fragment implements ChatHost {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout fragmentContainer = new FrameLayout(getActivity());
        fragmentContainer.setId(R.id.layFragmentContainer);
        return fragmentContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.layFragmentContainer) == null) {
            new ContactListFetchTask(getActivity(), (byte) 0).execute(new String[0]);
        }
    }

    @Override
    public void onDestroyView() {
        // The lists and rooms belong to the activity: take them away with their container.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment inner = manager.findFragmentById(R.id.layFragmentContainer);
        if (inner != null) {
            manager.beginTransaction().remove(inner).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    private void show(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layFragmentContainer, fragment).commitAllowingStateLoss();
    }

    private void showRoom(String id, String name) {
        Bundle args = new Bundle();
        args.putString("id_user_device", id);
        args.putString("userName", name);
        args.putBoolean("viaPush", getArguments() != null && getArguments().getBoolean("viaPush"));
        ChatRoomFragmentTablet room = new ChatRoomFragmentTablet();
        room.setArguments(args);
        show(room);
    }

    @Override
    public void openChat(String contactId, String contactName) {
        showRoom(contactId, contactName);
    }

    @Override
    public void refreshContactList() {
        if (!isAdded()) {
            return;
        }
        Fragment shown = getActivity().getSupportFragmentManager().findFragmentById(R.id.layFragmentContainer);
        if (shown instanceof ChatContactListFragmentTablet) {
            ((ChatContactListFragmentTablet) shown).reload();
        } else if (shown == null) {
            if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isAdmin", false)) {
                showRoom("", getString(R.string.chat_titulo));
            } else if (getArguments() != null && getArguments().getInt("numRooms") > 1) {
                show(new ChatLastConversationsListFragmentTablet());
            } else {
                show(new ChatContactListFragmentTablet());
            }
        }
    }

    @Override
    public void showProfile(String profileJson) {
        ChatActivity.showProfileDialog(getActivity(), profileJson);
    }
}
