package com.evrario.kfc.knight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.global.GlobalRouter;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.login.LoginActivity;
import com.evrario.kfc.knight.mycenter.learning.LearningCenterActivity;
import com.evrario.kfc.knight.net.NetworkAPIs;
import com.pelverix.android.webcontainer.WebViewActivity;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class WebPagesTest {

    @Test
    public void examPageOpensFromHomeReturnsHomeAndConfirmsLeaving() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("webexam1", "13900000101", "pass0101");
        HostRunner.BACKEND.rider(rider).rider_exam.put("exam_link", "static/exam/index.html");
        // A ready device (location on and allowed) gets no check dialog, which would hold the exam prompt back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(true);
        Host.logIn("webexam1", "pass0101");
        String toExam = RuntimeEnvironment.getApplication().getString(R.string.to_exam);
        TextView ok = Host.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .map(d -> (TextView) d.findViewById(R.id.ok))
                .filter(v -> v != null && toExam.contentEquals(v.getText())).findFirst().orElse(null));
        Host.onMain(ok::performClick);
        Activity exam = start(WebActivity.class);
        WebView webView = exam.findViewById(R.id.mWebView);
        assertEquals(NetworkAPIs.INSTANCE.getBASE_HTTP_URL() + "/static/exam/index.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient page = shadowOf(webView).getWebViewClient();
        Host.onMain(() -> page.shouldOverrideUrlLoading(webView, "kfcknight://webview?pagename=backhome"));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The page asks to confirm leaving: back shows the exit dialog, whose exit button closes the page.
        Host.onMain(() -> page.shouldOverrideUrlLoading(webView, "kfcknight://webview?pagename=titlename&title=正式考试&backconfirm=1"));
        Host.onMain(() -> exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        TextView exit = ShadowDialog.getLatestDialog().findViewById(R.id.ok);
        assertEquals("退出", exit.getText().toString());
        assertFalse(exam.isFinishing());
        Host.onMain(exit::performClick);
        assertTrue(exam.isFinishing());
    }

    @Test
    public void loginOpensTheAgreementAndTheCustomerServicePage() throws Exception {
        LoginActivity login = Host.onMain(() -> Robolectric.buildActivity(LoginActivity.class).setup().get());
        Host.onMain(() -> login.findViewById(R.id.registerLinkTv).performClick());
        Activity agreement = start(WebAgreementActivity.class);
        assertEquals(NetworkAPIs.INSTANCE.getBASE_HTTP_URL() + "/static/rider-rank-h5/index.html#/agreement?type=register",
                shadowOf((WebView) agreement.findViewById(R.id.mWebView)).getLastLoadedUrl());

        Host.onMain(() -> login.findViewById(R.id.imgCustomerService).performClick());
        Activity page = start(WebViewActivity.class);
        assertTrue(shadowOf(webViewOf(page)).getLastLoadedUrl().startsWith("https://support.rider-help.example/sdk/r/rider-brand/rider.html?"));
    }

    @Test
    public void homeCustomerServiceOpensTheWebContainerWhosePluginsAnswerThePage() throws Exception {
        HostRunner.BACKEND.addAccount("webcs1", "13900000102", "pass0102");
        HomeActivity home = Host.logIn("webcs1", "pass0102");
        Host.onMain(() -> home.findViewById(R.id.iconCustomerService).performClick());
        Activity page = start(WebViewActivity.class);
        WebView webView = webViewOf(page);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://chat.example/sdk/r/partner/rider.html?"));
        CordovaWebViewImpl.ExposedJsApi bridge = (CordovaWebViewImpl.ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");

        bridge.exec("HttpPlugin", "post", "http1", "[{\"url\":\"" + NetworkAPIs.INSTANCE.getBASE_HTTP_URL() + "/rider/kfcgetriderinfo\",\"body\":{}}]");
        JSONObject reply = new JSONObject(answer(webView, "http1", true).getString("body"));
        assertEquals(0, reply.getInt("errno"));
        assertEquals("webcs1", reply.getJSONObject("data").getString("rider_name"));

        // The page's httpRequest route: sent with the session, answered through the page's callback; refused, an error.
        String riderInfo = Uri.encode(NetworkAPIs.INSTANCE.getBASE_HTTP_URL() + "/rider/kfcgetriderinfo");
        bridge.exec("RoutesPlugin", "route", "req1", "[\"yumc-native://app/httpRequest?method=POST&url=" + riderInfo + "\"]");
        assertEquals("webcs1", answer(webView, "req1", true).getJSONObject("data").getJSONObject("data").getString("rider_name"));
        HostRunner.BACKEND.outage("/rider/kfcgetriderinfo", true);
        bridge.exec("RoutesPlugin", "route", "req2", "[\"yumc-native://app/httpRequest?method=GET&url=" + riderInfo + "\"]");
        assertEquals(503, answer(webView, "req2", false).getInt("code"));
        HostRunner.BACKEND.outage("/rider/kfcgetriderinfo", false);

        bridge.exec("RoutesPlugin", "route", "info1", "[\"yumc-native://app/getRiderPersonalInfo\"]");
        assertEquals("13900000102", answer(webView, "info1", true).getJSONObject("data").getString("rider_phone"));
        bridge.exec("RoutesPlugin", "route", "none1", "[\"yumc-native://app/noSuchRoute\"]");
        assertEquals(20001, answer(webView, "none1", false).getInt("code"));
        bridge.exec("RoutesPlugin", "route", "back1", "[\"yumc-native://app/containerBack\"]");
        answer(webView, "back1", true);
        assertTrue(page.isFinishing());
    }

    @Test
    public void learningCenterLoadsItsPage() throws Exception {
        HostRunner.BACKEND.addAccount("weblearn1", "13900000103", "pass0103");
        HomeActivity home = Host.logIn("weblearn1", "pass0103");
        Host.onMain(() -> {
            GlobalRouter.Companion.route(home, "yumc-native://app/learning-center");
            return null;
        });
        Activity page = start(LearningCenterActivity.class);
        assertEquals(LearningCenterActivity.Companion.getUrl(), shadowOf(webViewOf(page)).getLastLoadedUrl());
    }

    /** The activity of that class that the app started last, created from its intent. */
    private static Activity start(Class<? extends Activity> type) throws Exception {
        Intent intent = Host.waitFor(() -> {
            Intent next = nextStarted();
            return next != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        return Host.onMain(() -> Robolectric.buildActivity(type, intent).setup().get());
    }

    /** The web view of the web container's page. */
    private static WebView webViewOf(Activity page) {
        View view = page.findViewById(android.R.id.content);
        while (!(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        return (WebView) view;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the plugin result that reached the page's callback (cordova.callbackFromNative). */
    private static JSONObject answer(WebView webView, String callbackId, boolean success) throws Exception {
        String js = Host.waitFor(() -> {
            String last = shadowOf(webView).getLastEvaluatedJavascript();
            return last != null && last.startsWith("cordova.callbackFromNative(\"" + callbackId + "\"") ? last : null;
        });
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"" + callbackId + "\"," + success + ","));
        return new JSONObject(js.substring(js.indexOf(",[") + 2, js.lastIndexOf("],")));
    }
}
