package com.evrario.kfc.knight.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.global.GlobalRouter;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.home.HomeActivityTest;
import com.evrario.kfc.knight.mycenter.agreement.AgreementActivity;
import com.evrario.kfc.knight.mycenter.helpcenter.HelpCenterActivity;
import com.evrario.kfc.knight.mycenter.helpcenter.HelpSearchActivity;
import com.evrario.kfc.knight.mycenter.message.MessageCenterActivity;
import com.evrario.kfc.knight.mycenter.message.MessageDetailActivity;
import com.evrario.kfc.knight.mycenter.performance.MyPerformanceActivity;
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity;
import com.evrario.kfc.knight.mycenter.scancode.code.camera.CameraManager;
import com.evrario.kfc.knight.mycenter.scancode.code.encode.QREncode;
import com.evrario.kfc.knight.mycenter.setting.DeveloperActivity;
import com.evrario.kfc.knight.mycenter.setting.SettingActivity;
import com.evrario.kfc.knight.mycenter.todayorder.TodayOrderActivity;
import com.evrario.kfc.knight.personal.ModifyPwdActivity;
import com.evrario.kfc.knight.stub.backend.Store;
import com.evrario.kfc.knight.web.WebActivity;
import com.pelverix.android.webcontainer.WebViewActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCenterTest {

    private static final String PASSWORD = "center88";

    @Test
    public void aMessageIsReadAndAnotherDeleted() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("mycenter1", "13900008801", PASSWORD);
        long first = HostRunner.BACKEND.addMessage(rider, "First notice", "Station", "<p>first body</p>");
        long second = HostRunner.BACKEND.addMessage(rider, "Second notice", "Station", "<p>second body</p>");
        HomeActivity home = Host.logIn("mycenter1", PASSWORD);
        Host.onMain(() -> { GlobalRouter.Companion.route(home, "yumc-native://knight/message"); return null; });
        Activity center = open(MessageCenterActivity.class).get();

        View firstRow = waitForText(center, "First notice");
        Host.onMain(() -> ((View) firstRow.getParent()).performClick());
        Activity detail = open(MessageDetailActivity.class).get();
        Host.waitFor(() -> "1".equals(message(rider, first).read_status));
        WebView web = detail.findViewById(R.id.mWebView);
        String page = Host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(page.contains("<p>first body</p>"));

        View secondRow = waitForText(center, "Second notice");
        Host.onMain(() -> ((View) secondRow.getParent().getParent()).findViewById(R.id.bottom_delete).performClick());
        Host.waitFor(() -> message(rider, second) == null && withText(center.getWindow().getDecorView(), "Second notice") == null);
        assertNotNull(message(rider, first));
    }

    @Test
    public void aHelpArticleOpensItsPageAndTheSearchKeepsTheMatchingTitles() throws Exception {
        HostRunner.BACKEND.setConfig("/ruleConfig/jsonFile/d3HelpCenter.json", "{\"list\":["
                + "{\"id\":\"7\",\"title\":\"How to go on duty\",\"create_time\":\"1\",\"detail_url\":\"https://help.example/7\"},"
                + "{\"id\":\"8\",\"title\":\"Cash orders\",\"create_time\":\"1\",\"detail_url\":\"https://help.example/8\"}]}");
        HostRunner.BACKEND.addAccount("mycenter2", "13900008802", PASSWORD);
        HomeActivity home = Host.logIn("mycenter2", PASSWORD);
        Host.onMain(() -> { HelpCenterActivity.Companion.startActivity(home); return null; });
        Activity help = open(HelpCenterActivity.class).get();
        View item = waitForText(help, "How to go on duty");
        Host.onMain(() -> clickable(item).performClick());
        Intent page = next(WebActivity.class);
        assertEquals("https://help.example/7", page.getStringExtra("url"));

        Host.onMain(() -> help.findViewById(R.id.searchCl).performClick());
        Activity search = open(HelpSearchActivity.class).get();
        Host.onMain(() -> { ((EditText) search.findViewById(R.id.searchEt)).setText("Cash"); return null; });
        waitForText(search, "Cash orders");
        assertNull(withText(search.getWindow().getDecorView(), "How to go on duty"));
    }

    @Test
    public void todaysFinishedOrdersShowWithTheirPromoCard() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("mycenter3", "13900008803", PASSWORD);
        String shop = HostRunner.BACKEND.addShop("Shop 3", "Road 3", "01000000003", 31.2, 121.4);
        HostRunner.BACKEND.assignShop(rider, shop);
        Store.Order order = finished(rider, shop, "13700000003", 0);
        order.recommend_entrance = 1;
        order.button_text = "Share the card";
        HostRunner.BACKEND.addOrder(rider, shop, "Open", "Road 9", "13700000009", 31.2, 121.4);
        HomeActivity home = Host.logIn("mycenter3", PASSWORD);
        Host.onMain(() -> { TodayOrderActivity.Companion.startActivity(home); return null; });
        TodayOrderActivity today = open(TodayOrderActivity.class).get();

        waitForText(today, "13700000003");
        assertNull(withText(today.getWindow().getDecorView(), "13700000009"));
        View promo = waitForText(today, "Share the card");
        Host.onMain(() -> clickable(promo).performClick());
        Host.waitFor(() -> today.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void todaysOrdersThatFailToLoadShowTheNetworkError() throws Exception {
        HostRunner.BACKEND.addAccount("mycenter9", "13900008809", PASSWORD);
        HomeActivity home = Host.logIn("mycenter9", PASSWORD);
        HostRunner.BACKEND.outage("/rider/order/historyOrder", true);
        try {
            Host.onMain(() -> { TodayOrderActivity.Companion.startActivity(home); return null; });
            waitForText(open(TodayOrderActivity.class).get(), "网络错误");
        } finally {
            HostRunner.BACKEND.outage("/rider/order/historyOrder", false);
        }
    }

    @Test
    public void performanceReloadsTheMonthOnReturn() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the rider's phone (the app dates its months in UTC+8)
        try {
            String rider = HostRunner.BACKEND.addAccount("mycenter4", "13900008804", PASSWORD);
            String shop = HostRunner.BACKEND.addShop("Shop 4", "Road 4", "01000000004", 31.2, 121.4);
            HostRunner.BACKEND.assignShop(rider, shop);
            finished(rider, shop, "13700000004", 1);
            HomeActivity home = Host.logIn("mycenter4", PASSWORD);
            Host.onMain(() -> { MyPerformanceActivity.Companion.startActivity(home); return null; });
            ActivityController<MyPerformanceActivity> controller = open(MyPerformanceActivity.class);
            TextView count = controller.get().findViewById(R.id.tvOrderCount);
            Host.waitFor(() -> "1".equals(count.getText().toString()));
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            String month = String.format("%02d.01-%02d.%02d", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.MONTH) + 1,
                    yesterday.getActualMaximum(Calendar.DAY_OF_MONTH));
            assertTrue(((TextView) controller.get().findViewById(R.id.tvStatDate)).getText().toString().endsWith(month));

            // The month's second order came late and carried cash the rider settled: one on time, one settled.
            Store.Order late = finished(rider, shop, "13700000005", 1);
            late.expect_time = String.valueOf(late.finishTime - 60);
            late.cash_order_price = 4550;
            Host.onMain(() -> controller.pause().resume());
            Host.waitFor(() -> "2".equals(count.getText().toString()));
            assertEquals("准时单|1|单|", HomeActivityTest.texts(controller.get().findViewById(R.id.viewOnTime)));
            assertEquals("结算TC|1|单|", HomeActivityTest.texts(controller.get().findViewById(R.id.viewSettleOrderCount)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void settingShowsTheVersionOpensPasswordAndUpgradeAndElevenTapsOpenTheDeveloperScreen() throws Exception {
        HostRunner.BACKEND.addAccount("mycenter5", "13900008805", PASSWORD);
        HomeActivity home = Host.logIn("mycenter5", PASSWORD);
        Host.onMain(() -> { SettingActivity.Companion.startActivity(home); return null; });
        SettingActivity setting = open(SettingActivity.class).get();
        assertEquals("版本 V7.6.0", ((TextView) setting.findViewById(R.id.tvVersionName)).getText().toString());

        Host.onMain(() -> setting.findViewById(R.id.viewModifyPwd).performClick());
        next(ModifyPwdActivity.class);
        Host.onMain(() -> setting.findViewById(R.id.viewCheckUpgrade).performClick());
        Host.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        View icon = setting.findViewById(R.id.image_icon);
        for (int i = 0; i < 10; i++) {
            Host.onMain(icon::performClick);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.onMain(icon::performClick);
        DeveloperActivity developer = open(DeveloperActivity.class).get();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) developer.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ListView rows = developer.findViewById(R.id.list);
        Host.onMain(() -> rows.performItemClick(rows.getChildAt(0), 0, 0));
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("[121.5, 31.25]"));
    }

    @Test
    public void agreementRowsOpenTheirProtocolPages() throws Exception {
        HostRunner.BACKEND.addAccount("mycenter6", "13900008806", PASSWORD);
        HomeActivity home = Host.logIn("mycenter6", PASSWORD);
        Host.onMain(() -> { AgreementActivity.Companion.startActivity(home); return null; });
        AgreementActivity agreement = open(AgreementActivity.class).get();
        Host.onMain(() -> agreement.findViewById(R.id.registerCl).performClick());
        assertTrue(next(WebViewActivity.class).getStringExtra("url").contains("key=register"));
        Host.onMain(() -> agreement.findViewById(R.id.privacyCl).performClick());
        assertTrue(next(WebViewActivity.class).getStringExtra("url").contains("key=privacy"));
    }

    @Test
    public void theShopsOffDutyCodeTakesTheRiderOffDutyAndAForeignCodeIsRefused() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("mycenter7", "13900008807", PASSWORD);
        String shop = HostRunner.BACKEND.addShop("Shop 7", "Road 7", "01000000007", 31.2, 121.4);
        HostRunner.BACKEND.assignShop(rider, shop);
        HostRunner.BACKEND.rider(rider).work_status = 1;
        HomeActivity home = Host.logIn("mycenter7", PASSWORD);

        CameraManager.setImageFile(qrImage("https://example.com/not-a-shop"));
        Host.onMain(() -> { ScanCodeActivity.Companion.startActivity(home); return null; });
        ActivityController<ScanCodeActivity> foreign = open(ScanCodeActivity.class);
        Host.waitFor(() -> "二维码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, HostRunner.BACKEND.rider(rider).work_status);
        Host.onMain(() -> foreign.pause().stop().destroy()); // the rider leaves it; a scanner left resumed would read the next code too

        CameraManager.setImageFile(null);
        Host.onMain(() -> { ScanCodeActivity.Companion.startActivity(home); return null; });
        ScanCodeActivity scan = open(ScanCodeActivity.class).get();
        HomeActivityTest.scan(scan, () -> HostRunner.BACKEND.dutyQrCode(shop, 2), () -> HostRunner.BACKEND.rider(rider).work_status == 2 && scan.isFinishing());
        assertEquals("下班成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeTheServerRefusesShowsItsMessageAndKeepsTheState() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("mycenter8", "13900008808", PASSWORD);
        String shop = HostRunner.BACKEND.addShop("Shop 8", "Road 8", "01000000008", 31.2, 121.4);
        HostRunner.BACKEND.assignShop(rider, shop);
        HostRunner.BACKEND.rider(rider).work_status = 1;
        HomeActivity home = Host.logIn("mycenter8", PASSWORD);
        String forged = HostRunner.BACKEND.dutyQrCode(shop, 3).replaceFirst("time=\\d+", "time=1");
        CameraManager.setImageFile(qrImage(forged));
        Host.onMain(() -> { ScanCodeActivity.Companion.startActivity(home); return null; });
        open(ScanCodeActivity.class);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "二维码无效或已过期"));
        assertEquals(1, HostRunner.BACKEND.rider(rider).work_status);
        CameraManager.setImageFile(null);
    }

    private static String qrImage(String contents) throws Exception {
        Bitmap bitmap = new QREncode.Builder(RuntimeEnvironment.getApplication()).setContents(contents).setSize(360).setMargin(2).build().encodeAsBitmap();
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A finished order of the rider: today, or the given number of days ago. */
    private static Store.Order finished(String rider, String shop, String phone, int daysAgo) {
        Store.Order order = HostRunner.BACKEND.order(HostRunner.BACKEND.addOrder(rider, shop, "Customer", "Road 1", phone, 31.2, 121.4));
        long done = System.currentTimeMillis() / 1000 - daysAgo * 86400L;
        order.order_status = "9100";
        order.pickupTime = done - 600;
        order.finishTime = done;
        order.expect_time = String.valueOf(done + 600);
        return order;
    }

    private static Store.Message message(String rider, long id) {
        for (Store.Message m : HostRunner.BACKEND.rider(rider).messages) {
            if (m.id == id) return m;
        }
        return null;
    }

    /** The intent of the next activity of that class the app started (earlier others are passed over). */
    private static Intent next(Class<? extends Activity> type) throws Exception {
        return Host.waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent == null || !type.getName().equals(intent.getComponent().getClassName()) ? null : intent;
        });
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
        Intent intent = next(type);
        return Host.onMain(() -> Robolectric.buildActivity(type, intent).setup());
    }

    private static View waitForText(Activity activity, String text) throws Exception {
        return Host.waitFor(() -> withText(activity.getWindow().getDecorView(), text));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View clickable(View view) {
        return view.isClickable() || !(view.getParent() instanceof View) ? view : clickable((View) view.getParent());
    }
}
