package com.zenmeno.drunkmodenew.services;

import com.parse.FunctionCallback;
import com.parse.ParseException;

class DrunkModeLocationService$1 implements FunctionCallback<Object> {

	final DrunkModeLocationService service;

	DrunkModeLocationService$1(DrunkModeLocationService drunkmodelocationservice) {
		service = drunkmodelocationservice;
	}
	/**
	 * Only logs the outcome. A failed save is not retried, and the breadcrumb saved locally is
	 * unaffected.
	 */
	@Override
	public void done(Object object, ParseException parseException) {
		if (parseException == null) {
			service.logMessage("cloud function saveCurrentLocation returned without error = " + object);
			if (object == null) {
				service.logMessage("cloud function parseUsers is null =  " + object);
			}
		} else {
			service.logMessage("cloud function saveCurrentLocation ERRORed = " + parseException.getMessage() + "\t code = " + parseException.getCode());
		}
	}
}
