/*
 * A plain bean of user attributes in which every value is a String, including flags, locations and
 * timestamps kept as text. Nothing is validated or parsed here: each setter stores exactly what it
 * is given, and each getter returns it or null if it was never set. Unlike the other data models,
 * it does not implement Serializable.
 */
package com.zenmeno.drunkmodenew.datamodels;

public class ParseUserAttributes {

    String password;
    String fbId;
    String email;
    /**
     * Stored as a String, not a boolean, so callers decide how a yes or a no is written and read.
     */
    String wantsPhoneCommunique;
    String wantsEmailCommunique;
    String phoneNumber;
    String currentLocation;
    String currentTimestamp;
    /**
     * historicalLocations and historicalTimestamps are separate strings, and nothing here keeps
     * their entries matched. Any pairing between them is left to the code that sets them.
     */
    String historicalLocations;
    String historicalTimestamps;
    /**
     * All trusted friends are held as one String, and any splitting into entries happens outside
     * this class.
     */
    String trustedFriends;
    String username;

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public String getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(String currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getHistoricalLocations() {
        return historicalLocations;
    }

    public void setHistoricalLocations(String historicalLocations) {
        this.historicalLocations = historicalLocations;
    }

    public String getHistoricalTimestamps() {
        return historicalTimestamps;
    }

    public void setHistoricalTimestamps(String historicalTimestamps) {
        this.historicalTimestamps = historicalTimestamps;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTrustedFriends() {
        return trustedFriends;
    }

    public void setTrustedFriends(String trustedFriends) {
        this.trustedFriends = trustedFriends;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWantsEmailCommunique() {
        return wantsEmailCommunique;
    }

    public void setWantsEmailCommunique(String wantsEmailCommunique) {
        this.wantsEmailCommunique = wantsEmailCommunique;
    }

    public String getWantsPhoneCommunique() {
        return wantsPhoneCommunique;
    }

    public void setWantsPhoneCommunique(String wantsPhoneCommunique) {
        this.wantsPhoneCommunique = wantsPhoneCommunique;
    }
}
