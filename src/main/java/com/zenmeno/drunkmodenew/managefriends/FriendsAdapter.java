/*
 * Renders a list of ManageFriendsData rows for one FriendsListType and turns taps in those rows
 * into events. getView inflates a row or reuses one, caches its views in a ViewHolder stored as
 * the row tag, and fills the texts and photo according to the list type. It then tags the switch
 * and the buttons with the row position. The accept and deny listeners read that position back,
 * take the username from items and post a FriendsActionRequest on the default EventBus. The switch
 * listener and isFriendChecked share one default SharedPreferences key per friend: the username
 * plus "dontshow".
 */
package com.zenmeno.drunkmodenew.managefriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class FriendsAdapter extends ArrayAdapter<ManageFriendsData> {

    private static final String logTag = FriendsAdapter.class.getSimpleName();
    /**
     * Used for inflating rows, Picasso loads, reading and writing preferences, and logging.
     */
    Context context;
    SharedPreferences prefs;

    /**
     * Handles accept taps. getView sets the button tag to the row position, so the tapped friend's
     * username is read from items at that index. Unlike deny, this listener leaves the row in the
     * list.
     */
    View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tag that is not an Integer position makes the tap do nothing.
            if (v.getTag() instanceof Integer) {
                Integer tag = (Integer) v.getTag();
                ManageFriendsData friend = items.get(tag);
                String requester = friend.getUsername();
                DebugLog.log(context, logTag, "#friends button click accept tag = " + tag
                        + " requester username = " + requester
                        + " itemcount=" + items.size());
                FriendsActionRequest request = new FriendsActionRequest();
                // listType tells receivers of the event which list the tap came from.
                request.setListType(listType);
                request.setAction(FriendsAction.Accept_Friend_Request);
                request.setUsername(requester);
                EventBus.getDefault().post(request);
            }
        }
    };
    /**
     * Looks up the friend the same way acceptListener does. After posting the deny request it
     * removes the row from items at once and redraws. Example: with items [a, b, c], a tap on the
     * row tagged 1 posts a deny for b and leaves [a, c]; the redraw then rebinds c with tag 1.
     */
    View.OnClickListener denyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                Integer tag = (Integer) v.getTag();
                // The username has to be read before the removal below, because afterwards the
                // same index points at the next item.
                ManageFriendsData friend = items.get(tag);
                String requester = friend.getUsername();

                DebugLog.log(context, logTag, "#friends button click deny tag = " + tag);
                FriendsActionRequest request = new FriendsActionRequest();
                request.setListType(listType);
                request.setAction(FriendsAction.Deny_Friend_Request);
                request.setUsername(requester);
                EventBus.getDefault().post(request);
                // intValue selects List.remove(int), which removes by index. Passing the Integer
                // itself would select remove(Object), which searches for an equal element instead.
                items.remove(tag.intValue());
                // Runs getView again for the visible rows, so every button tag matches its row's
                // new position.
                notifyDataSetChanged();
            }
        }
    };
    /**
     * When true, the next checked-change event is skipped and the flag is cleared, so one setting
     * swallows at most one event.
     */
    private boolean suppressed = false;
    /**
     * Stores the switch state in default prefs under username + "dontshow": 20 when checked, 10
     * when unchecked. The username is that of the item at the row position under key 4 of the
     * switch tag.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DebugLog.log(context, logTag, "#checkbox CheckedChanged " + isChecked);
            if (suppressed) {
                DebugLog.log(context, logTag, "#checkbox CheckedChanged suppressed by method flag");
                suppressed = false;
                return;
            } else {
                DebugLog.log(context, logTag, "#checkbox CheckedChanged not suppressed, running");
            }

            String username = null;

            Object tag = buttonView.getTag();

            if (tag instanceof HashMap) {
                HashMap<Integer, Object> map = (HashMap<Integer, Object>) tag;

                Object position = map.get(4);
                if (position instanceof Integer) {
                    // The position comes from the last bind of this switch, so it names the friend
                    // now shown in that row.
                    username = items.get((Integer) position).getUsername();
                }
            }

            // With no HashMap tag, no position under key 4, or no username, there is no key to
            // write, so nothing is stored.
            if (username == null) {
                DebugLog.log(context, logTag, "#checkbox CheckedChanged ... bad request");
                return;
            }
            DebugLog.log(context, logTag, "#checkbox CheckedChanged username is " + username);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (isChecked) {
                DebugLog.log(context, logTag, "#checkbox CheckedChanged checked");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the read-back below already sees 20 or 10. The 99 default would
                // show in the log only if the key were missing.
                prefs.edit().putInt(username.concat("dontshow"), 20).apply();
            } else {
                DebugLog.log(context, logTag, "#checkbox CheckedChanged unchecked");
                prefs.edit().putInt(username.concat("dontshow"), 10).apply();
            }
            //now check the prefs
            Integer storedValue = prefs.getInt(username.concat("dontshow"), 99);
            DebugLog.log(context, logTag, "#checkbox CheckedChanged rereading prefs value is " + storedValue);

        }
    };
    /**
     * Rows to render. getCount, getView and the listeners read this field, and the deny listener
     * removes from it in place.
     */
    private List<ManageFriendsData> items;
    /**
     * The row layout must contain every view id that getView looks up, since each found view is
     * used directly; a missing id throws NullPointerException on the first bind.
     */
    private int layoutResId;
    /**
     * Assigned only in the constructor, so every row of one adapter takes the same branch in
     * getView and every posted request carries the same list type.
     */
    private FriendsListType listType;

    /**
     * The same list object goes to ArrayAdapter and to the items field, so both see the deny
     * listener's removals until setItems replaces the field.
     */
    public FriendsAdapter(Context context, int layoutResourceId, List<ManageFriendsData> items, FriendsListType listType) {
        super(context, layoutResourceId, items);

        this.context = context;
        layoutResId = layoutResourceId;
        this.items = items;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        // Counts the items field rather than ArrayAdapter's own list, so the count follows
        // setItems.
        return items.size();
    }

    /**
     * The android ListView itemlayout renderer..
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        // A null convertView means no recycled row is available. Initial visibility is set only
        // here, so any later bind must set whatever visibility it relies on.
        if (row == null) {

            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder(this);

            holder.firstLine = (TextView) row.findViewById(R.id.textview_first_line);
            holder.secondLine = (TextView) row.findViewById(R.id.textview_second_line);
            holder.thirdLine = (TextView) row.findViewById(R.id.textview_third_line);

            holder.rightSwitch = (SwitchCompat) row.findViewById(R.id.right_switchcompat);

            holder.acceptButton = (Button) row.findViewById(R.id.right_top_accept_image_button);
            // The buttons start INVISIBLE and keep their space; the switch starts GONE and takes
            // none.
            holder.acceptButton.setVisibility(View.INVISIBLE);
            holder.denyButton = (Button) row.findViewById(R.id.right_bottom_deny_image_button);
            holder.denyButton.setVisibility(View.INVISIBLE);
            holder.rightSwitch.setVisibility(View.GONE);

            holder.photoView = (ImageView) row.findViewById(R.id.left_image_view_in_row_photo);
            holder.photoView.setVisibility(View.VISIBLE);

            row.setTag(holder); // save ViewHolder as tag

        } else {
            // recall ViewHolder from earlier call
            holder = (ViewHolder) row.getTag();
        }

        // data item for this position
        ManageFriendsData friendsData = items.get(position);

        Integer cachedPosition = position;
        switch (this.listType) {

            case TrustedFriendsEvent:
                if (friendsData.getName() != null) {
                    holder.firstLine.setText(friendsData.getName());
                    holder.secondLine.setText(friendsData.getUsername());
                } else {
                    holder.firstLine.setText(friendsData.getUsername());
                    holder.secondLine.setText(friendsData.getEmail());
                }

                // Detached while the stored state is shown, so binding writes no preference.
                holder.rightSwitch.setOnCheckedChangeListener(null);
                // isFriendChecked writes 20 for a username with no stored value, so binding a new
                // friend saves a checked default.
                if (isFriendChecked(getItems().get(position).getUsername())) {
                    holder.rightSwitch.setChecked(true);
                } else {
                    holder.rightSwitch.setChecked(false);
                }
                if (friendsData.getPhotoUrl() != null) {
                    holder.photoView.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(friendsData.getPhotoUrl()).into(holder.photoView);
                } else {
                    // Cancelling first keeps an earlier load for this recycled view from arriving
                    // after the placeholder and showing another friend's photo.
                    Picasso.with(context).cancelRequest(holder.photoView);
                    holder.photoView.setImageResource(R.drawable.drunk_mode_app_logo_small);
                }

                holder.rightSwitch.setOnCheckedChangeListener(checkedListener);
                holder.rightSwitch.setVisibility(View.GONE);

                break;

            // Only this branch makes the accept and deny buttons visible. Since they start
            // invisible and listType does not change, rows in other lists never show them.
            case PendingRequestsEvent:
                if (friendsData.getName() != null) {
                    holder.firstLine.setText(friendsData.getName());
                    holder.secondLine.setText(friendsData.getUsername());
                    holder.firstLine.setVisibility(View.VISIBLE);
                    holder.secondLine.setVisibility(View.VISIBLE);
                } else {
                    holder.firstLine.setText(friendsData.getUsername());
                    holder.secondLine.setText(friendsData.getEmail());
                    holder.firstLine.setVisibility(View.VISIBLE);
                    holder.secondLine.setVisibility(View.VISIBLE);
                }

                if (friendsData.getPhotoUrl() != null) {
                    holder.photoView.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(friendsData.getPhotoUrl()).into(holder.photoView);
                } else {
                    Picasso.with(context).cancelRequest(holder.photoView);
                    holder.photoView.setImageResource(R.drawable.drunk_mode_app_logo_small);
                }

                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setTextColor(Color.WHITE);
                holder.denyButton.setTextColor(Color.WHITE);

                holder.denyButton.setVisibility(View.VISIBLE);

                break;

            // Unlike the other branches, this one shows the name even when it is null, and it
            // takes the photo from getFbPhotoUrlString.
            case FBShareWithFriendsEvent:
                String fbFullname = friendsData.getName();
                holder.firstLine.setText(fbFullname);
                holder.firstLine.setVisibility(View.VISIBLE);

                holder.secondLine.setText(friendsData.getUsername());
                holder.secondLine.setVisibility(View.VISIBLE);

                if (friendsData.getFbPhotoUrlString() != null) {
                    holder.photoView.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(friendsData.getFbPhotoUrlString()).into(holder.photoView);
                } else {
                    holder.photoView.setVisibility(View.VISIBLE);
                    Picasso.with(context).cancelRequest(holder.photoView);
                    holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.drunk_mode_app_logo_small));
                }
                break;

            case TWShareWithFriendsEvent:
                if (friendsData.getName() != null) {
                    holder.firstLine.setText(friendsData.getName());
                    holder.secondLine.setText(friendsData.getUsername());
                    holder.firstLine.setVisibility(View.VISIBLE);
                    holder.secondLine.setVisibility(View.VISIBLE);
                } else {
                    holder.firstLine.setText(friendsData.getUsername());
                    holder.secondLine.setText(friendsData.getEmail());
                    holder.firstLine.setVisibility(View.VISIBLE);
                    holder.secondLine.setVisibility(View.VISIBLE);
                }
                if (friendsData.getPhotoUrl() != null) {
                    holder.photoView.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(friendsData.getPhotoUrl()).into(holder.photoView);
                } else {
                    holder.photoView.setVisibility(View.VISIBLE);
                    Picasso.with(context).cancelRequest(holder.photoView);
                    holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.drunk_mode_app_logo_small));
                }
                break;

            case AddressBookEvent:
                // A row whose username equals this exact message is the empty-result placeholder,
                // and it shows only that text. getUsername must be non-null here, or equals throws
                // NullPointerException.
                if (friendsData.getUsername().equals("\n No one in your address book is using Drunk Mode.")) {
                    // handle no matching contact scenario
                    holder.firstLine.setText(friendsData.getUsername());
                    holder.secondLine.setVisibility(View.GONE);
                    holder.thirdLine.setVisibility(View.GONE);
                } else {

                    // The placeholder branch hides these lines, and views are recycled, so a real
                    // contact row has to make them visible again.
                    holder.secondLine.setVisibility(View.VISIBLE);
                    holder.thirdLine.setVisibility(View.VISIBLE);

                    // handle matching contact scenario
                    holder.firstLine.setText(friendsData.getNamePrimary());
                    holder.secondLine.setText(friendsData.getPhonenumber());
                    holder.thirdLine.setText(friendsData.getUsername());

                    holder.photoView.setVisibility(View.VISIBLE);

                    String uriContactPhotoString = friendsData.getContactsPhotoThumbUri();

                    DebugLog.log(context, logTag, "uriContactPhotoString = " + uriContactPhotoString);
                    if (uriContactPhotoString != null) {
                        // The stored string is parsed into a Uri for Picasso's load(Uri).
                        Uri uriContactPhoto = Uri.parse(uriContactPhotoString);

                        DebugLog.log(context, logTag, "uriContactPhoto parsed to uri = " + uriContactPhoto);
                        Picasso.with(context).load(uriContactPhoto).into(holder.photoView);

                    } else {
                        Picasso.with(context).cancelRequest(holder.photoView);
                        holder.photoView.setImageResource(R.drawable.drunk_mode_app_logo_small);
                    }
                }
                break;

            // Search rows show fixed text and no friend data.
            case SearchFriendsEvent:

                holder.firstLine.setText("Nothing to see here!");
                holder.secondLine.setText("...still nothing to see here!");
                break;

            default:

                break;

        }

        // Key 4 is the row position, from which checkedListener reads the username.
        HashMap<Integer, Object> partsForTags = new HashMap<Integer, Object>();
        // A new map on each bind means a recycled switch never keeps the position of the row it
        // showed before.
        partsForTags.put(0, holder.firstLine);
        partsForTags.put(1, holder.secondLine);
        partsForTags.put(2, holder.thirdLine);
        partsForTags.put(3, holder.rightSwitch);
        partsForTags.put(4, cachedPosition);

        holder.firstLine.setTag(0);
        holder.secondLine.setTag(1);
        holder.thirdLine.setTag(2);
        holder.rightSwitch.setTag(partsForTags);
        // Attached again after the tag is updated. The tag, not the listener, carries this row's
        // position.
        holder.rightSwitch.setOnCheckedChangeListener(checkedListener);
        // Stores the position as an Integer, which is exactly what the click listeners test for.
        holder.acceptButton.setTag(cachedPosition);
        holder.acceptButton.setOnClickListener(acceptListener);
        holder.denyButton.setTag(cachedPosition);
        holder.denyButton.setOnClickListener(denyListener);
        return row;
    }

    final void log(String message) {
    }

    /**
     * Reads the username plus "dontshow" value, with -99 meaning no entry. No entry: stores 20 and
     * returns true, so friends start checked. 10 returns false, and any other value, including 20,
     * returns true. Example: for "sam" with no entry, "samdontshow" becomes 20 and the row shows
     * checked. A null username throws on concat.
     */
    private boolean isFriendChecked(String username) {
        boolean retval = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        switch (prefs.getInt(username.concat("dontshow"), -99)) {
            case -99:
                prefs.edit().putInt(username.concat("dontshow"), 20).apply();
                retval = true;
                break;

            case 10:
                retval = false;
                break;

            default:
                retval = true;
                break;
        }
        return retval;
    }

    /**
     * Returns the live list, not a copy; changes to it appear after notifyDataSetChanged.
     */
    public List<ManageFriendsData> getItems() {
        return items;
    }

    /**
     * Swaps the list read by getCount, getView and the listeners, then redraws. ArrayAdapter's own
     * methods, such as getItem, keep the list passed to the constructor.
     */
    public void setItems(List<ManageFriendsData> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
