package com.zenmeno.drunkmodenew;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

// Instances of this class are fragments representing a single
// object in our collection.
public class OnBoardingSectionFragment extends Fragment {
	
    /**
     * This will create a new {@link OnBoardingSectionFragment} instance, following the "Fragment Factory" pattern. To access
     * this, simply call newInstance() and pass in the required parameters.
     * Fragments always need an empty constructor, and that's what newInstance() replaces without introducing new or unwanted behavior.
     * 
     * @return A new instance of {@link OnBoardingSectionFragment} fragment
     */
    public static OnBoardingSectionFragment newInstance(int section) {

            OnBoardingSectionFragment fragment = new OnBoardingSectionFragment();

            // Supply the section number as an argument
        	Bundle args = new Bundle();
        	// The section number goes in the arguments bundle, which is kept when the system
        	// recreates the fragment.
        	args.putInt("section_number", section);
        	fragment.setArguments(args);


            return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
            
            View rootView = inflater.inflate(
                            R.layout.fragment_tabbed, container, false);
            TextView section_header = (TextView) rootView.findViewById(R.id.onBoardingSectionHeader);

            // Create the fragment through newInstance so the arguments exist here.
            Bundle args = getArguments();
        
            int section = (args.getInt("section_number"));
            
            /**
             * To get the correct string mainData according to the current section
             */
            String section_header_mainData = getSectionStrings(section, getActivity())[0];
            
            String section_body_mainData = getSectionStrings(section, getActivity())[1];
            
            section_header.setText(section_header_mainData);
			
            
            /**
             * To set the body text for the selected section
             */
			TextView section_body = (TextView) rootView.findViewById(R.id.onBoardingSectionBody);
			section_body.setText(section_body_mainData);
            
			/**
             * To set the correct imageView for the selected section
             */
			ImageView cellPhone = (ImageView) rootView.findViewById(R.id.onBoardingCellPhone);
			
			// The image comes from the same section number as the text, so the two stay paired.
			int imageId = getSectionImage(section);
			
			FirstLandingPageActivity.logMessage("for "+section+" switching to "+imageId);
			
			cellPhone.setBackgroundResource(imageId);
			
			
			
			/**
			 * Initiate a button listener (OnClickListener) for our skip text.
			 */
			
			TextView skip_textview = (TextView) rootView.findViewById(R.id.skip_textview);
			
			skip_textview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					FirstLandingPageActivity.goToMainActivity(getActivity());
					
				}
			});
			

            return rootView;
    }
    
    /**
     * To get the string array for the given section.
     * It's simpler to get resources this way than to add an if-else statement every time we call another resource.
     * @return String[]
     */
    private static String[] getSectionStrings(int section, Context c) {
		
		
		
		String[] stringArray;
		
		
		// Sections 0 and 1, and any unknown value, all give FIND_FRIENDS. The pager passes
		// sections 1 to 3.
		switch (section) {
		case 0:
			stringArray = c.getResources().getStringArray(R.array.FIND_FRIENDS);
			break;
		case 1:
			stringArray = c.getResources().getStringArray(R.array.FIND_FRIENDS);
			break;
		case 2:
			stringArray = c.getResources().getStringArray(R.array.BREADCRUMBS);
			break;
		case 3:
			stringArray = c.getResources().getStringArray(R.array.DRUNKMODE_FEATURE);
			break;
		default:
			stringArray = c.getResources().getStringArray(R.array.FIND_FRIENDS);
			break;
					
		}
		return stringArray;
	}
    
    private static int getSectionImage(int section) {
    	
    	int drawableId;
    	
    	// This uses the same mapping as getSectionStrings, so change both together to keep a
    	// section's text and image matched.
    	switch (section) {
    	
    	case 0:
    		drawableId = R.drawable.on_boarding_findmyfriends;
    		break;
    	case 1:
    		drawableId = R.drawable.on_boarding_findmyfriends;
    		break;
    	case 2:
    		drawableId = R.drawable.on_boarding_breadcrumbs;
    		break;
    	case 3:
    		drawableId = R.drawable.on_boarding_drunkmode_feature;
    		break;
    	default:
    		drawableId = R.drawable.on_boarding_findmyfriends;
    		break;
    	}
    	return drawableId;
    	
    }
}
