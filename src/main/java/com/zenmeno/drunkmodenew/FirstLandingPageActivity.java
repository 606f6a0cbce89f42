/*
 * Acts as the app's entry screen: onCreate shows onboarding pages when neither the default shared
 * preferences nor the intent hold a true ranFirstTime flag, and otherwise shows the signup/login
 * screen with Facebook, Twitter, e-mail signup, login and password-reset controls. Finishing
 * onboarding writes the flag and starts this activity again, so the new instance takes the second
 * branch. Facebook and Twitter logins reach a Parse user through their SDK callbacks and
 * onActivityResult, which picks the SDK to forward to from the shared loginType field. Most login
 * paths, and onResume whenever a Parse user exists, end in routeLoggedInUser, which chooses the
 * next screen from the user's username, e-mail, birthday and link state; a new Facebook user
 * instead has the profile saved and goes straight to the Facebook signup screen. In parallel, the
 * fetched Parse config decides which third-party SDKs are started for the device's API level.
 */
package com.zenmeno.drunkmodenew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.zenmeno.drunkmodenew.friends.FriendRequestActivity;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;
import com.zenmeno.drunkmodenew.services.AdvertIntentService;
import com.zenmeno.drunkmodenew.services.ContactsIntentService;
import com.zenmeno.drunkmodenew.signup.DMSignupActivity;
import com.zenmeno.drunkmodenew.signup.LoginActivity;
import com.zenmeno.drunkmodenew.signup.SignupFacebookActivity;
import com.zenmeno.drunkmodenew.signup.SignupTwitterActivity;
import com.zenmeno.drunkmodenew.utilities.DateUtils;
import com.parse.ConfigCallback;
import com.parse.LogInCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.placed.client.android.persistent.PlacedAgent;
import com.segment.intelligence.sdk.SegmentsAgent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class FirstLandingPageActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, Serializable {

    private static final String simpleName = FirstLandingPageActivity.class.getSimpleName();

    // Facebook read permissions requested at login - the user's friends list, public profile and e-mail
    private final static List<String> readPermissions = new ArrayList<String>() {
        {
            add("user_friends");
            add("public_profile");
            add("email");
        }
    };
    /**
     * Assigned only when onCreate takes the onboarding branch; they stay null on the signup/login
     * screen.
     */
    ViewPager viewPager;
    Button nextButton;
    /**
     * These views are assigned only in the signup/login branch of onCreate, so the listeners that
     * use them run only on that screen.
     */
    TextView headerText;
    Button signupButton;
    Button loginButton;
    TextView forgotPasswordText;
    EditText forgotPasswordEmail;
    Button resetPasswordButton;
    LoginButton facebookLoginButton;
    TwitterLoginButton twitterLoginButton;
    /**
     * bundle that carries extra value pairs from a callback between facebook and parse
     */
    Bundle signupExtras;
    /**
     * the name of the person getting their profile to create the user object
     */
    String fullName;
    /**
     * determines if the user is already linked to facebook
     */
    boolean facebookLinked = false;
    /**
     * determines if the user has already linked to twitter in the past
     */
    boolean twitterLinked = false;
    /**
     * used by Facebook SDK to deliver log in results passed to onActivityResult()
     */
    CallbackManager callbackManager;
    /**
     * data that is returned from Facebook once the token can be used, to get user details
     */
    LoginResult loginResult;
    /**
     * json object for the user's facebook profile details
     */
    JSONObject profileJson;
    /**
     * adapter for the onboarding ViewPager screens
     */
    private OnBoardingPagerAdapter onBoardingPagerAdapter;
    /**
     * marks onboarding as run in the shared preferences and builds an intent that relaunches this activity on top
     *
     * @param context
     * @return
     */
    private static Intent buildFirstRunIntent(Context context) {
        // commit() writes synchronously, so the flag is stored before the caller starts the new
        // activity, and the instance it creates already reads ranFirstTime as true and shows the
        // signup/login screen.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPreferences.edit().putBoolean("ranFirstTime", true).commit();
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), FirstLandingPageActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of this class from
        // the task when one is found.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * starts the intent built by buildFirstRunIntent()
     */
    static boolean goToMainActivity(Context context) {
        // Always returns true; the onboarding next button ignores the result.
        context.startActivity(buildFirstRunIntent(context));
        return true;
    }

    static void logMessage(String message) {
    }

    /**
     * logs ViewPager page changes
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            log("onPageScrolled. position = " + position + ", positionOffset = " + positionOffset + ", positionOffsetPixels = " + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            log("onPageSelected, position = " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            log("onPageScrollStateChanged, state = " + state);
        }
    };
    /**
     * applies the SDK levels of the fetched parse config, falling back to the cached config on error.
     */
    ConfigCallback parseConfigCallback = new ConfigCallback() {
        @Override
        public void done(ParseConfig config, ParseException e) {

            ParseConfig appConfig;

            // A fetch that fails or returns nothing falls back to the config last cached on the
            // device, so SDK setup still runs, using the older values.
            if (config == null || e != null) {
                appConfig = ParseConfig.getCurrentConfig();
            } else {
                appConfig = config;
            }

            applySdkLevels(appConfig);
        }
    };

    /**
     * checks to see if there is ParseUserObject previous linked to Twitter
     *
     * @return
     */
    private boolean isTwitterLinked() {

        boolean isTwitterLinked = false;
        ParseUser currentUser = ParseUser.getCurrentUser();

        // No logged-in Parse user counts as not linked; the Facebook check below follows the same
        // rule.
        if (currentUser != null) {
            isTwitterLinked = ParseTwitterUtils.isLinked(currentUser);
        }

        return isTwitterLinked;
    }

    /**
     * checks to see if there is ParseUserObject previous linked to Facebook
     *
     * @return
     */
    private boolean isFacebookLinked() {

        boolean isFacebookLinked = false;
        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {
            isFacebookLinked = ParseFacebookUtils.isLinked(currentUser);
        }

        return isFacebookLinked;
    }

    /**
     * unpins cached object from previous login.
     */
    private synchronized void unpinCachedObjects() {

        try {
            // Each call only starts a background unpin, so the local datastore may still hold
            // these pins when the logout code that follows calls ParseUser.logOut(). Both the
            // named pins and the default pin are cleared, for ParseObject and for ParseUser.
            ParseObject.unpinAllInBackground("thirstie");
            ParseObject.unpinAllInBackground("trusted");
            ParseUser.unpinAllInBackground("trusted");
            ParseObject.unpinAllInBackground("fbId");
            ParseObject.unpinAllInBackground();
            ParseUser.unpinAllInBackground("fbId");
            ParseUser.unpinAllInBackground();
            ParseUser.unpinAllInBackground("pinForLeaderboardRankings");

        } catch (Exception e) {

        }
    }

    /*
    Callback received when a permissions request has been completed.
    */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * registers the app with the Placed SDK
     */
    private synchronized void initPlacedSdk() {

        // Any exception thrown while configuring or registering the Placed agent is caught and
        // only logged, so a failing SDK does not stop the rest of startup.
        try {
            PlacedAgent.setRestrictDeviceIds(FirstLandingPageActivity.this, true);
            PlacedAgent.registerApp(FirstLandingPageActivity.this, "YOUR_PLACED_APP_ID");
        } catch (Exception e) {
            log("there was an error placed SDK = " + e.getMessage());
        }
    }

    /**
     * on create - prompt user on first run. handle signup/sign in button callbacks
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        // After the superclass setup, the Parse config fetch starts ahead of the branch below, so
        // applySdkLevels runs whichever screen is shown.
        super.onCreate(savedInstanceState);

        //get parse config on instance creation
        fetchParseConfig();


        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // False on a fresh install, which is when onboarding is shown.
        boolean ranFirstTimeFromProperties = sharedPrefs.getBoolean("ranFirstTime", false);


        log("ranFirstTime = " + ranFirstTimeFromProperties);

        // An intent extra of the same name can also skip onboarding, even when the preference is
        // not yet set.
        boolean ranFirstTimeFromIntent = getIntent() != null && getIntent().getBooleanExtra("ranFirstTime", false);
        log("ranFirstTime in intent = " + ranFirstTimeFromIntent);

        // Onboarding runs only when neither source reports a previous run. For example, preference
        // false and extra absent gives onboarding, while either one being true gives the
        // signup/login screen.
        if (!ranFirstTimeFromProperties && (getIntent() == null || !ranFirstTimeFromIntent)) {
            //inflate tabbed parent
            setContentView(R.layout.activity_tabbed_parent);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar still becomes the support action bar, but it is hidden on the onboarding
            // screen.
            toolbar.setVisibility(View.GONE);
            setSupportActionBar(toolbar);

            // Create the adapter that will return a fragment for each of the
            // onboarding screens.
            onBoardingPagerAdapter = new OnBoardingPagerAdapter(
                    this, getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(onBoardingPagerAdapter);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                            .setAction("Undo", null).show();
                }
            });

            // The floating action button is hidden, so its click handler cannot be reached from
            // the onboarding screen.
            fab.setVisibility(View.GONE);


            //activity_tabbed_parent
            nextButton = (Button) findViewById(R.id.onBoardingNextButtonActivityParent);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Positions 0 and 1 smooth-scroll to the next page and position 2 ends
                    // onboarding; any other position leaves the pager as it is.
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            log("item = " + viewPager.getCurrentItem());
                            viewPager.setCurrentItem(1, true);
                            break;

                        case 1:
                            log("item = " + viewPager.getCurrentItem());
                            viewPager.setCurrentItem(2, true);
                            break;

                        case 2:
                            // tells us if the user has run the app previously
                            boolean hasRunOnBoarding = sharedPrefs.getBoolean("ranFirstTime", false);

                            log("currentitem = " + hasRunOnBoarding);

                            // Stores ranFirstTime and starts this activity again; the new
                            // instance's onCreate then takes the signup/login branch.
                            goToMainActivity(FirstLandingPageActivity.this);

                            // The pager and button are hidden, so the finished onboarding cannot
                            // be paged or clicked again while the new instance starts.
                            nextButton.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);

                            break;
                    }


                }
            });

        } else {

            setContentView(R.layout.signup_login);

            // Only an intent whose wherefrom extra equals logout resets local state; any other
            // value is just logged.
            if ((getIntent() != null && getIntent().getStringExtra("wherefrom") != null)) {
                String whereFrom = getIntent().getStringExtra("wherefrom");
                log("whereFrom extra = " + whereFrom);
                if (whereFrom.equals("logout")) {
                    log("whereFrom extra should be logout = " + whereFrom);

                    // Pins cached for the previous user are dropped before the session ends.
                    unpinCachedObjects();

                    if (ParseUser.getCurrentUser() != null) {
                        // logOut() returns once the session is gone, so onResume() finds no user to route.
                        ParseUser.logOut();
                    }

                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    // Both clear-and-commit results are logged. Together they remove every key
                    // from the default preferences, including ranFirstTime.
                    boolean firstClearCommitted = editor.clear().commit();

                    boolean secondClearCommitted = editor.clear().commit();


                    log("sharedPrefsDelete = " + firstClearCommitted);
                    if (firstClearCommitted && secondClearCommitted) {
                        log("didSharedPrefsClear true ==  " + firstClearCommitted + " " + secondClearCommitted);
                    } else {
                        log("didSharedPrefsClear false == " + firstClearCommitted + " " + secondClearCommitted);
                    }

                    // ranFirstTime is written back after the clear; otherwise the next launch
                    // would show onboarding again to a user who has already seen it.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ranFirstTime", true).commit();

                }
            }

            // These fields are a snapshot taken at creation; routeLoggedInUser reads the link
            // state again from the current user instead of using them.
            twitterLinked = isTwitterLinked();
            facebookLinked = isFacebookLinked();

            FlurryAgent.logEvent("AppStarted");

            twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_fabric_login_button);
            headerText = (TextView) findViewById(R.id.signuplogin_text_header);
            signupButton = (Button) findViewById(R.id.signuplogin_signup_button);
            loginButton = (Button) findViewById(R.id.signuplogin_login_button);

            // The Facebook SDK is initialised before handleAppLinks and the Facebook login button,
            // both of which use it.
            FacebookSdk.sdkInitialize(getApplicationContext());

            handleAppLinks();

            // login manager will handle the author permission
            callbackManager = CallbackManager.Factory.create();

            facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login);
            facebookLoginButton.setReadPermissions(readPermissions);
            facebookLoginButton.setToolTipMode(LoginButton.ToolTipMode.AUTOMATIC);
            // Results reach this callback only after onActivityResult forwards them to
            // callbackManager, which it does only when loginType is 1.
            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {

                    // Setting loginType here keeps later activity results going to the Facebook
                    // handlers.
                    loginType = 1;
                    log("\nUser HAS logged in to FACEBOOK on successlistener\n");

                    // A fresh extras bundle is made here; saveFacebookProfile replaces it again
                    // before it fills in the signup extras.
                    signupExtras = new Bundle();
                    // requestFacebookProfile later reads the access token from this field, so the
                    // field must be set before the Parse login completes.
                    FirstLandingPageActivity.this.loginResult = loginResult;
                    // The Facebook token logs in the Parse user. A new user gets the Facebook
                    // profile saved on it, an existing one is routed on as after a Twitter login.
                    ParseFacebookUtils.logInInBackground(loginResult.getAccessToken(), new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            // A null user means the Parse login failed; nothing else happens and
                            // the screen stays on signup/login.
                            if (user == null) {
                                log("Facebook login to Parse failed = " + e);
                            } else if (user.isNew()) {
                                requestFacebookProfile();
                            } else {
                                routeLoggedInUser();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    log("onCancel");
                }

                @Override
                public void onError(final FacebookException error) {
                    log("Facebook onError = " + error.getMessage());
                }
            });

            // Clicking the Twitter button sets loginType to 2, so the activity result of the
            // Twitter sign-in is forwarded to this button rather than to Facebook's callback
            // manager.
            twitterLoginButton.setOnClickListener(twitterClickListener);

            twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(final Result<TwitterSession> result) {

                    // Keeps later activity results going to the Twitter button.
                    loginType = 2;
                    log("\nUser HAS logged in to TWITTER on success listener\n");

                    handleTwitterSession(result);

                }

                @Override
                public void failure(final TwitterException exception) {

                    log("EXCEPTION from twitter callback = " + exception.getMessage());
                }
            });

            forgotPasswordText = (TextView) findViewById(R.id.signuplogin_forgotpassword_textview_click);

            forgotPasswordText.setOnClickListener(forgotPasswordClickListener);

            // This is the starting state of the password reset controls: the link is shown, and
            // the e-mail field and reset button stay hidden until the link is clicked.
            forgotPasswordText.setVisibility(View.VISIBLE);

            forgotPasswordEmail = (EditText) findViewById(R.id.signuplogin_forgot_password_email_editText);

            forgotPasswordEmail.setVisibility(View.GONE);

            resetPasswordButton = (Button) findViewById(R.id.signuplogin_login_reset_password_button);

            resetPasswordButton.setVisibility(View.GONE);

            resetPasswordButton.setOnClickListener(resetPasswordClickListener);

            // The signup and login buttons open their own activities without finishing this one;
            // see the listeners near the end of the class.
            signupButton.setOnClickListener(signupClickListener);


            loginButton.setOnClickListener(loginClickListener);


        }
    }

    /**
     * returns the appLink that launched this application, the target URL will contain any
     * attributes listed on the App Link that we care about.
     */
    private void handleAppLinks() {

        try {

            // Looks for an App Link target URL in the intent that launched this activity; when one
            // is present, it is only logged.
            Uri targetUrl = bolts.AppLinks.getTargetUrlFromInboundIntent(FirstLandingPageActivity.this, FirstLandingPageActivity.this.getIntent());
            if (targetUrl != null) {
                Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
            } else {

                // With no inbound link, the Facebook SDK is asked asynchronously for deferred app
                // link data; data that arrives is only passed to logMessage.
                AppLinkData
                        .fetchDeferredAppLinkData(FirstLandingPageActivity.this, new AppLinkData.CompletionHandler() {
                                    @Override
                                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                                        if (appLinkData != null) {
                                            logMessage("deferred app link data received");
                                        }
                                    }
                                }
                        );

            }
        } catch (Exception e) {
            // Any exception from either lookup is caught, so app link handling does not stop
            // onCreate.
            log("Exception on runAppLinksCode = " + e.getMessage());
        }
    }

    /**
     * twitter log in callback
     *
     * @param result if not linked to parse yet, pull info we care about
     */
    private void handleTwitterSession(final Result<TwitterSession> result) {

        // There are two cases. With no Parse user, the Twitter session logs in or signs up a Parse
        // user; with a user already logged in, Twitter is linked to that user if it is not linked
        // yet.
        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser == null) {
            // retrieve auth token from twitter sso
            TwitterAuthToken authToken = result.data.getAuthToken();

            // create parseobject from the twitter session token
            String twitterIdString = String.valueOf(result.data.getUserId());

            // The Twitter screen name serves both as the screen name for the Parse login and as
            // the name later stored on a new user.
            String twitterUserName = result.data.getUserName();
            String authTokenString = authToken.token;
            String authTokenSecret = authToken.secret;

            log(" " + twitterIdString + " " + twitterUserName);

            String fullNameLocal = null;

            if (result != null && result.data != null && result.data.getUserName() != null) {
                fullNameLocal = result.data.getUserName();
            }
            final String finalFullNameLocal = fullNameLocal;


            // Parse finds or creates the user tied to this Twitter id and signs in with the token
            // and secret; the callback then tells new users from returning ones.
            ParseTwitterUtils.logIn(String.valueOf(result.data.getUserId()), result.data.getUserName(), authTokenString, authTokenSecret, new LogInCallback() {

                @Override
                public void done(final ParseUser user, final ParseException err) {

                    // No user means the login did not complete, and the user stays on this screen.
                    if (user == null) {
                        log("Uh oh. The user cancelled the Twitter login.");

                    } else if (user.isNew()) {
                        log("User signed up and logged in through Twitter!");
                        Toast.makeText(getApplicationContext(), "Now signed up with twitter, signed you in.", Toast.LENGTH_SHORT).show();
                        log("username = " + user.getUsername());
                        log("user twitter id = " + user.get("twitterId"));

                        // A new user gets the Twitter screen name under signupUniversity and a
                        // copy of the Parse username under screenName.
                        user.put("signupUniversity", finalFullNameLocal);

                        user.put("screenName", user.getString("username"));

                        // Routing waits for the save, but runs whether it succeeded or failed.
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                routeLoggedInUser();

                            }
                        });

                    } else {
                        log("User logged in through Twitter!");
                        Toast.makeText(getApplicationContext(), "Logged in with twitter.", Toast.LENGTH_SHORT).show();
                        log("username = " + user.getUsername());
                        log("user twitter id = " + user.get("twitterId"));

                        routeLoggedInUser();

                    }
                }
            }

            );
        } else {
            // else link twitter to current parse user
            if (!ParseTwitterUtils.isLinked(currentUser)) {

                // This overload takes the activity as the context for the Twitter authorisation it
                // performs before saving the link.
                ParseTwitterUtils.link(currentUser, FirstLandingPageActivity.this, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {

                        // Success is judged by checking the link on the current user, not by the
                        // exception; when the link did not take, nothing further happens.
                        if (ParseTwitterUtils.isLinked(ParseUser.getCurrentUser())) {

                            log("User NOT linked to twitter ");
                            Toast.makeText(getApplicationContext(), "Finished linking to twitter.", Toast.LENGTH_SHORT).show();
                            routeLoggedInUser();
                        }
                    }
                });
            } else {
                // Already linked: route straight away.
                routeLoggedInUser();
            }

        }
    }

    /**
     * routes the logged in user to the friend request screen, the map, or the signup screen of the linked account,
     * depending on which profile fields are set.
     */
    final void routeLoggedInUser() {

        // Expects a logged-in Parse user. Callers reach this only after a login, signup or link,
        // or after a non-null check in onResume.
        ParseUser currentParseUser = ParseUser.getCurrentUser();

        String username = currentParseUser.getUsername();
        String emailText = currentParseUser.getEmail();
        // A field counts as defined when it is non-null; an empty string still counts.
        boolean usernameDefined = (username != null);
        boolean emailDefined = (emailText != null);

        // The birthday is kept as a string in the university field, which is where
        // saveFacebookProfile writes it.
        String birthday = currentParseUser.getString("university");

        // The advert service starts for any user with an e-mail, whether or not the rest of the
        // profile is complete.
        if (emailDefined) {

            Intent advertService = new Intent();
            advertService.setAction("drunkmode.slvemedia.intent.to.be.confirmed.9823748923482hjekasfnsjdfmnm");
            advertService.setClass(getApplicationContext(), AdvertIntentService.class);
            startService(advertService);
        }

        boolean birthdayDefined = (birthday != null);


        long currentTimeZoneTime = System.currentTimeMillis();

        // 432000000 ms is 5 × 86,400,000 ms, or five days. A missing date of birth, or one later
        // than five days before now, is replaced from the birthday string. For example, a date of
        // birth stored as two days ago is rewritten, while one years in the past is left alone.
        if (currentParseUser.getDate("dateOfBirth") == null || ParseUser.getCurrentUser().getDate("dateOfBirth").getTime() > currentTimeZoneTime - 432000000L) {
            if (birthday != null) {
                boolean saveBirthdaySuccess = saveBirthday(birthday);
                log("did set birthday = " + saveBirthdaySuccess);
            }
        }


        // The profile counts as complete only when the username, e-mail and birthday string are
        // all set; otherwise the user goes to the signup screen for their linked account.
        if (usernameDefined && emailDefined && birthdayDefined) {

            //run service with intent to get installed contacts and advert status match from Parse
            Intent matchIntent = new Intent();
            matchIntent.setClass(getApplicationContext(), ContactsIntentService.class);
            // The contacts service starts with runSearchImmediately set to false for every
            // complete profile, before the next screen is chosen.
            matchIntent.putExtra("runSearchImmediately", false);
            startService(matchIntent);

            Date dateToLoginTo = currentParseUser.getDate("currentTimestamp");

            if (dateToLoginTo == null) {
                // if parse user has not set a current timestamp, send them to the friend request screen
                Intent friendRequestIntent = new Intent();
                friendRequestIntent.putExtra("isSignup", true);
                friendRequestIntent.putExtra("wherefrom", "signup");
                friendRequestIntent.setClass(getApplicationContext(), FriendRequestActivity.class);
                // REORDER_TO_FRONT brings a friend request screen already in the task to the front
                // instead of creating another one.
                friendRequestIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // finish() only marks this activity to close, so the following startActivity still
                // runs. Because isFinishing() is then true, onResume will not route again.
                FirstLandingPageActivity.this.finish();
                startActivity(friendRequestIntent);
                log(
                        "sending user with username email and birthday to ManageFriendsActivity they have a null " +
                                "current_timestamp date object");
            } else {
                // if parse user has set current timestamp, log them in to Maps
                Intent mapsIntent = new Intent();
                mapsIntent.setClass(getApplicationContext(), MapsActivity.class);
                FirstLandingPageActivity.this.finish();
                startActivity(mapsIntent);
                log(
                        "sending user with username email and birthday to MapsActivity, they have a current_timestamp date object");
            }

        } else {

            // Link state is read again here from the current user; these locals hide the fields
            // set in onCreate.
            boolean twitterLinked = ParseTwitterUtils.isLinked(currentParseUser);
            boolean facebookLinked = ParseFacebookUtils.isLinked(currentParseUser);

            // profile is incomplete, route them to the signup activity of their account type
            if (facebookLinked) {

                Intent facebookSignupIntent = new Intent();
                facebookSignupIntent.setClass(getApplicationContext(), SignupFacebookActivity.class);
                FirstLandingPageActivity.this.finish();
                startActivity(facebookSignupIntent);
            } else if (twitterLinked) {

                Intent twitterSignupIntent = new Intent();
                twitterSignupIntent.setClass(getApplicationContext(), SignupTwitterActivity.class);
                FirstLandingPageActivity.this.finish();
                startActivity(twitterSignupIntent);
            }

        }


    }

    /**
     * parses the birthday and stores it on the current user unless a stored date of birth lies more than five days
     * in the past. also updates the age, the drinking age flag and the time zone of the user.
     *
     * @param birthdayText - the string date format that we're setting on the client.
     * @return whether the date of birth was set
     */
    private boolean saveBirthday(String birthdayText) {

        boolean birthdaySet = false;

        // A string that cannot be parsed gives null, which skips every update below and returns
        // false.
        Date birthdayDate = DateUtils.parseDate(birthdayText);
        long currentTimeZoneTime = System.currentTimeMillis();

        if (birthdayDate != null) {

            // This is the same five-day rule as in routeLoggedInUser: a stored date of birth at or
            // before now minus 432000000 ms is kept. When called from there, this condition is
            // already false, so on that path the date is always written.
            if (ParseUser.getCurrentUser().getDate("dateOfBirth") != null && ParseUser.getCurrentUser().getDate("dateOfBirth").getTime() <= currentTimeZoneTime - 432000000L) {
                birthdaySet = false;
            } else {
                ParseUser.getCurrentUser().put("dateOfBirth", birthdayDate);
                birthdaySet = true;
            }

            log("date of birthday = " + birthdayDate);

            // Age is computed from the parsed birthday even when the stored date was kept, so the
            // Flurry age and the drinking age flag follow the birthday string.
            int age = DateUtils.getAge(birthdayDate);
            if (age > 0) {
                log("on startup age is being detemined " + age);
                FlurryAgent.setAge(age);
            }

            //update the drinking age flag only if it is already set as a boolean
            Object ageDrinkingAge = ParseUser.getCurrentUser().get("isDrinkingAge");

            // The flag is rewritten only when the user already holds a Boolean under
            // isDrinkingAge; a missing value, or one of any other type, stays as it is. An age of
            // 21 or more gives true, so 20 gives false.
            if (ageDrinkingAge != null && toBoolean(ageDrinkingAge) != null) {

                if (age >= 21) {
                    ParseUser.getCurrentUser().put("isDrinkingAge", true);
                } else {
                    ParseUser.getCurrentUser().put("isDrinkingAge", false);
                }
            }

            // The time zone id is stored whenever one is returned, regardless of the birthday
            // outcome.
            String timeZoneOffset = DateUtils.getTimeZoneId();

            if (timeZoneOffset != null && ParseUser.getCurrentUser() != null) {
                ParseUser.getCurrentUser().put("timeZone", timeZoneOffset);
            }

            // One background save sends the date of birth, the drinking age flag and the time zone
            // together; its result is not checked.
            ParseUser.getCurrentUser().saveInBackground();

        } else {
            birthdaySet = false;
        }

        // True only when dateOfBirth was put on the user.
        return birthdaySet;
    }

    /**
     * converts a object value to a boolean value
     *
     * @param objectValueToCheck the object to look to see if it matches a boolean true / false object
     * @return a Booelan object with a true / false value
     */
    private Boolean toBoolean(Object objectValueToCheck) {
        Boolean boolValue = null;

        try {
            if (objectValueToCheck != null) {
                // A non-Boolean value, such as the string true, makes the cast throw, and the
                // result is then null rather than a parsed value.
                boolValue = (Boolean) objectValueToCheck;
            }
        } catch (Exception e) {
            log("exception getting Boolean Object from Object");
            boolValue = null;
        }

        return boolValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        log("onActivityResult");
        log("\n\n\n onActivityResult \n requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data + "parseuser = " + ParseUser.getCurrentUser() + "current login = " + loginType);

        // Results are forwarded only while no Parse user is logged in; once one exists, every
        // result is ignored here.
        if (ParseUser.getCurrentUser() == null) {

            switch (loginType) {

                case 1:

                    // The Facebook callback manager passes the result to the login button's
                    // callback, which starts the Parse login.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    // ParseFacebookUtils receives the result only when a Parse user exists right
                    // after the callback manager has run.
                    if (ParseUser.getCurrentUser() != null) {

                        log("User NOT linked to twitter ");
                        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

                case 2:
                    // With loginType 2, the Twitter button completes its sign-in and calls the
                    // callback set in onCreate.
                    twitterLoginButton.onActivityResult(requestCode, resultCode, data);
                    break;

                default:

                    break;
            }
        }
    }

    /**
     * requests the facebook profile of the logged in facebook user
     */
    final void requestFacebookProfile() {
        // Uses the token held in loginResult, so this works only after the Facebook login callback
        // has stored it. The request runs asynchronously: a profile JSON goes on to
        // saveFacebookProfile, and a null one ends the flow.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                log("requesting facebook profile");
                if (jsonObject != null) {
                    log("json facebook = " + jsonObject);
                    saveFacebookProfile(jsonObject);
                } else {
                    log("jsonObject is null");
                }
            }
        });
        request.executeAsync();
    }

    /**
     * routes a user that is already logged in to parse
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause, so Facebook app events record each time this
        // screen comes to the front.
        AppEventsLogger.activateApp(getApplication());

        // A logged-in user is routed on every resume, including a return from the signup or login
        // activity. The isFinishing() check stops a second route once routeLoggedInUser has
        // already finished this activity.
        if (ParseUser.getCurrentUser() != null && !isFinishing()) {
            routeLoggedInUser();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(getApplication());

    }

    /**
     * forwards to the default implementation
     *
     * @param name
     * @param context
     * @param attrs
     * @return
     */
    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * starts the SDKs whose supported api levels, read from the parse config, contain the device api level
     */
    private synchronized void applySdkLevels(ParseConfig config) {

        // Each SDK is started only when its config list contains the device's API level. For
        // example, on API level 23 a list holding 23 starts the SDK, while an empty or missing
        // list does not.
        int deviceApiLevel = Build.VERSION.SDK_INT;

        // A missing key returns the given empty list, so in that case the SDK does not start.
        List apptientSdkLevels = config.getList("apptientSDKLevels", new ArrayList());
        List analyticsSdkLevels = config.getList("placedSDKApiLevels", new ArrayList());

        if (apptientSdkLevels != null && apptientSdkLevels.contains(deviceApiLevel)) {
            // Intialize apptient sdk only if supported sdk level
            initApptientSdk();
        }

        if (analyticsSdkLevels != null && analyticsSdkLevels.contains(deviceApiLevel)) {
            // Intialize placed sdk only if supported sdk level
            initPlacedSdk();
        }

    }

    /**
     * fetches the parse config in the background, the callback starts the supported SDKs
     */
    private synchronized void fetchParseConfig() {
        try {
            // Returns at once. parseConfigCallback runs when the fetch completes, so the SDKs
            // start after onCreate has moved on.
            ParseConfig.getInBackground(parseConfigCallback);

        } catch (Exception e) {
            log("parse config error when getting parse config for callbacks to launch SDK = " + e.getMessage());

        }
    }

    /**
     * Gets the Segments agent for this activity and registers it. It is called only from
     * applySdkLevels, when the device API level is listed under apptientSDKLevels, and any
     * exception is logged rather than thrown.
     */
    private synchronized void initApptientSdk() {
        try {
            SegmentsAgent segmentsAgent = SegmentsAgent.getInstance(FirstLandingPageActivity.this, "YOUR_SEGMENTS_APP_ID");
            segmentsAgent.register();
        } catch (Exception e) {
            log("Error for APPTIENT " + e.getMessage());
        }

    }

    /**
     * called from the facebook profile request, saves the profile fields on the parse user and then
     * opens the facebook signup screen
     *
     * @param jsonObject to deconstruct and bind to user and reflect
     */
    public void saveFacebookProfile(final JSONObject jsonObject) {

        // Runs after the Facebook Graph request. It expects the Parse user created by the Facebook
        // login and stops if there is none.
        ParseUser user = ParseUser.getCurrentUser();

        if (user == null) {
            log("parse user was null");
        } else {

            // optString with one argument returns an empty string for a missing key, so id and
            // gender are never null; birthday uses a null default, so a missing birthday can be
            // told apart.
            String facebookId = jsonObject.optString("id");
            String facebookBirthday = jsonObject.optString("birthday", null);
            String facebookGenderString = jsonObject.optString("gender");

            // The gender string is never null here, so Flurry always gets a value: 1 for male, 0
            // for female, and -1 for anything else, including an empty string.
            if (facebookGenderString != null)
            {
                String lowerCaseGender = facebookGenderString.toLowerCase();

                if (lowerCaseGender.equals("male") || lowerCaseGender.equals("female")) {
                    if (lowerCaseGender.equals("male")) {
                        FlurryAgent.setGender((byte) 1);
                    } else {
                        FlurryAgent.setGender((byte) 0);
                    }
                } else {
                    FlurryAgent.setGender((byte) -1);
                }
            }

            //set profile facebook id
            user.put("fbId", facebookId);
            // The Facebook id and the raw gender string are stored as given; an absent gender is
            // stored as an empty string.
            user.put("genderString", facebookGenderString);

            // These extras go to SignupFacebookActivity, where the value required credential marks
            // something the user still has to supply.
            signupExtras = new Bundle();

            // A birthday that is missing, or that DateUtils cannot format, leaves university unset
            // on the user; only a formatted birthday is stored.
            if (facebookBirthday == null) {
                signupExtras.putString("university", "required credential");
            } else {
                String formattedBirthday = DateUtils.formatBirthday(facebookBirthday);
                if (formattedBirthday == null) {
                    signupExtras.putString("university", "required credential");
                } else {
                    signupExtras.putString("university", formattedBirthday);
                    user.put("university", formattedBirthday);

                }
            }

            // The e-mail is filled in only when the user has none; an existing address is left as
            // it is and no email extra is added.
            if (user.getEmail() == null) {
                if (jsonObject.optString("email", null) == null) {
                    signupExtras.putString("email", "required credential");
                } else {
                    signupExtras.putString("email", jsonObject.optString("email"));
                    user.setEmail(jsonObject.optString("email"));
                }
            }

            // name is an empty string when absent, which gives an empty username below.
            fullName = jsonObject.optString("name");

            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(final ParseException e) {

                    // A username is derived from the name only after the profile save succeeds.
                    if (e == null) {

                        log("e is null");

                        ParseUser user = ParseUser.getCurrentUser();

                        // The username is the lowercased full name with its spaces removed; for
                        // example, Ann Lee becomes annlee.
                        String fullNameOriginal = fullName.toLowerCase();
                        String username = (fullNameOriginal.replaceAll(" ", ""));
                        log("username = " + username);
                        log("username original = " + fullNameOriginal);
                        user.setUsername(username.toLowerCase());

                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(final ParseException e) {

                                // A failure other than a taken username also opens the signup screen, where the
                                // username is entered again, as after the retry below.
                                if (e == null || e.getCode() != ParseException.USERNAME_TAKEN) {
                                    Intent facebookSignupIntent = new Intent();
                                    facebookSignupIntent.setClass(getApplicationContext(), SignupFacebookActivity.class);
                                    facebookSignupIntent.putExtra("wherefrom", "facebook");
                                    facebookSignupIntent.putExtras(signupExtras); //Optional parameters
                                    FirstLandingPageActivity.this.finish();
                                    FirstLandingPageActivity.this.startActivity(facebookSignupIntent);

                                } else if (e.getCode() == ParseException.USERNAME_TAKEN) {

                                    // username taken, append a random number
                                    Random r = new Random();
                                    // nextInt(100) gives a value from 0 to 99, so a taken annlee
                                    // is retried once as, for example, annlee42.
                                    int suffix = r.nextInt(100);
                                    ParseUser currentUser = ParseUser.getCurrentUser();
                                    currentUser.setUsername(fullName.toLowerCase().replaceAll(" ", "").concat(String.valueOf(suffix)).toLowerCase());

                                    // The signup screen opens after this second save whether it
                                    // succeeded or failed; there is no further retry.
                                    currentUser.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(final ParseException e) {

                                            Intent facebookSignupIntent = new Intent();
                                            facebookSignupIntent.setClass(getApplicationContext(), SignupFacebookActivity.class);
                                            facebookSignupIntent.putExtra("wherefrom", "facebook");
                                            facebookSignupIntent.putExtras(signupExtras); //Optional parameters
                                            FirstLandingPageActivity.this.finish();
                                            FirstLandingPageActivity.this.startActivity(facebookSignupIntent);
                                        }
                                    });
                                }
                            }
                        });
                    } else {

                        log("error saving " + e.getCode() + e.getMessage());
                        // When the profile save itself fails, a toast shows the reason and the
                        // user stays on this screen.
                        switch (e.getCode()) {

                            case ParseException.USERNAME_TAKEN:
                                log("Username is already taken.");
                                Toast.makeText(getApplicationContext(), "Username is already taken.", Toast.LENGTH_SHORT).show();
                                break;

                            case ParseException.EMAIL_TAKEN:
                                log("E-Mail address is already registered.");
                                Toast.makeText(getApplicationContext(), "E-Mail address is already registered.", Toast.LENGTH_SHORT).show();
                                break;

                            case ParseException.INVALID_EMAIL_ADDRESS:
                                log("E-mail address is invalid.");
                                Toast.makeText(getApplicationContext(), "Invalid e-mail address.", Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                Toast.makeText(getApplicationContext(), "Error, enter appropriate values for" + " corresponding field. " + e.getCode() + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                log("Error, enter appropriate values for corresponding field. " + e.getCode() + " " + e.getMessage());

                                break;
                        }
                    }
                }
            });

        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    final void log(String m) {
    }

    View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            log("\n signupbutton clicked \n");
            // This activity is not finished, so going back returns here, and onResume then routes
            // the user if a Parse user exists.
            startActivity(new Intent(FirstLandingPageActivity.this, DMSignupActivity.class));
        }
    };

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            log("\n \n loginbutton clicked \n \n");
            // As with the signup button, this screen stays in the back stack, and onResume routes
            // a user who has logged in.
            startActivity(new Intent(FirstLandingPageActivity.this, LoginActivity.class));
        }


    };

    /**
     * shows the e-mail field and the reset button for a forgotten password
     */
    View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            log("forgotPassword");

            // Swaps the link for the e-mail field and reset button; the reset callback swaps them
            // back after a successful request.
            forgotPasswordEmail.setVisibility(View.VISIBLE);

            forgotPasswordText.setVisibility(View.GONE);

            resetPasswordButton.setVisibility(View.VISIBLE);


        }
    };


    View.OnClickListener resetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            log("resetpassword clicked");

            // The entered address is lowercased before it is checked and sent.
            String emailEntered = forgotPasswordEmail.getText().toString().toLowerCase();

            // Only a non-empty address that matches Android's e-mail pattern is sent to Parse;
            // anything else shows an Invalid e-mail toast.
            if (emailEntered != null && emailEntered.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(emailEntered).matches()) {
                ParseUser.requestPasswordResetInBackground(emailEntered, new RequestPasswordResetCallback() {
                    @Override
                    public void done(final ParseException e) {

                        // On success the controls return to their starting state. On failure they
                        // stay open, so the address can be edited and sent again.
                        if (e == null) {

                            forgotPasswordEmail.setVisibility(View.GONE);

                            forgotPasswordText.setVisibility(View.VISIBLE);

                            resetPasswordButton.setVisibility(View.GONE);
                            log("valid e-mail");
                            Toast.makeText(getApplicationContext(), "Please check your e-mail for a forgot password email.", Toast.LENGTH_SHORT).show();

                        } else {
                            log("error on forgot password");
                            Toast.makeText(getApplicationContext(), "Error, message :" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            } else {
                log("invalid e-mail");
                Toast.makeText(getApplicationContext(), "Invalid e-mail.", Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Selects which SDK onActivityResult forwards to: 1 for Facebook, 2 for Twitter. It starts at
     * 1 and is changed by the Twitter button click and by the two login callbacks.
     */
    int loginType = 1;

    View.OnClickListener twitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            log("Login with twitter.");

            // Set on click, before the Twitter sign-in returns its activity result, so
            // onActivityResult forwards that result to the Twitter button.
            loginType = 2;

        }
    };

}
