/*
 * Declares storage, list, removal and dialog callbacks for contact data, implemented elsewhere;
 * most methods report success or failure as a boolean.
 */
package com.zenmeno.drunkmodenew.blockcontact.interfaces;

import com.zenmeno.drunkmodenew.datamodels.ContactData;

import java.util.ArrayList;

public interface OnContactDataChanged {
    ArrayList<ContactData> onContactDataToRetrieveFromStorage();
    boolean onContactDataToSaveToStorage(ArrayList<ContactData> contactDataList);
    boolean onContactDataRemoveRequested(ContactData contactData);
    ArrayList<ContactData> onContactDataListRequested();
    boolean showSingleContactDialog();
}
