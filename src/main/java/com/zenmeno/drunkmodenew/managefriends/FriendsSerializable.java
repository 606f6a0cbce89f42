/*
 * Empty Serializable class with no fields or methods.
 */
package com.zenmeno.drunkmodenew.managefriends;

import java.io.Serializable;

public class FriendsSerializable implements Serializable {
}
