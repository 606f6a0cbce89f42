package com.zenmeno.drunkmodenew.services;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

class CloudCallIntentService$1 implements FunctionCallback {

	final CloudCallIntentService service;

	CloudCallIntentService$1(CloudCallIntentService cloudcallintentservice) {
		service = cloudcallintentservice;
	}

	@Override
	public void done(Object arg0, ParseException exception) {
		handleResult((ParseObject) arg0, exception);
	}	

	/**
	 * The Throwable is cast to ParseException, so only that type is expected.
	 */
	@Override
	public void done(Object arg0, Throwable arg1) {
		handleResult((ParseObject)arg0, (ParseException)arg1);
	}

	/**
	 * Logs any error code and sets callFinished in every case. The returned object is not used.
	 */
	public void handleResult(ParseObject arg0, ParseException exception) {
		service.logMessage("mFunctionCallback function returned");

		if (exception != null) {
			service.logMessage("error = " + exception.getCode() + " " + exception.getMessage());
		}
		service.callFinished = true;
	}
}
