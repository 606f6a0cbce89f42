package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.support.v4.app.Fragment;

/**
 * A base fragment that the other fragments within this package can extend.
 */
public class ManageFriendsBaseFragment extends Fragment {
    /**
     * Request code that identifies the send-request dialog in the button callbacks.
     */
    static final int sendRequestDialogRequestCode = 101;

}
