/*
 * Two outcomes of loading trusted users, which TrustedFriendsState maps to codes 0 and 1.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public enum TrustedFriendsResult {
    No_trusted_users_to_display, Successfully_retrieved_trusted_users;
}
