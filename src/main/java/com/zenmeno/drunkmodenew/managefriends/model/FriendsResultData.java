/*
 * Carries one lookup result in three forms: usernames, raw JSON objects and ManageFriendsData
 * entries. Each list is stored by reference, without copying or checks, and starts null.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendsResultData {
    ArrayList<String> usernames;
    ArrayList<JSONObject> jsonResults;
    /**
     * Has a setter but no getter, so it cannot be read back through this class.
     */
    ArrayList<ManageFriendsData> friends;

    public ArrayList<JSONObject> getJsonResults() {
        return jsonResults;
    }

    public void setJsonResults(ArrayList<JSONObject> jsonResults) {
        this.jsonResults = jsonResults;
    }

    public ArrayList<String> getUsernames() {
        return usernames;
    }

    public void setUsernames(ArrayList<String> usernames) {
        this.usernames = usernames;
    }

    public void setFriends(ArrayList<ManageFriendsData> friends) {
        this.friends = friends;
    }
}
