/*
 * Runs friend-management queries against a Parse backend on an IntentService worker thread and
 * reports the outcome to the UI through the default EventBus. An incoming intent carries an action
 * name, a result list type and an optional username. buildRequest turns these into a
 * FriendsActionRequest, and dispatchQuery routes it to a user search, a pending-requests fetch, an
 * address book match, or one of three cloud functions. Parse results arrive later in callbacks and
 * go through postQueryResult (query data) or postCloudResult (cloud call status), and each of
 * those picks the event class from the request's list type. A successful cloud call on the
 * pending-requests list starts a fresh fetch, and a fetched non-empty pending list also raises a
 * notification.
 */
package com.zenmeno.drunkmodenew.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.zenmeno.drunkmodenew.ManageFriendsActivity;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.parseobjects.FindMyDrunkRequests;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.ContactsFriendMatcher;
import com.zenmeno.drunkmodenew.managefriends.model.ContactsResult;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestResult;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.managefriends.model.SearchResult;
import com.zenmeno.drunkmodenew.managefriends.model.SearchState;
import com.zenmeno.drunkmodenew.managefriends.model.StatusMessage;
import com.zenmeno.drunkmodenew.utilities.ParseUtils;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Parse calls made here are asynchronous, so onHandleIntent returns before their callbacks
 * run, and the results are posted from those callbacks rather than from the intent handler.
 */
public class DrunkModeParseQueryService extends IntentService {

    /**
     * Passed to the IntentService constructor, where it names the worker thread.
     */
    private static final String TAG = DrunkModeParseQueryService.class.getSimpleName();
    /**
     * Looked up again on every showPendingNotification call; it holds nothing between calls.
     */
    private NotificationManager notificationManager;

    public DrunkModeParseQueryService() {
        super(TAG);
    }

    /**
     * Lists the same action strings that the first switch in buildRequest accepts.
     */
    String[] queryTypeNames = {"Search_For_Username",
            "Check_AddressBook_For_Matches",
            "Send_Friend_Request",
            "Deny_Friend_Request",
            "Accept_Friend_Request",
            "Get_Usernames_In_Request_List"};

    /**
     * Listed in the same order as the indices 0 to 4 that buildRequest assigns to the return event
     * strings.
     */
    String[] returnEventNames = {"TrustedFriendsEvent",
            "PendingRequestsEvent",
            "FBShareWithFriendsEvent",
            "AddressBookEvent",
            "SearchFriendsEvent"};


    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            // Only this action string leads to a query; any other non-null action goes straight to
            // releasing the wake lock.
            if (action.equals("com.zenmeno.drunkmode.parsequeryservice.1985.dmode.jpt")) {
                Bundle bundle = intent.getExtras();
                if (bundle!=null) {
                    // The three extras are the action name, the list type name that decides which
                    // event is posted back, and the username the action targets.
                    String queryEnum = bundle.getString("single_parse_query_type_service_key_1985", null);
                    String returnEvent = bundle.getString("single_parse_query_return_type_service_key_1985", null);
                    String otherUsernames = bundle.getString("single_parse_query_other_usernames_key_1985", null);
                    FriendsActionRequest request = buildRequest(queryEnum, returnEvent);
                    if (request!=null) {
                        // The username is optional, and a pending-requests fetch works without one
                        // because it queries by the logged-in user instead.
                        if (otherUsernames!=null) {
                            request.setUsername(otherUsernames);
                        }
                        dispatchQuery(request);
                    }
                }
            }
        } else {
            log("ACTION WAS null, action == " + action);
        }
        // Releases the wake lock taken by PendingRequestsSetAlarmReceiver.startWakefulService.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);

    }

    /**
     * Maps the two extra strings onto FriendsAction and FriendsListType values by exact,
     * case-sensitive match. An unrecognised action string means setAction is never called, and an
     * unrecognised list type string means setListType is never called.
     */
    private FriendsActionRequest buildRequest(String queryEnum, String returnEvent) {

        FriendsActionRequest request = new FriendsActionRequest();
        switch (queryEnum) {

            case "Search_For_Username":
                request.setAction(FriendsAction.Search_For_Username);
                break;
            case "Check_AddressBook_For_Matches":
                request.setAction(FriendsAction.Check_AddressBook_For_Matches);
                break;
            case "Send_Friend_Request":
                request.setAction(FriendsAction.Send_Friend_Request);
                break;
            case "Deny_Friend_Request":
                request.setAction(FriendsAction.Deny_Friend_Request);
                break;
            case "Accept_Friend_Request":
                request.setAction(FriendsAction.Accept_Friend_Request);
                break;

            case "Get_Usernames_In_Request_List":
                request.setAction(FriendsAction.Get_Usernames_In_Request_List);
                break;
        }

        // -1 is a sentinel that matches no case in the switch on i, so the list type stays unset
        // unless returnEvent is one of the five known names. For example, "PendingRequestsEvent"
        // sets i to 1, which selects FriendsListType.PendingRequestsEvent.
        int i = -1;

        switch (returnEvent) {

            case "TrustedFriendsEvent":
                i = 0;
                break;
            case "PendingRequestsEvent":
                i = 1;
                break;
            case "FBShareWithFriendsEvent":
                i = 2;
                break;
            case "AddressBookEvent":
                i = 3;
                break;
            case "SearchFriendsEvent":
                i = 4;
                break;
        }

        switch (i) {
            case 0:
                request.setListType(FriendsListType.TrustedFriendsEvent);
                break;
            case 1:
                request.setListType(FriendsListType.PendingRequestsEvent);
                break;
            case 2:
                request.setListType(FriendsListType.FBShareWithFriendsEvent);
                break;
            case 3:
                request.setListType(FriendsListType.AddressBookEvent);
                break;
            case 4:
                request.setListType(FriendsListType.SearchFriendsEvent);
                break;
        }

        return request;
    }

    /**
     * Calls name() on both the action and the list type before routing, so both must already be
     * set. Called from onHandleIntent for incoming intents and from refreshPendingRequests after a
     * successful pending-list cloud call.
     */
    private void dispatchQuery(FriendsActionRequest request) {

        log("type of query" + request.getAction().name());
        log("type of return event + " + request.getListType().name());
        log("username to query for = " + request.getUsername());

        switch (request.getAction()) {
            case Check_AddressBook_For_Matches:
                // Contacts matching is handed off entirely to ContactsFriendMatcher, and this
                // service posts no result for that case.
                ContactsFriendMatcher.findExistingUsers(getApplicationContext());
                break;

            case Accept_Friend_Request:
                acceptFriendRequest(request);
                break;
            case Deny_Friend_Request:
                denyFriendRequest(request);
                break;
            case Search_For_Username:
                searchForUsername(request);
                break;
            case Send_Friend_Request:
                sendFriendRequest(request);
                break;
            case Get_Usernames_In_Request_List:
                fetchPendingRequests(request);
                break;

        }
    }

    /**
     * Using the given SearchString to query the User table of Parse database
     * Should find a user based on his username
     */
    public void searchForUsername(final FriendsActionRequest request) {
        log("SEARCHING FOR USERNAME = " + request.getUsername());
        List<String> namesList = new ArrayList<String>();
        namesList.add(request.getUsername());

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Matches the username field by exact equality, so at most one user is expected and
        // partial names find nothing.
        query.whereEqualTo("username", request.getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                // There are three outcomes: a found user, an empty result, or a Parse error, and
                // each one posts a SearchState through postQueryResult.
                if (e == null) {
                    if (list != null && !list.isEmpty()) {
                        log(list.get(0).getUsername());
                        // list of manage friends data to be populated from ParseUser List
                        ArrayList<ManageFriendsData> friendsArray = new ArrayList<ManageFriendsData>();
                        if (list != null && !list.isEmpty()) {
                            // Only the first returned user is checked. If its name somehow differs
                            // from the requested one, nothing is posted at all.
                            if (list.get(0).getUsername().equals(request.getUsername())) {
                                ManageFriendsData searchResult = new ManageFriendsData();
                                String username = list.get(0).getUsername();
                                searchResult.setUsername(username);

                                // send friends request using saved username and cloud function
                                // to update search friends fragment
                                FriendsActionRequest sendRequest = new FriendsActionRequest();
                                sendRequest.setUsername(request.getUsername());
                                sendRequest.setListType(FriendsListType.SearchFriendsEvent);
                                // A match sends the friend request right away, and it carries the
                                // SearchFriendsEvent list type. The cloud callback then posts its
                                // own SearchState through postCloudResult, separate from the one
                                // posted below.
                                sendFriendRequest(sendRequest);

                                // broadcast search result to ui listeners that were waiting for friends
                                log("WE HAVE A MATCH FOR " + request.getUsername() + " return size is = " + list.size());
                                SearchState event = new SearchState();
                                // friendsArray is still empty at this point, so the found name
                                // reaches the UI only through the subtitle.
                                event.setFriends(friendsArray);
                                event.setSubtitle(username);
                                event.setResult(SearchResult.Notify_friends_request_was_sent);
                                postQueryResult(request, event);
                            }
                        }
                    } else {
                        // This branch covers both a null list and an empty list.
                        SearchState event = new SearchState();
                        event.setResult(SearchResult.No_matching_users_to_display);
                        postQueryResult(request, event);
                    }
                } else {
                    Log.e("ERROR", e.getMessage());
                    SearchState event = new SearchState();
                    event.setResult(SearchResult.Error_occurred);
                    postQueryResult(request, event);
                }
            }
        });
    }

    /**
     * Does nothing and posts nothing when no user is logged in.
     */
    private void fetchPendingRequests(final FriendsActionRequest request) {
        ParseUser currentUser;
        if ((currentUser = ParseUser.getCurrentUser()) != null) {
            ParseQuery<FindMyDrunkRequests> query = ParseQuery.getQuery(FindMyDrunkRequests.class);
            // Looks up the FindMyDrunkRequests row keyed by the current user's username and takes
            // the first match. When no row exists, Parse reports this through the error argument,
            // so the error branch handles it.
            query.whereEqualTo("username", currentUser.getUsername());
            query.getFirstInBackground(new GetCallback<FindMyDrunkRequests>() {
                @Override
                public void done(FindMyDrunkRequests findMyDrunkRequests, ParseException e) {
                    if (e == null) {
                        ArrayList<String> request_list_of_usernames = findMyDrunkRequests.getRequests();
                        // list of manage friends data to be populated from string usernames in array
                        ArrayList<ManageFriendsData> friendsArray = new ArrayList<ManageFriendsData>();
                        // A null or empty list of requests posts no event for either list type, so
                        // listeners keep showing their previous state.
                        if (request_list_of_usernames != null && !request_list_of_usernames.isEmpty()) {
                            // build table of users to be displayed
                            if (request_list_of_usernames.size() > 0) {
                                // Builds one ManageFriendsData per stored username, in stored
                                // order, so the list of three names a, b and c becomes three
                                // entries.
                                for (String username : request_list_of_usernames) {
                                    ManageFriendsData seed = new ManageFriendsData();
                                    seed.setUsername(username);
                                    friendsArray.add(seed);
                                }
                            }
                            switch (request.getListType()) {
                                case PendingRequestsEvent:
                                    PendingRequestsState event = new PendingRequestsState();
                                    if (findMyDrunkRequests != null) {
                                        if (findMyDrunkRequests.getRequests() != null) {
                                            if (!findMyDrunkRequests.getRequests().isEmpty()) {
                                                event.setState(PendingRequestResult.Display_list_of_users_in_requests_list);
                                            } else {
                                                event.setState(PendingRequestResult.No_request_to_display);
                                            }
                                        }
                                    }
                                    // The event is always posted with
                                    // Display_list_of_users_in_requests_list, whatever the checks
                                    // above set.
                                    event.setState(PendingRequestResult.Display_list_of_users_in_requests_list);
                                    event.setFriends(friendsArray);
                                    // post list of friends to any ui listeners waiting for the data to display update
                                    postQueryResult(request, event);
                                    break;

                                case SearchFriendsEvent:
                                    // Only the searched name is listed, or no match is reported.
                                    friendsArray.clear();
                                    SearchState searchStateEvent = new SearchState();
                                    searchStateEvent.setResult(SearchResult.No_matching_users_to_display);
                                    if (findMyDrunkRequests != null) {
                                        if (findMyDrunkRequests.getRequests() != null) {
                                            if (!findMyDrunkRequests.getRequests().isEmpty()) {
                                                List<String> searchRequests = findMyDrunkRequests.getRequests();
                                                for (String username : searchRequests) {
                                                    // Each stored name is compared with the requested
                                                    // username. With stored [a, b] and a request for b,
                                                    // friendsArray becomes [b] and the result becomes
                                                    // Notify_friends_request_was_sent, and a name stored
                                                    // twice would be added twice.
                                                    if (username.equals(request.getUsername())) {
                                                        ManageFriendsData seed = new ManageFriendsData();
                                                        seed.setUsername(username);
                                                        friendsArray.add(seed);
                                                        searchStateEvent.setResult(SearchResult.Notify_friends_request_was_sent);
                                                    }
                                                }
                                            } else {
                                                searchStateEvent.setResult(SearchResult.No_matching_users_to_display);
                                            }
                                        }
                                    }
                                    searchStateEvent.setFriends(friendsArray);
                                    postQueryResult(request, searchStateEvent);
                                    break;
                            }

                        }
                    } else {
                        // Only the pending and search list types report errors; any other list
                        // type just logs the error.
                        switch (request.getListType()) {
                            case PendingRequestsEvent:
                                PendingRequestsState PendingRequestsEvent = new PendingRequestsState();
                                PendingRequestsEvent.setState(PendingRequestResult.Dont_remove_username_and_report_error);
                                // Posted directly: postQueryResult drops states without a list.
                                EventBus.getDefault().post(PendingRequestsEvent);
                                break;
                            case SearchFriendsEvent:
                                SearchState SearchFriendsEvent = new SearchState();
                                SearchFriendsEvent.setResult(SearchResult.Error_occurred);
                                postQueryResult(request, SearchFriendsEvent);
                                break;
                        }

                        // Converts the numeric Parse error code to a name through ParseUtils for
                        // the log message.
                        log(ParseUtils.getErrorName(e.getCode()) + e.getMessage());

                    }
                }
            });
        }
    }

    public void sendFriendRequest(FriendsActionRequest request) {

        // Sends the target username under the acceptorUsername key, which is the parameter name
        // the cloud function reads.
        callCloudFunction("sendFriendRequest",
                "acceptorUsername",
                request.getUsername(), request);
    }

    /**
     * Sends a single key-value pair to the named cloud function. On success it wraps the request's
     * username in an enabled StatusMessage, and on failure it uses a disabled StatusMessage plus
     * the Parse error text. postCloudResult then turns either one into the event for the request's
     * list type.
     */
    public void callCloudFunction(String cloudFunctionName,
                                  String cloudFunctionKey,
                                  String cloudFunctionValue, final FriendsActionRequest request) {

        Map<String, String> serializedMap = new HashMap<String, String>();
        serializedMap.put(cloudFunctionKey, cloudFunctionValue);

        ParseCloud.callFunctionInBackground(cloudFunctionName, serializedMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

                StatusMessage status = new StatusMessage();
                if (e == null) {
                    log("sendFriendRequestCloudFunctionInBackground" + o.toString());
                    status.setMessage(request.getUsername());
                    status.setEnabled(true);
                    postCloudResult(request, "", status);
                } else {
                    log("ERROR WITH CLOUD CALL = " + e.getMessage() + " " + e.getCode());
                    status.setEnabled(false);
                    postCloudResult(request, e.getMessage(), status);
                }

            }
        });

    }

    public void acceptFriendRequest(FriendsActionRequest request) {

        // Uses the requesterUsername key, so the request's username must be the user who sent the
        // request being accepted.
        callCloudFunctionForRequester("acceptFriendRequest", "requesterUsername", request);

    }

    /**
     * Works the same way as callCloudFunction, but it reads the value from the request itself
     * rather than taking it as a separate argument.
     */
    public void callCloudFunctionForRequester(String cloudFunctionName,
                                              String cloudFunctionKey,
                                              final FriendsActionRequest request) {

        Map<String, String> serializedMap = new HashMap<String, String>();
        serializedMap.put(cloudFunctionKey, request.getUsername());

        ParseCloud.callFunctionInBackground(cloudFunctionName, serializedMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                StatusMessage status = new StatusMessage();
                if (e == null) {
                    log("initiateParseCloudAcceptFriendRequest " + o.toString());
                    status.setMessage(request.getUsername());
                    status.setEnabled(true);
                    postCloudResult(request, "", status);
                } else {
                    status.setEnabled(false);
                    postCloudResult(request, e.getMessage(), status);
                    log("ERROR WITH CLOUD CALL = " + e.getMessage() + " " + e.getCode());
                }
            }
        });

    }

    public void denyFriendRequest(FriendsActionRequest request) {

        // The denied user's name is sent under the deniedUsername key.
        callDenyCloudFunction("denyFriendRequest",
                "deniedUsername",
                request);

        // This runs as soon as the cloud call is scheduled, before its result is known.
        log("initiateCloudSendDeny = " + request.getUsername());
    }

    public void callDenyCloudFunction(String cloudFunctionName,
                                      String cloudFunctionKey,
                                      final FriendsActionRequest request) {

        Map<String, String> serializedMap = new HashMap<String, String>();
        serializedMap.put(cloudFunctionKey, request.getUsername());

        ParseCloud.callFunctionInBackground(cloudFunctionName, serializedMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                StatusMessage status = new StatusMessage();
                if (e==null) {
                    status.setMessage(request.getUsername());
                    status.setEnabled(true);
                    postCloudResult(request,"",status);
                } else {
                    // Unlike the send and accept callbacks, a failed deny still carries the
                    // username in the status message.
                    status.setMessage(request.getUsername());
                    status.setEnabled(false);
                    postCloudResult(request,e.getMessage(), status);
                }
            }
        });

    }

    /**
     * The runtime class of result must match the request's list type (PendingRequestsState,
     * FriendsScreenState or SearchState), or the cast throws ClassCastException. Any other list
     * type falls through the switch and nothing is posted.
     */
    public void postQueryResult(FriendsActionRequest request, Object result) {
        switch (request.getListType()) {
            case PendingRequestsEvent:

                PendingRequestsState response = (PendingRequestsState) result;
                // A pending-requests state is posted only when its friends list is non-null and
                // holds at least one entry. Null or empty states are dropped here, which is why
                // the error path in fetchPendingRequests posts to the EventBus directly.
                if (response.getFriends()!=null) {
                    int pendingCount = response.getFriends().size();
                    if (pendingCount >= 1) {
                        // The notification is raised before the event is posted, so it appears
                        // even if no listener is registered.
                        showPendingNotification(pendingCount);
                        EventBus.getDefault().post(response);
                    }
                }
                break;

            case AddressBookEvent:
                FriendsScreenState addressBookEvent = (FriendsScreenState) result;
                EventBus.getDefault().post(addressBookEvent);
                break;
            case SearchFriendsEvent:
                SearchState searchStateEvent = (SearchState) result;
                EventBus.getDefault().post(searchStateEvent);
                break;
        }

    }

    /**
     * Builds a new event for the request's list type from the cloud call status. An enabled status
     * means success, and errorMessage becomes the event title only on failure. Other list types
     * post nothing.
     */
    public void postCloudResult(FriendsActionRequest request, String errorMessage, StatusMessage result) {

        switch (request.getListType()) {
            case PendingRequestsEvent:
                PendingRequestsState pendingRequestEvent = new PendingRequestsState();

                if (result.isEnabled()) {
                    pendingRequestEvent.setBusy(true);
                    pendingRequestEvent.setState(PendingRequestResult.Remove_username_from_list_and_report);
                    pendingRequestEvent.setSubtitle(request.getUsername());
                    // The refresh is only scheduled here, so this removal event is posted first
                    // and the refreshed list arrives later from its own Parse callback.
                    refreshPendingRequests();

                } else {
                    pendingRequestEvent.setBusy(false);
                    pendingRequestEvent.setTitle(errorMessage);
                    pendingRequestEvent.setState(PendingRequestResult.Dont_remove_username_and_report_error);
                }
                EventBus.getDefault().post(pendingRequestEvent);
                break;
            case AddressBookEvent:
                // return enum state for the address book screen
                FriendsScreenState addressBookEvent = new FriendsScreenState();

                if (result.isEnabled()) {
                    // The address book check gets its own success result. Every other action on
                    // this list, such as a send, is reported as a sent request and names the
                    // target user in the subtitle.
                    if (request.getAction() == FriendsAction.Check_AddressBook_For_Matches) {
                        addressBookEvent.setResult(ContactsResult.Contacts_retrieved_display_results);
                    } else {
                        addressBookEvent.setBusy(true);
                        addressBookEvent.setResult(ContactsResult.Request_was_sent_to_user);
                        addressBookEvent.setSubtitle(request.getUsername());
                    }
                } else {
                    addressBookEvent.setBusy(false);
                    addressBookEvent.setResult(ContactsResult.No_Matching_contacts_Notify_User);
                    addressBookEvent.setTitle(errorMessage);
                }
                EventBus.getDefault().post(addressBookEvent);
                break;
            case SearchFriendsEvent:
                // update manage friends search ui with the appropriate message
                SearchState searchStateEvent = new SearchState();
                // Search failures are reported as no matching users, hidden, with the Parse error
                // text as the title.
                if (result.isEnabled()) {
                    searchStateEvent.setResult(SearchResult.Notify_friends_request_was_sent);
                    searchStateEvent.setSubtitle(request.getUsername());
                    searchStateEvent.setVisible(true);
                } else {
                    searchStateEvent.setResult(SearchResult.No_matching_users_to_display);
                    searchStateEvent.setVisible(false);
                    searchStateEvent.setTitle(errorMessage);
                }
                EventBus.getDefault().post(searchStateEvent);

                break;
        }

    }

    /**
     * Leaves the username unset because the fetch queries by the logged-in user. The
     * PendingRequestsEvent list type makes the result go through the pending-list branch of
     * postQueryResult.
     */
    private void refreshPendingRequests() {
        FriendsActionRequest request = new FriendsActionRequest();
        request.setAction(FriendsAction.Get_Usernames_In_Request_List);
        request.setListType(FriendsListType.PendingRequestsEvent);
        dispatchQuery(request);
    }

    private void log(String message) {
    }

    /**
     * Builds and shows a low-priority notification naming the pending count. Tapping it opens
     * ManageFriendsActivity with its parent stack, so back navigation leads through the activity's
     * declared parents.
     */
    private void showPendingNotification(int pendingCount) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent denyIntent = new Intent(this, DrunkModeParseQueryService.class);
        denyIntent.setAction("com.zenmeno.drunkmodenew.jt85.deny");
        // Request code 0 with flags 0.
        PendingIntent denyRequestIntent =
                PendingIntent.getService(this, 0, denyIntent, 0);

        Intent acceptIntent = new Intent(this, DrunkModeParseQueryService.class);
        acceptIntent.setAction("com.zenmeno.drunkmodenew.jt85.accept");
        PendingIntent acceptRequestIntent =
                PendingIntent.getService(this, 0, acceptIntent, 0);

        Intent viewIntent = new Intent(this,ManageFriendsActivity.class);
        // Marks the launch as coming from this service so the activity can tell it apart from
        // other entry points.
        viewIntent.putExtra("wherefrom","service");

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(ManageFriendsActivity.class);
        taskStackBuilder.addNextIntent(viewIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent, so the
        // most recent view intent is the one used.
        PendingIntent viewRequestIntent = taskStackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        Drawable drawable = loadDrawableSafely(R.drawable.drunkmodenotificationicon);
        Bitmap icon ;
        if (drawable!=null) {
            // Casts to BitmapDrawable, so the resource has to be a bitmap drawable for the large
            // icon.
            icon = ((BitmapDrawable) drawable).getBitmap();
        } else {
            icon = null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setColor(getResources().getColor(R.color.theme_primary))
                .setContentTitle("Drunk Mode Pending Requests")
                .setContentText("You have " + pendingCount + " waiting for you!")
                .setTicker("Drunk Mode new pending request")
                .setLights(-16742145, 100, 1000);

        if (icon!=null) {
            builder = builder.setLargeIcon(icon);
        }

        builder.setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_pending_friends)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setLocalOnly(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setOnlyAlertOnce(true)
                .setContentIntent(viewRequestIntent);

        Notification notification = builder.build();

        // A constant id means each call replaces the previous pending notification rather than
        // adding another one.
        notificationManager.notify(194450, notification);

    }

    /**
     * Catches any exception from the resource lookup and returns null instead, and the caller then
     * uses a null icon.
     */
    private Drawable loadDrawableSafely(int id) {
        // returns null when the resource cannot be loaded
        Drawable drawable = null;
        try {
            drawable = getResources().getDrawable(id);
        } catch (Exception e) {

        }
        return drawable;
    }
}
