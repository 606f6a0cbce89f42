package com.zenmeno.drunkmodenew;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Custom BaseExpandableListAdapter to handle multiple view types and headers.
 */

public class FriendsExpandableAdapter extends BaseExpandableListAdapter {
 
	private static final String TAG = FriendsExpandableAdapter.class.getSimpleName();
	
	private int layoutResId;
    private List<String> groupNames;
    /**
     * Children are looked up by group name, so every name in groupNames needs a key here. A
     * missing key makes getChild and getChildrenCount throw on the null list.
     */
    private HashMap<String, ArrayList<ManageFriendsData>> childrenByGroup;
    /**
     * This is the starting list type. getChildView overwrites it for groups named "Pending" or
     * "Trusted", and the new value stays for later rows of other groups.
     */
    private FriendsListType eventType;
    

	Context context;
	/**
	 * This stays null until the first switch change, when the switch listener loads the default
	 * shared preferences into it.
	 */
	SharedPreferences preferences;//we need this to see shared preferences.


    /**
     * The list and map are kept by reference, not copied. Changes to them show once
     * notifyDataSetChanged runs.
     */
    public FriendsExpandableAdapter(Context context, int layoutResId, List<String> groupNames, HashMap<String, ArrayList<ManageFriendsData>> childrenByGroup, FriendsListType eventType) {
          this.context = context;
          this.layoutResId = layoutResId;
          //constructor of class data structure here it is a list.
          this.groupNames = groupNames;
          this.childrenByGroup = childrenByGroup;
          this.eventType = eventType;
    }
    /**
    * Returns child by specific group position
    * Allows access to a child
    * @return Object
    */
    public Object getChild(int groupPosition, int childPosition) {
          // The group position resolves to a name first, then indexes that group's list. A child
          // position past the list's end throws IndexOutOfBoundsException.
          return this.childrenByGroup.get(this.groupNames.get(groupPosition)).get(childPosition);
    }
    
    /**
     * getChildId
     * Gets the ID of a child
     * @return long
     */
    public long getChildId(int groupPosition, int childPosition) {
          // Child ids are plain positions, unique only within a group. hasStableIds returns false
          // to match.
          return childPosition;
    }
    /**
     * getGroupView
     * Creates the view for a specific group position.
     * This is the header of the list item, such as for a contact group.
     * @return View
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
          String group = (String) this.getGroup(groupPosition);
          
          if (convertView == null) {
        	  
        	  LayoutInflater infalInflater = LayoutInflater.from(this.context);
              // This is inflated without a parent, so layout params on the root of list_group are
              // not applied.
              convertView = infalInflater.inflate(R.layout.list_group, null);
          }
          
          
          TextView tv = (TextView) convertView.findViewById(R.id.lblListHeader);
          tv.setTypeface(null, Typeface.BOLD);
          // The header reads as the child count, then the group name. For example, 3 children in
          // "Trusted" gives "3 Trusted".
          tv.setText(String.valueOf(getChildrenCount(groupPosition))+" "+group);
          
          
          
          return convertView;
    }
    /**
     * For a specific child, position, this gets the view which needs to be returned
     * @return View
     */
    public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
                
          LayoutInflater inflater = LayoutInflater.from(context);
          FriendsRowHolder holder;
          
          /**
           * To get a specific child from a specific parent
           */
          ManageFriendsData singleItem = (ManageFriendsData) getChild(groupPosition,childPosition);
          
          // This is boxed once so the same Integer goes on the accept and deny tags and into the
          // switch map. The click listeners cast the tag back to Integer.
          Integer position = Integer.valueOf(childPosition);
          
          // The group name sets the list type for this row and for later rows. Any other name
          // leaves the previous type in place.
          if (this.groupNames.get(groupPosition).equals("Pending")) {
        	  this.eventType = FriendsListType.PendingRequestsEvent;
          }
          if (this.groupNames.get(groupPosition).equals("Trusted")) {
        	  this.eventType = FriendsListType.TrustedFriendsEvent;
          }
      			
                if (convertView == null) {//view not in memory, do following:
                	
                    // This is inflated against the parent but not attached, because the list
                    // attaches the returned view itself.
                    convertView = inflater.inflate(layoutResId, parent, false);


                	/**
                  	 * Here we use ViewHolder pattern to store references to our views, as opposed to every time we call findViewById().  
                  	 *  this is very useful in the case of a ListView in which the list may scroll.  Our code is more efficient, so less lag.
                  	 *  We look up the view once, initialize the fields in the holder, then store values that consistently do not change on each
                  	 *  loop of iteration in usual code.
                  	 */
                    holder = new FriendsRowHolder(FriendsExpandableAdapter.this);
                	holder.firstLine = (TextView) convertView.findViewById(R.id.textview_first_line);
                    holder.secondLine = (TextView) convertView.findViewById(R.id.textview_second_line);
                    holder.thirdLine = (TextView) convertView.findViewById(R.id.textview_third_line);
                    holder.switchButton = (SwitchCompat) convertView.findViewById(R.id.right_switchcompat);
                    holder.acceptButton = (Button) convertView.findViewById(R.id.right_top_accept_image_button);
                    // On a fresh row, accept, deny, switch and photo all start hidden, and each
                    // case below turns on only what it needs.
                    holder.acceptButton.setVisibility(View.GONE);
                    holder.denyButton = (Button) convertView.findViewById(R.id.right_bottom_deny_image_button);
                    holder.denyButton.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.photo = (ImageView) convertView.findViewById(R.id.left_image_view_in_row_photo);
                    holder.photo.setVisibility(View.GONE);
    
                    convertView.setTag(holder);

                    
                } else {//if the view is already in memory, I do not need to inflate it again, I can reuse it, saves precious memory space :)
                	

                    // A recycled row keeps whatever text and visibility its last binding left, so
                    // each case sets the fields it shows.
                    holder = (FriendsRowHolder) convertView.getTag();
                }
                
          
          /**
           * To see from which list we wish to populate events.
           */
          switch (this.eventType) {
          
          case SearchFriendsEvent:
        	  holder.firstLine.setText("Nothing to see here!");
        	  holder.secondLine.setText("...still nothing to see here!");
        	  break;
        	  
          case AddressBookEvent:
        	  // This exact string marks the placeholder entry for an empty address book. That
        	  // entry shows one line, with the second and third lines gone.
        	  if(singleItem.getUsername().equals("\n No one in your address book is using Drunk Mode.")) {
        		  holder.firstLine.setText(singleItem.getUsername());
        		  holder.secondLine.setVisibility(View.GONE);
        		  holder.thirdLine.setVisibility(View.GONE);
        	  } else {
        		  holder.secondLine.setVisibility(View.VISIBLE);
        		  holder.thirdLine.setVisibility(View.VISIBLE);
        		  holder.firstLine.setText(singleItem.getNamePrimary());
	              holder.secondLine.setText(singleItem.getPhonenumber());
	              holder.thirdLine.setText(singleItem.getUsername());
	              
	              holder.photo.setVisibility(View.VISIBLE);
	              String uriContactPhotoString = singleItem.getContactsPhotoThumbUri();
	              DebugLog.log(context, TAG, "uriContactPhotoString = "+ uriContactPhotoString);
	              // When the thumbnail URI is null, the app logo is shown instead, so the row does
	              // not keep another contact's photo.
	              if (uriContactPhotoString!= null) {
	              
	/*
	               * we already have this String, we want it to be into a Uri to work with picasso library
	               */
		          Uri uriFavoritePhoto = Uri.parse(uriContactPhotoString);
		          
		          DebugLog.log(context, TAG, "uriContactPhoto parsed to uri = "+ uriFavoritePhoto);
		          
		          Picasso.with(context).load(uriFavoritePhoto).into(holder.photo);
	              }else {
	            	  	holder.photo.setImageResource(R.drawable.drunk_mode_app_logo_small);
	              }
        	  }
        	  break;

          /**
           * Used to show everyone that is a part of a user's trusted friends.
           */
          case TrustedFriendsEvent:
        	  // A row with a name shows the name over the username. A row without one shows the
        	  // username over the email.
        	  if (singleItem.getName() != null) {
	        	  holder.firstLine.setText(singleItem.getName());
	              holder.secondLine.setText(singleItem.getUsername());
        	  } else {
        		  
        		  holder.firstLine.setText(singleItem.getUsername());
	              holder.secondLine.setText(singleItem.getEmail());
        		  
        	  }
              
              if (singleItem.getPhotoUrl() != null) {
            	  holder.photo.setVisibility(View.VISIBLE);
            	  Picasso.with(context).load(singleItem.getPhotoUrl()).into(holder.photo);
              }else {
            	  holder.photo.setVisibility(View.VISIBLE);
            	  holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.drunk_mode_app_logo_small));
              }
              
              /**
               * setOnCheckedChangeListener sets a BUTTON listener for whenever the state of a check button (checkbox,switch) in the 
               * corresponding view changes state. This will tell us whether something is checked on this instance.
               */
              holder.switchButton.setOnCheckedChangeListener(switchCheckListener);
              
              // Trusted rows hide the switch but make accept and deny INVISIBLE, so those buttons
              // still take up their layout space.
              holder.switchButton.setVisibility(View.GONE);
              holder.acceptButton.setVisibility(View.INVISIBLE);
              holder.denyButton.setVisibility(View.INVISIBLE);
              break;
          
          /**
           * Used to show all pending friend requests from other users, with buttons to accept or deny each request.
           */
          case PendingRequestsEvent:
        	  if (singleItem.getName() != null) {
	        	  holder.firstLine.setText(singleItem.getName());
	              holder.secondLine.setText(singleItem.getUsername());
	              holder.firstLine.setVisibility(View.VISIBLE);
	              holder.secondLine.setVisibility(View.VISIBLE);
        	  } else {
        		  
        		  holder.firstLine.setText(singleItem.getUsername());
	              holder.secondLine.setText(singleItem.getEmail());
	              holder.firstLine.setVisibility(View.VISIBLE);
	              holder.secondLine.setVisibility(View.VISIBLE);
        	  }
        	  
              if (singleItem.getPhotoUrl() != null) {
            	  holder.photo.setVisibility(View.VISIBLE);
            	  Picasso.with(context).load(singleItem.getPhotoUrl()).into(holder.photo);
              }else {
            	  holder.photo.setVisibility(View.VISIBLE);
            	  holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.drunk_mode_app_logo_small));
              }
              
              // Pending rows are the only rows that show accept and deny.
              holder.acceptButton.setVisibility(View.VISIBLE);
              holder.acceptButton.setTextColor(Color.WHITE);
              holder.denyButton.setTextColor(Color.WHITE);
              holder.denyButton.setVisibility(View.VISIBLE);
              
              break;

              /**
               * Used for when people want to share their location with their facebook friends
               */
          case FBShareWithFriendsEvent:
              // Facebook rows take their photo from getFbPhotoUrlString, not getPhotoUrl.
              holder.firstLine.setText(singleItem.getName());
              holder.firstLine.setVisibility(View.VISIBLE);
              
              holder.secondLine.setText(singleItem.getUsername());
              holder.secondLine.setVisibility(View.VISIBLE);
              
              holder.photo.setVisibility(View.VISIBLE);
              
	            Picasso.with(context)
	            		.load(singleItem.getFbPhotoUrlString())
	            		.into(holder.photo);
              break;
              
              
              /**
               * Used when people want to share their location with their Twitter followers.
               */
          case TWShareWithFriendsEvent:
        	  // This uses the same name or username fallback as trusted rows.
        	  if (singleItem.getName() != null) {
	        	  holder.firstLine.setText(singleItem.getName());
	              holder.secondLine.setText(singleItem.getUsername());
	              holder.firstLine.setVisibility(View.VISIBLE);
	              holder.secondLine.setVisibility(View.VISIBLE);
        	  } else {
        		  
        		  holder.firstLine.setText(singleItem.getUsername());
	              holder.secondLine.setText(singleItem.getEmail());
	              holder.firstLine.setVisibility(View.VISIBLE);
	              holder.secondLine.setVisibility(View.VISIBLE);
        	  }
        	  
              
              if (singleItem.getPhotoUrl() != null) {
            	  holder.photo.setVisibility(View.VISIBLE);
            	  Picasso.with(context).load(singleItem.getPhotoUrl()).into(holder.photo);
              }else {
            	  holder.photo.setVisibility(View.VISIBLE);
            	  holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.drunk_mode_app_logo_small));
              }
              
              break;
              
          default: break;
          
          }
          	
          	/**
          	 * We wish to set the position so it's an Integer.
          	 */
          	
  			HashMap<Integer, Object> switchTagMap = new HashMap<>();
  			
  			// Keys 0 to 3 hold the row's views and key 4 holds the child position. The switch
  			// listener reads key 4, so that key must not move.
  			switchTagMap.put(0, holder.firstLine);
  			switchTagMap.put(1, holder.secondLine);
  			switchTagMap.put(2, holder.thirdLine);
  			switchTagMap.put(3, holder.switchButton);
  			switchTagMap.put(4, position);
  			
          	// Each text line is tagged with its key in the switch map.
          	holder.firstLine.setTag(0);
            holder.secondLine.setTag(1);
            holder.thirdLine.setTag(2);
            // Tags and listeners are set on every bind, so a recycled row carries this child's
            // position rather than the position it was built for.
            holder.switchButton.setTag(switchTagMap);
            holder.switchButton.setOnCheckedChangeListener(switchCheckListener);
            // The click listeners index the "Pending" group with this position.
            holder.acceptButton.setTag(position);
            holder.acceptButton.setOnClickListener(acceptClickListener);
            holder.denyButton.setTag(position);
            holder.denyButton.setOnClickListener(denyClickListener);

                
          
          return convertView;
    }
    /**
* Gets the number of children in a specified group.
* @param groupPosition the position of the group for which the children
* count should be returned
* @return the children count in the specified group
*/
    public int getChildrenCount(int groupPosition) {
          // This throws NullPointerException when the map holds no list for this group's name.
          return this.childrenByGroup.get(this.groupNames.get(groupPosition)).size();
    }
    /**
* Gets the data associated with the given group
* @param groupPosition the position of the group
* @return the data child for the specified group
*/
    public Object getGroup(int groupPosition) {
          return groupNames.get(groupPosition);
    }
    /**
* Gets the number of groups.
* @return the number of groups
*/
    public int getGroupCount() {
          return groupNames.size();
    }
    /**
* Gets the ID for the group at the given position. This group ID must be
* unique across groups.
* @param groupPosition the position of the group for which the ID is wanted
* @return the ID associated with the group
*/
    public long getGroupId(int groupPosition) {
          // Group ids are positions, so they are unique across groups only while the group list
          // stays unchanged.
          return groupPosition;
    }
    
    /**
* Indicates whether the child and group IDs are stable across changes to the
* underlying data.
* @return whether or not the same ID always refers to the same object
*/
    public boolean hasStableIds() {
          // This is false because ids are positions, and positions shift when the data changes.
          return false;
    }
    /**
* Whether the child at the specified position is selectable.
* @param groupPosition the position of the group that contains the child
* @param childPosition the position of the child within the group
* @return whether the child is selectable.
*/
    public boolean isChildSelectable(int groupPosition, int childPosition) {
          
          return true;
    }
    

    
    /**
     * This replaces the whole map and refreshes the list. groupNames is left unchanged, so every
     * name in it still needs a key in the new map.
     */
    public void setChildrenByGroup(HashMap<String, ArrayList<ManageFriendsData>> childrenByGroup) {
          this.childrenByGroup = childrenByGroup;
          //smart enough to refresh my listview when my data changes ins some way
          notifyDataSetChanged();
    }
    /**
     * This returns the live map, not a copy. The listeners read its lists and update their items
     * through it.
     */
    public HashMap<String, ArrayList<ManageFriendsData>> getChildrenByGroup() {
          return this.childrenByGroup;
    }
    
	
	/**
	 * Sends an accept request for the pending row whose position getChildView put in the button
	 * tag.
	 */
	View.OnClickListener acceptClickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View view) {
			  
			
			  Integer position = (Integer) view.getTag();
			  String username = getChildrenByGroup().get("Pending").get(position).getUsername();
			  
			  logMessage("onItemClickListener username is = "+username);
				
			  // Null, "none" and the no-requests placeholder text are not real users. They are
			  // only logged, and no request is sent.
			  if (username == null) {
				  logMessage("there's an error because username = "+username);
			  } else if (username.equals("none")) {
				  logMessage("there's an error because username = "+username);
			  } else if (username.equals("\nYou currently do not have any friend requests.")) {
				  logMessage ("user tried to send request for non-user populated item");
			  } else {
				  
				  // The request carries the accept action, the Pending list type and the username.
				  FriendsActionRequest event = new FriendsActionRequest();
				  event.setAction(FriendsAction.Accept_Friend_Request);
				  event.setListType(FriendsListType.PendingRequestsEvent);
				  event.setUsername(username);
				  
				  de.greenrobot.event.EventBus.getDefault().post(event); 
			  }
				
				
		  }
	  };
	
	  
	  /**
	   * This works like acceptClickListener but uses Deny_Friend_Request, and it skips the same
	   * three usernames.
	   */
	  View.OnClickListener denyClickListener = new View.OnClickListener() {  
		  @Override  
		  public void onClick(View view) {  
			  
			  Integer position = (Integer) view.getTag();
			  String username = getChildrenByGroup().get("Pending").get(position).getUsername();
			  
			  logMessage ("onItemClickListener username is = "+username);
				
			  if (username == null) {
				  logMessage ("there's an error because username = "+username);
				  
			  } else if (username.equals ("none")) {
				  logMessage ("there's an error because username = "+username );
			  } else if (username.equals("\nYou currently do not have any friend requests.")) {
				  logMessage ("user tried to send request for non-user populated item");
			  } else {
				  
				  FriendsActionRequest event = new FriendsActionRequest();
				  event.setAction(FriendsAction.Deny_Friend_Request);
				  event.setListType(FriendsListType.PendingRequestsEvent);
				  event.setUsername(username);
				  
				  de.greenrobot.event.EventBus.getDefault().post(event); 
			  }
			  
		  }  
	  };
	  
	  
    private boolean enabled = false;

    

	  /**
	   * Handles switch changes. It does nothing while the "Trusted" group is missing or empty.
	   */
	  CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {

	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	
	              ArrayList<ManageFriendsData> trustedFriends = getChildrenByGroup().get("Trusted");

	              if (trustedFriends!=null && !(trustedFriends.isEmpty())) {
	            	  // The position comes from key 4 of the map tagged on the switch in
	            	  // getChildView.
	            	  Integer position = (Integer) ((HashMap<?, ?>) ((SwitchCompat) buttonView).getTag()).get(4);
	            	  if (preferences == null) {
	            		  preferences = PreferenceManager.getDefaultSharedPreferences(context);
	            	  }
	            	  // The username and the display flag both come from the "Trusted" item at this
	            	  // position.
	            	  String username = getChildrenByGroup().get("Trusted").get(position).getUsername();
	            	  if (username != null) {
		        	   if (isChecked) {
		        		   
		        		   Toast.makeText(context, "User will be visible on the map.", Toast.LENGTH_SHORT).show();
		        		   
		        		   // This stores 20 when shown and 10 when hidden, under the username plus
		        		   // "dontshow". For example, user1 gives the key "user1dontshow".
		        		   preferences.edit().putInt(username.concat("dontshow"), 20).apply();
		        		   
		        		   trustedFriends.get(position).setDisplayOnMap(true);
		        		   
		        	   } else {

		        		   Toast.makeText(context, "User will no longer be visible on the map.", Toast.LENGTH_SHORT).show();
		        		   
		        		   preferences.edit().putInt(username.concat("dontshow"), 10).apply();

		        		   trustedFriends.get(position).setDisplayOnMap(false);
		        	   }
	            	  }
	              }
	        }   
	    };


	    /**
	     * The body is empty, so every logMessage call in this class has no effect.
	     */
	    private void logMessage(String string) {
		}
}
