/*
 * Fills the activity with a com.tencent.smtt WebView that runs JavaScript, exposes a PayCallBack
 * bridge to the page, and loads the server address from the build config.
 */
package com.sybenex.hybrid.android;

import android.app.Activity;
import android.os.Bundle;

import com.sybenex.hybrid.android.jscallback.PayCallBack;
import com.tencent.smtt.sdk.WebView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page calls the bridge as window.PayCallBack
        webView.addJavascriptInterface(new PayCallBack(this, this, webView), "PayCallBack");
        setContentView(webView);
        // The bridge is added before the first load, so it is already there when the page's
        // scripts run.
        webView.loadUrl(BuildConfig.SERVER);
    }
}
