package com.zenmeno.drunkmodenew.friends;

/**
 * Declares no methods, so implementers need supply nothing.
 */
public interface FriendsListener {

}
