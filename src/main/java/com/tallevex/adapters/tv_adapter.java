/*
 * ArrayAdapter for the TV channel list. Each row shows the channel number from canal, a logo
 * loaded with Glide from urls_img, and the name, with names setting the count. Every bind also
 * sets a key listener on the number view. On D-pad centre it asks a television object for the
 * list's selected position and starts the player with that entry of videos, not the row's own
 * position.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallevex.tv.R;
import com.tallevex.tv.television;

public class tv_adapter extends ArrayAdapter<String>{

    private String[] names;
    private String[] canal;
    private String[] urls_img;
    private final String[] videos;
    private Context conn;

    public tv_adapter(Context conn, String[] names, String[] urls_img, String[] videos, String[] canal) {
        super(conn, R.layout.adap_tv_canales, names);
        this.conn = conn;
        this.names = names;
        this.urls_img= urls_img;
        this.videos = videos;
        this.canal = canal;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when no recycled row is offered; every field below is set
            // again so a reused row shows the new channel.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adap_tv_canales, parent, false);
        }



        ImageView imageTV = convertView.findViewById(R.id.logo_tv);
        TextView viewTV = convertView.findViewById(R.id.view_tv);
        TextView nameTV = convertView.findViewById(R.id.name_tv);
        TextView fechaHoraTV = convertView.findViewById(R.id.fechaHora);

        viewTV.setText(canal[position]);
        // Glide drops a reused row's earlier load and caches the logos.
        Glide.with(getContext()).load(urls_img[position]).into(imageTV);
        nameTV.setText(names[position]);


        final String video_ = videos[position];


        Log.d("REDM","Posicion-render:"+Integer.toString(position));
        // Setting the listener on every bind replaces the one a recycled row had before.
        viewTV.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()==KeyEvent.ACTION_DOWN)
                {


                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // A new television object is built here, and the position comes from
                            // its lista's selected item; this local hides the row's position
                            // parameter.
                            television tv = new television();

                            int position = tv.lista.getSelectedItemPosition();

                            String video = videos[position];
                            Log.d("REDM","Posicion1:"+"-");
                            tv.initPlayer(video);
                            return true;
                        // Enter is consumed with no action, so it neither starts playback nor
                        // moves focus.
                        case KeyEvent.KEYCODE_ENTER:
                            return true;

                    }
                }
                // Other keys and all key-up events are not consumed.
                return false;
            }
        });
        return convertView;
    }


}
