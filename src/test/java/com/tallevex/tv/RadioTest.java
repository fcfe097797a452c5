/*
 * Drives the radio screen end to end under Robolectric. Each test logs in, presses the panel's
 * radio button and builds RadioActivity from the intent that press started, then waits for the
 * five stations to be listed. Helpers focus a view and send a key through a window, read row texts
 * and station labels, and wait for the player to be ready on a named station. RadioActivity holds
 * its players, its list and pos_actual in static fields, and the assertions read them directly.
 * Each step waits for its asynchronous reload to finish before the next key is pressed.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * Controller of the activity opened by openRadio. The lifecycle test drives pause, stop,
     * restart and resume through it.
     */
    private ActivityController<RadioActivity> screen;

    /** Focuses the view (as the D-pad would) and presses the key on the window holding it. */
    private static void press(Window.Callback window, View view, int code) {
        // Idles first so that earlier asynchronous steps have settled before focus moves.
        Host.idle(200);
        // A null view sends the key to whatever already holds focus, as the city-filter step does
        // after its dialog closes.
        if (view != null) {
            view.requestFocus();
        }
        // Android views perform their click for Center and Enter on the up event, so both the down
        // and up halves are dispatched.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private RadioActivity openRadio() throws Exception {
        // Robolectric does not launch started activities by itself. So after Center on the panel's
        // radio button, the intent is taken and the activity is built and set up by hand.
        panel home = Host.login("tomas", "tomas123");
        press(home, home.findViewById(R.id.radio), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next;
        // Other activities may be started on the way. The loop skips their intents until it
        // reaches the one for RadioActivity.
        do {
            next = Host.nextStarted(10000);
        } while (!next.getComponent().getClassName().equals(RadioActivity.class.getName()));
        screen = Robolectric.buildActivity(RadioActivity.class, next).setup();
        RadioActivity radio = screen.get();
        // Five bound rows means the first station list has arrived. The first test checks their
        // texts.
        assertTrue(Host.until(() -> RadioActivity.recyclerView2.getChildCount() == 5, 10000));
        return radio;
    }

    /** Frequency and name of each row, as shown. */
    private static List<String> rows() {
        // Each row gives two texts, frequency then name, so five stations give ten entries.
        // Trimming keeps stray spaces out of the comparisons.
        List<String> out = new ArrayList<>();
        for (String text : Host.texts(RadioActivity.recyclerView2)) {
            out.add(text.trim());
        }
        return out;
    }

    private static List<String> station(RadioActivity radio) {
        // The order is name, frequency, city, which matches the expected lists in the tests.
        return Arrays.asList(text(radio, R.id.emi_name), text(radio, R.id.frec), text(radio, R.id.city));
    }

    private static String text(RadioActivity radio, int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    /** Waits until the player is ready with that station on screen. */
    private static void playing(RadioActivity radio, String name) {
        // Both conditions are needed. The label can change before the stream is prepared, and a
        // ready player could still hold the previous station.
        assertTrue(name, Host.until(() -> text(radio, R.id.emi_name).equals(name)
                && RadioActivity.player.getPlaybackState() == Player.STATE_READY, 10000));
    }

    private static int icon(RadioActivity radio) {
        // Reads, through the Robolectric shadow, the resource id the pause button's drawable was
        // created from. This lets it be compared with exo_controls_play or exo_controls_pause.
        return shadowOf(((ImageView) radio.findViewById(R.id.pause_b)).getDrawable()).getCreatedFromResId();
    }

    private static void pause(RadioActivity radio, boolean playing, int icon) {
        // Checks the player's playWhenReady flag and the icon after one click. Two calls in a row
        // check the toggle in both directions.
        radio.findViewById(R.id.pause_b).performClick();
        Host.idle(200);
        assertEquals(playing, RadioActivity.player.getPlayWhenReady());
        assertEquals(icon, icon(radio));
    }

    private static void favourite(RadioActivity radio) {
        // The helper waits until the label differs from the text it had before the press. This
        // works whether or not the station started as a favourite.
        String before = text(radio, R.id.favBTN2);
        press(radio, radio.findViewById(R.id.favBTN2), KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.until(() -> !text(radio, R.id.favBTN2).equals(before), 10000));
    }

    private static void country(RadioActivity radio, String name) {
        press(radio, radio.findViewById(R.id.country_btn), KeyEvent.KEYCODE_ENTER);
        Host.idle(300);
        // The newest dialog is the country picker. Its item is found by visible text, so the list
        // order does not matter.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(Host.texts(dialog.getListView()).indexOf(name));
        // Two rows appear once the chosen country's stations have been loaded.
        assertTrue(Host.until(() -> RadioActivity.recyclerView2.getChildCount() == 2, 10000));
    }

    @Test
    public void radioPlaysFavouritesAndFilters() throws Exception {
        RadioActivity radio = openRadio();
        // Ten texts for five rows, frequency first in each pair.
        assertEquals(Arrays.asList("99.1 FM", "Radio Andina", "101.5 FM", "Tropical Stereo", "93.3 FM", "Paisa FM",
                "104.2 FM", "Onda Madrid", "88.7 FM", "Ràdio Mar"), rows());

        // Enter on a station: its stream, labels and cover; the waves video loops behind it
        press(radio, RadioActivity.recyclerView2.getChildAt(1), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Tropical Stereo");
        assertEquals(Arrays.asList("Tropical Stereo", "101.5 FM", "Bogotá"), station(radio));
        // The stream URI is built on the test server's base address.
        assertEquals(Uri.parse(Host.server().base() + "/media/radio.mp3"),
                RadioActivity.player.getCurrentMediaItem().playbackProperties.uri);
        // Glide keeps its request on the cover view under this tag. The test expects the tag's
        // string form to contain the model URL, so it checks by substring.
        Object cover = radio.findViewById(R.id.portada).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(cover), String.valueOf(cover).contains("model=" + Host.server().base() + "/img/r2.png"));
        assertTrue(Host.until(() -> RadioActivity.playerW.getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals(Uri.parse(Host.server().base() + "/media/sample.mp4"),
                RadioActivity.playerW.getCurrentMediaItem().playbackProperties.uri);
        // A next window index of 0 on the background player means its single item repeats. This is
        // how the loop is checked.
        assertEquals(0, RadioActivity.playerW.getNextWindowIndex());

        pause(radio, false, R.drawable.exo_controls_play);
        pause(radio, true, R.drawable.exo_controls_pause);

        // the favourite flips on the server and the reloaded list shows its star
        boolean wasFavourite = text(radio, R.id.favBTN2).equals(radio.getString(R.string.quitarfavorito));
        favourite(radio);
        assertEquals(radio.getString(wasFavourite ? R.string.agregar_a_favoritos : R.string.quitarfavorito),
                text(radio, R.id.favBTN2));
        TextView frequency = RadioActivity.recyclerView2.getChildAt(1).findViewById(R.id.frecuency);
        // Index 2 of the compound drawables is the end drawable, where the star sits. Row 1 is the
        // station just toggled.
        assertEquals(!wasFavourite, frequency.getCompoundDrawables()[2] != null);

        // city dialog: the list narrows and keeps the focus, so Enter plays its station
        press(radio, radio.findViewById(R.id.categories_btn), KeyEvent.KEYCODE_ENTER);
        Host.idle(300);
        Dialog cities = ShadowDialog.getLatestDialog();
        RecyclerView list = cities.findViewById(R.id.lista);
        // Todas comes first, then the four cities, so child 2 is Medellín.
        assertEquals(Arrays.asList("Todas", "Bogotá", "Medellín", "Madrid", "Barcelona"), Host.texts(list));
        // Clicking the check box chooses the city, and the dialog must close by itself.
        list.getChildAt(2).findViewById(R.id.checkBox).performClick();
        Host.idle(300);
        assertFalse(cities.isShowing());
        assertEquals(Arrays.asList("93.3 FM", "Paisa FM"), rows());
        // No view is focused here. The narrowed list keeps focus, so Enter plays its only station,
        // Paisa FM.
        press(radio, null, KeyEvent.KEYCODE_ENTER);
        playing(radio, "Paisa FM");
        assertEquals(Arrays.asList("Paisa FM", "93.3 FM", "Medellín"), station(radio));

        // country dialog: the server sends that country's stations
        country(radio, "España");
        assertEquals(Arrays.asList("104.2 FM", "Onda Madrid", "88.7 FM", "Ràdio Mar"), rows());
        // The country button's label becomes the country string followed by the chosen name.
        assertEquals(radio.getString(R.string.country) + ": España", text(radio, R.id.country_btn));

        // search by name: the found station plays with its own city and cover
        press(radio, radio.findViewById(R.id.searcher), KeyEvent.KEYCODE_ENTER);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.q)).setText("MAR");
        // The go button sits in the search dialog, so the key goes through that dialog's window,
        // not the activity's.
        press(search, search.findViewById(R.id.go), KeyEvent.KEYCODE_ENTER);
        Host.idle(300);
        assertFalse(search.isShowing());
        assertEquals(Arrays.asList("88.7 FM", "Ràdio Mar"), rows());
        press(radio, RadioActivity.recyclerView2.getChildAt(0), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Ràdio Mar");
        assertEquals(Arrays.asList("Ràdio Mar", "88.7 FM", "Barcelona"), station(radio));
        cover = radio.findViewById(R.id.portada).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Only the path is checked here. A cover other than r2 shows that the image follows the
        // station.
        assertTrue(String.valueOf(cover), String.valueOf(cover).contains("/img/r5.png"));
    }

    /**
     * The pause button stays in step when another station starts and when a favourite reload
     * restarts the playing one; a reload that no longer holds it leaves its labels alone.
     */
    @Test
    public void playingStationStaysInStepAcrossStationsAndReloads() throws Exception {
        RadioActivity radio = openRadio();
        press(radio, RadioActivity.recyclerView2.getChildAt(1), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Tropical Stereo");
        // The player is paused before switching, so the next step can show that a new station
        // still starts playing.
        pause(radio, false, R.drawable.exo_controls_play);

        press(radio, RadioActivity.recyclerView2.getChildAt(2), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Paisa FM");
        // Starting another station turns playWhenReady back on, even after a pause.
        assertTrue(RadioActivity.player.getPlayWhenReady());
        pause(radio, false, R.drawable.exo_controls_play);
        pause(radio, true, R.drawable.exo_controls_pause);

        // A favourite reload restarts the playing station. It must come back ready, with the icon
        // in step, so the next pause shows the play icon.
        favourite(radio);
        playing(radio, "Paisa FM");
        pause(radio, false, R.drawable.exo_controls_play);

        // España's list does not hold Paisa FM. The labels stay on it and pos_actual drops to -1.
        country(radio, "España");
        assertEquals(Arrays.asList("Paisa FM", "93.3 FM", "Medellín"), station(radio));
        assertEquals(-1, RadioActivity.pos_actual);

        // a city filter that doesn't hold it either: the favourite button still acts on it
        press(radio, radio.findViewById(R.id.categories_btn), KeyEvent.KEYCODE_ENTER);
        Host.idle(300);
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lista);
        // Child 1 is the first city after Todas. It narrows the list to Onda Madrid alone.
        cities.getChildAt(1).findViewById(R.id.checkBox).performClick();
        Host.idle(300);
        assertEquals(Arrays.asList("104.2 FM", "Onda Madrid"), rows());
        assertEquals(-1, RadioActivity.pos_actual);
        // The favourite button still acts on Paisa FM. Its reload lists it again, at row 2.
        favourite(radio);
        playing(radio, "Paisa FM");
        assertEquals(2, RadioActivity.pos_actual);

        // the first row's label follows its favourite too
        press(radio, RadioActivity.recyclerView2.getChildAt(0), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Radio Andina");
        favourite(radio);
        favourite(radio);
        // pos_actual stays 0 through both reloads, distinct from the -1 used when the station
        // isn't listed.
        assertEquals(0, RadioActivity.pos_actual);
    }

    /**
     * Leaving the app stops the station and the waves video; coming back plays the station again,
     * and another station and the favourite button still play.
     */
    @Test
    public void stationPlaysAgainWhenTheAppComesBack() throws Exception {
        RadioActivity radio = openRadio();
        press(radio, RadioActivity.recyclerView2.getChildAt(1), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Tropical Stereo");
        assertTrue(Host.until(() -> RadioActivity.playerW.getPlaybackState() == Player.STATE_READY, 10000));

        // Pausing and stopping the activity must leave the waves player idle.
        screen.pause().stop();
        assertEquals(Player.STATE_IDLE, RadioActivity.playerW.getPlaybackState());
        // restart then resume is the way back from stop. Both players must become ready again on
        // the same station.
        screen.restart().resume();
        playing(radio, "Tropical Stereo");
        assertTrue(Host.until(() -> RadioActivity.playerW.getPlaybackState() == Player.STATE_READY, 10000));

        // After the round trip, choosing a station and toggling its favourite still end with it
        // playing.
        press(radio, RadioActivity.recyclerView2.getChildAt(2), KeyEvent.KEYCODE_ENTER);
        playing(radio, "Paisa FM");
        favourite(radio);
        playing(radio, "Paisa FM");
    }
}
