/*
 * Builds a leanback browse screen from shared catalog state and turns a card click into a details
 * request. The activity only hosts BrowseRows. BrowseRows reads the parallel lists in Containers
 * when it is created, so they must be filled before this activity starts. A click stores the card
 * and its view holder and sends a typed request with the fragment as delegate; processFinish later
 * hands the reply, item and view holder to listFragment.openDetails. The search orb starts
 * SearchActivity with the section type saved under show_p.
 */
package com.tallevex.movies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.tallevex.data.Containers;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;
import com.tallevex.tv.SearchActivity;
import com.tallevex.tv.listFragment;

import org.json.JSONException;

/**
 * Browses the section that panel loaded: one row per name in Containers.Categories, with the cards
 * of the same index in Containers.categoryAdapters.
 */
public class Movies extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state already brings BrowseRows back through the fragment manager, so the
        // transaction runs only on a first start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new BrowseRows()).commit();
        }
    }

    public static class BrowseRows extends BrowseFragment implements Respuestas {
        /**
         * The card and view holder of the latest click, kept for processFinish because the reply
         * arrives later; a second click before the first reply overwrites both, so that reply
         * opens the second card.
         */
        private SerialMovie items_universal;
        private Presenter.ViewHolder item_view;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHeadersState(HEADERS_ENABLED);
            ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
            // Categories and categoryAdapters are parallel: index i gives the header text and the
            // card adapter of one row, with header ids 0 to n-1, so categoryAdapters needs at
            // least as many entries as Categories or get(i) throws.
            for (int i = 0; i < Containers.Categories.size(); i++) {
                rows.add(new ListRow(new HeaderItem(i, Containers.Categories.get(i)), Containers.categoryAdapters.get(i)));
            }
            setAdapter(rows);
            // A card fetches its title's details by type, as the user's list does.
            setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
                if (item instanceof SerialMovie) {
                    items_universal = (SerialMovie) item;
                    item_view = itemViewHolder;
                    String type = items_universal.getType();
                    // "serie" picks ds.php, "movie" picks dm.php and any other type picks dd.php;
                    // a movie with id 42 requests dm.php?k=42 tagged "ficha". getType must not be
                    // null here.
                    String script = type.equals("serie") ? "ds.php" : type.equals("movie") ? "dm.php" : "dd.php";
                    Request request = new Request(getActivity(), true);
                    request.delegate = this;
                    request.execute(script + "?k=" + items_universal.getId(), "ficha");
                }
            });
            // SearchFragment submits a query that it is given only past 2 characters, so an empty
            // one leaves the search box to the user.
            setOnSearchClickedListener(view -> {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("q_type", new Shared(getActivity()).getIt("show_p"));
                intent.putExtra("q_query", "");
                startActivity(intent);
            });
        }

        @Override
        public void processFinish(String output, String task) {
            // The task tag is not checked, so every reply to this delegate goes to openDetails; a
            // malformed reply only prints its JSONException and no details open.
            try {
                listFragment.openDetails(getActivity(), item_view, items_universal, output);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
