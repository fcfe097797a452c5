/*
 * Displays the activity_custom_video_details layout and does no further setup in onCreate, so the
 * metrics, background and timer fields stay null.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.leanback.app.BackgroundManager;

import java.util.Timer;

public class CustomVideoDetails extends Activity {
    public static final String MOVIE = "Movie";
    /**
     * Holds the same string as SHARED_ELEMENT_NAME.
     */
    public static final String trailer_ur = "hero";
    private DisplayMetrics mMetrics;
    public static final String SHARED_ELEMENT_NAME = "hero";
    private Drawable mDefaultBackground;

    private BackgroundManager mBackgroundManager;
    private Timer mBackgroundTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_video_details);


    }
}
