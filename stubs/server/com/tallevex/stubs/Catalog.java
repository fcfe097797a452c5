// Stand-in for the app's server-side catalogue: reads stubs/data/catalog.json (users, titles,
// channels, radios) for runs and tests here, and turns its relative paths into absolute URLs.
package com.tallevex.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

    /** One episode of a series, linked to its neighbours across seasons. */
    static final class Episode {
        JSONObject series;
        JSONObject data;
        int season;
        int number;
        Episode prev;
        Episode next;

        String id() {
            return data.optString("id");
        }
    }

    static final String[] TYPES = {"movie", "serie", "documentary"};

    final JSONObject root;
    private final String base;
    private final Map<String, JSONObject> titles = new HashMap<>();
    private final Map<String, Episode> episodes = new HashMap<>();

    Catalog(Path file, String base) throws IOException {
        this.base = base;
        try {
            root = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (String type : TYPES) {
                JSONArray list = list(type);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject t = list.getJSONObject(i);
                    t.put("type", type);
                    titles.put(type + ":" + t.getString("id"), t);
                }
            }
            JSONArray series = list("serie");
            for (int i = 0; i < series.length(); i++) {
                linkEpisodes(series.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad data file " + file + ": " + e.getMessage(), e);
        }
    }

    private void linkEpisodes(JSONObject series) throws JSONException {
        JSONArray seasons = series.getJSONArray("seasons");
        Episode last = null;
        for (int s = 0; s < seasons.length(); s++) {
            JSONArray eps = seasons.getJSONArray(s);
            for (int e = 0; e < eps.length(); e++) {
                Episode ep = new Episode();
                ep.series = series;
                ep.data = eps.getJSONObject(e);
                ep.season = s + 1;
                ep.number = e + 1;
                ep.prev = last;
                if (last != null) {
                    last.next = ep;
                }
                episodes.put(ep.id(), ep);
                last = ep;
            }
        }
    }

    /** Absolute URL for a path of the data file; full URLs pass through. */
    String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    /** The app's "tipo" is a word (movie, serie, documentary) or a number (1, 2, 3). */
    static String type(String tipo) {
        if (tipo == null) {
            return "";
        }
        switch (tipo) {
            case "1": return "movie";
            case "2": return "serie";
            case "3": return "documentary";
            default: return tipo;
        }
    }

    JSONArray list(String type) {
        switch (type) {
            case "movie": return root.optJSONArray("movies");
            case "serie": return root.optJSONArray("series");
            case "documentary": return root.optJSONArray("documentaries");
            default: return new JSONArray();
        }
    }

    JSONObject title(String type, String id) {
        return titles.get(type + ":" + id);
    }

    Episode episode(String id) {
        return episodes.get(id);
    }

    Episode firstEpisode(JSONObject series) {
        JSONArray first = series.optJSONArray("seasons").optJSONArray(0);
        return first == null ? null : episodes.get(first.optJSONObject(0).optString("id"));
    }

    /** Titles of a type that a content mode may see, in data order. */
    List<JSONObject> titles(String type, String mode) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray list = list(type);
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.optJSONObject(i);
            if (allowed(t, mode)) {
                out.add(t);
            }
        }
        return out;
    }

    /** kids and kids2 see only "kids" titles, normal everything but "adult", adult everything. */
    static boolean allowed(JSONObject title, String mode) {
        String audience = title.optString("audience", "all");
        if (mode.startsWith("kids")) {
            return audience.equals("kids");
        }
        return mode.equals("adult") || !audience.equals("adult");
    }

    /** The playable URL of a title: its video, or a series' first episode. */
    String video(JSONObject title) {
        if (title.has("video")) {
            return url(title.optString("video"));
        }
        Episode first = firstEpisode(title);
        return first == null ? "" : url(first.data.optString("video"));
    }

    /** Cast as [{i, n}] with absolute image URLs. */
    JSONArray cast(JSONObject title) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray cast = title.optJSONArray("cast");
        for (int i = 0; cast != null && i < cast.length(); i++) {
            JSONObject c = cast.getJSONObject(i);
            out.put(new JSONObject().put("i", url(c.getString("i"))).put("n", c.getString("n")));
        }
        return out;
    }

    /** lg is [english, spanish] as "1"/"0". */
    static JSONArray lg(JSONObject title) {
        JSONArray lg = title.optJSONArray("lg");
        return new JSONArray().put(lg.optString(0, "0")).put(lg.optString(1, "0"));
    }

    static String lgName(JSONObject title) {
        JSONArray lg = lg(title);
        boolean eng = lg.optString(0).equals("1");
        boolean spa = lg.optString(1).equals("1");
        return eng && spa ? "dual" : eng ? "eng" : "spa";
    }

    static boolean matches(JSONObject title, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        if (title.optString("title").toLowerCase(Locale.ROOT).contains(q)) {
            return true;
        }
        JSONArray cast = title.optJSONArray("cast");
        for (int i = 0; cast != null && i < cast.length(); i++) {
            if (cast.optJSONObject(i).optString("n").toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    JSONObject user(String name) {
        JSONArray users = root.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("user").equals(name)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** Media path for a YouTube-style video id, or null. */
    String youtube(String id) {
        JSONObject yt = root.optJSONObject("youtube");
        return id == null || yt == null || !yt.has(id) ? null : url(yt.optString(id));
    }

    /** Compares dotted versions: "3.10.0" is newer than "3.9". */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
