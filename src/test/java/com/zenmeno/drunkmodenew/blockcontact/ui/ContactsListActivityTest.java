package com.zenmeno.drunkmodenew.blockcontact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "Blocked Contacts" screen: list, add through the contact picker, remove, contact card, up. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

    @Before
    public void registerContactsProvider() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void screenListsTheStoredBlockedContacts() {
        ContactData stored = new ContactData();
        stored.setIdContact("12");
        stored.setName("Stored Sam");
        stored.setPhoneNumber("555 0100");
        ContactsListContainer container = new ContactsListContainer();
        container.setContactDataArrayList(new ArrayList<>(Arrays.asList(stored)));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drunkmode_contacts", new Gson().toJson(container)).commit();

        ContactsListActivity activity = start();

        assertEquals("Blocked Contacts",
                ((TextView) activity.findViewById(R.id.contacts_toolbar_header)).getText().toString());
        assertEquals(Arrays.asList("Stored Sam", "555 0100"), rowTexts(list(activity), 0));
    }

    @Test
    public void pickedContactIsStoredAndListed() {
        long id = FakeContactsProvider.addPhone(RuntimeEnvironment.getApplication().getContentResolver(),
                "Ann Example", "(555) 123-4567");
        ContactsListActivity activity = start();

        pick(activity, id);

        List<ContactData> stored = storedList();
        assertEquals(1, stored.size());
        assertEquals(String.valueOf(id), stored.get(0).getIdContact());
        assertEquals("(555) 123-4567", stored.get(0).getPhoneNumber());
        assertEquals(Arrays.asList("Ann Example", "(555) 123-4567"), rowTexts(list(activity), 0));
        // One event, one toast (every bus subscriber method of the list used to handle it).
        for (android.widget.Toast t : ShadowToast.shownToasts()) System.out.println("TOAST " + shadowOf(t).getText() + " " + t);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Contact retrieval successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressRemovesThatContactOnly() {
        long first = FakeContactsProvider.addPhone(RuntimeEnvironment.getApplication().getContentResolver(),
                "Ann Example", "5550001");
        long second = FakeContactsProvider.addPhone(RuntimeEnvironment.getApplication().getContentResolver(),
                "Bob Example", "5550002");
        ContactsListActivity activity = start();
        pick(activity, first);
        pick(activity, second);

        ListView list = list(activity);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
        idle();

        List<ContactData> stored = storedList();
        assertEquals(1, stored.size());
        assertEquals(String.valueOf(first), stored.get(0).getIdContact());
        assertEquals(1, list.getCount());
        assertEquals(Arrays.asList("Ann Example", "5550001"), rowTexts(list, 0));
        assertEquals("Contact successfully removed from blocked list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactCardRestoreButtonOpensTheEditorWithTheNumber() {
        long id = FakeContactsProvider.addPhone(RuntimeEnvironment.getApplication().getContentResolver(),
                "Ann Example", "5551234567");
        ContactsListActivity activity = start();
        pick(activity, id);

        list(activity).getChildAt(0).findViewById(R.id.contacts_row_details_button).performClick();
        idle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Ann Example", text(card, R.id.contacts_card_textview_top));
        assertEquals("5551234567", text(card, R.id.contacts_card_textview_middle));

        card.findViewById(R.id.contact_restore_button).performClick();
        idle();

        assertFalse(card.isShowing());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(id, storedList().get(0).getLookupKey()), edit.getData());
        assertEquals("5551234567", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void upGoesToTheMap() {
        ContactsListActivity activity = start();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), up.getComponent().getClassName());
    }

    private static ContactsListActivity start() {
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Chooses the phone row in the picker that the add-contact menu item opens. */
    private static void pick(ContactsListActivity activity, long dataId) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_add_contact_item);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Phone.CONTENT_TYPE, picker.intent.getType());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)));
        idle();
    }

    private static List<ContactData> storedList() {
        String json = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("drunkmode_contacts", null);
        return new Gson().fromJson(json, ContactsListContainer.class).getContactDataArrayList();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.contacts_blocked_list_view_in_frag);
    }

    private static List<String> rowTexts(ListView list, int position) {
        View row = list.getChildAt(position);
        return Arrays.asList(((TextView) row.findViewById(R.id.contacts_row_name_textview)).getText().toString(),
                ((TextView) row.findViewById(R.id.contacts_row_number_textview)).getText().toString());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
