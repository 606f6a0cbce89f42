/*
 * Three share or friend request outcomes, stored by ShareState.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public enum ShareResult {
    Facebook_share, Friend_Request_successfully_sent, Friend_Request_unsucessfully;
}
