/*
 * Builds the rows of the subtitle picker dialog. For each position, getView turns the code in
 * names into a label and an icon (Spanish, English or disabled) and shows the marker on the row
 * whose langs entry equals the static actual. actual starts as "Desactivado" and is static, so it
 * persists across dialogs. names and langs are read at the same index, with the count taken from
 * names.
 */
package com.tallevex.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.tallevex.helpers.Extractor;
import com.tallevex.tv.R;

public class subtitles_adap extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] names;
    private final String[] langs;
    private final Integer[] imgid;
    private final Dialog dialog;

    private LayoutInflater inflater=null;
    public static  String actual = "Desactivado";

    private final DefaultTrackSelector trackSelector;
    public subtitles_adap(Activity context, String[] names, String[] langs, Integer[] imgid, Dialog dialog,DefaultTrackSelector trackSelector) {
        super(context, R.layout.adap_cc_language, names);
        this.context = context;
        this.names = names;
        this.imgid = imgid;
        this.langs = langs;
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialog=dialog;
        this.trackSelector=trackSelector;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A new row is inflated on every call and the recycled view is ignored.
        View rowView=inflater.inflate(R.layout.adap_cc_language, null,true);

        TextView txtTitle = rowView.findViewById(R.id.textView2);
        ImageView imageView = rowView.findViewById(R.id.imageView),pointe = rowView.findViewById(R.id.pointe);
 // Logs each row's name and language pair while the row is built.
 Log.v("REDM:S","FROMVIEW:::>>>> "+names[position]+"__"+langs[position]);
        // Two- and three-letter codes share a label, e.g. "en" and "eng" both show "Ingles" with
        // the English flag.
        if (names[position].toString().equals("spa") || names[position].toString().equals("es"))
        {

            txtTitle.setText("Español");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_spa));

        }
        else if (names[position].toString().equals("eng") || names[position].toString().equals("en"))
        {

            txtTitle.setText("Ingles");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_eng));

        }else if (names[position].toString().equals("Desactivado") || names[position].toString().equals("none"))
        {

            txtTitle.setText("Desactivado");
            imageView.setImageDrawable(context.getDrawable(R.drawable.disabled));

        }

        // The marker is matched against langs, not names, and INVISIBLE keeps its space for
        // alignment.
        if(actual.equals(langs[position].toString()))
        {
            pointe.setVisibility(View.VISIBLE);
        }else
        {
            pointe.setVisibility(View.INVISIBLE);
        }

        // Each row build copies the current subtitle choice into default_subtitle on a newly built
        // Extractor.
        Extractor extractor = new Extractor();
        extractor.default_subtitle=actual;

        return rowView;

    }


}
