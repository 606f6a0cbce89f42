/*
 * Saves each URL's image into the given directory under a name built from the URL's hash. The same
 * URL therefore always maps to the same file name there.
 */
package com.zenmeno.drunkmodenew.data;

import android.net.Uri;

import com.zenmeno.drunkmodenew.utilities.FileSavedListener;
import com.zenmeno.drunkmodenew.utilities.ImageDownloadTask;

import java.io.File;

/**
 * ImageLoader through ImageDownloadTask: each URL is saved as a PNG file in the given directory.
 */
public class ImageDownloadLoader implements ImageLoader {

    private final File directory;

    public ImageDownloadLoader(File directory) {
        this.directory = directory;
    }

    @Override
    public void loadImage(String url, final ImageUriCallback callback) {
        // E.g. a hash of 255 gives image_ff.png; two URLs with equal hashes share one file name.
        File outputFile = new File(directory, "image_" + Integer.toHexString(url.hashCode()) + ".png");
        new ImageDownloadTask(outputFile, new FileSavedListener() {
            @Override
            public void onFileSaved(File file) {
                // A null file from the task reaches the callback as a null Uri.
                callback.onUri(file != null ? Uri.fromFile(file) : null);
            }
        }).execute(new String[]{url});
    }
}
