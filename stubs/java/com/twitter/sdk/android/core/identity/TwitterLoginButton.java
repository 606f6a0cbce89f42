// Stand-in for Twitter Kit's TwitterLoginButton (not served; Twitter's sign-in service is not reachable here).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * A button that signs the user in with Twitter. A tap starts the sign-in activity (action
 * {@link #ACTION_SIGN_IN}) for result with request code {@link #REQUEST_CODE}, then runs the
 * click listener set with {@link #setOnClickListener}. The host activity passes its
 * {@code onActivityResult} on to {@link #onActivityResult}: a RESULT_OK whose intent carries
 * {@link #EXTRA_TOKEN}, {@link #EXTRA_TOKEN_SECRET}, {@link #EXTRA_USER_ID} (long) and
 * {@link #EXTRA_USER_NAME} becomes a {@link TwitterSession} for the callback's success; anything
 * else is a failure.
 */
public class TwitterLoginButton extends Button {

    public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.core.identity.SIGN_IN";
    public static final int REQUEST_CODE = 140;
    public static final String EXTRA_TOKEN = "twitter_auth_token";
    public static final String EXTRA_TOKEN_SECRET = "twitter_auth_token_secret";
    public static final String EXTRA_USER_ID = "twitter_user_id";
    public static final String EXTRA_USER_NAME = "twitter_user_name";

    private static final String TAG = "TwitterLoginButton";

    private Callback<TwitterSession> callback;
    private OnClickListener extraListener;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Twitter");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignIn();
                if (extraListener != null) {
                    extraListener.onClick(view);
                }
            }
        });
    }

    /** Sets a listener that runs after the sign-in has been started. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        extraListener = listener;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    private void startSignIn() {
        if (callback == null) {
            Log.e(TAG, "Callback must not be null, did you call setCallback?");
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("TwitterLoginButton needs a running activity"));
            return;
        }
        try {
            // Only an activity that answers this action can sign in here; the library's button
            // signs in through the Twitter app or its own OAuth web page instead.
            activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.failure(new TwitterException("No app to sign in to Twitter with", e));
        }
    }

    /** Turns the sign-in activity's result into a session for the callback; other requests are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)
                && data.getStringExtra(EXTRA_TOKEN) != null
                && data.getStringExtra(EXTRA_TOKEN_SECRET) != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_TOKEN_SECRET));
            TwitterSession session = new TwitterSession(token, data.getLongExtra(EXTRA_USER_ID, 0L),
                    data.getStringExtra(EXTRA_USER_NAME));
            callback.success(new Result<>(session));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
