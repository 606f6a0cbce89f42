/*
 * Helpers around the Parse SDK. getErrorName maps a ParseException code to the name of its
 * constant for logging. unpinAll starts background removal of objects from the local datastore,
 * both under a set of pin names and under the default pin. The two link checks report whether the
 * current user is linked to Twitter or to Facebook.
 */
package com.zenmeno.drunkmodenew.utilities;

import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

public class ParseUtils {

	/**
	 * Each case returns its constant's name prefixed with "ParseException."; any code that is not
	 * listed falls to default, which embeds the raw integer, so 9999 gives "ParseException is
	 * UNKNOWN, code int = 9999".
	 */
	public static String getErrorName(int code) {
		// This empty initial value is never returned, because every code either matches a case or
		// reaches default.
		String errorMsg = "";
		switch (code) {
		// When adding a case, a constant that has the same value as one already listed is a
		// compile error, since the labels of a switch must be distinct.
		case ParseException.OTHER_CAUSE:
			errorMsg = "ParseException.OTHER_CAUSE";
			break;
		case ParseException.INTERNAL_SERVER_ERROR:
			errorMsg = "ParseException.INTERNAL_SERVER_ERROR";
			break;
		case ParseException.CONNECTION_FAILED:
			errorMsg = "ParseException.CONNECTION_FAILED";
			break;
		case ParseException.OBJECT_NOT_FOUND:
			errorMsg = "ParseException.OBJECT_NOT_FOUND";
			break;
		case ParseException.INVALID_QUERY:
			errorMsg = "ParseException.INVALID_QUERY";
			break;
		case ParseException.INVALID_CLASS_NAME:
			errorMsg = "ParseException.INVALID_CLASS_NAME";
			break;
		case ParseException.MISSING_OBJECT_ID:
			errorMsg = "ParseException.MISSING_OBJECT_ID";
			break;
		case ParseException.INVALID_KEY_NAME:
			errorMsg = "ParseException.INVALID_KEY_NAME";
			break;
		case ParseException.INVALID_POINTER:
			errorMsg = "ParseException.INVALID_POINTER";
			break;
		case ParseException.INVALID_JSON:
			errorMsg = "ParseException.INVALID_JSON";
			break;
		case ParseException.COMMAND_UNAVAILABLE:
			errorMsg = "ParseException.COMMAND_UNAVAILABLE";
			break;
		case ParseException.NOT_INITIALIZED:
			errorMsg = "ParseException.NOT_INITIALIZED";
			break;
		case ParseException.INCORRECT_TYPE:
			errorMsg = "ParseException.INCORRECT_TYPE";
			break;
		case ParseException.INVALID_CHANNEL_NAME:
			errorMsg = "ParseException.INVALID_CHANNEL_NAME";
			break;
		case ParseException.PUSH_MISCONFIGURED:
			errorMsg = "ParseException.PUSH_MISCONFIGURED";
			break;
		case ParseException.OBJECT_TOO_LARGE:
			errorMsg = "ParseException.OBJECT_TOO_LARGE";
			break;
		case ParseException.OPERATION_FORBIDDEN:
			errorMsg = "ParseException.OPERATION_FORBIDDEN";
			break;
		case ParseException.CACHE_MISS:
			errorMsg = "ParseException.CACHE_MISS";
			break;
		case ParseException.INVALID_NESTED_KEY:
			errorMsg = "ParseException.INVALID_NESTED_KEY";
			break;
		case ParseException.INVALID_FILE_NAME:
			errorMsg = "ParseException.INVALID_FILE_NAME";
			break;
		case ParseException.INVALID_ACL:
			errorMsg = "ParseException.INVALID_ACL";
			break;
		case ParseException.TIMEOUT:
			errorMsg = "ParseException.TIMEOUT";
			break;
		case ParseException.INVALID_EMAIL_ADDRESS:
			errorMsg = "ParseException.INVALID_EMAIL_ADDRESS";
			break;
		case ParseException.DUPLICATE_VALUE:
			errorMsg = "ParseException.DUPLICATE_VALUE";
			break;
		case ParseException.INVALID_ROLE_NAME:
			errorMsg = "ParseException.INVALID_ROLE_NAME";
			break;
		case ParseException.EXCEEDED_QUOTA:
			errorMsg = "ParseException.EXCEEDED_QUOTA";
			break;
		case ParseException.SCRIPT_ERROR:
			errorMsg = "ParseException.SCRIPT_ERROR";
			break;
		case ParseException.VALIDATION_ERROR:
			errorMsg = "ParseException.VALIDATION_ERROR";
			break;
		case ParseException.FILE_DELETE_ERROR:
			errorMsg = "ParseException.FILE_DELETE_ERROR";
			break;
		case ParseException.REQUEST_LIMIT_EXCEEDED:
			errorMsg = "ParseException.REQUEST_LIMIT_EXCEEDED";
			break;
		case ParseException.INVALID_EVENT_NAME:
			errorMsg = "ParseException.INVALID_EVENT_NAME";
			break;
		case ParseException.USERNAME_MISSING:
			errorMsg = "ParseException.USERNAME_MISSING";
			break;
		case ParseException.PASSWORD_MISSING:
			errorMsg = "ParseException.PASSWORD_MISSING";
			break;
		case ParseException.USERNAME_TAKEN:
			errorMsg = "ParseException.USERNAME_TAKEN";
			break;
		case ParseException.EMAIL_TAKEN:
			errorMsg = "ParseException.EMAIL_TAKEN";
			break;
		case ParseException.EMAIL_MISSING:
			errorMsg = "ParseException.EMAIL_MISSING";
			break;
		case ParseException.EMAIL_NOT_FOUND:
			errorMsg = "ParseException.EMAIL_NOT_FOUND";
			break;
		case ParseException.SESSION_MISSING:
			errorMsg = "ParseException.SESSION_MISSING";
			break;
		case ParseException.MUST_CREATE_USER_THROUGH_SIGNUP:
			errorMsg = "ParseException.MUST_CREATE_USER_THROUGH_SIGNUP";
			break;
		case ParseException.ACCOUNT_ALREADY_LINKED:
			errorMsg = "ParseException.ACCOUNT_ALREADY_LINKED";
			break;
		case ParseException.LINKED_ID_MISSING:
			errorMsg = "ParseException.LINKED_ID_MISSING";
			break;
		case ParseException.INVALID_LINKED_SESSION:
			errorMsg = "ParseException.INVALID_LINKED_SESSION";
			break;
		case ParseException.UNSUPPORTED_SERVICE:
			errorMsg = "ParseException.UNSUPPORTED_SERVICE";
			break;
		default:
			errorMsg = "ParseException is UNKNOWN, code int = " + code;
		}
		return errorMsg;
	}
	
	/**
	 * Each call only starts a background task and returns at once, so unpinning is still in
	 * progress when this method returns. synchronized orders only the starting of the tasks, not
	 * their completion, and failures inside the tasks never reach this catch.
	 */
	public static synchronized void unpinAll() {
		try {
			
			// The named pins are cleared one by one because unpinning the default pin does not
			// touch objects pinned under a name.
			ParseObject.unpinAllInBackground("thirstie");
			ParseObject.unpinAllInBackground("trusted");
			ParseUser.unpinAllInBackground("trusted");
			ParseObject.unpinAllInBackground("fbId");
			
			ParseObject.unpinAllInBackground();
			ParseUser.unpinAllInBackground("fbId");
			ParseUser.unpinAllInBackground();
			
			ParseUser.unpinAllInBackground("pinForLeaderboardRankings");
			ParseObject.unpinAllInBackground("pinForLeaderboardRankings");
			
			ParseObject.unpinAllInBackground("TRUSTED_FB");
			ParseObject.unpinAllInBackground("APP_PARTNER_LEFT");
			ParseObject.unpinAllInBackground("BREADCRUMBS_DATA");
			ParseObject.unpinAllInBackground("TRUSTED_AB");
		} catch (Exception e) {
			// Logger.log discards its message, so nothing is output when starting an unpin throws.
			Logger.log("ParseUtils", "exception when unpinning = " + e.getMessage());
		}
	}

	public static boolean isTwitterLinked() {
		ParseUser user = ParseUser.getCurrentUser();
		// When there is no current user, this returns false instead of passing null to the Twitter
		// check.
		if (user != null) {
			return ParseTwitterUtils.isLinked(user);
		} else {
			return false;
		}
	}

	public static boolean isFacebookLinked() {
		ParseUser user = ParseUser.getCurrentUser();
		// Same null guard as isTwitterLinked, asking the Facebook utilities instead.
		if (user != null) {
			return ParseFacebookUtils.isLinked(user);
		} else {
			return false;
		}
	}

}
