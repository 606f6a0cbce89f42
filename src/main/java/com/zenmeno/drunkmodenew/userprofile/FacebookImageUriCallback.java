/*
 * Final step of a Facebook picture import, passing the loaded image URI to the view through the
 * parent callback's presenter.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.net.Uri;

import com.zenmeno.drunkmodenew.data.ImageUriCallback;

class FacebookImageUriCallback implements ImageUriCallback {

    final FacebookImageCallback parent;

    FacebookImageUriCallback(FacebookImageCallback parent) {

        this.parent = parent;
    }

    @Override
    public void onUri(Uri uri) {
        parent.presenter.view.showSocialImage(uri);
    }
}
