/*
 * Handles the map of social picture URLs fetched for a Twitter import, either starting an image
 * load whose result TwitterImageUriCallback shows or telling the view that no image could be
 * downloaded.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.data.ProfileDataCallback;

import java.util.HashMap;

class TwitterImageCallback implements ProfileDataCallback {
    final UserProfilePresenterImpl presenter;

    TwitterImageCallback(UserProfilePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onData(HashMap<String, Object> data) {
        String url = (String) data.get("twitter");
        // Only a non-empty Twitter URL is loaded, and an empty one shows a failure message
        // instead.
        if (!url.equalsIgnoreCase("")) {
            presenter.imageService.loadImage(url, new TwitterImageUriCallback(this));
        } else {
            presenter.view.showMessageResource(R.string.unable_to_download_social_network_image);
        }
    }
}
