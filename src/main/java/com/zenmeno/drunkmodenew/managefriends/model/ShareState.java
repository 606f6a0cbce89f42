/*
 * Mutable result of a share or friend request step: a done flag, a message, a ShareResult, friends
 * and raw JSON results. Only friends and shareResult have getters; done, message and jsonResults
 * can only be written.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareState implements Serializable {


    boolean done;
    String message;
    ShareResult shareResult;
    ArrayList<ManageFriendsData> friends;

    /**
     * Typed as List, unlike the ArrayList friends field, so any List implementation is accepted.
     */
    List<JSONObject> jsonResults;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setJsonResults(List<JSONObject> jsonResults) {
        this.jsonResults = jsonResults;
    }

    public ArrayList<ManageFriendsData> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<ManageFriendsData> friends) {
        this.friends = friends;
    }

    public ShareResult getShareResult() {
        return shareResult;
    }

    public void setShareResult(ShareResult shareResult) {
        this.shareResult = shareResult;
    }
}
