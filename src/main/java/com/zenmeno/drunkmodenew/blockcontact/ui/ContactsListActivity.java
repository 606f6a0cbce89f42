/*
 * Hosts the screen that keeps a list of picked phone contacts and the dialogs that lead to turning
 * the mode on. The list lives as one Gson-encoded ContactsListContainer under the default
 * SharedPreferences key "drunkmode_contacts"; each read parses it afresh and each write replaces
 * the whole string with a synchronous commit. Picking a contact runs pickContact, then
 * onActivityResult, then runCursorLookupAndSaveData, which appends the picked row to the stored
 * list; saves and removals go through saveDataToSharedPrefs. After a change, a ContactDataEvent
 * carrying the new list is posted on the default EventBus, while hosted fragments call back
 * through OnChangeFragmentView and OnContactDataChanged. Dialogs are told apart by DialogType
 * ordinals used as request codes.
 */
package com.zenmeno.drunkmodenew.blockcontact.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dialogs.fragment.DialogBuilder;
import com.android.dialogs.fragment.DialogFactory;
import com.android.dialogs.fragment.ListDialogFragment;
import com.android.dialogs.fragment.ListDialogFragment.SimpleListDialogBuilder;
import com.android.dialogs.listener.DialogButtonListener;
import com.android.dialogs.listener.IListDialogListener;
import com.android.dialogs.listener.ISimpleDialogCancelListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.events.ContactDataEvent;
import com.zenmeno.drunkmodenew.blockcontact.interfaces.OnChangeFragmentView;
import com.zenmeno.drunkmodenew.blockcontact.interfaces.OnContactDataChanged;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsListActivity extends AppCompatActivity
        implements IListDialogListener,
        ISimpleDialogCancelListener,
        DialogButtonListener,
        OnChangeFragmentView,
OnContactDataChanged {

    private static final String TAG = "ContactsListActivity";
    /**
     * Request code for the contact picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_CONTACT_REQUEST = 1;  // The request code

    private Toolbar mToolbar;
    private TextView mTextViewToolbarHeader;

    CurrentFragmentType currentFragmentType = CurrentFragmentType.show_prompt_to_user;
    /**
     * Read and written only through getmContactDataEvent and setmContactDataEvent; the posting
     * code below builds its own events.
     */
    private ContactDataEvent mContactDataEvent;

    /**
     * Click handler for a map control: it runs the Back handling first and, if the activity is
     * still alive after that, opens MapsActivity with a fade.
     */
    View.OnClickListener onClickListenerMap = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
            overridePendingTransition(R.anim.fade_in,
                    R.anim.fade_out);
            if (!isFinishing()) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MapsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
            }
        }
    };

    /**
     * Opens the system contact picker, the same as the add-contact menu item.
     */
    View.OnClickListener onClickListenerAddContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pickContact();
        }
    };

    /**
     * Ordinals double as dialog request codes: add_contact_first is 0, select_hours is 1 and
     * activate_drunk_mode is 2. Reordering the constants changes which dialog a code maps back to
     * in getDialogRequestCode.
     */
    enum DialogType {
        add_contact_first, select_hours, activate_drunk_mode
    }

    public enum CurrentFragmentType {
        show_prompt_to_user, turn_on_drunk_mode, edit_contacts;
    }

    /**
     * getDialogRequestCode runs while the toast text is built, so a code outside 0 to 2 throws
     * before anything is shown.
     */
    @Override
    public void onCancelled(int requestCode) {
        final String text = "onCancelled request code = " + requestCode + " " + getDialogRequestCode(requestCode).name();
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        logMessage(text);
        DialogType dialogType = getDialogRequestCode(requestCode);
        switch (dialogType) {
            case add_contact_first:
                break;
            case activate_drunk_mode:
                break;
            case select_hours:
                break;
        }
    }

    /**
     * Reports the chosen entry of a list dialog in a toast; the selection is neither stored nor
     * acted on here.
     */
    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {
        final String text = "onListItemSelected request code = " + requestCode + " number = " + number + " value = " + value;
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        logMessage(text);
    }

    /**
     * Maps a request code back to its DialogType by ordinal; for example, 1 gives select_hours. A
     * negative code, or one of 3 or more, throws ArrayIndexOutOfBoundsException.
     */
    private DialogType getDialogRequestCode(int index) {
        return DialogType.values()[index];
    }

    /**
     * Like onCancelled, shows the request code with its DialogType name in a long toast and logs
     * it.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        final String text = "onNegativeButtonClicked request code = " + requestCode + " " + getDialogRequestCode(requestCode).name();
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        logMessage(text);
        DialogType dialogType = getDialogRequestCode(requestCode);
        switch (dialogType) {
            case add_contact_first:
                break;
            case activate_drunk_mode:
                break;
            case select_hours:
                break;
        }
    }

    /**
     * Same toast-and-log pattern as onNegativeButtonClicked, for the neutral button.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {
        final String text = "onNeutralButtonClicked request code = " + requestCode + " " + getDialogRequestCode(requestCode).name();
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        logMessage(text);
        DialogType dialogType = getDialogRequestCode(requestCode);
        switch (dialogType) {
            case add_contact_first:
                break;
            case activate_drunk_mode:
                break;
            case select_hours:
                break;
        }
    }

    /**
     * Same toast-and-log pattern as onNegativeButtonClicked, for the positive button.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        final String text = "onPositiveButtonClicked request code = " + requestCode + " " + getDialogRequestCode(requestCode).name();
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        logMessage(text);
        DialogType dialogType = getDialogRequestCode(requestCode);
        switch (dialogType) {
            case add_contact_first:
                break;
            case activate_drunk_mode:
                break;
            case select_hours:
                break;
        }

    }

    /**
     * Called by a hosted fragment through OnChangeFragmentView; which dialog appears depends on
     * whether any contact is stored.
     */
    @Override
    public void turnOnDrunkMode() {
        showFragmentsToTurnOnDrunkMode();
    }

    /**
     * Also reached through OnChangeFragmentView; it swaps the container back to a fresh
     * ContactsListFragment.
     */
    @Override
    public void goToEditContacts() {
        setupContactListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window; the flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.contacts_activity_main_frame);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_id);
        mTextViewToolbarHeader = (TextView) findViewById(R.id.contacts_toolbar_header);
        mTextViewToolbarHeader.setText("Blocked Contacts");

        // Looks up contact_toolbar_id only if the toolbar_actionbar_id lookup above came back
        // null.
        getActionBarToolbar();
        // ab is dereferenced directly, so an action bar must exist by this point, either from the
        // theme or from setSupportActionBar.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.mipmap.ic_launcher_dmode);

        // On recreation the fragment manager restores whatever fragment was in the container, so a
        // new list fragment is created only on a first launch.
        if (savedInstanceState == null) {
            setupContactListFragment();
        }
    }

    /**
     * Shows a new ContactsListFragment in contacts_container, tagged with its simple class name.
     */
    private void setupContactListFragment() {


        final ContactsListFragment fragment = new ContactsListFragment();
        // Replaces whatever the container shows, so goToEditContacts leaves a single list.
        getSupportFragmentManager().beginTransaction().replace(R.id.contacts_container,
                fragment,
                fragment.getClass().getSimpleName()).commit();



    }

    private void setupContactPromptFragment() {


        final ContactsPromptFragment fragment = new ContactsPromptFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contacts_container,
                fragment,
                fragment.getClass().getSimpleName()).commit();


    }

    /**
     * Picks the dialog from the stored list. With at least one contact, it shows a single-choice
     * list of the drunk_mode_timeframe_time_options entries under request code 1 (select_hours).
     * With none, it shows a message asking to block a contact first, under request code 0
     * (add_contact_first). The user's answer arrives in the listener methods above.
     */
    private void showFragmentsToTurnOnDrunkMode() {
                boolean isContactBlocked = isContactBlocked();
                if (isContactBlocked) {
                    final SimpleListDialogBuilder dialogFrag = ListDialogFragment.createBuilder(getApplicationContext(),
                            getSupportFragmentManager());
                    dialogFrag.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    dialogFrag.setRequestCode(DialogType.select_hours.ordinal());
                    dialogFrag.setItems(getResources().getStringArray(R.array.drunk_mode_timeframe_time_options));
                    dialogFrag.show();
                } else {
                    final DialogBuilder dialogBuilder = DialogFactory.createBuilder(getApplicationContext(), getSupportFragmentManager());
                    dialogBuilder.setTitle(R.string.edit_must_block_contact_first_dialog_header);
                    dialogBuilder.setMessage(R.string.edit_must_block_contact_body_text);
                    dialogBuilder.setRequestCode(DialogType.add_contact_first.ordinal());
                    dialogBuilder.show();
                }

    }

    private DialogFragment showDialogToTurnOnDrunkMode() {
        final DialogBuilder dialogBuilder = DialogFactory.createBuilder(getApplicationContext(), getSupportFragmentManager());
        dialogBuilder.setMessage(getResources().getString(R.string.block_contact_drunk_mode_prompt_reminder_line_1) + "\n" + getResources().getString(R.string.block_contact_drunk_mode_prompt_reminder_line_2));
        dialogBuilder.setNegativeButtonText(R.string.block_contact_drunk_mode_button_cancel);
        dialogBuilder.setPositiveButtonText(R.string.block_contact_drunk_mode_button_activate);
        dialogBuilder.setRequestCode(DialogType.activate_drunk_mode.ordinal());
        return dialogBuilder.show();
    }


    /**
     * Returns the current toolbar. Only while mToolbar is null does it look up contact_toolbar_id
     * and, if that view exists, install it with setSupportActionBar; an already-set mToolbar is
     * returned as is.
     */
    protected synchronized Toolbar getActionBarToolbar() {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.contact_toolbar_id);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
        return mToolbar;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause; the two calls must stay balanced across each
        // resume and pause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value;

        switch (item.getItemId()) {
            case android.R.id.home:
                final Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When this screen runs in a task other than its parent's, Up builds the parent's
                // back stack in a new task; otherwise it returns to the existing parent.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return_value = true;
                break;
            // The add-contact item opens the same picker as onClickListenerAddContact.
            case R.id.action_add_contact_item:
                pickContact();
                logMessage("Menu about item 1 pressed");
                return_value = true;
                break;
            default:
                // Items not handled here go to the superclass.
                return_value = super.onOptionsItemSelected(item);
        }

        return return_value;
    }

    /**
     * True only when stored JSON exists, parses to a container, and that container's list has at
     * least one entry. For example, a stored list of two contacts gives true, while an absent key
     * or an empty list gives false. Each entry's own blocked flag is not read.
     */
    private boolean isContactBlocked() {
        boolean return_value = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String jsonText = prefs.getString("drunkmode_contacts", null);
        if (jsonText == null) {
            return false;
        }

        Gson gson = new Gson();
        ContactsListContainer contactsListContainer = gson.fromJson(jsonText, ContactsListContainer.class);
        if (contactsListContainer != null) {
            ArrayList<ContactData> listOfContacts = contactsListContainer.getContactDataArrayList();
            if (listOfContacts != null) {
                return_value = !listOfContacts.isEmpty();
            }
        }

        logMessage("checking if a contact is blocked");
        return return_value;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
        // The map screen is started only when super.onBackPressed did not finish the activity.
        if (!isFinishing()) {
            goToMapsActivity();
        }
    }

    /**
     * Starts MapsActivity from the application context, with the same fade used elsewhere on this
     * screen.
     */
    private void goToMapsActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker request is handled; a cancelled pick or any other request code leaves
        // the stored list untouched.
        if (requestCode == PICK_CONTACT_REQUEST) {
            if (resultCode == RESULT_OK) {
                runCursorLookupAndSaveData(data);
            }
        }
    }

    /**
     * One vCard per contact in the address book; empty when there are none.
     */
    public ArrayList<String> getContactsAsVcards() {
        ArrayList<String> vcards = new ArrayList<>();
        com.android.vcard.VCardComposer reader = new com.android.vcard.VCardComposer(this);
        // If the composer cannot initialise, the empty list is returned without reading any entry.
        if (!reader.init()) {
            return vcards;
        }
        // Each createOneEntry call adds one vCard string; the loop stops once the composer reports
        // it is past its last entry.
        do {
            String vcard = reader.createOneEntry();
            vcards.add(vcard);
        } while (!reader.isAfterLast());
        return vcards;
    }


    /**
     * Reads the single picked phone row, appends it to the stored list and posts the new list. It
     * is synchronized on the activity, as removeContactFromSharedPrefs is, so these two
     * read-modify-write sequences on the stored list do not interleave.
     */
    private synchronized void runCursorLookupAndSaveData(Intent data) {
        Uri result = data.getData();

        // Not passed to the query below; all columns of the picked row are read
        String[] projection = {Phone.NUMBER};

        // Query the picked phone entry; there is only one row for the given URI
        Cursor cursor = null;
        try {
            // A null projection returns every column of the row, which the logging loop below
            // walks.
            cursor = getContentResolver()
                    .query(result, null, null, null, null);
            // An empty cursor skips the save and posts no event. A null cursor throws here and
            // ends in the catch block.
            if (cursor.moveToFirst()) {
                int idIdx = cursor.getColumnIndex(Phone._ID);
                int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int namePrimaryIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);
                int photoIdx = cursor.getColumnIndex(Phone.PHOTO_ID);
                int lookupKeyIdx = cursor.getColumnIndex(Phone.LOOKUP_KEY);

                int rawContactIdIdx = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                int normalizedNumberIdx = cursor.getColumnIndex(Phone.NORMALIZED_NUMBER);
                // The account columns are looked up by their literal names.
                int accountNameIdx = cursor.getColumnIndex("account_name");
                int accountTypeIdx = cursor.getColumnIndex("account_type");
                // The number's Phone.TYPE (mobile, home, ...); 0 when the row has no type column.
                int phoneType = cursor.getColumnIndex(Phone.TYPE) >= 0 ? cursor.getInt(cursor.getColumnIndex(Phone.TYPE)) : 0;

                ContactData contactData = new ContactData();
                // The column indices and the picked URI are kept on the ContactData alongside the
                // values read below.
                contactData.setColIndices(idIdx,
                        nameIdx,
                        namePrimaryIdx,
                        phoneIdx,
                        photoIdx,
                        result,
                        lookupKeyIdx);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Gson gson = new Gson();

                String id = cursor.getString(idIdx);
                String name = cursor.getString(nameIdx);
                String contactNamePrimary = cursor.getString(namePrimaryIdx);
                String phNumber = cursor.getString(phoneIdx);
                String photoId = cursor.getString(photoIdx);
                String lookup_key = cursor.getString(lookupKeyIdx);
                // rawContactId and rawContactIdPhone read the same column, so both setters below
                // receive the same value.
                String rawContactId = cursor.getString(rawContactIdIdx);
                String rawContactIdPhone = cursor.getString(rawContactIdIdx);
                String accountNameString = cursor.getString(accountNameIdx);
                String accountTypeString = cursor.getString(accountTypeIdx);
                String normalizedMumber = cursor.getString(normalizedNumberIdx);
                String[] cols = cursor.getColumnNames();
                HashMap<String, String> stringListHashMap = new HashMap<>();
                ArrayList<String> stringList = new ArrayList<>();
                // Each column of the row is logged at error level as a name and value pair; a null
                // column name is skipped.
                for (String colName : cols) {
                    stringList.add(colName);
                    if (colName != null) {
                        String value = cursor.getString(cursor.getColumnIndex(colName));
                        stringListHashMap.put(colName, value);
                        String message = "Column name = " + colName + "\t\t\t\t\t\t\t\t\t\t" + "Column value = " + value;
                        Log.e(TAG, message);
                    }
                }

                ContactsListContainer contactsListContainer = new ContactsListContainer();
                ArrayList<ContactData> listOfContacts = new ArrayList<>();

                contactData.setIdContact(id);
                contactData.setName(name);
                contactData.setNamePrimary(contactNamePrimary);
                contactData.setPhoneNumber(phNumber);
                contactData.setPhonetype(phoneType);
                contactData.setPhotoIdUri(photoId);
                contactData.setLookupKey(lookup_key);
                contactData.setRawnumberID(rawContactId);
                contactData.setRawNumberIDPhone(rawContactIdPhone);
                contactData.setNormalizedMumber(normalizedMumber);

                contactData.setAccountName(accountNameString);
                contactData.setAccountType(accountTypeString);

                String contactDataJson;
                String contacts_gson = preferences.getString("drunkmode_contacts", "");

                // Newly picked contacts are stored with the blocked flag off.
                contactData.setContactBlocked(false);
                // The empty default means no contacts have been stored yet
                if (!contacts_gson.isEmpty()) {
                    // The stored list is extended, not replaced: with two contacts stored, picking
                    // a third saves and posts a list of three. There is no duplicate check, so
                    // picking the same entry twice stores it twice. A stored container whose list
                    // is null makes the add below throw, which ends in the catch block.
                    listOfContacts = gson.fromJson(contacts_gson, ContactsListContainer.class).getContactDataArrayList();
                }

                listOfContacts.add(contactData);
                contactsListContainer.setContactDataArrayList(listOfContacts);

                contactDataJson = gson.toJson(contactsListContainer, ContactsListContainer.class);

                // commit returns only after the write finishes, so the JSON is stored before the
                // event below is posted.
                preferences.edit()
                        .putString("drunkmode_contacts", contactDataJson)
                        .commit();

                // Subscribers receive the whole updated list, not only the new contact.
                final ContactDataEvent contactDataEvent = new ContactDataEvent();
                contactDataEvent.setContactDataList(listOfContacts);
                contactDataEvent.setContactDataEventReturnSubType(ContactDataEvent.ContactDataEventReturnSubType.Contact_retrieval_successful);
                EventBus.getDefault()
                        .post(contactDataEvent);

            }
        } catch (Exception e) {
            // Any failure is printed and reported to the list as an unsuccessful retrieval. If it
            // happens before the commit above, the stored list stays unchanged.
            e.printStackTrace();
            final ContactDataEvent contactDataEvent = new ContactDataEvent();
            contactDataEvent.setContactDataEventReturnSubType(ContactDataEvent.ContactDataEventReturnSubType.Contact_retrieval_unsuccessful);
            EventBus.getDefault()
                    .post(contactDataEvent);
        } finally {
            // The cursor is closed on every path, including after a failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setupViewAfterReturningFromContacts() {
    }


    /**
     * Removes the first stored entry whose contact id equals the given one, then saves the rest.
     * Returns false for a null argument or when nothing is stored. If no id matches, the unchanged
     * list is saved again and still posted as a removal. Each compared stored entry must have a
     * non-null id, because getIdContact() is dereferenced on it.
     */
    private synchronized boolean removeContactFromSharedPrefs(ContactData contactData) {
        if (contactData == null) {
            return false;
        }

        // get the current list of contactData
        ArrayList<ContactData> contactsDataList = null;
        // getContactsDataFromSharedPrefs parses the JSON on each call, so this check and the
        // assignment each read the preference.
        if (getContactsDataFromSharedPrefs() != null) {
            contactsDataList = getContactsDataFromSharedPrefs();
        } else {
            return false;
        }
        // find and remove the entry with the specified contact id
        int index = contactsDataList.size();
        for (int i = 0; i < index; i++) {
            ContactData nextContactData = contactsDataList.get(i);
            if (nextContactData.getIdContact().equals(contactData.getIdContact())) {
                contactsDataList.remove(i);
                break;
            }
        }

        // resave the contact information to sharedprefs
        return saveDataToSharedPrefs(contactsDataList);
    }

    /**
     * Replaces the whole stored list with the given one; a null list returns false without
     * touching storage. Each successful call posts Contact_removal_successful, including saves
     * coming from onContactDataToSaveToStorage.
     */
    private boolean saveDataToSharedPrefs(ArrayList<ContactData> contactsDataList) {
        if (contactsDataList == null) {
            return false;
        }

        Gson gson = new Gson();
        ContactsListContainer contactsListContainer = new ContactsListContainer();
        contactsListContainer.setContactDataArrayList(contactsDataList);
        String contactsDataJson = gson.toJson(contactsListContainer, ContactsListContainer.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit()
                .putString("drunkmode_contacts", contactsDataJson)
                .commit();
        final ContactDataEvent contactDataEvent = new ContactDataEvent();
        contactDataEvent.setContactDataList(contactsDataList);
        contactDataEvent.setContactDataEventReturnSubType(ContactDataEvent.ContactDataEventReturnSubType.Contact_removal_successful);
        EventBus.getDefault()
                .post(contactDataEvent);
        return true;
    }

    /**
     * Returns null when the key is absent, or when the JSON yields no container or no list.
     * Otherwise it returns a list parsed fresh from storage, so callers may change it before
     * handing it to saveDataToSharedPrefs.
     */
    private ArrayList<ContactData> getContactsDataFromSharedPrefs() {
        ArrayList<ContactData> listOfContacts = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String jsonText = prefs.getString("drunkmode_contacts", null);
        if (jsonText == null) {
            return null;
        }

        Gson gson = new Gson();
        ContactsListContainer contactsListContainer = gson.fromJson(jsonText, ContactsListContainer.class);
        if (contactsListContainer == null) {
            return null;
        }
        if (contactsListContainer.getContactDataArrayList() == null) {
            return null;
        }
        listOfContacts = contactsListContainer.getContactDataArrayList();

        return listOfContacts;
    }

    private void callMethodToRemoveContactNumber(ContactData contactData) {

    }

    /**
     * Starts the system picker for a contact's phone number; the picked
     * entry is delivered to {@link #onActivityResult(int, int, Intent)}.
     */
    final void pickContact() {
        // Define the request. Pick a contact using this URI..
        Intent pickIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // Show user only contacts w/ phone NUMBER
        pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // Wait for the user to pick a contact, then get the contact's URI
        startActivityForResult(pickIntent, PICK_CONTACT_REQUEST);
    }

    // Logging is disabled
    private void logMessage(String message) {
    }

    /**
     * These OnContactDataChanged methods route fragment requests to the shared-preferences helpers
     * above.
     */
    @Override
    public boolean onContactDataRemoveRequested(ContactData contactData) {
        return removeContactFromSharedPrefs(contactData);
    }

    /**
     * This method and onContactDataToRetrieveFromStorage return the same freshly parsed list, or
     * null when nothing is stored.
     */
    @Override
    public ArrayList<ContactData> onContactDataListRequested() {
        return getContactsDataFromSharedPrefs();
    }

    /**
     * Saving through this callback also posts a removal-successful event, because
     * saveDataToSharedPrefs always posts that subtype.
     */
    @Override
    public boolean onContactDataToSaveToStorage(ArrayList<ContactData> contactsDataList) {
        return saveDataToSharedPrefs(contactsDataList);
    }

    @Override
    public ArrayList<ContactData> onContactDataToRetrieveFromStorage() {
        return getContactsDataFromSharedPrefs();
    }

    @Override
    public boolean showSingleContactDialog() {
        return false;
    }

    public ContactDataEvent getmContactDataEvent() {
        return mContactDataEvent;
    }

    public void setmContactDataEvent(ContactDataEvent mContactDataEvent) {
        this.mContactDataEvent = mContactDataEvent;
    }
}
