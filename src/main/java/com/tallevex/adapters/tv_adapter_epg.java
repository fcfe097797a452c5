/*
 * Fills a RecyclerView with one text row per entry, where the text joins a time and a name taken
 * from parallel arrays passed to the constructor. A row turns orange when its status entry is "1".
 * The arrays sit in static fields, so building a new adapter replaces the data seen by every
 * instance. Each position gets its own view type, which onCreateViewHolder also stores as the row
 * view's tag. Row views take focus and handle remote-control keys through the holder's key
 * listener.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.tv.R;
import com.tallevex.tv.television;

public class tv_adapter_epg extends RecyclerView.Adapter<tv_adapter_epg.MyViewHolder> {


    /**
     * Its length alone sets getItemCount, so times and status must be at least as long, or
     * onBindViewHolder throws an index error.
     */
    private static String[] names;
    public static String[] status;
    private static String[] times;


    private Context conn;

    private static int channelActual;

    private final Context context;
    private static int newWidth = 37, newHeight = 22;


    /**
     * The arrays are stored by reference, not copied, so later changes to the caller's arrays show
     * up on the next bind.
     */
    public tv_adapter_epg(Context conn, String[] samplesNames, String[] samplesTime, String[] status) {
        this.conn = conn;
        names = samplesNames;
        times = samplesTime;
        tv_adapter_epg.status = status;
        context = conn;

    }

    /**
     * Makes each row focusable, also in touch mode, and attaches focus and key listeners to the
     * GuideEPG container.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public View view_;
        private television tv_ = new television();

        private ImageView image;

        private ConstraintLayout canal_b;

        public MyViewHolder(View v) {
            super(v);
            view_ = v;
            view_.setFocusable(true);
            view_.setFocusableInTouchMode(true);
            canal_b = view_.findViewById(R.id.GuideEPG);
            canal_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });

            canal_b.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {


                    int pos = (Integer) v.getTag();

                    // Consume key-down for right, center and enter
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            // Returning true marks the key handled, so it stops there and does not
                            // move focus or reach other handlers. The matching key-up and every
                            // other key return false and follow the normal path.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_RIGHT:

                                    return true;

                                case KeyEvent.KEYCODE_DPAD_CENTER:

                                    return true;

                                case KeyEvent.KEYCODE_ENTER:

                                    return true;
                            }
                            return false;
                        default:
                            return false;

                    }
                }
            });
        }


        public ImageView getImage() {
            return image;
        }


        public ConstraintLayout getcanalB() {
            return canal_b;
        }


    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay tied to an entry only while the arrays keep their
        // order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses holders only within one view type, so giving each position its own
        // type means a row built for one position is never rebound at another. The cost is one
        // inflation per row.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adap_tv_epg, parent, false);
        // The view type stored here is the same number as the adapter position.
        view.setTag(viewType);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        TextView name;

        name = holder.getcanalB().findViewById(R.id.name_epg);
        // For example, time "20:00" and name "News" give "20:00 - News".
        name.setText(times[position]+" - "+ names[position]);

        // Only the exact string "1" highlights the row. A null status entry throws here. This
        // method never sets the color back.
        if (status[position].equals("1")){


            name.setTextColor(Color.parseColor("#ffaa3f"));


        }

    }


    @Override
    public int getItemCount() {
        // Only names decides the row count.
        return names.length;
    }




}
