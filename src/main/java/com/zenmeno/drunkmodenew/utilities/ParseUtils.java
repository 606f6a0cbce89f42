package com.zenmeno.drunkmodenew.utilities;

import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

public class ParseUtils {

	/**
	 * Maps a Parse error code to its ParseException constant name. Unlisted codes keep the number,
	 * so 999 gives "ParseException is UNKNOWN, code int = 999".
	 */
	public static String getErrorName(int code) {
		String errorMsg = "";
		switch (code) {
		case -1:
			errorMsg = "ParseException.OTHER_CAUSE";
			break;
		case 1:
			errorMsg = "ParseException.INTERNAL_SERVER_ERROR";
			break;
		case 100:
			errorMsg = "ParseException.CONNECTION_FAILED";
			break;
		case 101:
			errorMsg = "ParseException.OBJECT_NOT_FOUND";
			break;
		case 102:
			errorMsg = "ParseException.INVALID_QUERY";
			break;
		case 103:
			errorMsg = "ParseException.INVALID_CLASS_NAME";
			break;
		case 104:
			errorMsg = "ParseException.MISSING_OBJECT_ID";
			break;
		case 105:
			errorMsg = "ParseException.INVALID_KEY_NAME";
			break;
		case 106:
			errorMsg = "ParseException.INVALID_POINTER";
			break;
		case 107:
			errorMsg = "ParseException.INVALID_JSON";
			break;
		case 108:
			errorMsg = "ParseException.COMMAND_UNAVAILABLE";
			break;
		case 109:
			errorMsg = "ParseException.NOT_INITIALIZED";
			break;
		case 111:
			errorMsg = "ParseException.INCORRECT_TYPE";
			break;
		case 112:
			errorMsg = "ParseException.INVALID_CHANNEL_NAME";
			break;
		case 115:
			errorMsg = "ParseException.PUSH_MISCONFIGURED";
			break;
		case 116:
			errorMsg = "ParseException.OBJECT_TOO_LARGE";
			break;
		case 119:
			errorMsg = "ParseException.OPERATION_FORBIDDEN";
			break;
		case 120:
			errorMsg = "ParseException.CACHE_MISS";
			break;
		case 121:
			errorMsg = "ParseException.INVALID_NESTED_KEY";
			break;
		case 122:
			errorMsg = "ParseException.INVALID_FILE_NAME";
			break;
		case 123:
			errorMsg = "ParseException.INVALID_ACL";
			break;
		case 124:
			errorMsg = "ParseException.TIMEOUT";
			break;
		case 125:
			errorMsg = "ParseException.INVALID_EMAIL_ADDRESS";
			break;
		case 137:
			errorMsg = "ParseException.DUPLICATE_VALUE";
			break;
		case 139:
			errorMsg = "ParseException.INVALID_ROLE_NAME";
			break;
		case 140:
			errorMsg = "ParseException.EXCEEDED_QUOTA";
			break;
		case 141:
			errorMsg = "ParseException.SCRIPT_ERROR";
			break;
		case 142:
			errorMsg = "ParseException.VALIDATION_ERROR";
			break;
		case 153:
			errorMsg = "ParseException.FILE_DELETE_ERROR";
			break;
		case 155:
			errorMsg = "ParseException.REQUEST_LIMIT_EXCEEDED";
			break;
		case 160:
			errorMsg = "ParseException.INVALID_EVENT_NAME";
			break;
		case 200:
			errorMsg = "ParseException.USERNAME_MISSING";
			break;
		case 201:
			errorMsg = "ParseException.PASSWORD_MISSING";
			break;
		case 202:
			errorMsg = "ParseException.USERNAME_TAKEN";
			break;
		case 203:
			errorMsg = "ParseException.EMAIL_TAKEN";
			break;
		case 204:
			errorMsg = "ParseException.EMAIL_MISSING";
			break;
		case 205:
			errorMsg = "ParseException.EMAIL_NOT_FOUND";
			break;
		case 206:
			errorMsg = "ParseException.SESSION_MISSING";
			break;
		case 207:
			errorMsg = "ParseException.MUST_CREATE_USER_THROUGH_SIGNUP";
			break;
		case 208:
			errorMsg = "ParseException.ACCOUNT_ALREADY_LINKED";
			break;
		case 250:
			errorMsg = "ParseException.LINKED_ID_MISSING";
			break;
		case 251:
			errorMsg = "ParseException.INVALID_LINKED_SESSION";
			break;
		case 252:
			errorMsg = "ParseException.UNSUPPORTED_SERVICE";
			break;
		default:
			errorMsg = "ParseException is UNKNOWN, code int = " + code;
		}
		return errorMsg;
	}
	
	/**
	 * Clears local pins under each label listed here plus the default pin, for both ParseObject
	 * and ParseUser. Each call only starts a background task, so the method returns before
	 * unpinning finishes, and task failures never reach the catch. Logger discards the message.
	 */
	public static synchronized void unpinAll() {
		try {
			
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
			Logger.log("ParseUtils", "exception when unpinning = " + e.getMessage());
		}
	}

	/**
	 * False when no user is logged in.
	 */
	public static boolean isTwitterLinked() {
		ParseUser user = ParseUser.getCurrentUser();
		if (user != null) {
			return ParseTwitterUtils.isLinked(user);
		} else {
			return false;
		}
	}

	/**
	 * False when no user is logged in.
	 */
	public static boolean isFacebookLinked() {
		ParseUser user = ParseUser.getCurrentUser();
		if (user != null) {
			return ParseFacebookUtils.isLinked(user);
		} else {
			return false;
		}
	}

}
