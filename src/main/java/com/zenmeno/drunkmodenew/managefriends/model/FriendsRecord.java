/*
 * Empty Serializable class with no fields or methods.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import java.io.Serializable;

public class FriendsRecord implements Serializable {
}
