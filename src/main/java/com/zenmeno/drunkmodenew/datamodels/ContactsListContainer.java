/*
 * Wraps an ArrayList of ContactData in one Serializable object so the whole list can be passed as
 * one value. The list is null until it is set.
 */
package com.zenmeno.drunkmodenew.datamodels;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsListContainer implements Serializable{

    ArrayList<ContactData> contactDataArrayList;


    public ArrayList<ContactData> getContactDataArrayList() {
        return contactDataArrayList;
    }

    public void setContactDataArrayList(ArrayList<ContactData> contactDataArrayList) {
        this.contactDataArrayList = contactDataArrayList;
    }
}
