/*
 * View contract for the invite screen: list contacts and launch SMS, email or share invites.
 */
package com.zenmeno.drunkmodenew.friends;

import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.List;

public interface InviteView {

    void showContacts(List<UserContact> friends);

    void sendSmsInvite(UserContact contact);

    void sendEmailInvite(UserContact contact);

    void shareInvite(UserContact contact);
}
