/*
 * Tests the settings screen against the replacement server, logged in as eva. The helpers work on
 * the GuidedStepFragment on top. open starts Config from the panel and waits for Config.userInfo.
 * choose clicks an action by position or by menu name. pick, fill and answer drive the dialogs
 * that actions raise, then idle so the server's reply is shown. Password and mode changes are set
 * back within the test that makes them, so eva123 and the normal slides hold for the next test.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The settings screen (Config), opened from the panel, against the replacement server as eva. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Menu names in the order of the main step's actions, so choose("content") clicks position 2.
     */
    private static final String[] MENU = {"header", "account", "content", "language", "terms", "tools"};

    private panel panel;
    private Config config;

    /** Logs in, presses the panel's settings button and waits for the user's details. */
    private void open() throws Exception {
        // JUnit makes a new instance per test, so the login happens once per test and later open
        // calls reuse that panel.
        if (panel == null) {
            panel = Host.login("eva", "eva123");
        }
        // Clearing both statics first means the wait below sees this opening's reply, not one left
        // from an earlier test.
        Config.userInfo = null;
        Config.rOnLoad = null;
        panel.findViewById(R.id.setting).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        config = Host.follow(Config.class, 10000);
        assertTrue(Host.until(() -> Config.userInfo != null, 10000));
    }

    /** Selects the action at that position of the step on top and clicks it. */
    private void choose(int position) {
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(config.getFragmentManager());
        // Selecting first scrolls the action into view; otherwise findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        step.setSelectedActionPosition(position);
        Host.idle(200);
        step.getGuidedActionsStylist().getActionsGridView().findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle(500);
    }

    private void choose(String item) {
        choose(Arrays.asList(MENU).indexOf(item));
    }

    /** Picks an item of the single-choice dialog on top and waits for the server's answer. */
    private void pick(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both the item index. getChildAt needs that item to be laid out in
        // the list.
        list.performItemClick(list.getChildAt(item), item, item);
        Host.idle(1500);
    }

    /** Types into the fields of the account dialog on top and presses its button with D-pad center. */
    private void fill(String... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.q)).setText(values[0]);
        // The password dialog has a second field; a single value fills only q.
        if (values.length > 1) {
            ((EditText) dialog.findViewById(R.id.q2)).setText(values[1]);
        }
        dialog.findViewById(R.id.go).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Host.idle(1500);
    }

    /** Types into the EditTexts of the alert dialog on top and presses its positive button. */
    private void answer(String... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fields are taken in view-tree order, so the first value goes to the first EditText.
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(1500);
    }

    /** The views of that class in a view tree, in order. */
    private static <T extends View> List<T> views(View view, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // The search stops at a matching view, so views nested inside it are not returned.
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** Sets the content mode to normal first when it is another (needs no PIN). */
    private void normal() {
        // The first content action's title is the current mode, and item 0 of its dialog is
        // normal.
        if (!mode().equals(config.getString(R.string.mode_normal))) {
            choose(0);
            pick(0);
        }
    }

    private String mode() {
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(config.getFragmentManager());
        return step.getActions().get(0).getTitle().toString();
    }

    @Test
    public void accountShowsTheDetailsAndSavesAnEditedName() throws Exception {
        open();
        choose("account");
        // The name mixes &, space and # with a changing number, so characters that need escaping
        // in a request are exercised, and the saved name differs from earlier runs.
        String name = "Eva & María #" + System.currentTimeMillis() % 100000;
        choose(0);
        fill(name);
        assertEquals(config.getString(R.string.datasuccess), ShadowToast.getTextOfLatestToast());
        // Action 2 changes the password, with the current one first and the new one second. It
        // changes to a value with &, space and #, then straight back, so eva123 still logs in next
        // time.
        choose(2);
        fill("eva123", "e&v a#1");
        assertEquals(config.getString(R.string.datasuccess), ShadowToast.getTextOfLatestToast());
        choose(2);
        fill("e&v a#1", "eva123");
        assertEquals(config.getString(R.string.datasuccess), ShadowToast.getTextOfLatestToast());

        // Reopening fetches userInfo again, so the titles come from the server: the saved name,
        // and stars in place of the password.
        open();
        choose("account");
        List<String> shown = new ArrayList<>();
        for (GuidedAction action : GuidedStepFragment.getCurrentGuidedStepFragment(config.getFragmentManager()).getActions()) {
            shown.add(action.getTitle().toString());
        }
        assertEquals(List.of(name, "eva", "******", "eva@example.com", "0984445566"), shown);
    }

    /** Settings opened while the panel's reply is still on its way: the panel's loading still closes. */
    @Test
    public void panelLoadingClosesThoughSettingsOpenedMeanwhile() throws Exception {
        Host.login("eva", "eva123");
        List<Runnable> onTheWay = new ArrayList<>();
        // Tasks started from now are held in the list instead of run, so the panel's request stays
        // on its way and its loading dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(onTheWay::add);
        panel = (panel) Host.launch(new Intent(RuntimeEnvironment.getApplication(), panel.class));
        // Loading means a shown dialog whose base context is this panel.
        BooleanSupplier loading = () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && ((ContextWrapper) d.getContext()).getBaseContext() == panel);
        assertTrue(loading.getAsBoolean());
        panel.findViewById(R.id.setting).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        config = Host.follow(Config.class, 10000);
        // Robolectric's executor is restored, and the held tasks run on the real pool, so the
        // panel's reply arrives while Config is in front.
        ShadowPausedAsyncTask.overrideExecutor(null);
        onTheWay.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        assertTrue(Host.until(() -> !loading.getAsBoolean(), 10000));
    }

    @Test
    public void contentModeAndPinChangeAreAnsweredByTheServer() throws Exception {
        open();
        choose("content");
        normal();
        choose(0);
        // In the mode dialog, 0 is normal, 1 is kids and 3 is adult. Adult then asks for the PIN,
        // 2468.
        pick(1);
        assertEquals(config.getString(R.string.mode_kids), mode());
        choose(0);
        pick(3);
        answer("2468");
        assertEquals(config.getString(R.string.mode_adult), mode());
        choose(0);
        pick(0);
        assertEquals(config.getString(R.string.mode_normal), mode());

        choose(1);
        answer("2468", "2468");
        // The toast may be in English or Spanish, since test order is not fixed and the language
        // test switches languages.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Code changed|Código cambiado"));
    }

    @Test
    public void languageAnswerOpensAPanelInThatLanguage() throws Exception {
        open();
        choose("language");
        // Item 0 is Spanish and item 1 English. Each answer opens a new panel, while choose keeps
        // working on the same Config.
        pick(0);
        assertEquals("Idioma cambiado", ShadowToast.getTextOfLatestToast());
        panel spanish = Host.follow(panel.class, 10000);
        assertTrue(Host.screen(spanish).containsAll(List.of("Películas", "Documentales", "Configuración")));

        choose("language");
        pick(1);
        panel english = Host.follow(panel.class, 10000);
        assertTrue(Host.screen(english).containsAll(List.of("Movies", "Documentaries", "Settings")));
    }

    @Test
    public void termsOpenInTheirDialog() throws Exception {
        open();
        choose("terms");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = views(dialog.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://tvprovider.example/Terms.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void toolsShowTheWifiLevelAndRunTheSpeedTest() throws Exception {
        // The shadowed connection info sets the signal level that the tools step shows.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-60);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        open();
        choose("tools");
        assertTrue(Host.screen(config).contains("4/5 Buena Señal"));
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button started the task now held in rOnLoad. The wait ends when that task is
        // FINISHED, or fails after 20 s.
        assertTrue(Host.until(() -> Config.rOnLoad != null && Config.rOnLoad.getStatus() == AsyncTask.Status.FINISHED, 20000));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        String speed = ((TextView) result.findViewById(R.id.speedNow)).getText().toString();
        assertTrue(speed, speed.matches("[0-9.,]+ (Mb|Kb)/s"));
        // accionar and errores show which action the task ran and that it reported no error.
        assertEquals("sendSpeedTest", Config.rOnLoad.accionar);
        assertFalse(Config.rOnLoad.errores);
    }

    @Test
    public void cancelOrBackStopsTheSpeedTest() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions on any thread are collected instead of crashing, so a task that fails after
        // it is stopped shows up in the final check.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        open();
        // The speed-test URL comes from this property, so pointing it at the slow host keeps the
        // download running while it is stopped.
        String file = System.getProperty("tallevex.speedtest");
        System.setProperty("tallevex.speedtest", slowHost());
        choose("tools");
        choose(1);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Negative stops the test. After 4 s no result dialog may have replaced the progress one,
        // and rOnLoad must be cleared.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(4000);
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals(null, Config.rOnLoad);

        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Back on the progress dialog and then on the step must stop the task too.
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idle(200);
        config.getFragmentManager().popBackStackImmediate(); // Back on a device (Robolectric's Back finishes)
        Host.idle(4000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.setProperty("tallevex.speedtest", file);
        assertEquals(List.of(), crashes);
        assertEquals(null, Config.rOnLoad);
    }

    /** A host for the speed-test file that answers each request two seconds late, as a slow line does. */
    private static String slowHost() throws IOException {
        // Port 0 takes a free port. Each request's headers are read up to the blank line, then
        // after 2 s a body of 65536 zero bytes is sent.
        ServerSocket host = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = host.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // readLine gives null when the client closes early. The exception then ends
                    // this connection, and the loop accepts the next one.
                    while (!request.readLine().isEmpty()) {
                    }
                    Thread.sleep(2000);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 65536\r\n\r\n".getBytes());
                    client.getOutputStream().write(new byte[65536]);
                } catch (Exception e) {
                    // the app closed the connection
                }
            }
        });
        // A daemon thread lets the JVM exit while it still waits in accept.
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + host.getLocalPort() + "/100.mb";
    }

    @Test
    public void wrongPasswordOrPinIsRefusedAndShown() throws Exception {
        open();
        choose("account");
        choose(2);
        fill("wrong", "eva456");
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Current password is wrong|La clave actual no es correcta"));

        open();
        choose("content");
        normal();
        choose(0);
        pick(3);
        // A wrong PIN leaves the mode normal and shows the wrong-code toast. A PIN change with
        // 0000 as the current code is refused the same way.
        answer("0000");
        assertEquals(config.getString(R.string.mode_normal), mode());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Wrong security code|Código de seguridad incorrecto"));
        choose(1);
        answer("0000", "1357");
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Wrong security code|Código de seguridad incorrecto"));
    }
}
