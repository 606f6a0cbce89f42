/*
 * A serializable record for one friend entry. It holds identity strings, three object ids, fb and
 * tw id strings with their photo URLs, a contacts photo URI, an address-book sub type and a
 * map-visibility flag. Fields change only through setters, and the two-argument fb and tw setters
 * store an id and a photo URL as a pair. displayOnMap starts true, and every other field starts at
 * its Java default of null or 0.
 */
package com.zenmeno.drunkmodenew.datamodels;

import java.io.Serializable;

public class ManageFriendsData implements Serializable {

    private static final String TAG = ManageFriendsData.class.getSimpleName();
    private String dummyString;
    private String username;
    private String phonenumber;
    private String userObjectId;
    private String name;
    private String email;
    private String namePrimary;
    private String fmdreqObjectId;
    private String fmdaccObjectId;
    private String fbIDString;
    private String fbPhotoUrlString;
    private String twIdString;
    private String twPhotoUrlString;
    private String photoUrl;
    private String contactsPhotoThumbUri;
    private int addressBookReturnSubType;

    /**
     * Package-private and true by default, so an entry shows on the map unless
     * setDisplayOnMap(false) is called.
     */
    boolean displayOnMap = true;

    private void logMessage(String string) {
    }


    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * fbPhotoUrlString can only be set together with the id, through setFbIDString.
     */
    public String getFbPhotoUrlString() {
        return fbPhotoUrlString;
    }

    public String getFbIDString() {
        return fbIDString;
    }

    /**
     * Both fields are overwritten together, so passing null for either one clears it.
     */
    public void setFbIDString(final String idString, final String photoUrlString) {
        this.fbPhotoUrlString = photoUrlString;
        this.fbIDString = idString;
    }

    public void setTwIdString(final String idString, final String photoUrlString) {
        this.twIdString = idString;
        this.twPhotoUrlString = photoUrlString;
    }

    /**
     * Changes only the id and leaves any photo URL from the two-argument overload in place, so the
     * stored id and URL can then belong to different calls.
     */
    public void setTwIdString(final String idString) {
        this.twIdString = idString;
    }

    public String getContactsPhotoThumbUri() {
        return contactsPhotoThumbUri;
    }

    public void setContactsPhotoThumbUri(String photoUriString) {
        this.contactsPhotoThumbUri = photoUriString;
    }

    /**
     * 0 until set, because the field is a primitive int.
     */
    public int getAddressBookReturnSubType() {
        return addressBookReturnSubType;
    }

    public void setAddressBookReturnSubType(int addressBookReturnSubType) {
        this.addressBookReturnSubType = addressBookReturnSubType;
    }

    public boolean isDisplayOnMap() {
        return displayOnMap;
    }

    public void setDisplayOnMap(boolean displayOnMap) {
        this.displayOnMap = displayOnMap;
    }

    public String getDummyString() {
        return dummyString;
    }

    public void setDummyString(String dummyString) {
        this.dummyString = dummyString;
    }

    public String getNamePrimary() {
        return namePrimary;
    }

    public void setNamePrimary(String namePrimary) {
        this.namePrimary = namePrimary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getUserObjectId() {
        return userObjectId;
    }

    public void setUserObjectId(String userObjectId) {
        this.userObjectId = userObjectId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFmdreqObjectId() {
        return fmdreqObjectId;
    }

    public void setFmdreqObjectId(String fmdreqObjectId) {
        this.fmdreqObjectId = fmdreqObjectId;
    }

    public String getFmdaccObjectId() {
        return fmdaccObjectId;
    }

    public void setFmdaccObjectId(String fmdaccObjectId) {
        this.fmdaccObjectId = fmdaccObjectId;
    }
}
