/*
 * A serializable holder for one contact. It keeps text values such as names, numbers, account data
 * and photo URIs next to integer index fields that setColIndices records, so the values and the
 * positions they were read from travel together. Every index field and phonetype start at -1,
 * which means not set. The contact URI text can come from setColIndices with a Uri or from
 * setContactString, and the call that ran last decides what getContactUriString returns.
 */
package com.zenmeno.drunkmodenew.datamodels;

import android.net.Uri;

import java.io.Serializable;

/**
 * Every field is a String, int or boolean, so the whole object serializes, including inside the
 * ArrayList held by ContactsListContainer.
 */
public class ContactData implements Serializable {
    String accountName;
    String accountType;
    String normalizedMumber;
    /**
     * Stays -1 until setPhonetype is called, since neither setColIndices overload changes it.
     */
    int phonetype = -1;
    String rawnumberID;
    String rawNumberIDPhone;
    String lookupKey;
    String idContact;
    String name;
    String namePrimary;
    String phoneNumber;
    String photoIdUri;
    String contactUriString;
    String emailAddress;
    String photoThumbUri;
    /**
     * Each index below starts at -1, so a caller can tell a position that was never set from a
     * real position 0.
     */
    int idColIdx = -1;
    int nameColIdx = -1;
    int namePrimaryColIdx = -1;
    int phoneNumberIdx = -1;
    int photoIdColIdx = -1;
    int lookupKeyIdx = -1;
    int phoneTypeIndex = -1;
    int rawNumberIDidx = -1;
    int rawNumberIdphoneIdx = -1;
    int accountNameIdx = -1;
    int accountTypeIdx = -1;
    int rawcontactId = -1;
    /**
     * Starts false, and only setContactBlocked changes it.
     */
    boolean isContactBlocked = false;

    /**
     * Sets only four indices. namePrimaryColIdx, lookupKeyIdx and the contact URI text keep their
     * earlier values, so calling this after the seven-argument overload leaves what that call
     * stored in place.
     */
    public void setColIndices(int id, int name, int number, int photoIdColIdx) {
        this.idColIdx = id;
        this.nameColIdx = name;
        this.phoneNumberIdx = number;
        this.photoIdColIdx = photoIdColIdx;
    }

    /**
     * contactUri must not be null, since toString() is called on it. Its text overwrites any value
     * from setContactString(), and later calls replace this one.
     */
    public void setColIndices(int id, int name, int namePrimary, int number, int photoIdColIdx, final Uri contactUri, int lookup) {
        this.idColIdx = id;
        this.nameColIdx = name;
        this.namePrimaryColIdx = namePrimary;
        this.phoneNumberIdx = number;
        this.photoIdColIdx = photoIdColIdx;
        this.contactUriString = contactUri.toString();
        this.lookupKeyIdx = lookup;
        this.phonetype = this.phonetype;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhotoThumbUri() {
        return photoThumbUri;
    }

    public void setPhotoThumbUri(String photoThumbUri) {
        this.photoThumbUri = photoThumbUri;
    }

    public String getContactUriString() {
        return contactUriString;
    }

    public boolean isContactBlocked() {
        return isContactBlocked;
    }

    public void setContactBlocked(boolean contactBlocked) {
        isContactBlocked = contactBlocked;
    }

    /**
     * Stores the text as given, null included, and replaces any URI text set by the seven-argument
     * setColIndices.
     */
    public void setContactString(final String contactUri) {
        this.contactUriString = contactUri;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNormalizedMumber() {
        return normalizedMumber;
    }

    public void setNormalizedMumber(String normalizedMumber) {
        this.normalizedMumber = normalizedMumber;
    }

    public int getPhonetype() {
        return phonetype;
    }

    public void setPhonetype(int phonetype) {
        this.phonetype = phonetype;
    }

    public String getRawnumberID() {
        return rawnumberID;
    }

    public void setRawnumberID(String rawnumberID) {
        this.rawnumberID = rawnumberID;
    }

    public String getRawNumberIDPhone() {
        return rawNumberIDPhone;
    }

    public void setRawNumberIDPhone(String rawNumberIDPhone) {
        this.rawNumberIDPhone = rawNumberIDPhone;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getIdContact() {
        return idContact;
    }

    public void setIdContact(String idContact) {
        this.idContact = idContact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePrimary() {
        return namePrimary;
    }

    public void setNamePrimary(String namePrimary) {
        this.namePrimary = namePrimary;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhotoIdUri() {
        return photoIdUri;
    }

    public void setPhotoIdUri(String photoIdUri) {
        this.photoIdUri = photoIdUri;
    }

    /**
     * Each index getter returns -1 for an index that setColIndices never set.
     */
    public int getIdColIdx() {
        return idColIdx;
    }

    public int getNameColIdx() {
        return nameColIdx;
    }

    /**
     * Stays -1 unless the seven-argument setColIndices ran, because the four-argument overload
     * does not set it.
     */
    public int getNamePrimaryColIdx() {
        return namePrimaryColIdx;
    }

    public int getPhoneNumberIdx() {
        return phoneNumberIdx;
    }

    public int getPhotoIdColIdx() {
        return photoIdColIdx;
    }
}
