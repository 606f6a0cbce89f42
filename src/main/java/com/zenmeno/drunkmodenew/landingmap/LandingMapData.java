package com.zenmeno.drunkmodenew.landingmap;

import android.location.Location;

import com.zenmeno.drunkmodenew.model.NearbyItem;

import java.io.Serializable;
import java.util.List;

/**
 * Defines POJO that can be passed around by the UI logic
 * between iterations of the UI
 */
public class LandingMapData implements Serializable
{

	List<NearbyItem> items;
	// Location is not Serializable, so it is left out when the data is serialized.
	transient Location lastLocation;

	public List<NearbyItem> getItems()
	{
		return items;
	}

	/**
	 * The given list itself is kept, so later changes to it show through getItems.
	 */
	public void setItems(List<NearbyItem> others)
	{
		this.items = others;
	}

	public void setLocation(Location location)
	{
		this.lastLocation = location;
	}
}
