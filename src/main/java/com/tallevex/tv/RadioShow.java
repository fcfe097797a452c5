/*
 * Shows one SerialMovie received in the launching Intent: its title and description fill two text
 * views, its background image URL is loaded by Glide at screen size into the leanback
 * BackgroundManager, and a fixed remote image fills the cover view. SearchFragment starts this
 * activity for items of type "radio", putting the item under MOVIE and passing SHARED_ELEMENT_NAME
 * to the scene transition.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallevex.movies.SerialMovie;

/*
 * Activity that shows the title, description and images of a radio item
 */
public class RadioShow extends Activity {
    /**
     * Shared-element name that SearchFragment passes to makeSceneTransitionAnimation when it opens
     * this screen.
     */
    public static final String SHARED_ELEMENT_NAME = "hero";
    public static final String MOVIE = "";
    public static final String Details = "details";

    private SerialMovie mSelectedMovie;

    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private BackgroundManager mBackgroundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_show);

        // Without the extra, getSerializableExtra returns null, so mSelectedMovie is null and the
        // setText calls below throw.
        mSelectedMovie = (SerialMovie) getIntent().getSerializableExtra(MOVIE);
        TextView titulo = findViewById(R.id.title);
        TextView desc = findViewById(R.id.numero);

        titulo.setText(mSelectedMovie.getTitle());
        desc.setText(mSelectedMovie.getDescription());


        // The manager must be attached to this window before the Glide callback calls setBitmap.
        mBackgroundManager = BackgroundManager.getInstance(this);
        mBackgroundManager.attach(RadioShow.this.getWindow());

        //change background
        mMetrics = new DisplayMetrics();
        // The screen size in pixels becomes the Glide target size, so centerCrop scales and crops
        // the background to fill the display, e.g. a 1920 by 1080 bitmap on a screen of that size.
        RadioShow.this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        final int width = mMetrics.widthPixels;
        final int height = mMetrics.heightPixels;

        final RequestOptions requestOptions = new RequestOptions()
                .centerCrop();
        Glide.with(RadioShow.this)
                .asBitmap()
                .load(mSelectedMovie.getBackgroundImageUrl())
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>(width,height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mBackgroundManager.setBitmap(resource);
                    }
                });

        ImageView img = findViewById(R.id.portada);

        // The cover comes from a fixed address rather than from mSelectedMovie, and the
        // no-argument SimpleTarget asks Glide for the image at its original size.
        Glide.with(RadioShow.this)
                .asBitmap()
                .load("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRmOvlZ2BD5jMp5fqO9FT9dTx9QvCJkFb5C6Ge5s7lYucbb-TAn")
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        img.setImageBitmap(resource);
                    }
                });
    }



}
