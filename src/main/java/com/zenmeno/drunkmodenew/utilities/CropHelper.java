package com.zenmeno.drunkmodenew.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class CropHelper {

	/**
	 * Finds a Google app activity that resolves the image crop intent
	 * and returns its ComponentName.
	 *
	 * @param context
	 * @return crop app component or null
	 */
	public static ComponentName findCropComponent(Context context) {
		// Returns the first resolved activity whose description contains
		// "com.google.android.apps", in query order. Returns null when none matches.
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		final List<ResolveInfo> cropActivities = pm.queryIntentActivities(intent, 0);

		if (cropActivities != null) {
			for (ResolveInfo info : cropActivities) {
				if (info.activityInfo.toString().contains("com.google.android.apps")) {
					String packageName = info.activityInfo.packageName;
					String activityName = info.activityInfo.name;
					return new ComponentName(packageName, activityName);
				}
			}
		}
		return null;
	}
}
