/*
 * Builds one ListView row per episode from parallel arrays indexed by position: the name, the
 * minutes, a language flag, and an eye icon shown when the views value is not "0". The
 * ArrayAdapter is given the id array, so the row count is the number of ids, and every other array
 * must be at least that long. getView reads language, views and st, and only the seven-argument
 * constructor sets all three.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevex.tv.R;

import org.json.JSONArray;
import org.json.JSONException;

public class episode_adapter extends ArrayAdapter<String> {
    private Context conn;
    private String[] names, id, minutes, views, language, st;

    /**
     * The four-argument form sets none of views, language or st, and the five-argument form leaves
     * language and st unset, though getView reads them.
     */
    public episode_adapter(Context context, String[] capitulos, String[] names, String[] minutes) {
        super(context, R.layout.adap_episode, capitulos);
        conn = context;
        id = capitulos;
        this.names = names;
        this.minutes = minutes;
    }

    public episode_adapter(Context context, String[] capitulos, String[] names, String[] minutes, String[] views) {
        super(context, R.layout.adap_episode, capitulos);
        conn = context;
        id = capitulos;
        this.names = names;
        this.minutes = minutes;
        this.views = views;
    }

    public episode_adapter(Context context, String[] capitulos, String[] names, String[] minutes, String[] views, String[] lang, String[] st) {
        super(context, R.layout.adap_episode, capitulos);
        conn = context;
        id = capitulos;
        this.names = names;
        this.minutes = minutes;
        this.views = views;
        this.language = lang;
        this.st = st;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they come, so each view below is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adap_episode, parent, false);
        }
        TextView name = convertView.findViewById(R.id.lbl_name);
        ImageView eye = convertView.findViewById(R.id.lbl_eye);
        ImageView flag = convertView.findViewById(R.id.langEpi);
        // flag and sameFlag look up the same view id.
        ImageView sameFlag = convertView.findViewById(R.id.langEpi);
        eye.setVisibility(View.GONE);
        TextView mins = convertView.findViewById(R.id.lbl_during);
        name.setText(names[position]);

            String english, spanish;
            try {
                // language[position] is a JSON array of "0"/"1" with the Spanish flag at index 0
                // and English at index 1. If both are "0" the image is cleared, so a recycled row
                // keeps no earlier flag.
                JSONArray langArr = new JSONArray(language[position]);
                english = langArr.getString(1);
                spanish = langArr.getString(0);
                if (english.equals("1") && spanish.equals("1")) {
                    flag.setImageDrawable(convertView.getResources().getDrawable(R.drawable.dual));
                } else if (english.equals("0") && spanish.equals("1")) {
                    flag.setImageDrawable(convertView.getResources().getDrawable(R.drawable.flag_spa));
                } else if (english.equals("1") && spanish.equals("0")) {
                    flag.setImageDrawable(convertView.getResources().getDrawable(R.drawable.flag_eng));
                } else {
                    flag.setImageDrawable(null);
                }
            } catch (JSONException e) {
                // A malformed language entry leaves the flag image as the recycled row last had
                // it.
                e.printStackTrace();
            }
        // The presenter passes minutes that already carry their suffix, e.g. "42 Min".
        mins.setText(minutes[position]);
        // A views value of "0" hides the eye, and any other value, e.g. "12", shows it.
        if (views[position].equals("0")) {
            eye.setVisibility(View.GONE);
        } else {
            eye.setVisibility(View.VISIBLE);
        }
        if (st[position].equals("1")) {
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("REDM", "Clicked");
            }
        });
        return convertView;
    }
}
