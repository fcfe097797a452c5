/*
 * Shows the details layout and places a DetailsViewFragment in details_fragment.
 */
package com.tallevex.movies;

import android.app.Activity;
import android.os.Bundle;

import com.tallevex.tv.R;

/**
 * Details activity class that loads {@link DetailsViewFragment} class
 */
class DetailsViewActivity extends Activity {
    public static final String SHARED_ELEMENT_NAME = "hero";
    /**
     * MOVIE is an intent-extra key; SHARED_ELEMENT_NAME and trailer_ur hold the same value.
     */
    public static final String MOVIE = "Movie";
    public static final String trailer_ur = "hero";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            DetailsViewFragment fragment = new DetailsViewFragment();

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.details_fragment, fragment)
                    .commit();
        }
    }
}
