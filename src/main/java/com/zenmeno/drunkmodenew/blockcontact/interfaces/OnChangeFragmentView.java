/*
 * Declares the two view-switching callbacks a host screen implements.
 */
package com.zenmeno.drunkmodenew.blockcontact.interfaces;

public interface OnChangeFragmentView {

    public void turnOnDrunkMode();

    public void goToEditContacts();

}
