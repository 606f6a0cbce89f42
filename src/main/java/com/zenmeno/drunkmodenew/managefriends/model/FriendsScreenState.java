/*
 * Mutable screen state: a friends list, a busy flag, title texts, a creation time and a result
 * kept both as a ContactsResult and as an int code. setResult and setResultCode each update both
 * forms, mapping the four ContactsResult values to 0 through 3 in declaration order. getResult can
 * fill a null result from resultIndex.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FriendsScreenState {

    ArrayList<ManageFriendsData> friends;

    Date createdAt = Calendar.getInstance().getTime();

    boolean busy;

    ContactsResult result;
    /**
     * -22 means no index. Any other value makes getResult fill a null result from
     * ContactsResult.values() at that index, which must lie between 0 and 3.
     */
    int resultIndex = -22;

    int resultCode;

    String title;
    String subtitle;

    {
        // resultCode starts at 0 while result stays null, so getResultCode reports 0 before any
        // result has been set.
        resultCode = 0;

        HashMap<Integer, String> resultMap = new HashMap<Integer, String>();
        resultMap.put(0, "Contacts_retrieved_display_results");
        resultMap.put(1, "No_Matching_contacts_Notify_User");
        resultMap.put(2, "Request_was_sent_to_user");
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContactsResult getResult() {
        // Fills result only when it is null. With resultIndex still at -22, a result that was
        // never set comes back as null.
        if (result == null && resultIndex != -22) {
            setResult(ContactsResult.values()[resultIndex]);
        }
        return result;
    }

    public void setResult(ContactsResult result) {
        // result must be non-null, since switching on a null enum throws NullPointerException.
        // Example: No_Matching_contacts_Notify_User sets resultCode to 1.
        switch (result) {
            case Contacts_retrieved_display_results:
                resultCode = 0;
                break;

            case No_Matching_contacts_Notify_User:
                resultCode = 1;
                break;

            case Request_was_sent_to_user:
                resultCode = 2;
                break;

            case MUST_VERIFY_PHONE_NUMBER:
                resultCode = 3;
                break;
        }
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        // Codes outside 0 to 3 leave result as it was but are still stored. For example,
        // setResultCode(5) keeps the previous result, and getResultCode then returns 5.
        switch(resultCode) {
            case 0:
                this.result = ContactsResult.Contacts_retrieved_display_results;
                break;
            case 1:
                this.result = ContactsResult.No_Matching_contacts_Notify_User;
                break;
            case 2:
                this.result = ContactsResult.Request_was_sent_to_user;
                break;
            case 3:
                this.result = ContactsResult.MUST_VERIFY_PHONE_NUMBER;
                break;
        }

        this.resultCode = resultCode;
    }

    public ArrayList<ManageFriendsData> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<ManageFriendsData> friends) {
        this.friends = friends;
    }
}
