/*
 * Shows which of the user's Facebook friends are on Drunk Mode, and lets a long press on a row
 * stand for sending a request. onAttach takes the host activity as data container, updater and
 * state holder. onCreateView picks between the friend list and the login button by whether the
 * Parse user is linked to Facebook. onActivityCreated binds whatever friends the state holder
 * already has. Between onStart and onStop, ShareState events from EventBus pass through
 * handleShareResult, which resets visibility and feeds new lists to setFriendsData. friendsData
 * and friendsAdapter are shared by all of these steps and by the row listeners.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.FriendsAdapter;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsDataContainer;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsStateHolder;
import com.zenmeno.drunkmodenew.managefriends.interfaces.UpdateDataForEachFragment;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.model.ShareState;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.ArrayList;

public class FacebookFriendsFragment extends ManageFriendsBaseFragment {
    private static final String TAG = FacebookFriendsFragment.class.getSimpleName();

    private ListView listView;
    private Button loginButton;
    private TextView headerTextView, lowerTextView, bottomTextView;
    /**
     * Read once in onCreateView and used to colour the header and lower texts.
     */
    private int blueColor;
    private View rootView;

    /**
     * Null until setupAdapterIfNeeded first runs, from onActivityCreated (only when friendsData is
     * set) or from setFriendsData.
     */
    FriendsAdapter friendsAdapter;
    ManageFriendsStateHolder stateHolder;

    private ManageFriendsDataContainer dataContainer;
    private UpdateDataForEachFragment dataUpdater;
    /**
     * Backing list for the adapter, also read by row position in both row listeners. Null until
     * the state holder or setFriendsData supplies one.
     */
    private ArrayList<ManageFriendsData> friendsData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each cast is rethrown with a message naming the interface the host activity lacks, so a
        // host that does not fit fails here at attach time.
        try {
            dataContainer = (ManageFriendsDataContainer) activity;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ManageFriendsDataContainer");
        }

        try {
            dataUpdater = (UpdateDataForEachFragment) activity;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateDataForEachFragment");
        }

        try {
            stateHolder = (ManageFriendsStateHolder) activity;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ManageFriendsStateHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        blueColor = getActivity().getResources().getColor(R.color.com_facebook_blue);

        rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        //Set views
        listView = (ListView) rootView.findViewById(R.id.list_view_in_frag);

        loginButton = (Button) rootView.findViewById(R.id.custom_facebook_login_share);
        // setFriendsVisible below sets all five of these views again, so these GONE calls only
        // decide what shows before that call.
        loginButton.setVisibility(View.GONE);

        headerTextView = (TextView) rootView.findViewById(R.id.address_book_phonesms_top_textview);
        headerTextView.setText("Drunk Mode friends on Facebook");
        headerTextView.setTextColor(blueColor);
        headerTextView.setVisibility(View.GONE);

        lowerTextView = (TextView) rootView.findViewById(R.id.address_book_phonesms_top_textview_lower);
        lowerTextView.setText("Touch and HOLD to send a Drunk Mode request");
        lowerTextView.setTextColor(blueColor);
        lowerTextView.setVisibility(View.GONE);

        bottomTextView = (TextView) rootView.findViewById(R.id.address_book_phonesms_bottom_textview);
        bottomTextView.setVisibility(View.GONE);

        //check whether facebook user is linked to parse
        if (isFacebookLinked())
        {
            log("is facebook user linked is true");
            //check whether fbId exists
            String fbId = ParseUser.getCurrentUser().getString("fbId");
            log("facebook id = " + fbId);

            if(fbId == null) {
                setFriendsVisible(false);

            } else {
                setFriendsVisible(true);

            }

        } else {
            setFriendsVisible(false);

        }
        //if user not linked to facebook, prompt them to login

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Set click and onitem click listeners
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

    }

    @Override
    public void onStart() {
        super.onStart();

        // This is paired with unregister in onStop, so it happens once per start/stop cycle.
        EventBus.getDefault().register(this);
        loginButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Friends held by the host's state holder take priority. If the state, its Facebook part
        // or its friends list is null, friendsData keeps whatever setFriendsData stored earlier,
        // or stays null.
        ArrayList<ManageFriendsData> managefriendsdata = null;

        if (stateHolder.getState() != null) {
            if (stateHolder.getState().getFacebookState() != null) {
                managefriendsdata = stateHolder.getState().getFacebookState().getFriends();

            }
        }

        log("managefriendsdata before = " + friendsData);

        if (managefriendsdata != null) {

            friendsData = managefriendsdata;
        }

        log("managefriendsdata after = " + friendsData);

        // With no data, no adapter is bound here, so the list has none until setFriendsData is
        // called.
        if (friendsData != null) {

            if(friendsAdapter != null)
            {
                friendsAdapter.setItems(friendsData);
                // listView is inflated anew in every onCreateView, so an adapter kept in the field
                // from an earlier view has to be attached to the new ListView.
                listView.setAdapter(friendsAdapter);
                friendsAdapter.notifyDataSetChanged();

            } else {
                //setup adapter
                setupAdapterIfNeeded();

            }
        }

    }

    /**
     * Leaves listView with an adapter in every case. It creates one over friendsData, refreshes
     * the existing one, or, with no data, creates one over a fresh empty list. In that last case
     * friendsData stays null while the adapter holds the empty list.
     */
    private void setupAdapterIfNeeded() {

        log("setupAdapterIfNeeded");
        //check if data is already set.
        if(friendsData != null) {

            log("      if(mManageFriendsDataList != null) {" + friendsData);

            if (friendsAdapter == null) {

                log("            if (mTrustedArrayAdapter == null) {" + friendsAdapter);

                friendsAdapter = new FriendsAdapter(getActivity(), R.layout.listview_row_with_imagebutton, friendsData, FriendsListType.FBShareWithFriendsEvent);
                listView.setAdapter(friendsAdapter);

            } else {

                log("            if (mTrustedArrayAdapter != null) {" + friendsData);

                friendsAdapter.setItems(friendsData);

                listView.setAdapter(friendsAdapter);
                friendsAdapter.notifyDataSetChanged();

            }

        } else {

            log(" if(mManageFriendsDataList == null) {");

            // Any earlier adapter is replaced here, not reused.
            friendsAdapter = new FriendsAdapter(getActivity(), R.layout.listview_row_with_imagebutton, new ArrayList<ManageFriendsData>(), FriendsListType.FBShareWithFriendsEvent);
            listView.setAdapter(friendsAdapter);
            friendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With an adapter in place, a null list is ignored and a non-null one is stored and pushed to
     * the adapter. Without an adapter, a non-null list is stored first, then setupAdapterIfNeeded
     * builds one. That path uses listView, so it expects onCreateView to have run.
     */
    public void setFriendsData(ArrayList<ManageFriendsData> friendsData) {

        if (friendsAdapter != null) {
            if (friendsData != null) {

                this.friendsData = friendsData;

                // listView is set only in onCreateView and never cleared, so it is null only
                // before the first view exists. The list stored above is still picked up by
                // onActivityCreated when the state holder has none.
                if (listView != null)
                {
                    friendsAdapter.setItems(friendsData);
                    friendsAdapter.notifyDataSetChanged();

                }
                else {
                    log("List view is null? should not see this unless it's during multiple swipes");
                }
            }

        } else {

            if(friendsData != null) {
                this.friendsData = friendsData;

            }

            ///make sure it's not null
            setupAdapterIfNeeded();

        }
    }

    /**
     * EventBus calls this on the main thread for each ShareState posted while this fragment is
     * registered, between onStart and onStop.
     */
    public void onEventMainThread(ShareState ShareState) {
        log("onEventMainThread for FBShareWithFriendsEvent");

        handleShareResult(ShareState);
    }

    /**
     * Lets a caller on another thread hand over a result. handleShareResult then runs on the main
     * looper, where views may be touched. A null state is dropped.
     */
    public void postToMainThread(final ShareState ShareState) {
        if (ShareState != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleShareResult(ShareState);
                }
            });
        }
    }

    private boolean isFacebookLinked() {
        boolean isLinked = false;
        if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()))
        {
            log("parse user is linked to facebook");
            isLinked = true;
        } else {
            log("parse user is not linked to facebook");
            isLinked = false;
        }

        return isLinked;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // A row whose username is exactly this sentence stands for "no friends yet". Tapping
            // it shows a toast instead of acting on a user.
            if(friendsData.get(position).getUsername().equals("there are no friends shared on facebook yet!"))
            {
                Toast.makeText(getActivity(), "None of your facebook friends have shared on Drunk Mode yet.", Toast.LENGTH_LONG).show();
                return;
            }
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

            if(friendsData.get(position).getUsername().equals("there are no friends shared on facebook yet!"))
            {
                Toast.makeText(getActivity(), "None of your facebook friends have shared on Drunk Mode yet.", Toast.LENGTH_LONG).show();
                return true;
            }

            //this prevents the normal OnItemClickListener to be triggered - without this the menu
            //list item would be triggered
            return true;
        }
    };


    /**
     * Visibility is reset first, from the Facebook link alone; unlike onCreateView, this does not
     * check "fbId". The result type then decides whether friendsData changes.
     * Friend_Request_unsucessfully and any other value change only visibility.
     */
    public void handleShareResult(ShareState ShareState) {

        //refresh visibility from the facebook link state, then decide what to do with the friends data

        if (isFacebookLinked())
        {
            setFriendsVisible(true);
        } else {
            setFriendsVisible(false);
        }

        switch (ShareState.getShareResult()) {
            case Facebook_share:

                // Only a non-empty list replaces the current one. A null or empty list leaves
                // friendsData and the shown rows as they were.
                if(ShareState.getFriends() != null && !ShareState.getFriends().isEmpty()) {

                    friendsData = ShareState.getFriends();

                    setFriendsData(friendsData);

                    log("values are empty in return event, is this expected? parse may return empty objects when there is nothing in them");

                    break;
                }

                log("values are null in return event");

                break;

            case Friend_Request_successfully_sent:

                // A non-empty list replaces friendsData. An empty or null one keeps the old list,
                // which is pushed to the adapter again. For example, if 5 rows are shown and the
                // event brings an empty list, the same 5 rows are set again.
                if (ShareState.getFriends() != null) {

                    if(!ShareState.getFriends().isEmpty()) {

                        friendsData = ShareState.getFriends();

                    }
                    //else it might be empty
                    setFriendsData(friendsData);

                } else {

                    log("no error, managefriendsdata should be null or empty here");

                    //no error and values are still null - this should not occur
                }

                // setFriendsData ignores a null list when an adapter exists, so this call only
                // changes rows when friendsData is non-null.
                setFriendsData(friendsData);

                break;

            case Friend_Request_unsucessfully:

                log("friend request send unsuccesfully");

                break;

            default:
                break;
        }
    }


    //debug
    private void log(String msg)
    {
    }

    /**
     * The header shows in both states and the bottom text is always hidden. The list with its
     * lower text and the login button are shown in turn, never both. This needs the views assigned
     * in onCreateView.
     */
    private void setFriendsVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
            headerTextView.setVisibility(View.VISIBLE);
            lowerTextView.setVisibility(View.VISIBLE);
            bottomTextView.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            headerTextView.setVisibility(View.VISIBLE);
            lowerTextView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            bottomTextView.setVisibility(View.GONE);
        }
    }


}
