/*
 * Shows the user's address-book contacts who already have accounts, and lets a long press on one
 * send a friend request by posting a FriendsActionRequest on the default EventBus. The host
 * activity supplies the starting list through ManageFriendsStateHolder in onActivityCreated. Later
 * results arrive as FriendsScreenState events only between onStart, which registers, and onStop,
 * which unregisters. Each result passes through handleResultEvent into setFriendsData, which
 * replaces AddressBookData and either refreshes the single FriendsAdapter or builds it. A
 * phone-verification result swaps the list for header text and a button that opens
 * VerifyPhoneNumberActivity. A long press on the placeholder row opens a share chooser with an
 * invitation link instead of sending a request.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.android.dialogs.listener.DialogButtonListener;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.FriendsAdapter;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsDataContainer;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsStateHolder;
import com.zenmeno.drunkmodenew.managefriends.interfaces.UpdateDataForEachFragment;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;
import com.zenmeno.drunkmodenew.signup.VerifyPhoneNumberActivity;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class AddressBookFragment extends ManageFriendsBaseFragment implements DialogButtonListener {
    private static final String TAG = AddressBookFragment.class.getSimpleName();

    private ListView listView;
    private View rootView;
    private Button sendButton;
    private TextView topTextView;
    private TextView lowerTextView;
    private TextView bottomTextView;
    /**
     * The list the adapter was last given. It stays null until the activity state or an event
     * supplies one, and each later result replaces the reference rather than merging into it.
     */
    ArrayList<ManageFriendsData> AddressBookData;
    /**
     * Created lazily by setupAdapterIfNeeded. Once it exists, new data goes through setItems and
     * notifyDataSetChanged rather than a new adapter, so its items are what the long-click handler
     * reads.
     */
    FriendsAdapter manageFriendsAdapter;
    private ManageFriendsDataContainer dataContainer;
    private ManageFriendsStateHolder stateHolder;
    private UpdateDataForEachFragment updateCallback;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            dataContainer = (ManageFriendsDataContainer) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ManageFriendsDataContainer");
        }
        try {
            stateHolder = (ManageFriendsStateHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ManageFriendsStateHolder");
        }
        try {
            updateCallback = (UpdateDataForEachFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateDataForEachFragment");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view starts in list mode: the list and both header lines are visible, and the
        // verification button and bottom text are hidden. setPhoneVerificationMode later flips
        // these same five views.
        rootView = inflater.inflate(R.layout.fragment_listview_address_book, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view_in_frag);
        listView.setVisibility(View.VISIBLE);
        sendButton = (Button) rootView.findViewById(R.id.address_book_phonesms_verfication_send_button);
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(onSendClickListener);
        topTextView = (TextView) rootView.findViewById(R.id.address_book_phonesms_top_textview);
        topTextView.setText("Contacts that are using Drunk Mode");
        topTextView.setTextColor(getActivity().getResources().getColor(R.color.drunkmodeYellowDarker));
        topTextView.setVisibility(View.VISIBLE);
        lowerTextView = (TextView) rootView.findViewById(R.id.address_book_phonesms_top_textview_lower);
        lowerTextView.setVisibility(View.VISIBLE);
        lowerTextView.setText("Touch and HOLD a contact to send a request");
        lowerTextView.setTextColor(getActivity().getResources().getColor(R.color.drunkmodeYellowDarker));
        bottomTextView = (TextView) rootView.findViewById(R.id.address_book_phonesms_bottom_textview);
        bottomTextView.setVisibility(View.GONE);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached here because listView is only assigned in onCreateView, which runs before this
        // callback.
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps FriendsScreenState delivery to
        // the period when the fragment is started. The pair must stay matched, or the bus would
        // keep delivering to a stopped fragment.
        de.greenrobot.event.EventBus.getDefault().register(this);
        updateCallback.updateTitle("Add Drinking Buddies");
    }
    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stateHolder.getManageFriendsState();

        ArrayList<ManageFriendsData> addressBookDataFromActivity = null;

        FriendsScreenState state = null;
        // Each level is checked for null: the overall state, the address-book state and its list.
        // If any is missing, AddressBookData keeps whatever setFriendsData stored earlier.
        if (stateHolder.getManageFriendsState() != null) {
            state = stateHolder.getManageFriendsState().getAddressBookState();
            if (state != null) {
                addressBookDataFromActivity = state.getFriends();
            }
        }
        if (addressBookDataFromActivity != null) {
            AddressBookData = addressBookDataFromActivity;
        }
        if (AddressBookData == null) {
            logDebug("ADDDRESS BOOK MANAGE FRIENDS DATA WAS NULL WITH NEW INTERACE");
        }
        logDebug("managefriendsdata = " + AddressBookData);
        if (AddressBookData != null) {
            if (manageFriendsAdapter != null) {
                manageFriendsAdapter.setItems(AddressBookData);
                // The adapter can outlive a recreated view, so it is set again on the newly
                // inflated listView before notifying.
                listView.setAdapter(manageFriendsAdapter);
                manageFriendsAdapter.notifyDataSetChanged();
            } else {
                setupAdapterIfNeeded();
            }
        }
    }

    /**
     * Ensures the list has an adapter. With data, it creates one on the first call or refreshes
     * the existing one. With no data, it builds a new adapter over an empty list, replacing any
     * existing one, so the view still has an adapter with zero rows.
     */
    private void setupAdapterIfNeeded() {
        logDebug("setupAdapterIfNeeded");

        if (AddressBookData != null) {
            logDebug("      if(mManageFriendsDataList != null) {");
            if (manageFriendsAdapter == null) {
                logDebug("            if (mAddressBookArrayAdapter == null) {");
                manageFriendsAdapter = new FriendsAdapter(getActivity(),
                        R.layout.listview_row_with_imagebutton, AddressBookData, FriendsListType.AddressBookEvent);

                listView.setAdapter(manageFriendsAdapter);
            } else {
                logDebug("            if (mAddressBookArrayAdapter != null) {");
                manageFriendsAdapter.setItems(AddressBookData);
                listView.setAdapter(manageFriendsAdapter);
                manageFriendsAdapter.notifyDataSetChanged();
            }
        } else {
            logDebug(" if(mManageFriendsDataList == null) {");
            manageFriendsAdapter = new FriendsAdapter(
                    getActivity(),
                    R.layout.listview_row_with_imagebutton,
                    new ArrayList<ManageFriendsData>(), FriendsListType.AddressBookEvent);
            listView.setAdapter(manageFriendsAdapter);
            manageFriendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plain-text ACTION_SEND carrying the share text. openShareChooser uses it both as the
     * chooser's target and as the query for matching activities.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    /**
     * The user may share the link using intents, so generate the necessary
     * text for their friends with their username filled in.
     *
     * @return the generated share text
     */
    private String getShareText() {
        final String username = ParseUser.getCurrentUser().getUsername(); //TODO may not work if no currentuser
        final String link = getResources().getString(R.string.share_drunk_mode_drunkmode_link);
        // String.replace substitutes every occurrence of the literal placeholder in the link
        // resource with the current username.
        return link.replace("usernamePlaceholder", username);
    }

    /**
     * Builds a system chooser for the generic share intent. It adds, as initial entries, explicit
     * intents for each resolved activity whose package name contains one of a fixed list of
     * substrings, each carrying that activity's own label and icon. Example: if five activities
     * resolve ACTION_SEND text/plain and two of their packages match a substring, the extra array
     * holds two LabeledIntents.
     */
    final void openShareChooser() {
        Intent shareIntent = createShareIntent();
        getResources();
        PackageManager pm = getActivity().getPackageManager();

        Intent chooser = Intent.createChooser(shareIntent, "Send Drunk Mode to your friends with...");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each matching messaging app with its label in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // This is a substring test, so any package whose name merely contains one of these
            // fragments is included.
            if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("mms") || packageName.contains("android.talk")
                    || packageName.contains("whatsapp") || packageName.contains("orca")
                    || packageName.contains("groupme")) {
                Intent intent = new Intent();
                // The explicit component makes this entry open exactly the resolved activity
                // rather than prompting again.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                ResolveInfo info = resInfo.get(i);
                intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                // The package name is passed as the source package, so the icon resource id is
                // looked up in that app, while the label is given directly.
                intentList.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
            }
        }
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // EXTRA_INITIAL_INTENTS places these entries at the front of the chooser's list of
        // choices.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(chooser);
    }

    /**
     * Long click listener for the list items: sends a friend request to the held contact
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Reads the username at the pressed position from the adapter's own items, not from
        // AddressBookData. Null and the literal "none" return false with no action. The
        // placeholder row text opens the share chooser and also returns false. Any other value is
        // posted as a Send_Friend_Request for the address-book list, and true marks the long press
        // as consumed.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (AddressBookData != null && !AddressBookData.isEmpty()) {

            }
            String username = manageFriendsAdapter.getItems().get(position).getUsername();
            logDebug("onItemClickListener username is = " + username);
            if (username == null) {
                logDebug("there's an error because username = " + username);
                return false;
            } else if (username.equals("none")) {
                logDebug("there's an error because username = " + username);
                return false;
            } else if (username.equals("\n No one in your address book is using Drunk Mode.")) {
                logDebug("user pressed button when no usernames were populated in address list");
                openShareChooser();


                return false;
            }

            FriendsActionRequest request = new FriendsActionRequest();
            request.setAction(FriendsAction.Send_Friend_Request);
            request.setListType(FriendsListType.AddressBookEvent);
            request.setUsername(username);
            de.greenrobot.event.EventBus.getDefault().post(request);
            return true;
        }
    };

    /**
     * There are two paths. With an adapter, a non-null list replaces AddressBookData and refreshes
     * the adapter only while listView exists; a null list changes nothing. Without an adapter, a
     * non-null list is stored first, then setupAdapterIfNeeded builds the adapter, or builds an
     * empty one if AddressBookData is still null.
     */
    public void setFriendsData(ArrayList<ManageFriendsData> addressBookState) {
        if (manageFriendsAdapter != null) {
            if (addressBookState != null) {
                AddressBookData = addressBookState;
                if (listView != null) {
                    manageFriendsAdapter.setItems(addressBookState);
                    manageFriendsAdapter.notifyDataSetChanged();
                } else {
                    logDebug("List view is null? should not see this unless it's during multiple swipes");
                }

            }
        } else {
            if (null != addressBookState) {
                AddressBookData = addressBookState;
            }
            setupAdapterIfNeeded();
        }
    }

    /**
     * The one subscription for FriendsScreenState; handling is posted to the main looper.
     */
    public void onEventMainThread(FriendsScreenState state) {
        dispatchEventOnMainThread(state);
    }

    /**
     * EventBus already calls onEventMainThread methods on the main thread. Posting again to a
     * main-looper Handler defers the handling until the current message finishes. Null states are
     * dropped here, so handleResultEvent never receives one by this path.
     */
    public void dispatchEventOnMainThread(final FriendsScreenState state) {
        if (state != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logDebug("UI threadpostSearchFriendsEventOnMainThread" + state);
                    handleResultEvent(state);
                }
            });
        }
    }

    public void handleResultEvent(FriendsScreenState state) {
        switch (state.getResult()) {
            case Contacts_retrieved_display_results:
                // A null list is ignored, but an empty list is applied, which clears any rows
                // shown before.
                if (state.getFriends() == null) {
                    logDebug("values are null in return event");
                } else if (state.getFriends().isEmpty()) {

                    AddressBookData = state.getFriends();
                    setFriendsData(AddressBookData);
                    logDebug("values are empty in return event, is this expected? parse may return empty objects when there is nothing in them");
                } else {
                    AddressBookData = state.getFriends();
                    setFriendsData(AddressBookData);
                }
                break;
            case No_Matching_contacts_Notify_User:
                // The toast shows only when the state is not busy. A non-null list is applied
                // whether or not the toast appeared.
                if (!state.isBusy()) {
                    Toast.makeText(getActivity(), "Try again later.", Toast.LENGTH_SHORT).show();
                }
                if (null != state.getFriends()) {
                    AddressBookData = state.getFriends();
                    setFriendsData(AddressBookData);
                } else {
                    logDebug("error in return event");
                }
                break;
            case Request_was_sent_to_user:
                // This branch acts only if data already exists and the state is busy. It then
                // re-applies the current AddressBookData; the event's own list is not read.
                if (AddressBookData != null) {
                    if (state.isBusy()) {
                        Toast.makeText(getActivity(), "Username was successful sent a request!", Toast.LENGTH_SHORT).show();
                        setFriendsData(AddressBookData);
                    }
                }
                break;
            case MUST_VERIFY_PHONE_NUMBER:
                // The only call in this class passes true. The list returns to view when
                // onCreateView inflates a fresh layout.
                setPhoneVerificationMode(true);
                break;
            default:
                // Unlike the retrieval case, an empty list is ignored here as well as a null one.
                if (state.getFriends() == null || state.getFriends().isEmpty()) {
                    logDebug("error in return event");
                } else {
                    AddressBookData = state.getFriends();
                    setFriendsData(AddressBookData);
                }
                break;
        }
    }

    private void logDebug(String logMsg) {
    }


    /**
     * true hides the list and shows the two header lines, the bottom text and the send button.
     * false reverses all five, including hiding the header lines that onCreateView shows in list
     * mode.
     */
    private void setPhoneVerificationMode(boolean display) {
        if (display) {
            listView.setVisibility(View.GONE);
            topTextView.setVisibility(View.VISIBLE);
            lowerTextView.setVisibility(View.VISIBLE);
            bottomTextView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.GONE);
            lowerTextView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            bottomTextView.setVisibility(View.GONE);

        }
    }

    View.OnClickListener onSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getActivity(), "Sending you to verify your phone number", Toast.LENGTH_LONG).show();
            Intent i = new Intent();
            // Passes the host activity's simple class name under "classname", so the verification
            // screen receives the name of the screen that sent the user.
            i.putExtra("classname", getActivity().getClass().getSimpleName());
            i.setClass(getActivity(), VerifyPhoneNumberActivity.class);
            startActivity(i);
        }
    };

    /**
     * Dialog button callbacks from DialogButtonListener, dispatched by request code.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        logDebug("onNegativeButtonClicked");
        // sendRequestDialogRequestCode (101) is inherited from ManageFriendsBaseFragment; any
        // other request code falls to default. The neutral and positive callbacks below switch on
        // the same code.
        switch (requestCode) {
            case sendRequestDialogRequestCode:
                logDebug("sendRequestDialogRequestCode = " + sendRequestDialogRequestCode);
                break;
            default:
                logDebug("default in switch statement");
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        logDebug("onNeutralButtonClicked");
        switch (requestCode) {
            case sendRequestDialogRequestCode:
                logDebug("sendRequestDialogRequestCode = " + sendRequestDialogRequestCode);
                break;
            default:
                logDebug("default in switch statement");
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        logDebug("onPositiveButtonClicked");
        switch (requestCode) {
            // A positive answer to the send-request dialog builds a Send_Friend_Request for the
            // address-book list inside this case.
            case sendRequestDialogRequestCode:
                logDebug("sendRequestDialogRequestCode = " + sendRequestDialogRequestCode);
                FriendsActionRequest request = new FriendsActionRequest();
                request.setAction(FriendsAction.Send_Friend_Request);
                request.setListType(com.zenmeno.drunkmodenew.managefriends.model.FriendsListType.AddressBookEvent);
                break;
            default:
                logDebug("default in switch statement");
                break;
        }
    }


}
