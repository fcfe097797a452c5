/*
 * Builds MainActivity through full setup, after first calling Host.server(), and checks the exact
 * text of its version label.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityShowsItsVersion() throws Exception {
        Host.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ver 3.1.0", ((TextView) main.findViewById(R.id.versionlbl)).getText().toString());
    }
}
