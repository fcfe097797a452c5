/*
 * Empty ArrayAdapter on the adap_serie_select layout; the position argument is ignored and no
 * items are added.
 */
package com.tallevex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.tallevex.tv.R;

public class serie_select_adapter extends ArrayAdapter<String> {


    public serie_select_adapter(Context conn, int position) {
        super(conn, R.layout.adap_serie_select);

    }
}
