/*
 * Checks that friend suggestions built from the phone's contacts match a contact to a signed-up
 * user through the contact's email. One user is named in a fake contact's email and a second is
 * named by no contact. The test then asks the data source for friends and polls until its callback
 * has stored the list.
 */
package com.zenmeno.drunkmodenew.friends;

import static com.zenmeno.drunkmodenew.TestFixture.randomDigits;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;

import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
import com.zenmeno.drunkmodenew.listitem.UserContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Friend suggestions from the phone's contacts and the getAllFriendsToSendRequests cloud function. */
@RunWith(RobolectricTestRunner.class)
public class CloudFriendsDataSourceTest {

    /**
     * Set by the fetch callback and read by the polling lambda; it stays null until the fetch has
     * answered.
     */
    private List<UserContact> result;

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void findsUsersByTheContactsEmail() throws Exception {
        String user = signUp().getUsername();
        signUp();
        FakeContactsProvider.install(new String[]{"Cy", randomDigits(), user + "@example.com"});

        new CloudFriendsDataSource(RuntimeEnvironment.getApplication()).fetchFriends(list -> result = list);
        waitFor(() -> result != null);

        List<String> names = new ArrayList<>();
        for (UserContact contact : result) {
            names.add(contact.getUsername() + "/" + contact.getName());
        }
        // A natural-order sort makes the check independent of the order the list arrives in.
        names.sort(null);
        // The contact comes back with an empty username and its own name, and the matched user
        // comes back with username and name both set to the username. The second user, whom no
        // contact names, must be absent.
        assertEquals("[/Cy, " + user + "/" + user + "]", names.toString());
    }
}
