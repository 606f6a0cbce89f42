package com.zenmeno.drunkmodenew.services;

import android.content.Intent;

import com.parse.ParseException;
import com.parse.SaveCallback;

class AdvertIntentService$1 implements SaveCallback {

	final AdvertIntentService service;

	AdvertIntentService$1(AdvertIntentService advertintentservice) {
		service = advertintentservice;
	}

	/**
	 * Starts ContactsIntentService whether or not the save failed, so contact matching never
	 * depends on this save.
	 */
	@Override
	public void done(ParseException exp) {
		if (exp == null) {
			service.logMessage("Successfully saved SolveMediaUser parseObject ");
		} else {
			service.logMessage("Exception when Saving SolveMediaUser parseObject = " + exp.getMessage());
		}
		//start contacts intent service
		Intent startContactMatcher = new Intent();
		startContactMatcher.setClass(service.getApplicationContext(), com.zenmeno.drunkmodenew.services.ContactsIntentService.class);
		service.startService(startContactMatcher);
	}
}
