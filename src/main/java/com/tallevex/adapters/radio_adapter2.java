/*
 * RecyclerView adapter for the radio station list, driven by a remote's D-pad. The constructor
 * stores the station data in public static parallel arrays, which the view holders read when a
 * station starts. Each holder sets up the row's principal layout: focus switches the text colour,
 * and keys move focus to RadioActivity buttons, wrap the list, or start the station through
 * iniciarPlayer. The view type equals the position, so each position gets its own holder, and the
 * tag set at creation gives the key listener that position.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.tv.R;
import com.tallevex.tv.RadioActivity;

public class radio_adapter2 extends RecyclerView.Adapter<radio_adapter2.MyViewHolder> {

    private Context conn;
    /**
     * These arrays are static and rewritten by each constructor, so a new adapter replaces the
     * data that every existing holder reads; canal, videos and ciudades are indexed by the same
     * position as names.
     */
    public static String[] names ;
    public static String[] canal ;
    public static String[] urls_img ;
    public static String[] videos  ;
    public static String[] ciudades ;
    public static String[] favs ;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public View view_;
        /**
         * Each holder constructs its own RadioActivity object, and the focus, player and channel
         * calls below go through it.
         */
        RadioActivity radioActivity = new RadioActivity();
        public MyViewHolder(View v) {
            super(v);

            this.view_ = v;
            view_.setFocusable(true);
            // Focusable in touch mode as well, so the row can hold D-pad focus after touch input.
            view_.setFocusableInTouchMode(true);
            LinearLayout principal = view_.findViewById(R.id.principal);
            principal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int position = (int) v.getTag();

                    LinearLayout linear = (LinearLayout) v;
                    // Relies on the layout order, with child 0 as the frequency and child 1 as the
                    // name; reordering the layout would make these casts fail.
                    TextView frecuency = (TextView) linear.getChildAt(0),rname = (TextView) linear.getChildAt(1);
                    // Black text while focused and white otherwise, so losing focus restores the
                    // normal look.
                    if (hasFocus) {
                        frecuency.setTextColor(Color.BLACK);
                        rname.setTextColor(Color.BLACK);
                    }else
                    {
                      frecuency.setTextColor(Color.WHITE);
                      rname.setTextColor(Color.WHITE);
                    }
                }
            });

            principal.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // The tag was set in onCreateViewHolder from the view type, which equals the
                    // adapter position.
                    final int pos = (int) v.getTag();

                        // Only key-down events are handled; key-up events fall through to return
                        // false.
                        if(event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            switch (keyCode)
                            {

                                // Returning true consumes the key, so the RecyclerView does not
                                // run its own focus search for it.
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    radioActivity.focuspausebtn();
                                    return true;
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    radioActivity.focusSearchbtn();
                                    return true;
                                case KeyEvent.KEYCODE_ENTER:
                                case KeyEvent.KEYCODE_DPAD_CENTER:

                                    iniciarPlayer(pos);
                                    return true;

                                // DOWN returns false, so normal focus movement still runs; on the
                                // last row, e.g. pos 9 of 10 stations, the list also scrolls back
                                // to position 0.
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    if(pos>=videos.length-1)
                                    {
                                        radioActivity.recyclerView2.scrollToPosition(0);
                                    }

                                    break;
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    // On the first row, Up sends focus to the search button; the
                                    // event is still not consumed.
                                    if(pos<1)
                                    {
                                        radioActivity.focusSearchbtn();

                                    }
                                    // the last row wraps the list back to the top
                                    if(pos>=videos.length-1)
                                    {
                                        radioActivity.recyclerView2.scrollToPosition(0);
                                    }

                                    break;

                            }

                    }
                    return false;
                }
            });

        }

        /**
         * Records the position in the static pos_actual, starts the player with that station's
         * stream, and updates the now-playing label with name, frequency and city, using the row's
         * context.
         */
        public void iniciarPlayer(Integer pos)
        {

            RadioActivity.pos_actual = pos;
            radioActivity.initPlayer(videos[pos]);

            radioActivity.setChannel_name(names[pos],canal[pos],
                    ciudades[pos],view_.getContext());

        }
    }



    /**
     * Writes the static arrays through this, so the last adapter built defines the data for all
     * holders.
     */
    public radio_adapter2(Context conn, String[] names, String[] urls_img, String[] videos, String[] canal,String[] ciudades,String[] favs) {
        this.conn = conn;
        this.names = names;
        this.urls_img= urls_img;
        this.videos = videos;
        this.canal = canal;
        this.ciudades = ciudades;
        this.favs = favs;



    }

    @Override
    public radio_adapter2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_cards, parent, false);

        // the view type is the position, kept as tag for the key listeners
        v.setTag(viewType);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final radio_adapter2.MyViewHolder holder, final int position) {
        LinearLayout principal = holder.view_.findViewById(R.id.principal);

        TextView  frecuency = holder.view_.findViewById(R.id.frecuency)  , rname = holder.view_.findViewById(R.id.name);


        frecuency.setText(canal[position]);
        // Any favs value other than "0" marks a favourite, which gets a star on the right of the
        // frequency, a trailing space and 9sp text.
        if(!favs[position].equals("0")) {
            Drawable starDrawable = principal.getResources().getDrawable(R.drawable.icons8_star_filled_48);
            starDrawable.setBounds(0, 0, 15, 15);
            frecuency.setCompoundDrawablesWithIntrinsicBounds(null,null,starDrawable,null);
            frecuency.setText(canal[position]+" ");
            frecuency.setTextSize(9);
        }
        rname.setText(names[position]);
        final String video_ = videos[position];

    }

    @Override
    public int getItemCount() {
        // The count comes from names alone; favs, canal and videos are indexed up to this length.
        return names.length;
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as view type stops RecyclerView from sharing a holder between
        // positions, and onCreateViewHolder turns it into the row tag.
        return position;
    }






}
