/*
 * Keeps one OkHttpClient per instance and turns every failure into a null result, so callers only
 * need to check for null.
 */
package com.zenmeno.drunkmodenew.restapis;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP GET of a plain-text resource; call it off the main thread.
 */
public class PlainTextFetcher {

    private final OkHttpClient client;

    public PlainTextFetcher() {
        client = new OkHttpClient();
    }

    /**
     * Returns the body text without surrounding whitespace, or null when the request fails or
     * the server answers with an error status.
     */
    public String fetch(String url) {
        Request request;
        try {
            // A malformed or non-HTTP URL throws here, and that is reported as null like any other
            // failure.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        // try-with-resources closes the response, which releases the connection even on the early
        // null return.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string().trim();
        } catch (IOException e) {
            return null;
        }
    }
}
