/*
 * A plain holder of nullable references shared by the manage-friends screens: one screen stores a
 * state object and another reads it back later from the same instance. Nothing is copied, so
 * changing a stored object after setting it changes what the next reader sees. Every field is a
 * plain, unsynchronised reference, and each setter simply replaces the previous value.
 */
package com.zenmeno.drunkmodenew.managefriends.store;

import com.zenmeno.drunkmodenew.managefriends.model.EmptyState;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsRecord;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsResultData;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.managefriends.model.SearchState;
import com.zenmeno.drunkmodenew.managefriends.model.ShareState;
import com.zenmeno.drunkmodenew.managefriends.model.TrustedFriendsState;

import java.util.ArrayList;

/**
 * In-memory holder of the latest state of each friends list. Each getter returns null until its
 * state has been set. setTrustedState/setTrustedFriendsState and setPendingState/
 * setPendingRequestsState are two spellings that write the same state.
 */
public class FriendsDataStore {

    private FriendsResultData facebookResult;
    private FriendsScreenState addressBookState;
    private ShareState shareState;
    private EmptyState emptyState;
    private TrustedFriendsState trustedState;
    private PendingRequestsState pendingState;
    private SearchState searchState;
    private final ArrayList<FriendsRecord> records = new ArrayList<FriendsRecord>();

    public FriendsResultData getFacebookResult() {
        return facebookResult;
    }

    /**
     * Overwrites any earlier result, because the store keeps only the latest one; passing null
     * makes getFacebookResult return null again.
     */
    public void setFacebookResult(FriendsResultData facebookResult) {
        this.facebookResult = facebookResult;
    }

    public FriendsScreenState getAddressBookState() {
        return addressBookState;
    }

    /**
     * Replaces the previous address-book state outright; nothing is merged with the older value.
     */
    public void setAddressBookState(FriendsScreenState addressBookState) {
        this.addressBookState = addressBookState;
    }

    /**
     * The ShareState last stored with setShareState.
     */
    public ShareState getFacebookState() {
        return shareState;
    }

    public void setShareState(ShareState shareState) {
        this.shareState = shareState;
    }

    public void setEmptyState(EmptyState emptyState) {
        this.emptyState = emptyState;
    }

    public TrustedFriendsState getTrustedFriendsState() {
        return trustedState;
    }

    /**
     * Replaces any earlier trusted-friends state, and null clears it, so getTrustedFriendsState
     * returns null until the next set.
     */
    public void setTrustedFriendsState(TrustedFriendsState trustedState) {
        this.trustedState = trustedState;
    }

    public void setTrustedState(TrustedFriendsState trustedState) {
        setTrustedFriendsState(trustedState);
    }

    public PendingRequestsState getPendingRequestsState() {
        return pendingState;
    }

    /**
     * Replaces any earlier pending-requests state, and null clears it in the same way.
     */
    public void setPendingRequestsState(PendingRequestsState pendingState) {
        this.pendingState = pendingState;
    }

    public void setPendingState(PendingRequestsState pendingState) {
        setPendingRequestsState(pendingState);
    }

    public void setSearchState(SearchState searchState) {
        this.searchState = searchState;
    }

    public void addRecord(FriendsRecord record) {
        records.add(record);
    }
}
