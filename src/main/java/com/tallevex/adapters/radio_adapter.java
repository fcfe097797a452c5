/*
 * Shows radio stations in a list: each row is a custom_cards view whose frequency field gets the
 * canal entry and whose name field gets the names entry. names sets the item count, so canal must
 * be at least as long.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallevex.tv.R;

public class radio_adapter extends ArrayAdapter<String>{

    private String[] names;
    private String[] canal;
    private String[] urls_img;
    private String[] videos;
    private Context conn;

    public radio_adapter(Context conn, String[] names, String[] urls_img, String[] videos, String[] canal) {
        // The layout passed to super is not the one getView inflates, because getView always
        // builds its own custom_cards row.
        super(conn, R.layout.adap_tv_canales, names);
        this.conn = conn;
        this.names = names;
        this.urls_img= urls_img;
        this.videos = videos;
        this.canal = canal;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is offered; a reused row is fully
        // overwritten because both text fields are set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_cards, parent, false);
        }

        TextView frecuencyTV = convertView.findViewById(R.id.frecuency);
        TextView nameTV = convertView.findViewById(R.id.name);


        frecuencyTV.setText(canal[position]);
        nameTV.setText(names[position]);


        final String video_ = videos[position];

        return convertView;

    }


}
