/*
 * Shows the host activity's blocked-contact list in a ListView and keeps it in step with that
 * activity through the OnContactDataChanged callback and ContactDataEvents from EventBus. The host
 * must implement OnContactDataChanged, which onAttach stores. The list, adapter and listeners are
 * rebound from the activity's list in onViewCreated, onActivityCreated and onResume. A tap on a
 * real contact row opens a ContactCardViewDialogFragment filled from that row, and a long press
 * asks the activity to remove the contact and redraws the list if the activity agrees. Events
 * arrive only between onStart and onStop; each one can replace the list and shows a short toast
 * for its result type.
 */
package com.zenmeno.drunkmodenew.blockcontact.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.adapters.ContactsArrayAdapter;
import com.zenmeno.drunkmodenew.blockcontact.events.ContactDataEvent;
import com.zenmeno.drunkmodenew.blockcontact.interfaces.OnContactDataChanged;
import com.zenmeno.drunkmodenew.datamodels.ContactData;

import java.util.ArrayList;

public class ContactsListFragment extends Fragment {

    private ListView mListViewContacts;
    private View mRootView;
    private Button mButtonVerifyPhoneNumber;
    private TextView mVerifyTextViewTop, mVerifyTextViewBottom;
    private boolean hasVerifiedPhoneNumber;
    private final static String TAG = ContactsListFragment.class.getSimpleName();
    /**
     * Placeholder value that can sit in a row's phone-number field; a tap on a row whose number
     * equals this text, or "none", opens nothing.
     */
    public final static String NO_USER_STRING = "\n No one in your address book is using Drunk Mode, so invite them!";
    /**
     * Created the first time a non-null list arrives and reused after that, with new lists passed
     * in through setContactsListData; onActivityCreated is the one place that replaces it with a
     * new instance.
     */
    ContactsArrayAdapter mContactsArrayAdapter;
    /**
     * Last non-null list received from the activity or from an event;
     * refreshAdapterWithActivityInfo pushes it to the adapter again.
     */
    ArrayList<ContactData> mContactsDataList;
    Toolbar mToolbar;
    /**
     * Replaced by a new dialog on each qualifying tap.
     */
    ContactCardViewDialogFragment mContactCardViewDialogFragment;
    /**
     * Set in onAttach; every list request and every removal goes through it, so it must be set
     * before onViewCreated runs.
     */
    OnContactDataChanged mOnContactDataChanged;


    AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    if (mContactsDataList != null && !mContactsDataList.isEmpty()) {
                    }

                    // The position indexes the adapter's own list rather than mContactsDataList,
                    // so both must hold the same rows for the tap to match what is on screen.
                    String phoneFragmentData = mContactsArrayAdapter.getContactsListData().get(position).getPhoneNumber();

                    // A null number, "none" or NO_USER_STRING marks a row that is not a real
                    // contact, so no card opens for it.
                    if (phoneFragmentData != null
                            && !phoneFragmentData.equals("none")
                            && !phoneFragmentData.equals(NO_USER_STRING)) {

                        mContactCardViewDialogFragment = new ContactCardViewDialogFragment();
                        Bundle bundle = new Bundle();

                        //get all variables - get them from the contact data object at position
                        String name = mContactsArrayAdapter.getContactsListData().get(position).getName();
                        String number = mContactsArrayAdapter.getContactsListData().get(position).getPhoneNumber();
                        String uriString = mContactsArrayAdapter.getContactsListData().get(position).getContactUriString();
                        String idString = mContactsArrayAdapter.getContactsListData().get(position).getIdContact();
                        int contactIdx = mContactsArrayAdapter.getContactsListData().get(position).getIdColIdx();
                        String lookupKey = mContactsArrayAdapter.getContactsListData().get(position).getLookupKey();

                        //create bundle with all variables in it
                        bundle.putInt("contactIdx", contactIdx);
                        bundle.putString("contactId", idString);
                        bundle.putString("top", name);
                        bundle.putString("middle", number);
                        bundle.putString("uri", uriString);
                        bundle.putString("lookupKey", lookupKey);

                        mContactCardViewDialogFragment.setArguments(bundle);
                        //launch dialog fragment
                        mContactCardViewDialogFragment.show(getChildFragmentManager(), "contact_dialog");
                    }
                }
            };

    /**
     * Returns true only when the activity reports a removal; false tells the ListView that the
     * press was not consumed.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ContactData contactData = mContactsArrayAdapter.getContactsListData().get(position);
                    boolean deletionSuccessful = false;

                    // A null entry is ignored and the press is left unconsumed.
                    if (contactData == null) {
                        return deletionSuccessful;
                    }

                    // The activity decides and performs the removal. This method never replaces
                    // the list; it only tells the adapter to redraw, so the rows change only if
                    // the removal changed the list the adapter already holds.
                    if (mOnContactDataChanged.onContactDataRemoveRequested(contactData)) {
                        mContactsArrayAdapter.notifyDataSetChanged();
                        deletionSuccessful = true;
                    } else {
                        deletionSuccessful = false;

                    }

                    return deletionSuccessful;
                }
            };

    public ContactsListFragment() {
        //empty Constructor
    }


    /**
     * Used on older platform levels; a host that does not implement the interface fails here with
     * a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnContactDataChanged = (OnContactDataChanged) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement OnContactDataChanged");
        }
    }

    /**
     * The support Fragment's onAttach(Context) calls onAttach(Activity) when it has a host
     * activity, so the same cast can run twice with the same result; a context that is not an
     * Activity leaves the callback unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity != null) {
            try {
                mOnContactDataChanged = (OnContactDataChanged) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()+ " must implement OnContactDataChanged");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = layoutInflater.inflate(R.layout.fragment_listview_contacts, viewGroup, false);

        mListViewContacts = (ListView) mRootView.findViewById(R.id.contacts_blocked_list_view_in_frag);
        mListViewContacts.setVisibility(View.VISIBLE);

        mButtonVerifyPhoneNumber = (Button) mRootView.findViewById(R.id.contacts_blocked_phonesms_verfication_send_button);
        // The layout also holds a verification button and a bottom text. This screen hides both
        // and keeps only the list and the top text, which it uses as a hint.
        mButtonVerifyPhoneNumber.setVisibility(View.GONE);

        mVerifyTextViewTop = (TextView) mRootView.findViewById(R.id.contacts_blocked_phonesms_top_textview);
        mVerifyTextViewTop.setVisibility(View.VISIBLE);
        mVerifyTextViewTop.setText("Touch for details and a restore option");
        mVerifyTextViewTop.setTextSize(18);
        mVerifyTextViewTop.setTypeface(Typeface.DEFAULT_BOLD);

        try {
            getActivity().getResources().getColor(R.color.material_teal);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mVerifyTextViewTop.setTextColor(Color.BLACK);

        mVerifyTextViewBottom = (TextView) mRootView.findViewById(R.id.contacts_blocked_phonesms_bottom_textview);
        mVerifyTextViewBottom.setVisibility(View.GONE);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners are set again everywhere the adapter is set, so the rows stay clickable
        // after any rebind.
        mListViewContacts.setOnItemClickListener(onItemClickListener);
        mListViewContacts.setOnItemLongClickListener(onItemLongClickListener);

        // The order matters: the first call pulls the activity's current list, and the second
        // re-pushes the cached list, which does nothing until an adapter exists.
        checkSharedPrefsAndSetupOrUpdateAdapter();
        refreshAdapterWithActivityInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so events posted while it is stopped
        // never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a list is already cached, this builds a fresh adapter over it and replaces the one
        // set up in onViewCreated.
        if (mContactsDataList != null) {
            //post new adapter
            mContactsArrayAdapter = new ContactsArrayAdapter(
                    getActivity(), R.layout.contacts_listview_row_with_imagebutton,
                    mContactsDataList);

            mListViewContacts.setOnItemClickListener(onItemClickListener);
            mListViewContacts.setOnItemLongClickListener(onItemLongClickListener);
            mListViewContacts.setAdapter(mContactsArrayAdapter);
            mContactsArrayAdapter.setContactsListData(mContactsDataList);
            mContactsArrayAdapter.notifyDataSetChanged();
        } else {
            checkSharedPrefsAndSetupOrUpdateAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so changes the activity made while this
        // screen was away show up here.
        checkSharedPrefsAndSetupOrUpdateAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Needs mListViewContacts, so it can run only after onCreateView. When the activity returns
     * null, the cached list is re-pushed, and that does nothing unless both an adapter and a
     * cached list exist. Both non-null branches attach the adapter and listeners the same way and
     * differ only in whether the adapter is created first.
     */
    private void checkSharedPrefsAndSetupOrUpdateAdapter() {
        // ask the host activity for the current list; fall back to the cached list if it has none
        ArrayList<ContactData> contactDatas = mOnContactDataChanged.onContactDataListRequested();
        if (contactDatas != null) {
            mContactsDataList = contactDatas;

            if (mContactsArrayAdapter == null) {
                mContactsArrayAdapter = new ContactsArrayAdapter(
                        getActivity(), R.layout.contacts_listview_row_with_imagebutton,
                        mContactsDataList);
                mListViewContacts.setAdapter(mContactsArrayAdapter);
                mListViewContacts.setOnItemClickListener(onItemClickListener);
                mListViewContacts.setOnItemLongClickListener(onItemLongClickListener);
                mContactsArrayAdapter.setContactsListData(mContactsDataList);
                mContactsArrayAdapter.notifyDataSetChanged();

            } else {
                mListViewContacts.setAdapter(mContactsArrayAdapter);
                mListViewContacts.setOnItemClickListener(onItemClickListener);
                mListViewContacts.setOnItemLongClickListener(onItemLongClickListener);
                mContactsArrayAdapter.setContactsListData(mContactsDataList);
                mContactsArrayAdapter.notifyDataSetChanged();

            }
        } else {
            refreshAdapterWithActivityInfo();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Adopts the given list as the cache and shows it, creating the adapter on first use. A null
     * argument asks the activity again. That cannot loop, because the fallback path reaches this
     * method only with the non-null cached list.
     */
    public void refreshAdapterWithNewData(ArrayList<ContactData> contactDataArrayList) {
        if (contactDataArrayList != null) {
            if (mContactsArrayAdapter != null) {
                mListViewContacts.setAdapter(mContactsArrayAdapter);
                mListViewContacts.setOnItemClickListener(onItemClickListener);
                mListViewContacts.setOnItemLongClickListener(onItemLongClickListener);
                mContactsDataList = contactDataArrayList;
                mContactsArrayAdapter.setContactsListData(mContactsDataList);
                mContactsArrayAdapter.notifyDataSetChanged();

            } else {
                mContactsDataList = contactDataArrayList;

                mContactsArrayAdapter = new ContactsArrayAdapter(
                        getActivity(), R.layout.contacts_listview_row_with_imagebutton,
                        mContactsDataList);
                mListViewContacts.setAdapter(mContactsArrayAdapter);
                mListViewContacts.setOnItemClickListener(onItemClickListener);
                mListViewContacts.setOnItemLongClickListener(onItemLongClickListener);
                mContactsArrayAdapter.setContactsListData(mContactsDataList);
                mContactsArrayAdapter.notifyDataSetChanged();

            }
        } else {
            checkSharedPrefsAndSetupOrUpdateAdapter();

        }
    }

    /**
     * Has no body, so calls to it log nothing.
     */
    private void log(String msg) {
    }


    /**
     * EventBus calls this once for every ContactDataEvent posted, on the main thread.
     */
    public void onEventMainThread(ContactDataEvent contactDataEvent) {
        handleContactDataEvent(contactDataEvent);
    }

    /**
     * Views and Toasts must be touched on the main thread, so events are re-posted to the main
     * looper. A null event is dropped, and so is one that runs after the fragment left its activity.
     */
    public void postContactDataEventOnMainThread(final ContactDataEvent contactDataEvent) {
        if (contactDataEvent != null) {
            // A new main-looper Handler is made for each call; even when this is called from the
            // main thread, the work is deferred to a later pass of the loop.
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        handleContactDataEvent(contactDataEvent);
                    }
                }
            });
        }
    }


    /**
     * Does nothing before the first adapter exists. When the adapter exists but no list has been
     * cached, it only writes a debug log, so the screen keeps whatever it showed before.
     */
    public void refreshAdapterWithActivityInfo() {
        if (mContactsArrayAdapter != null) {
            if (mContactsDataList != null) {
                refreshAdapterWithNewData(mContactsDataList);
            } else {
                DebugLog.log(getActivity(), TAG, "If you see this and nothing shows in list, you know what to fix");
            }
        }
    }



    /**
     * A non-null list in the event is applied first, and a toast follows by subtype; subtypes not
     * listed show no toast. Example: a removal event with a null list skips the first step, shows
     * its toast, then refreshAdapterWithNewData(null) asks the activity for its list, and the
     * cached list is re-pushed twice more after that.
     */
    public void handleContactDataEvent(ContactDataEvent contactDataEvent) {

        if (contactDataEvent.getContactDataList() != null) {
            //refresh list
            refreshAdapterWithNewData(contactDataEvent.getContactDataList());
        }

        switch (contactDataEvent.getContactDataEventReturnSubType()) {
            case Contact_is_blocked:
                Toast.makeText(getActivity(), "Blocking...", Toast.LENGTH_SHORT).show();
                break;
            case Contact_is_unblocked:
                Toast.makeText(getActivity(), "Unblocking...", Toast.LENGTH_SHORT).show();
                break;
            case Contact_retrieval_successful:
                Toast.makeText(getActivity(), "Contact retrieval successful.", Toast.LENGTH_SHORT).show();
                //get array passed in
                refreshAdapterWithNewData(contactDataEvent.getContactDataList());
                refreshAdapterWithActivityInfo();
                break;

            case Contact_removal_successful:
                Toast.makeText(getActivity(), "Contact successfully removed from blocked list.", Toast.LENGTH_SHORT).show();
                //refresh list
                refreshAdapterWithNewData(contactDataEvent.getContactDataList());
                refreshAdapterWithActivityInfo();
                break;

            case Contact_retrieval_unsuccessful:
                Toast.makeText(getActivity(), "Contact retrieval was not successful.", Toast.LENGTH_SHORT).show();
                break;
            case Contact_error_unknown:
                Toast.makeText(getActivity(), "Error, try again in a few minutes.", Toast.LENGTH_SHORT).show();
                break;
        }

        refreshAdapterWithActivityInfo();
    }


    /**
     * true hides the list and shows the verification button and both texts; false shows the list
     * and hides the button and bottom text. The top text stays visible either way.
     */
    private void displayViews(boolean show) {
        if (show) {
            mListViewContacts.setVisibility(View.GONE);
            mVerifyTextViewTop.setVisibility(View.VISIBLE);
            mVerifyTextViewBottom.setVisibility(View.VISIBLE);
            mButtonVerifyPhoneNumber.setVisibility(View.VISIBLE);
        } else {
            mListViewContacts.setVisibility(View.VISIBLE);
            mVerifyTextViewTop.setVisibility(View.VISIBLE);
            mButtonVerifyPhoneNumber.setVisibility(View.GONE);
            mVerifyTextViewBottom.setVisibility(View.GONE);
        }
    }

}
