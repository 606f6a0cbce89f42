/*
 * Shows the signed-in user's pending friend requests and trusted friends as two groups of an
 * expandable list, and lets the user accept requests one at a time or all together. Parse cloud
 * functions load both lists in the background, turn the users into ManageFriendsData rows and
 * write them into the shared friendGroups map, which the adapter draws. Accept, deny and send
 * actions go through callMethodPerQueryType to a cloud call. Its result becomes a
 * PendingRequestsState that is posted on the EventBus and comes back through onEvent to
 * handlePendingEvent, which refetches the lists. The static friendsStore keeps the last loaded
 * states across activity instances, so a new screen can show cached lists before the fetches
 * return.
 */
package com.zenmeno.drunkmodenew;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.friends.FriendRequestActivity;
import com.zenmeno.drunkmodenew.managefriends.FriendsAdapter;
import com.zenmeno.drunkmodenew.managefriends.store.FriendsDataStore;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestResult;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.managefriends.model.SearchResult;
import com.zenmeno.drunkmodenew.managefriends.model.SearchState;
import com.zenmeno.drunkmodenew.managefriends.model.StatusMessage;
import com.zenmeno.drunkmodenew.managefriends.model.TrustedFriendsResult;
import com.zenmeno.drunkmodenew.managefriends.model.TrustedFriendsState;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens on the default EventBus only between onStart and onStop, so states posted through the
 * bus outside that window never reach this screen. The fetch callbacks call buildPendingList and
 * runAfterTrustedFriends directly rather than through the bus.
 */
public class TrustedPendingFriendsActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance; onCreate only creates it when it is still
     * null, and onStart and refreshExpandableList read lists cached by an earlier instance.
     */
    static FriendsDataStore friendsStore;
    private static final String TAG = TrustedPendingFriendsActivity.class.getSimpleName();
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private TextView toolbarHeaderView;
    private Button shareButton;
    private FloatingActionButton addFriendsButton;
    private Button inviteAllButton;
    /**
     * Copy of the trusted list taken from friendsStore in onStart; it is the same list object
     * stored under the Trusted key.
     */
    private ArrayList<ManageFriendsData> trustedFriends;
    /**
     * Copy of the pending list taken from friendsStore in onStart.
     */
    ArrayList<ManageFriendsData> pendingFriends;

    /**
     * Its items are indexed by the clicked row position in pendingItemClickListener to find the
     * username to accept.
     */
    FriendsAdapter friendsListHolder;

    //get reference to the expandable listview
    private ExpandableListView expandableListView;
    //custom expandable adapter
    FriendsExpandableAdapter expandableAdapter;
    /*Map to store the friends in groups accessible by key. */
    private HashMap<String, ArrayList<ManageFriendsData>> friendGroups;
    ShareActionProvider.OnShareTargetSelectedListener shareTargetListener = new ShareActionProvider.OnShareTargetSelectedListener() {
        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
            return false;
        }
    };
    private boolean pendingRefreshed = false;
    private boolean trustedRefreshed = false;
    private boolean inviteInProgress = false;
    private boolean friendRequestSent = false;
    /**
     * Order matters: index 0 is Pending and index 1 is Trusted, matching the expandGroup(0) and
     * expandGroup(1) calls and the keys used in friendGroups.
     */
    private ArrayList<String> groupNames = new ArrayList<String>(){{
        add("Pending");
        add("Trusted");
    }};

    View.OnClickListener addFriendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TrustedPendingFriendsActivity.this, FriendRequestActivity.class);
            // REORDER_TO_FRONT brings an existing FriendRequestActivity in this task forward
            // instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareToMessagingApps();
        }
    };

    /**
     * A plain tap only shows a hint; the bulk accept runs from inviteAllLongClickListener.
     */
    View.OnClickListener inviteAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(),"Touch and hold INVITE ALL",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Accepts every pending request currently held by the adapter, one acceptFriendRequest cloud
     * call per username, then reports the count to Flurry and refetches the pending list. For 3
     * pending rows this starts 3 cloud calls and logs size "3". Each accept that succeeds later
     * starts its own refetch through postFriendRequestResult.
     */
    View.OnLongClickListener inviteAllLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (expandableAdapter != null) {
                if (expandableAdapter.getChildrenByGroup() != null) {
                    // Relies on the adapter's group map having a "Pending" entry, as the
                    // friendGroups map given to the adapter does from onCreate onward.
                    if (expandableAdapter.getChildrenByGroup().get("Pending").size() > 0) {
                        List<ManageFriendsData> data = expandableAdapter.getChildrenByGroup().get("Pending");
                        if (data != null && data.size() > 0) {
                            int dataSize = data.size();
                            for (int i = 0; i < dataSize; i++) {
                                String username = data.get(i).getUsername();
                                FriendsActionRequest request = new FriendsActionRequest();
                                request.setAction(FriendsAction.Accept_Friend_Request);
                                request.setListType(FriendsListType.PendingRequestsEvent);
                                request.setUsername(username);
                                // Each request carries PendingRequestsEvent so its result is
                                // turned into a PendingRequestsState by postFriendRequestResult.
                                callMethodPerQueryType(request);
                            }
                            HashMap<String,String> params = new HashMap();
                            params.put("size",""+dataSize);
                            logFlurryEvent("InviteAllPending",params);
                            // The accepts above run in the background, so this fetch can return
                            // before some of them have been applied on the server.
                            fetchPendingRequests(new HashMap<String, String>());
                        }
                    }
                }
            }

            // Returning true consumes the long press, so the plain click hint is not also shown.
            return true;
        }
    };

    Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean retval = true;
            switch (item.getItemId()){
                case R.id.action_settings:
                    logMessage("settings was click");
                    break;
                case R.id.action_share:
                    shareToMessagingApps();
                    break;
                default:
                    // Items not handled here, such as the home or up item, fall through to the
                    // activity's default handling.
                    retval = TrustedPendingFriendsActivity.super.onOptionsItemSelected(item);
                    break;

            }

            return retval;
        }
    };

    /**
     * Accepts the single request in the clicked row, skipping rows whose username is null, "none",
     * or the placeholder text shown when there are no requests.
     */
    AdapterView.OnItemClickListener pendingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logMessage("onPendingItemClickListener listView position of view =  " + position);
            if (pendingFriends != null && !pendingFriends.isEmpty()) {
            }
            // Position indexes friendsListHolder's items, so the holder must list the same rows in
            // the same order as the clicked view.
            String username =  friendsListHolder.getItems().get(position).getUsername();
            logMessage("onPendingItemClickListener username is = " + username);

            if (username == null){
                logMessage("onPendingItemClickListener there's an error because username = " + username);
            }else if (username.equals("none")){
                logMessage("onPendingItemClickListener there's an error because username = " + username);
            }else if(username.equals("\nYou currently do not have any friend requests.")){
                logMessage("onPendingItemClickListener user tried to send request for non-user populated item");
            }else {
                FriendsActionRequest request = new FriendsActionRequest();
                request.setAction(FriendsAction.Accept_Friend_Request);
                request.setListType(FriendsListType.PendingRequestsEvent);
                request.setUsername(username);
                callMethodPerQueryType(request);
            }
        }
    };

    /**
     * Order matters: views and the store are set up, friendGroups is seeded with two empty groups,
     * then refreshExpandableList draws whatever the store already holds, and only then do the two
     * background fetches start replacing it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_trusted_activity_main);
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        expandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        expandableListView.setVisibility(View.VISIBLE);

        // Reused if an earlier instance created it, which keeps the cached pending and trusted
        // states.
        if(friendsStore == null){
            friendsStore = new FriendsDataStore();
        }

        inviteAllButton = (Button) findViewById(R.id.invite_all_pending_button);
        inviteAllButton.setOnClickListener(inviteAllClickListener);
        inviteAllButton.setOnLongClickListener(inviteAllLongClickListener);
        // Hidden until handlePendingEvent receives a non-empty pending list.
        inviteAllButton.setVisibility(View.GONE);
        // ensureToolbar must run before the menu listener is attached, since it looks up the
        // toolbar and makes it the support action bar.
        toolbar = ensureToolbar();
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        toolbarHeaderView = (TextView)findViewById(R.id.manage_friends_toolbar_header);
        toolbarHeaderView.setVisibility(View.VISIBLE);

        shareButton = (Button)findViewById(R.id.manage_friends_button_share_drunk_mode);
        shareButton.setText(getResources().getString(R.string.share_drunk_mode_manage_friends_button_label));
        shareButton.setOnClickListener(shareClickListener);

        addFriendsButton = (FloatingActionButton)findViewById(R.id.fab_add_friends);
        addFriendsButton.setOnClickListener(addFriendClickListener);

        shareButton.setVisibility(View.VISIBLE);

        // Seeding both keys with empty lists keeps later lookups by key from returning null before
        // any fetch has completed.
        if(friendGroups == null) {
            friendGroups = new HashMap<String, ArrayList<ManageFriendsData>>();
            friendGroups.put("Pending", new ArrayList<ManageFriendsData>());//start with empty groups
            friendGroups.put("Trusted", new ArrayList<ManageFriendsData>());
        }

        // Shows the cached lists from friendsStore at once; the fetches below redraw when they
        // return.
        refreshExpandableList();
        fetchPendingRequests(new HashMap<String, String>());
        fetchTrustedUsers(new HashMap<String, String>());
    }

    /**
     * Replaces the list under the Pending key; nothing is redrawn here, the change shows on the
     * next updateFriendLists or refreshExpandableList.
     */
    public void setPendingList(ArrayList<ManageFriendsData> pendingList){
        friendGroups.put("Pending",pendingList);
    }

    /**
     * Replaces the list under the Trusted key; as with setPendingList, the screen is not redrawn.
     */
    public void setTrustedList(ArrayList<ManageFriendsData> trustedList){
        friendGroups.put("Trusted",trustedList);
    }

    /**
     * Returns the live map itself, so changes made by the caller are seen by this activity and by
     * any adapter holding the same map.
     */
    public synchronized HashMap<String, ArrayList<ManageFriendsData>> getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(HashMap<String,ArrayList<ManageFriendsData>> friendGroups){
        this.friendGroups = friendGroups;
    }

    /**
     * Plain-text ACTION_SEND carrying the invite text, used both for the chooser and for resolving
     * which apps can take it.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    /**
     * Takes the share link string resource and replaces the literal "usernamePlaceholder" with the
     * current Parse user's username, so the text names the user sharing it. For user "user1", a
     * link ending in "/usernamePlaceholder" becomes one ending in "/user1". Needs a signed-in
     * ParseUser.
     */
    private String getShareText(){
        String username = ParseUser.getCurrentUser().getUsername();
        return getResources().getString(R.string.share_drunk_mode_drunkmode_link).replace("usernamePlaceholder",username);
    }

    /**
     * Opens a system chooser for the share intent and adds a labelled direct entry for each
     * installed app whose package name contains one of the listed substrings. Matching is by
     * substring, so any package containing "mms" qualifies, for example. The extra entries are
     * passed as EXTRA_INITIAL_INTENTS, which the chooser shows alongside its normal list.
     */
    final void shareToMessagingApps(){
        Intent shareIntent=createShareIntent();

        PackageManager pm = getPackageManager();
        // target title of dialog, not the actual share target title which is retrieved below
        final Intent chooser = Intent.createChooser(shareIntent, "Send Drunk Mode to your friends with...");

        // Flag 0 asks for every activity that can handle the intent, not only default ones.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        int resInfoSize = resInfo.size();
        for (int i = 0; i < resInfoSize; i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            if(
                    packageName.contains("twitter")||
                            packageName.contains("facebook")||
                            packageName.contains("mms")||
                            packageName.contains("android.talk")||
                            packageName.contains("whatsapp")||
                            packageName.contains("orca")||
                            packageName.contains("groupme")

                    ) {

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                // Each entry is aimed at one exact component and labelled with that app's own
                // label and icon, so it looks like the target app in the chooser.
                targetedShareIntents.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));


            }

        }

        // EXTRA_INITIAL_INTENTS takes an array of Parcelables, so the list is copied into a
        // LabeledIntent array.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));
        startActivity(chooser);
    }

    /**
     * EventBus calls this for each TrustedFriendsState posted while the activity is registered, on
     * the posting thread.
     */
    public void onEvent(TrustedFriendsState trustedFriendsEvent) {
        logMessage("Triggered onEvent(TrustedFriendsEvent trustedFriendsEvent" + trustedFriendsEvent);
        handleTrustedFriendsEvent(trustedFriendsEvent);
    }


    /**
     * Rebuilds the adapter from friendsStore's cached states. The groups are only replaced when
     * both states exist; if either state's list is null, both groups are reset to empty, even if
     * the other list is present. Does nothing at all when friendsStore is null.
     */
    private void refreshExpandableList(){
        if (friendsStore != null) {
            if (friendsStore.getPendingRequestsState() != null && friendsStore.getTrustedFriendsState() != null) {
                ArrayList<ManageFriendsData> pendingFriends = friendsStore.getPendingRequestsState().getFriends();
                ArrayList<ManageFriendsData> trustedFriends = friendsStore.getTrustedFriendsState().getFriends();
                if (pendingFriends != null && trustedFriends != null) {
                    friendGroups.put("Pending", pendingFriends);
                    friendGroups.put("Trusted", trustedFriends);
                }else{
                    friendGroups.put("Pending", new ArrayList<ManageFriendsData>());
                    friendGroups.put("Trusted", new ArrayList<ManageFriendsData>());
                }

            }

            if (friendGroups != null) {
                // A fresh adapter over friendGroups, created with TrustedFriendsEvent as its list
                // type.
                expandableAdapter = new FriendsExpandableAdapter(this, R.layout.listview_row_with_imagebutton, groupNames, friendGroups, FriendsListType.TrustedFriendsEvent);
                //set the adapter
                expandableListView.setAdapter(expandableAdapter);
                expandableAdapter.notifyDataSetChanged();
                // Expands both groups with animation; the logged booleans report whether each
                // group's state changed.
                boolean pendingExpanded = expandableListView.expandGroup(0, true);
                boolean trustedExpanded = expandableListView.expandGroup(1, true);
                logMessage("expanded pending = " + pendingExpanded + " expanded trusted = " + trustedExpanded);
            }
        }
    }

    /**
     * A null state leaves that group untouched, so the pending and trusted fetches can update
     * their own group independently. For example, handleTrustedFriendsEvent passes (null, state)
     * and only the Trusted entry is replaced. The first call creates the adapter; later calls hand
     * the existing adapter the map and reattach it.
     */
    private void updateFriendLists(PendingRequestsState pendingRequestsState, TrustedFriendsState trustedFriendsState){
        if (pendingRequestsState != null) {
            friendGroups.put("Pending",pendingRequestsState.getFriends());
        }

        if (trustedFriendsState!= null) {
            friendGroups.put("Trusted",trustedFriendsState.getFriends());
        }
        setFriendGroups(friendGroups);


        // The adapter made here has a null list type, unlike the one from refreshExpandableList.
        if(expandableAdapter == null){
            expandableAdapter = new FriendsExpandableAdapter(this, R.layout.listview_row_with_imagebutton, groupNames, getFriendGroups(), null);
            expandableAdapter.notifyDataSetChanged();
            expandableListView.setAdapter(expandableAdapter);
        }else{
            expandableAdapter.setChildrenByGroup(getFriendGroups());
            expandableAdapter.notifyDataSetChanged();
            // Reattaching the adapter resets the list view, which is why both groups are expanded
            // again just below.
            expandableListView.setAdapter(expandableAdapter);
        }

        if(expandableListView != null) {
            boolean pendingExpanded = expandableListView.expandGroup(0, true);
            boolean trustedExpanded = expandableListView.expandGroup(1, true);
            logMessage("expanded pending = " + pendingExpanded + " expanded trusted = " + trustedExpanded);
        }
        logMessage("EXPANDABLEADAPTER = " + expandableAdapter.getChildrenByGroup().get("Pending")+ " "+ expandableAdapter.getChildrenByGroup().get("Trusted"));
    }


    /**
     * Besides registering for events, copies cached lists from friendsStore into friendGroups.
     * This does not redraw the list; after a restart the copied lists appear on the next
     * updateFriendLists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logMessage("onStart");

        // Paired with EventBus.getDefault().unregister(this) in onStop. The two calls must stay on
        // matching lifecycle callbacks.
        EventBus.getDefault().register(this);


        // Sets the map icon as the up indicator, but onResume runs after this and replaces it with
        // the launcher icon.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_dmode_map_icon);
        }

        ArrayList<ManageFriendsData> pendingFriendsRequestsList = null;
        if(friendsStore != null && friendsStore.getPendingRequestsState() != null) {
            if(friendsStore.getPendingRequestsState().getFriends() != null) {
                pendingFriendsRequestsList = friendsStore.getPendingRequestsState().getFriends();
            }
        }
        // A missing cached list leaves the current group as it is rather than clearing it.
        if (pendingFriendsRequestsList != null){
            pendingFriends = pendingFriendsRequestsList;
            setPendingList(pendingFriends);
        }

        ArrayList<ManageFriendsData> trustedFriendsList = null;
        if(friendsStore != null && friendsStore.getTrustedFriendsState() != null) {
            if(friendsStore.getTrustedFriendsState().getFriends() != null) {
                trustedFriendsList = friendsStore.getTrustedFriendsState().getFriends();
            }
        }
        if (trustedFriendsList != null){
            trustedFriends = trustedFriendsList;
            setTrustedList(trustedFriends);
        }



    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume for Facebook app event tracking.
        AppEventsLogger.deactivateApp(this);
    }


    /**
     * Any FriendsActionRequest posted on the bus while registered is dispatched by its action, the
     * same way as one built in this activity.
     */
    public void onEvent(FriendsActionRequest request) {//handle return from thread
        logMessage("query onEvent thread requested event");
        callMethodPerQueryType(request);
    }

    /**
     * Receives the states posted by postFriendRequestResult and setAndPostDataPerQueryType while
     * the activity is registered.
     */
    public void onEvent(PendingRequestsState state) {
        logMessage("query onEvent thread requested event");
        handlePendingEvent(state);
    }

    /**
     * Stores the state in friendsStore first, so the cache is updated even when nothing is shown.
     * Every branch except a null friend list ends in updateFriendLists(null, state), which
     * replaces only the Trusted group. Expects a non-null state and store.
     */
    public void handleTrustedFriendsEvent(TrustedFriendsState state) {

        friendsStore.setTrustedFriendsState(state);
        logMessage("handleTrustedFriendsEvent =  " + state.getFriends());

        switch (state.getResult()) {
            case No_trusted_users_to_display:
                // A null list updates the cache above but leaves the screen unchanged.
                if (state.getFriends() == null) {
                    logMessage("values are null in return event");

                } else if (state.getFriends().isEmpty()) {
                    updateFriendLists(null, state);

                    logMessage("values are empty in return event, is this expected? parse may return empty objects when there is nothing in them");
                } else {
                    updateFriendLists(null, state);
                }

                break;

            case Successfully_retrieved_trusted_users:

                if (state.getFriends() != null) {
                    //handle updating UI
                    updateFriendLists(null, state);

                } else {
                    logMessage("error in return event");
                }
                break;

            default:
                if (state.getFriends() != null) {
                    updateFriendLists(null, state);

                } else {
                    logMessage("defaulterror in return event");
                }
                break;

        }
    }

    /**
     * Switches on the state's result. A displayed list updates the Pending group and shows Invite
     * All only when it has rows. The two report results come from postFriendRequestResult, which
     * uses the busy flag to carry success or failure. No_request_to_display only logs, because
     * buildPendingList handles an empty list itself before calling here.
     */
    public void handlePendingEvent(PendingRequestsState state) {

        switch (state.getState()) {
            case No_request_to_display:
                logMessage("handlePendingEvent No_request_to_display");
                break;

            case Display_list_of_users_in_requests_list:
                logMessage("handlePendingEvent Display_list_of_users_in_requests_list");
                if (state.getFriends() == null) {
                    logMessage("values are null in return event");
                } else if (state.getFriends().isEmpty()) {
                    updateFriendLists(state,null);
                    inviteAllButton.setVisibility(View.GONE);
                    Toast.makeText(this,"You have no pending friend requests",Toast.LENGTH_LONG).show();
                    logMessage("values are empty in return event, is this expected? parse may return empty objects when there is nothing in them");
                }

                // For a non-empty list this block, not the one above, updates the group and shows
                // Invite All.
                if(state.getFriends() != null && state.getFriends().size() > 0){
                    Toast.makeText(this,"Touch the white arrow to show each list",Toast.LENGTH_LONG).show();
                    logMessage("handlePendingEvent Display_list_of_users_in_requests_list");
                    updateFriendLists(state,null);
                    inviteAllButton.setVisibility(View.VISIBLE);
                }
                break;

            case Remove_username_from_list_and_report:
                // Busy is true when the cloud call succeeded. Both outcomes refetch both lists and
                // differ only in the toast. After a successful accept, postFriendRequestResult has
                // already started one pending fetch, so the pending list is fetched twice and the
                // trusted list once.
                if (state.isBusy() ){
                    Toast.makeText(this, "Successfully sent friend request to selected user!", Toast.LENGTH_LONG).show();
                    fetchPendingRequests(new HashMap<String, String>());
                    fetchTrustedUsers(new HashMap<String, String>());
                }
                else{
                    fetchPendingRequests(new HashMap<String, String>());
                    fetchTrustedUsers(new HashMap<String, String>());
                    Toast.makeText(this, "Friend request could not be made at this time.", Toast.LENGTH_LONG).show();
                }
                break;

            // Failure reported before any refetch: the lists stay as they are.
            case Dont_remove_username_and_report_error:
                Toast.makeText(getApplicationContext(), "Friend request could not be made at this time. Try again later.", Toast.LENGTH_LONG).show();
                logMessage("there was an error, likely from parse");
                break;
        }
    }

    /**
     * The toolbar is bound once and then reused. onCreate relies on the return value to attach the
     * menu listener. setSupportActionBar replaces the empty navigation listener with the action
     * bar's, so the navigation click goes up to the parent activity named in the manifest.
     */
    protected Toolbar ensureToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.manage_friends_toolbar_id);
            toolbar.setNavigationIcon(R.mipmap.ic_dmode_map_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        return toolbar;
    }

    @Override
    protected void onStop() {
        // Undoes the register in onStart; states posted on the bus after this are not delivered to
        // this activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
        logMessage("onStop");
    }

    /**
     * Calls the getTrustedUsers cloud function with the given parameters, or an empty map for
     * null. Only a List result is used; a JSONObject or single ParseUser result leaves parseUsers
     * null and nothing is updated. On success the list goes to runAfterTrustedFriends, which
     * builds the rows and redraws.
     */
    public void fetchTrustedUsers(HashMap<String, String> params) {

        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The try only covers starting the background call; anything thrown later inside done is
        // outside it.
        try {
            ParseCloud.callFunctionInBackground("getTrustedUsers", params, new FunctionCallback<Object>() {

                public void done(Object results, ParseException e) {
                    if (e == null) {
                        List<ParseUser> parseUsers = null;
                        if (results instanceof JSONObject) {
                            logMessage("parseUsers instancef of JSONOBJECT");
                        } else if (results instanceof List) {
                            // Unchecked cast: each element is treated as a ParseUser.
                            parseUsers = (List<ParseUser>) results;
                        } else if (results instanceof ParseUser) {
                        }
                        logMessage("cloud function getTrustedUsers returned without error = " + parseUsers);
                        if (parseUsers != null) {

                            final int totalSize = parseUsers.size();
                            logMessage("total size of parse useers = " + totalSize);

                            // This loop's output only goes to logMessage, which discards it; the
                            // rows shown come from runAfterTrustedFriends, which fetches each
                            // profile again.
                            for (int i = 0; i < totalSize; i++) {
                                ParseUser eachParse = parseUsers.get(i);
                                String username = eachParse.getUsername();
                                String objectId = eachParse.getObjectId();

                                ParseObject up = (ParseObject) eachParse.get("userProfile");
                                if (up != null) {
                                    try {
                                        // fetch blocks until the profile object has been loaded; a
                                        // failure is printed and the previous reference is kept.
                                        up = up.fetch();
                                    } catch (ParseException x) {
                                        x.printStackTrace();
                                    }
                                    if (up != null) {
                                        try {
                                            logMessage("userprofile name " + up.get("name"));
                                            ParseFile parseFile = up.getParseFile("profilePicFile");

                                            if (parseFile != null) {
                                                logMessage("parseFile url = " + parseFile.getUrl());
                                            } else {
                                                logMessage("parse file was null");
                                            }
                                        } catch (Exception x) {
                                            logMessage("there was an exception parse file " + x.getMessage());
                                        }
                                    }
                                    logMessage("eachParse username = " + username + " \t and objectId = " + objectId);
                                }
                            }

                            runAfterTrustedFriends(parseUsers, true);

                        } else {
                            logMessage("cloud function parseUsers is either null or empty = " + parseUsers);
                        }
                    } else {
                        logMessage("cloud function getTrustedUsers ERRORed = " + e.getMessage() + "\t code = " + e.getCode());
                        // Only a connection failure gets a toast; other errors are logged and the
                        // lists stay unchanged.
                        if (e.getCode() == ParseException.CONNECTION_FAILED) {
                            Toast.makeText(getApplicationContext(), "Are you connected to the internet?", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
        } catch (ClassCastException e) {
            logMessage("exception e = " + e.getMessage());
        }

    }

    /**
     * Turns each ParseUser into a ManageFriendsData row, wraps the rows in a TrustedFriendsState
     * marked loaded and successful, caches it in friendsStore and hands it straight to
     * handleTrustedFriendsEvent rather than through the bus. For two users, one with profile name
     * "A" and no picture and one with no profile, the result is two rows: the first with that
     * name, the second with only username and email.
     */
    private void runAfterTrustedFriends(List<ParseUser> parseUsers, boolean refresh) {
        logMessage("runCodeAfterGettingTrustedFriends = " + parseUsers);
        ArrayList<ManageFriendsData> retTrustedUsersList = new ArrayList<ManageFriendsData>();
        TrustedFriendsState trustedFriendsEvent;
        int totalSize = parseUsers.size();
        for (int i = 0; i < totalSize; i++) {
            ManageFriendsData data = new ManageFriendsData();

            String username = parseUsers.get(i).getUsername();

            ParseUser eachParse = parseUsers.get(i);

            ParseObject up = null;
            String name = null;
            String photoUrl = null;
            if (eachParse != null) {
                // The profile is a linked object whose fields must be fetched before they can be
                // read.
                up = (ParseObject) eachParse.get("userProfile");

                if (up != null) {
                    try {
                        up.fetch();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // After a failed fetch no data is available, so name and photo stay null and
                    // are not set on the row.
                    if (up.isDataAvailable()) {
                        name = up.getString("name");
                        ParseFile parseFile = up.getParseFile("profilePicFile");
                        if (parseFile != null) {
                            photoUrl = parseFile.getUrl();
                        }
                    }
                }
            }
            if (name != null) {
                data.setName(name);
            }
            if (username != null) {
                data.setUsername(username);
            } else {
                // Rows without a username get "unknown", so each trusted row has some username.
                data.setUsername("unknown");
            }
            String email = parseUsers.get(i).getEmail();
            if (email != null) {
                data.setEmail(email);
            }
            if (photoUrl != null) {
                data.setPhotoUrl(photoUrl);
            }
            retTrustedUsersList.add(data);
        }
        trustedFriendsEvent = new TrustedFriendsState();
        trustedFriendsEvent.setFriends(retTrustedUsersList);
        trustedFriendsEvent.setLoaded(true);
        trustedFriendsEvent.setResult(TrustedFriendsResult.Successfully_retrieved_trusted_users);
        friendsStore.setTrustedFriendsState(trustedFriendsEvent);
        logMessage("trusted friends eveny = " + trustedFriendsEvent.getFriends());
        handleTrustedFriendsEvent(trustedFriendsEvent);
    }

    /**
     * Calls getPendingRequestsAsUserObjects with the given parameters, or an empty map for null.
     * Success passes the users to buildPendingList; an error is logged and the pending group stays
     * as it was.
     */
    public void fetchPendingRequests(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        try {
            ParseCloud.callFunctionInBackground("getPendingRequestsAsUserObjects", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object results, ParseException e) {
                    // The result is cast before the error check; with an error it is only used in
                    // the log-free branch, not passed on.
                    List<ParseUser> parseUsers = (List<ParseUser>) results;
                    if (e == null) {
                        logMessage("cloud function getPendingRequestsAsUserObjects returned without error = " + parseUsers + ParseUser.getCurrentUser().getUsername());
                        buildPendingList(parseUsers);
                    } else {
                        logMessage("cloud function getPendingRequestsAsUserObjects ERRORed = " + e.getMessage() + "\t code = " + e.getCode());
                    }

                }
            });
        } catch (ClassCastException e) {
            logMessage("exception e = " + e.getMessage());
        }
    }

    /**
     * A null result changes nothing. An empty result empties the pending group and hides the
     * Invite All button.
     */
    private void buildPendingList(List<ParseUser> parseUsers) {
        // Each user becomes a row with username and object id, plus name and photo URL from the
        // profile when it can be fetched.
        if (parseUsers != null) {

            final int totalSize = parseUsers.size();
            logMessage("total size of parse useers = " + totalSize);
            ArrayList<ManageFriendsData> retArrayList = new ArrayList<ManageFriendsData>();
            for (int i = 0; i < totalSize; i++) {
                ManageFriendsData data = new ManageFriendsData();
                ParseUser eachParse = parseUsers.get(i);

                String username = eachParse.getUsername();
                String objectId = eachParse.getObjectId();

                data.setUsername(username);
                data.setUserObjectId(objectId);

                ParseObject up = null;
                String name = null;
                String photoUrl = null;
                if (eachParse != null) {
                    up = (ParseObject) eachParse.get("userProfile");

                    if (up != null) {
                        try {
                            up.fetch();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (up.isDataAvailable()) {
                            name = up.getString("name");
                            ParseFile parseFile = up.getParseFile("profilePicFile");
                            if (parseFile != null) {
                                photoUrl = parseFile.getUrl();
                            }
                        }
                    }
                }
                if (name != null) {
                    data.setName(name);
                }
                if (photoUrl != null) {
                    data.setPhotoUrl(photoUrl);
                }
                retArrayList.add(data);
                logMessage("eachParse username = " + username + " \t and objectId = " + objectId);
            }
            // An empty result is cached as No_request_to_display and drawn directly here instead
            // of going through handlePendingEvent.
            if (retArrayList.isEmpty()) {
                Toast.makeText(getApplicationContext(), "There are no pending requests.", Toast.LENGTH_LONG).show();
                PendingRequestsState noPendingState = new PendingRequestsState();
                noPendingState.setState(PendingRequestResult.No_request_to_display);
                noPendingState.setFriends(retArrayList);
                friendsStore.setPendingRequestsState(noPendingState);
                updateFriendLists(noPendingState, null);
                inviteAllButton.setVisibility(View.GONE);
            } else {
                PendingRequestsState pendingRequestsEvent = new PendingRequestsState();
                if (!retArrayList.isEmpty()) {
                    pendingRequestsEvent.setState(PendingRequestResult.Display_list_of_users_in_requests_list);
                } else {
                    pendingRequestsEvent.setState(PendingRequestResult.No_request_to_display);
                }
                pendingRequestsEvent.setState(PendingRequestResult.Display_list_of_users_in_requests_list);
                pendingRequestsEvent.setFriends(retArrayList);
                friendsStore.setPendingRequestsState(pendingRequestsEvent);
                FriendsActionRequest request = new FriendsActionRequest();
                request.setListType(FriendsListType.PendingRequestsEvent);
                // Called directly, so the Display_list case updates the Pending group and shows
                // Invite All without the bus being involved.
                handlePendingEvent(pendingRequestsEvent);
            }
        } else {
            logMessage("cloud function parseUsers is either null or empty = " + parseUsers);
        }
    }

    /**
     * Posts requestData on the default EventBus cast to the class that matches the request's list
     * type: PendingRequestsState, FriendsScreenState or SearchState. requestData must be that
     * class or the cast throws ClassCastException. The trusted, Facebook and Twitter types only
     * log. This activity has no onEvent(SearchState), so it does not receive the search state
     * itself.
     */
    public void setAndPostDataPerQueryType(FriendsActionRequest request, Object requestData){
        switch (request.getListType()){
            case TrustedFriendsEvent: logMessage("setAndPostDataPerQueryTypeRequested case TrustedFriendsEvent");
                break;
            case PendingRequestsEvent: PendingRequestsState pendingRequestsEvent = (PendingRequestsState)requestData;
                EventBus.getDefault().post(pendingRequestsEvent);
                break;
            case FBShareWithFriendsEvent: logMessage("setAndPostDataPerQueryTypeRequested case FBShareWithFriendsEvent");
                break;
            case TWShareWithFriendsEvent: logMessage("setAndPostDataPerQueryTypeRequested case TWShareWithFriendsEvent");
                break;
            case AddressBookEvent: FriendsScreenState addressBookEvent = (FriendsScreenState)requestData;
                EventBus.getDefault().post(addressBookEvent);
                break;

            case SearchFriendsEvent: {
                SearchState searchEvent = (SearchState) requestData;
                EventBus.getDefault().post(searchEvent);
                break;
            }
        }
    }

    /*
    USED WHEN A PENDING FRIEND REQUEST HAS SUCCESSFULLY BEEEN ACCEPTED OR DENIED
    TO UPDATE THE PENDING FRIENDS LIST. AFTER THE DATA HAS BEEN SENT TO THE SERVER
    WITH A REQUEST TO UPDATE AND REMOVE THE FRIEND.
     */
    private void requestPendingUsernames(){
        // Goes through callMethodPerQueryType, whose Get_Usernames_In_Request_List case runs
        // fetchPendingRequests.
        FriendsActionRequest request = new FriendsActionRequest();
        request.setAction(FriendsAction.Get_Usernames_In_Request_List);
        request.setListType(FriendsListType.PendingRequestsEvent);
        callMethodPerQueryType(request);
    }

    /**
     * Dispatches on the request's action. Action and list type must both be set, since their names
     * are read for logging before the switch. Get_Usernames_In_Request_List only refetches; it
     * does not use the username.
     */
    final void callMethodPerQueryType(FriendsActionRequest request){
        logMessage("callMethodPerTypeOfQuery type of query" +request.getAction().name());
        logMessage("callMethodPerTypeOfQuery type of return event + "+ request.getListType().name());
        logMessage("callMethodPerTypeOfQuery username to query for = " + request.getUsername());

        FriendsAction action = request.getAction();
        switch (action) {
            case Send_Friend_Request:
                sendFriendRequest(request);
                break;
            case Search_For_Username:
                searchForUsername(request);
                break;
            case Accept_Friend_Request:
                acceptFriendRequest(request);
                break;
            case Deny_Friend_Request:
                denyFriendRequest(request);
                break;
            case Get_Usernames_In_Request_List:
                fetchPendingRequests(new HashMap<String, String>());
                break;
        }

    }

    public void sendFriendRequest(FriendsActionRequest request) {
        // The username is sent to the sendFriendRequest cloud function as acceptorUsername.
        callSendFriendRequestCloud("sendFriendRequest", "acceptorUsername", request.getUsername(), request);
    }

    /**
     * Sends one named parameter to the given cloud function and reports the outcome through
     * postFriendRequestResult. The result object is ignored; success carries the request's
     * username in the status and an empty message, while failure carries the exception message and
     * a disabled status.
     */
    public void callSendFriendRequestCloud(String functionName, String paramName, String paramValue, final FriendsActionRequest request){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(paramName, paramValue);
        try {
            ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, final ParseException e) {
                    StatusMessage status = new StatusMessage();
                    if (e == null) {
                        status.setMessage(request.getUsername());
                        status.setEnabled(true);
                        postFriendRequestResult(request, "", status);
                    } else {
                        status.setEnabled(false);
                        postFriendRequestResult(request, e.getMessage(), status);
                    }
                }
            });
        }
        catch (ClassCastException e) {
            logMessage("exception e = " + e.getMessage());
        }
    }
    /**
     * Looks up a user whose username exactly equals the request's. On a match it sends that user a
     * friend request straight away and posts a SearchState saying the request was sent, carrying
     * an empty friend list and the username as subtitle. That state is posted without waiting for
     * the send's cloud call to finish.
     */
    public void searchForUsername(final FriendsActionRequest request) {
        logMessage("SEARCHING FOR USERNAME = " + request.getUsername());
        ArrayList<String> inviteesToReturn = new ArrayList<String>();
        inviteesToReturn.add(request.getUsername());
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", request.getUsername());
        try {
            query.getFirstInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser parseUser, ParseException e) {
                    if (e == null) {
                        ArrayList<ManageFriendsData> array = new ArrayList<ManageFriendsData>();
                        // Only an exact username match goes on; a null user or a different name
                        // does nothing.
                        if (parseUser != null && parseUser.getUsername().equals(request.getUsername())) {
                            String username = parseUser.getUsername();

                            String objectid = parseUser.getObjectId();
                            ManageFriendsData manageFriendsData = new ManageFriendsData();
                            manageFriendsData.setUsername(username);
                            manageFriendsData.setUserObjectId(objectid);
                            // A found user is sent a friend request straight away. sendRequest uses
                            // SearchFriendsEvent, so postFriendRequestResult produces no state for
                            // it.
                            FriendsActionRequest sendRequest = new FriendsActionRequest();
                            sendRequest.setUsername(request.getUsername());
                            sendRequest.setListType(FriendsListType.SearchFriendsEvent);
                            sendFriendRequest(sendRequest);
                            SearchState search = new SearchState();
                            search.setFriends(array);
                            search.setSubtitle(username);
                            search.setResult(SearchResult.Notify_friends_request_was_sent);
                            // Cached in friendsStore before being posted, so later readers of the
                            // store see the same state.
                            friendsStore.setSearchState(search);
                            setAndPostDataPerQueryType(sendRequest, search);
                        }


                    } else {
                        logMessage("ERROR = " + e.getMessage());
                    }
                }
            });
        } catch (ClassCastException e) {
            logMessage("exception e = " + e.getMessage());
        }
    }

    public void denyFriendRequest(FriendsActionRequest request) {
        // The username is sent to the denyFriendRequest cloud function as deniedUsername.
        callDenyFriendRequestCloud("denyFriendRequest","deniedUsername", request);
    }

    /**
     * Same shape as callSendFriendRequestCloud, but the status carries the username on failure
     * too.
     */
    public void callDenyFriendRequestCloud(String functionName, String paramName, final FriendsActionRequest request){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(paramName, request.getUsername());
        try {
            ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    StatusMessage status = new StatusMessage();
                    if (e == null) {
                        logMessage("done CloudSendDeny returned e = null");
                        status.setMessage(request.getUsername());
                        status.setEnabled(true);
                        postFriendRequestResult(request, "", status);
                    } else {
                        logMessage("ERROR WITH CLOUD CALL = " + e.getMessage() + " " + e.getCode());
                        status.setMessage(request.getUsername());
                        status.setEnabled(false);
                        postFriendRequestResult(request, e.getMessage(), status);
                    }

                }
            });
        }
        catch (ClassCastException e) {
            logMessage("exception e = " + e.getMessage());
        }
    }

    public void acceptFriendRequest(FriendsActionRequest request) {
        // The username is sent to the acceptFriendRequest cloud function as requesterUsername.
        callAcceptFriendRequestCloud("acceptFriendRequest","requesterUsername",request);
        logMessage("called cloud to accept username for " + request.getUsername());
    }

    /**
     * Same shape as callSendFriendRequestCloud: success gives an enabled status with the username,
     * failure a disabled status plus the exception message.
     */
    public void callAcceptFriendRequestCloud(String functionName, String paramName,  final FriendsActionRequest request) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(paramName, request.getUsername());

        try {
            ParseCloud.callFunctionInBackground(functionName, map, new FunctionCallback<Object>() {
                @Override
                public void done(Object resultObject, ParseException e) {
                    StatusMessage status = new StatusMessage();

                    if (e == null) {
                        logMessage("done ParseCloudAcceptFriendRequest returning with e == null ");
                        status.setMessage(request.getUsername());
                        status.setEnabled(true);
                        postFriendRequestResult(request, "", status);
                    } else {
                        status.setEnabled(false);
                        postFriendRequestResult(request, e.getMessage(), status);
                        logMessage("ERROR WITH CLOUD CALL = " + e.getMessage() + " " + e.getCode());
                    }
                }
            });
        }
        catch (ClassCastException e) {
            logMessage("exception e = " + e.getMessage());
        }
    }

    /**
     * Only PendingRequestsEvent requests produce a state; other list types are dropped. The busy
     * flag carries the outcome and is read by handlePendingEvent's
     * Remove_username_from_list_and_report case. For a successful accept of "user1": busy is true,
     * the subtitle is user1, a pending fetch starts, and the posted state triggers a toast and two
     * more fetches.
     */
    public void postFriendRequestResult(FriendsActionRequest request, String exceptionMsg, StatusMessage statusMsg) {

        switch (request.getListType()) {
            case TrustedFriendsEvent:
                break;

            case PendingRequestsEvent:
                PendingRequestsState pendingEvent = new PendingRequestsState();
                if (statusMsg.isEnabled() ) {
                    pendingEvent.setBusy(true);//to let switch statement inform success or failure
                    pendingEvent.setState(PendingRequestResult.Remove_username_from_list_and_report);
                    pendingEvent.setSubtitle(request.getUsername());
                    // Starts a pending refetch before the state is posted, so the fetch and the
                    // event handling run independently.
                    requestPendingUsernames();
                } else {
                    pendingEvent.setBusy(false);//to let switch statement inform success or failure
                    // On failure the server's message is kept as the title, and the Dont_remove
                    // state makes handlePendingEvent show an error toast without refetching.
                    pendingEvent.setTitle(exceptionMsg);
                    pendingEvent.setState(PendingRequestResult.Dont_remove_username_and_report_error);
                }
                // Goes through the bus, so it is only handled while the activity is between
                // onStart and onStop.
                EventBus.getDefault().post(pendingEvent);
                break;
            default: logMessage("default case typeofreturnevent");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Runs after onStart, so this launcher icon replaces the map icon set there.
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher_dmode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pending_trusted, menu);
        return super.onCreateOptionsMenu(menu);
    }





    // Logging is disabled; messages are discarded.
    private void logMessage(String msg) {
    }

    /**
     * Adds the current Parse user's object id under "user" when someone is signed in, then logs
     * the event to Flurry. A null map is replaced; otherwise the caller's map is changed in place.
     */
    private void logFlurryEvent(String eventName , HashMap<String,String> params){
        if (params == null){
            params = new HashMap<String,String>();
        }
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null) {
            params.put("user", ParseUser.getCurrentUser().getObjectId());
        }
        FlurryAgent.logEvent(eventName, params);
    }

}
