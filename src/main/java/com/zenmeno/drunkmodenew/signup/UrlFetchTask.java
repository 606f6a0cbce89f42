package com.zenmeno.drunkmodenew.signup;

import android.os.AsyncTask;

import com.zenmeno.drunkmodenew.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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
        HttpURLConnection connection = null;
        try {
            URL url = new URL(PRIVACY_POLICY_URL);
            for (URL given : urls) {
                if (given != null) {
                    url = given;
                    break;
                }
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return text.length() > 0 ? text.toString() : null;
        } catch (Exception e) {
            activity.logMessage("terms fetch failed = " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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
