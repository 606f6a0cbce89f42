/*
 * Gathers identifiers for the signed-in user and sends them to the Parse cloud function
 * updateAdvertiserIDForUser. onHandleIntent first checks three things: the intent action, a
 * logged-in user with an email, and an available network. buildParams then collects the public IP,
 * advertising id, email, OS version, Wi-Fi IP and phone number into a string map.
 * sendInformationToParse starts the background call, and UpdateAdvertiserIdCallback logs its
 * outcome. The nested callbacks hold the service and act through its package-private fields and
 * logMessage. AdvertiserFindCallback records a matching query result in advertiserObject, and
 * AdvertiserSaveCallback starts ContactsIntentService after a save.
 */
package com.zenmeno.drunkmodenew.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zenmeno.drunkmodenew.restapis.PlainTextFetcher;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/*
 * A purpose of this class is to get advertiser information and send it to the parse server for persistence.
 */
public class AdvertIntentService extends IntentService{
	private static final String TAG = AdvertIntentService.class.getSimpleName();


	/**
	 * Set by AdvertiserFindCallback to the last query result whose operatingSystemVersion contains
	 * "Android"; left unchanged when none does.
	 */
	ParseObject advertiserObject;

	boolean queryInProgress = false;

	public AdvertIntentService() {
		super(TAG);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs this on its worker thread, one intent at a time, so the blocking IP
		// fetch and advertising id lookup are allowed here. The email check matters because
		// buildParams drops the whole request when the email is missing.
		if (intent != null && intent.getAction().equals("drunkmode.slvemedia.intent.to.be.confirmed.9823748923482hjekasfnsjdfmnm")
				&& ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null
				&& isNetworkAvailable()) {
			logMessage("START SOLVEMEDIAUSER QUERY");

			HashMap<String, String> params = new HashMap<String, String>();
			
			params = buildParams();
			
			sendInformationToParse(params);
			
			logMessage("END SOLVEMEDIAUSER QUERY");
		}
	}

	/**
	 * Null params mean a required value was missing, so the cloud call is skipped rather than sent
	 * incomplete. The result is handled by UpdateAdvertiserIdCallback.
	 */
	private synchronized void sendInformationToParse(HashMap<String, String> params) {
		if (params == null) {
			logMessage("sendInformationToParse, hashmap/params = " + params + " returning and will not make cloud call");

			return;
		}
		//create call
		ParseCloud.callFunctionInBackground("updateAdvertiserIDForUser", params, new UpdateAdvertiserIdCallback(this));
	}

	/**
	 * Email, advertising id, public IP and OS version are required; if any is null the result is
	 * null and no cloud call is made. Wi-Fi IP and phone number are optional and are simply left
	 * out when null. advertiserTypeFlag is always the string "7".
	 */
	private synchronized HashMap<String,String> buildParams() {
		String ipAddress = getPublicIpAddress();
		String dvcId = getAdvertisingId();
		String dvcEmail = ParseUser.getCurrentUser().getEmail();
		String operatingSystem = "Android " + Build.VERSION.RELEASE;
		String wifiIpAddress = getWifiIpAddress();
		String phoneNumber = ParseUser.getCurrentUser().getString("phoneNumber");
		HashMap<String,String> params = null;

		if (ipAddress != null && dvcId != null && dvcEmail != null && operatingSystem != null) {
			params = new HashMap<String,String>();
			params.put("email", dvcEmail);
			params.put("advertiserId", dvcId);
			params.put("advertiserTypeFlag", String.valueOf(7));
			params.put("ipAddress", ipAddress);

			// Don't want to put in null value
			if (wifiIpAddress != null) {
				params.put("wifiIpAddress", wifiIpAddress);
			}

			params.put("operatingSystemVersion", operatingSystem);

			if (phoneNumber != null) {
				params.put("phoneNumber", phoneNumber);   
			}
		}
		return params;
	}

	SaveCallback saveCallback = new AdvertiserSaveCallback(this);
	
	FindCallback<ParseObject> findCallback = new AdvertiserFindCallback(this);

	/**
	 * A network that is still connecting counts as available; with no active network,
	 * getActiveNetworkInfo returns null and this returns false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Never returns null. Any of the four caught exceptions leaves adInfo null, so adId becomes
	 * "none", isLATEnabled is false, and "none" is returned; with limit ad tracking on, "none" is
	 * returned too. getAdvertisingIdInfo blocks and refuses to run on the main thread, which is
	 * why this is called from onHandleIntent.
	 */
	private String getAdvertisingId() {
		AdvertisingIdClient.Info adInfo = null;
		
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
		} catch (IOException e) {
			logMessage("IOException = " + e.getMessage());
		} catch (IllegalStateException e) {
			logMessage("IllegalStateException = " + e.getMessage());
		} catch (GooglePlayServicesNotAvailableException e) {
			logMessage("GooglePlayServicesNotAvailableException = " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			logMessage("GooglePlayServicesRepairableException = " + e.getMessage());
		} finally {
			logMessage("finally adInfo = " + adInfo);
		}
		
		String adId = adInfo != null ? adInfo.getId() : "none";
		boolean isLATEnabled = adInfo != null ? adInfo.isLimitAdTrackingEnabled() : false;

		// With limit ad tracking on, the id is not sent.
		return isLATEnabled ? "none" : adId;
	}

	/**
	 * Asks a public IP-echo service over plain HTTP for the device's outward-facing address and
	 * passes back whatever PlainTextFetcher returns; a null here makes buildParams skip the
	 * request.
	 */
	private synchronized String getPublicIpAddress() {
		String result = null;
		String urlStr = "http://checkip.amazonaws.com/";

		if (urlStr != null) {
			result = new PlainTextFetcher().fetch(urlStr);
			logMessage("IP ADDRESS IS CURRENTLY = " + result);
		}
		return result;
	}

	private String getWifiIpAddress() {
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (manager == null) {
			return null;
		}

		WifiInfo wifiInfo = manager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}

		// WifiInfo packs the IPv4 address into an int, with 0 meaning no address;
		// Formatter.formatIpAddress turns it into dotted-quad text.
		int ipAddress = wifiInfo.getIpAddress();

		if (ipAddress == 0) {
			return null;
		}

		String ipAddressStr = Formatter.formatIpAddress(ipAddress);
		if (ipAddressStr == null) {
			return null;
		} else {
			return ipAddressStr;
		}
	}

	void logMessage(String message) {
	}

	/**
	 * Whether the save succeeded or failed, done() logs the outcome and then starts
	 * ContactsIntentService with an explicit intent on the application context.
	 */
	static class AdvertiserSaveCallback implements SaveCallback {

		final AdvertIntentService service;

		AdvertiserSaveCallback(AdvertIntentService advertIntentService) {
			service = advertIntentService;
		}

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

	/**
	 * An object whose operatingSystemVersion contains "Android" is stored in advertiserObject, so
	 * when several match, the last one wins. Errors and empty or null lists are only logged, and
	 * queryInProgress is cleared on every path.
	 */
	static class AdvertiserFindCallback implements FindCallback<ParseObject> {

		final AdvertIntentService service;

		AdvertiserFindCallback(AdvertIntentService advertIntentService) {
			service = advertIntentService;
		}

		@Override
		public void done(List<ParseObject> parseUsers, ParseException parseExp) {
			synchronized (this) {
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
					if (parseExp.getCode() == ParseException.OBJECT_NOT_FOUND) {
						service.logMessage("Exception when Requesting SolveMediaObject parseObject = " + parseExp.getMessage());
					}
				}//end else

				//reset flag since we are done with the check in the query callback
				service.queryInProgress = false;
			}//end synchronize
		}
	}

	/**
	 * Both done overloads funnel into handleResult, casting the result to ParseObject and the
	 * error to ParseException. Success with an object logs its advertiserTypeIdFlag; failure logs
	 * the message and the Parse error code.
	 */
	static class UpdateAdvertiserIdCallback implements FunctionCallback {

		final AdvertIntentService service;

		UpdateAdvertiserIdCallback(AdvertIntentService advertIntentService) {
			service = advertIntentService;
		}

		@Override
		public void done(Object parseUsers, ParseException parseExp) {
			handleResult((ParseObject) parseUsers, parseExp);
		}

		@Override
		public void done(Object parseUsers, Throwable parseExp) {
			handleResult((ParseObject)parseUsers, (ParseException)parseExp);
		}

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
}
