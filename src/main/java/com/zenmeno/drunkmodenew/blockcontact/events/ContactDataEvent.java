/*
 * A mutable message: the sender sets the list and a subtype, and receivers read both. Nothing is
 * copied; the list held is the very reference the sender passed.
 */
package com.zenmeno.drunkmodenew.blockcontact.events;

import com.zenmeno.drunkmodenew.datamodels.ContactData;

import java.util.ArrayList;

/**
 * Posted on the event bus after the stored blocked-contacts list changes. It carries the whole
 * current list and the outcome of the change.
 */
public class ContactDataEvent {

    /**
     * Outcome of the change; receivers choose their reaction from this value.
     */
    public enum ContactDataEventReturnSubType {
        Contact_is_blocked,
        Contact_is_unblocked,
        Contact_retrieval_successful,
        Contact_removal_successful,
        Contact_retrieval_unsuccessful,
        Contact_error_unknown
    }

    private ArrayList<ContactData> contactDataList;
    /**
     * Until a subtype is set, the event reports an unknown error rather than null.
     */
    private ContactDataEventReturnSubType contactDataEventReturnSubType = ContactDataEventReturnSubType.Contact_error_unknown;

    public ContactDataEvent() {
    }

    public ArrayList<ContactData> getContactDataList() {
        // Null when the sender set no list.
        return contactDataList;
    }

    public void setContactDataList(ArrayList<ContactData> contactDataList) {
        this.contactDataList = contactDataList;
    }

    public ContactDataEventReturnSubType getContactDataEventReturnSubType() {
        return contactDataEventReturnSubType;
    }

    public void setContactDataEventReturnSubType(ContactDataEventReturnSubType contactDataEventReturnSubType) {
        this.contactDataEventReturnSubType = contactDataEventReturnSubType;
    }
}
