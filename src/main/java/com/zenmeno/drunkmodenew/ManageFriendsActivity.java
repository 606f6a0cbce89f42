/*
 * Hosts the friends-management screen. It places a tabbed fragment, then loads friend data from a
 * cloud backend, the Facebook Graph API and a contacts service, and hands the results to its
 * fragments through a static FriendsDataStore and EventBus posts. Fragments ask for work by
 * posting FriendsActionRequest events, which handleFriendsAction routes to cloud calls for
 * searching, sending, accepting and denying requests; each callback builds a state object and
 * posts it according to the request's list type. The activity subscribes only between onStart and
 * onStop, stores the states it receives in the shared store, and saves contact lists as JSON in
 * default shared preferences so a later launch can reuse them. Linking a Facebook account saves
 * the user's Facebook id, which is later matched against friends' ids to find members.
 */
package com.zenmeno.drunkmodenew;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dialogs.fragment.DialogBuilder;
import com.android.dialogs.fragment.DialogFactory;
import com.android.dialogs.listener.DialogButtonListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONArrayCallback;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsDataList;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsDataContainer;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsStateHolder;
import com.zenmeno.drunkmodenew.managefriends.interfaces.UpdateDataForEachFragment;
import com.zenmeno.drunkmodenew.managefriends.store.FriendsDataStore;
import com.zenmeno.drunkmodenew.managefriends.model.ContactsResult;
import com.zenmeno.drunkmodenew.managefriends.model.EmptyState;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsFlag;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsRecord;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsResultData;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestResult;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.managefriends.model.ReadyFlag;
import com.zenmeno.drunkmodenew.managefriends.model.SearchResult;
import com.zenmeno.drunkmodenew.managefriends.model.SearchState;
import com.zenmeno.drunkmodenew.managefriends.model.ShareResult;
import com.zenmeno.drunkmodenew.managefriends.model.ShareState;
import com.zenmeno.drunkmodenew.managefriends.model.StatusMessage;
import com.zenmeno.drunkmodenew.managefriends.model.TrustedFriendsResult;
import com.zenmeno.drunkmodenew.managefriends.model.TrustedFriendsState;
import com.zenmeno.drunkmodenew.managefriends.slidingtabscolors.SlidingTabsFragment;
import com.zenmeno.drunkmodenew.services.ContactsIntentService;
import com.parse.ConfigCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves its fragments as data container, state holder and title sink through three interfaces
 * that all return the same static store. It is also the DialogButtonListener for dialogs built in
 * showParseDialog.
 */
public class ManageFriendsActivity extends AppCompatActivity implements DialogButtonListener,
		ManageFriendsDataContainer,
		ManageFriendsStateHolder, UpdateDataForEachFragment, Serializable {

	private static final String TAG = ManageFriendsActivity.class
			.getSimpleName();
	/**
	 * Read permissions requested by linkFacebookAccount when the current user is not yet linked;
	 * the list is built once when the class loads.
	 */
	private static final List<String> facebookPermissions = new ArrayList<String>() {
		{
			add("user_friends");
			add("public_profile");
			add("email");
		}
	};
	/**
	 * Set in onCreate after setupToolbar; updateTitle and onFragmentStart check for null so calls
	 * that arrive before then do nothing.
	 */
	private TextView headerTextView;
	/**
	 * Static, so it outlives any single activity instance in the process: a recreated activity
	 * finds the existing store and skips building a new one in onCreate. onEvent(FriendsDataStore)
	 * can replace it wholesale.
	 */
	static FriendsDataStore friendsStore;
	/**
	 * Also static. It is set once the contacts service has been launched because no saved address
	 * book existed, so later creations in the same process skip the saved-data check in onCreate.
	 */
	static boolean contactsServiceStarted = false;
	private Toolbar toolbar;
	/**
	 * Filled lazily by onCreate and by each save and load method, so those methods still work if
	 * one of them runs first.
	 */
	private SharedPreferences sharedPreferences;
	private Button shareButton;

	private ShareActionProvider shareActionProvider;

	/**
	 * Derived in onCreate from the launch intent; fromService, isSignup and fromMap pick the
	 * starting tab and steer up and back navigation.
	 */
	private boolean fromService, pendingFlag, isSignup, fromMap;
	/**
	 * Holds the last dialog shown by showParseDialog; it is left unchanged when showing throws.
	 */
	private DialogFragment currentDialog;
	private TwitterLoginButton twitterLoginButton;

	/**
	 * Bound to the share button in onCreate. Users linked to Facebook get an app invite; all
	 * others get a chooser that lists messaging apps first.
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
				inviteFacebookFriends();
			} else {
				shareToMessagingApps();
			}
		}
	};

	/**
	 * Attached to the menu's share provider. It returns false and does nothing else, so launching
	 * the chosen target is left to the provider.
	 */
	ShareActionProvider.OnShareTargetSelectedListener shareTargetListener = new ShareActionProvider.OnShareTargetSelectedListener() {
		@Override
		public boolean onShareTargetSelected(ShareActionProvider source,
				Intent intent) {
			return false;
		}
	};

	/**
	 * Starts ContactsIntentService with runSearchImmediately set. onCreate calls it only on a
	 * fresh start, before the saved-address-book check.
	 */
	private ComponentName startContactsService() {
		Intent contactsService = new Intent();
		contactsService
				.setClass(getApplicationContext(), ContactsIntentService.class);
		contactsService.putExtra("runSearchImmediately", true);
		return startService(contactsService);
	}

	/**
	 * Reads the app link from remote config and opens the Facebook app invite dialog. A failed
	 * fetch or a null config falls back to the config cached on the device. When
	 * AppInviteDialog.canShow() is false, nothing is shown and the user gets no message.
	 */
	final void inviteFacebookFriends() {
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(ParseConfig config, ParseException exception) {
				ParseConfig parseConfig;
				if (exception == null && config != null) {
					parseConfig = config;
				} else {
					// fall back to the cached config
					parseConfig = ParseConfig.getCurrentConfig();
				}
				String appLinkUrl = parseConfig
						.getString("facebookAppLinkUrl");
				boolean canPresentFacebookShare = AppInviteDialog.canShow();

				if (canPresentFacebookShare == true) {
					AppInviteContent content = new AppInviteContent.Builder()
							.setApplinkUrl(appLinkUrl).build();
					AppInviteDialog.show(ManageFriendsActivity.this, content);
				}
			}
		});

	}

	/**
	 * Order matters here. The flags read from the intent must be set before the tab fragment is
	 * built, and the toolbar and header must exist before fragments call updateTitle. friendsStore
	 * must also exist before loadFacebookFriends and the address-book check read it. The fragment
	 * is added only on a fresh start, because after a restore the fragment manager brings it back
	 * itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.overridePendingTransition(R.anim.scale_from_corner,
				R.anim.scale_to_corner);
		final Intent intent = getIntent();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// isSignup can come from either this boolean extra or a "signup" substring in wherefrom
		// below; either one is enough to set it.
		if (intent.getBooleanExtra("isSignup", false)) {
			isSignup = true;
		} else {
			isSignup = false;
		}

		// wherefrom is matched loosely: "service" must match exactly, while "signup" and "map" are
		// substring tests, so a single value can set several flags.
		if (intent.getStringExtra("wherefrom") != null) {
			String wherefrom = intent.getStringExtra("wherefrom");
			if (wherefrom.equals("service")) {
				fromService = true;
			}
			if (wherefrom.contains("signup")) {
				isSignup = true;
			}

			if (wherefrom.contains("map")) {
				fromMap = true;
			}

		}

		if (ParseUser.getCurrentUser() != null) {
			ParseUser.getCurrentUser();
		}
		setContentView(R.layout.add_buddies_activity_main);

		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}

		if (savedInstanceState == null) {

			logEvent("ManageFriendsActivityStarted");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentReplace = fragmentManager
					.beginTransaction();
			SlidingTabsFragment slidingTabsFragment = new SlidingTabsFragment();
			Bundle bundle = new Bundle();

			// Later puts overwrite earlier ones. With wherefrom "signup map", isSignup sets tab 1
			// and then fromMap sets tab 0, so the map flag wins. With no flag set, the bundle
			// stays empty and the fragment picks its own default.
			if (fromService) {
				bundle.putInt("fragment_number_from_tabs", 1);
			}
			if (isSignup) {
				bundle.putInt("fragment_number_from_tabs", 1);
			}
			if (fromMap) {
				bundle.putInt("fragment_number_from_tabs", 0);
			}
			slidingTabsFragment.setArguments(bundle);
			fragmentReplace.replace(R.id.sample_content_fragment,
					slidingTabsFragment);
			fragmentReplace.commit();
			// Runs on each fresh start. It is separate from the guarded start further down, which
			// passes runSearchImmediately as false.
			startContactsService();
		} else {
			logEvent("ManageFriendsActivityResumed");

		}

		setupToolbar();
		headerTextView = (TextView) findViewById(R.id.manage_friends_toolbar_header);

		// Only the first creation in the process builds the store. For a user already linked to
		// Facebook, a FriendsFlag is posted; onEvent(FriendsFlag) reacts by calling
		// linkFacebookAccount, which for a linked user just reloads friends.
		if (friendsStore == null) {
			friendsStore = new FriendsDataStore();
			ParseUser parseUser = ParseUser.getCurrentUser();
			if (parseUser != null && ParseFacebookUtils.isLinked(parseUser)) {
				FriendsFlag event = new FriendsFlag();
				event.setEnabled(true);
				EventBus.getDefault().post(event);
			}
		}

		// The pending list is fetched here and again from onResume each time the activity returns
		// to the foreground.
		requestPendingUsernames();

		loadFacebookFriends();

		shareButton = (Button) findViewById(R.id.manage_friends_button_share_drunk_mode);

		shareButton.setText(getResources().getString(
				R.string.share_drunk_mode_manage_friends_button_label));

		shareButton.setOnClickListener(shareClickListener);

		// If an earlier run saved contacts, they are posted and put in the store without starting
		// the service. Only when nothing is saved does the service run, and the static flag then
		// prevents further starts in this process.
		if (!contactsServiceStarted) {
			FriendsScreenState addressBookState = loadAddressBookData();
			if (addressBookState == null) {
				logMessage("about to launch ContactsIntentService");
				Intent contactsService = new Intent();
				contactsService.setClass(getApplicationContext(),
						ContactsIntentService.class);
				contactsService.putExtra("runSearchImmediately", false);
				startService(contactsService);

				contactsServiceStarted = true;
			} else {
				EventBus.getDefault().post(addressBookState);
				if (friendsStore != null) {
					friendsStore.setAddressBookState(addressBookState);
				}
				contactsServiceStarted = false;
			}
		}

		// Launches from sign-up fetch the welcome dialog's text from the backend; see
		// showNewUserDialog.
		if (isSignup) {
			showNewUserDialog();
		}

		// An empty parameter map; fetchTrustedUsers also accepts null and substitutes an empty
		// map.
		HashMap<String, String> cloudParams = new HashMap<String, String>();
		fetchTrustedUsers(cloudParams);

		// Users linked to Facebook get different button text and a blue selector. setBackground
		// exists from API 16. On API 21 and above both branches run, and the second, theme-aware
		// getDrawable call sets the final background. Below API 16 the default background stays.
		if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
			shareButton.setText(getResources().getString(
					R.string.share_drunk_mode_manage_friends_facebook));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				shareButton.setBackground(getResources().getDrawable(
						R.drawable.selector_button_blue));
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				shareButton.setBackground(getResources().getDrawable(
						R.drawable.selector_button_blue, null));
			}

		}
	}

	/**
	 * Every event goes through logFlurryEvent, which attaches the user's object id when one is
	 * known.
	 */
	protected void logEvent(String eventName) {
		logFlurryEvent(eventName, new HashMap<String, String>());
	}

	/**
	 * Logs a Flurry event, adding the current user's object id when there is
	 * one.
	 */

	private void logFlurryEvent(String eventName, HashMap<String, String> map) {
		// A null map is replaced with a new one, so callers may pass null; a non-null map is
		// modified in place.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		if (ParseUser.getCurrentUser() != null) {
			if (ParseUser.getCurrentUser().getObjectId() != null) {
				map.put("user", ParseUser.getCurrentUser().getObjectId());
			}
		}
		FlurryAgent.logEvent(eventName, map);
	}

	/**
	 * Fetches the first DialogParameters row named for this screen and shows it on the main
	 * looper. If no row is found, or the query fails in any other way, it only logs and no dialog
	 * appears.
	 */
	private void showNewUserDialog() {

		ParseQuery<ParseObject> query = ParseQuery
				.getQuery("DialogParameters");

		query.whereEqualTo("dialogName", "newUserDialogManageFriends");

		query.getFirstInBackground(new GetCallback<ParseObject>() {

			@Override
			public void done(final ParseObject parseObject, ParseException e) {
				if (e == null) {
					logMessage("QUERY IS NOT NULL" + parseObject);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							logMessage("signup new dialog posting");
							showParseDialog(parseObject,
									"newUserDialogManageFriends");
						}
					});
				} else {
					logMessage("Exceptiomn when Requesting DialogParameters parseObject = "
							+ e.getMessage());
				}
			}

		});

	}

	/**
	 * Only the first toolbar found is adopted as the action bar. Later calls return the cached
	 * toolbar, and the method returns null when the layout has none.
	 */
	protected Toolbar setupToolbar() {
		// Lookup the Toolbar widget defined in the layout file
		Toolbar toolbar = (Toolbar) findViewById(R.id.manage_friends_toolbar_id);
		// Set the toolbar to serve as the ActionBar
		if (this.toolbar == null && toolbar != null) {
			this.toolbar = toolbar;
			setSupportActionBar(this.toolbar);
		}
		return this.toolbar;
	}

	/**
	 * The share intent is built once here, so its text carries the username as it was when the
	 * menu was created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_manage_friends, menu);
		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_provider_custom);
		// Fetch and store ShareActionProvider
		shareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(item);
		// Attach an intent to this ShareActionProvider
		shareActionProvider.setShareIntent(createShareIntent());
		shareActionProvider
				.setOnShareTargetSelectedListener(shareTargetListener);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Pressing up after a sign-up launch finishes this screen and opens MapsActivity instead of
	 * the declared parent. Otherwise NavUtils decides whether up must rebuild a task stack or can
	 * return within the current task.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (isSignup) {
				final Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MapsActivity.class);
				finish();
				startActivity(intent);

			} else {
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					// This activity is NOT part of this app's task, so
					// create a new task when navigating up, with a synthesized
					// back stack.
					TaskStackBuilder.create(this)

					// Add all of this activity's parents to the back stack
					.addNextIntentWithParentStack(upIntent)

					// Navigate up to the closest parent
							.startActivities();
				} else {
					// This activity is part of this app's task, so simply
					// navigate up to the logical parent activity.
					NavUtils.navigateUpTo(this, upIntent);
				}
			}
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent carrying getShareText. Both the menu provider and
	 * shareToMessagingApps use it.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
		shareIntent.setType("text/plain");
		return shareIntent;
	}

	/**
	 * Replaces the usernamePlaceholder token in the share string resource with the current
	 * username. It needs a logged-in user, since getCurrentUser() is dereferenced directly.
	 */
	private String getShareText() {
		String usernameString = ParseUser.getCurrentUser().getUsername();
		return getResources().getString(
				R.string.share_drunk_mode_drunkmode_link).replace(
				"usernamePlaceholder", usernameString);
	}

	/**
	 * Builds a chooser over the plain share intent. It adds, as EXTRA_INITIAL_INTENTS, one
	 * LabeledIntent per installed target whose package name contains one of the listed substrings.
	 * Android puts initial intents at the front of the chooser, so those apps appear first; other
	 * targets still appear through the base intent.
	 */
	final void shareToMessagingApps() {

		Intent shareIntent = createShareIntent();

		PackageManager packageManager = getPackageManager();

		Intent packageManagerIntent = Intent.createChooser(shareIntent,
				"Send Drunk Mode to your friends with...");

		// Our new intents
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		// Get a list of all the apps that can handle the share intent
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
				shareIntent, 0);

		for (int i = 0; i < resolveInfos.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resolveInfos.get(i);
			String packageName = ri.activityInfo.packageName;

			// A plain substring test on the package name, so any package containing one of these
			// fragments is included.
			if (packageName.contains("twitter") || // check if app is twitter,
													// facebook, mms,
													// whatsapp...
					packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.talk")
					|| packageName.contains("whatsapp")
					|| packageName.contains("orca")
					|| packageName.contains("groupme")) {
				// Each matching target gets its own explicit intent bound to that activity, with a
				// fresh copy of the share text, wrapped with the target's label and icon.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getShareText());
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(packageManager), ri.icon));
			}
		}

		// add list to chooser intent
		packageManagerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList
				.toArray(new LabeledIntent[intentList.size()]));
		startActivity(packageManagerIntent);

	}

	/**
	 * Formats backend dialog text. Each segment containing " - " becomes a bulleted block, and
	 * every other segment becomes a plain line. For input split from "Intro--Tips: a - b", the
	 * segments are "Intro" and "Tips: a - b". The first gives "Intro\n"; the second gives "\n-
	 * Tips: a\n- b\n\n".
	 */
	private String formatDialogMessage(String[] split) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String str : split) {
			if (str.contains(" - ")) {
				// split takes a regex, but " - " has no special characters, so it splits on the
				// literal text. A segment that ends in " - " loses its empty trailing piece,
				// because split drops trailing empty strings.
				String[] lineSplit = str.split(" - ");
				int pieceCount = lineSplit.length;
				for (int c = 0; c < pieceCount; c++) {
					String finalString = lineSplit[c];
					stringBuilder.append("\n");
					stringBuilder.append("- ");
					stringBuilder.append(finalString);
					if (c == pieceCount - 1) {
						stringBuilder.append("\n\n");
					}
				}
			} else {
				stringBuilder.append(str);
				stringBuilder.append("\n");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Builds a dialog from a backend row. Title, message and both main button labels are required;
	 * the neutral button is optional. The method returns true whenever those fields exist, even if
	 * showing the dialog then throws. It returns false for a null row or missing fields.
	 */
	private boolean showParseDialog(ParseObject parseObject, String dialogName) {

		if (parseObject == null) {
			return false;
		}

		final String title = parseObject.getString("title");
		final String message = parseObject.getString("message");

		String[] emailMessageSplit;

		// The message is split on "--" into segments before formatting. A null message leaves
		// finalMessage null, so the required-field check below fails.
		if (message != null) {
			emailMessageSplit = message.split("--");
		} else {
			emailMessageSplit = null;
		}

		String finalMessage = null;

		if (emailMessageSplit != null) {
			finalMessage = formatDialogMessage(emailMessageSplit);
		}
		if (finalMessage == null) {
			finalMessage = parseObject.getString("message");
		}

		final String positiveButtonText = parseObject
				.getString("positiveButtonText");
		final String negativeButtonText = parseObject
				.getString("negativeButtonText");
		final String neutralButtonText = parseObject
				.getString("neutralButtonText");

		// Any code that is zero or negative maps to -99. Button clicks come back through the
		// DialogButtonListener methods carrying this code.
		final int requestCode = parseObject.getInt("requestCodeInt");

		int requestCodeInt;

		if (requestCode > 0) {
			requestCodeInt = requestCode;
		} else {
			requestCodeInt = -99;
		}

		if (title != null && finalMessage != null && positiveButtonText != null
				&& negativeButtonText != null) {
			DialogBuilder builder = DialogFactory
					.createBuilder(ManageFriendsActivity.this,
							getSupportFragmentManager())
					.setTitle(title).setMessage(finalMessage)
					.setPositiveButtonText(positiveButtonText)
					.setNegativeButtonText(negativeButtonText)
					.setRequestCode(requestCodeInt);

			if (neutralButtonText != null) {
				builder.setNeutralButtonText(neutralButtonText);
			}
			try {
				currentDialog = builder.show();
			} catch (Exception e) {
				// the dialog could not be shown; ignore
			}

			return true;
		} else {
			logMessage("Some values were null " + title
					+ parseObject.getString("message") + positiveButtonText
					+ negativeButtonText + neutralButtonText + requestCodeInt);
			return false;
		}

	}

	/**
	 * Returns null instead of throwing when the index holds something that is not a JSON object,
	 * so callers can skip bad entries.
	 */
	private JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {

		JSONObject jsonObject = null;

		try {
			jsonObject = jsonArray.getJSONObject(index);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		return jsonObject;

	}

	/**
	 * Requires friendsStore to be set. A cached Facebook result that has JSON is reposted instead
	 * of calling the Graph API again. Otherwise the friends request runs asynchronously and builds
	 * one ManageFriendsData per friend, with name and picture URL. It then publishes the result
	 * and asks the backend which of those friends are members.
	 */
	final void loadFacebookFriends() {
		if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()) == false) {
			logMessage("current user is not linked");
		} else {
			logMessage("current user is linked to facebook");

			if (friendsStore.getFacebookResult() != null
					&& friendsStore.getFacebookResult().getJsonResults() != null) {
				logMessage("will not be searching for facebook friend since we already have data");
				EventBus.getDefault().post(friendsStore.getFacebookResult());
			} else {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				try {
					GraphRequest request = GraphRequest.newMyFriendsRequest(
							accessToken, new GraphJSONArrayCallback() {
								@Override
								public void onCompleted(JSONArray jsonArray,
										GraphResponse response) {

									// A null array, as after a failed Graph request, and an empty
									// array both end with a log line only, so no result is posted.
									if (jsonArray != null) {
										ArrayList<JSONObject> jsonResults = new ArrayList<JSONObject>();
										ArrayList<ManageFriendsData> finalList = new ArrayList<ManageFriendsData>();
										int jsonArrayLength = jsonArray.length();
										for (int i = 0; i < jsonArrayLength; i++) {
											JSONObject jsonObject = getJsonObjectAt(
													jsonArray, i);
											if (jsonObject != null) {
												jsonResults.add(jsonObject);
											}
										}

										// The collected friend ids are kept as the result's
										// usernames; fetchFacebookDrunkUsers sends them to the
										// backend as facebookIds.
										final FriendsResultData facebookResult = new FriendsResultData();
										facebookResult.setJsonResults(jsonResults);

										ArrayList<String> arrayListOfIds = new ArrayList<String>();
										int jsonResultsSize = jsonResults
												.size();
										for (int i = 0; i < jsonResultsSize; i++) {
											ManageFriendsData data = new ManageFriendsData();
											final String id = jsonResults.get(i)
													.optString("id");
											String name = jsonResults.get(i)
													.optString("name");
											if (name != null) {
												data.setName(name);
											}

											if (id != null) {
												String getURLWithFbId = getFacebookPictureUrl(id);
												data.setFbIDString(id,
														getURLWithFbId);
												arrayListOfIds.add(id);
											}
											finalList.add(data);
										}

										if (finalList.isEmpty() == false) {
											facebookResult
													.setJsonResults(jsonResults);
											facebookResult
													.setUsernames(arrayListOfIds);
											facebookResult.setFriends(finalList);

											ShareState shareState = new ShareState();
											shareState.setFriends(finalList);
											shareState.setDone(true);
											shareState
													.setShareResult(ShareResult.Facebook_share);

											// Posting goes through the main looper, while
											// fetchFacebookDrunkUsers below stores the same result
											// synchronously before its cloud call.
											postFriendsResultOnMain(facebookResult);

											logMessage("facebook stuff = "
													+ facebookResult);

											fetchFacebookDrunkUsers(facebookResult);

										} else {
											logMessage("list was empty size = "
													+ jsonArray.length()
													+ " response was "
													+ response);
										}

									} else {
										logMessage(
												"jsonarray = null \n graph response = "
														+ response);
									}
								}
							});

					request.executeAsync();

				} catch (ClassCastException e) {
					logMessage("exception e = " + e.getMessage());
				}
			}

		}
	}

	/**
	 * Delivered on the posting thread. A FriendsFlag with enabled set to true starts linking, or
	 * just reloads friends if the user is already linked.
	 */
	public void onEvent(final FriendsFlag event) {
		if (event != null && event.isEnabled() == true) {
			logMessage("FBLoginEvent called");
			linkFacebookAccount();
		}
	}

	public void onEvent(final ReadyFlag event) {
		if (event != null && event.isEnabled() == true) {

			logMessage("TWLoginEvent called");
		}
	}

	// helper methods
	private void linkFacebookAccount() {

		// Linking runs in stages. It links with read permissions, requests the user's own Graph
		// profile, saves the profile's id as "fbId" on the user, and then reloads friends on the
		// main looper. matchFacebookUsers later compares friends' ids against this field. A null
		// profile stops the chain without saving anything.
		logMessage("linkUserToFacebookCalled");

		ParseUser parseUser = ParseUser.getCurrentUser();
		if (ParseFacebookUtils.isLinked(parseUser) == true) {
			logMessage("linkUserToFacebookCalled user is linked");
			// loads facebook account friends
			loadFacebookFriends();
		} else {
			// Setting step 1 makes onActivityResult hand the login result to ParseFacebookUtils,
			// which the link call needs in order to complete.
			resetPendingLoginStep();

			try {
				ParseFacebookUtils.linkWithReadPermissionsInBackground(
						parseUser, ManageFriendsActivity.this,
						facebookPermissions, new SaveCallback() {
							@Override
							public void done(ParseException ex) {
								if (ex == null) {

									if (ParseFacebookUtils
											.isLinked(ParseUser.getCurrentUser()) == true) {
										logMessage("successfully linked");

										GraphRequest request = GraphRequest
												.newMeRequest(
														AccessToken
																.getCurrentAccessToken(),
														new GraphJSONObjectCallback() {
															@Override
															public void onCompleted(
																	final JSONObject graphJSONObject,
																	GraphResponse response) {
																if (graphJSONObject == null) {
																	return;
																}

																ParseUser parseUser = ParseUser
																		.getCurrentUser();
																String fbId = graphJSONObject
																		.optString("id");
																
																if (fbId != null) {
																	parseUser
																			.put("fbId",
																					fbId);
																	parseUser
																			.saveInBackground(new SaveCallback() {
																				@Override
																				public void done(
																						ParseException ex) {
																					if (ex == null) {
																						new Handler(
																								Looper.getMainLooper())
																								.post(new Runnable() {
																									@Override
																									public void run() {
																										logMessage("graphListUsers posting");
																										loadFacebookFriends();
																									}
																								});
																					} else {
																						logMessage("error = "
																								+ ex.getCode()
																								+ ex.getMessage());
																					}
																				}
																			});
																}
															}
														});
										request.executeAsync();
									} else {
										// Reached when the link call reports success but the user
										// is still not linked.
										Toast.makeText(
												getApplicationContext(),
												"Could not authenticate your account. Another account may be linked to this Facebook ID.",
												Toast.LENGTH_LONG).show();
										logMessage("error linking to fb = ");
									}
								} else {
									// Every link error other than ACCOUNT_ALREADY_LINKED is
									// dropped without telling the user.
									if (ex.getCode() == ParseException.ACCOUNT_ALREADY_LINKED) {
										Toast.makeText(
												getApplicationContext(),
												"Another account is already linked to this facebook ID.",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
			} catch (Exception e) {
				logMessage("exception e = " + e.getMessage());
			}
		}
	}

	/**
	 * Chooses where onActivityResult sends results: 1 for Facebook linking, 2 for the Twitter
	 * login button. inviteClickListener sets it to 2, and resetPendingLoginStep sets it back to 1.
	 */
	int pendingLoginStep = 1;

	View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pendingLoginStep = 2;
		}
	};

	private void resetPendingLoginStep() {
		pendingLoginStep = 1;
	}

	/**
	 * The store write and the post both run on the main looper, in that order, so subscribers that
	 * read the store during the post already see the new state.
	 */
	private void postShareStateOnMain(final ShareState shareState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				logMessage("UI thread  graphListUsers posting  " + shareState);
				friendsStore.setShareState(shareState);
				EventBus.getDefault().post(shareState);
			}
		});
	}

	/**
	 * Unlike postShareStateOnMain, the post happens before the store write here.
	 */
	private void postFriendsResultOnMain(final FriendsResultData friendResult) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				logMessage("postFbEventToMainThread + FBGraphUsersRetrievedEvent + UI thread  graphListUsers posting");
				EventBus.getDefault().post(friendResult);
				friendsStore.setFacebookResult(friendResult);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Arrives on the posting thread; the store write is deferred to the main looper.
	 */
	public void onEvent(final EmptyState emptyState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				logMessage("manageFriendsUpdateEvent posting");
				friendsStore.setEmptyState(emptyState);
			}
		});
	}

	/**
	 * Only logs, and only when the header view exists; updateTitle is what sets the header text.
	 */
	@Override
	public void onFragmentStart(String headerText) {
		if (headerTextView != null) {
			logMessage("onFragmentStart Triggered");
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		logMessage("onNegativeButtonClicked requestCode = " + requestCode);
		switch (requestCode) {
		case 100: {
			break;
		}
		default: {
			logMessage("default neg");
			break;
		}
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

		switch (requestCode) {

		}
	}

	/**
	 * Registration here pairs with unregister in onStop, so events posted while the activity is
	 * stopped are not delivered to it. greenrobot EventBus throws if the same object registers
	 * twice, and this pairing keeps that from happening.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Facebook app events are activated here and deactivated in onPause. The pending list is
	 * fetched again on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		refreshPendingRequests();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Builds the same request as requestPendingUsernames and routes it through
	 * handleFriendsAction, which calls the getPendingRequestsAsUserObjects cloud function.
	 */
	private void refreshPendingRequests() {
		FriendsActionRequest request = new FriendsActionRequest();
		request.setAction(FriendsAction.Get_Usernames_In_Request_List);
		request.setListType(FriendsListType.PendingRequestsEvent);
		handleFriendsAction(request);
	}

	/**
	 * Stores the Graph result, then asks the getAllFacebookUsers cloud function which friend ids
	 * belong to members. A non-empty list goes to matchFacebookUsers; an empty or null list, and
	 * any error, only logs.
	 */
	private void fetchFacebookDrunkUsers(
			final FriendsResultData facebookResult) {
		friendsStore.setFacebookResult(facebookResult);
		HashMap<String, Object> searchCloudParams = new HashMap<String, Object>();
		searchCloudParams.put("facebookIds", facebookResult.getUsernames());
		try {
			ParseCloud.callFunctionInBackground("getAllFacebookUsers",
					searchCloudParams, new FunctionCallback<List<ParseUser>>() {
						@Override
						public void done(List<ParseUser> parseUsers,
								ParseException parseException) {
							handleMatchedUsers(parseUsers, parseException);
						}

						private void handleMatchedUsers(
								List<ParseUser> parseUsers,
								ParseException parseException) {
							if (parseException == null) {
								if (parseUsers != null
										&& parseUsers.isEmpty() == false) {
									matchFacebookUsers(parseUsers,
											facebookResult, true);
								} else {
									logMessage("returned null or empty for facebook users");
								}
							} else {
								logMessage(
										"there was an error looking for drunkmode users on facebook "
												+ parseException.getMessage());
								logMessage("ERROR" + "\t"
										+ parseException.getMessage());
							}
						}
					});
		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}
	}

	/**
	 * Builds a Graph picture URL by replacing placeHolder with the id; for id 42, the path segment
	 * placeHolder becomes 42.
	 */
	private String getFacebookPictureUrl(final String id) {
		String httpPictureCall = "https://graph.facebook.com/placeHolder/picture?type=large&return_ssl_resources=1";
		httpPictureCall = httpPictureCall.replace("placeHolder", id);
		logMessage("getURLWithFbId = " + httpPictureCall);
		return httpPictureCall;
	}

	/**
	 * Matches backend users with Graph friends by comparing each user's saved "fbId" with every
	 * friend id, scanning users times friends; 3 users and 200 friends make 600 comparisons. A
	 * match takes the display name from the Graph entry and the username from the backend. An
	 * empty match list posts nothing. Otherwise the ShareState is stored now and stored again when
	 * it is posted on the main looper.
	 */
	private void matchFacebookUsers(List<ParseUser> parseUsers,
			FriendsResultData facebookResult, boolean fetchedFromServer) {

		ArrayList<ManageFriendsData> finalList = new ArrayList<ManageFriendsData>();
		ShareState finalShareState = new ShareState();

		int parseUsersSize = parseUsers.size();

		int jsonResultsSize = facebookResult.getJsonResults().size();

		for (int i = 0; i < parseUsersSize; i++) {

			ManageFriendsData data = new ManageFriendsData();

			for (int j = 0; j < jsonResultsSize; j++) {
				final String fromFBtheID = facebookResult.getJsonResults()
						.get(j).optString("id");
				final String fbIDfromParse = parseUsers.get(i).getString(
						"fbId");

				if (fromFBtheID != null && fbIDfromParse != null) {
					if (fromFBtheID.equals(fbIDfromParse)) {

						String getURLWithFbId = getFacebookPictureUrl(fbIDfromParse);
						data.setFbIDString(fbIDfromParse, getURLWithFbId);
						String name = facebookResult.getJsonResults().get(j)
								.optString("name");

						String username = parseUsers.get(i).getUsername();
						data.setName(name);
						logMessage("users that match = " + name + " "
								+ username + " fromFBtheID = " + fromFBtheID
								+ " fbIDfromParse = " + fbIDfromParse);

						data.setUsername(username);
						finalList.add(data);
					}

				}

			}
		}

		if (finalList.isEmpty() == false) {
			finalShareState.setFriends(finalList);
			finalShareState.setShareResult(ShareResult.Facebook_share);
			finalShareState.setJsonResults(facebookResult.getJsonResults());
			friendsStore.setShareState(finalShareState);
			postShareStateOnMain(finalShareState);
		}
	}

	/**
	 * Turns trusted users into list rows. A missing username becomes "unknown", and a missing
	 * email stays unset. The state is stored and then posted on the main looper.
	 */
	private void runAfterTrustedFriends(final List<ParseUser> parseUsers,
			boolean fetchedFromServer) {
		logMessage("runCodeAfterGettingTrustedFriends = " + parseUsers);
		ArrayList<ManageFriendsData> finalList = new ArrayList<ManageFriendsData>();

		int trustedSize = parseUsers.size();

		for (int i = 0; i < trustedSize; i++) {
			ManageFriendsData data = new ManageFriendsData();
			String username = parseUsers.get(i).getUsername();
			if (username != null) {
				data.setUsername(username);
			} else {
				data.setUsername("unknown");
			}

			String email = parseUsers.get(i).getEmail();
			if (email != null) {
				data.setEmail(email);
			}

			finalList.add(data);
		}

		final TrustedFriendsState trustedState = new TrustedFriendsState();
		trustedState.setFriends(finalList);
		trustedState.setLoaded(true);
		trustedState
				.setResult(TrustedFriendsResult.Successfully_retrieved_trusted_users);
		logMessage("trusted friends eveny = " + trustedState.getFriends());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				friendsStore.setTrustedState(trustedState);
				EventBus.getDefault().post(trustedState);
			}
		});

	}

	/**
	 * greenrobot EventBus calls onEventMainThread on the main thread and onEventBackgroundThread
	 * on a background thread, so every PendingRequestsState post reaches both handlers. Each one
	 * defers its store write to the main looper.
	 */
	public void onEventMainThread(final PendingRequestsState pendingState) {
		postPendingStateOnMain(pendingState);
	}

	public void onEventBackgroundThread(final PendingRequestsState pendingState) {
		postPendingStateOnMain(pendingState);
	}

	/**
	 * The write is queued even when this is already the main thread, so it runs after the current
	 * message finishes.
	 */
	public void postPendingStateOnMain(final PendingRequestsState pendingState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				friendsStore.setPendingState(pendingState);
			}
		});
	}

	/**
	 * Stores a trusted-friends state posted by any sender; runAfterTrustedFriends stores its own
	 * state before posting it.
	 */
	public void onEventMainThread(final TrustedFriendsState trustedState) {

		logMessage("post TrustedFriendsEvent event from main thread");
		friendsStore.setTrustedState(trustedState);
	}

	// debug logging is disabled
	private void logMessage(String string) {

	}

	/**
	 * Both this handler and onEventBackgroundThread(FriendsScreenState) receive every post. Each
	 * one stores a state that carries a contact list and writes it to preferences, so one post is
	 * saved twice. Status-only states (no list) leave the saved address book alone.
	 */
	public void onEventMainThread(FriendsScreenState event) {
		logMessage("main thread address book event");
		if (event.getFriends() == null) {
			return;
		}

		friendsStore.setAddressBookState(event);
		saveAddressBookData(event);
	}

	/**
	 * Serializes the list and its result code into a ManageFriendsDataList with Gson and writes it
	 * under manage_friends_data_list_class with a synchronous commit. It returns whether the
	 * commit succeeded. It is synchronized on the activity, like the load methods, so saves and
	 * loads do not overlap.
	 */
	private synchronized boolean saveAddressBookData(
			FriendsScreenState addressBook) {

		boolean saved = false;

		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}

		final Gson gson = new Gson();
		final ManageFriendsDataList manageFriendsDataClass = new ManageFriendsDataList();
		manageFriendsDataClass.setManageFriendsDataArrayList(addressBook
				.getFriends());
		manageFriendsDataClass.setAddressBookReturnSubTypeInteger(addressBook
				.getResultCode());
		String toJson = gson.toJson(manageFriendsDataClass,
				ManageFriendsDataList.class);

		if (toJson != null
				&& sharedPreferences
						.edit()
						.putString("manage_friends_data_list_class", toJson)
						.commit()) {
			saved = true;
		}

		return saved;
	}

	/**
	 * Rebuilds a FriendsScreenState with the friends list and result code from saved JSON. It
	 * returns null when nothing was saved, which onCreate takes as the cue to start the contacts
	 * service.
	 */
	private synchronized FriendsScreenState loadAddressBookData() {
		FriendsScreenState state;
		ManageFriendsDataList loadManageFriendsData = loadManageFriendsData("AddressBookEvent");

		if (loadManageFriendsData == null) {
			state = null;
		} else {
			state = new FriendsScreenState();
			ArrayList<ManageFriendsData> friends = loadManageFriendsData
					.getManageFriendsDataArrayList();
			state.setFriends(friends);
			int addressBookReturnSubTypeInteger = loadManageFriendsData
					.getAddressBookReturnSubTypeInteger();
			state.setResultCode(addressBookReturnSubTypeInteger);

		}

		return state;

	}

	/**
	 * Picks the preference key by reason: AddressBookEvent reads the saved address book,
	 * TrustedFriendsEvent reads trusted_friends, and any other reason yields null. Malformed JSON
	 * makes Gson throw JsonSyntaxException, which is not caught here.
	 */
	private synchronized ManageFriendsDataList loadManageFriendsData(
			String eventReason) {
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}
		String sharedPreferenceString = null;

		switch (eventReason) {
		case "AddressBookEvent": {

			// The same key that saveAddressBookData writes.
			sharedPreferenceString = sharedPreferences
					.getString("manage_friends_data_list_class", null);
			break;
		}

		case "TrustedFriendsEvent": {
			sharedPreferenceString = sharedPreferences.getString(
					"trusted_friends", null);
			break;
		}
		default: {
			break;
		}
		}
		ManageFriendsDataList fromJson;
		if (sharedPreferenceString == null) {
			fromJson = null;
		} else {
			fromJson = new Gson().fromJson(sharedPreferenceString,
					ManageFriendsDataList.class);
			if (fromJson == null) {
				fromJson = null;
			}
		}
		return fromJson;
	}

	/**
	 * Runs on a background thread for each post. States that carry a list are handed to the main
	 * looper to be stored and saved.
	 */
	public void onEventBackgroundThread(FriendsScreenState event) {
		logMessage("background thread address book event");

		if (event.getFriends() != null) {
			postAddressBookBackground(event);
		}

	}

	/**
	 * Stores every SearchState posted anywhere, including those from searchForUsername and
	 * postFriendRequestResult.
	 */
	public void onEventMainThread(final SearchState searchState) {
		friendsStore.setSearchState(searchState);

	}

	private void postAddressBookBackground(final FriendsScreenState event) {
		// stores and saves the state on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				logMessage("postAddressBookEventOnMainThread posting" + event);
				friendsStore.setAddressBookState(event);
				saveAddressBookData(event);
			}
		});

	}

	/**
	 * Fragments request work by posting this event. It runs on the posting thread, and the cloud
	 * calls it starts report back through their callbacks.
	 */
	public void onEvent(final FriendsActionRequest request) {
		logMessage("query onEvent thread requested event");
		handleFriendsAction(request);
	}

	/**
	 * Dispatches by action. Getting pending requests ignores the request's other fields. The
	 * address-book check starts the contacts service without the runSearchImmediately extra, and
	 * only when the store holds no address-book state. A null action throws NullPointerException
	 * in the switch.
	 */
	private void handleFriendsAction(FriendsActionRequest request) {
		switch (request.getAction()) {
		case Accept_Friend_Request:
			acceptFriendRequest(request);
			break;
		case Get_Usernames_In_Request_List:
			HashMap<String, String> cloudParams = new HashMap<String, String>();
			fetchPendingRequests(cloudParams);
			break;
		case Search_For_Username:
			searchForUsername(request);
			break;
		case Send_Friend_Request:
			sendFriendRequest(request);
			break;
		case Deny_Friend_Request:
			denyFriendRequest(request);
			break;
		case Check_AddressBook_For_Matches: {
			FriendsScreenState addressBookState = friendsStore
					.getAddressBookState();
			if (addressBookState == null) {
				Intent contactsService = new Intent();
				contactsService.setClass(getApplicationContext(),
						ContactsIntentService.class);
				startService(contactsService);

			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Looks for an exact username match. A hit sends a friend request at once and posts a "request
	 * sent" SearchState before the cloud call returns. The cloud result later posts a second
	 * SearchState. When no user matches, getFirstInBackground reports OBJECT_NOT_FOUND, and a
	 * "no matching user" SearchState is posted; other errors post an error SearchState.
	 */
	public void searchForUsername(final FriendsActionRequest request) {
		final ArrayList<String> searchUsername = new ArrayList<String>();
		logMessage("SEARCHING FOR USERNAME = " + request.getUsername());
		searchUsername.add(request.getUsername());

		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo("username", request.getUsername());
		try {

			query.getFirstInBackground(new GetCallback<ParseUser>() {
				@Override
				public void done(ParseUser object, ParseException e) {

					if (e == null) {

						final ArrayList<ManageFriendsData> finalList = new ArrayList<ManageFriendsData>();

						if (object != null) {
							// A result whose username differs from the query posts nothing.
							if (object.getUsername().equals(
									request.getUsername())) {

								String username = object.getUsername();
								String objectId = object.getObjectId();
								ManageFriendsData data = new ManageFriendsData();
								data.setUsername(username);
								data.setUserObjectId(objectId);

								// The follow-up request carries the SearchFriendsEvent list type
								// and no action, so its cloud callback reports through the
								// SearchFriendsEvent branch of postFriendRequestResult.
								FriendsActionRequest sendFriendRequest = new FriendsActionRequest();
								sendFriendRequest.setUsername(request
										.getUsername());
								sendFriendRequest
										.setListType(FriendsListType.SearchFriendsEvent);
								sendFriendRequest(sendFriendRequest);

								SearchState state = new SearchState();
								state.setFriends(finalList);
								state.setSubtitle(username);
								state.setResult(SearchResult.Notify_friends_request_was_sent);
								friendsStore.setSearchState(state);
								// This state is posted by the list type of the incoming request,
								// not by that of the follow-up request.
								setAndPostDataPerQueryType(request, state);

							}

						}
					} else {
						logMessage("ERROR = " + e.getMessage());
						SearchState state = new SearchState();
						state.setResult(e.getCode() == ParseException.OBJECT_NOT_FOUND
								? SearchResult.No_matching_users_to_display
								: SearchResult.Error_occurred);
						setAndPostDataPerQueryType(request, state);
					}
				}
			});

		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}

	}

	/**
	 * Calls getTrustedUsers and passes every returned user except the current one to
	 * runAfterTrustedFriends. The function may return a JSON object or some other shape, and only
	 * a List is used. An empty reply posts nothing, while a reply holding only the current user
	 * yields an empty trusted state. A CONNECTION_FAILED error shows a toast; other errors only
	 * log.
	 */
	public void fetchTrustedUsers(final HashMap<String, String> cloudParams) {
		HashMap<String, String> myCloudParams;
		if (cloudParams == null) {
			myCloudParams = new HashMap<String, String>();
		} else {
			myCloudParams = cloudParams;
		}
		try {
			ParseCloud.callFunctionInBackground("getTrustedUsers",
					myCloudParams, new FunctionCallback<Object>() {
						@Override
						public void done(Object parseUserObject,
								ParseException parseException) {
							if (parseException == null) {
								List<ParseUser> parseUsers;
								if (parseUserObject instanceof JSONObject) {
									logMessage("parseUsers instancef of JSONOBJECT");
									parseUsers = null;
								} else if (parseUserObject instanceof List<?>) {
									// Unchecked cast: the element type is not checked here.
									parseUsers = (List<ParseUser>) parseUserObject;
								} else {
									parseUsers = null;
								}

								logMessage("cloud function getTrustedUsers returned without error = "
										+ parseUsers);

								if (parseUsers != null
										&& parseUsers.isEmpty() == false) {

									final int parseUsersSize = parseUsers
											.size();

									// Requires a logged-in user, since getCurrentUser() is
									// dereferenced directly.
									final String currentUserObjectID = ParseUser
											.getCurrentUser().getObjectId();
									List<ParseUser> trustedUsers = new ArrayList<ParseUser>();
									for (int i = 0; i < parseUsersSize; i++) {
										ParseUser eachUser = parseUsers.get(i);
										eachUser.getUsername();
										if (eachUser.getObjectId().equals(
												currentUserObjectID) == false) {
											trustedUsers.add(eachUser);
										}
									}
									runAfterTrustedFriends(trustedUsers, true);
								} else {
									logMessage("cloud function parseUsers is either null or empty = "
											+ parseUsers);
								}

							} else {
								logMessage("cloud function getTrustedUsers ERRORed = "
										+ parseException.getMessage()
										+ "\t code = "
										+ parseException.getCode());
								if (parseException.getCode() == ParseException.CONNECTION_FAILED) {
									Toast.makeText(getApplicationContext(),
											"Are you connected to the internet?",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}
	}

	/**
	 * Calls getPendingRequestsAsUserObjects. Results go to handlePendingUsers, and errors only
	 * log, so the previous pending state stays in the store.
	 */
	public void fetchPendingRequests(final HashMap<String, String> cloudParams) {
		HashMap<String, String> myCloudParams;
		if (cloudParams == null) {
			myCloudParams = new HashMap<String, String>();
		} else {
			myCloudParams = cloudParams;
		}

		try {
			ParseCloud.callFunctionInBackground(
					"getPendingRequestsAsUserObjects", myCloudParams,
					new FunctionCallback<List<ParseUser>>() {
						@Override
						public void done(List<ParseUser> parseUsers,
								ParseException parseException) {

							handlePendingResult(parseUsers, parseException);

						}

						private void handlePendingResult(
								List<ParseUser> parseUsers,
								ParseException parseException) {
							if (parseException == null) {
								logMessage("cloud function getPendingRequestsAsUserObjects returned without error = "
										+ parseUsers);
								handlePendingUsers(parseUsers);
							} else {
								logMessage("cloud function getPendingRequestsAsUserObjects ERRORed = "
										+ parseException.getMessage()
										+ "\t code = "
										+ parseException.getCode());
							}
						}
					});
		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}

	}

	/**
	 * Builds one row per requester, with username and object id, then stores the
	 * PendingRequestsState and posts it. A null or empty reply only logs and posts no state.
	 */
	private void handlePendingUsers(List<ParseUser> parseUsers) {

		if (parseUsers != null && parseUsers.isEmpty() == false) {

			int parseUsersSize = parseUsers.size();
			logMessage("total size of parse useers = " + parseUsersSize);

			ArrayList<ManageFriendsData> finalList = new ArrayList<ManageFriendsData>();

			for (int i = 0; i < parseUsersSize; i++) {
				ManageFriendsData data = new ManageFriendsData();

				ParseUser eachUser = parseUsers.get(i);
				String username = eachUser.getUsername();
				String objectId = eachUser.getObjectId();
				data.setUsername(username);
				data.setUserObjectId(objectId);
				finalList.add(data);
				logMessage("eachParse username = " + username
						+ " \t and objectId = " + objectId);
			}

			if (finalList.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						"There are no pending requests.", Toast.LENGTH_LONG)
						.show();

			} else {

				PendingRequestsState state = new PendingRequestsState();
				if (finalList.isEmpty() == false) {
					state.setState(PendingRequestResult.Display_list_of_users_in_requests_list);
				} else {
					state.setState(PendingRequestResult.No_request_to_display);
				}
				state.setState(PendingRequestResult.Display_list_of_users_in_requests_list);
				state.setFriends(finalList);

				friendsStore.setPendingState(state);

				EventBus.getDefault().post(state);
				FriendsActionRequest request = new FriendsActionRequest();
				request.setListType(FriendsListType.PendingRequestsEvent);
				setAndPostDataPerQueryType(request, state);

			}

		} else {
			logMessage("cloud function parseUsers is either null or empty = "
					+ parseUsers);
		}
	}

	/**
	 * Routes the result by pendingLoginStep. Step 1 passes it to ParseFacebookUtils to finish a
	 * link started in linkFacebookAccount, then calls initialize again, catching the
	 * IllegalStateException it may throw.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (pendingLoginStep) {
		case 1: {
			ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
			try {
				ParseFacebookUtils.initialize(this);
			} catch (IllegalStateException e) {
				logMessage("illegal state exception when initializing facebook to be linked");
			}

			break;
		}
		case 2: {
			twitterLoginButton.onActivityResult(requestCode, resultCode, data);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Sends the username to the sendFriendRequest cloud function as acceptorUsername.
	 * postFriendRequestResult reports the outcome according to the request's list type.
	 */
	public void sendFriendRequest(final FriendsActionRequest request) {

		String cloudFunctionName = "sendFriendRequest";
		String acceptersUsernameParam = "acceptorUsername";

		callSendFriendRequestCloud(cloudFunctionName,
				acceptersUsernameParam, request.getUsername(), request);

	}

	/**
	 * Sends a single parameter, cloudUserParam mapped to username. Success reports the request's
	 * username with an empty error; failure passes the exception message as the error.
	 */
	public void callSendFriendRequestCloud(String cloudFunctionName,
			String cloudUserParam, String username,
			final FriendsActionRequest request) {
		HashMap<String, String> sendFriendRequestCloudParams = new HashMap<String, String>();
		sendFriendRequestCloudParams.put(cloudUserParam, username);
		try {
			ParseCloud.callFunctionInBackground(cloudFunctionName,
					sendFriendRequestCloudParams, new FunctionCallback<Object>() {
						@Override
						public void done(Object object, ParseException e) {
							StatusMessage status = new StatusMessage();

							if (e == null) {
								status.setMessage(request.getUsername());
								status.setEnabled(true);
								postFriendRequestResult(request, "", status);
							} else {
								status.setEnabled(false);
								postFriendRequestResult(request,
										e.getMessage(), status);
							}
						}
					});
		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}
	}

	/**
	 * Sends the requester's username as requesterUsername to acceptFriendRequest. A successful
	 * result under PendingRequestsEvent fetches the pending list again.
	 */
	public void acceptFriendRequest(final FriendsActionRequest request) {

		String cloudFunctionName = "acceptFriendRequest";
		String requestersUsernameParam = "requesterUsername";

		callAcceptFriendRequestCloud(cloudFunctionName,
				requestersUsernameParam, request);
		logMessage("called cloud to accept username for "
				+ request.getUsername());
	}

	public void callAcceptFriendRequestCloud(String cloudFunctionName,
			String cloudUserParam, final FriendsActionRequest request) {
		HashMap<String, String> sendFriendRequestCloudParams = new HashMap<String, String>();
		sendFriendRequestCloudParams.put(cloudUserParam, request.getUsername());
		try {
			ParseCloud.callFunctionInBackground(cloudFunctionName,
					sendFriendRequestCloudParams, new FunctionCallback<Object>() {
						@Override
						public void done(Object object,
								ParseException parseException) {
							StatusMessage statusMessage = new StatusMessage();
							if (parseException == null) {
								logMessage("done ParseCloudAcceptFriendRequest returning with e == null ");
								statusMessage.setMessage(request.getUsername());
								statusMessage.setEnabled(true);
								postFriendRequestResult(request, "", statusMessage);
							} else {
								statusMessage.setEnabled(false);
								postFriendRequestResult(request,
										parseException.getMessage(),
										statusMessage);
								logMessage("ERROR WITH CLOUD CALL = "
										+ parseException.getMessage() + " "
										+ parseException.getCode());
							}
						}
					});
		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}
	}

	/**
	 * Sends the username as deniedUsername to denyFriendRequest. Unlike send and accept, the
	 * failure status here also carries the username.
	 */
	public void denyFriendRequest(final FriendsActionRequest request) {
		String cloudFunctionName = "denyFriendRequest";
		String requestersUsernameParam = "deniedUsername";

		callDenyFriendRequestCloud(cloudFunctionName, requestersUsernameParam, request);

	}

	public void callDenyFriendRequestCloud(String cloudFunctionName,
			String cloudUserParam, final FriendsActionRequest request) {
		HashMap<String, String> denyFriendRequestCloudParams = new HashMap<String, String>();
		denyFriendRequestCloudParams.put(cloudUserParam, request.getUsername());
		try {
			ParseCloud.callFunctionInBackground(cloudFunctionName,
					denyFriendRequestCloudParams, new FunctionCallback<Object>() {

						@Override
						public void done(Object object, ParseException e) {
							StatusMessage statusMessage = new StatusMessage();
							if (e == null) {
								logMessage("done CloudSendDeny returned e = null");
								statusMessage.setMessage(request.getUsername());
								statusMessage.setEnabled(true);
								postFriendRequestResult(request, "", statusMessage);
							} else {
								logMessage("ERROR WITH CLOUD CALL = "
										+ e.getMessage() + " " + e.getCode());
								statusMessage.setMessage(request.getUsername());
								statusMessage.setEnabled(false);
								postFriendRequestResult(request, e.getMessage(),
										statusMessage);
							}
						}
					});
		} catch (ClassCastException e) {
			logMessage("exception e = " + e.getMessage());
		}
	}

	/**
	 * For address-book, pending and search types, casts state to the matching class and posts it
	 * unchanged, so the caller must pass that class or the cast throws ClassCastException. The
	 * share and trusted types only log. A null list type throws NullPointerException in the
	 * switch.
	 */
	public void setAndPostDataPerQueryType(final FriendsActionRequest request,
			Object state) {
		FriendsListType listType = request.getListType();
		switch (listType) {
		case AddressBookEvent:
			FriendsScreenState addressBookState = (FriendsScreenState) state;
			EventBus.getDefault().post(addressBookState);
			break;
		case FBShareWithFriendsEvent:
			logMessage("setAndPostDataPerQueryTypeRequested case FBShareWithFriendsEvent");
			break;
		case PendingRequestsEvent:
			PendingRequestsState pendingState = (PendingRequestsState) state;
			EventBus.getDefault().post(pendingState);
			break;
		case TrustedFriendsEvent:
			logMessage("setAndPostDataPerQueryTypeRequested case TrustedFriendsEvent");
			break;
		case TWShareWithFriendsEvent:
			logMessage("setAndPostDataPerQueryTypeRequested case TWShareWithFriendsEvent");
			break;
		case SearchFriendsEvent:
			SearchState searchState = (SearchState) state;
			EventBus.getDefault().post(searchState);
			break;
		}
	}

	/**
	 * Turns a cloud outcome into a state for the request's list type and posts it. On success,
	 * address-book and pending states are marked busy with the username as subtitle. On failure,
	 * the error text goes in the title. Trusted and Twitter types post nothing.
	 */
	public void postFriendRequestResult(final FriendsActionRequest request,
			String error, StatusMessage statusMessage) {
		FriendsListType listType = request.getListType();

		switch (listType) {
		case AddressBookEvent:
			FriendsScreenState addressBookState = new FriendsScreenState();
			if (statusMessage.isEnabled()) {
				// Only the address-book check keeps the list shown; any other successful action
				// under this type reports the request as sent.
				if (request.getAction() == FriendsAction.Check_AddressBook_For_Matches) {
					addressBookState
							.setResult(ContactsResult.Contacts_retrieved_display_results);

				} else {
					addressBookState.setBusy(true);
					addressBookState
							.setResult(ContactsResult.Request_was_sent_to_user);
					addressBookState.setSubtitle(request.getUsername());
				}
			} else {
				addressBookState.setBusy(false);
				addressBookState
						.setResult(ContactsResult.No_Matching_contacts_Notify_User);
				addressBookState.setTitle(error);
			}
			EventBus.getDefault().post(addressBookState);
			break;

		case PendingRequestsEvent:
			PendingRequestsState state = new PendingRequestsState();
			if (statusMessage.isEnabled()) {
				state.setBusy(true);
				state.setState(PendingRequestResult.Remove_username_from_list_and_report);
				state.setSubtitle(request.getUsername());
				// A successful accept or deny also starts a new fetch of the pending list.
				requestPendingUsernames();
			} else {
				state.setBusy(false);
				state.setTitle(error);
				state.setState(PendingRequestResult.Dont_remove_username_and_report_error);
			}
			EventBus.getDefault().post(state);
			break;

		case SearchFriendsEvent:
			SearchState searchState = new SearchState();
			if (statusMessage.isEnabled()) {
				searchState.setResult(SearchResult.Notify_friends_request_was_sent);
				searchState.setSubtitle(request.getUsername());
				searchState.setVisible(true);
			} else {
				searchState.setResult(SearchResult.No_matching_users_to_display);
				searchState.setVisible(false);
				searchState.setTitle(error);
			}
			EventBus.getDefault().post(searchState);
			break;

		case TrustedFriendsEvent:
			break;

		case FBShareWithFriendsEvent:
			ShareState shareState = new ShareState();
			// Success fills the state only for Send_Friend_Request; any other successful action
			// posts an empty ShareState.
			if (statusMessage.isEnabled()) {
				if (request.getAction() == FriendsAction.Send_Friend_Request) {
					shareState.setShareResult(ShareResult.Friend_Request_successfully_sent);
					shareState.setDone(true);
					shareState.setMessage(request.getUsername());
					Toast.makeText(
							getApplicationContext(),
							"Facebook Drunk Mode request was sucessfully sent to "
									+ request.getUsername(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Facebook Drunk Mode request was not sucessfully sent to "
								+ request.getUsername() + " Try again later.",
						Toast.LENGTH_LONG).show();
				shareState.setDone(false);
				shareState.setShareResult(ShareResult.Friend_Request_unsucessfully);
				shareState.setMessage(request.getUsername());
			}
			EventBus.getDefault().post(shareState);
			break;

		case TWShareWithFriendsEvent:
			break;

		default:
			break;
		}
	}

	private void requestPendingUsernames() {
		FriendsActionRequest request = new FriendsActionRequest();
		request.setAction(FriendsAction.Get_Usernames_In_Request_List);
		request.setListType(FriendsListType.PendingRequestsEvent);
		handleFriendsAction(request);
	}

	@Override
	public void onBackPressed() {
		// Launches from sign-up or the service go back to TrustedPendingFriendsActivity without
		// finishing this one. Otherwise the default back action runs first. If that did not finish
		// the activity, for example because it popped a fragment, the trusted and pending screen
		// is opened as well.
		if (fromService || isSignup) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					TrustedPendingFriendsActivity.class);

			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		} else {
			super.onBackPressed();
			if (isFinishing()) {
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						TrustedPendingFriendsActivity.class);

				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

		}

	}

	/**
	 * All three accessors return the same static store for the fragment interfaces.
	 */
	@Override
	public FriendsDataStore getDataStore() {
		return friendsStore;
	}

	@Override
	public FriendsDataStore getManageFriendsState() {
		return friendsStore;
	}

	@Override
	public FriendsDataStore getState() {
		return friendsStore;
	}

	/**
	 * Shows the tab's title in the toolbar header.
	 */
	@Override
	public void updateTitle(String title) {
		if (headerTextView != null) {
			headerTextView.setText(title);
		}
	}

	/**
	 * Both handlers replace the static store with the posted one, and greenrobot delivers the post
	 * to each. Because the field is static, later instances see the new store as well.
	 */
	public void onEvent(FriendsDataStore store) {
		friendsStore = store;
	}

	public void onEventBackgroundThread(FriendsDataStore store) {
		friendsStore = store;
	}

	/**
	 * Runs on the posting thread, unlike most store writes here, which go through the main looper.
	 */
	public void onEvent(FriendsRecord record) {
		// adds the record to the data store
		friendsStore.addRecord(record);
	}

}
