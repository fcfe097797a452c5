/*
 * Runs the movie (netflix), series (netflix_series) and trailer players end to end: opening titles
 * from the panel and the details screens, subtitle, audio and style choices, the MENU mute toggle,
 * leaving and returning, and the positions the report timer saves. The helpers own the timing. run
 * pumps the main looper either with a moving clock or with a still one; ready waits on the static
 * player field each screen class keeps; press delivers keys through the view root; pick and style
 * drive the dialogs. Because each player class keeps its current SimpleExoPlayer in a static
 * field, tests read it through a Supplier and compare identities to see that a new player replaced
 * the old one.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.tallevex.movies.Movies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The movie, series and trailer players, driven as pedro from the details and the home slide. The
 * sample is 5 s long: the clock runs only while the player must move on, and stands still (the
 * player keeps its place) while the 25 s report timer runs in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /** Runs the looper, its clock at about real speed when clock is set, until the condition holds. */
    private static boolean run(BooleanSupplier condition, long ms, boolean clock) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // With the clock on, each pass moves it 10 ms per 10 ms of sleep, which is about real
            // speed; with it off, idle() runs only what is already due, so the player holds its
            // place while the real-time Timer fires.
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** Plays until the player of the screen is ready and playing. */
    private static void ready(Supplier<SimpleExoPlayer> player) throws InterruptedException {
        // All three must hold at once: a new player can exist before it is prepared, and a paused
        // player is ready without playing.
        assertTrue(run(() -> player.get() != null && player.get().getPlaybackState() == Player.STATE_READY
                && player.get().getPlayWhenReady(), 15000, true));
    }

    /** Presses a key in the window as Android would: the window has focus and its root dispatches. */
    private static void press(Window window, int code) throws InterruptedException {
        // The window gets focus first, as it would on a device, before the key pair goes through
        // the root.
        ViewRootImpl root = window.getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // A condition that never holds turns run into a plain 100 ms wait that drains the looper
        // without moving its clock.
        run(() -> false, 100, false);
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // A pre-order, depth-first search, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** Opens a section from the panel and the details of its first card. */
    private static Activity details(panel home, int section) throws Exception {
        // A DPAD_CENTER down event sent to the section view, as a remote would send it, opens the
        // section instead of a click.
        home.findViewById(section).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Movies browse = Host.follow(Movies.class, 15000);
        Host.idle(300);
        // The first card in tree order is clicked; if no card has loaded yet, find returns null
        // and the call throws.
        find(browse.getWindow().getDecorView(), v -> v instanceof ImageCardView).performClick();
        Activity details = Host.follow(CustomVideoDetails.class, 15000);
        Host.idle(500);
        return details;
    }

    /** Launches the next activity of that class the app starts, keeping its controller to leave and return. */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        Intent next;
        do {
            // Started activities of other classes are skipped; a timeout makes next null, so the
            // test fails here instead of looping forever.
            next = Host.nextStarted(15000);
        } while (!next.getComponent().getClassName().equals(cls.getName()));
        // Unlike Host.follow, this keeps the controller so the test can pause, stop, restart and
        // resume the same activity.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The players' playback threads alive; a released player's thread ends. */
    private static long playbackThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    /** Whether the screen's report timer is cancelled: a cancelled Timer takes no more tasks. */
    private static boolean cancelled(Activity activity) throws Exception {
        // getDeclaredField looks only at the activity's own class, so reportTimer must be declared
        // there and not in a superclass.
        Field field = activity.getClass().getDeclaredField("reportTimer");
        field.setAccessible(true);
        try {
            ((Timer) field.get(activity)).schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Opens the list dialog of a button, checks its rows and picks one with the D-pad. */
    private static void pick(Activity player, int button, String rows, int row) throws InterruptedException {
        player.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lets the list lay out its rows before they are read.
        run(() -> false, 200, false);
        // Rows are compared as a List's toString, for example "[Desactivado, Español, Ingles]".
        assertEquals(rows, Host.texts(dialog.findViewById(R.id.list)).toString());
        // Rows count from 0: row 2 means two DOWN presses from the first row, then CENTER picks
        // it.
        for (int i = 0; i < row; i++) {
            press(dialog.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(dialog.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(!dialog.isShowing());
    }

    /** Opens the subtitle style dialog, checks what it shows checked, and picks a colour and size. */
    private static void style(Activity player, int checkedColor, int checkedSize, int color, int size) {
        player.findViewById(R.id.settingSTR).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The checked radios show the style already saved, which is how later calls confirm that
        // an earlier choice was kept.
        assertTrue(((RadioButton) dialog.findViewById(checkedColor)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(checkedSize)).isChecked());
        dialog.findViewById(color).performClick();
        dialog.findViewById(size).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String language(SimpleExoPlayer player, int type) {
        for (int i = 0; i < player.getRendererCount(); i++) {
            // The selections are indexed by renderer, so the renderer's type picks text or audio.
            // The first renderer of that type with a selection gives the language, and null means
            // no track of that type is selected.
            TrackSelection selection = player.getCurrentTrackSelections().get(i);
            if (player.getRendererType(i) == type && selection != null) {
                return selection.getFormat(0).language;
            }
        }
        return null;
    }

    private static String preferredAudio(SimpleExoPlayer player) {
        // Printed as a list, so a single English preference reads "[en]".
        return ((DefaultTrackSelector) player.getTrackSelector()).getParameters().preferredAudioLanguages.toString();
    }

    /** MENU mutes and unmutes; the player class keeps which way the last one was left. */
    private static void menu(Activity player, Supplier<SimpleExoPlayer> exo, Supplier<Integer> volume)
            throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            // The direction is read from the class's volume field before each press. For example,
            // volume 1 means the press mutes (toast "Silencio [Mute]", player volume 0), and the
            // second press unmutes back to 1, leaving the state as it began.
            boolean mute = volume.get() > 0;
            press(player.getWindow(), KeyEvent.KEYCODE_MENU);
            assertEquals(mute ? "Silencio [Mute]" : "Desilenciado [Unmute]", ShadowToast.getTextOfLatestToast());
            assertEquals(mute ? 0f : 1f, exo.get().getVolume(), 0f);
        }
    }

    @Test
    public void moviePlaysReportsOffersSimilarAndKeepsTrackChoices() throws Exception {
        panel home = Host.login("pedro", "pedro123");
        Activity details = details(home, R.id.peliculas);
        View watch = text(details, "Watch now");
        (watch != null ? watch : text(details, "Continue watching")).performClick();
        // The activity is built straight from the started intent to keep its controller for the
        // pause and resume below.
        ActivityController<netflix> screen = Robolectric.buildActivity(netflix.class, Host.nextStarted(15000)).setup();
        netflix movie = screen.get();
        ready(() -> netflix.player);
        assertEquals("El Último Tren", label(movie, R.id.title_ep));
        // A second in, the 25 s report finds under a minute left of the 5 s sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View similar = movie.findViewById(R.id.movieRecommended);
        // With the clock still, this waits up to 30 s of real time for the report timer to reveal
        // the similar titles.
        assertTrue(run(() -> similar.getVisibility() == View.VISIBLE, 30000, false));
        assertEquals("Noche de Fuego", label(movie, R.id.focusTitle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        press(movie.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Cielo Abierto", label(movie, R.id.focusTitle));
        // The first player is kept so the test can see that it is released once the next title
        // plays.
        SimpleExoPlayer first = netflix.player;
        press(movie.getWindow(), KeyEvent.KEYCODE_ENTER);
        assertEquals(View.GONE, similar.getVisibility());
        assertEquals("Cielo Abierto", label(movie, R.id.title_ep));
        ready(() -> netflix.player);
        // A released player's playback thread ends.
        assertTrue(run(() -> !first.getPlaybackLooper().getThread().isAlive(), 5000, false));

        pick(movie, R.id.cc, "[Desactivado, Español, Ingles]", 0);
        ready(() -> netflix.player);
        // Row 0 turns subtitles off, so no text renderer has a selection.
        assertNull(language(netflix.player, C.TRACK_TYPE_TEXT));
        pick(movie, R.id.cc, "[Desactivado, Español, Ingles]", 2);
        ready(() -> netflix.player);
        assertEquals("en", language(netflix.player, C.TRACK_TYPE_TEXT));
        pick(movie, R.id.audio, "[Predeterminado, Español, Ingles]", 2);
        assertEquals("[en]", preferredAudio(netflix.player));
        // Yellow and medium are the checked style before any change; green and extra large, picked
        // here, are checked again at the end.
        style(movie, R.id.radio_yellow, R.id.radio_med, R.id.radio_green, R.id.radio_xlg);
        menu(movie, () -> netflix.player, () -> netflix.volume);

        // Home and back: the report timer stops meanwhile, and the title resumes where it was.
        assertTrue(run(() -> netflix.player.getCurrentPosition() >= 1000, 15000, true));
        // Pausing and stopping the controller is how leaving with the home key looks to the
        // activity.
        screen.pause().stop();
        Timer report = ReflectionHelpers.getField(movie, "reportTimer");
        // The same Timer probe as cancelled(), written inline with assertThrows.
        assertThrows(IllegalStateException.class, () -> report.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
        screen.restart().resume();
        ready(() -> netflix.player);
        assertTrue(netflix.player.getCurrentPosition() >= 1000);

        // The first title now offers to continue where the report left it, with the saved choices.
        movie.finish();
        details = details(home, R.id.peliculas);
        // The saved position now makes the details offer "Continue watching".
        text(details, "Continue watching").performClick();
        movie = Host.follow(netflix.class, 15000);
        ready(() -> netflix.player);
        assertTrue(netflix.player.getCurrentPosition() >= 1000);
        assertEquals("en", language(netflix.player, C.TRACK_TYPE_TEXT));
        assertEquals("[en]", preferredAudio(netflix.player));
        // Picking the checked style again leaves it unchanged.
        style(movie, R.id.radio_green, R.id.radio_xlg, R.id.radio_green, R.id.radio_xlg);
    }

    @Test
    public void seriesPlaysEpisodesMovesOnAndReportsTheEpisodePlayed() throws Exception {
        panel home = Host.login("pedro", "pedro123");
        Activity details = details(home, R.id.series);
        ListView episodes = details.findViewById(R.id.lista);
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        // open skips any other activity started on the way and keeps the controller.
        ActivityController<netflix_series> screen = open(netflix_series.class);
        netflix_series series = screen.get();
        ready(() -> netflix_series.player);
        assertEquals(Arrays.asList("La Frontera", "Temporada: 1", "Episodio: 1"), Arrays.asList(
                label(series, R.id.title_ep), label(series, R.id.generocontrol), label(series, R.id.yearcontrol)));
        // Baseline with one player alive, compared again once two players have been replaced.
        long threads = playbackThreads();

        SimpleExoPlayer first = netflix_series.player;
        series.findViewById(R.id.exo_nextE).performClick();
        // The supplier gives null until a different player takes over, so ready waits for the next
        // episode's player and not the old one.
        ready(() -> netflix_series.player != first ? netflix_series.player : null);
        assertEquals(Arrays.asList("La deuda", "Temporada: 1", "Episodio: 2"), Arrays.asList(
                label(series, R.id.title_ep), label(series, R.id.generocontrol), label(series, R.id.yearcontrol)));
        // Away (home) and back: the timer stops with the player, and the new episode goes on.
        assertTrue(run(() -> netflix_series.player.getCurrentPosition() >= 2000, 15000, true));
        screen.pause().stop();
        // Stopping the screen must also cancel the series' report timer.
        assertTrue(cancelled(series));
        screen.restart().resume();
        ready(() -> netflix_series.player);
        assertTrue(netflix_series.player.getCurrentPosition() >= 2000);
        assertEquals("La deuda", label(series, R.id.title_ep));
        SimpleExoPlayer second = netflix_series.player;
        series.findViewById(R.id.exo_prevE).performClick();
        ready(() -> netflix_series.player != second ? netflix_series.player : null);
        assertEquals(Arrays.asList("El cruce", "Temporada: 1", "Episodio: 1"), Arrays.asList(
                label(series, R.id.title_ep), label(series, R.id.generocontrol), label(series, R.id.yearcontrol)));
        // Each episode's player replaced the one before and released it.
        assertTrue(run(() -> playbackThreads() == threads, 5000, false));

        pick(series, R.id.cc, "[Desactivado, Español, Ingles]", 2);
        ready(() -> netflix_series.player);
        assertEquals("en", language(netflix_series.player, C.TRACK_TYPE_TEXT));
        pick(series, R.id.audio, "[Predeterminado, Español, Ingles]", 2);
        assertEquals("[en]", preferredAudio(netflix_series.player));
        // The series screen shows yellow and medium as checked, like the movie did before its
        // change.
        style(series, R.id.radio_yellow, R.id.radio_med, R.id.radio_red, R.id.radio_small);
        menu(series, () -> netflix_series.player, () -> netflix_series.volume);
        ready(() -> netflix_series.player);

        // Near the end the 25 s report moves on by itself, and the episode played keeps its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView title = series.findViewById(R.id.title_ep);
        // The still clock leaves the episode near its end while the report runs in real time; the
        // title changing to the next episode shows the move on.
        assertTrue(run(() -> title.getText().toString().equals("La deuda"), 30000, false));
        assertEquals("Episodio: 2", label(series, R.id.yearcontrol));
        series.finish();
        // Reopening episode one must resume at the reported position with the saved subtitle
        // choice.
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        series = Host.follow(netflix_series.class, 15000);
        ready(() -> netflix_series.player);
        assertTrue(netflix_series.player.getCurrentPosition() >= 1000);
        assertEquals("en", language(netflix_series.player, C.TRACK_TYPE_TEXT));
        // The red and small style picked earlier must come back checked.
        style(series, R.id.radio_red, R.id.radio_small, R.id.radio_red, R.id.radio_small);
    }

    @Test
    public void seriesPlaysAFileWhoseAudioNamesNoLanguage() throws Exception {
        // An episode opened as the details screen opens one, its file the radio sample (no language).
        Intent episode = new Intent(RuntimeEnvironment.getApplication(), netflix_series.class)
                .putExtra("title", "El cruce").putExtra("tipo", "serie").putExtra("sourceID", "201")
                .putExtra("cap", "5001").putExtra("url", Host.server().base() + "/media/radio.mp3");
        // Built straight from its extras, with no login or details screen.
        netflix_series series = Robolectric.buildActivity(netflix_series.class, episode).setup().get();
        ready(() -> netflix_series.player);
        // Audio that names no language leaves only the default row; picking it must still close
        // the dialog.
        pick(series, R.id.audio, "[Predeterminado]", 0);
    }

    @Test
    public void trailerPlaysFromTheSlideAndTheDetails() throws Exception {
        panel home = Host.login("pedro", "pedro123");
        // The slide title is read first, so it can be compared with the trailer's title.
        String slide = label(home, R.id.slide_title);
        home.findViewById(R.id.verTrailer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ActivityController<trailer> screen = open(trailer.class);
        trailer clip = screen.get();
        ready(() -> trailer.player);
        assertEquals(slide, label(clip, R.id.title_ep));
        assertTrue(label(clip, R.id.synopsyT).length() > 0);
        menu(clip, () -> trailer.player, () -> trailer.volume);
        // Away (home) and back, the clip goes on from where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Taken after the clock has moved 2 s, so the later check shows that playback did not
        // restart from zero.
        long at = trailer.player.getCurrentPosition();
        screen.pause().stop();
        // Stopping the screen pauses the player instead of dropping it.
        assertTrue(!trailer.player.getPlayWhenReady());
        screen.restart().resume();
        run(() -> false, 1000, false); // the stream is found again
        ready(() -> trailer.player);
        assertTrue(trailer.player.getCurrentPosition() >= at);

        Activity details = details(home, R.id.series);
        text(details, "Watch trailer").performClick();
        clip = Host.follow(trailer.class, 15000);
        assertNotNull(clip);
        ready(() -> trailer.player);
        assertEquals("La Frontera", label(clip, R.id.title_ep));
        assertEquals("Dos agentes vigilan una frontera sin ley.", label(clip, R.id.synopsyT));
        // Back before the stream is found (held back here): the late reply finds no player.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work goes into held instead of running, so the stream lookup cannot finish
        // before the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        text(details, "Watch trailer").performClick();
        // The new trailer screen is created and torn down while its lookup is still held.
        open(trailer.class).pause().stop().destroy();
        // The default executor is restored so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held work runs now, after the destroy, and the idle lets its result reach the
        // looper.
        held.forEach(Runnable::run);
        Host.idle(500);
        // The static player stays null: the late reply started no player.
        assertNull(trailer.player);
    }
}
