/*
 * Lists Twitter users as "@screenName  name" rows in a dialog, using the event bus both to ask for
 * them and to receive them. It registers in onStart and unregisters in onStop, so answers arrive
 * only while the dialog is visible. Every start posts a fresh request, and each answer replaces
 * all rows shown.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.User;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.events.TwitterListEvent;
import com.zenmeno.drunkmodenew.events.UpdateTwitterDataEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Shows the #DrunkMode Twitter feed: asks for the Twitter users with an UpdateTwitterDataEvent
 * while it is shown and lists those that come back in a TwitterListEvent.
 */
public class TwitterFeedDialog extends DialogFragment {

    private ArrayAdapter<String> feedAdapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_twitter_feed, container, false);
        // Starts empty, so the empty text is shown until an answer arrives.
        feedAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        ListView feedList = (ListView) view.findViewById(R.id.twitter_feed_list);
        emptyText = (TextView) view.findViewById(R.id.twitter_feed_empty);
        feedList.setEmptyView(emptyText);
        feedList.setAdapter(feedAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before posting, so an answer delivered at once is not missed.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new UpdateTwitterDataEvent(true));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, the mirror of the registration in onStart, so no event
        // reaches a stopped dialog.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be changed directly.
     */
    public void onEventMainThread(TwitterListEvent twitterListEvent) {
        feedAdapter.clear();
        List<User> users = twitterListEvent.getItems();
        // A null list just leaves the dialog empty, with the empty text showing.
        if (users != null) {
            for (User user : users) {
                feedAdapter.add("@" + user.screenName + "  " + user.name);
            }
        }
        feedAdapter.notifyDataSetChanged();
    }
}
