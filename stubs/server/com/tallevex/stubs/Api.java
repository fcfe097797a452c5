// Stand-in for the app's WS31 API scripts (auth.php, sec-*.php, dm.php, EpiPlay, ...), for runs
// and tests here. Every reply is computed from the catalogue and the in-memory account state, in
// the exact shapes the app's parsers read (see /work/shared/API.md and the callers in src/main).
package com.tallevex.stubs;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {

    /** What a script answers: the body and, for a login, the session cookie to set. */
    static final class Reply {
        final String body;
        final String setCookie;

        Reply(String body, String setCookie) {
            this.body = body;
            this.setCookie = setCookie;
        }
    }

    /** One login: the token sent back as the autk header and the PHPSESSID cookie. */
    private static final class Session {
        String token;
        String cookie;
        Account account;
    }

    static final String COOKIE = "PHPSESSID";
    private static final Set<String> SCRIPTS = new HashSet<>(Arrays.asList("check.php", "auth.php",
            "activateCode.php", "sec-init.php", "sec-movies.php", "sec-series.php", "sec-documentarys.php",
            "sec-list.php", "dm.php", "ds.php", "dd.php", "EpiPlay", "sec-similary.php", "accReact.php",
            "accList.php", "accHistory.php", "search-movies.php", "search-series.php",
            "search-documentarys.php", "sec-channels.php", "channelFavorite.php", "gd.php", "sec-radios.php",
            "radiosFavorite.php", "userInfo.php", "speedTest.php"));
    private static final long DAY = 24L * 3600 * 1000;

    private final Catalog catalog;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byCookie = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Api(Catalog catalog) {
        this.catalog = catalog;
        JSONArray users = catalog.root.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            Account a = new Account(users.optJSONObject(i));
            accounts.put(a.user, a);
        }
    }

    synchronized void giveSubscription(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            throw new IllegalArgumentException("no such user in the data file: " + user);
        }
        a.paidUntil = System.currentTimeMillis() + catalog.root.optInt("subscriptionDays", 30) * DAY;
    }

    /** name is the script path after /WS31/; q the decoded query; autk and cookie the headers. */
    synchronized Reply handle(String name, Map<String, String> q, String autk, String cookie)
            throws JSONException {
        if (!SCRIPTS.contains(name)) {
            return null;
        }
        Session s = session(autk, cookie);
        switch (name) {
            case "check.php": return reply(check(s, q));
            case "auth.php": return auth(q);
            case "activateCode.php": return reply(activateCode(q));
            default: break;
        }
        if (s == null) {
            return reply("99");
        }
        Account a = s.account;
        switch (name) {
            case "sec-init.php": return reply(init(a));
            case "sec-movies.php": return reply(section(a, "movie"));
            case "sec-series.php": return reply(section(a, "serie"));
            case "sec-documentarys.php": return reply(section(a, "documentary"));
            case "sec-list.php": return reply(myList(a));
            case "dm.php": return reply(details(a, "movie", q.get("k")));
            case "ds.php": return reply(details(a, "serie", q.get("k")));
            case "dd.php": return reply(details(a, "documentary", q.get("k")));
            case "EpiPlay": return reply(epiPlay(a, q.get("ep")));
            case "sec-similary.php": return reply(similar(a, q));
            case "accReact.php": return reply(react(a, q));
            case "accList.php": return reply(toggleList(a, q));
            case "accHistory.php": return reply(history(a, q));
            case "search-movies.php": return reply(search(a, "movie", q.get("busq")));
            case "search-series.php": return reply(search(a, "serie", q.get("busq")));
            case "search-documentarys.php": return reply(search(a, "documentary", q.get("busq")));
            case "sec-channels.php": return reply(channels(a, q.get("country")));
            case "channelFavorite.php": return reply(favourite(a.favChannels, q.get("ch")));
            case "gd.php": return reply(guide(q.get("ch")));
            case "sec-radios.php": return reply(radios(a, q.get("country")));
            case "radiosFavorite.php": return reply(favourite(a.favRadios, q.get("ch")));
            case "userInfo.php": return reply("upd".equals(q.get("acc")) ? update(a, q) : userInfo(a));
            case "speedTest.php":
                System.out.println("[server] speed test from " + a.user + ": speed=" + q.get("speed")
                        + " wifiSignal=" + q.get("wifiSignal"));
                return reply(new JSONObject().put("c", "1").toString());
            default: throw new IllegalStateException("unrouted script " + name);
        }
    }

    private static Reply reply(String body) {
        return new Reply(body, null);
    }

    private Session session(String autk, String cookieHeader) {
        if (autk != null && byToken.containsKey(autk)) {
            return live(byToken.get(autk));
        }
        if (cookieHeader != null) {
            for (String part : cookieHeader.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals(COOKIE)) {
                    Session s = byCookie.get(kv[1].trim().replace("\"", ""));
                    if (s != null) {
                        return live(s);
                    }
                }
            }
        }
        return null;
    }

    private static Session live(Session s) {
        return s.account.subscribed() ? s : null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- login and start-up -------------------------------------------------------------------

    /** [c, user, [updateFlag, apkUrl], lang, token]; updateFlag "0" asks for an update. */
    private String check(Session s, Map<String, String> q) {
        boolean update = Catalog.compareVersions(catalog.root.optString("version"), q.get("ver")) > 0;
        JSONArray r = new JSONArray();
        r.put(s == null ? "0" : "1");
        r.put(s == null ? "" : s.account.user);
        r.put(new JSONArray().put(update ? "0" : "1").put(catalog.url("/files/update.apk")));
        r.put(s == null ? catalog.root.optString("defaultLang", "es") : s.account.lang);
        r.put(s == null ? "" : s.token);
        return r.toString();
    }

    private Reply auth(Map<String, String> q) throws JSONException {
        Account a = accounts.get(q.getOrDefault("u", ""));
        if (a == null || !a.password.equals(q.get("p"))) {
            return reply(new JSONObject().put("c", "0").put("t", "").toString());
        }
        if (!a.subscribed()) {
            return reply(new JSONObject().put("c", "4").put("t", "").toString());
        }
        Session s = new Session();
        s.token = randomHex(16);
        s.cookie = randomHex(13);
        s.account = a;
        byToken.put(s.token, s);
        byCookie.put(s.cookie, s);
        return new Reply(new JSONObject().put("c", "1").put("t", s.token).toString(),
                COOKIE + "=" + s.cookie + "; path=/");
    }

    /** The licence server is not here: every code is unknown. */
    private String activateCode(Map<String, String> q) throws JSONException {
        String acc = q.getOrDefault("acc", "");
        String code = q.getOrDefault("code", "");
        JSONObject r = new JSONObject().put("c", "3").put("code", code);
        switch (acc) {
            case "verify":
                return r.put("plan", "").put("duracion", "0").put("web", "0").put("android", "0")
                        .put("firetv", "0").toString();
            case "verifyUser":
                if (!accounts.containsKey(q.getOrDefault("u", ""))) {
                    r.put("c", "4");
                }
                return r.put("WCG", "").put("WUG", "").put("duracion", "0").put("plan", "")
                        .put("cli", "").put("planActual", "").put("dateExp", "").toString();
            case "activateCodeNewUser":
                if (accounts.containsKey(q.getOrDefault("user", ""))) {
                    return r.put("c", "6").put("msg", "El usuario ya existe").toString();
                }
                return r.put("msg", "El código no existe").toString();
            default:
                return r.put("msg", "El código no existe").toString();
        }
    }

    private String init(Account a) throws JSONException {
        JSONArray slides = new JSONArray();
        JSONArray all = new JSONArray();
        JSONArray data = catalog.root.optJSONArray("slides");
        for (int i = 0; i < data.length(); i++) {
            JSONObject ref = data.getJSONObject(i);
            JSONObject t = catalog.title(ref.getString("type"), ref.getString("id"));
            if (t == null) {
                continue;
            }
            JSONObject slide = new JSONObject()
                    .put("url", catalog.url(t.getString("background")))
                    .put("title", t.getString("title"))
                    .put("generos", t.getString("genres"))
                    .put("time", t.getString("minutes") + " min")
                    .put("year", t.getString("year"))
                    .put("lgn", Catalog.lgName(t))
                    .put("type", t.getString("type"))
                    .put("rating", t.getString("rating"))
                    .put("link", catalog.video(t))
                    .put("trailer", t.getString("trailer"))
                    .put("cover", catalog.url(t.getString("cover")))
                    .put("syn", t.getString("synopsis"))
                    .put("pos", "0")
                    .put("id", t.getString("id"));
            all.put(slide);
            if (Catalog.allowed(t, a.mode)) {
                slides.put(slide);
            }
        }
        long left = a.paidUntil - System.currentTimeMillis();
        String expiresoon = left > 5 * DAY ? "0" : (a.lang.equals("en")
                ? "Your subscription ends in " + (left / DAY + 1) + " days"
                : "Tu suscripción vence en " + (left / DAY + 1) + " días");
        return new JSONObject()
                .put("marquee", catalog.root.optString("marquee", "null"))
                .put("expiresoon", expiresoon)
                .put("mode", a.mode)
                // The app reads slide 0 unguarded, so a mode with no slide of its own gets them all.
                .put("slide", slides.length() > 0 ? slides : all)
                .put("user", a.user)
                .put("expireDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.paidUntil)))
                .toString();
    }

    // ---- catalogue ----------------------------------------------------------------------------

    /** One row per category; each field is JSON text of an array parallel to "titles". */
    private String section(Account a, String type) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray cats = catalog.root.getJSONObject("categories").optJSONArray(type);
        List<JSONObject> visible = catalog.titles(type, a.mode);
        for (int c = 0; cats != null && c < cats.length(); c++) {
            JSONObject cat = cats.getJSONObject(c);
            String[] keys = {"ids", "titles", "descriptions", "backgrounds", "covers", "studies", "videos",
                "year", "minutes", "generes", "imgOnly", "background_colors", "text_colors", "elenco",
                "rating", "lg"};
            Map<String, JSONArray> cols = new HashMap<>();
            for (String k : keys) {
                cols.put(k, new JSONArray());
            }
            for (JSONObject t : visible) {
                if (!inCategory(t, cat.getString("name"))) {
                    continue;
                }
                JSONArray colors = t.getJSONArray("colors");
                cols.get("ids").put(t.getString("id"));
                cols.get("titles").put(t.getString("title"));
                cols.get("descriptions").put(t.getString("synopsis"));
                cols.get("backgrounds").put(catalog.url(t.getString("background")));
                cols.get("covers").put(catalog.url(t.getString("cover")));
                cols.get("studies").put(t.getString("studio"));
                cols.get("videos").put(catalog.video(t));
                cols.get("year").put(t.getString("year"));
                cols.get("minutes").put(t.getString("minutes"));
                cols.get("generes").put(t.getString("genres"));
                cols.get("imgOnly").put(cat.optString("imgOnly", "0"));
                cols.get("background_colors").put(colors.getString(0));
                cols.get("text_colors").put(colors.getString(1));
                cols.get("elenco").put(catalog.cast(t));
                cols.get("rating").put(t.getString("rating"));
                cols.get("lg").put(Catalog.lg(t));
            }
            if (cols.get("ids").length() == 0) {
                continue;
            }
            JSONObject row = new JSONObject().put("name", cat.getString("name")).put("type", type);
            for (String k : keys) {
                row.put(k, cols.get(k).toString());
            }
            rows.put(row);
        }
        return rows.toString();
    }

    private static boolean inCategory(JSONObject title, String name) {
        JSONArray cats = title.optJSONArray("cats");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            if (cats.optString(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** {c: int, list: JSON text of [{i,t,p,b,y,tipo,lg}]}, newest first. */
    private String myList(Account a) throws JSONException {
        List<String> keys = new ArrayList<>(a.myList);
        Collections.reverse(keys);
        JSONArray list = new JSONArray();
        for (String key : keys) {
            String[] k = key.split(":", 2);
            JSONObject t = catalog.title(k[0], k[1]);
            if (t == null || !Catalog.allowed(t, a.mode)) {
                continue;
            }
            list.put(new JSONObject().put("i", t.getString("id")).put("t", t.getString("title"))
                    .put("p", catalog.url(t.getString("cover"))).put("b", catalog.url(t.getString("background")))
                    .put("y", t.getString("year")).put("tipo", k[0]).put("lg", Catalog.lg(t)));
        }
        return new JSONObject().put("c", 1).put("list", list.toString()).toString();
    }

    private int count(String key, int reaction) {
        int n = 0;
        for (Account other : accounts.values()) {
            Integer r = other.reactions.get(key);
            if (r != null && r == reaction) {
                n++;
            }
        }
        return n;
    }

    private String details(Account a, String type, String id) throws JSONException {
        JSONObject t = id == null ? null : catalog.title(type, id);
        if (t == null) {
            return new JSONObject().put("c", "0").toString();
        }
        String key = type + ":" + id;
        Integer reaction = a.reactions.get(key);
        JSONArray re = new JSONArray().put(reaction == null ? 0 : reaction).put(new JSONObject()
                .put("liked", String.valueOf(t.optInt("likes") + count(key, Account.LIKED)))
                .put("unlike", String.valueOf(t.optInt("dislikes") + count(key, Account.DISLIKED))));
        JSONArray colors = t.getJSONArray("colors");
        JSONObject r = new JSONObject()
                .put("rak", t.getString("rating"))
                .put("ru", t.getString("minutes"))
                .put("li", catalog.video(t))
                .put("background_color", colors.getString(0))
                .put("background_color2", colors.getString(1))
                .put("ml", a.myList.contains(key) ? 1 : 0)
                .put("s", t.getString("synopsis"))
                .put("g", t.getString("genres"))
                .put("i", catalog.url(t.getString("background")))
                .put("t", t.getString("trailer"))
                .put("a", catalog.cast(t))
                .put("run", a.position(key))
                .put("lg", Catalog.lg(t))
                .put("re", re.toString());
        if (type.equals("serie")) {
            String last = a.lastEpisode.get(id);
            Catalog.Episode now = last == null ? null : catalog.episode(last);
            JSONObject caps = new JSONObject();
            JSONArray seasons = t.getJSONArray("seasons");
            JSONArray lg = Catalog.lg(t);
            for (int s = 0; s < seasons.length(); s++) {
                JSONObject season = new JSONObject();
                JSONArray eps = seasons.getJSONArray(s);
                for (int e = 0; e < eps.length(); e++) {
                    JSONObject ep = eps.getJSONObject(e);
                    String epId = ep.getString("id");
                    season.put(String.valueOf(e + 1), new JSONObject()
                            .put("i", epId)
                            .put("n", ep.getString("name"))
                            .put("t", ep.getString("minutes"))
                            .put("v", a.history.containsKey("ep:" + epId) ? "1" : "0")
                            // Episode flags run [spanish, english], the other way round from lg.
                            .put("lgn", new JSONArray().put(lg.getString(1)).put(lg.getString(0)))
                            .put("st", epId.equals(last) ? "1" : "0"));
                }
                caps.put(String.valueOf(s + 1), season);
            }
            r.put("caps", caps).put("seaNow", String.valueOf(now == null ? 1 : now.season));
            if (now != null) {
                r.put("li", catalog.url(now.data.getString("video"))).put("run", a.position("ep:" + last));
            }
        }
        return r.toString();
    }

    /** [id, url, startSeconds, nextPath|"0", [season,ep,name,id]|"0", prevPath|"0", [...]|"0"]. */
    private String epiPlay(Account a, String id) throws JSONException {
        Catalog.Episode e = id == null ? null : catalog.episode(id);
        if (e == null) {
            return "[]";
        }
        return new JSONArray()
                .put(e.id())
                .put(catalog.url(e.data.getString("video")))
                .put((int) (a.position("ep:" + e.id()) / 1000))
                .put(e.next == null ? "0" : "EpiPlay?ep=" + e.next.id())
                .put(neighbour(e.next))
                .put(e.prev == null ? "0" : "EpiPlay?ep=" + e.prev.id())
                .put(neighbour(e.prev))
                .toString();
    }

    private static Object neighbour(Catalog.Episode e) throws JSONException {
        if (e == null) {
            return "0";
        }
        return new JSONArray().put(String.valueOf(e.season)).put(String.valueOf(e.number))
                .put(e.data.getString("name")).put(e.id());
    }

    /** Other titles of the type; the player (sourceId=) shows five tiles, so it gets at least five. */
    private String similar(Account a, Map<String, String> q) throws JSONException {
        String type = Catalog.type(q.get("tipo"));
        boolean player = q.containsKey("sourceId");
        String source = player ? q.get("sourceId") : q.get("k");
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject t : catalog.titles(type, a.mode)) {
            if (!t.getString("id").equals(source)) {
                others.add(t);
            }
        }
        int n = player && !others.isEmpty() ? Math.max(5, others.size()) : others.size();
        String[] keys = {"titles", "ids", "year", "covers", "lg", "descriptions", "rating", "elenco",
            "generes", "minutes", "urls"};
        JSONObject r = new JSONObject();
        for (String k : keys) {
            r.put(k, new JSONArray());
        }
        for (int i = 0; i < n; i++) {
            JSONObject t = others.get(i % others.size());
            r.getJSONArray("titles").put(t.getString("title"));
            r.getJSONArray("ids").put(t.getString("id"));
            r.getJSONArray("year").put(t.getString("year"));
            r.getJSONArray("covers").put(catalog.url(t.getString("cover")));
            r.getJSONArray("lg").put(Catalog.lg(t));
            r.getJSONArray("descriptions").put(t.getString("synopsis"));
            r.getJSONArray("rating").put(t.getString("rating"));
            r.getJSONArray("elenco").put(catalog.cast(t));
            r.getJSONArray("generes").put(t.getString("genres"));
            r.getJSONArray("minutes").put(t.getString("minutes"));
            r.getJSONArray("urls").put(catalog.video(t));
        }
        return r.toString();
    }

    /** [liked, status, unlike, likes, unlikes]; status 1 liked, 0 disliked. */
    private String react(Account a, Map<String, String> q) {
        String type = Catalog.type(q.get("tipo"));
        String id = q.getOrDefault("sourceId", "");
        JSONObject t = catalog.title(type, id);
        String key = type + ":" + id;
        if ("1".equals(q.get("liked"))) {
            a.reactions.put(key, Account.LIKED);
        } else if ("1".equals(q.get("unlike"))) {
            a.reactions.put(key, Account.DISLIKED);
        }
        Integer r = a.reactions.get(key);
        boolean liked = r != null && r == Account.LIKED;
        boolean disliked = r != null && r == Account.DISLIKED;
        return new JSONArray()
                .put(liked ? 1 : 0)
                .put(liked ? 1 : disliked ? 0 : 2)
                .put(disliked ? 1 : 0)
                .put((t == null ? 0 : t.optInt("likes")) + count(key, Account.LIKED))
                .put((t == null ? 0 : t.optInt("dislikes")) + count(key, Account.DISLIKED))
                .toString();
    }

    /** [size of my list, "add" or "rm"]. */
    private String toggleList(Account a, Map<String, String> q) {
        String type = Catalog.type(q.get("tipo"));
        String id = q.getOrDefault("sourceId", "");
        if (catalog.title(type, id) == null) {
            return new JSONArray().put(a.myList.size()).put("none").toString();
        }
        boolean added = Account.toggle(a.myList, type + ":" + id);
        return new JSONArray().put(a.myList.size()).put(added ? "add" : "rm").toString();
    }

    /** Stores the player position (ms); for a series the episode is "cap". */
    private String history(Account a, Map<String, String> q) throws JSONException {
        String type = Catalog.type(q.get("tipo"));
        String id = q.getOrDefault("sourceId", "");
        String cap = q.getOrDefault("cap", "0");
        long time = parseLong(q.get("time"));
        if (type.equals("serie") && catalog.episode(cap) != null) {
            a.history.put("ep:" + cap, time);
            a.lastEpisode.put(catalog.episode(cap).series.getString("id"), cap);
        } else if (catalog.title(type, id) != null) {
            a.history.put(type + ":" + id, time);
        } else {
            return new JSONObject().put("c", "0").toString();
        }
        return new JSONObject().put("c", "1").toString();
    }

    private static long parseLong(String s) {
        try {
            return Math.max(0, Long.parseLong(s == null ? "0" : s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** covers, titles, ids, year and lg as JSON text of arrays; imgOnly one plain "0" for all. */
    private String search(Account a, String type, String query) throws JSONException {
        JSONArray covers = new JSONArray();
        JSONArray titles = new JSONArray();
        JSONArray ids = new JSONArray();
        JSONArray years = new JSONArray();
        JSONArray lgs = new JSONArray();
        String text = query == null ? "" : query.trim();
        for (JSONObject t : catalog.titles(type, a.mode)) {
            if (text.isEmpty() || !Catalog.matches(t, text)) {
                continue;
            }
            covers.put(catalog.url(t.getString("cover")));
            titles.put(t.getString("title"));
            ids.put(t.getString("id"));
            years.put(t.getString("year"));
            lgs.put(Catalog.lg(t));
        }
        return new JSONObject().put("covers", covers.toString()).put("titles", titles.toString())
                .put("ids", ids.toString()).put("year", years.toString()).put("lg", lgs.toString())
                .put("imgOnly", "0").toString();
    }

    // ---- live TV and radio --------------------------------------------------------------------

    private static boolean allCountries(String country) {
        return country == null || country.isEmpty() || country.equals("0") || country.equals("00");
    }

    private static JSONArray withAll(JSONArray items, String allName, String countryFilter)
            throws JSONException {
        JSONArray out = new JSONArray().put(new JSONObject().put("id", "0").put("name", allName));
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (countryFilter == null || it.optString("country").equals(countryFilter)) {
                out.put(new JSONObject().put("id", it.getString("id")).put("name", it.getString("name")));
            }
        }
        return out;
    }

    private static JSONObject find(JSONArray items, String id) {
        for (int i = 0; id != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("id").equals(id)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private String channels(Account a, String country) throws JSONException {
        JSONObject tv = catalog.root.getJSONObject("channels");
        JSONArray countries = tv.getJSONArray("countries");
        JSONArray list = tv.getJSONArray("list");
        boolean all = allCountries(country);
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject ch = list.getJSONObject(i);
            if (!all && !ch.getString("country").equals(country)) {
                continue;
            }
            JSONObject land = find(countries, ch.getString("country"));
            out.put(new JSONObject()
                    .put("i", ch.getString("id"))
                    .put("nu", ch.getString("number"))
                    .put("t", ch.getString("name"))
                    .put("p", catalog.url(ch.getString("logo")))
                    .put("l", catalog.url(ch.getString("url")))
                    .put("f", land == null ? "" : catalog.url(land.getString("flag")))
                    .put("isFav", a.favChannels.contains(ch.getString("id")) ? "1" : "0")
                    .put("c", ch.getString("category")));
        }
        JSONObject land = all ? null : find(countries, country);
        String allName = a.lang.equals("en") ? "All" : "Todos";
        return new JSONObject()
                .put("channels", out)
                .put("categorias", withAll(tv.getJSONArray("categories"), allName, null))
                .put("paises", withAll(countries, allName, null))
                .put("isCountry", land == null ? "00" : land.getString("name"))
                .toString();
    }

    private static String favourite(Set<String> favs, String id) throws JSONException {
        if (id == null || id.isEmpty()) {
            return new JSONObject().put("make", "none").toString();
        }
        return new JSONObject().put("make", Account.toggle(favs, id) ? "add" : "rm").toString();
    }

    /** The channel's day guide; the programme on air now has status "1". */
    private String guide(String id) throws JSONException {
        JSONObject ch = find(catalog.root.getJSONObject("channels").getJSONArray("list"), id);
        JSONArray out = new JSONArray();
        if (ch == null) {
            return out.toString();
        }
        JSONArray guide = ch.getJSONArray("guide");
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int onAir = guide.length() - 1;
        for (int i = 0; i < guide.length(); i++) {
            String[] hm = guide.getJSONObject(i).getString("init").split(":");
            if (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) <= minute) {
                onAir = i;
            }
        }
        for (int i = 0; i < guide.length(); i++) {
            JSONObject p = guide.getJSONObject(i);
            out.put(new JSONObject().put("init", p.getString("init")).put("name", p.getString("name"))
                    .put("status", i == onAir ? "1" : "0"));
        }
        return out.toString();
    }

    private String radios(Account a, String country) throws JSONException {
        JSONObject data = catalog.root.getJSONObject("radios");
        JSONArray cities = data.getJSONArray("cities");
        JSONArray countries = data.getJSONArray("countries");
        JSONArray list = data.getJSONArray("list");
        boolean all = allCountries(country);
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            JSONObject city = find(cities, r.getString("city"));
            if (city == null || (!all && !city.getString("country").equals(country))) {
                continue;
            }
            out.put(new JSONObject()
                    .put("id", r.getString("id"))
                    .put("n", r.getString("name"))
                    .put("f", r.getString("freq"))
                    .put("l", catalog.url(r.getString("url")))
                    .put("p", catalog.url(r.getString("cover")))
                    .put("c", city.getString("id"))
                    .put("city", city.getString("name"))
                    .put("isFav", a.favRadios.contains(r.getString("id")) ? "1" : "0"));
        }
        JSONObject land = all ? null : find(countries, country);
        boolean en = a.lang.equals("en");
        return new JSONObject()
                .put("radios", out)
                .put("ciudades", withAll(cities, en ? "All" : "Todas", all ? null : country))
                .put("paises", withAll(countries, en ? "All" : "Todos", null))
                .put("isCountry", land == null ? "00" : land.getString("name"))
                .toString();
    }

    // ---- account settings ---------------------------------------------------------------------

    private String userInfo(Account a) throws JSONException {
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < a.password.length(); i++) {
            masked.append('*');
        }
        return new JSONObject()
                .put("name", a.name)
                .put("user", a.user)
                .put("pass", masked.toString())
                .put("email", a.email)
                .put("telefono", a.phone)
                .put("adult", a.mode.equals("adult") ? "1" : "0")
                .put("kids", a.mode.equals("kids") ? "1" : "0")
                .put("kids2", a.mode.equals("kids2") ? "1" : "0")
                .put("aCode", a.pin.isEmpty() ? "0" : "1")
                .put("lang", a.lang)
                .toString();
    }

    /** userInfo.php?acc=upd&f=...: {c, m} plus the mode flags (adultM) or lang (lang). */
    private String update(Account a, Map<String, String> q) throws JSONException {
        String f = q.getOrDefault("f", "");
        String v = q.getOrDefault("v", "").trim();
        String code = q.getOrDefault("code", "");
        boolean en = a.lang.equals("en");
        JSONObject r = new JSONObject().put("c", "0");
        switch (f) {
            case "name":
            case "email":
            case "telefono":
                if (v.isEmpty() || (f.equals("email") && !v.contains("@"))) {
                    return r.put("m", en ? "Invalid value" : "Valor no válido").toString();
                }
                if (f.equals("name")) {
                    a.name = v;
                } else if (f.equals("email")) {
                    a.email = v;
                } else {
                    a.phone = v;
                }
                return r.put("c", "1").put("m", en ? "Saved" : "Datos guardados").toString();
            case "password":
                String next = q.getOrDefault("N", "");
                if (!a.password.equals(q.get("A"))) {
                    return r.put("m", en ? "Current password is wrong" : "La clave actual no es correcta").toString();
                }
                if (next.length() < 4) {
                    return r.put("m", en ? "At least 4 characters" : "La clave debe tener al menos 4 caracteres").toString();
                }
                a.password = next;
                return r.put("c", "1").put("m", en ? "Password changed" : "Clave cambiada").toString();
            case "adultM":
                String mode = v.equals("on") ? "adult" : v.equals("off") ? "normal" : v;
                if (!mode.equals("normal") && !mode.equals("kids") && !mode.equals("kids2") && !mode.equals("adult")) {
                    return r.put("m", en ? "Unknown mode" : "Modo desconocido").toString();
                }
                if ((mode.equals("adult") || v.equals("off")) && !a.pin.equals(code)) {
                    return r.put("m", en ? "Wrong security code" : "Código de seguridad incorrecto").toString();
                }
                a.mode = mode;
                return r.put("c", "1").put("m", en ? "Mode changed" : "Modo cambiado")
                        .put("adult", mode.equals("adult") ? "1" : "0")
                        .put("kids", mode.equals("kids") ? "1" : "0")
                        .put("kids2", mode.equals("kids2") ? "1" : "0")
                        .put("normal", mode.equals("normal") ? "1" : "0").toString();
            case "adultC":
                if (!a.pin.equals(code)) {
                    return r.put("m", en ? "Wrong security code" : "Código de seguridad incorrecto").toString();
                }
                if (!v.matches("\\d{4,8}")) {
                    return r.put("m", en ? "The code must be 4 to 8 digits" : "El código debe tener de 4 a 8 dígitos").toString();
                }
                a.pin = v;
                return r.put("c", "1").put("m", en ? "Code changed" : "Código cambiado").toString();
            case "lang":
                if (!v.equals("es") && !v.equals("en")) {
                    return r.put("m", en ? "Unknown language" : "Idioma desconocido").toString();
                }
                a.lang = v;
                return r.put("c", "1").put("m", v.equals("en") ? "Language changed" : "Idioma cambiado")
                        .put("lang", v).toString();
            default:
                return r.put("m", en ? "Unknown field" : "Campo desconocido").toString();
        }
    }
}
