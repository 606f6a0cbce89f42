/*
 * Runs the landing map screen: it shows the current user's trusted friends as map markers, tracks
 * the device through the fused location API, and drives the drunk mode dialogs, the app review
 * prompt, the leaderboard and sharing. onCreate builds the views, the map and the api client;
 * onStart connects the client, and onConnected then starts location updates. The cloud function
 * getTrustedUsers feeds displayTrustedUsers, which fills the static mapState and calls
 * displayTrustedUsersToMap, and that method ends in moveCamera according to the static zoomMode.
 * Drunk mode runs as a chain of dialog callbacks (onOptionOne, then onConfirm, then
 * activateDrunkMode); turning it off takes a solved challenge in onTextConfirmed. lastLocation,
 * mapState and zoomMode are shared by the location callbacks, the cloud callbacks and the button
 * listeners.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.ManageFriendsActivity;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.TrustedPendingFriendsActivity;
import com.zenmeno.drunkmodenew.blockcontact.ContactsBlockerUtility;
import com.zenmeno.drunkmodenew.blockcontact.ui.ContactsListActivity;
import com.zenmeno.drunkmodenew.breadcrumbs.BreadcrumbsActivity;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsDataList;
import com.zenmeno.drunkmodenew.model.NearbyItem;
import com.zenmeno.drunkmodenew.events.TwitterListEvent;
import com.zenmeno.drunkmodenew.events.UpdateTwitterDataEvent;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.navigation.NavigationDrawerCallbacks;
import com.zenmeno.drunkmodenew.navigation.NavigationDrawerFragment;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmSetAlarmReceiver;
import com.zenmeno.drunkmodenew.receivers.PendingRequestsSetAlarmReceiver;
import com.zenmeno.drunkmodenew.services.DrunkModeLocationService;
import com.zenmeno.drunkmodenew.services.DrunkModeSchedulingService;
import com.zenmeno.drunkmodenew.services.GoogleApiIntentServiceConnection;
import com.zenmeno.drunkmodenew.signup.DialogListener;
import com.zenmeno.drunkmodenew.signup.challenge.ChallengeGenerator;
import com.zenmeno.drunkmodenew.userprofile.UserProfileActivity;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.twitter.sdk.android.core.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for several sources at once: the review dialog buttons, the Google API
 * connection and location callbacks, the drunk mode dialogs and choice lists, the navigation
 * drawer and the signup dialogs. Each of these calls back into this one instance.
 */
public class MapsActivity extends AppCompatActivity implements
        com.android.dialogs.listener.DialogButtonListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        DrunkModeDialogListener,
        DrunkModeChoiceListener,
        NavigationDrawerCallbacks,
        DialogListener {

    private static final String TAG = MapsActivity.class.getSimpleName();
    SupportMapFragment mapFragment;
    ImageButton zoomButton;
    ImageButton pendingRequestsButton;
    Toolbar bottomToolbar;
    Toolbar headerToolbar;
    com.google.android.gms.maps.GoogleMap googleMap;
    GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    Location lastLocation;
    /**
     * Static, so the marker list and location survive when the activity is recreated; onCreate
     * creates it only when it is still null. getItems() stays null until a trusted-user list is
     * first stored, and onLocationChanged uses that null to decide whether to center on the user.
     */
    static LandingMapData mapState;
    /**
     * Static camera mode read by moveCamera. It starts at 2, which moves the camera to the user
     * without animation; it becomes 0 once a non-empty trusted-user list arrives, and the zoom
     * button switches it between 0 and 1.
     */
    static int zoomMode = 2;
    /**
     * Dialog definitions from the last successful review cloud call, kept so that
     * onPositiveButtonClicked can show the follow-up review dialog without asking the cloud again.
     */
    List<ParseObject> dialogObjects;
    /**
     * Static list that onEvent posts to the Twitter list subscribers; it is read there as it
     * stands.
     */
    static List<User> trustedUsers;
    /**
     * Progress dialog shown while the leaderboard loads; it is dismissed either by
     * showLeaderboardChoices or by hideLeaderboardDialog.
     */
    private com.android.dialogs.fragment.ProgressDialogFragment leaderboardDialog;

    ImageButton gpsButton;
    ImageButton partnerButton;
    ImageButton refreshButton;
    ImageButton settingsButton;
    ImageButton drunkModeButton;
    TextView welcomeText;
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Current drunk mode challenge: index 0 is the question shown in the solve dialog and index 1
     * is the answer that onTextConfirmed compares against.
     */
    String[] solveQuestions;

    LinearLayout rightButtonsLayout;
    RelativeLayout imageButtonContainer;
    ShareActionProvider shareActionProvider;
    TwitterFeedDialog twitterDialog;
    static boolean forceRefresh = false;
    /**
     * Last dialog shown through setCurrentDialog.
     */
    DialogFragment currentDialog;

    boolean shouldCenterOnUser = true;
    /**
     * Counts clicks on the main options button; it is raised in mainUiDrunkModeListener.
     */
    int clickCount = 0;
    boolean twitterFeedShown = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 is the one that startLocationUpdates passes to requestPermissions.
        if (requestCode == 10) {
            boolean foundPermission = false;
            // A granted location permission decides; the contacts permissions asked with it do
            // not. An empty array, as on a cancelled request, counts as denied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].contains("LOCATION")) {
                    foundPermission = true;
                }
            }
            // On denial it returns before super is called, so nothing further happens until
            // location updates are started again.
            if (!foundPermission) {
                return;
            }
            // Now that a location permission is granted, startLocationUpdates takes its granted
            // branch: it requests fused updates if the client is connected and starts the location
            // service.
            startLocationUpdates();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets up the screen in a fixed order: the views first, then the map fragment, the api client,
     * the drawer, the Twitter id, the review prompt, the first trusted-user fetch and the
     * pending-requests alarm. The client is only built here; onStart connects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.scale_from_corner, R.anim.scale_to_corner);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_navigation_drawer);

        gpsButton = (ImageButton) findViewById(R.id.landing_page_gps_button);

        drunkModeButton = (ImageButton) findViewById(R.id.landing_page_drunk_mode_button);
        zoomButton = (ImageButton) findViewById(R.id.image_button_zoom);
        zoomButton.setImageResource(R.mipmap.ic_action_zoom_user);
        // The tag holds the mode that the next click selects: tag 1 makes zoomClickListener switch
        // to mode 1 and set the tag to 0, and tag 0 switches back.
        zoomButton.setTag(1);

        partnerButton = (ImageButton) findViewById(R.id.left_image_button_partner_bottom);
        // Hidden, and the shown code does not make it visible again.
        partnerButton.setVisibility(View.GONE);

        pendingRequestsButton = (ImageButton) findViewById(R.id.image_button_pending_requests);
        // Hidden until onEventBackgroundThread receives a PendingRequestsState that has a friends
        // list.
        pendingRequestsButton.setVisibility(View.GONE);
        pendingRequestsButton.setTag(9);

        imageButtonContainer = (RelativeLayout) findViewById(R.id.relative_layout_contains_imageButton);
        // The notifier view copies the pending-requests button's layout params, so it sits in the
        // same place inside the container, which onEventBackgroundThread also reveals.
        PendingRequestsView pendingRequestsNotifier = new PendingRequestsView(this);
        pendingRequestsNotifier.setLayoutParams(pendingRequestsButton.getLayoutParams());
        pendingRequestsNotifier.setBackgroundResource(R.drawable.friends);
        imageButtonContainer.addView(pendingRequestsNotifier);
        imageButtonContainer.setVisibility(View.GONE);

        // Only the first instance creates the state; later instances reuse the markers and
        // location already stored in it.
        if (mapState == null) {
            mapState = new LandingMapData();
        }

        rightButtonsLayout = (LinearLayout) findViewById(R.id.right_hand_buttons_in_toolbar_on_map);
        rightButtonsLayout.setVisibility(View.GONE);

        headerToolbar = (Toolbar) findViewById(R.id.toolbar_in_map_include);
        headerToolbar.setTitleTextColor(getResources().getColor(R.color.activity_header_text_color));
        // Making the header toolbar the action bar is what lets onCreateOptionsMenu inflate the
        // share item into it.
        setSupportActionBar(headerToolbar);

        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_in_map_include_bottom);
        bottomToolbar.inflateMenu(R.menu.menu_sample);

        refreshButton = (ImageButton) headerToolbar.findViewById(R.id.maps_toolbar_refresh);
        settingsButton = (ImageButton) headerToolbar.findViewById(R.id.maps_toolbar_settings);
        welcomeText = (TextView) findViewById(R.id.maps_toolbar_header);
        ParseUser parseUser = ParseUser.getCurrentUser();
        String username;
        if (parseUser != null) {
            username = parseUser.getUsername();
        } else {
            // With no user the greeting reads "Welcome  to DrunkMode!!", because the fallback
            // already carries its own words and punctuation.
            username = " to DrunkMode!";
        }
        welcomeText.setText("Welcome " + username + "!");

        bottomToolbar.setVisibility(View.GONE);
        // The map is set up before the api client is built, so googleMap is already available when
        // onConnected attaches the my-location listener.
        initMapFragment();
        buildGoogleApiClient();
        setupNavigationDrawer(savedInstanceState);
        // The returned flag is not used here; the call only stores the Twitter id on the user when
        // it is missing.
        linkTwitterId();

        checkReviewPrompt();
        // Starts the first cloud fetch of trusted users; without a logged-in user it does nothing.
        refreshTrustedMap();
        // Schedules the pending-requests alarm each time the activity is created.
        new PendingRequestsSetAlarmReceiver().setAlarm(getApplicationContext());

    }

    @Override
    public void onDialogClosed(DialogFragment fragment) {

    }

    /**
     * Maps a drawer position to DrawerItem by declaration order, so the drawer's rows must follow
     * the enum order; a position past the end throws ArrayIndexOutOfBoundsException.
     */
    private DrawerItem getMenuOption(int position) {
        DrawerItem[] menuItems = DrawerItem.values();
        return menuItems[position];
    }

    /**
     * Only four drawer items open a screen; any other item falls through to default and is
     * ignored.
     */
    @Override
    public void onNavigationItemSelected(int position, String menuItemTitle) {
        DrawerItem menuOption = getMenuOption(position);
        switch (menuOption) {

            case Friends:
                openTrustedFriends();
                break;

            case Breadcrumbs:
                openBreadcrumbs();
                break;

            case Drunk_Dial_Block:
                openContactsList();
                break;

            case User_Profile:
                openUserProfile();
                break;

            default:
                break;
        }
    }

    /**
     * Shows a fixed sample name and email with the app logo in the drawer header, not the Parse
     * user's data, and returns the bundle unchanged.
     */
    private Bundle setupNavigationDrawer(Bundle savedInstanceState) {
        navigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id
                .fragment_drawer);

        navigationDrawerFragment.setUp(R.id.fragment_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                headerToolbar);

        String userName = "John Doe";
        String email = "johndoe@doe.example";
        Bitmap image = BitmapFactory.decodeResource(getResources(), R
                .drawable
                .drunk_mode_app_logo_small);

        navigationDrawerFragment.setUserInfo(userName, email, image);

        return savedInstanceState;
    }

    private void checkReviewPrompt() {

        Date date = new Date(System.currentTimeMillis() - 300000L);
        // Both sides subtract 300000 ms (five minutes), so the prompt needs an account older than
        // 600000 ms, ten minutes. Without a current user nobody is asked.
        boolean shouldAskForReview = (ParseUser.getCurrentUser() != null && (date.getTime() -
                ParseUser.getCurrentUser().getCreatedAt().getTime()) > 300000L);
        // The event is logged whenever the age check passes, even if maybeShowReviewDialog then
        // shows nothing.
        if (shouldAskForReview) {
            maybeShowReviewDialog();
            logFlurryEvent("RetreivingDialogAppReview");
        }
    }

    /**
     * The preference stored under the campaign name is a string set listing keys, and each key's
     * own string preference becomes the value, with null when it is absent. A null campaign name
     * gives null, while a name with no stored set gives an empty map; openThirstieLink treats
     * those two cases differently.
     */
    private Map<String, String> loadCampaignParams(String nameOfCampaign) {

        Map<String, String> params = null;
        if (nameOfCampaign == null) {
            return params;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());
        Set<String> strings = preferences.getStringSet(nameOfCampaign, null);
        params = new HashMap<>();
        if (strings != null) {
            List<String> listoOfPrefs = new ArrayList<>(strings);
            int size = listoOfPrefs.size();
            for (int i = 0; i < size; i++) {
                String key = listoOfPrefs.get(i);
                String valueForPref = preferences.getString(key, null);
                params.put(key, valueForPref);
            }
        }
        return params;
    }

    /**
     * Launches the campaign's app when the campaign names an installed package; otherwise it opens
     * the campaign's play URL with ACTION_VIEW. Either way a click event is logged, carrying the
     * campaign params and whether the app was found.
     */
    final void openThirstieLink() {

        Intent intentForThirstie;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String nameOfCurrentCampaign = preferences.getString("campaignName", null);
        Map<String, String> paramsForThisCampaign = loadCampaignParams(nameOfCurrentCampaign);
        // All three checks must pass before a launch intent is used: a campaign map exists, it
        // names a package, and that package is installed.
        if (paramsForThisCampaign != null && paramsForThisCampaign.get("playStoreAppPackageName") != null
                && isPackageInstalled(paramsForThisCampaign.get("playStoreAppPackageName"))) {
            intentForThirstie = getPackageManager().getLaunchIntentForPackage(paramsForThisCampaign.get("playStoreAppPackageName"));
        } else {
            intentForThirstie = null;
        }
        String playURL = preferences.getString("playURL", null);
        // The default URL is used only when some campaign is configured, and it is put into the
        // params so that the logged event records which URL was opened.
        if (playURL == null && paramsForThisCampaign != null) {
            playURL = "http://app.appsflyer.com/com.thirstie.mobile?pid=Drunk_Mode&c=Phase_1";
            paramsForThisCampaign.put("playURL", playURL);
        }
        Uri thirstieUri = Uri.parse(playURL);
        if (intentForThirstie == null) {
            intentForThirstie = new Intent();
            intentForThirstie.setAction(Intent.ACTION_VIEW);
            intentForThirstie.setData(thirstieUri);
            if (paramsForThisCampaign != null) {
                paramsForThisCampaign.put("isAppInstalled", "No");
                FlurryAgent.logEvent("ThirstieButtonClicked", paramsForThisCampaign);
            } else {
                FlurryAgent.logEvent("ThirstieButtonClicked");
            }
        } else {
            // The params here are non-null, because a launch intent is only produced when the
            // campaign map exists.
            paramsForThisCampaign.put("isAppInstalled", "Yes");
            FlurryAgent.logEvent("ThirstieButtonClicked", paramsForThisCampaign);
        }
        startActivity(intentForThirstie);
    }

    /**
     * Null means either that no user is logged in or that the user was never asked for a review.
     */
    private Date getLastReviewAskedDate() {

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            return null;
        } else {
            return currentUser.getDate("lastAskedUserToReview");
        }
    }

    private long getCurrentTimeMs() {
        Date currentDate = new Date(System.currentTimeMillis());
        return currentDate.getTime();
    }

    /**
     * Maps a stored review answer to a choice: null (never answered) gives LATER, Boolean true
     * gives YES and false gives NO. A stored value that is not a Boolean throws
     * ClassCastException.
     */
    private ConfirmChoice toReviewAnswer(Object userChoice) {
        ConfirmChoice confirmChoice;
        if (userChoice == null) {
            confirmChoice = ConfirmChoice.LATER;
        } else if (((Boolean) userChoice)) {
            confirmChoice = ConfirmChoice.YES;
        } else {
            confirmChoice = ConfirmChoice.NO;
        }
        return confirmChoice;
    }

    /**
     * Picks the next review question, or null when the prompts are finished. Traces: like
     * unanswered gives "doesUserLikeApp"; like NO gives null; like YES with rate unanswered gives
     * "willUserRateApp"; like YES with rate YES or NO gives null.
     */
    private String getReviewDialogName(Object userDoesLikeApp, Object userWillRateApp) {

        ConfirmChoice firstQuestionAnswer = toReviewAnswer(userDoesLikeApp);
        ConfirmChoice secondQuestionAnswer = toReviewAnswer(userWillRateApp);
        String dialogName = "doesUserLikeApp";
        switch (firstQuestionAnswer) {

            case YES:
                dialogName = "willUserRateApp";
                switch (secondQuestionAnswer) {

                    case YES:
                        dialogName = null;
                        break;

                    case NO:
                        dialogName = null;
                        break;

                    case LATER:
                        dialogName = "willUserRateApp";
                        break;
                }
                break;

            case NO:
                dialogName = null;
                break;

            case LATER:
                dialogName = "doesUserLikeApp";
                break;
        }

        return dialogName;
    }

    /**
     * Asks the cloud for the review dialogs if the user was never asked, or if enough time
     * has passed since the last time and a review question is still open.
     */
    private void maybeShowReviewDialog() {

        Date lastTimeUserAskedUserToReview = getLastReviewAskedDate();
        // A user who was never asked skips both checks and goes straight to the cloud call.
        if (lastTimeUserAskedUserToReview != null) {
            // 259200000 ms is three days; a user asked more recently is not asked again yet.
            if (getCurrentTimeMs() - lastTimeUserAskedUserToReview.getTime() < 259200000L) {
                return;
            }
            String dialog = getReviewDialogName(ParseUser.getCurrentUser().get("doesUserLikeApp"),
                    ParseUser.getCurrentUser().get("willUserRateApp"));
            // Null means the user already answered both questions, or said no to the first one.
            if (dialog == null) {
                return;
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        List<String> dialogNameList = new ArrayList<>();
        dialogNameList.add("doesUserLikeApp");
        dialogNameList.add("willUserRateApp");
        // Both dialog names are requested together, so a positive answer to the first dialog can
        // show the second one from the cache.
        params.put("dialogNames", dialogNameList);
        callReviewParams(params);
    }

    /**
     * calls to the cloud to get data about the review dialogs
     *
     * @param params parameters for the cloud function, may be null
     */
    public void callReviewParams(HashMap<String, Object> params) {

        if (params == null) {
            params = new HashMap<>();
        }

        ParseCloud.callFunctionInBackground("getDialogParametersForAppReview", params, new
                FunctionCallback<Object>() {

                    @Override
                    public void done(Object result, ParseException exception) {
                        // The result is cast unchecked; the cloud function has to return a list of
                        // ParseObjects.
                        handleResult((List<ParseObject>) result, exception);
                    }

                    private void handleResult(List<ParseObject> response, ParseException
                            exception) {

                        // A failed call is dropped without a message, and dialogObjects keeps its
                        // earlier value.
                        if (exception == null) {
                            dialogObjects = response;
                            // The first dialog is the user's open question. The list is kept in
                            // dialogObjects so that a positive answer with request code 42 can
                            // show "willUserRateApp" without another cloud call.
                            showDialogFromParse(response, getReviewDialogName(ParseUser
                                    .getCurrentUser().get("doesUserLikeApp"), ParseUser
                                    .getCurrentUser().get("willUserRateApp")));
                        }
                    }

                });
    }

    /**
     * shows a customized dialog to a user based on the objects from the cloud
     *
     * @param objectList the list of objects to be used to generate the dialog for a user
     * @param dialogName the name of the dialog that is to be shown
     * @return true if dialog shown, false if not
     */
    private boolean showDialogFromParse(List<ParseObject> objectList, String dialogName) {

        if (objectList == null) {
            return false;
        }
        if (objectList.isEmpty()) {
            return false;
        }
        ParseObject dialogObject = null;

        // The first object whose dialogName equals the requested name is used; a null name matches
        // none of them, so nothing is shown.
        for (ParseObject parseObject : objectList) {
            if ((parseObject.getString("dialogName")).equals(dialogName)) {
                dialogObject = parseObject;
                break;
            }
        }

        if (dialogObject == null) {
            return false;
        }

        String title = dialogObject.getString("title");
        String dialogMessage = dialogObject.getString("message");
        String positiveButtonName = dialogObject.getString("positiveButtonText");
        String negativeButtonName = dialogObject.getString("negativeButtonText");
        String neutralButtonName = dialogObject.getString("neutralButtonText");
        // getInt gives 0 when the field is missing; any non-positive code becomes -100, which
        // matches neither 42 nor 55 in the button callbacks, so such a dialog's buttons record
        // nothing.
        int requestCode = dialogObject.getInt("requestCodeInt");
        if (requestCode <= 0) {
            requestCode = -100;
        }
        // Title, message and the positive and negative button texts are required; the neutral
        // button is optional.
        if (title == null || dialogMessage == null || positiveButtonName == null ||
                negativeButtonName == null) {
            return false;
        }
        com.android.dialogs.fragment.DialogBuilder builder;
        builder = com.android.dialogs.fragment.DialogFactory.createBuilder(this, getSupportFragmentManager())
                .setTitle(title)
                .setMessage(dialogMessage)
                .setPositiveButtonText(positiveButtonName)
                .setNegativeButtonText(negativeButtonName)
                .setRequestCode(requestCode);
        if (neutralButtonName != null) {
            builder.setNeutralButtonText(neutralButtonName);
        }
        builder.show();

        return true;
    }

    /**
     * Opens this app's store listing through the market scheme, which needs an app on the device
     * that handles it.
     */
    private void openPlayStore() {

        Intent intentToReviewInPlayStore = new Intent(Intent.ACTION_VIEW);
        intentToReviewInPlayStore.setData(Uri.parse("market://details?id=com.zenmeno.drunkmodenew"));
        startActivity(intentToReviewInPlayStore);
    }

    /**
     * Request codes come from the cloud's requestCodeInt: 42 is the "like the app" question and 55
     * is the "rate the app" question. Each answer is saved together with a new
     * lastAskedUserToReview date, which starts the three-day wait in maybeShowReviewDialog.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {

        HashMap<String, String> params = new HashMap<>();
        params.put("Answer", "True");
        ParseUser currentUser = ParseUser.getCurrentUser();
        switch (requestCode) {

            case 42:
                currentUser.put("doesUserLikeApp", true);
                logFlurryEventWithUser("DoesUserLikeApp", params);
                currentUser.put("lastAskedUserToReview", new Date
                        (System.currentTimeMillis()));
                currentUser.saveInBackground(noOpSaveCallback);
                //next dialog
                showDialogFromParse(dialogObjects, "willUserRateApp");
                break;

            case 55:

                currentUser.put("willUserRateApp", true);
                logFlurryEventWithUser("WillUserRateApp", params);
                currentUser.put("lastAskedUserToReview", new Date
                        (System.currentTimeMillis()));
                currentUser.saveInBackground(noOpSaveCallback);
                // The store is opened right after the save is queued, without waiting for it to
                // finish.
                openPlayStore();
                break;

            default:
        }
    }

    /**
     * A NO on either question ends the prompts, because getReviewDialogName returns null from then
     * on.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

        ParseUser currentUser = ParseUser.getCurrentUser();
        switch (requestCode) {

            case 42:
                currentUser.put("doesUserLikeApp", false);
                currentUser.put("lastAskedUserToReview", new Date
                        (System.currentTimeMillis()));
                currentUser.saveInBackground(noOpSaveCallback);
                break;

            case 55:
                currentUser.put("willUserRateApp", false);
                currentUser.put("lastAskedUserToReview", new Date
                        (System.currentTimeMillis()));
                currentUser.saveInBackground(noOpSaveCallback);
                break;

            default:
        }
    }

    /**
     * Neutral ("later") only stamps the date and leaves the answer null, which reads as LATER; the
     * same question comes back after three days.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {

        ParseUser currentUser = ParseUser.getCurrentUser();
        switch (requestCode) {

            case 42:
                currentUser.put("lastAskedUserToReview", new Date
                        (System.currentTimeMillis()));
                currentUser.saveInBackground(noOpSaveCallback);
                break;

            case 55:
                currentUser.put("lastAskedUserToReview", new Date
                        (System.currentTimeMillis()));
                currentUser.saveInBackground(noOpSaveCallback);
                break;

            default:
        }
    }

    /**
     * stores the Twitter id on the current user if it is linked to Twitter and not stored yet
     *
     * @return false if there is no user or the Twitter id could not be read
     */
    private boolean linkTwitterId() {

        boolean parseIsLinkedToUserAccount = false;

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {

            if (ParseTwitterUtils.isLinked(currentUser)) {
                com.parse.twitter.Twitter parseTwitter = ParseTwitterUtils.getTwitter();
                if (parseTwitter != null) {
                    String twitterId = parseTwitter.getUserId();
                    if (twitterId != null) {

                        String storedTwitterId = currentUser.getString("twitterId");
                        // An already stored Twitter id is never overwritten.
                        if (storedTwitterId == null) {
                            currentUser.put("twitterId", twitterId);
                            currentUser.saveInBackground();
                        }
                    } else {
                        return parseIsLinkedToUserAccount;
                    }
                } else {
                    return parseIsLinkedToUserAccount;
                }
            }
            // Also reached when the user is not linked to Twitter at all, so true only means that
            // a user exists and no Twitter read failed.
            parseIsLinkedToUserAccount = true;
        }
        return parseIsLinkedToUserAccount;
    }

    final boolean isTwitterLinked() {

        return ParseTwitterUtils.isLinked(ParseUser.getCurrentUser());
    }

    /**
     * EventBus handler, active only between the register call in onStart and the unregister call
     * in onStop. It forwards the static trustedUsers list to the Twitter list subscribers.
     */
    public void onEvent(UpdateTwitterDataEvent updateTwitterDataTrigger) {

        if (updateTwitterDataTrigger.shouldUpdate()) {

            TwitterListEvent twitterListEvent = new TwitterListEvent();
            twitterListEvent.setItems(trustedUsers);
            de.greenrobot.event.EventBus.getDefault().post(twitterListEvent);
        }

    }

    /**
     * Always returns false, because twitterFeedShown is reset to false before it is copied. The
     * toast appears only when the Twitter dialog is absent or not visible.
     */
    final boolean showTwitterNotAvailable() {

        boolean twitterFeedCompletedSuccesfully = false;
        twitterFeedShown = false;
        if (twitterDialog == null || !twitterDialog.isVisible()) {
            Toast.makeText(getApplicationContext(), "A new feature will soon be made available " +
                    "for Twitter. Check back later or ask us when on Twitter! #DrunkMode!",
                    Toast.LENGTH_LONG).show();
            twitterFeedCompletedSuccesfully = twitterFeedShown;
        }
        return twitterFeedCompletedSuccesfully;
    }

    private ShareActionProvider.OnShareTargetSelectedListener shareTargetListener;

    {
        // Created in an instance initializer, so it exists before onCreateOptionsMenu attaches it;
        // it only logs an event when a share target is chosen.
        shareTargetListener = new ShareActionProvider.OnShareTargetSelectedListener() {

            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent
                    intent) {

                if (intent != null) {
                    logFlurryEvent("AndroidShareActionBar");
                }
                return false;
            }
        };
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_sample, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.action_provider_custom);
        // The menu_sample item action_provider_custom must declare a ShareActionProvider, or this
        // cast gives null and the next calls fail.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // createShareIntent reads the current user's username, so the share intent is set only
        // for a logged-in user.
        if (ParseUser.getCurrentUser() != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
        shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);

        // The title is set only when an action bar exists, which holds after setSupportActionBar
        // in onCreate.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Welcome to Drunk Mode!");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Registers for EventBus events, paired with the unregister call in onStop, then connects the
     * client if it is idle and reattaches all the click listeners each time the activity becomes
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
        // Skipping a connected or connecting client avoids a second connect call while one is in
        // progress.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
        partnerButton.setOnClickListener(shareClickListener);
        gpsButton.setOnClickListener(mainUiDrunkModeListener);
        drunkModeButton.setOnClickListener(drunkModeListener);
        zoomButton.setOnClickListener(zoomClickListener);
        headerToolbar.setOnMenuItemClickListener(toolbarMenuListener);
        refreshButton.setOnClickListener(refreshClickListener);
        settingsButton.setOnClickListener(profileClickListener);
        pendingRequestsButton.setOnClickListener(manageFriendsListener);
        bottomToolbar.setOnMenuItemClickListener(toolbarMenuListener);
    }

    /**
     * rebuilds the api client if needed, connects it or redraws the map, and sets up the map
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // The client is rebuilt only if it is null; normally onCreate has already built it and
        // onStart has connected it.
        if (googleApiClient == null) {
            buildGoogleApiClient();
            if (googleApiClient != null) {
                //you know we're not connected
                if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                    // A newly built client is neither connected nor connecting, so this branch is
                    // the one taken after a rebuild.
                    googleApiClient.connect();
                } else {
                    displayTrustedUsersToMap(lastLocation, null);
                }
            }
        }
        // Does nothing once googleMap is set; it retries when the map was not ready during
        // onCreate.
        initMapFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume for Facebook app event tracking.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only logs returns: code 199 for the partner app and code 1985 for the web view started by
     * onOptionSix, and each only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 199:
                if (resultCode == RESULT_OK) {
                    logFlurryEvent("ReturnedFromLeftAppPartner");
                }
                break;

            case 1985:
                if (resultCode == RESULT_OK) {
                    logFlurryEvent("ReturnedFromDrinkMateWebView");
                }
                break;

            default:
                break;
        }
    }

    /**
     * EventBus calls this on a background thread, so the view changes are posted to the main
     * looper. The buttons are only ever shown here, never hidden again.
     */
    public void onEventBackgroundThread(final PendingRequestsState progressState) {

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {

            @Override
            public void run() {
                if (progressState != null) {
                    if (progressState.getFriends() != null) {
                        if (rightButtonsLayout != null && pendingRequestsButton != null && imageButtonContainer != null) {
                            rightButtonsLayout.setVisibility(View.VISIBLE);
                            pendingRequestsButton.setVisibility(View.VISIBLE);
                            imageButtonContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * @return whether a pending intent for the location service already exists
     */
    private boolean isLocationPendingIntentActive() {

        // FLAG_NO_CREATE makes the lookup return null instead of creating a pending intent, so the
        // check has no side effect.
        boolean existsLocationRequestByPendingIntent = (getLocationPendingIntent() != null);
        if (existsLocationRequestByPendingIntent) {
            logDebug("Pending Intent for Location Updates is active");
        } else {
            logDebug("Pending Intent for Location Updates is null and does not exist");
        }
        return existsLocationRequestByPendingIntent;
    }

    /**
     * googleMap is read from the fragment only while it is null; getMap can still return null, in
     * which case setupMapLocation is skipped until a later onResume.
     */
    private void initMapFragment() {

        if (googleMap == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                setupMapLocation();

            }
        }
    }

    /**
     * Turns on the my-location layer when either location permission is held, then centers the
     * camera at zoom 14 on the best known position: lastLocation first, then the currentLocation
     * point stored on the Parse user.
     */
    private void setupMapLocation() {

        if (googleMap != null) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission
                            .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            LatLng currentLocation = null;
            if (lastLocation != null) {
                currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation
                        .getLongitude());
            } else {
                ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser != null) {
                    ParseGeoPoint geoPoint;
                    geoPoint = currentUser.getParseGeoPoint("currentLocation");
                    if (geoPoint != null) {
                        currentLocation = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());

                    }
                }
            }
            if (currentLocation != null) {
                final LatLng finalCurrentLocation = currentLocation;
                // The move is delayed by 1000 ms on a Timer thread and then posted to the UI
                // thread, since camera changes must run there; each call creates a new Timer.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(finalCurrentLocation, 14.0F));

                            }
                        });
                    }
                };

                timer.schedule(timerTask, 1000L);
            }
        }
    }

    /**
     * Reads the view's Integer tag: tags 0 and 1 give the same mode and anything else gives -1,
     * which zoomClickListener ignores. A view without a tag fails when the null is unboxed.
     */
    private int getZoomMode(View view) {

        int modeOfZoom;
        switch ((Integer) view.getTag()) {

            case 0:
                modeOfZoom = 0;
                break;

            case 1:
                modeOfZoom = 1;
                break;

            default:
                modeOfZoom = -1;
        }

        return modeOfZoom;
    }

    /**
     * asks the cloud for the trusted users of the current user
     *
     * @param coordinates parameters for the cloud function, may be null
     */
    public void getTrustedUsers(HashMap<String, String> coordinates) {

        if (coordinates == null) {
            coordinates = new HashMap<>();
        }

        ParseCloud.callFunctionInBackground("getTrustedUsers", coordinates,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, ParseException exception) {
                        // The result is cast unchecked to a list of users; the cloud function has
                        // to return that type.
                        handleTrustedUsers((List<ParseUser>) result, exception);
                    }

                    private void handleTrustedUsers(List<ParseUser> userList,
                                                    ParseException exception) {

                        // An empty or null list changes nothing, so the markers already on the map
                        // stay.
                        if (exception == null) {
                            if (userList != null) {
                                if (!userList.isEmpty()) {

                                    int size = userList.size();
                                    ParseUser user;
                                    // Reads the current user without a null check;
                                    // refreshTrustedMap only calls this when a user exists.
                                    String currentUserId = ParseUser.getCurrentUser().getObjectId();
                                    List<ParseUser> incidentTrustedUsers = new ArrayList<>();

                                    for (int i = 0; i < size; i++) {

                                        user = userList.get(i);
                                        user.getUsername();
                                        String userId = user.getObjectId();

                                        // Users are compared by object id, so the current user is
                                        // removed even if the cloud includes it.
                                        if (!userId.equals(currentUserId)) {
                                            //Filter down to user other than self
                                            incidentTrustedUsers.add(user);
                                        }
                                    }
                                    final List<ParseUser> userListToDisplay = new ArrayList<>
                                            (incidentTrustedUsers);
                                    // displayTrustedUsers posts to the main looper again, so the
                                    // drawing runs two posts later.
                                    Handler mainThread = new Handler(Looper.getMainLooper());
                                    mainThread.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            displayTrustedUsers(userListToDisplay, true);

                                        }
                                    });
                                }
                            }
                        } else {
                            logDebug("cloud function getTrustedUsers ERRORed = " + exception
                                    .getMessage() + "\t code = " + exception.getCode());
                            // Only connection failures are shown to the user; other error codes
                            // are dropped.
                            if (exception.getCode() == ParseException.CONNECTION_FAILED) {
                                Toast.makeText(getApplicationContext(), "Are you connected to the" +
                                        " internet?", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing without a logged-in user; otherwise it shows a toast and asks the cloud with
     * empty parameters.
     */
    final void refreshTrustedMap() {

        if (ParseUser.getCurrentUser() != null) {
            Toast.makeText(getApplicationContext(), "Updating map with trusted friends...", Toast
                    .LENGTH_SHORT).show();
            HashMap<String, String> params = new HashMap<>();
            getTrustedUsers(params);
        }
    }

    /**
     * Turns users into map items and friend records on the main thread. A user without a
     * currentLocation point or a currentTimestamp is skipped; the rest become NearbyItems unless
     * their "dontshow" preference hides them, and the list is then handed to mapState and the map.
     */
    private void displayTrustedUsers(List<ParseUser> userList, boolean shouldSetTrustedNearbyUsersEvent) {

        // Copies the list first, so that later changes to the caller's list do not affect the
        // posted runnable.
        final List<ParseUser> finalUserList = new ArrayList<>(userList);

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {

            @Override
            public void run() {

                List<NearbyItem> userList = new ArrayList<>();
                ParseUser user;
                ArrayList<ManageFriendsData> trustedFriendData = new ArrayList<>();
                for (int i = 0, size = finalUserList.size(); i < size; i++) {

                    user = finalUserList.get(i);
                    ParseGeoPoint geoPoint = user.getParseGeoPoint("currentLocation");
                    logDebug("size of result = " + finalUserList.size());
                    String fbId;
                    String usernameForDisplay;
                    Date timestampOfLatestLocationOfUser = user.getDate("currentTimestamp");
                    if (geoPoint != null && timestampOfLatestLocationOfUser != null) {

                        fbId = user.getString("fbId");
                        if (fbId != null) {
                            String profileUrl = "https://graph.facebook.com/" + fbId + "/picture?type=small";
                        }
                        usernameForDisplay = user.getUsername();
                        // Each item carries the username, the last-seen timestamp, the coordinates
                        // and an empty final string.
                        userList.add(new NearbyItem(usernameForDisplay, timestampOfLatestLocationOfUser, geoPoint.getLatitude(),
                                geoPoint.getLongitude(), ""));
                        ManageFriendsData trustedFriendsData = new ManageFriendsData();

                        if (usernameForDisplay != null) {
                            trustedFriendsData.setUsername(usernameForDisplay);
                        } else {
                            trustedFriendsData.setUsername("unknown");
                        }
                        String userEmail = user.getEmail();
                        if (userEmail != null) {
                            trustedFriendsData.setEmail(userEmail);
                        }

                        if (fbId != null) {
                            // Builds the large profile picture URL by putting the fbId in place of
                            // the placeholder in a fixed Graph API template.
                            String fbIdString = "https://graph.facebook.com/placeHolder/picture?type=large&return_ssl_resources=1"
                                    .replace("placeHolder", fbId);
                            logDebug("setFbIdString = " + fbIdString);
                            trustedFriendsData.setFbIDString(fbId, fbIdString);
                        }

                        // The per-user preference decides visibility; a hidden user still gets a
                        // friend record with displayOnMap false.
                        if (shouldShowDialog(usernameForDisplay)) {
                            trustedFriendsData.setDisplayOnMap(true);
                        } else {
                            trustedFriendsData.setDisplayOnMap(false);
                            // Hidden from the map: drop the marker item added above.
                            userList.remove(userList.size() - 1);
                        }
                        trustedFriendData.add(trustedFriendsData);
                    } else {
                        logDebug("do nothing, check why this would happen in the logic");
                    }
                }

                // displayTrustedUsersToMap stores the same list again, because it is passed in as
                // trustedUsersList.
                mapState.setItems(userList);

                if (userList != null) {
                    if (!userList.isEmpty()) {
                        // A non-empty list switches the camera to mode 0, which fits all markers
                        // together with the user.
                        zoomMode = 0;
                    }
                }
                displayTrustedUsersToMap(lastLocation, userList);

                ManageFriendsDataList localStorageData = new ManageFriendsDataList();
                localStorageData.setManageFriendsDataArrayList(trustedFriendData);
                localStorageData.setTrustedEventReturnSubTypeInteger(1);

                logDebug("retrieved list");
            }
        });
    }

    /**
     * Reads the int preference whose key is the username followed by "dontshow"; for user "u1" the
     * key is "u1dontshow". A missing key (-99) is first set to 20 and shows the user, the value 10
     * hides the user, and any other value shows the user.
     */
    private boolean shouldShowDialog(String usernameForDisplay) {

        boolean shouldShowDialog = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());
        int key;
        key = preferences.getInt(usernameForDisplay.concat("dontshow"), -99);

        switch (key) {

            case -99:
                preferences.edit().putInt(usernameForDisplay.concat("dontshow"), 20).apply();
                break;

            case 10:
                shouldShowDialog = false;
                break;

            default:
                break;
        }

        return shouldShowDialog;
    }

    /**
     * Puts a marker for every trusted user other than the current user on the map and moves
     * the camera to the current location, taken from the given location, the last known
     * location or the location stored on the server.
     *
     * @param location         the latest location of the device, may be null
     * @param trustedUsersList the users to store in the map state, may be null
     */
    private synchronized void displayTrustedUsersToMap(Location location,
                                                       List<NearbyItem> trustedUsersList) {

        logDebug("displayTrustedUsersToMap + location = " + location);

        // A null location falls back to lastLocation, so after this line a null location means no
        // device fix at all.
        if (location == null) {
            location = lastLocation;
        }
        if (location == null) {
            logDebug("location being passed through in displayUSerstoTrustedMap = " + location);
        }

        NearbyItem user;
        if (mapState != null) {
            logDebug("mCurrentMapState = " + mapState);
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

            // Callers pass null to redraw the stored items, as the zoom button and onResume do.
            if (trustedUsersList != null) {
                mapState.setItems(trustedUsersList);
            }

            List<NearbyItem> userForMapDisplayEvents = mapState.getItems();

            if (userForMapDisplayEvents != null) {

                if (googleMap != null) {

                    logDebug("userForMapDisplayEvents is not null");
                    // Clears every marker before redrawing, so each call shows exactly the current
                    // list.
                    googleMap.clear();
                    int size;
                    if (userForMapDisplayEvents != null) {
                        size = userForMapDisplayEvents.size();
                    } else {
                        size = 0;
                    }
                    for (int i = 0; i < size; i++) {

                        user = userForMapDisplayEvents.get(i);
                        if (user == null) {
                            return;
                        }
                        double latitude = user.getLatitude();
                        double longitude = user.getLongitude();
                        String username = user.getUsername();
                        String whenSeen = user.getLastSeen();

                        ParseUser currentUser = ParseUser.getCurrentUser();
                        user.getTimestamp();

                        // Skips the current user by username; the marker title is the username and
                        // the last-seen text on two lines, and each friend's position is added to
                        // the camera bounds.
                        if (!username.equals(currentUser.getUsername())) {
                            LatLng locationOfFriend = new LatLng(latitude, longitude);
                            MarkerOptions options = new MarkerOptions().position(locationOfFriend)
                                    .title(username + "\n" + whenSeen);
                            googleMap.addMarker(options).showInfoWindow();
                            boundsBuilder.include(locationOfFriend);
                        }
                    }

                    // -100 works as a "no position" marker because valid latitudes lie between -90
                    // and 90.
                    double currentLatitude = -100;
                    double currentLongitude = -100;
                    // Because of the fallback above, reaching this branch means both location and
                    // lastLocation are null, so the position stored on the server is used.
                    if (location == null) {

                        if (lastLocation == null) {

                            logDebug("location = " + lastLocation);
                            logDebug("getting last location from parse");
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            if (currentUser != null) {

                                ParseGeoPoint geoPoint = currentUser.getParseGeoPoint("currentLocation");
                                if ((geoPoint != null)) {
                                    currentLatitude = geoPoint.getLatitude();
                                    currentLongitude = geoPoint.getLongitude();
                                } else {
                                    logDebug("Cannot retrieve your current location.");
                                }
                            }
                        }
                    } else {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                    }

                    // With no position from any source the camera stays where it is, although the
                    // markers have already been drawn.
                    if (currentLatitude == -100 && currentLongitude == -100) {
                        logDebug("user location could not be retreived by any current means");
                        return;
                    }

                    moveCamera(currentLatitude, currentLongitude, boundsBuilder);

                }

            } else if (googleMap != null) {
                logDebug("userForMapDisplayEvents IS == null");

                if (location != null) {

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    LatLng locationOfFriend = new LatLng(latitude, longitude);
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(locationOfFriend, 14.0F));

                } else {

                    logDebug("getting last location from parse");
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if (currentUser != null) {

                        ParseGeoPoint geoPoint = currentUser.getParseGeoPoint("currentLocation");

                        if ((geoPoint != null)) {

                            LatLng geoPointLatLng = new LatLng(geoPoint.getLatitude(), geoPoint
                                    .getLongitude());
                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(geoPointLatLng, 14.0F));
                        } else {

                            logDebug("Cannot retrieve your current location.");
                        }
                    }
                }
            }
        }
    }

    /**
     * modes 0 and 3 fit the camera to the markers (mode 0 includes the user),
     * modes 1 and 2 center the camera on the user
     */
    private void moveCamera(double currentLatitude, double currentLongitude, com.google
            .android.gms.maps.model.LatLngBounds.Builder boundsBuilder) {

        LatLng currentLatLng;
        // Bounds updates keep 100 pixels of padding around the edges of the fitted area.
        int screenPadding = 100;

        // Every camera update logs an analytics event.
        logFlurryEvent("MoveOrAnimateCameraOnUpdate");
        com.google.android.gms.maps.CameraUpdate update;
        switch (zoomMode) {

            case 0:
                // Adding the user's position means mode 0 works even with no friend markers; for
                // example, one friend plus the user gives bounds covering both points.
                boundsBuilder.include(new LatLng(currentLatitude, currentLongitude));
                update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), screenPadding);
                if (googleMap != null) {
                    googleMap.animateCamera(update);
                }
                break;

            case 1:
                currentLatLng = new LatLng(currentLatitude, currentLongitude);
                // Mode 1 animates to the user at zoom 14, while mode 2 jumps there at once.
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 14.0F));
                break;

            case 2:
                currentLatLng = new LatLng(currentLatitude, currentLongitude);
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 14.0F));
                break;

            case 3:
                update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), screenPadding);
                if (googleMap != null) {
                    googleMap.animateCamera(update);
                }
                break;

            default:
        }
    }

    /**
     * Registers this activity for the connection callbacks and the location API, then builds the
     * location request into the field that startLocationUpdates uses; the client still has to be
     * connected afterwards.
     */
    protected synchronized void buildGoogleApiClient() {

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Requests high-accuracy updates every 60000 ms, at most once every 10000 ms, and only after a
     * move of 5 m or more. The request is stored in locationRequest; the caller ignores the return
     * value.
     */
    protected synchronized LocationRequest createLocationRequest() {

        long numberOfMillisecondsToCheckForLocation = 1000L * 60;
        long millisecondsForLocationFastestInterval = 1000L * 10;
        locationRequest = new LocationRequest();
        locationRequest.setInterval(numberOfMillisecondsToCheckForLocation);
        locationRequest.setFastestInterval(millisecondsForLocationFastestInterval);
        locationRequest.setSmallestDisplacement(5.0F);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }

    /**
     * Without a location permission it asks for the location and contacts permissions under code
     * 10, which is answered in onRequestPermissionsResult; the contacts permissions are the ones
     * reinsertContacts needs. With a permission it requests fused updates to this listener if the
     * client is connected, and starts the location service in every case.
     */
    protected synchronized void startLocationUpdates() {

        logDebug("startLocationUpdates");
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), GoogleApiIntentServiceConnection.class);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS},
                    10);
            Toast.makeText(getApplicationContext(), "You need to enable location and make sure " +
                    "you've granted permission", Toast.LENGTH_LONG).show();
        } else {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }

            // Both branches start the service; the pending-intent check only chooses which debug
            // line is written.
            if (!isLocationPendingIntentActive()) {
                logDebug("!doesLocationRequestPendingIntentExist");
                startService(serviceIntent);
            } else {
                startService(serviceIntent);
                logDebug("it already exists, yo. don't gosta worry bout it.");
            }
            logDebug("startLocationUpdates end");
        }
    }

    /**
     * @return the existing pending intent for the location service, or null if there is none
     */
    private synchronized PendingIntent getLocationPendingIntent() {

        String action = "drunkmode.location.intentservice.83833jhbndcsdnajdedjc";
        Intent intentForBroadcast = new Intent(getApplicationContext(), DrunkModeLocationService
                .class);
        intentForBroadcast.setAction(action);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0,
                intentForBroadcast, PendingIntent.FLAG_NO_CREATE);

        return pendingIntent;
    }

    /**
     * Called once the api client is connected; starts the location updates and reads
     * the last known location if permission was granted.
     *
     * @param connectionHint - the bundle being returned in use for the connection
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        // When connected it starts updates, then calls the my-location listener once by hand,
        // which only reconnects an idle client.
        if (googleApiClient.isConnected()) {
            Toast.makeText(getApplicationContext(), "One moment while updating...", Toast
                    .LENGTH_SHORT).show();

            startLocationUpdates();

            if (googleMap != null) {
                googleMap.setOnMyLocationButtonClickListener(myLocationListener);
                myLocationListener.onMyLocationButtonClick();
            }

            // Seeds lastLocation from the fused provider only when none is known yet and a
            // permission is held; the provider may still return null.
            if (lastLocation == null) {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission
                                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                }
            }
        } else {

            if (lastLocation == null) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission
                                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                }
            }
        }
    }

    /**
     * reconnects the api client when its connection was suspended
     *
     * @param sessionId - the cause of the suspension
     */
    @Override
    public void onConnectionSuspended(int sessionId) {
        logDebug("onConnectionSuspended = " + sessionId);
        // Reconnects only an idle client, which avoids a second connect call while one is pending.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * tries to connect the api client again after a failed connection
     *
     * @param result a result that we get back right from google play services
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Tries again at once on every failure, using the same idle check as the other reconnect
        // paths.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
        logDebug("onConnectionFailed " + result);
    }

    /**
     * stores the new location and centers the map on it while no trusted users are shown
     *
     * @param location the location of the device
     */
    @Override
    public void onLocationChanged(Location location) {
        logDebug("onLocationChanged");

        // A null location only shows a toast, and lastLocation keeps its last value.
        if (location == null) {
            logDebug("onLocationChanged, location = " + location);
            String message = "This may be temporary and/or you do not have location services " +
                    "turned on.";

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        } else {
            // The location is stored only while a map exists, so without a map lastLocation is not
            // updated here.
            if (googleMap != null) {
                lastLocation = location;
                mapState.setLocation(location);
                // Null items means no trusted-user list has been stored yet: the camera centers on
                // the user and a fetch starts. Once a list is stored, even an empty one, later
                // updates no longer move the camera.
                if (mapState.getItems() == null) {

                    LatLng currLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currLocation, 14.0F));
                    refreshTrustedMap();
                }
                // Builds the debug text: latitude, longitude, fix time and accuracy, one per line.
                String whatWasLat = location.getLatitude() + newLineSeparator() + location
                        .getLongitude() +
                        newLineSeparator() + new Date(location.getTime()) +
                        newLineSeparator() + location.getAccuracy() + newLineSeparator();
                logDebug("Current location Updated" + whatWasLat);
            }
        }
    }

    private String newLineSeparator() {

        return "\n";
    }

    /**
     * The tags match the ones used by showMainUiDrunkOptions and showDrunkModeOptions. In the
     * drunk mode list, option one checks for blocked contacts: with some it opens the "continue"
     * confirm dialog, whose answer goes on in onConfirm; without any it shows the "BLOCK" dialog,
     * which leads nowhere.
     */
    @Override
    public void onOptionOne(DialogFragment optionOne) {

        logDebug("" + optionOne.getTag());
        optionOne.dismiss();

        switch (optionOne.getTag()) {

            case "main_ui_drunk_mode_options":
                Toast.makeText(getApplicationContext(), "Taking you to manage your friends...",
                        Toast.LENGTH_SHORT).show();
                logFlurryEvent("ManageFriendsMenuButton");
                optionOne.dismiss();
                logDebug("Going to manage friends");

                // Opens the trusted friends screen.
                openTrustedFriends();
                break;

            case "drunk_mode_options":
                logFlurryEvent("TurnOnDrunkModeSelected");
                if (hasBlockedContacts()) {

                    optionOne.dismiss();
                    logDebug("at least one contact blocked, starting up drunk mode");

                    DialogFragment drunkModeDialog = DrunkModeDialog.newInstance(0,
                            0, 0, R.layout
                                    .drunk_mode_must_confirm_continue);
                    setCurrentDialog(drunkModeDialog);
                    drunkModeDialog.show(getSupportFragmentManager(), "continue");

                    // open timeframe selection
                } else {
                    DialogFragment mustAddAContactDialog = DrunkModeDialog.newInstance(0,
                            0, 0, R.layout.drunk_mode_must_add_contact);
                    setCurrentDialog(mustAddAContactDialog);
                    mustAddAContactDialog.show(getSupportFragmentManager(), "BLOCK");
                }
                break;

            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the screen forward instead of
     * stacking a new one; the same holds for the two openers below.
     */
    private synchronized void openTrustedFriends() {

        Intent tracking = new Intent(this, TrustedPendingFriendsActivity.class);
        tracking.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(tracking);
        overridePendingTransition(R.anim.scale_from_corner, R.anim.scale_to_corner);
    }

    private synchronized void openBreadcrumbs() {

        Intent tracking = new Intent();
        tracking.setClass(getApplicationContext(), BreadcrumbsActivity.class);
        tracking.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(tracking);
        overridePendingTransition(R.anim.scale_from_corner, R.anim.scale_to_corner);
    }

    private synchronized void openContactsList() {

        Intent tracking = new Intent();
        // The from_map extra tells the contacts list that it was opened from this screen.
        tracking.putExtra("from_map", true);
        tracking.setClass(getApplicationContext(), ContactsListActivity.class);
        tracking.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(tracking);
        overridePendingTransition(R.anim.scale_from_corner, R.anim.scale_to_corner);
    }

    @Override
    public void onOptionTwo(DialogFragment optionTwo) {
        logDebug("" + optionTwo.getTag());
        // Option two is breadcrumbs in the main list and the blocked-contacts list in the drunk
        // mode list.
        switch (optionTwo.getTag()) {
            case "main_ui_drunk_mode_options":
                logFlurryEvent("BreadcrumbsMenuButton");
                openBreadcrumbs();
                logDebug("");
                break;

            case "drunk_mode_options":
                logFlurryEvent("BlockedContactsClicked");
                logDebug("launch add blocked contact");
                //open add blocked contacts UI
                openContactsList();
                break;
            default:

        }
        optionTwo.dismiss();
    }

    /**
     * option three is either cancel in the drunk mode options or
     * send location in the main options
     *
     * @param optionThree the dialog that was clicked
     */
    @Override
    public void onOptionThree(DialogFragment optionThree) {

        switch (optionThree.getTag()) {

            case "main_ui_drunk_mode_options":
                logFlurryEvent("SendLocationThroughShareIntent");
                // Shares the device location through a geo intent; without a known location only a
                // toast is shown.
                shareLocation();
                logDebug("");
                break;

            case "drunk_mode_options":
                logDebug("Just pressed cancel in drunk mode buttons");
                logFlurryEvent("DrunkModeOptions");
                break;

            default:
                break;
        }
        logDebug("" + optionThree.getTag());
        optionThree.dismiss();
    }

    @Override
    public void onOptionFour(DialogFragment optionFour) {

        Toast.makeText(getApplicationContext(), "Share Drunk Mode!", Toast
                .LENGTH_LONG).show();
        logFlurryEvent("ShareAppMenuButton");
        // The app is shared only when a device location is known; otherwise only the toast and the
        // log run.
        if (lastLocation != null) {
            shareApp(false);
        } else {
            logDebug("" + optionFour.getTag());
        }
        optionFour.dismiss();
    }


    @Override
    public void onOptionFive(DialogFragment optionFive) {

        logDebug("onDialogItemFiveclick = " + optionFive.getTag());
        logFlurryEvent("College Leaderboard");
        //shows the leader board of the colleges, loaded asynchronously
        showLeaderboard();
        optionFive.dismiss();
    }

    /**
     * opens the in-app web view for DrinkMate
     *
     * @param optionSix the dialog that was clicked
     */
    @Override
    public void onOptionSix(DialogFragment optionSix) {

        logFlurryEvent("GetDrinkMate");

        Intent webViewIntent = new Intent();
        webViewIntent.setClass(getApplicationContext(), MyWebViewActivity.class);
        // Request code 1985 is checked in onActivityResult to log the return from the web view.
        startActivityForResult(webViewIntent, 1985);

        logDebug("In-app - going to DrinkMate" + optionSix.getTag());
        optionSix.dismiss();
    }

    @Override
    public void onOptionSeven(DialogFragment optionSeven) {
        logDebug("Cancel for the main button was pressed");
        optionSeven.dismiss();
    }

    /**
     * Logs its event when the save completes, whether or not it failed.
     */
    SaveCallback leftCampaignSaveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            logFlurryEvent("LeftCampaignShownSaved");
        }
    };
    /**
     * Used for the review answer saves, so their results and errors are ignored.
     */
    SaveCallback noOpSaveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            //no-op
        }
    };

    /**
     * Sends a new empty map, so the event carries only the user id.
     */
    private void logFlurryEvent(String eventName) {

        HashMap<String, String> params;
        params = new HashMap<>();
        logFlurryEventWithUser(eventName, params);
    }

    /**
     * Adds the current user's object id as "user" to the given map, which changes the caller's map
     * too; a missing user or id just leaves it out.
     */
    private void logFlurryEventWithUser(String eventName, HashMap<String, String> params) {

        if (params == null) {
            params = new HashMap<>();
        }

        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getObjectId() != null) {
                params.put("user", ParseUser.getCurrentUser()
                        .getObjectId());
            }
        }

        FlurryAgent.logEvent(eventName, params);
    }


    /**
     * Attached to partnerButton in onStart; it opens the campaign link.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            openThirstieLink();
        }
    };

    /**
     * Steps through the activation chain by dialog tag: "continue" opens the timeframe dialog,
     * "timeframe" opens the activate dialog, and "activate" calls activateDrunkMode. Each dialog
     * is dismissed before the next one is shown; "BLOCK" ends the chain.
     */
    @Override
    public void onConfirm(DialogFragment confirmDialog) {

        confirmDialog.dismiss();
        switch (confirmDialog.getTag()) {

            //start timer if one exists
            case "continue":
                DialogFragment selectTimeFrameDialog = DrunkModeDialog.newInstance(0,
                        0, 0, R.layout
                                .drunk_mode_must_timeframe_selection);
                selectTimeFrameDialog.show(getSupportFragmentManager(), "timeframe");
                setCurrentDialog(selectTimeFrameDialog);
                break;

            case "timeframe":
                DialogFragment activateDialog = DrunkModeDialog.newInstance(0,
                        0, 0, R.layout
                                .drunk_mode_must_confirm_activate);
                setCurrentDialog(activateDialog);
                activateDialog.show(getSupportFragmentManager(), "activate");
                break;

            //if all time has been selected and you can turn it on
            case "activate":
                activateDrunkMode();
                break;

            case "BLOCK":
            default:
                break;
        }

    }

    @Override
    public void onCancel(DialogFragment cancelDialog) {

        // Cancelling any dialog in the chain only dismisses it, so the chain stops and drunk mode
        // stays off.
        cancelDialog.dismiss();
    }

    /**
     * @param timeFrameDialog the dialog the timeframe was selected in
     * @param whichIndex      -- which index to be saved in the preferences for use later
     */
    @Override
    public void onTimeframeSelected(DialogFragment timeFrameDialog, int whichIndex) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());
        // commit writes the choice at once, before the toast; the index is stored as it is and the
        // toast reads it as a number of hours.
        preferences.edit().putInt(getStringRes(R.string.drunk_mode_timeframe_shared_pref_key),
                whichIndex).commit();
        Toast.makeText(getApplicationContext(), "You selected " + whichIndex + " hours to " +
                "have drunk mode on", Toast.LENGTH_SHORT).show();
    }

    /**
     * @param setUserSolvedQuestionTag the dialog the question was answered in
     * @param userGuess                the guess a user made in reponse to having an active drunk mode
     */
    @Override
    public void onTextConfirmed(DialogFragment setUserSolvedQuestionTag, String userGuess) {
        // The guess must equal the answer string exactly; for example " 5" does not match "5".
        if (userGuess.equals(getSolveQuestions()[1])) {
            Toast.makeText(getApplicationContext(), "You successfully solved the question!",
                    Toast.LENGTH_LONG).show();
            logDebug("You successfully solved the question!" + userGuess + "\t" +
                    getSolveQuestions());
            // turnOffDrunkMode always returns true; the actual switch-off is left to the
            // scheduling service.
            boolean hasSuccceededWithTurningOffDrunkMode = turnOffDrunkMode();
            if (hasSuccceededWithTurningOffDrunkMode) {
                logDebug("Drunk mode will turn off in 5 seconds or less");
            }
        } else {
            Toast.makeText(getApplicationContext(), "Nope, try again.",
                    Toast.LENGTH_LONG).show();
            logDebug("Nope, try again." + userGuess + "\t" + getSolveQuestions());
        }
        // Dismissed either way; after a wrong answer the user has to press the drunk mode button
        // again, which makes a new challenge.
        setUserSolvedQuestionTag.dismiss();
    }

    /**
     * closes the navigation drawer if it is open
     */
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so with the drawer closed the press is used up and
        // the activity stays.
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        }
    }

    private void setCurrentDialog(DialogFragment dialog) {
        currentDialog = dialog;
    }

    /**
     * Shows a progress dialog that cannot be cancelled by touch or back, then calls the
     * leaderboard cloud function; the dialog closes when showLeaderboardChoices or
     * hideLeaderboardDialog runs.
     */
    private void showLeaderboard() {

        com.android.dialogs.fragment.ProgressDialogFragment.ProgressDialogBuilder leaderboardBuilder;
        CharSequence title = "Leaderboard Rankings";
        String message = "Check out this line that keeps chasing itself while we grab the " +
                "Leaderboard Rankings...";


        leaderboardBuilder = com.android.dialogs.fragment.ProgressDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager());
        leaderboardBuilder.setTitle(title);
        leaderboardBuilder.setMessage(message);
        leaderboardBuilder.useDarkTheme();
        leaderboardBuilder.setCancelableOnTouchOutside(false);
        leaderboardBuilder.setCancelable(false);
        leaderboardDialog = (com.android.dialogs.fragment.ProgressDialogFragment) leaderboardBuilder.show();
        ParseCloud.callFunctionInBackground("getLeaderboardList", new HashMap<String,
                String>(), leaderboardCallback);
    }

    /**
     * Ranks the colleges from 1 in descending order of currentUsers and builds entries such as "1.
     * " followed by the placeName, then shows them as a list.
     */
    private void processLeaderboard(List<ParseObject> mPlaceTypeColleges,
                                    boolean shouldPinObjects) {

        //Sort items in list by number of current users, highest first
        mPlaceTypeColleges = sortByField(mPlaceTypeColleges, "currentUsers");

        // Only cloud results are pinned, so that queryLeaderboard has something to read when a
        // later cloud call fails.
        if (shouldPinObjects) {
            ParseObject.pinAllInBackground("pinForLeaderboardRankings", mPlaceTypeColleges);
        }
        String place;
        CharSequence[] colleges;
        int rank = 0;
        List<CharSequence> charSequenceList = new ArrayList<>();
        for (ParseObject college : mPlaceTypeColleges) {
            rank++;

            logDebug("checking sort order of the colleges = " + college.getInt("currentUsers"));
            place = rank + ". " + college.getString("placeName");
            logDebug(place + "");
            charSequenceList.add(place);
        }

        colleges = charSequenceList.toArray(new CharSequence[charSequenceList.size()]);
        showLeaderboardChoices(colleges);
    }

    /**
     * Handles the local fallback: these results are shown without pinning them again, and an empty
     * list or an error just closes the progress dialog.
     */
    FindCallback<ParseObject> leaderboardQueryCallback = new FindCallback<ParseObject>() {

        @Override
        public void done(List<ParseObject> parseObjectList, ParseException e) {

            if (e == null) {
                if (parseObjectList != null && !parseObjectList.isEmpty()) {
                    processLeaderboard(parseObjectList, false);
                } else {
                    hideLeaderboardDialog();
                }

            } else {
                logDebug("localDataStoreQueryWas exception for leaderboard objects" + parseObjectList);
                hideLeaderboardDialog();
            }
        }
    };

    /**
     * handles the leaderboard list from the cloud; the results are pinned locally,
     * and on an error the pinned results are queried instead
     */
    FunctionCallback<List<ParseObject>> leaderboardCallback = new
            FunctionCallback<List<ParseObject>>() {

                @Override
                public void done(List<ParseObject> result, ParseException exception) {
                    handleResult(result, exception);
                }

                private void handleResult(List<ParseObject> parseObjectList,
                                          ParseException exception) {
                    if (exception == null) {
                        if (parseObjectList != null) {
                            if (!parseObjectList.isEmpty()) {
                                processLeaderboard(parseObjectList, true);
                            } else {
                                logDebug("parseObjectList isEmpty for leaderboard");
                                hideLeaderboardDialog();
                            }
                        } else {
                            logDebug("parseObjectList was null for leaderboard");
                            hideLeaderboardDialog();
                        }

                    } else {
                        logDebug("error in Learboard twitterCoreLoginCallback = " + exception.getMessage());
                        // A failed cloud call falls back to the pinned copy; if that query fails
                        // too, the progress dialog is closed with nothing shown.
                        queryLeaderboard();
                    }
                }
            };

    /**
     * queries the leaderboard colleges pinned in the local datastore
     */
    final void queryLeaderboard() {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("GeoFencedAreas");
        // Matches GeoFencedAreas rows of placeType "college" under the leaderboard pin in the
        // local datastore.
        query.whereEqualTo("placeType", "college");
        query.fromPin("pinForLeaderboardRankings");
        query.fromLocalDatastore();
        query.findInBackground(leaderboardQueryCallback);

    }

    /**
     * @param list a list of ParseObjects to be sorted in a descending order
     * @param item what to index by in the ParseObject
     * @return the sorted list
     */
    private synchronized List<ParseObject> sortByField(List<ParseObject> list, final String item) {
        Collections.sort(list, new Comparator<ParseObject>() {

            @Override
            public int compare(ParseObject first, ParseObject second) {
                // A second-minus-first comparison sorts in descending order: for 30 against 12 it
                // gives 12 - 30 = -18, so 30 comes first; a missing field counts as 0. The list is
                // sorted in place and the same list is returned.
                return second.getInt(item) - first.getInt(item);
            }
        });
        return list;
    }

    /**
     * displays a list to the user, that shows the colleges
     */
    private void showLeaderboardChoices(CharSequence[] colleges) {

        com.android.dialogs.fragment.ListDialogFragment.SimpleListDialogBuilder leaderboardBuilder;
        // The leaderboard name is padded with spaces on both sides to center the title; the enum's
        // ordinal and name serve as request code and tag.
        CharSequence title = "                 " + MapMode.Leaderboard.name() +
                "                 ";
        int typeOptions = ListView.CHOICE_MODE_MULTIPLE;

        leaderboardBuilder = com.android.dialogs.fragment.ListDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager());
        leaderboardBuilder.setTitle(title);
        leaderboardBuilder.setItems(colleges);
        leaderboardBuilder.setChoiceMode(typeOptions);
        leaderboardBuilder.setRequestCode(MapMode.Leaderboard.ordinal());
        leaderboardBuilder.setTag(MapMode.Leaderboard.name());
        leaderboardBuilder.setCancelable(true);
        leaderboardBuilder.setCancelableOnTouchOutside(true);
        // The progress dialog from showLeaderboard is dismissed only if it is still shown.
        if (leaderboardDialog != null) {
            if (leaderboardDialog.isAdded()) {
                leaderboardDialog.dismiss();
            }
        }
        leaderboardBuilder.show();
    }

    /**
     * Returns true only when it actually dismissed an added progress dialog.
     */
    final boolean hideLeaderboardDialog() {

        boolean leaderboardDialogAvailableToDismiss = false;

        if (leaderboardDialog != null) {
            if (leaderboardDialog.isAdded()) {
                leaderboardDialog.dismiss();
                leaderboardDialogAvailableToDismiss = true;
            }
        }

        return leaderboardDialogAvailableToDismiss;
    }

    /**
     * shows the drunk mode options, or the question to solve if drunk mode is active
     */
    final void showDrunkModeOptions() {

        DialogFragment dialog;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());

        // "drunk_mode" is set by activateDrunkMode; while it is true, the button shows a challenge
        // instead of the options.
        if (preferences.getBoolean("drunk_mode", false)) {

            // The challenge is stored before the dialog appears, because onTextConfirmed checks
            // the guess against index 1.
            String[] questions = ChallengeGenerator.subtractionChallenge();
            setSolveQuestions(questions);
            dialog = DrunkModeDialog.newInstanceWithBody(0, 0, 0,
                    R.layout.drunk_mode_active_solve_dialog, questions[0]);
            setCurrentDialog(dialog);
            dialog.show(getSupportFragmentManager(), "drunk_mode_solve_dialog");

        } else {

            dialog = DrunkModeChoiceDialog.newInstance(0, R.array.drunk_mode_button_options, 0,
                    R.layout.dialog_three_button);
            setCurrentDialog(dialog);
            dialog.show(getSupportFragmentManager(), "drunk_mode_options");
        }
    }

    public String[] getSolveQuestions() {
        return solveQuestions;
    }

    public void setSolveQuestions(String[] solveQuestions) {
        this.solveQuestions = solveQuestions;
    }

    /**
     * shows the dialog with the main options
     */
    final void showMainUiDrunkOptions() {

        DialogFragment dialog;

        // The main options use the six-button layout; their clicks return through onOptionOne to
        // onOptionSeven with this tag.
        dialog = DrunkModeChoiceDialog.newInstance(0, R.array.main_ui_drunk_mode_configs, 0,
                R.layout.dialog_six_button);
        setCurrentDialog(dialog);
        dialog.show(getSupportFragmentManager(), "main_ui_drunk_mode_options");
    }

    /**
     * Opens the profile screen as a new activity, without reorder flags.
     */
    final void openUserProfile() {

        Intent userProfileActivity = new Intent(this, UserProfileActivity.class);
        startActivity(userProfileActivity);
    }

    /**
     * logic to see if a user has already blocked any contacts
     *
     * @return true if contact exists within sharedPreferences file
     */
    private boolean hasBlockedContacts() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());
        // The contacts are stored as Gson JSON of a ContactsListContainer under
        // "drunkmode_contacts".
        String gsonSerializedContacts = preferences.getString("drunkmode_contacts", null);
        ArrayList<ContactData> contactDataArrayList;
        boolean containsContacts;

        if (gsonSerializedContacts == null) {
            containsContacts = false;
        } else {
            Gson gson = new Gson();
            ContactsListContainer containerForContactData = gson.fromJson
                    (gsonSerializedContacts, ContactsListContainer.class);
            if (containerForContactData == null) {
                containsContacts = false;
            } else {
                contactDataArrayList = containerForContactData.getContactDataArrayList();
                if (contactDataArrayList != null) {
                    containsContacts = (!contactDataArrayList.isEmpty());
                } else {
                    containsContacts = false;
                }
            }
        }
        logDebug("checking if a contact is blocked");
        return containsContacts;
    }

    /**
     * Returns true whenever a stored contact string exists, even if it parses to no list; the
     * alarm is set in that case too. With no stored string, or when the contacts could not be
     * changed, drunk mode stays off and false is returned.
     */
    private boolean activateDrunkMode() {

        DrunkModeAlarmSetAlarmReceiver alarmReceiver = new DrunkModeAlarmSetAlarmReceiver();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (getApplicationContext());
        String storedPreference = preferences.getString("drunkmode_contacts", null);
        ArrayList<ContactData> contactDataArrayList;
        boolean containsContacts;

        if (storedPreference == null) {
            containsContacts = false;
        } else {
            Gson gson = new Gson();
            ContactsListContainer containerForContactData = gson.fromJson
                    (storedPreference, ContactsListContainer.class);
            if (containerForContactData != null) {
                contactDataArrayList = containerForContactData.getContactDataArrayList();
                if (contactDataArrayList != null) {
                    // The flag is committed before the contacts are changed and taken back below
                    // if both changes fail.
                    preferences.edit().putBoolean("drunk_mode", true).commit();
                    // Removes the numbers through the blocker utility before the rewrite runs; the
                    // rewrite is always attempted as well.
                    boolean removed = ContactsBlockerUtility.removeContactPhoneNumbers(this,
                            contactDataArrayList);
                    // When neither batch went through, the contacts are unchanged: the flag is
                    // taken back and no alarm is set.
                    if (!reinsertContacts(contactDataArrayList) && !removed) {
                        preferences.edit().putBoolean("drunk_mode", false).commit();
                        Toast.makeText(getApplicationContext(), "Your contacts could not be " +
                                "changed. Make sure you've granted permission", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
            // The alarm is set for any stored contact string, including one whose container or
            // list parses to null.
            alarmReceiver.setAlarm(this);
            containsContacts = true;
        }
        return containsContacts;
    }

    /**
     * Goes through the list and rewrites the phone entry of each contact as a name entry
     * holding the reversed phone number with a prefix, so it cannot be dialed
     *
     * @param contactDatas - list of contacts to update
     * @return whether or not the entire operation was successful
     */
    public boolean reinsertContacts(ArrayList<ContactData> contactDatas) {

        // The prefix goes in front of the reversed digits: "555-0123" is stripped to "5550123",
        // reversed to "3210555" and stored as "0003210555".
        String prefix = "000";
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderResult[] contentProviderResults;

        for (int i = 0, size = contactDatas.size(); i < size; i++) {

            logDebug(contactDatas.get(i).getPhoneNumber() + " " + contactDatas.get(i)
                    .getNamePrimary() + " being reinserted");
            // Stripping the separators removes dashes, spaces and brackets, so only dialable
            // characters are reversed.
            String phoneNumber = PhoneNumberUtils.stripSeparators(contactDatas.get(i).getPhoneNumber());
            StringBuilder sb = new StringBuilder(phoneNumber);
            String reversedNumber = prefix + sb.reverse().toString();
            // The selection matches a phone data row by its _ID, and the row stays a phone row,
            // as in ContactsBlockerUtility. getIdContact is compared against Data._ID.
            operations.add(ContentProviderOperation.newUpdate
                    (ContactsContract.Data.CONTENT_URI).withSelection(ContactsContract.Data._ID +
                    "=? AND" + " " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract
                    .CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", new
                    String[]{contactDatas.get(i).getIdContact()})
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds
                            .Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone
                            .NUMBER, reversedNumber)
                    .build());
            logDebug(contactDatas.get(i).getIdContact() + "\n" + contactDatas.get(i)
                    .getPhoneNumber());
        }
        try {
            // All updates go through in a single batch; any exception returns false for the whole
            // list.
            contentProviderResults = this.getContentResolver().applyBatch
                    (ContactsContract.AUTHORITY, operations);

        } catch (RemoteException | OperationApplicationException e) {
            logDebug("when removing contact" + e.toString() + e.getCause());
            return false;
        } catch (Exception e) {
            logDebug("when removing contact" + e.toString() + e.getCause());
            return false;
        }
        if (contentProviderResults == null) {

            logDebug("contentProviderResults are null");
        } else {

            int length = contentProviderResults.length;
            ContentProviderResult result;
            for (int i = 0; i < length; i++) {
                result = contentProviderResults[i];
                logDebug(result.uri + " " + result.count);
            }
        }

        // Returns true whenever the batch did not throw, even if some updates matched no row.
        return true;
    }

    private boolean turnOffDrunkMode() {

        // Starts the scheduling service and reports success without waiting for it.
        Toast.makeText(getApplicationContext(), "Turning off drunk mode...", Toast.LENGTH_SHORT).show();
        Intent schedulingIntent = new Intent();
        schedulingIntent.setClass(getApplicationContext(), DrunkModeSchedulingService.class);
        startService(schedulingIntent);

        return true;
    }

    /**
     * opens the current location in an app that can handle geo uris
     */
    private void shareLocation() {

        if (lastLocation != null) {

            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();

            // A geo URI with 0,0 and a query places a labeled pin; for 40.5 and -73.9 it gives
            // "geo:0,0?q=40.5,-73.9(My Drunk Mode Location)".
            Uri locationUri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(My Drunk " +
                    "Mode Location)");

            Intent sendTextMessageIntent = new Intent(Intent.ACTION_VIEW);
            sendTextMessageIntent.setData(locationUri);

            // Checking for a handler first avoids the ActivityNotFoundException that startActivity
            // would throw.
            if (sendTextMessageIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendTextMessageIntent);
            } else {
                Toast.makeText(getApplicationContext(), "You do not have an app that can handle " +
                        "sending a location", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Your location is unknown.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Call to return drunk mode share intent
     *
     * @return the intent to share the app
     */
    private Intent createShareIntent() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    /**
     * @param packagename the packagename of the item to check if installed
     * @return if the application is installed on the device
     */
    private boolean isPackageInstalled(String packagename) {

        PackageManager pm = this.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    /**
     * @return the share text with the username of the current user filled in
     */
    private String getShareMessage() {

        // Requires a logged-in user; onCreateOptionsMenu checks for one before this is reached
        // from there.
        String username = ParseUser
                .getCurrentUser().getUsername();

        return getResources().getString(R.string.share_drunk_mode_drunkmode_link)
                .replace("usernamePlaceholder", username);
    }

    /**
     * Opens a chooser for the plain-text share intent and adds explicit, labeled intents for
     * installed apps whose package names contain any of several fixed substrings; each such intent
     * targets its activity's component and carries the same message.
     */
    private void shareApp(boolean removeEmail) {

        Intent shareIntent = createShareIntent();
        getResources();
        String title = "Send Drunk Mode to your friends with...";
        PackageManager pm = getPackageManager();

        Intent openInChooser = Intent.createChooser(shareIntent, title);

        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        List<LabeledIntent> intentList = new ArrayList<>();

        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // Matching is by substring, so any package whose name contains one of these fragments
            // is included.
            if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("mms") || packageName.contains("android.talk")
                    || packageName.contains("whatsapp")
                    || packageName.contains("orca") || packageName.contains("groupme")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareResult = getShareMessage();
                intent.putExtra(Intent.EXTRA_TEXT, shareResult);

                if (removeEmail && packageName.contains("twitter")) {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri
                            .icon));
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri
                            .icon));
                }
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri
                        .icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);

        // The chooser lists EXTRA_INITIAL_INTENTS ahead of the other share targets.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    /**
     * The body is empty, so every debug string built by callers is thrown away.
     */
    private void logDebug(String text) {
    }

    /**
     * @param stringResInt resource id
     * @return the string of the resource
     */
    private String getStringRes(int stringResInt) {

        return getResources().getString(stringResInt);
    }

    /**
     * Attached to the pending-requests button in onStart; it reorders an existing manage-friends
     * screen to the front.
     */
    View.OnClickListener manageFriendsListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent trackingFriendsIntent = new Intent(MapsActivity.this, ManageFriendsActivity.class);
            trackingFriendsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(trackingFriendsIntent);

        }
    };

    /**
     * Puts the user id in the params only on success; the reset event is logged either way.
     */
    RequestPasswordResetCallback passwordResetCallback = new RequestPasswordResetCallback() {

        @Override
        public void done(ParseException error) {

            HashMap<String, String> params = new HashMap<>();

            if (error == null) {
                if (ParseUser.getCurrentUser() != null) {
                    if (ParseUser.getCurrentUser().getObjectId() != null) {
                        params.put("user", ParseUser.getCurrentUser
                                ().getObjectId());
                    }
                }
                Toast.makeText(getApplicationContext(), "Success! Check your e-mail.", Toast
                        .LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Your request for a password reset didn't go through. Make another request after a few minutes.", Toast
                        .LENGTH_SHORT).show();
            }

            FlurryAgent.logEvent("RequestPasswordReset", params);
        }
    };

    /**
     * opens the drunk mode options view dialog upon pressing the drunk mode button
     */
    View.OnClickListener drunkModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showDrunkModeOptions();

        }
    };

    View.OnClickListener mainUiDrunkModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The counter goes up before the options dialog is shown.
            ++clickCount;
            showMainUiDrunkOptions();
        }
    };

    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openUserProfile();
        }
    };
    /**
     * Disables the refresh button for 25000 ms (25 s) after a click, so a new fetch cannot start
     * sooner; the button is enabled again on the UI thread.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Toast.makeText(getApplicationContext(), "Refreshing trusted friends map...", Toast
                    .LENGTH_SHORT).show();
            refreshButton.setEnabled(false);
            // rotation sets an absolute angle of 360 degrees on the view.
            view.animate().rotation(360f).setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            refreshTrustedMap();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshButton.setEnabled(true);
                        }
                    });
                }
            }, 25000L);
        }
    };

    /**
     * Toggles between two modes through the button's tag: tag 0 selects mode 0 (fit friends and
     * the user) and shows the zoom-user icon with tag 1, and tag 1 selects mode 1 (center on the
     * user) and shows the zoom-friends icon with tag 0. Each switch redraws the stored items.
     */
    View.OnClickListener zoomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int zoomForAction = getZoomMode(v);
            switch (zoomForAction) {

                case 0:
                    zoomButton.setImageResource(R.mipmap.ic_action_zoom_user);
                    zoomButton.setFocusable(true);
                    zoomButton.setTag(1);
                    zoomButton.requestLayout();
                    zoomMode = 0;
                    displayTrustedUsersToMap(lastLocation, null);
                    break;

                case 1:
                    zoomButton.setImageResource(R.mipmap.ic_action_zoom_friends);
                    zoomButton.setFocusable(true);
                    zoomButton.setTag(0);
                    zoomButton.requestLayout();
                    zoomMode = 1;

                    displayTrustedUsersToMap(lastLocation, null);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Serves the header and bottom toolbars; items not handled here go to the activity's
     * onOptionsItemSelected and return its result.
     */
    Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar
            .OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Handle the menu item
            switch (item.getItemId()) {
                case R.id.action_settings:
                    openUserProfile();
                    break;

                case R.id.action_share:
                    shareApp(false);
                    break;

                case R.id.action_show_twitter_feed:
                    // Both branches show the same toast and then call showTwitterNotAvailable.
                    if (isTwitterLinked()) {
                        Toast.makeText(getApplicationContext(), "You will see the Twitter feed for " +
                                "#DrunkMode if it's available. Enjoy the Twitter feed!", Toast
                                .LENGTH_SHORT).show();
                        showTwitterNotAvailable();
                    } else {
                        Toast.makeText(getApplicationContext(), "You will see the Twitter feed for " +
                                "#DrunkMode if it's available. Enjoy the Twitter feed!", Toast
                                .LENGTH_SHORT).show();
                        showTwitterNotAvailable();
                    }
                    break;
                default:
                    return MapsActivity.super.onOptionsItemSelected(item);
            }

            return true;
        }
    };
    /**
     * Returning true consumes the click, so the map does not do its own move to the user; the
     * listener only reconnects an idle client.
     */
    com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener myLocationListener =
            new com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener() {

                @Override
                public boolean onMyLocationButtonClick() {
                    logDebug("on my location button was clicked");
                    if (googleApiClient != null) {
                        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                            googleApiClient.connect();
                        }
                    }
                    return true;
                }
            };
}
