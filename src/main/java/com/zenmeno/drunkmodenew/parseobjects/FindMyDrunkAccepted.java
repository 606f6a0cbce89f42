/*
 * A Parse object subclass mapped to the findMyDrunk_accepted class that adds no members.
 */
package com.zenmeno.drunkmodenew.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("findMyDrunk_accepted")
public class FindMyDrunkAccepted extends ParseObject {
}
