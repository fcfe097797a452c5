/*
 * Builds the rows of the audio-language picker dialog and applies the chosen language to playback.
 * For each position, getView reads the code in names, shows a Spanish label and flag for it, and
 * shows the marker on the row whose langs entry equals the static actual. A tap stores that row's
 * langs value in actual and pushes it into the ExoPlayer DefaultTrackSelector, then cancels the
 * dialog. names and langs are read at the same index, and the list size comes from names, so langs
 * must be at least as long.
 */
package com.tallevex.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.tallevex.helpers.Extractor;
import com.tallevex.tv.R;

public class language_adap extends ArrayAdapter<String>{

    private final Activity context;
    private final String[] names;
    private final String[] langs;
    private final Integer[] imgid;
    private final Dialog dialog;

    /**
     * Static, so every constructor call replaces the inflater that all instances use with one
     * taken from the newest context.
     */
    private static LayoutInflater inflater=null;
    /**
     * Static, so the chosen language outlives each dialog and adapter; a tap on the default row
     * sets it to "Desactivado".
     */
    public static   String actual = "none";
    private final DefaultTrackSelector trackSelector;
    public language_adap(Activity context, String[] names, String[] langs, Integer[] imgid,Dialog dialog,DefaultTrackSelector trackSelector) {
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

        // Inflates a fresh row on every call instead of reusing the recycled view, so each row
        // starts with clean visibility and gets its own listener; with a null root the attach flag
        // has no effect.
        View rowView=inflater.inflate(R.layout.adap_cc_language, null,true);

        TextView txtTitle = rowView.findViewById(R.id.textView2);
        ImageView imageView = rowView.findViewById(R.id.imageView),pointe = rowView.findViewById(R.id.pointe);

        // Both the two- and three-letter forms of a code map to one label, e.g. "es" and "spa"
        // both show "Español" with the Spanish flag.
        if (names[position].toString().equals("spa") || names[position].toString().equals("es"))
        {
            txtTitle.setText("Español");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_spa));
        }
        else if (names[position].toString().equals("eng") || names[position].toString().equals("en"))
        {
            txtTitle.setText("Ingles");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_eng));

        } else if (names[position].toString().equals("fr"))
        {
            txtTitle.setText("Frances");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_fr));

        }else if (names[position].toString().equals("jp"))
        {
            txtTitle.setText("Japones");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_jp));

        }else if (names[position].toString().equals("it"))
        {
            txtTitle.setText("Italiano");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_it));

        }else if (names[position].toString().equals("ko"))
        {
            txtTitle.setText("Koreano");
            imageView.setImageDrawable(context.getDrawable(R.drawable.flag_ko));

        }else if (names[position].toString().equals("Predeterminado") ||names[position].toString().equals("none")){

            // The default entry gets a label only, so its image stays as the layout defines it.
            txtTitle.setText("Predeterminado");
        }
        else if (names[position].toString().equals("und")){

            // undefined tracks are shown as a hidden, inert row
            txtTitle.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            pointe.setVisibility(View.GONE);
            // Returning here skips the marker check and the click listener, so an "und" row cannot
            // be selected.
            return rowView;

        }else
        {

            // Any unrecognised code is shown as its raw string with no flag.
            txtTitle.setText(names[position].toString());
        }

        // The match uses langs, not names: with actual "en" and langs[position] "en" the marker
        // shows; INVISIBLE keeps the marker's space so labels stay aligned.
        if(actual.equals(langs[position].toString()))
        {
            pointe.setVisibility(View.VISIBLE);
        }else
        {
            pointe.setVisibility(View.INVISIBLE);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the literal name "Predeterminado" takes this branch, and it leaves the
                // track selector as it is; a row named "none" goes through the else branch.
                if (names[position].toString().equals("Predeterminado"))
                {
                    actual="Desactivado";
                }else {
                    actual = langs[position].toString();

                    // buildUpon copies the current parameters, so other settings are kept while
                    // video is capped at SD and the preferred audio language is set; setParameters
                    // makes the player select tracks again.
                    DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon().setMaxVideoSizeSd().setPreferredAudioLanguage(langs[position].toString());

                    DefaultTrackSelector.Parameters parameters = builder.build();
                    trackSelector.setParameters(parameters);
                }

                dialog.cancel();

            }
        });

        // Each row build copies the current choice into default_language on a newly built
        // Extractor.
        Extractor extractor = new Extractor();
        extractor.default_language=actual;
        return rowView;

    }
}
