/*
 * Shows the activity_mylist layout as its whole screen and adds no behaviour of its own.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.os.Bundle;

public class mylist extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylist);
    }
}
