/*
 * Bridges a hybrid page's JavaScript to native Android for Alipay payment and app-update prompts.
 * The page calls processMobilePayment with an order string and the name of a JavaScript function.
 * The order is paid on a worker thread, and the raw result is posted to a Handler and parsed into
 * a PayResult. That result is serialized with Gson and passed back to the named function. The
 * version methods compare a server-supplied version with the build's VERSION_NAME and, on the UI
 * thread, show a dialog that either opens a link or downloads an APK.
 */
package com.sybenex.hybrid.android.jscallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.sybenex.hybrid.android.BuildConfig;
import com.sybenex.hybrid.android.pay.PayResult;
import com.sybenex.hybrid.android.widget.dialog.UpdateVersionDialogBuilder;
import com.tencent.smtt.sdk.WebView;

public class PayCallBack {

    private Context context;
    private Activity activity;
    private WebView webView;

    /**
     * Tags payment messages so handleMessage only reacts to results posted by the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    public PayCallBack(Context mContext, Activity mActivity, WebView mWebView) {
        context = mContext;
        activity = mActivity;
        webView = mWebView;
    }

    /**
     * Holds only the latest name, so overlapping payments all report to whichever name was set
     * last.
     */
    private String callbackMethod;

    @JavascriptInterface
    public void processMobilePayment(String value, String method) {
        this.callbackMethod = method;
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // pay blocks until the payment flow ends, which is why it runs on its own thread
                // rather than the caller's.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(value, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result string to mHandler, whose handleMessage runs on the looper of
                // the thread that created this object.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // evaluateJavascript exists from KitKat on; older versions load the same
                    // script as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Every status reaches the page, not only 9000 or 8000, so the page must
                        // inspect resultStatus itself.
                        String javascript = buildCallbackScript(callbackMethod, new Gson().toJson(payResult));
                        webView.evaluateJavascript(javascript, null);
                        Log.e("javascript", javascript);
                    } else {
                        String javascript = "javascript:" + buildCallbackScript(callbackMethod, new Gson().toJson(payResult));
                        webView.loadUrl(javascript);
                        Log.e("javascript", javascript);
                    }

                    break;
                }
            }
        }
    };

    /**
     * Resolves a dotted name from window and calls it with the payload. For "app.pay.done", the
     * loop walks window.app.pay and then calls done with this bound to window.app.pay. The name is
     * JSON-quoted into a string literal, while the payload is inserted as-is because it is already
     * JSON.
     */
    private static String buildCallbackScript(String method, String payload) {
        return "(function(n,r){var o=window,p=n.split('.');"
                + "for(var i=0;i<p.length-1;i++){o=o[p[i]];}"
                + "o[p[p.length-1]].call(o,r);})("
                + new Gson().toJson(method) + "," + payload + ")";
    }

    @JavascriptInterface
    public void checkAppVersion(String version, String droidDownUrl, String newAppInfo) {
        // Bridge calls arrive off the UI thread, so dialog work is posted to it.
        activity.runOnUiThread(() -> {

            try {
                // Any mismatch triggers a forced, non-cancelable update, even an older server
                // version such as "1.0" against "1.1".
                if (!BuildConfig.VERSION_NAME.equals(version)) {
                    String mInfo = newAppInfo;
                    if (TextUtils.isEmpty(newAppInfo)) mInfo = "发现新版本，请立即更新";
                    UpdateVersionDialogBuilder dialog = UpdateVersionDialogBuilder.getInstance(context);

                    dialog.setContent(mInfo).isCancelable(false).isMustUpdate(true)
                            .setConfirm(v -> {
                                // URLs without ".apk" open in an external app through ACTION_VIEW;
                                // others go to DownloadManager.
                                if (!droidDownUrl.contains(".apk")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(droidDownUrl));
                                    context.startActivity(intent);
                                } else {
                                    download(droidDownUrl);
                                }
                                dialog.dismiss();
                            }).setCancel(v -> dialog.dismiss()).show();
                }
            } catch (Exception e) {
                // Also catches a missing activity for ACTION_VIEW, which then leaves no prompt.
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void notifyNewAppVersion(String title, String info, String versionNum, String url) {
        activity.runOnUiThread(() -> {
            try {

                // Only a strictly newer server version prompts, and the update can be skipped.
                // Because compareVersions("1.1", "1.1.0") returns 0, no dialog is shown.
                if (compareVersions(BuildConfig.VERSION_NAME, versionNum) < 0) {

                    UpdateVersionDialogBuilder dialog = UpdateVersionDialogBuilder.getInstance(context);

                    dialog.setContent(info).isCancelable(false).isMustUpdate(false)
                            .setConfirm(v -> {
                                if (!url.contains(".apk")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    context.startActivity(intent);
                                } else {
                                    download(url);
                                }
                                dialog.dismiss();
                            }).setCancel(v -> dialog.dismiss()).show();
                }
            } catch (Exception e) {
                // A non-numeric part such as "1.1b" makes parseInt throw, which ends up here with
                // no dialog.
                e.printStackTrace();
            }
        });
    }

    /** Downloads the APK; the finished download's notification opens the installer. */
    private void download(String apkUrl) {
        // The package MIME type lets the completed download's notification be handled as an
        // installer file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl))
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Compares dotted versions part by part, so 1.10 is above 1.9 and 1.1.1 above 1.1. */
    private static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regular expression.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0. For "1.1" against "1.1.1", index 2 compares 0 with 1 and
            // gives -1.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    @JavascriptInterface
    public String checkVersion() {
        // Returns, for example, "1.1;Android", so the page learns both the version and the
        // platform.
        return BuildConfig.VERSION_NAME + ";Android";
    }
}
