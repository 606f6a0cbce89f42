/*
 * Mutable state for a trusted users list: friends, a loaded flag, a creation time and a result
 * kept both as a TrustedFriendsResult and as an int code. setResult calls setResultCode, so either
 * setter leaves the pair matched: No_trusted_users_to_display is 0 and
 * Successfully_retrieved_trusted_users is 1.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrustedFriendsState {
    ArrayList<ManageFriendsData> friends;

    TrustedFriendsResult result;
    Date createdAt;

    {
        // Set once per construction to the current time.
        createdAt = Calendar.getInstance().getTime();
    }

    int resultCode;

    boolean loaded;

    public void setResultCode(int resultCode) {
        // Other codes leave result unchanged but are still stored. For example, setResultCode(2)
        // keeps the previous result with code 2.
        switch(resultCode) {
            case 0:
                this.result = TrustedFriendsResult.No_trusted_users_to_display;
                break;
            case 1:
                this.result = TrustedFriendsResult.Successfully_retrieved_trusted_users;
                break;
        }
        this.resultCode = resultCode;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public TrustedFriendsResult getResult() {
        return result;
    }

    public void setResult(TrustedFriendsResult result) {
        this.result = result;

        // result is assigned before the switch, so passing null stores null and then throws
        // NullPointerException. setResultCode assigns the same result again and sets the code.
        switch (result) {
            case No_trusted_users_to_display:
                setResultCode(0);
                break;
            case Successfully_retrieved_trusted_users:
                setResultCode(1);
                break;
        }
    }

    public ArrayList<ManageFriendsData> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<ManageFriendsData> friends) {
        this.friends = friends;
    }
}
