/*
 * Presenter for the invite screen. It fetches the same merged contact list as the add screen and
 * keeps only contacts whose username is an empty string, not null. It sorts them by name and shows
 * them. For a tapped contact it chooses SMS, email or a generic share.
 */
package com.zenmeno.drunkmodenew.friends;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zenmeno.drunkmodenew.listitem.UserContact;
import com.zenmeno.drunkmodenew.utilities.EmailValidator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class InvitePresenterImpl implements InvitePresenter {

    private static final String TAG = InvitePresenterImpl.class.getSimpleName();

    @NonNull
    final InviteView view;
    FriendsDataSource dataSource;
    private Context context;

    public InvitePresenterImpl(@NonNull InviteView view, Context context) {
        this.view = view;
        this.context = context;
        dataSource = new CloudFriendsDataSource(context);
    }


    @Override
    public void loadContacts() {

        // Load friends
        dataSource = new CloudFriendsDataSource(context);

        // Get the list of friends
        dataSource.fetchFriends(new ResultCallback<List<UserContact>>() {
            @Override
            public void onResult(List<UserContact> result) {

                // Filter the list
                Iterator<UserContact> iterator = result.listIterator();
                while (iterator.hasNext()) {
                    UserContact contact = iterator.next();
                    {
                        // Contacts with a null or non-empty username are dropped.
                        if (contact.getUsername() == null || !contact.getUsername().isEmpty()) {
                            iterator.remove();
                        }
                    }
                }

                // The sort is by String.valueOf of the name, so it is case-sensitive and a null
                // name sorts as "null".
                if (result.size() > 0) {
                    Collections.sort(result, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareByName((UserContact) o, (UserContact) o2);
                        }

                        public int compareByName(UserContact contact1, UserContact contact2) {
                            return String.valueOf(contact1.getName()).compareTo(String.valueOf(contact2.getName()));
                        }
                    });
                }

                // Show list in view
                view.showContacts(result);
            }
        });
    }

    @Override
    public void onContactSelected(UserContact contact) {
        // Options: send email or send sms
        if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().toString().equalsIgnoreCase("")) {
            view.sendSmsInvite(contact);
        } else if (contact.getEmail() != null && EmailValidator.isValid(contact.getEmail())) {
            view.sendEmailInvite(contact);
        } else {
            view.shareInvite(contact);
        }
    }
}
