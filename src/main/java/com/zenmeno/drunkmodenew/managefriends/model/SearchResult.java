/*
 * Three outcomes of a user search, stored by SearchState.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public enum SearchResult {
    No_matching_users_to_display, Notify_friends_request_was_sent, Error_occurred;
}
