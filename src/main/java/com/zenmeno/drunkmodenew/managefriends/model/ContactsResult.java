/*
 * Four contact lookup outcomes, which FriendsScreenState maps to codes 0 through 3 in declaration
 * order.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public enum ContactsResult {
    Contacts_retrieved_display_results, No_Matching_contacts_Notify_User, Request_was_sent_to_user, MUST_VERIFY_PHONE_NUMBER;
}
