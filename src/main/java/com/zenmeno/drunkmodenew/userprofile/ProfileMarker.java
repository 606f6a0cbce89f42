/*
 * Declares an empty interface; implementing it adds no methods or behaviour.
 */
package com.zenmeno.drunkmodenew.userprofile;

public interface ProfileMarker {

}
