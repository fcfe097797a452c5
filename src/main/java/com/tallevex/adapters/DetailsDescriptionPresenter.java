/*
 * Shows the detail panel for a movie, documentary or series, and starts playback of a chosen
 * series episode. onCreateViewHolder picks the layout from the movie given to the constructor,
 * while onBindViewHolder fills the genre tags and text from the bound item. For a series, it reads
 * the season data held in a Containers and fills a season spinner; each season choice rebuilds the
 * episode list from that season's JSON. Clicking an episode sends an EpiPlay request with this
 * presenter as delegate. processFinish then reads the reply array and opens netflix_series with
 * the episode, season and neighbouring episode data as extras.
 */
package com.tallevex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.data.Containers;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.ResourceCache;
import com.tallevex.helpers.Respuestas;
import com.tallevex.movies.SerialMovie;
import com.tallevex.tv.R;
import com.tallevex.tv.netflix_series;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsDescriptionPresenter extends Presenter implements Respuestas {
    private final ResourceCache mResourceCache = new ResourceCache();
    /**
     * mSelect only decides the layout in onCreateViewHolder; aMovie, set to the same movie,
     * supplies title, image, type and id to the playback intent.
     */
    private SerialMovie mSelect;
    private Activity act;
    public SerialMovie aMovie;
    /**
     * cap holds the id of the episode clicked last and goes out as the "cap" extra.
     */
    public String cap = "";
    /**
     * pos_actual is the list position of the last clicked episode; capactualpos is the last
     * episode of the selected season whose st is "1", or null.
     */
    public Integer pos_actual,capactualpos;
    private Context mContext;
    /**
     * pre_title holds "Temporada: N" for the selected season and pre_title2 holds " Episodio: N"
     * for the clicked episode; processFinish puts both into the intent.
     */
    private String pre_title = "";
    private String pre_title2 = "";
    public DetailsDescriptionPresenter(Context context, SerialMovie sel, Activity a) {
        mContext = context;
        mSelect = sel;
        act = a;
        aMovie = sel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view;
        // The layout comes from the constructor's movie, not from the bound item: "movie" and
        // "documentary" get detail_view_content, and every other type gets details_view_content2.
        if (mSelect.getType().equals("movie") || mSelect.getType().equals("documentary")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_view_content, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.details_view_content2, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SerialMovie pMovie = (SerialMovie) item;
        // Genres arrive as one comma-separated string and each piece becomes a tag, e.g.
        // "Drama,Comedia" gives two tags; a space after a comma stays at the start of its tag.
        String[] genre = pMovie.getGenre().split(",");

        RecyclerView genreList = mResourceCache.getViewById(viewHolder.view, R.id.list);
        tags_adapter tagsAdapter = new tags_adapter(genre);
        genreList.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this.mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        genreList.setLayoutManager(layoutManager);
        genreList.setAdapter(tagsAdapter);
        TextView title = mResourceCache.getViewById(viewHolder.view, androidx.media.R.id.title);
        TextView anio = mResourceCache.getViewById(viewHolder.view, R.id.lbl_anio);
        TextView minuto = mResourceCache.getViewById(viewHolder.view, R.id.lbl_minuto);
        TextView description = mResourceCache.getViewById(viewHolder.view, R.id.lbl_description);
        TextView elenco = mResourceCache.getViewById(viewHolder.view, R.id.elenco);
        TextView rating = mResourceCache.getViewById(viewHolder.view, R.id.lbl_rating);
        LinearLayout banner = mResourceCache.getViewById(viewHolder.view, R.id.banner);
        title.setText(pMovie.getTitle());
        anio.setText(pMovie.getYear());
        // Minutes and rating get fixed suffixes, e.g. 95 shows "95 Min" and 7.5 shows "7.5 / 10".
        minuto.setText(pMovie.getMinute() + " Min");
        description.setText(pMovie.getDescription());
        rating.setText(pMovie.getRating() + " / 10");

        // Only the type "serie" builds the season and episode views; any other type stops after
        // the text fields.
        if (pMovie.getType().equals("serie")) {
            Containers mcontainer = new Containers();
            // season_data is cleared before refilling so that its index matches the spinner
            // position the listener receives.
            mcontainer.season_data.clear();
            Spinner seasonSpinner = mResourceCache.getViewById(viewHolder.view, R.id.spinner);
            List<String> seasonNames = new ArrayList<>();
            String[] ids = new String[0];
            JSONObject dt_json = null;
            JSONObject caps;
            int i = 0, seasonNumber = 1;
            String seasonName;
            String dtemp;
            try {
                // actual_season is a JSON object whose "caps" object maps season numbers "1", "2",
                // ... to each season's episode JSON; keys are read by number, so a missing number
                // throws and ends the loop.
                dt_json = new JSONObject(mcontainer.actual_season);
                caps = new JSONObject(dt_json.getString("caps").toString());
                // ids maps a season number to its spinner index: with three seasons it is
                // {"0","0","1","2"}, so season 2 sits at index 1, and ids[0] covers a seaNow of 0.
                ids = new String[caps.length() + 1];
                ids[0] = "0";
                while (i < caps.length()) {
                    seasonName = "Temporada " + Integer.toString(seasonNumber);
                    dtemp = caps.getString(Integer.toString(seasonNumber));
                    mcontainer.season_data.add(dtemp);
                    seasonNames.add(seasonName);
                    ids[seasonNumber] = Integer.toString(i);
                    seasonNumber++;
                    i++;
                }
                ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, seasonNames);
                seasonAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                seasonSpinner.setAdapter(seasonAdapter);

            } catch (JSONException e) {
                // If parsing fails, the spinner gets no adapter here, and ids stays empty when the
                // error comes before it is allocated.
                e.printStackTrace();
            }
            seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int season_pos, long l) {
                    // season_pos indexes season_data, which was filled in spinner order, so
                    // position 0 is season "1".
                    String seasonData = mcontainer.season_data.get(season_pos);
                    pre_title="";
                    pre_title = "Temporada: " + Integer.toString(season_pos+1);
                    try {
                        // A season is an object keyed "1".."m", each value a JSON string whose i,
                        // n, t, v, lgn and st fields fill the ids, names, time, views, lang and st
                        // arrays at index key minus one.
                        JSONObject caps = new JSONObject(seasonData);
                        int countData = 1;
                        final String[] ids = new String[caps.length()];
                        final String[] names = new String[caps.length()];
                        final String[] time = new String[caps.length()];
                        final String[] views = new String[caps.length()];
                        final String[] lang = new String[caps.length()];
                        final String[] lang2 = new String[caps.length()];
                        final String[] st = new String[caps.length()];
                        // Reset on each season choice so a season with no st of "1" leaves it null
                        // instead of keeping the previous season's position.
                        capactualpos = null;
                        for (int i = 0; i < caps.length(); i++) {
                            String dtemp = caps.getString(Integer.toString(countData));
                            JSONObject dtemp_js = new JSONObject(dtemp);
                            ids[i] = dtemp_js.getString("i");
                            names[i] = dtemp_js.getString("n");
                            time[i] = dtemp_js.getString("t") + " Min";
                            views[i] = dtemp_js.getString("v");
                            lang[i] = dtemp_js.getString("lgn");
                            st[i] = dtemp_js.getString("st");
                            // capactualpos ends as the last episode whose st is "1", or null
                            // when this season has none.
                            if (st[i].equals("1")) {
                                capactualpos = i;
                            }
                            countData++;
                        }
                        episode_adapter episodeAdapter = new episode_adapter(mContext, ids, names, time, views, lang, st);
                        ListView lista = mResourceCache.getViewById(viewHolder.view, R.id.lista);
                        // This listener closes over the current season's ids, so each season
                        // choice installs a new one with its own array.
                        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // The label names only the episode clicked last.
                                pre_title2 =" Episodio: "+ Integer.toString(position +1);
                                // The reply comes back to processFinish with tipo "serie_ur",
                                // which reads cap, pre_title and pre_title2 as set by these
                                // clicks.
                                Request request = new Request(act, true);
                                request.delegate = DetailsDescriptionPresenter.this;
                                request.execute("EpiPlay?ep=" + ids[position], "serie_ur");
                                cap = ids[position];
                                pos_actual = position;
                            }
                        });
                        lista.setAdapter(episodeAdapter);
                        lista.setDividerHeight(1);
                        // Only an index above 0 moves the list: if the marked episode is the
                        // first, capactualpos 0, the list stays at the top with no focus request.
                        if(capactualpos != null) {
                            if(capactualpos > 0){
                                lista.setSelection(capactualpos);
                                lista.requestFocus();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            try {
                // Runs after the listener is attached, so the season chosen here builds its
                // episode list through onItemSelected; a seaNow of "3" reads ids[3], which is "2",
                // and the spinner opens on "Temporada 3".
                JSONObject seasonJson = new JSONObject(mcontainer.actual_season);
                Integer seaNow = Integer.valueOf(seasonJson.getString("seaNow"));
                seasonSpinner.setSelection(Integer.valueOf(ids[seaNow]));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    @Override
    public void processFinish(String output, String tipo) {
        // Only replies tagged "serie_ur" are handled; any other tipo is ignored.
        if (tipo.equals("serie_ur")) {
            String url_reproduccion, ultime_tempo;
            int is_last_chapter;
            String next_episode_id, next_episode_data, prev_episode_id, prev_episode_data;
            try {
                // The reply is an array: index 1 is the playback URL, 2 an int, 3 and 4 the next
                // episode's id and data, 5 and 6 the previous episode's; index 0 is not read.
                JSONArray jo = new JSONArray(output);
                url_reproduccion = jo.getString(1);
                is_last_chapter = jo.getInt(2);
                next_episode_id = jo.getString(3);
                next_episode_data = jo.getString(4);
                prev_episode_id = jo.getString(5);
                prev_episode_data = jo.getString(6);
                ultime_tempo = Integer.toString(is_last_chapter);
                Intent intent = new Intent(act, netflix_series.class);
                intent.putExtra("title", aMovie.getTitle());
                intent.putExtra("img", aMovie.getCardImageUrl());
                intent.putExtra("url", url_reproduccion);
                intent.putExtra("tipo", aMovie.getType());
                intent.putExtra("sourceID", aMovie.getId());
                intent.putExtra("cap", cap);
                // The int at index 2 goes out as a double "pos" extra, e.g. 1 becomes "1" and then
                // 1.0.
                intent.putExtra("pos", Double.valueOf(ultime_tempo));
                // The "generos" extra carries the season label "Temporada: N".
                intent.putExtra("generos", pre_title);
                // The "year" extra carries the " Episodio: N" label.
                intent.putExtra("year", pre_title2);
                intent.putExtra("nextEpi",next_episode_id);
                intent.putExtra("nextEpiData",next_episode_data);
                intent.putExtra("prevEpi",prev_episode_id);
                intent.putExtra("prevEpiData",prev_episode_data);
                act.startActivity(intent);
                // Cleared once the activity starts; pre_title is kept because it changes only with
                // the spinner.
                pre_title2="";
            } catch (JSONException e) {
                // A malformed reply is logged and no activity starts.
                e.printStackTrace();
            }

        }
    }
}
