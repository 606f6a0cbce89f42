package com.zenmeno.drunkmodenew.services;

import com.parse.FunctionCallback;
import com.parse.ParseException;

class CloudCallIntentService$1 implements FunctionCallback {

	final CloudCallIntentService service;

	CloudCallIntentService$1(CloudCallIntentService cloudcallintentservice) {
		service = cloudcallintentservice;
	}

	@Override
	public void done(Object arg0, ParseException exception) {
		handleResult(arg0, exception);
	}	

	/**
	 * The Throwable is cast to ParseException, so only that type is expected.
	 */
	@Override
	public void done(Object arg0, Throwable arg1) {
		handleResult(arg0, (ParseException)arg1);
	}

	/**
	 * Logs any error code and sets callFinished in every case. The returned object is not used.
	 */
	public void handleResult(Object arg0, ParseException exception) {
		service.logMessage("mFunctionCallback function returned");

		if (exception != null) {
			service.logMessage("error = " + exception.getCode() + " " + exception.getMessage());
		}
		service.callFinished = true;
	}
}
