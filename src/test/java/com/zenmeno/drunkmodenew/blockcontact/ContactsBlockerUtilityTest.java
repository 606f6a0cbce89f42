/*
 * Calls ContactsBlockerUtility directly against FakeContactsProvider and Robolectric's external
 * storage. A blocked number is scrambled in its data row and later restored, and a vCard body is
 * built and written to disk. Rows are read back with FakeContactsProvider.row as "mimetype
 * number", so each test can check both that a row stays a phone row and that other contacts' rows
 * are left alone.
 */
package com.zenmeno.drunkmodenew.blockcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider.row;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.os.Environment;

import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.datamodels.ContactData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Scrambling and restoring blocked numbers in the address book, and the vCard file of a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBlockerUtilityTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void blockedNumberIsScrambledAndPutBack() {
        // install() with no arguments registers an empty provider; the phones are added afterwards
        // so that their ids are known.
        FakeContactsProvider.install();
        long ann = FakeContactsProvider.addPhone("Ann", "(555) 123-4567");
        long bob = FakeContactsProvider.addPhone("Bob", "555 000 1111");
        ContactData blocked = new ContactData();
        blocked.setIdContact(String.valueOf(ann));
        blocked.setPhoneNumber("(555) 123-4567");

        // Only the contact named in the list is changed; the expected value is the number's digits
        // in reverse order after three zeros, and the other contact keeps its original formatting.
        assertTrue(ContactsBlockerUtility.removeContactPhoneNumbers(getApplication(),
                new ArrayList<>(Collections.singletonList(blocked))));
        assertEquals("vnd.android.cursor.item/phone_v2 0007654321555", row(ann));
        assertEquals("vnd.android.cursor.item/phone_v2 555 000 1111", row(bob));

        // Restoring passes the original formatted number, and the row gets it back exactly, with
        // parentheses and dash.
        assertTrue(ContactsBlockerUtility.putBackContactPhoneNumber(getApplication(), String.valueOf(ann), "(555) 123-4567"));
        assertEquals("vnd.android.cursor.item/phone_v2 (555) 123-4567", row(ann));
        assertEquals("vnd.android.cursor.item/phone_v2 555 000 1111", row(bob));
    }

    @Test
    public void singleBlockedNumberStaysAPhoneRowAndIsPutBack() {
        FakeContactsProvider.install();
        long ann = FakeContactsProvider.addPhone("Ann", "5551234");

        // An empty list is passed as the contact-list argument; the given contact's row is still
        // changed.
        assertTrue(ContactsBlockerUtility.removeContactPhoneNumber(getApplication(), "5551234", "Ann",
                new ArrayList<ContactData>(), String.valueOf(ann)));
        // The row keeps the phone mimetype and its number becomes "#"; the put-back call below
        // returns it to the original.
        assertEquals("vnd.android.cursor.item/phone_v2 #", row(ann));

        assertTrue(ContactsBlockerUtility.putBackContactPhoneNumber(getApplication(), String.valueOf(ann), "5551234"));
        assertEquals("vnd.android.cursor.item/phone_v2 5551234", row(ann));
    }

    @Test
    public void vCardIsSavedToTheBlockedContactsFolder() throws Exception {
        String body = ContactsBlockerUtility.createVCFBodyAsString("Ann", "Lee", "Ann Lee", "5551234567");

        assertTrue(ContactsBlockerUtility.saveVCFStringAsFileToDisk(getApplication(), "ann.vcf", body));
        File file = new File(Environment.getExternalStorageDirectory(), "DModeBlockedContacts/ann.vcf");
        // The file is saved under DModeBlockedContacts in external storage, with CRLF line ends
        // and no line break after END:VCARD, and the bytes are compared exactly.
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL;CELL:5551234567\r\nEND:VCARD",
                new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
