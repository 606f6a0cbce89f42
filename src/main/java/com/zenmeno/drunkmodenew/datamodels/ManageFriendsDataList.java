/*
 * A serializable bundle that holds a list of friend entries and two integer sub-type codes, so the
 * list and its codes travel as one object. The list is null and both ints are 0 until their
 * setters run.
 */
package com.zenmeno.drunkmodenew.datamodels;

import java.io.Serializable;
import java.util.ArrayList;

public class ManageFriendsDataList implements Serializable{
    int trustedEventReturnSubTypeInteger;
    int addressBookReturnSubTypeInteger;
    ArrayList<ManageFriendsData> manageFriendsDataArrayList;

    public int getTrustedEventReturnSubTypeInteger() {
        return trustedEventReturnSubTypeInteger;
    }

    public void setTrustedEventReturnSubTypeInteger(int trustedEventReturnSubTypeInteger) {
        this.trustedEventReturnSubTypeInteger = trustedEventReturnSubTypeInteger;
    }

    public int getAddressBookReturnSubTypeInteger() {
        return addressBookReturnSubTypeInteger;
    }

    public void setAddressBookReturnSubTypeInteger(int addressBookReturnSubTypeInteger) {
        this.addressBookReturnSubTypeInteger = addressBookReturnSubTypeInteger;
    }

    public ArrayList<ManageFriendsData> getManageFriendsDataArrayList() {
        return manageFriendsDataArrayList;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show through the
     * getter.
     */
    public void setManageFriendsDataArrayList(ArrayList<ManageFriendsData> manageFriendsDataArrayList) {
        this.manageFriendsDataArrayList = manageFriendsDataArrayList;
    }
}
