/*
 * Narrows the stored contacts to those with a last message and orders them newest first, reusing
 * the parent's loading, refresh and broadcast handling.
 */
package net.bridario.core.v2.tablet.chat.fragments;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ChatContact;
import unnamed.ConversationAdapter;

/**
 * The contacts the chat has messages with, newest conversation first.
 */
public class ChatLastConversationsListFragmentTablet extends ChatContactListFragmentTablet {

    @Override
    ListAdapter adapter(List<ChatContact> contacts) {
        List<ChatContact> conversations = new ArrayList<ChatContact>();
        for (ChatContact contact : contacts) {
            // "0" as the last message date marks a contact with no conversation.
            if (!contact.getLastMessageDate().equals("0")) {
                conversations.add(contact);
            }
        }
        Collections.sort(conversations, new Comparator<ChatContact>() {
            @Override
            public int compare(ChatContact a, ChatContact b) {
                // Comparing b to a sorts in descending order; the dates are compared as strings,
                // character by character.
                return b.getLastMessageDate().compareTo(a.getLastMessageDate());
            }
        });
        return new ConversationAdapter(getActivity(), scrollListener, conversations);
    }
}
