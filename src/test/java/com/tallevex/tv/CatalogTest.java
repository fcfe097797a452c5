/*
 * Drives the demo account through the app with Robolectric, pressing views with D-pad center key
 * events and reading the texts Host.screen collects. Each test logs in anew through Host.login.
 * The helpers section and open chain home, section, card and details screens by following started
 * intents, and call sends server requests through the app's own Request to set up history or mode.
 * Started intents are checked for their target and extras, and launched only when the test goes on
 * to that screen. The asserts expect the server's demo catalog: its titles, ids such as 102 and
 * 103, and the kids slide.
 */
package com.tallevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ImageCardView;

import com.tallevex.data.Containers;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Shared;
import com.tallevex.movies.Movies;
import com.tallevex.movies.SerialMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Home, a section's rows, a title's details, series episodes, search and my list, as demo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CatalogTest {

    @Test
    public void homeShowsTheSlidesOpensEachSectionAndAsksBeforeClosing() throws Exception {
        // Waiting for the first slide's title makes sure the config reply is shown before the
        // banner, the expiry and the hidden mode and warning views are checked.
        panel home = Host.login("demo", "demo");
        assertTrue(Host.until(() -> Host.screen(home).contains("Cielo Abierto"), 10000));
        List<String> screen = Host.screen(home);
        assertTrue(screen.contains("Bienvenido a TalleVex TV - contenido de prueba"));
        // The expiry line must read "Expires: " plus a YYYY-MM-DD date. The screen list is the
        // failure message, so a mismatch shows what was there.
        assertTrue(screen.toString(), screen.stream().anyMatch(t -> t.matches("Expires: \\d{4}-\\d\\d-\\d\\d")));
        assertFalse(home.findViewById(R.id.modestatus).isShown());
        assertFalse(home.findViewById(R.id.alertExpiresoon).isShown());

        // Watch now on the slide starts netflix with the slide's title, type and id, the server's
        // media URL and position 0. The default of -1 makes a missing pos extra fail the check.
        press(home.findViewById(R.id.verAhora));
        Intent watch = Host.nextStarted(2000);
        assertEquals(netflix.class.getName(), watch.getComponent().getClassName());
        assertEquals("Cielo Abierto", watch.getCharSequenceExtra("title").toString());
        assertEquals("movie", watch.getStringExtra("tipo"));
        assertEquals("103", watch.getStringExtra("sourceID"));
        assertTrue(watch.getStringExtra("url").endsWith("/media/sample.mkv"));
        assertEquals(0.0, watch.getDoubleExtra("pos", -1), 0);
        press(home.findViewById(R.id.verTrailer));
        Intent trailer = Host.nextStarted(2000);
        assertEquals(trailer.class.getName(), trailer.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=trailer0103", trailer.getStringExtra("url"));
        assertEquals("movie", trailer.getStringExtra("tipo"));

        // The slides rotate every 5 s.
        assertTrue(Host.until(() -> !Host.screen(home).contains("Cielo Abierto"), 40000));

        // buttons, opens and shows are parallel. The first three buttons must open Movies and
        // store their type under show_p; the rest only check which activity opens. Config is named
        // as a string because the simple name Config here means Robolectric's annotation.
        int[] buttons = {R.id.peliculas, R.id.series, R.id.documentales, R.id.tv, R.id.radio, R.id.mi_lista, R.id.setting};
        String[] opens = {"com.tallevex.movies.Movies", "com.tallevex.movies.Movies", "com.tallevex.movies.Movies",
                television.class.getName(), RadioActivity.class.getName(), mylist.class.getName(), "com.tallevex.tv.Config"};
        String[] shows = {"movie", "serie", "documentary"};
        for (int i = 0; i < buttons.length; i++) {
            press(home.findViewById(buttons[i]));
            assertEquals(opens[i], Host.nextStarted(10000).getComponent().getClassName());
            if (i < shows.length) {
                assertEquals(shows[i], new Shared(home).getIt("show_p"));
            }
        }
        // By now the TV button has put a reply with a "channels" key into Containers.tv_data.
        assertTrue(Containers.tv_data.contains("\"channels\""));

        // A reply whose only slide lacks its keys still shows the rest, and home keeps running.
        home.processFinish("{\"marquee\":\"null\",\"expiresoon\":\"0\",\"mode\":\"normal\","
                + "\"slide\":[{\"title\":\"x\"}],\"user\":\"demo\",\"expireDate\":\"2030-01-01\"}", "config");
        // The expiry still comes from expireDate though the slide lacks its keys. The 6 s idle
        // runs past a slide interval, so the test fails if the rotation cannot cope with that
        // slide.
        assertTrue(Host.screen(home).contains("Expires: 2030-01-01"));
        Host.idle(6000);

        // Back only asks. The activity must not be finishing until the dialog's positive button is
        // clicked and the looper has run.
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.screen(home).contains("Do you want to exit the app?"));
        assertFalse(home.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void reopenedHomeShowsOnlyTheSlidesOfTheCurrentMode() throws Exception {
        panel home = Host.login("demo", "demo");
        assertTrue(Host.until(() -> Host.screen(home).contains("Cielo Abierto"), 10000));
        // Switches demo to kids mode on the server. The finally block sets it back to normal, so
        // later tests get the normal slides even when an assertion fails.
        call(home, "userInfo.php?acc=upd&f=adultM&v=kids&code=");
        try {
            // The app is opened again while its process lives on.
            Robolectric.buildActivity(MainActivity.class).setup();
            // Reopening MainActivity must lead to a new panel within 20 s, and that panel is the
            // one checked.
            panel kids = Host.follow(panel.class, 20000);
            assertTrue(Host.until(() -> Host.screen(kids).contains("Kids"), 10000));
            // The kids mode has one slide of its own, and the rotation keeps to it.
            Host.idle(6000);
            assertTrue(Host.screen(kids).contains("Pequeños Gigantes"));
            assertFalse(Host.screen(kids).contains("Cielo Abierto"));
        } finally {
            call(home, "userInfo.php?acc=upd&f=adultM&v=normal&code=");
        }
    }

    @Test
    public void sectionRowsOpenDetailsWhoseActionsWork() throws Exception {
        Movies movies = section(R.id.peliculas);
        assertTrue(Host.screen(movies).containsAll(List.of("Estrenos", "Acción", "Familia")));
        assertNotNull(card(movies, "El Último Tren"));
        Activity details = open(card(movies, "Noche de Fuego"));
        List<String> screen = Host.screen(details);
        assertTrue(screen.toString(), screen.containsAll(List.of("Noche de Fuego", "2022", "98 Min", "6.9 / 10",
                "Acción", "Bomberos contra un incendio imposible.", "Watch now", "Watch trailer")));

        click(details, "Watch now");
        Intent watch = Host.nextStarted(2000);
        assertEquals(netflix.class.getName(), watch.getComponent().getClassName());
        assertEquals("102", watch.getStringExtra("sourceID"));
        assertEquals(0.0, watch.getDoubleExtra("pos", -1), 0);
        click(details, "Watch trailer");
        assertEquals("https://www.youtube.com/watch?v=trailer0102", Host.nextStarted(2000).getStringExtra("url"));

        // The row rebinds its action buttons after each reply.
        String list = label(details, 2);
        action(details, 2).performClick();
        String other = list.equals("Add to my list") ? "Remove from my list" : "Add to my list";
        assertTrue(Host.until(() -> label(details, 2).equals(other), 5000));
        action(details, 2).performClick();
        assertTrue(Host.until(() -> label(details, 2).equals(list), 5000));

        // The test relies on the like press leaving the account's vote on like, so the dislike
        // that follows moves exactly one vote: 5 likes and 2 dislikes become 4 and 3.
        action(details, 3).performClick();
        // The loading dialog closes once the reply is in.
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        int likes = Integer.parseInt(label(details, 3));
        int dislikes = Integer.parseInt(label(details, 4));
        action(details, 4).performClick();
        assertTrue(Host.until(() -> label(details, 4).equals(String.valueOf(dislikes + 1)), 5000));
        assertEquals(String.valueOf(likes - 1), label(details, 3));

        // Rows 0, 1 and 2 of the details are the overview, the cast and the recommendations.
        // Selecting a row scrolls it in, so its cards are shown and card() can find them.
        DetailsFragment rows = (DetailsFragment) details.getFragmentManager().findFragmentById(R.id.media_item_details_fragment);
        rows.setSelectedPosition(1, false);
        Host.idle(500);
        // A cast card starts a search for that name within the title's own type.
        card(details, "Jorge Ríos").performClick();
        Intent search = Host.nextStarted(2000);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Jorge Ríos", search.getStringExtra("q_query"));
        assertEquals("movie", search.getStringExtra("q_type"));
        rows.setSelectedPosition(2, false);
        assertTrue(Host.until(() -> card(details, "Cielo Abierto") != null, 5000));
        card(details, "Cielo Abierto").performClick();
        Intent next = Host.nextStarted(8000);
        // The next screen carries the recommended title as a SerialMovie under "Movie", and
        // launching it checks that its description came through.
        assertEquals("Cielo Abierto", ((SerialMovie) next.getSerializableExtra("Movie")).getTitle());
        Activity recommended = Host.launch(next);
        assertTrue(Host.screen(recommended).contains("Una piloto vuelve a volar tras un accidente."));
        // Back on the first screen, its actions still act on its own title.
        recommended.onBackPressed();
        // Row 0 is selected again so the action buttons are shown. Title and id must still be
        // those of Noche de Fuego, not of the recommended title.
        rows.setSelectedPosition(0, false);
        Host.idle(500);
        click(details, "Watch now");
        watch = Host.nextStarted(2000);
        assertEquals("Noche de Fuego", watch.getStringExtra("title"));
        assertEquals("102", watch.getStringExtra("sourceID"));
        click(details, "Watch trailer");
        Intent firstTrailer = Host.nextStarted(2000);
        assertEquals("Noche de Fuego", firstTrailer.getStringExtra("title"));
        assertEquals("https://www.youtube.com/watch?v=trailer0102", firstTrailer.getStringExtra("url"));
    }

    @Test
    public void seriesDetailsListTheSeasonsEpisodesAndPlayOne() throws Exception {
        Movies series = section(R.id.series);
        // The player records the last episode watched: season 2's first.
        call(series, "accHistory.php?tipo=serie&sourceId=201&time=30000&t2=2000000&cap=5004");
        Activity details = open(card(series, "La Frontera"));
        Spinner seasons = details.findViewById(R.id.spinner);
        ListView episodes = details.findViewById(R.id.lista);
        assertEquals(2, seasons.getCount());
        assertEquals("Temporada 2", seasons.getSelectedItem());
        // Each episode row gives a name and then a length, so two episodes give four texts.
        assertEquals(List.of("Regreso", "47 Min", "Sin salida", "45 Min"), Host.texts(episodes));
        // A serie has no Watch now; its episodes play from the list.
        assertFalse(Host.screen(details).contains("Watch now"));

        // Selecting season 1 reloads the list. Waiting for one of its titles makes sure the new
        // rows are in before one is pressed.
        seasons.setSelection(0);
        assertTrue(Host.until(() -> Host.texts(episodes).contains("Fuego cruzado"), 3000));
        episodes.requestFocus();
        // Row 1 is episode 5002, so 5001 and 5003 become its previous and next links.
        episodes.setSelection(1);
        Host.idle(200);
        press(episodes);
        Intent play = Host.nextStarted(8000);
        assertEquals(netflix_series.class.getName(), play.getComponent().getClassName());
        assertEquals("5002", play.getStringExtra("cap"));
        assertEquals("201", play.getStringExtra("sourceID"));
        assertTrue(play.getStringExtra("url").endsWith("/media/sample.mkv"));
        assertEquals("Temporada: 1", play.getStringExtra("generos"));
        assertEquals("EpiPlay?ep=5003", play.getStringExtra("nextEpi"));
        assertEquals("EpiPlay?ep=5001", play.getStringExtra("prevEpi"));

        // Código Rojo is in Spanish only, and its episode rows show that flag.
        ListView spanish = open(card(series, "Código Rojo")).findViewById(R.id.lista);
        assertTrue(Host.until(() -> spanish.getChildCount() > 0, 3000));
        ImageView flag = spanish.getChildAt(0).findViewById(R.id.langEpi);
        assertEquals(R.drawable.flag_spa, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchFindsTitlesOfTheSectionAndMyListContinuesThem() throws Exception {
        Movies documentaries = section(R.id.documentales);
        // title_orb is the browse screen's search button, and its listener puts show_p, here
        // documentary, into the intent.
        documentaries.findViewById(androidx.leanback.R.id.title_orb).performClick();
        Intent intent = Host.nextStarted(2000);
        assertEquals("documentary", intent.getStringExtra("q_type"));
        // The started intent is launched by hand, so SearchActivity gets q_type and the empty
        // query.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = controller.get();
        // The search opens the speech recognizer; the user leaves it to type.
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", Host.nextStarted(2000).getAction());
        controller.pause().resume();
        TextView query = search.findViewById(androidx.leanback.R.id.lb_search_text_editor);
        // "Im" has only two characters, too few for a search, so no result may show after 1.5 s.
        // "zzzz" then brings the no-results text, and "Imp" the match.
        query.setText("Im");
        Host.idle(1500);
        assertFalse(Host.screen(search).contains("Imperios Perdidos"));
        query.setText("zzzz");
        assertTrue(Host.until(() -> Host.screen(search).contains("SIN RESULTADOS"), 5000));
        query.setText("Imp");
        assertTrue(Host.until(() -> Host.screen(search).contains("Imperios Perdidos"), 5000));
        assertTrue(Host.screen(search).contains("Results"));

        Activity details = open(card(search, "Imperios Perdidos"));
        // Records 65000 of playback for id 302, so my list later offers Continue watching with
        // that position.
        call(details, "accHistory.php?tipo=documentary&sourceId=302&time=65000&t2=3000000&cap=0");
        // Adding is conditional because an earlier run may have left the title in the list on the
        // server.
        if (Host.screen(details).contains("Add to my list")) {
            click(details, "Add to my list");
            assertTrue(Host.until(() -> Host.screen(details).contains("Remove from my list"), 5000));
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        panel home = Host.follow(panel.class, 20000);
        press(home.findViewById(R.id.mi_lista));
        mylist list = Host.follow(mylist.class, 10000);
        assertTrue(Host.until(() -> card(list, "Imperios Perdidos") != null, 5000));
        Activity again = open(card(list, "Imperios Perdidos"));
        click(again, "Continue watching");
        Intent watch = Host.nextStarted(2000);
        assertEquals("302", watch.getStringExtra("sourceID"));
        assertEquals(65000.0, watch.getDoubleExtra("pos", -1), 0);

        // Leaving my list before the selected card's background loads.
        press(home.findViewById(R.id.mi_lista));
        // The activity is built from the started intent and torn down at once. The idle then runs
        // whatever was left pending against the destroyed screen.
        Robolectric.buildActivity(mylist.class, Host.nextStarted(10000)).setup().pause().stop().destroy();
        Host.idle(1000);
    }

    /** Logs demo in and opens a section of the home menu. */
    private static Movies section(int button) throws Exception {
        panel home = Host.login("demo", "demo");
        press(home.findViewById(button));
        Movies movies = Host.follow(Movies.class, 10000);
        // The extra second lets rows and card images bind before cards are looked up.
        Host.idle(1000);
        return movies;
    }

    /** Clicks a card and shows the details screen that its reply opens. */
    private static Activity open(ImageCardView card) throws Exception {
        card.performClick();
        Intent next = Host.nextStarted(10000);
        // Every card, whether from a section, search or my list, must lead to CustomVideoDetails.
        assertEquals(CustomVideoDetails.class.getName(), next.getComponent().getClassName());
        Activity details = Host.launch(next);
        Host.idle(1500);
        return details;
    }

    /** Sends a request through the app's own Request, as the screen that makes it would. */
    private static void call(Activity activity, String path) {
        // The flag is an array so the lambda can set it. The test waits up to 5 s for it and fails
        // if no reply comes.
        boolean[] done = {false};
        Request request = new Request(activity, false);
        request.delegate = (output, tag) -> done[0] = true;
        request.execute(path, "test");
        assertTrue(Host.until(() -> done[0], 5000));
    }

    /**
     * Down then up, so a view that reacts to either edge of the press sees it.
     */
    private static void press(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /**
     * Depth-first with the parent before its children, so matches come in layout order.
     */
    private static void views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first shown card whose title equals the text, or null, so callers can poll with
     * Host.until. Cards in rows that are not shown are skipped.
     */
    private static ImageCardView card(Activity activity, String title) {
        List<View> all = new ArrayList<>();
        views(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof ImageCardView && v.isShown() && title.equals(String.valueOf(((ImageCardView) v).getTitleText()))) {
                return (ImageCardView) v;
            }
        }
        return null;
    }

    /** The details screen's action button at that place. */
    private static View action(Activity activity, int place) {
        List<View> all = new ArrayList<>();
        List<View> out = new ArrayList<>();
        views(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v.getId() == androidx.leanback.R.id.lb_action_button && v.isShown()) {
                out.add(v);
            }
        }
        return out.get(place);
    }

    private static String label(Activity activity, int place) {
        return ((TextView) action(activity, place)).getText().toString();
    }

    /**
     * Clicks only the first shown TextView with exactly that text. If none is found, the error
     * lists the screen's texts.
     */
    private static void click(Activity activity, String text) {
        List<View> all = new ArrayList<>();
        views(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + Host.screen(activity));
    }
}
