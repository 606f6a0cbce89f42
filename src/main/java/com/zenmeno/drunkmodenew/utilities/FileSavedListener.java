package com.zenmeno.drunkmodenew.utilities;

import java.io.File;

/**
 * Receives the file an ImageDownloadTask wrote to, or null when it failed. It is called on the main thread.
 */
public interface FileSavedListener {
	public void onFileSaved(File file);
}
