/*
 * One-method callback; the picture arrives as a whole byte array.
 */
package com.zenmeno.drunkmodenew.data;

/**
 * Receives the stored profile picture on the main thread, or null when there is none.
 */
public interface ImageBytesCallback {

    void onBytes(byte[] picBytes);
}
