/*
 * Drives customLogin after a real start. Wrong credentials and an account with no subscription
 * each get their toast and start nothing, while a subscribed login reaches the panel and stores a
 * token in the userdata table and a PHPSESSID cookie under c1. The session checks then make the
 * token or the cookie stale and relaunch the panel: it must load while either one is still good,
 * and fall back to the login once both are stale. Every wait goes through Host.until, so the app's
 * clock moves along with real time.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tallevex.helpers.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login and activation code (customLogin). luis never gets a subscription here. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Refusals keep the login; the password stays out of the logged URL; a good login stores the token and the cookie, and either alone
     * carries the session. With neither, the server's 99 sends the app back to the login.
     */
    @Test
    public void loginRefusesThenStoresTheSessionThatLaterRequestsCarry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        customLogin login = start();
        signIn(login, "ana", "wrong");
        assertTrue(toasted("Usuario / Clave no encontrado"));
        signIn(login, "luis", "luis123");
        assertTrue(toasted("No posee suscripcion activa"));
        // No activity started after either refusal, so the login screen stays.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The subscription is granted partway through, and the same login activity is used again.
        Host.server().giveSubscription("ana");
        signIn(login, "ana", "ana123");
        assertNotNull(Host.follow(panel.class, 20000));
        // Every log line under that tag is checked, so the password must not appear in any request
        // the app logs there.
        assertTrue(ShadowLog.getLogsForTag("REDM::").stream().noneMatch(l -> l.msg.contains("ana123")));
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        Cursor user = DBHelper.getUserDataDESC(db);
        assertTrue(user.moveToFirst());
        String token = user.getString(user.getColumnIndex("tk"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String cookie = prefs.getString("c1", "");
        assertFalse(token.isEmpty());
        assertTrue(cookie, cookie.startsWith("PHPSESSID="));

        // Stale cookie with a good token: the panel must still load.
        prefs.edit().putString("c1", "PHPSESSID=stale").commit();
        assertTrue(panelLoads());
        // Here the stored token becomes stale while the good cookie is put back, so the cookie
        // alone has to carry the session.
        DBHelper.updateUserData(db, "1", "stale", "", 0, 0, 0, 0);
        prefs.edit().putString("c1", cookie).commit();
        assertTrue(panelLoads());
        // Both are now stale, so the relaunched panel has to hand over to the login.
        prefs.edit().putString("c1", "PHPSESSID=stale").commit();
        Host.launch(new Intent(app, panel.class));
        assertNotNull(Host.follow(customLogin.class, 10000));
    }

    @Test
    public void activationCodeGoesToTheServerAndItsRefusalShows() throws Exception {
        customLogin login = start();
        login.findViewById(R.id.login_activatecode).performClick();
        // The activation prompt is the latest alert dialog, and its custom view is the text field.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("TV-2024");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted("Este Código no existe"));
    }

    private static customLogin start() throws Exception {
        Host.server();
        Robolectric.buildActivity(MainActivity.class).setup();
        return Host.follow(customLogin.class, 20000);
    }

    private static void signIn(customLogin login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static boolean toasted(String text) {
        // Only the latest toast is compared, so the check passes as soon as that exact text is the
        // most recent one shown.
        return Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Opens the panel and waits for its sec-init reply (the expiry date). */
    private static boolean panelLoads() throws Exception {
        Activity panel = Host.launch(new Intent(RuntimeEnvironment.getApplication(), panel.class));
        // A non-empty expiry date means the panel's init reply arrived and was applied.
        return Host.until(() -> ((TextView) panel.findViewById(R.id.expireDate)).length() > 0, 10000);
    }
}
