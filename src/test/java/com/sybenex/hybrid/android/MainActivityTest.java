/*
 * Starts MainActivity under Robolectric and checks its startup state. The content view's first
 * child is the smtt WebView, and its getView gives the android.webkit.WebView whose shadow reports
 * the loaded URL, the JavaScript setting and the registered bridge.
 */
package com.sybenex.hybrid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.sybenex.hybrid.android.jscallback.PayCallBack;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThePageWithTheBridge() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        android.webkit.WebView system = (android.webkit.WebView) webView.getView();
        ShadowWebView shadow = Shadows.shadowOf(system);
        assertEquals(BuildConfig.SERVER, shadow.getLastLoadedUrl());
        assertTrue(system.getSettings().getJavaScriptEnabled());
        // The bridge is fetched by the same name the page uses, which proves it was registered
        // under that name.
        PayCallBack bridge = (PayCallBack) shadow.getJavascriptInterface("PayCallBack");
        // PayCallBackTest relies on this 1.1: it treats 1.2 as newer and 1.1 as not newer.
        assertEquals("1.1;Android", bridge.checkVersion());
    }
}
