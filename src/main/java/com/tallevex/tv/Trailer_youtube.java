/*
 * Shows the bundled asset page player_webview.html in a WebView with JavaScript enabled.
 * CustomClient then keeps each link the page follows inside the same WebView.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Trailer_youtube extends Activity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("trailer_youtube", "trailer youtube2");
        setContentView(R.layout.youtube_trailer);
        wv = findViewById(R.id.web_view);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);

        wv.loadUrl("file:///android_asset/player_webview.html");
        wv.setWebViewClient(new CustomClient());
    }

    private class CustomClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A new WebChromeClient is set on every navigation, and returning true after loadUrl
            // keeps the address in this WebView rather than passing it to another app.
            view.setWebChromeClient(new WebChromeClient());

            view.loadUrl(url);

            return true;
        }
    }
}
