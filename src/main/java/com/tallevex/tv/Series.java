/*
 * Activity that only inflates the activity_series layout and has no behaviour of its own.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.os.Bundle;

public class Series extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
    }
}
