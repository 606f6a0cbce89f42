package com.zenmeno.drunkmodenew.services;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

class AdvertIntentService$3 implements FunctionCallback {

	final AdvertIntentService service;

	AdvertIntentService$3(AdvertIntentService advertintentservice) {
		service = advertintentservice;
	}

	/**
	 * Expects updateAdvertiserIDForUser to return a ParseObject or null. Any other result type
	 * makes the cast throw.
	 */
	@Override
	public void done(Object parseUsers, ParseException parseExp) {
		handleResult((ParseObject) parseUsers, parseExp);
	}

	/**
	 * The Throwable is cast to ParseException, so only that type is expected here.
	 */
	@Override
	public void done(Object arg0, Throwable arg1) {
		handleResult((ParseObject)arg0, (ParseException)arg1);
	}

	/**
	 * Only logs the outcome. Nothing is retried or stored.
	 */
	public void handleResult(ParseObject parseUsers, ParseException parseExp) {
		if (parseExp == null) {
			service.logMessage("cloud function updateAdvertiserIDForUser returned without error = " + parseUsers);
			if ((parseUsers == null)) {
				service.logMessage("cloud function parseUsers is either null or empty = " + parseUsers);
			} else {
				service.logMessage("Solve media user object returned by cloud function = " + parseUsers.getInt("advertiserTypeIdFlag"));
			}
		} else {
			service.logMessage("cloud function updateAdvertiserIDForUser ERRORed = " + parseExp.getMessage() + "\t code = " + parseExp.getCode());
		}
	}
}
