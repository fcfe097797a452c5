package com.tallevex.helpers;

import com.tallevex.tv.AuthenticationActivity;

public class makeRequest extends AuthenticationActivity {


    /**
     * Sets this activity as delegate, then sends data as the path, with "login" as the action.
     */
    public void makeRe(String data) {
        r = new Request(this, true);
        r.delegate = this;
        r.execute(new String[]{data, "login"});

    }


}
