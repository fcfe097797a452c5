// Stand-in for a user's server-side account state (profile, my list, likes, favourites, watch
// history), kept in memory by the stand-in API server for runs and tests here.
package com.tallevex.stubs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class Account {

    static final int LIKED = 1;
    static final int DISLIKED = 2;

    final String user;
    String name;
    String password;
    String email;
    String phone;
    /** normal, kids, kids2 or adult. */
    String mode;
    String pin;
    String lang;
    /** Subscription end in epoch milliseconds; 0 means none. */
    long paidUntil;

    /** Keys are "type:id", oldest first. */
    final Set<String> myList = new LinkedHashSet<>();
    /** "type:id" to LIKED or DISLIKED. */
    final Map<String, Integer> reactions = new HashMap<>();
    final Set<String> favChannels = new HashSet<>();
    final Set<String> favRadios = new HashSet<>();
    /** Position in ms by "type:id", or "ep:id" for an episode. */
    final Map<String, Long> history = new HashMap<>();
    /** Series id to the id of the episode watched last. */
    final Map<String, String> lastEpisode = new HashMap<>();

    Account(JSONObject data) {
        user = data.optString("user");
        name = data.optString("name");
        password = data.optString("password");
        email = data.optString("email");
        phone = data.optString("phone");
        mode = data.optString("mode", "normal");
        pin = data.optString("pin");
        lang = data.optString("lang", "es");
    }

    boolean subscribed() {
        return paidUntil > System.currentTimeMillis();
    }

    long position(String key) {
        Long ms = history.get(key);
        return ms == null ? 0 : ms;
    }

    /** Adds the key if absent, else removes it; true when added. */
    static boolean toggle(Set<String> set, String key) {
        if (set.remove(key)) {
            return false;
        }
        set.add(key);
        return true;
    }
}
