/*
 * Shows suggested contacts that have usernames and lets the user send a friend request to one
 * contact by tapping it, or to every listed contact with the add-all button. onCreateView builds
 * the list with an empty adapter and creates a FriendRequestSender presenter. onResume asks the
 * presenter to load, and the presenter later calls back into showSuggestions and setAddAllVisible.
 * Row taps go from the adapter through the listener field to the presenter.
 */
package com.zenmeno.drunkmodenew.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.friends.adapter.FriendClickListener;
import com.zenmeno.drunkmodenew.friends.adapter.FriendListAdapter;
import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsFragment extends Fragment implements FriendSuggestionsView {
    private static final String TAG = AddFriendsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    FriendListAdapter adapter;
    private Button addAllButton;
    FriendSuggestionsPresenter presenter;

    /**
     * This listener exists before any view does, but it reads presenter only when a tap arrives,
     * so onCreateView must already have set the presenter.
     */
    FriendClickListener listener = new FriendClickListener() {
        @Override
        public void onFriendSelected(UserContact contact) {
            presenter.sendFriendRequest(contact);
        }
    };

    public static AddFriendsFragment newInstance() {
        return new AddFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_app_invite, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view_friends_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list starts empty; rows appear only once showSuggestions passes in the presenter's
        // filtered result.
        adapter = new FriendListAdapter(new ArrayList<UserContact>(0), listener, getActivity());

        recyclerView.setAdapter(adapter);

        addAllButton = (Button) layout.findViewById(R.id.add_all_friends_button);

        addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests go to whatever list the adapter holds when the button is pressed, which
                // is the last list given to showSuggestions.
                List<UserContact> contactList = adapter.getFriends();
                presenter.sendFriendRequests(contactList);
            }
        });

        // onResume runs after onCreateView and calls loadFriends on this presenter, so it must be
        // created here.
        presenter = new FriendRequestSender(this, getActivity());

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadFriends();
    }

    @Override
    public void showSuggestions(List<UserContact> contacts) {
        adapter.updateFriends(contacts);
    }

    @Override
    public void setAddAllVisible(boolean isVisible) {
        // GONE removes the button from the layout entirely, so the list can take its space.
        addAllButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


}
