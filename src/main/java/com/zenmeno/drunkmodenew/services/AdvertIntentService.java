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
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.HashMap;

/*
 * A purpose of this class is to get advertiser information and send it to the parse server for persistence.
 */
public class AdvertIntentService extends IntentService{
	private static final String TAG = AdvertIntentService.class.getSimpleName();


	/**
	 * Set by the find callback to a returned object whose operatingSystemVersion contains
	 * "Android". With several matches the last one wins.
	 */
	ParseObject advertiserObject;

	/**
	 * The find callback clears this when its query completes, whatever the outcome.
	 */
	boolean queryInProgress = false;

	public AdvertIntentService() {
		super(TAG);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, so the blocking calls in buildParams are
		// allowed here. It acts only for the expected action, a signed-in user with an email, and
		// an active or connecting network.
		if (intent != null && intent.getAction().equals("drunkmode.slvemedia.intent.to.be.confirmed.9823748923482hjekasfnsjdfmnm")
				&& ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null
				&& isNetworkAvailable()) {
			logMessage("START SOLVEMEDIAUSER QUERY");

			HashMap<String, String> params = new HashMap<String, String>();
			
			// buildParams returns null when a required value is missing, and
			// sendInformationToParse then sends nothing.
			params = buildParams();
			
			sendInformationToParse(params);
			
			logMessage("END SOLVEMEDIAUSER QUERY");
		}
	}

	/**
	 * Null params mean a required value was missing, so the cloud call is skipped rather than sent
	 * incomplete. The result is handled by AdvertIntentService$3.
	 */
	private synchronized void sendInformationToParse(HashMap<String, String> params) {
		if (params == null) {
			logMessage("sendInformationToParse, hashmap/params = " + params + " returning and will not make cloud call");

			return;
		}
		//create call
		ParseCloud.callFunctionInBackground("updateAdvertiserIDForUser", params, new AdvertIntentService$3(this));
	}

	/**
	 * Returns null unless public IP, advertising id and email are all present. Wifi IP and phone
	 * number are optional, and their keys are left out when null. advertiserTypeFlag is always the
	 * string "7".
	 */
	private synchronized HashMap<String,String> buildParams() {
		String ipAddress = getPublicIpAddress();
		String dvcId = getAdvertisingId();
		String dvcEmail = ParseUser.getCurrentUser().getEmail();
		// For example, release "10" gives "Android 10". The find callback matches objects on the
		// "Android" substring.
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

	SaveCallback saveCallback = new AdvertIntentService$1(this);
	
	FindCallback<ParseObject> findCallback = new AdvertIntentService$2(this);

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True while connecting as well as when connected. False when there is no active network.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Never returns null, because any failure to read the info gives "none". The client call
	 * blocks and rejects the main thread, so this must stay on the worker thread.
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
	 * Blocking network fetch of the public address as plain text. A null result makes buildParams
	 * return null.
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
}
