/*
 * Shows device contacts that are not app users and invites the one the user taps. onCreateView
 * sets up an empty list and an InvitePresenterImpl. onResume asks that presenter to load, and it
 * calls back showContacts. A tap goes to the presenter, which picks sendSmsInvite, sendEmailInvite
 * or shareInvite. Both direct routes fall back to the share sheet when no app can handle them.
 */
package com.zenmeno.drunkmodenew.friends;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.friends.adapter.FriendClickListener;
import com.zenmeno.drunkmodenew.friends.adapter.FriendListAdapter;
import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.ArrayList;
import java.util.List;

public class InviteFragment extends Fragment implements InviteView {
    private static final String TAG = InviteFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private FriendListAdapter adapter;
    InvitePresenter presenter;

    /**
     * Tap handling is left to the presenter, which chooses the channel and calls back one of this
     * fragment's send methods.
     */
    FriendClickListener listener = new FriendClickListener() {
        @Override
        public void onFriendSelected(UserContact contact) {
            // Let the user send sms or email
            presenter.onContactSelected(contact);
        }
    };

    public static InviteFragment newInstance() {
        return new InviteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_app_invite, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view_friends_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new FriendListAdapter(new ArrayList<UserContact>(0), listener, getActivity());

        recyclerView.setAdapter(adapter);

        // Created here because onResume, which always follows onCreateView, calls loadContacts on
        // it.
        presenter = new InvitePresenterImpl(this, getActivity());

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including after returning from the messaging or
        // mail app.
        presenter.loadContacts();
    }

    @Override
    public void showContacts(List<UserContact> contacts) {
        adapter.updateFriends(contacts);
    }

    @Override
    public void sendSmsInvite(UserContact contact) {

        // The number goes both in the sms: URI and in the "address" extra.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contact.getPhoneNumber()));
        sendIntent.putExtra("address", contact.getPhoneNumber());
        sendIntent.putExtra("sms_body", "Join me on Drunk Mode and let's have a drink! http://app.example");
        // Without an app that handles the intent, the share sheet is offered instead.
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            shareInvite(contact);
        }
    }

    @Override
    public void sendEmailInvite(UserContact contact) {
        // ACTION_SENDTO with mailto: data limits the handlers to apps that accept mailto: links.
        Intent emailIntent = new Intent (Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + contact.getEmail()));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Join me on Drunk Mode!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Join me on Drunk Mode and let's have a drink! http://app.example");
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback share sheet offers any app that accepts plain text, not only mail apps.
            shareInvite(contact);
        }
    }

    @Override
    public void shareInvite(UserContact contact) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Join me on Drunk Mode and let's have a drink! http://app.example");
        sendIntent.setType("text/plain");
        // The chooser lists every app accepting plain text under the title "Add Friend"; the
        // contact itself is not put into the message.
        startActivity(Intent.createChooser(sendIntent, "Add Friend"));
    }


}
