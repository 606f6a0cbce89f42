/*
 * Handles the map of social picture URLs fetched for a Facebook import, either starting an image
 * load whose result FacebookImageUriCallback shows or telling the view that no image could be
 * downloaded.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.data.ProfileDataCallback;

import java.util.HashMap;

class FacebookImageCallback implements ProfileDataCallback {

    final UserProfilePresenterImpl presenter;

    FacebookImageCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onData(HashMap<String, Object> data) {
        String url = (String) data.get("facebook");
        // Only a non-empty Facebook URL is loaded, and an empty one shows a failure message
        // instead.
        if (!url.equalsIgnoreCase("")) {
            presenter.imageService.loadImage(url, new FacebookImageUriCallback(this));
        } else {
            presenter.view.showMessageResource(R.string.unable_to_download_social_network_image);
        }
    }
}
