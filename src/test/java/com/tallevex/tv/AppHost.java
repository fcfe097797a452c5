/*
 * Follows the app one screen at a time. Each pass idles half a second, prints the current screen,
 * then waits for the next started intent. Intents that name no component are only reported. When
 * nextStarted returns null the loop ends and the last screen is named.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the replacement server and the app from MainActivity,
 * prints each screen the app opens with its texts, and stops once no new screen opens for
 * host.rest seconds (10 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        System.out.println("[host] server at " + Host.server().base());
        // The property is in seconds and is turned into milliseconds: with no host.rest set, 10 ×
        // 1000 = 10000 ms of waiting per step.
        long rest = Long.getLong("host.rest", 10) * 1000;
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (true) {
            Host.idle(500);
            System.out.println("[host] screen " + screen.getClass().getName() + ": " + Host.screen(screen));
            Intent next = Host.nextStarted(rest);
            // What names no activity of the app (the permission request) is Android's to show.
            while (next != null && next.getComponent() == null) {
                System.out.println("[host] the app asks Android for " + next.getAction());
                next = Host.nextStarted(rest);
            }
            if (next == null) {
                break;
            }
            // The launched activity becomes the screen printed on the next pass.
            screen = Host.launch(next);
        }
        System.out.println("[host] the app rests on " + screen.getClass().getName());
    }
}
