package com.zenmeno.drunkmodenew.friends;

import com.zenmeno.drunkmodenew.listitem.UserContact;

public interface InvitePresenter {
    /**
     * Start the loading phones, pass the data to the view
     */
    void loadContacts();

    /**
     * Called when a row is tapped; decides how to invite that contact.
     */
    void onContactSelected(UserContact contact);
}
