// Stand-in for Google Play services' SupportMapFragment (not served; the maps renderer needs the Play services app on a device).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A support-library fragment holding a {@link GoogleMap}. Its view is a plain frame with the
 * map's text (camera and marker titles) and a "my location" button.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        ScrollView scroll = new ScrollView(inflater.getContext());
        TextView text = new TextView(inflater.getContext());
        int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        scroll.addView(text);
        frame.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button myLocation = new Button(inflater.getContext());
        myLocation.setText("My location");
        frame.addView(myLocation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (map == null) {
            map = new GoogleMap(inflater.getContext().getApplicationContext());
        }
        map.attach(frame, text, myLocation);
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.attach(null, null, null);
        }
    }

    /** @return the map, or null until the fragment's view has been made */
    public GoogleMap getMap() {
        return getView() != null ? map : null;
    }
}
