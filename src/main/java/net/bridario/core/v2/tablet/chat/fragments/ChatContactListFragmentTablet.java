/*
 * Shows the chat contacts stored as JSON in default preferences, parsing them into ChatContact
 * rows that an overridable adapter method turns into list items. A fetch task starts on every
 * resume and on each "UpdateChatList" broadcast received while resumed; reload re-reads the stored
 * JSON and is what the hosts' refreshContactList calls. ChatVisibility.listShown is set true in
 * onResume and false in onPause.
 */
package net.bridario.core.v2.tablet.chat.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;

import java.util.List;

import unnamed.ChatContact;
import unnamed.ChatVisibility;
import unnamed.ContactAdapter;
import unnamed.ContactListFetchTask;

/**
 * The chat contact list (stored in prefs "jsonChatContactList"); on a phone ChatActivity shows it too. Each time it is
 * shown, and while on screen on each "UpdateChatList" broadcast, it fetches the list again.
 */
public class ChatContactListFragmentTablet extends Fragment {
    private ListView list;
    SpeedScrollListener scrollListener;

    /**
     * Runs only while registered, between onResume and onPause.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ContactListFetchTask(getActivity(), (byte) 0).execute(new String[0]);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        scrollListener = new SpeedScrollListener();
        list.setOnScrollListener(scrollListener);
        reload();
        return list;
    }

    /** Shows the stored contact list again. */
    public void reload() {
        // With nothing stored, "[]" is parsed instead of a missing value.
        String json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("jsonChatContactList", "[]");
        list.setAdapter(adapter(ChatContact.parseList(json)));
    }

    /**
     * Subclasses override this to filter or reorder the same parsed contacts under another
     * adapter, keeping reload shared.
     */
    ListAdapter adapter(List<ChatContact> contacts) {
        return new ContactAdapter(getActivity(), scrollListener, contacts);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("UpdateChatList");
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
        // app; older versions take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
        ChatVisibility.listShown = true;
        new ContactListFetchTask(getActivity(), (byte) 0).execute(new String[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume; unregistering a receiver that is not registered
        // throws.
        getActivity().unregisterReceiver(updateReceiver);
        ChatVisibility.listShown = false;
    }
}
