/*
 * The drawer's content fragment. onAttach binds the host as the callback, and onCreateView builds
 * the header views and the item list from the navigation_drawer_items array. The host must call
 * setUp after the view exists to bind the DrawerLayout and the toolbar toggle. Until then
 * isDrawerOpen reports false and closeDrawer does nothing, though item clicks still reach the
 * host. A click closes the drawer first, then forwards the position and the item's text.
 */
package com.zenmeno.drunkmodenew.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;

/**
 * The navigation drawer: a header with the user's name, e-mail and picture above the list of
 * screens. The host activity must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;
    private TextView userNameText;
    private TextView userEmailText;
    private ImageView userAvatarImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the activity, rather than later
            // on the first click.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach is dropped in selectItem instead of
        // reaching the detached activity.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        userNameText = (TextView) view.findViewById(R.id.navigation_drawer_user_name);
        userEmailText = (TextView) view.findViewById(R.id.navigation_drawer_user_email);
        userAvatarImage = (ImageView) view.findViewById(R.id.navigation_drawer_user_avatar);

        final ListView drawerList = (ListView) view.findViewById(R.id.navigation_drawer_list);
        // Positions passed to the host are indexes into navigation_drawer_items, so reordering
        // that array changes what each position means to the host.
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigation_drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The adapter's items are the array's strings, so the cast to String holds.
                selectItem(position, (String) parent.getItemAtPosition(position));
            }
        });
        return view;
    }

    /**
     * Hooks the drawer to its layout and lets the toolbar's navigation button open and close it.
     *
     * @param fragmentId   the id of this fragment in the activity's layout
     * @param drawerLayout the layout holding the drawer
     * @param toolbar      the toolbar that gets the drawer toggle
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks up the fragment's container in the activity, so setUp needs the activity's layout
        // to be set and must run after this fragment is attached.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registered as a drawer listener so that the toolbar icon follows the drawer as it slides
        // open and shut.
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so that it runs after the drawer layout has restored its open or
        // closed state; run at once, it could show the icon for the wrong state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Shows the user in the drawer header; a null avatar keeps the current picture.
     */
    public void setUserInfo(String userName, String email, Bitmap avatar) {
        // Needs onCreateView to have run, since the header views are null before then.
        userNameText.setText(userName);
        userEmailText.setText(email);
        if (avatar != null) {
            userAvatarImage.setImageBitmap(avatar);
        }
    }

    public boolean isDrawerOpen() {
        // The null checks make the answer false before setUp has run.
        return drawerLayout != null && fragmentContainerView != null
                && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null && fragmentContainerView != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    private void selectItem(int position, String title) {
        // The drawer is closed before the host is notified, so it is already sliding shut when the
        // host changes content.
        closeDrawer();
        if (callbacks != null) {
            callbacks.onNavigationItemSelected(position, title);
        }
    }
}
