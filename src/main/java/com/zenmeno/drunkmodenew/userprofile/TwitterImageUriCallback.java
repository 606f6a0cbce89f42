/*
 * Final step of a Twitter picture import, passing the loaded image URI to the view through the
 * parent callback's presenter.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.net.Uri;

import com.zenmeno.drunkmodenew.data.ImageUriCallback;

class TwitterImageUriCallback implements ImageUriCallback {
    final TwitterImageCallback parent;

    TwitterImageUriCallback(TwitterImageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onUri(Uri uri) {
        parent.presenter.view.showSocialImage(uri);
    }
}
