/*
 * Drives the PayCallBack bridge as the page would and checks the visible results. These are the
 * payment answer sent back to the page as script, the toast for a pending payment, the forced and
 * optional update dialogs with their buttons, and the single shared dialog with its slide-in
 * animation. Each test starts a fresh MainActivity and takes the bridge and the WebView's shadow
 * from it. Helpers call the bridge from a worker thread, then drain the main looper so any UI work
 * the bridge posted has run before the asserts.
 */
package com.sybenex.hybrid.android.jscallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenex.hybrid.android.MainActivity;
import com.sybenex.hybrid.android.R;
import com.sybenex.hybrid.android.utils.DeviceUtil;
import com.sybenex.hybrid.android.widget.dialog.UpdateVersionDialogBuilder;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayCallBackTest {

    private MainActivity activity;
    /**
     * Shadow of the system WebView inside the smtt view. It reads back evaluated scripts and the
     * registered bridge.
     */
    private ShadowWebView webView;
    private PayCallBack bridge;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        webView = shadowOf((android.webkit.WebView) ((WebView) content.getChildAt(0)).getView());
        bridge = (PayCallBack) webView.getJavascriptInterface("PayCallBack");
    }

    private UpdateVersionDialogBuilder shown() {
        // The latest shown dialog. The cast fails if the bridge showed some other kind of dialog.
        UpdateVersionDialogBuilder dialog = (UpdateVersionDialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Advances the paused choreographer a frame of 20 ms at a time. */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each call moves the main looper's clock 20 ms, so with the choreographer paused, 15
            // calls step the animation by 300 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Calls the bridge as the page does, from another thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // Join first, so the bridge call has finished posting its work before idle runs it.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(UpdateVersionDialogBuilder dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void payCallsThePageWithTheResult() throws Exception {
        bridge.processMobilePayment("app_id=1&biz_content={}", "shop.pay.done");
        // The answer arrives from another thread, so this polls up to 500 times with 10 ms pauses
        // (about 5 s), idling the main looper each time, until some script has been evaluated.
        for (int i = 0; i < 500 && webView.getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = webView.getLastEvaluatedJavascript();
        // Only the end is fixed: the callback name, then the parsed answer as JSON with status
        // 6001, as PayTask.pay returns it.
        assertTrue(script, script.endsWith("(\"shop.pay.done\","
                + "{\"resultStatus\":\"6001\",\"result\":\"\",\"memo\":\"用户取消\"})"));

        // 8000: the answer is still being confirmed
        Field field = PayCallBack.class.getDeclaredField("mHandler");
        // mHandler is private, so reflection reaches it. Message 1 carries a raw answer for the
        // handler to parse.
        field.setAccessible(true);
        Handler handler = (Handler) field.get(bridge);
        handler.obtainMessage(1, "resultStatus={8000};memo={};result={}").sendToTarget();
        // Idling delivers the message, and status 8000 then shows the confirming toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateShowsConfirmAlone() throws InterruptedException {
        // A version newer than the app's 1.1 with an empty third argument forces the update, so
        // only the confirm button shows.
        fromPage(() -> bridge.checkAppVersion("1.2", "http://shop.example/app", ""));
        UpdateVersionDialogBuilder dialog = shown();
        assertEquals("发现新版本，请立即更新", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dcl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.line2).getVisibility());
        // The dialog cannot be cancelled, and tapping rl_parent leaves it open, so the user must
        // confirm.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, R.id.rl_parent);
        assertTrue(dialog.isShowing());
        // With an empty third argument, confirm opens the URL through ACTION_VIEW and closes the
        // dialog.
        click(dialog, R.id.tv_qd);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shop.example/app", intent.getDataString());
        assertFalse(dialog.isShowing());

        // A non-empty third argument makes confirm queue a DownloadManager request for the URL
        // instead of starting an activity.
        bridge.checkAppVersion("1.2", "http://shop.example/app.apk", "new");
        dialog = shown();
        click(dialog, R.id.tv_qd);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://shop.example/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        int count = ShadowDialog.getShownDialogs().size();
        // 1.1 is not newer than the app's version, so the unchanged shown-dialog count proves no
        // dialog appeared.
        bridge.checkAppVersion("1.1", "http://shop.example/app", "");
        assertEquals(count, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionalUpdateShowsBothButtons() throws InterruptedException {
        // The second argument becomes the dialog text, and an optional update also shows the
        // cancel button tv_dcl and its divider line2.
        fromPage(() -> bridge.notifyNewAppVersion("t", "new things", "1.2", "http://shop.example/app"));
        UpdateVersionDialogBuilder dialog = shown();
        assertEquals("new things", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dcl).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.line2).getVisibility());
        // Tapping cancel dismisses the dialog without starting anything.
        click(dialog, R.id.tv_dcl);
        assertFalse(dialog.isShowing());

        int count = ShadowDialog.getShownDialogs().size();
        // An older version and the unparseable "abc" both return without showing a dialog or
        // throwing.
        bridge.notifyNewAppVersion("t", "old", "1.0", "http://shop.example/app");
        bridge.notifyNewAppVersion("t", "bad", "abc", "http://shop.example/app");
        assertEquals(count, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dialogIsOnePerContextAndSlidesIn() {
        UpdateVersionDialogBuilder dialog = UpdateVersionDialogBuilder.getInstance(activity);
        // getInstance returns the same builder for the same context until that builder is
        // dismissed.
        assertSame(dialog, UpdateVersionDialogBuilder.getInstance(activity));
        // Pausing lets frames() step the animation by hand, so its midpoint can be checked.
        ShadowChoreographer.setPaused(true);
        dialog.isCancelable(true).show();
        // The window is 85% of the screen width; for a 480 px screen that is (int) 408.0 = 408 px.
        assertEquals((int) (DeviceUtil.getWidth() * 0.85), dialog.getWindow().getAttributes().width);
        View parent = dialog.findViewById(R.id.rl_parent);
        // After 300 ms the panel is still above its place and partly transparent; 1000 ms more is
        // enough for it to settle.
        frames(15);
        assertTrue(parent.getTranslationY() < -10 && parent.getAlpha() < 0.9f);
        frames(50);
        assertEquals(0f, parent.getTranslationY(), 0f);
        assertEquals(1f, parent.getAlpha(), 0f);

        // Once the dialog is made cancelable, a tap on rl_parent dismisses it, and getInstance
        // then builds a new builder.
        parent.performClick();
        assertFalse(dialog.isShowing());
        assertNotSame(dialog, UpdateVersionDialogBuilder.getInstance(activity));
    }
}
