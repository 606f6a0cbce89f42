/*
 * The result comes back through ImageUriCallback, not as a return value.
 */
package com.zenmeno.drunkmodenew.data;

/**
 * Downloads an image to a local file.
 */
public interface ImageLoader {

    void loadImage(String url, ImageUriCallback callback);
}
