/*
 * Carries out every profile operation as a chain of Parse background calls whose callbacks
 * continue the work. Most operations start from fetchProfile, which takes the user's linked
 * profile, refreshes it and hands it on. getProfileImage then downloads its picture, and
 * saveProfile copies form values onto it, uploads a new picture first and ends in save. save
 * writes either the existing profile alone or, for a profile without an object id, the user that
 * now points to it.
 */
package com.zenmeno.drunkmodenew.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zenmeno.drunkmodenew.R;

import java.util.HashMap;
import java.util.Map;

/**
 * UserProfileRepository on Parse: the current ParseUser and the UserProfile object it points to
 * under "userProfile". Failed saves are logged and shown as a toast, since the callbacks only
 * report success.
 */
public class ParseUserProfileRepository implements UserProfileRepository {

    private static final String TAG = ParseUserProfileRepository.class.getSimpleName();

    /**
     * Class name used when a user has no profile yet and a new object is created.
     */
    static final String PROFILE_CLASS = "UserProfile";
    /**
     * Key on the user holding the pointer to its profile object.
     */
    static final String PROFILE_KEY = "userProfile";
    static final String NAME_KEY = "name";
    /**
     * The picture is stored under this key, while saveProfile's input names it profilePicBytes.
     */
    static final String PICTURE_KEY = "profilePicFile";

    private final Context context;

    public ParseUserProfileRepository(Context context) {
        // Application context, used for the toasts and string resources of failed saves.
        this.context = context.getApplicationContext();
    }

    /**
     * The user is refreshed from the server first; when that fails, the cached user is given.
     */
    @Override
    public void getCurrentUser(final UserCallback callback) {
        final ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            Log.w(TAG, "No user is logged in.");
            // With no user the callback is never called, so a caller waiting on it gets nothing.
            return;
        }
        user.fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser fetched, ParseException e) {
                if (e != null) {
                    Log.w(TAG, "Could not refresh the user, code = " + e.getCode());
                }
                // Passes the original user object; a successful fetch has refreshed that same
                // object, and on failure it still holds the cached data.
                callback.onUser(user);
            }
        });
    }

    @Override
    public void getProfileImage(final ImageBytesCallback callback) {
        fetchProfile(new UserProfileCallback() {
            @Override
            public void onProfile(ParseObject profile) {
                // A profile without a picture, including a new unsaved one from fetchProfile,
                // answers null at once with no download.
                ParseFile file = profile.getParseFile(PICTURE_KEY);
                if (file == null) {
                    callback.onBytes(null);
                    return;
                }
                file.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e != null) {
                            Log.w(TAG, "Could not download the profile picture, code = " + e.getCode());
                        }
                        // Data is passed only on success; a failed download gives null, the same
                        // as no picture.
                        callback.onBytes(e == null ? data : null);
                    }
                });
            }
        });
    }

    @Override
    public void syncUserProfile(UserProfileCallback callback) {
        // Same result as fetchProfile: the refreshed profile, or a new unsaved one for a user
        // without a profile.
        fetchProfile(callback);
    }

    /**
     * Facebook's picture comes from the stored fbId, Twitter's from the linked screen name.
     */
    @Override
    public void getPictureUrls(ProfileDataCallback callback) {
        // Both keys hold "" from the start, so the callback always gets both, even with no user or
        // no linked account.
        HashMap<String, Object> urls = new HashMap<>();
        urls.put("facebook", "");
        urls.put("twitter", "");
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            String fbId = user.getString("fbId");
            // Needs both a Facebook link and a non-empty fbId; e.g. fbId "123" yields the Graph
            // large-picture URL for user 123.
            if (ParseFacebookUtils.isLinked(user) && fbId != null && !fbId.isEmpty()) {
                urls.put("facebook", "https://graph.facebook.com/" + fbId + "/picture?type=large&return_ssl_resources=1");
            }
            if (ParseTwitterUtils.isLinked(user)) {
                // The screen name of the linked Twitter session is preferred; the user's stored
                // screenName field is the fallback when it is null.
                String screenName = ParseTwitterUtils.getTwitter().getScreenName();
                if (screenName == null) {
                    screenName = user.getString("screenName");
                }
                if (screenName != null && !screenName.isEmpty()) {
                    urls.put("twitter", "https://twitter.com/" + screenName + "/profile_image?size=original");
                }
            }
        }
        // Called at once on the caller's thread; no network request is made here.
        callback.onData(urls);
    }

    /**
     * "nameString" is stored as the profile's name and "profilePicBytes" as its profilePicFile.
     * A user without a profile gets a new one, saved together with the user. A new picture is
     * uploaded on its own first: Parse 1.13.1 fails at random ("a relation to a cycle") when one
     * save holds both a new profile and an unsaved file.
     */
    @Override
    public void saveProfile(final HashMap<String, Object> data, final ProfileSaveCallback callback) {
        fetchProfile(new UserProfileCallback() {
            @Override
            public void onProfile(final ParseObject profile) {
                ParseFile picture = null;
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) {
                        // ParseObject.put refuses null, e.g. a birthday that did not parse.
                        continue;
                    }
                    // nameString is stored under the profile's name key.
                    if ("nameString".equals(entry.getKey())) {
                        profile.put(NAME_KEY, value);
                    } else if ("profilePicBytes".equals(entry.getKey())) {
                        // An empty byte array means no new picture, so the stored picture is left
                        // as it is.
                        if (((byte[]) value).length > 0) {
                            picture = new ParseFile("profile.png", (byte[]) value);
                        }
                    } else {
                        // Every other key, such as gender or birthday, is stored on the profile
                        // under its own name.
                        profile.put(entry.getKey(), value);
                    }
                }
                // No new picture: the profile is saved straight away.
                if (picture == null) {
                    save(profile, callback);
                    return;
                }
                // A final copy for the anonymous callback, since picture is reassigned in the loop
                // and cannot be captured.
                final ParseFile uploaded = picture;
                uploaded.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // The file is attached only after its upload succeeded; a failed
                            // upload shows the error and leaves the profile unsaved, with the
                            // callback never called.
                            profile.put(PICTURE_KEY, uploaded);
                            save(profile, callback);
                        } else {
                            showSaveFailed(e);
                        }
                    }
                });
            }
        });
    }

    private void save(final ParseObject profile, final ProfileSaveCallback callback) {
        ParseObject toSave = profile;
        // No object id means the profile has never been saved, i.e. it is the new object from
        // fetchProfile.
        if (profile.getObjectId() == null) {
            ParseUser user = ParseUser.getCurrentUser();
            // Other users read the profile (name and picture of a friend).
            ParseACL acl = new ParseACL(user);
            acl.setPublicReadAccess(true);
            profile.setACL(acl);
            // Saving the user also saves the unsaved profile it points to, so one request stores
            // both and links them.
            user.put(PROFILE_KEY, profile);
            toSave = user;
        }
        toSave.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The callback gets the same profile object, which now has an object id if it
                    // was new.
                    callback.onProfileSaved(profile);
                } else {
                    showSaveFailed(e);
                }
            }
        });
    }

    private void showSaveFailed(ParseException e) {
        Log.e(TAG, "Could not save the profile, code = " + e.getCode());
        // The server's message is put into the string resource shown to the user.
        Toast.makeText(context, context.getString(R.string.user_profile_save_failed, e.getMessage()), Toast.LENGTH_LONG).show();
    }

    /**
     * A rejected save (such as an e-mail address that is invalid or taken) is undone locally, so
     * it does not fail every later save of the user.
     */
    @Override
    public void saveUser(final ParseUser user) {
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.e(TAG, "Could not save the user, code = " + e.getCode());
                    // revert discards every unsaved change on the user, not only the rejected
                    // field.
                    user.revert();
                    Toast.makeText(context, context.getString(R.string.user_profile_account_save_failed, e.getMessage()), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Gives the current user's profile fetched from the server, or a new unsaved one when the user
     * has none yet. Without a user or a readable profile nothing is called.
     */
    private void fetchProfile(final UserProfileCallback callback) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            Log.w(TAG, "No user is logged in.");
            return;
        }
        // getParseObject gives the pointer held by the user; its fields may not be loaded yet,
        // hence the fetch below.
        final ParseObject profile = user.getParseObject(PROFILE_KEY);
        if (profile == null) {
            // The new object is not saved here; it is stored only when save runs for it.
            callback.onProfile(ParseObject.create(PROFILE_CLASS));
            return;
        }
        profile.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject fetched, ParseException e) {
                if (e != null) {
                    Log.w(TAG, "Could not refresh the profile, code = " + e.getCode());
                }
                // A failed refresh still hands on the profile when its data is loaded locally;
                // otherwise the callback is skipped, so no caller reads an empty pointer.
                if (e == null || profile.isDataAvailable()) {
                    callback.onProfile(profile);
                }
            }
        });
    }
}
