/*
 * Starts the app through MainActivity and checks where the start leads: the login or the panel,
 * the API link stored in the config table, the language it applies, the upgrade of an old
 * database, and both answers to the update prompt. The update tests raise the shared server's
 * version to 3.2.0 and set it back to 3.1.0 in a finally block. Without that reset, every later
 * start in the same JVM would show the update prompt again.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.tallevex.helpers.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Start (MainActivity) and update (Updating, UpdateApp). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** No session: the login opens. After a login, a new start opens the panel in the user's language. */
    @Test
    public void startStoresTheApiThenOpensLoginOrPanelInTheUsersLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Host.login runs the whole start and login, so the config row read below is the one that
        // start wrote.
        assertNotNull(Host.login("ana", "ana123"));
        Cursor config = DBHelper.getConfig(new DBHelper(app).getReadableDatabase());
        assertTrue(config.moveToFirst());
        // The stored link is the server base with /WS31/ appended, so it matches only if the start
        // used the address from the properties Host set.
        assertEquals(Host.server().base() + "/WS31/", config.getString(config.getColumnIndex("link1")));

        // A second start, with the session from the login still stored, reaches the panel without
        // passing through the login.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(Host.follow(panel.class, 20000));
        // The language is checked twice: once as stored in the preferences, and once as applied to
        // the resources' configuration locale.
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(app).getString("language", null));
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
    }

    /** A store kept by version 4 (no link columns, no userdata) upgrades, and the start reaches the login. */
    @Test
    public void startUpgradesAVersion4Store() throws Exception {
        Host.server();
        // The database is created before any activity runs, under the name the app opens, so the
        // app's helper finds this old schema instead of creating its own.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("AFFdatatv", 0, null);
        old.execSQL("CREATE TABLE config(_id INTEGER PRIMARY KEY AUTOINCREMENT, lastInit DATETIME,userLogin TEXT,lastChannel INTEGER,channelIsMuted TINYINT)");
        old.execSQL("CREATE TABLE playconfig(_id INTEGER PRIMARY KEY AUTOINCREMENT, subtitle_color TEXT,subtitle_size TEXT,subtitle_bg TEXT)");
        // setVersion writes the user version that SQLiteOpenHelper compares with its own to decide
        // whether to run onUpgrade.
        old.setVersion(4);
        // Closed so that the app opens the file afresh.
        old.close();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(Host.follow(customLogin.class, 20000));
    }

    /**
     * The start's own permission request is still unanswered when the update prompt asks again;
     * the second request comes back cancelled and must not end the app.
     */
    @Test
    public void acceptedUpdateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // The server announces 3.2.0, above the 3.1.0 that is restored afterwards, which makes the
        // start show the update dialog.
        Host.server().setVersion("3.2.0");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Updating updating = Host.follow(Updating.class, 10000);
            // The download URL reaches Updating as its param extra.
            assertEquals(Host.server().base() + "/files/update.apk", updating.getIntent().getStringExtra("param"));
            // The next started activity is the installer intent, which carries the downloaded
            // file.
            Intent install = Host.nextStarted(10000);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // A non-empty file at the intent's data path shows the APK was actually written.
            assertTrue(new File(install.getData().getPath()).length() > 0);

            View allow = updating.findViewById(R.id.permiss);
            assertEquals(View.VISIBLE, allow.getVisibility());
            // The permission button must open the unknown-app-sources settings screen for a
            // result.
            allow.performClick();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    shadowOf(updating).getNextStartedActivityForResult().intent.getAction());
        } finally {
            Host.server().setVersion("3.1.0");
        }
    }

    @Test
    public void declinedUpdateClosesTheApp() throws Exception {
        Host.server().setVersion("3.2.0");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The finish may arrive through the looper, so the test waits up to 2 s rather than
            // checking at once.
            assertTrue(Host.until(main::isFinishing, 2000));
        } finally {
            Host.server().setVersion("3.1.0");
        }
    }

    private static AlertDialog updateDialog() {
        // getLatestAlertDialog stays null until the app builds an alert dialog; the wait allows up
        // to 10 s for the version check.
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button's text identifies this dialog as the update prompt and not some
        // other alert.
        assertEquals("SI, Actualizar!", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }
}
