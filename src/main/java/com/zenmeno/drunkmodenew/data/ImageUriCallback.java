/*
 * One-method callback through which ImageLoader.loadImage hands back a file Uri.
 */
package com.zenmeno.drunkmodenew.data;

import android.net.Uri;

/**
 * Receives the local file of a downloaded image on the main thread, or null when the download
 * failed.
 */
public interface ImageUriCallback {

    void onUri(Uri uri);
}
