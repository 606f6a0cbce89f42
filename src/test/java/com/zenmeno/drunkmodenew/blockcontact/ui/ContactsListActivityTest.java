/*
 * Tests ContactsListActivity with an empty FakeContactsProvider installed before each test.
 * Blocked contacts are seeded as JSON in default shared preferences, the activity is started, and
 * results are read back from the same preference key and from the laid-out list rows. Picking is
 * simulated by clicking the add menu item, capturing the ACTION_PICK intent and returning a
 * data-row URI as its result. Every test must call start(), because the teardown drives the
 * controller through pause, stop and destroy without a null check before it resets Parse.
 */
package com.zenmeno.drunkmodenew.blockcontact.ui;

import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.storeBlockedContacts;
import static com.zenmeno.drunkmodenew.TestFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
import com.zenmeno.drunkmodenew.blockcontact.events.ContactDataEvent;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The "Blocked Contacts" screen: list, add through the contact picker, remove, contact card, up. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

    private ActivityController<ContactsListActivity> controller;

    @Before
    public void registerContactsProvider() {
        // Registered before any activity starts, so the screen always finds a provider to query.
        FakeContactsProvider.install();
    }

    @After
    public void resetParse() {
        // The list fragment stays on the process-wide event bus until its activity stops.
        controller.pause().stop().destroy();
        ParseTestReset.reset();
    }

    @Test
    public void screenListsTheStoredBlockedContacts() {
        // Seeded before start so the activity reads it on creation.
        storeBlockedContacts("{\"name\":\"Sam\",\"phoneNumber\":\"555 0100\"}");

        ContactsListActivity activity = start();

        assertEquals("Blocked Contacts", text(activity.findViewById(R.id.contacts_toolbar_header)));
        // row() returns the name and number texts of one laid-out row.
        assertEquals(Arrays.asList("Sam", "555 0100"), row(activity, 0));
    }

    @Test
    public void pickedContactIsStoredAndListed() {
        long id = FakeContactsProvider.addPhone("Ann", "(555) 123-4567");
        ContactsListActivity activity = start();

        pick(activity, id);

        List<ContactData> stored = stored();
        assertEquals(1, stored.size());
        // The stored entry keeps the picked data-row id as idContact and the number as the
        // provider formats it.
        assertEquals(String.valueOf(id), stored.get(0).getIdContact());
        assertEquals("(555) 123-4567", stored.get(0).getPhoneNumber());
        assertEquals(Arrays.asList("Ann", "(555) 123-4567"), row(activity, 0));
        // Exactly one toast, so picking shows no other message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Contact retrieval successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPickIsReported() {
        ContactsListActivity activity = start();

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_add_contact_item);
        // The picker answers without a row, so there is nothing to read.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();

        // A result without a data URI ends in this toast instead of a new list entry.
        assertEquals("Contact retrieval was not successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventDeferredPastTheListsDetachIsDropped() {
        ContactsListActivity activity = start();
        // Looked up by its container so it can be removed directly.
        ContactsListFragment fragment = (ContactsListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.contacts_container);

        fragment.postContactDataEventOnMainThread(new ContactDataEvent());
        // commitNow removes the fragment at once, before idle() runs the event posted above, so
        // the event reaches a detached fragment; no toast shows that it was dropped.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        idle();

        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void longPressRemovesThatContactOnly() {
        storeBlockedContacts("{\"idContact\":\"4\",\"name\":\"Ann\",\"phoneNumber\":\"5550001\"},"
                + "{\"idContact\":\"5\",\"name\":\"Bob\",\"phoneNumber\":\"5550002\"}");
        ContactsListActivity activity = start();

        ListView list = list(activity);
        // The listener is called directly for position 1 and id 1, the second row; returning true
        // means it took the long press.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
        // idle() lets the removal and the list refresh finish before the checks.
        idle();

        assertEquals(1, stored().size());
        assertEquals("4", stored().get(0).getIdContact());
        assertEquals(1, list.getCount());
        // The adapter shrank to one row, and that row now shows the first contact.
        assertEquals(Arrays.asList("Ann", "5550001"), row(activity, 0));
        assertEquals("Contact successfully removed from blocked list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactCardRestoreButtonOpensTheEditorWithTheNumber() {
        long id = FakeContactsProvider.addPhone("Ann", "5551234567");
        ContactsListActivity activity = start();
        // Picking, unlike seeding, stores the lookup key read from the provider, which the
        // expected edit URI below is built from.
        pick(activity, id);

        list(activity).getChildAt(0).findViewById(R.id.contacts_row_details_button).performClick();
        idle();
        // The details button opens the contact card as the newest dialog.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Ann", text(card.findViewById(R.id.contacts_card_textview_top)));
        assertEquals("5551234567", text(card.findViewById(R.id.contacts_card_textview_middle)));

        card.findViewById(R.id.contact_restore_button).performClick();
        idle();

        // The restore button must close the card.
        assertFalse(card.isShowing());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The data-row id doubles as the contact id here because the provider gives a new phone
        // row its own id as contact_id.
        assertEquals(ContactsContract.Contacts.getLookupUri(id, stored().get(0).getLookupKey()), edit.getData());
        assertEquals("5551234567", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void upNavigatesToTheMap() {
        ContactsListActivity activity = start();

        // Robolectric does not carry out navigateUpTo; without a declared parent Up throws.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // NavUtils reads the parent declared for the activity, which must be MapsActivity.
        assertEquals(MapsActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    private ContactsListActivity start() {
        controller = Robolectric.buildActivity(ContactsListActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Chooses the phone row in the picker that the add-contact menu item opens. */
    private static void pick(ContactsListActivity activity, long dataId) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_add_contact_item);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picker must ask for phone items, so its result is always one phone data row.
        assertEquals(Phone.CONTENT_TYPE, picker.intent.getType());
        // The result is a "data/<id>" URI, which the provider answers with that single row.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)));
        idle();
    }

    private static List<ContactData> stored() {
        // Call only after a list has been written: with no key the JSON is null, Gson returns null
        // and the next call fails.
        String json = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("drunkmode_contacts", null);
        return new Gson().fromJson(json, ContactsListContainer.class).getContactDataArrayList();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.contacts_blocked_list_view_in_frag);
    }

    private static List<String> row(Activity activity, int position) {
        // Positions count laid-out children, which match adapter positions only while the list is
        // not scrolled.
        View row = list(activity).getChildAt(position);
        return Arrays.asList(text(row.findViewById(R.id.contacts_row_name_textview)),
                text(row.findViewById(R.id.contacts_row_number_textview)));
    }
}
