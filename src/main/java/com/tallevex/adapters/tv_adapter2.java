/*
 * RecyclerView adapter for the TV channel list, driven by a remote's D-pad. The constructors store
 * the channel data in static parallel arrays; the view holders read them to start playback and
 * label the channel. Each holder sets up the row's principalTV layout: focus changes the colours,
 * Right focuses the favourite button, Up and Down go to the search button or wrap the list, and
 * Enter or Centre starts a new channel or switches the current one to full screen. The view type
 * equals the position, so the tag set at creation tells each listener its row.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallevex.tv.R;
import com.tallevex.tv.television;

public class tv_adapter2 extends RecyclerView.Adapter<tv_adapter2.MyViewHolder> {

    private Context conn;

    private final Context context;

    private static int newWidth = 37;
    private static int newHeight = 22;
    /**
     * Static and overwritten by each constructor, so every holder reads the data of the most
     * recently built adapter.
     */
    public static  String[]   favs ;
    public static  String[]  ids;
    public static  String[]  flags;
    private static String[]  names;
    private static String[]  canal;
    public static String[]   videos;
    public static String[]   urls_img;
    /**
     * Set only by the second constructor; the first one leaves the earlier static value in place.
     */
    private static int channelActual;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public View view_;
        /**
         * Each holder constructs its own television object, and focus, player and full-screen
         * calls go through it.
         */
        private television tv_ = new television();
        public MyViewHolder(View v) {
            super(v);

            this.view_ = v;
            view_.setFocusable(true);
            view_.setFocusableInTouchMode(true);
            image = view_.findViewById(R.id.logo_tv);
            int position = this.getAdapterPosition();
            canal_b = view_.findViewById(R.id.principalTV);

            canal_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int position = (int) v.getTag();

                    // Relies on the layout order, with child 0 as the channel number and child 2
                    // as the name.
                    ConstraintLayout row = (ConstraintLayout) v;
                    TextView tv =(TextView) row.getChildAt(0);
                    TextView name = (TextView) row.getChildAt(2);
                    // Focused rows get black text with the selected background on the number, and
                    // leaving focus restores white text on negro_gris.
                    if (hasFocus) {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundResource(R.color.selected_background);
                        name.setTextColor(Color.BLACK);
                    }else
                    {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundResource(R.color.negro_gris);
                        name.setTextColor(Color.WHITE);
                    }
                }
            });

            canal_b.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The tag was set in onCreateViewHolder from the view type, which equals the
                    // position.
                    final int pos = (int) v.getTag();
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        switch (keyCode)
                        {

                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // In full screen the list keeps focus but the favourite button is
                                // hidden, so Right goes on to the volume in television.onKeyDown.
                                if (television.fullscren) {
                                    break;
                                }
                                tv_.focusfavbtn();
                                return true;

                            // Selecting the channel already playing switches to full screen, and
                            // any other row starts that channel; e.g. with pos_actual 3, row 3
                            // goes full screen and row 5 calls iniciarPlayer(5).
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                if(pos != television.pos_actual)
                                {
                                    iniciarPlayer(pos);
                                }else
                                {
                                    tv_.setFullScreen();
                                }

                                return true;

                            // Not consumed, so normal focus movement runs; on the last row the
                            // list also scrolls back to position 0.
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if(pos>=videos.length-1)
                                {
                                    television.recyclerView2.scrollToPosition(0);
                                }

                                break;
                            case KeyEvent.KEYCODE_DPAD_UP:

                                // On the first row, Up sends focus to the search button without
                                // consuming the event.
                                if(pos<1)
                                {
                                    tv_.focusSearchbtn();
                                }
                                // the last row wraps the list back to the top
                                if(pos>=videos.length-1)
                                {
                                    television.recyclerView2.scrollToPosition(0);
                                }
                                break;

                        }

                    }
                    // Unhandled keys and key-up events return false.
                    return false;
                }
            });

        }

        private ImageView image;

        public ImageView getImage()
        {
            return this.image;
        }

        private ConstraintLayout canal_b;

        public ConstraintLayout getcanalB()
        {
            return this.canal_b;
        }


        /**
         * Sets pos_actual first, so the next Enter on this row goes full screen; then it starts
         * the stream with its position and labels the channel with name, number and flag.
         */
        public void iniciarPlayer(Integer pos)
        {

            television.pos_actual = pos;
            String video = videos[pos];
            tv_.initPlayer(video,pos);
            tv_.setChannel_name(names[pos],canal[pos],
                    flags[pos],view_.getContext());
        }
    }



    /**
     * Leaves ids and channelActual at their previous static values.
     */
    public  tv_adapter2(Context conn, String[] names, String[] urls_img, String[] videos, String[] canal, String[] flags, String[] favs) {
        this.conn = conn;
        this.names = names;
        this.canal = canal;
        this.urls_img= urls_img;
        this.videos = videos;
        this.flags = flags;
        this.favs = favs;
        context = conn;

    }
    /**
     * Also stores ids and the channel position given by the caller, and logs that position.
     */
    public  tv_adapter2(Context conn, String[] names, String[] urls_img, String[] videos, String[] canal, String[] flags, String[] favs,String[] ids,Integer channel) {
        this.conn = conn;
        this.names = names;
        this.canal = canal;
        this.urls_img= urls_img;
        this.videos = videos;
        this.flags = flags;
        this.favs = favs;
        context = conn;
        this.ids = ids;
        this.channelActual = channel;
        Log.d("REDM: LOG","CHANNELLAST: "+ channel);


    }

    @Override
    public tv_adapter2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adap_tv_canales, parent, false);

        // the view type is the position, kept as tag for the key listeners
        v.setTag(viewType);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final tv_adapter2.MyViewHolder holder, final int position) {
        ConstraintLayout row = holder.getcanalB();
        TextView tv = row.findViewById(R.id.view_tv) ,name = row.findViewById(R.id.name_tv);
        ImageView image = row.findViewById(R.id.logo_tv);

        Drawable starDrawable = null;
        // A non-"0" favs entry adds a 15x15 star on the right of the number with 9sp text; both
        // branches append a trailing space.
        if(!favs[position].equals("0")) {
            starDrawable = row.getResources().getDrawable(R.drawable.icons8_star_filled_48);
            starDrawable.setBounds(0, 0, 15, 15);
            tv.setCompoundDrawables(null,null,starDrawable,null);

            tv.setText(canal[position]+" ");
            tv.setTextSize(9);
        }else{
            tv.setText(canal[position]+" ");
        }
        name.setText(names[position]);

        // The default background shows while the logo loads and replaces it if the load fails.
        RequestOptions icon = new RequestOptions().placeholder(R.drawable.default_background).error(R.drawable.default_background);

        // Glide drops any earlier load into this ImageView, so a rebind cannot show a stale logo.
        Glide.with(holder.itemView.getContext())
                .load(urls_img[position])
                .apply(icon)
                .into(image);

    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means a holder is only ever bound to its own position,
        // so the favourite styling never carries over to another channel.
        return position;
    }






}
