package com.zenmeno.drunkmodenew.services;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class AdvertIntentService$2 implements FindCallback<ParseObject> {

	final AdvertIntentService service;

	AdvertIntentService$2(AdvertIntentService advertintentservice) {
		service = advertintentservice;
	}

	/**
	 * Walks every returned object and keeps the last one whose operatingSystemVersion contains
	 * "Android" in service.advertiserObject. Objects without that field are skipped.
	 */
	@Override
	public void done(List<ParseObject> parseUsers, ParseException parseExp) {
		// Locks this callback object, not the service, so it only serializes calls to this
		// callback.
		synchronized (this) {
			// queryInProgress is cleared on every path below: success, empty result or error.
			if (parseExp == null) {
				//query succeeded, check resulting query objects for data
				if ((parseUsers != null) && !parseUsers.isEmpty()) {
					int size = parseUsers.size();
					for (int index = 0; index < size; index++) {
						ParseObject object = parseUsers.get(index);
						String os = object.getString("operatingSystemVersion");
						if (os != null) {
							if (os.contains("Android")) {
								service.advertiserObject = object;
								service.logMessage("Found object with android as user on query with same e-mail" + object.getObjectId());
							}
						}
						service.logMessage("Eeach object with same email address - should not be more than one" + object.getObjectId());
					}
					service.logMessage("QUERY IS NOT NULL" + parseUsers);
				} else {
					service.logMessage("QUERY IS NULL or is empty = " + parseUsers);
				}
			} else {
				service.logMessage("Exception when Requesting SolveMediaObject parseObject = " + parseExp.getMessage());
				if (parseExp.getCode() == 101) {
					service.logMessage("Exception when Requesting SolveMediaObject parseObject = " + parseExp.getMessage());
				}
			}//end else

			//reset flag since we are done with the check in the query callback
			service.queryInProgress = false;
		}//end synchronize
	}
}
