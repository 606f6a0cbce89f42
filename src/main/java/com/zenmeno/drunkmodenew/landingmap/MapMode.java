/*
 * An enum with a single constant, Leaderboard.
 */
package com.zenmeno.drunkmodenew.landingmap;

enum MapMode
{
	Leaderboard,
}
