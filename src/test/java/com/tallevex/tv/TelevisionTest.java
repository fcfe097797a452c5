/*
 * Drives the live TV screen under Robolectric. Each test logs in, presses the panel's TV button
 * and builds the television activity from the started intent, then works it with D-pad keys and
 * dialogs. Assertions read the screen's static fields: player, lists, pos_actual and volume.
 * Helpers focus a row and press Center to play it, run searches and list choices through the
 * newest dialog, and read row numbers and favourite stars back from the channel list. key() idles
 * after every press, so each check sees the reloads that press set off.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Live TV (television) as rosa uses it, on the 960x540dp TV screen its layout is made for (on the
 * default phone size the header buttons get no width and cannot take focus).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class TelevisionTest {
    /**
     * The stream the screen falls back to when a channel's stream fails. Tests compare the
     * player's current URI with it.
     */
    private static final String NO_SIGNAL = "https://media.example/nosigna.mp4";
    /**
     * Controller of the television screen now open. It is null once backToPanel has stopped that
     * screen, so stopTv skips it.
     */
    private ActivityController<television> screen;

    @After
    public void stopTv() {
        if (screen != null) {
            screen.pause().stop();
        }
    }

    @Test
    public void watchesLiveTvFromThePanel() throws Exception {
        television tv = openTv(Host.login("rosa", "rosa123"));
        // Host.screen gives the visible texts, and channel numbers carry a trailing space.
        assertTrue(Host.screen(tv).containsAll(List.of("101 ", "Noticias 24", "102 ", "Canal Capital", "104 ", "Tele Norte")));

        play(tv, 1);
        assertTrue(playing().endsWith("/media/sample.mp4"));
        // A null manifest shows the mp4 plays as a plain file, unlike the later HLS channel, whose
        // manifest is an HlsManifest.
        assertNull(television.player.getCurrentManifest());
        assertEquals("102", television.ChannelNumberTxt.getText().toString());
        assertEquals("Canal Capital", television.ChannelNameTxt.getText().toString());
        // getCurrent gives the state drawable in use, so this checks the playing row's highlight
        // colour.
        assertEquals(tv.getColor(R.color.selected_background), ((ColorDrawable) row(1).getBackground().getCurrent()).getColor());
        // The guide grid must be the one in the layout and hold four programmes for this channel.
        assertTrue(Host.until(() -> television.recyclerViewGuide == tv.findViewById(R.id.gridEpg)
                && television.recyclerViewGuide.getAdapter().getItemCount() == 4, 10000));
        int onAir = 0;
        // A view holder exists only for bound positions, so each programme is scrolled into view
        // before it is read. Exactly one must carry the on-air colour.
        for (int i = 0; i < 4; i++) {
            television.recyclerViewGuide.scrollToPosition(i);
            Host.idle(100);
            TextView programme = television.recyclerViewGuide.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name_epg);
            onAir += programme.getCurrentTextColor() == 0xffffaa3f ? 1 : 0;
        }
        assertEquals(1, onAir);

        boolean favourite = star(1);
        // Right then Center is the D-pad route the test uses to press the favourite button from
        // the playing row.
        key(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.until(() -> star(1) != favourite, 10000));
        assertEquals(tv.getString(favourite ? R.string.agregar_a_favoritos : R.string.quitarfavorito),
                television.favBTN.getText().toString());

        // Center on the row already playing switches to full screen.
        row(1).requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(television.fullscren);
        // In full screen, Down goes to the next channel, the HLS one. Its manifest arrives
        // asynchronously, so the test waits for it.
        key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Gol TV", television.ChannelNameTxt.getText().toString());
        assertTrue(playing().endsWith("/media/live/index.m3u8"));
        assertTrue(Host.until(() -> television.player.getCurrentManifest() instanceof HlsManifest, 10000));
        // Back leaves full screen without leaving the screen, and the full-screen button can enter
        // it again.
        key(tv, KeyEvent.KEYCODE_BACK);
        assertFalse(television.fullscren);
        television.select_fullscreen.requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(television.fullscren);
        key(tv, KeyEvent.KEYCODE_BACK);
        assertFalse(television.fullscren);

        // Reopening from the panel resumes the last channel played, 201 Gol TV, on its HLS stream.
        television again = openTv(backToPanel(tv));
        assertTrue(playing().endsWith("/media/live/index.m3u8"));
        assertEquals("201", television.ChannelNumberTxt.getText().toString());
        assertTrue(Host.screen(again).contains("Gol TV"));
    }

    @Test
    public void channelsWrapAFailedStreamShowsNoSignalAndFiltersNarrowTheList() throws Exception {
        television tv = openTv(Host.login("rosa", "rosa123"));
        play(tv, 0);
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // Up in full screen from row 0 wraps to the last channel, Tele Norte. Its stream fails, so
        // the screen switches to NO_SIGNAL and mutes it.
        key(tv, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Tele Norte", television.ChannelNameTxt.getText().toString());
        assertTrue(Host.until(() -> NO_SIGNAL.equals(playing()), 10000));
        assertEquals(0f, television.player.getVolume(), 0f);
        // Down wraps back to row 0 and restores the volume, kept as a percentage: 50 would give
        // 0.50 on the player.
        key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Noticias 24", television.ChannelNameTxt.getText().toString());
        assertEquals(television.volume / 100f, television.player.getVolume(), 0.001f);
        key(tv, KeyEvent.KEYCODE_BACK);
        // Leaving the categories dialog without a choice keeps the channel ids.
        television.select_categories.requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // Cancelling the dialog makes no choice.
        ShadowDialog.getLatestDialog().cancel();
        // Row 4 then plays, so the filters below have a channel to keep or lose.
        play(tv, 4);

        // After each filter pos_actual is the playing channel's row, or -1 where it isn't listed.
        assertEquals(List.of("101 ", "102 ", "103 ", "104 "), search(tv, "10"));
        // TELE in capitals matches only 103 and 104, and the channel at row 4 is not among them.
        assertEquals(List.of("103 ", "104 "), search(tv, "TELE"));
        assertEquals(-1, television.pos_actual);
        // With no channel listed, Up and Down in full screen change nothing.
        assertEquals(List.of(), search(tv, "zzz"));
        television.select_fullscreen.requestFocusFromTouch();
        // Full screen is entered from the button, because no row is listed to press.
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        key(tv, KeyEvent.KEYCODE_DPAD_UP);
        key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(-1, television.pos_actual);
        key(tv, KeyEvent.KEYCODE_BACK);
        // The country label is saved to show that choosing a category leaves it unchanged.
        String country = television.select_country.getText().toString();
        // Item 2 of the categories dialog is Deportes, which lists channels 201 and 202.
        assertEquals(List.of("201 ", "202 "), choose(tv, television.select_categories, 2));
        assertEquals(tv.getString(R.string.categories) + ": Deportes", television.select_categories.getText().toString());
        assertEquals(country, television.select_country.getText().toString());
        // Playing a row from the filtered list does not enter full screen, and row 0 here is Gol
        // TV.
        play(tv, 0);
        assertFalse(television.fullscren);
        assertEquals("Gol TV", television.ChannelNameTxt.getText().toString());
        // Item 0 clears the category. All seven channels return, with the playing Gol TV found at
        // row 2.
        assertEquals(7, choose(tv, television.select_categories, 0).size());
        assertEquals(2, television.pos_actual);
        assertEquals(tv.getString(R.string.categories), television.select_categories.getText().toString());
        // Choosing country item 2 reloads the channels from the server. The wait on canal.length
        // covers the asynchronous load, and Gol TV is not in its result.
        choose(tv, television.select_country, 2);
        assertTrue(Host.until(() -> television.canal.length == 3, 10000));
        assertEquals(-1, television.pos_actual);
        assertEquals(List.of("202 ", "301 ", "103 "), numbers(tv));
        assertEquals(tv.getString(R.string.country) + ": España", television.select_country.getText().toString());
    }

    @Test
    public void lastChannelVolumeAndFavouriteRules() throws Exception {
        television tv = openTv(Host.login("rosa", "rosa123"));
        play(tv, 0);
        tv = openTv(backToPanel(tv));
        // A last channel at row 0 is resumed like any other.
        assertEquals(0, television.pos_actual);
        // play() ties videos[position] to the playing stream, so resuming at row 0 must give
        // videos[0].
        assertEquals(television.videos[0], playing());
        assertEquals("Noticias 24", television.ChannelNameTxt.getText().toString());

        play(tv, 4);
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // Two Left presses lower the volume by 10 points, 5 each. Right adds 5 back, so a level of
        // 50 reads 0.40, then 0.45.
        int level = television.volume;
        key(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        key(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals((level - 10) / 100f, television.player.getVolume(), 0.001f);
        // Down changes the channel but keeps the lowered volume.
        key(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals((level - 10) / 100f, television.player.getVolume(), 0.001f);
        // Menu mutes, and a second Menu restores the volume set before muting.
        key(tv, KeyEvent.KEYCODE_MENU);
        assertEquals(0f, television.player.getVolume(), 0f);
        key(tv, KeyEvent.KEYCODE_MENU);
        assertEquals((level - 10) / 100f, television.player.getVolume(), 0.001f);
        key(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals((level - 5) / 100f, television.player.getVolume(), 0.001f);
        key(tv, KeyEvent.KEYCODE_BACK);

        tv = openTv(backToPanel(tv));
        // Reopening resumes the channel reached with Down, not the row 4 first played.
        assertEquals("Telemadrid Info", television.ChannelNameTxt.getText().toString());
        // Left down to 0, then Menu brings the sound back.
        row(television.pos_actual).requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // There are more presses than the earlier lowered level needs, so the volume has to stop
        // at 0.
        for (int i = 0; i < 20; i++) {
            key(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(0, (int) television.volume);
        // With the volume at 0, Menu gives full sound, 1.0 on the player, rather than restoring 0.
        key(tv, KeyEvent.KEYCODE_MENU);
        assertEquals(1f, television.player.getVolume(), 0.001f);
        key(tv, KeyEvent.KEYCODE_BACK);
        play(tv, 1);
        boolean favourite = star(1);
        // star(5) is read before and after to show that toggling row 1 twice leaves the other
        // row's star alone.
        boolean resumed = star(5);
        key(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.until(() -> star(1) != favourite, 10000));
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.until(() -> star(1) == favourite, 10000));
        assertEquals(resumed, star(5));

        // While a search hides the playing channel, the button still acts on it.
        assertEquals(List.of("301 "), search(tv, "30"));
        assertEquals(-1, television.pos_actual);
        television.favBTN.requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // The press reloads the full list of seven. Row 1 comes back with its star flipped, and
        // pos_actual finds it again.
        assertTrue(Host.until(() -> television.canal.length == 7 && star(1) != favourite, 10000));
        assertEquals(1, television.pos_actual);

        // A country chosen after a channel change finds the channel played last.
        play(tv, 6);
        choose(tv, television.select_country, 1);
        assertTrue(Host.until(() -> television.canal.length == 4, 10000));
        // In the four-channel list of country item 1, the channel played last sits at row 3.
        assertEquals(3, television.pos_actual);
    }

    @Test
    public void leavingTheAppAndComingBackResumesTheChannel() throws Exception {
        television tv = openTv(Host.login("rosa", "rosa123"));
        play(tv, 1);
        // A full lifecycle round trip must bring the player back to ready on the same stream.
        screen.pause().stop().restart().resume();
        assertTrue(Host.until(() -> television.player.getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals(television.videos[1], playing());

        // Also while a search hides it, where the guide is asked for once it plays.
        assertEquals(List.of("301 "), search(tv, "30"));
        screen.pause().stop().restart().resume();
        assertTrue(Host.until(() -> television.player.getPlaybackState() == Player.STATE_READY, 10000));
        Host.idle(500);
        // The stream is looked up in global_v at index 1, the channel's row in the list before the
        // search.
        assertEquals(television.global_v[1], playing());

        // A channel whose stream fails, hidden the same way, falls back to no signal.
        search(tv, "10");
        // Row 3 of the "10" result is the channel whose stream fails, so NO_SIGNAL replaces it.
        play(tv, 3);
        assertTrue(Host.until(() -> NO_SIGNAL.equals(playing()), 10000));
        search(tv, "30");
        screen.pause().stop().restart().resume();
        // Even while hidden by the search, resuming gives the failing channel NO_SIGNAL again.
        assertTrue(Host.until(() -> NO_SIGNAL.equals(playing()), 10000));
        Host.idle(500);
    }

    /** Presses the panel's TV button and opens the television screen it starts. */
    private television openTv(panel from) throws Exception {
        // requestFocusFromTouch leaves touch mode, so the panel button can take focus before
        // Center.
        from.findViewById(R.id.tv).requestFocusFromTouch();
        key(from, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next;
        do {
            // Each wait for a started intent is capped at 20000 ms. Intents for other activities
            // are skipped.
            next = Host.nextStarted(20000);
        } while (!next.getComponent().getClassName().equals(television.class.getName()));
        screen = Robolectric.buildActivity(television.class, next).setup();
        // Idling after setup lets the first channel list load before tests read rows.
        Host.idle(500);
        return screen.get();
    }

    /** Back outside full screen starts the panel; the television screen stops as on a device. */
    private panel backToPanel(television tv) throws Exception {
        key(tv, KeyEvent.KEYCODE_BACK);
        // screen is cleared after the stop, so the @After hook won't pause and stop it a second
        // time.
        screen.pause().stop();
        screen = null;
        return Host.follow(panel.class, 5000);
    }

    private static void play(television tv, int position) {
        row(position).requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // Every play checks that pos_actual follows the row and that videos at that position is
        // what the player now has.
        assertEquals(position, television.pos_actual);
        assertEquals(television.videos[position], playing());
    }

    private static List<String> search(television tv, String query) {
        television.busqueda.requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.q)).setText(query);
        dialog.findViewById(R.id.go).requestFocusFromTouch();
        // The dialog gets a Center key-down with its go button focused, and the rows are read
        // after idling.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Host.idle(300);
        return numbers(tv);
    }

    private static List<String> choose(television tv, View button, int item) {
        button.requestFocusFromTouch();
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with the child view, its position and an id equal to the position picks
        // the entry as a tap would.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        Host.idle(300);
        return numbers(tv);
    }

    private static List<String> numbers(television tv) {
        List<String> out = new ArrayList<>();
        // Reads the number of every adapter position. row() needs a bound holder for each, so
        // every row must be laid out on screen.
        for (int i = 0; i < television.recyclerView2.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(i).findViewById(R.id.view_tv)).getText().toString());
        }
        return out;
    }

    private static View row(int position) {
        return television.recyclerView2.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the row's number shows the favourite star, drawn 15px wide beside it. */
    private static boolean star(int position) {
        Drawable star = ((TextView) row(position).findViewById(R.id.view_tv)).getCompoundDrawables()[2];
        // Any star present must have the 15px bounds, or the test fails rather than counting it.
        assertTrue(star == null || star.getBounds().width() == 15);
        return star != null;
    }

    private static String playing() {
        // Null when the player holds no media item.
        return television.player.getCurrentMediaItem() == null ? null
                : television.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static void key(Activity activity, int code) {
        // Down and up are both sent to the activity. Idling afterwards lets every helper and test
        // step see what the handlers did.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Host.idle(300);
    }
}
