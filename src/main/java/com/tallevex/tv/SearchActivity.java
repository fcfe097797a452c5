/*
 * Only sets activity_search as its content, so the intent that started it stays unchanged for the
 * fragment to read.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SearchFragment, which reads q_type and q_query from this activity's intent.
 */
public class SearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }
}
