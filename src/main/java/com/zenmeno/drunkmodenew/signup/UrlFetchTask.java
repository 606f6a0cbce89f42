/*
 * doInBackground runs the blocking fetch on a worker thread. onPostExecute, on the main thread,
 * then builds and shows TosDialogFragment with the text, or with null when the fetch failed or
 * returned empty text.
 */
package com.zenmeno.drunkmodenew.signup;

import android.os.AsyncTask;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.restapis.PlainTextFetcher;

import java.net.URL;

/**
 * Fetches the terms text for the sign-up screen in the background and shows it in the terms
 * dialog. The first non-null URL given is fetched, else the privacy policy page. When nothing can
 * be fetched the dialog shows its built-in privacy policy link instead.
 */
class UrlFetchTask extends AsyncTask<URL, Void, String> {

    static final String PRIVACY_POLICY_URL = "http://app.example/privacypolicy.html";

    final DMSignupActivity activity;

    UrlFetchTask(DMSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(URL... urls) {
        // This default is used when urls is empty or holds only nulls.
        String url = PRIVACY_POLICY_URL;
        for (URL given : urls) {
            if (given != null) {
                url = given.toString();
                break;
            }
        }
        String text = new PlainTextFetcher().fetch(url);
        if (text == null) {
            activity.logMessage("terms fetch failed = " + url);
        }
        // An empty body also becomes null, so the dialog treats it the same way as a failure.
        return text != null && text.length() > 0 ? text : null;
    }

    @Override
    protected void onPostExecute(String termsHtml) {
        // The screen may have been left while the fetch ran.
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        TosDialogFragment tosDialog = TosDialogFragment.newInstance(0, 0, 0, R.layout.dialog_tos_layout, termsHtml);
        tosDialog.show(activity.getSupportFragmentManager(), TosDialogFragment.class.getSimpleName());
    }
}
