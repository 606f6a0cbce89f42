/*
 * Five constants with no fields or methods; each is just its name and its ordinal.
 */
package com.zenmeno.drunkmodenew.landingmap;

/**
 * Declaration order fixes each ordinal, so inserting a constant shifts the ordinals of those after
 * it.
 */
public enum DrawerItem
{
	Friends,
	Breadcrumbs,
	Drunk_Dial_Block,
	Games,
	User_Profile
}
