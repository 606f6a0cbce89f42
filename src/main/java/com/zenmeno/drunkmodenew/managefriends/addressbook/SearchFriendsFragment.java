/*
 * Lets the user send a friend request by typing a username. A button click checks the input and
 * posts a FriendsActionRequest on EventBus. The answer returns as a SearchState event on a
 * background thread and is moved to the main looper. There handleSearchResult shows toasts and
 * replaces the rows through setSearchResults, which also makes the list visible. The fragment is
 * registered on EventBus only between onStart and onStop, and onStart also sets the host's title.
 * searchResults and adapter are the state shared between these steps.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.FriendsAdapter;
import com.zenmeno.drunkmodenew.managefriends.FriendsTab;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsDataContainer;
import com.zenmeno.drunkmodenew.managefriends.interfaces.ManageFriendsStateHolder;
import com.zenmeno.drunkmodenew.managefriends.interfaces.UpdateDataForEachFragment;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.model.SearchState;

import java.util.ArrayList;

public class SearchFriendsFragment extends ManageFriendsBaseFragment
{

	private static final String TAG = SearchFriendsFragment.class
			.getSimpleName();

	/**
	 * Backing list for the adapter. onActivityCreated seeds it with a single "Username request"
	 * row if it is still null.
	 */
	private ArrayList<ManageFriendsData> searchResults;

	private ListView listView;
	EditText usernameInput;
	private TextView headerTextView;
	private Button searchButton;

	private FriendsAdapter adapter;
	private ManageFriendsStateHolder stateHolder;

	private ManageFriendsDataContainer dataContainer;
	private UpdateDataForEachFragment dataUpdater;

	private FriendsTab currentTab = FriendsTab.Search_friends;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			dataContainer = (ManageFriendsDataContainer) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement ManageFriendsDataContainer");
		}

		try
		{
			dataUpdater = (UpdateDataForEachFragment) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement UpdateDataForEachFragment");
		}

		try
		{
			stateHolder = (ManageFriendsStateHolder) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement ManageFriendsStateHolder");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.search_friends_username,
				container, false);

		// Set views
		listView = (ListView) rootView
				.findViewById(R.id.search_friends_list_view_in_frag);
		usernameInput = (EditText) rootView
				.findViewById(R.id.search_friends_username_edittext);
		usernameInput.setHint("Enter username here");

		searchButton = (Button) rootView
				.findViewById(R.id.search_friends_button);
		searchButton.setText("Send Friend Request");

		// The list stays hidden until setSearchResults receives a non-null list; no other method
		// in this class shows it.
		listView.setVisibility(View.GONE);

		headerTextView = (TextView) rootView
				.findViewById(R.id.search_friends_top_header_under_tabs);
		headerTextView
				.setText("Send a friend request with a friend's username here!");
		headerTextView.setVisibility(View.VISIBLE);

		return rootView;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		searchButton.setOnClickListener(clickListener);

	}

	@Override
	public void onStart()
	{
		super.onStart();

		EventBus.getDefault().register(this);

		// Runs on every start, so the host's title is set again each time this fragment comes back
		// to the front.
		dataUpdater.setTitle("Add Drinking Buddies");

	}

	@Override
	public void onStop()
	{

		// Undoes the register call made in onStart.
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A list kept from an earlier view of this same instance is bound again as it is.
		// Otherwise a one-row placeholder list is built and the list stays hidden.
		if (searchResults != null)
		{
			adapter = new FriendsAdapter(getActivity(),
					R.layout.listview_row_with_imagebutton, searchResults,
					FriendsListType.SearchFriendsEvent);
			listView.setAdapter(adapter);

		}
		else
		{
			searchResults = new ArrayList<ManageFriendsData>();

			ManageFriendsData manageFriendsData = new ManageFriendsData();
			manageFriendsData.setUsername("Username request");
			manageFriendsData.setEmail("");

			listView.setVisibility(View.GONE);

			searchResults.add(manageFriendsData);

			adapter = new FriendsAdapter(getActivity(),
					R.layout.listview_row_with_imagebutton, searchResults,
					FriendsListType.SearchFriendsEvent);
			listView.setAdapter(adapter);

			DebugLog.log(getActivity(), TAG,
					"getManageFriendsDataInterfaceTriggered");

		}

		// searchResults is non-null after either branch above, so this block always runs and
		// replaces the adapter just set with a new one over the same list.
		if (searchResults != null)
		{
			adapter = new FriendsAdapter(getActivity(),
					R.layout.listview_row_with_imagebutton, searchResults,
					FriendsListType.SearchFriendsEvent);
			listView.setAdapter(adapter);

		}

	}

	/**
	 * Does nothing before onActivityCreated has built the adapter, or when given null. Otherwise
	 * it shows the list, stores the new list and hands it to the adapter.
	 */
	public void setSearchResults(ArrayList<ManageFriendsData> searchResults)
	{

		if (adapter != null)
		{
			if (searchResults != null)
			{
				listView.setVisibility(View.VISIBLE);
				this.searchResults = searchResults;
				this.adapter.setItems(this.searchResults);
			}
		}

	}

	/**
	 * EventBus delivers SearchState here off the main thread, so the work is handed on to
	 * postSearchResult rather than touching views directly.
	 */
	public void onEventBackgroundThread(SearchState result)
	{
		log("searchFriendsEvent background thread");

		postSearchResult(result);
	}

	/**
	 * handleSearchResult shows toasts and changes views, so it is posted to the main looper. A
	 * null result is dropped.
	 */
	public void postSearchResult(final SearchState result)
	{

		if (result != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					handleSearchResult(result);
				}
			});
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{

			// Empty input asks for a username. Input shorter than 4 characters is rejected: "bob"
			// (3) gets the "actual username" toast, while "bobby" (5) is sent.
			if (usernameInput.getText().toString() == null)
			{
				Toast.makeText(getActivity(), "Please enter a username",
						Toast.LENGTH_SHORT).show();
			}
			else if (usernameInput.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), "Please enter a username",
						Toast.LENGTH_SHORT).show();
			}
			else if (usernameInput.getText().toString().length() < 4)
			{
				Toast.makeText(getActivity(),
						"Please enter an actual username", Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				FriendsActionRequest friendsActionRequest = new FriendsActionRequest();
				friendsActionRequest
						.setUsername(usernameInput.getText().toString());
				friendsActionRequest
						.setAction(FriendsAction.Search_For_Username);
				friendsActionRequest
						.setListType(FriendsListType.SearchFriendsEvent);
				// The request goes to whichever EventBus subscriber handles FriendsActionRequest.
				// Its answer comes back as a SearchState event.
				EventBus.getDefault().post(friendsActionRequest);

				// Clear the field
				usernameInput.setText("");
			}

		}
	};

	/**
	 * Runs on the main thread via postSearchResult. Each result type decides the toasts and
	 * whether the list's rows are replaced.
	 */
	public void handleSearchResult(SearchState SearchState)
	{

		switch (SearchState.getResult())
		{

		// The rows become a single message row, and setSearchResults makes the list visible once
		// the adapter exists.
		case No_matching_users_to_display:

			searchResults = new ArrayList<ManageFriendsData>();
			ManageFriendsData data = new ManageFriendsData();
			data.setUsername("There is no user that matches that username.");

			Toast.makeText(
					getActivity(),
					"That username does not exist on Drunk Mode. Check your spelling or invite them.",
					Toast.LENGTH_LONG).show();

			searchResults.add(data);
			setSearchResults(searchResults);

			break;

		case Notify_friends_request_was_sent:

			// This toast depends only on isVisible. A non-empty subtitle below adds a second toast
			// naming the user, so both can appear.
			if (!SearchState.isVisible())
			{
				Toast.makeText(getActivity(),
						"A friend request was successfully sent!",
						Toast.LENGTH_SHORT).show();
			}

			if (SearchState.getSubtitle() != null
					&& !SearchState.getSubtitle().isEmpty())
			{
				Toast.makeText(
						getActivity(),
						"A friend request was successfully sent to "
								+ SearchState.getSubtitle() + "!",
						Toast.LENGTH_SHORT).show();

				searchResults = new ArrayList<ManageFriendsData>();
				ManageFriendsData sentRow = new ManageFriendsData();
				sentRow.setUsername("Your user request was successfully sent!");
				sentRow.setEmail("");
				searchResults.add(sentRow);

				// The rows shown come from the event's own friends list; the row built just above
				// is replaced. If the event's list is null, searchResults becomes null and
				// setSearchResults leaves the adapter and visibility unchanged.
				searchResults = SearchState.getFriends();

				setSearchResults(searchResults);

				log("values are empty in return event, is this expected? parse may return empty objects when there is nothing in them");
			}
			else
			{

				searchResults = new ArrayList<ManageFriendsData>();
				ManageFriendsData noMatchRow = new ManageFriendsData();
				noMatchRow.setUsername("There is no user that matches that username.");

				searchResults.add(noMatchRow);

				Toast.makeText(
						getActivity(),
						"The username " + SearchState.getSubtitle()
								+ " was not found", Toast.LENGTH_SHORT).show();

				// As above, the event's list replaces the message row. A null list leaves the
				// shown rows as they were.
				searchResults = SearchState.getFriends();

				setSearchResults(searchResults);

			}

			break;

		// Only a toast is shown; the rows and the list's visibility stay as they were.
		case Error_occurred:

			Toast.makeText(getActivity(), "Try again later.", Toast.LENGTH_SHORT)
					.show();

			break;

		default:
			break;
		}

	}

	// debug
	private void log(String msg)
	{
	}

}
