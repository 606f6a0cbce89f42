/*
 * Binds a caller-owned list of ContactData to rows inflated from the given layout. Each row gets
 * the name and number, and its button is wired to the list's item click. The adapter reads only
 * its own list reference, not ArrayAdapter's storage, for count, items and views.
 */
package com.zenmeno.drunkmodenew.blockcontact.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.datamodels.ContactData;

import java.util.ArrayList;

/**
 * One row per blocked contact: name, number and a details button. The rows come from the list set
 * last, so positions match getContactsListData().
 */
public class ContactsArrayAdapter extends ArrayAdapter<ContactData> {

    private final int rowLayout;
    private ArrayList<ContactData> contactsListData;

    public ContactsArrayAdapter(Context context, int rowLayout, ArrayList<ContactData> contactsListData) {
        // The superclass gets no items, so its own storage stays empty, and add or clear on it
        // would not change the rows shown.
        super(context, rowLayout);
        this.rowLayout = rowLayout;
        this.contactsListData = contactsListData;
    }

    public ArrayList<ContactData> getContactsListData() {
        return contactsListData;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is still needed before the list redraws with
     * the new rows.
     */
    public void setContactsListData(ArrayList<ContactData> contactsListData) {
        this.contactsListData = contactsListData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever requested from it.
        return contactsListData == null ? 0 : contactsListData.size();
    }

    @Override
    public ContactData getItem(int position) {
        // Reached only for positions below getCount, which is 0 when the list is null.
        return contactsListData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row keeps its old views; every text and the button listener are set again
        // below, so nothing of the previous contact stays.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        ContactData contactData = getItem(position);

        // getNamePrimary is the fallback when getName is null.
        String name = contactData.getName() != null ? contactData.getName() : contactData.getNamePrimary();
        ((TextView) row.findViewById(R.id.contacts_row_name_textview)).setText(name);
        ((TextView) row.findViewById(R.id.contacts_row_number_textview)).setText(contactData.getPhoneNumber());

        // The button does what a tap on the row does: the list's click listener opens the card.
        Button detailsButton = (Button) row.findViewById(R.id.contacts_row_details_button);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performItemClick calls the list's OnItemClickListener with this row, its
                // position and its id, just as a tap on the row would.
                if (parent instanceof AdapterView) {
                    ((AdapterView<?>) parent).performItemClick(row, position, getItemId(position));
                }
            }
        });
        return row;
    }
}
