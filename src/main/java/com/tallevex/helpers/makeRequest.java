package com.tallevex.helpers;

import com.tallevex.tv.AuthenticationActivity;

public class makeRequest extends AuthenticationActivity {


    /**
     * Sets this activity as delegate, then starts with the fixed arguments "data" and "login".
     */
    public void makeRe(String data) {
        r = new Request(this, true);
        r.delegate = this;
        r.execute(new String[]{"data", "login"});

    }


}
