/*
 * Four outcomes for the pending requests list, stored by PendingRequestsState.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public enum PendingRequestResult {
    No_request_to_display, Display_list_of_users_in_requests_list, Remove_username_from_list_and_report, Dont_remove_username_and_report_error
}
